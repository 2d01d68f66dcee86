package www.tongli.com.gasstation.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class WebUtils {
    /**
     * Pair order follows HashMap iteration and is unspecified. An empty map gives "". A null value
     * appears as "null". Names and values are URL-encoded in the given charset.
     */
    public static String buildQuery(HashMap<String, String> params, String charset)
            throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        Set<String> keys = params.keySet();
        boolean hasParam = false;
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {
            String name = iterator.next();
            String value = URLEncoder.encode(String.valueOf(params.get(name)), charset);
            // "&" goes before every pair but the first, so {a=1, b=2} gives "a=1&b=2" or
            // "b=2&a=1".
            if (hasParam) {
                query.append("&" + URLEncoder.encode(name, charset) + "=" + value);
            } else {
                query.append(URLEncoder.encode(name, charset) + "=" + value);
                hasParam = true;
            }
        }
        return query.toString();
    }
}
