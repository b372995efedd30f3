/*
 * Turns HTTP response headers into a cache entry. parseCacheHeaders reads Cache-Control, Date,
 * Expires, Last-Modified and ETag, converts the date headers to epoch milliseconds through
 * parseHttpDate, and works out an absolute expiry time. Both date helpers share one
 * SimpleDateFormat that is fixed to GMT, and they are synchronized on the class because that
 * formatter is not thread-safe.
 */
package anetwork.channel.cache;

import anet.channel.util.HttpHelper;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CacheHelper {

    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    private static final DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    static {
        // Dates are parsed and formatted in GMT whatever the device's default zone is.
        dateFormat.setTimeZone(GMT);
    }

    public static Cache.Entry parseCacheHeaders(Map<String, List<String>> headers)
    {
        long now = System.currentTimeMillis();
        
        long serverDate = 0;
        long lastModified = 0;
        long serverExpires = 0;
        long maxAge = 0;
        boolean hasCacheControl = false;

        String serverEtag = null;
        String headerValue;

        headerValue = HttpHelper.getSingleHeaderFieldByKey(headers, "Cache-Control");
        if (headerValue != null) {
            hasCacheControl = true;
            String[] tokens = headerValue.split(",");
            boolean noCache = false;
            for (int i = 0; i < tokens.length; i++) {
                String token = tokens[i].trim();
                if (token.equals("no-store")) {
                    // no-store forbids caching, so null is returned before any other header is
                    // read.
                    return null;
                } else if (token.equals("no-cache")) {
                    maxAge = 0;
                    // A later max-age token is ignored, but a later no-store token is still seen.
                    noCache = true;
                } else if (token.startsWith("max-age=") && !noCache) {
                    try {
                        // A malformed value leaves maxAge as it was, which is 0 unless an earlier
                        // max-age token set it.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (Exception e) {
                    }
                }
           }
        }

        headerValue = HttpHelper.getSingleHeaderFieldByKey(headers, "Date");
        if (headerValue != null) {
            serverDate = parseHttpDate(headerValue);
        }

        headerValue = HttpHelper.getSingleHeaderFieldByKey(headers, "Expires");
        if (headerValue != null) {
            serverExpires = parseHttpDate(headerValue);
        }

        headerValue = HttpHelper.getSingleHeaderFieldByKey(headers, "Last-Modified");
        if (headerValue != null) {
            lastModified = parseHttpDate(headerValue);
        }
              
        serverEtag = HttpHelper.getSingleHeaderFieldByKey(headers, "ETag");      
        
        long ttl = 0;

        // Cache-Control takes precedence even without a max-age token, and then ttl is now. For
        // example, max-age=60 gives now + 60000 ms. For Expires, Date 10:00:00 and Expires
        // 10:05:00 give now + 300000, so the server's interval is applied to the local clock.
        if (hasCacheControl) {
            ttl = now + maxAge * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            ttl = now + (serverExpires - serverDate);
        } else if (lastModified > 0){
            // Only Last-Modified is known: the entry expires at once and has to be revalidated.
            ttl = now;
        }

        // ttl stays 0 only when no freshness rule applied, and without an ETag the response cannot
        // be revalidated, so it is not cached.
        if (ttl == 0 && serverEtag == null) {
            return null;
        }
        
        Cache.Entry entry = new Cache.Entry();
        entry.etag = serverEtag;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        entry.responseHeaders = headers;
        return entry;
    }
    
    public static synchronized String formatHttpDate(long value) {
        return dateFormat.format(new Date(value));
    }

    private static synchronized long parseHttpDate(String value) {
        if (value.length() == 0) {
            return 0;
        }
        try {
            ParsePosition position = new ParsePosition(0);
            Date date =dateFormat.parse(value, position);
            // Trailing unparsed text counts as failure and returns 0, as an empty or unparseable
            // value does. Callers treat 0 as an absent header.
            if (position.getIndex() != value.length()) {
                return 0;
            }
            return date.getTime();
        }
        catch (Exception e) {
            return 0;
        }
    }
}
