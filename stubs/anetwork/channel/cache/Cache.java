// Stand-in for the network SDK's response Cache: entries keyed by URL, with the freshness that
// CacheHelper parses from the response headers.
package anetwork.channel.cache;

import java.util.List;
import java.util.Map;

public interface Cache {

    Entry get(String key);

    void put(String key, Entry entry);

    void remove(String key);

    void clear();

    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        /** Expiry time in epoch milliseconds. */
        public long ttl;
        public Map<String, List<String>> responseHeaders;

        public boolean isFresh() {
            return System.currentTimeMillis() <= ttl;
        }
    }
}
