/*
 * Raw HashMap subtype that can be filled at construction by copying every entry of a string map.
 */
package www.tongli.com.gasstation.api;

import java.util.HashMap;
import java.util.Map;

public class AlipayHashMap extends HashMap {
   public AlipayHashMap() {
   }

   public AlipayHashMap(Map<String, String> source) {
      this.putAll(source);
   }
}
