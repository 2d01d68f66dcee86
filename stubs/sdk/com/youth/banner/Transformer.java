// Stand-in for the youth banner library's Transformer: names of page-turn animations. This
// stand-in turns pages without animating, so the names are only markers.
package com.youth.banner;

public class Transformer {

    /** Plain page turn. */
    public static final Class<?> Default = DefaultTransformer.class;

    public static final class DefaultTransformer {
        private DefaultTransformer() {
        }
    }
}
