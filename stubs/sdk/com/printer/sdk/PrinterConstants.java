// Stand-in for the USB receipt printer SDK's PrinterConstants: the paper width in dots and the
// image alignments.
package com.printer.sdk;

public class PrinterConstants {

    /** Printable width in dots; the app sets 576 (80 mm paper). */
    public static int paperWidth = 576;

    public enum PAlign {
        START, CENTER, END
    }
}
