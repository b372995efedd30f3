// Stand-in for the network SDK's HttpHelper: header lookups that ignore the name's case.
package anet.channel.util;

import java.util.List;
import java.util.Map;

public class HttpHelper {
    /** The first value of the header, or null. */
    public static String getSingleHeaderFieldByKey(Map<String, List<String>> headers, String key) {
        if (headers == null || key == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (key.equalsIgnoreCase(e.getKey())) {
                List<String> values = e.getValue();
                return values == null || values.isEmpty() ? null : values.get(0);
            }
        }
        return null;
    }
}
