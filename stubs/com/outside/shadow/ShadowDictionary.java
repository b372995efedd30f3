package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for ffmpeg's AVDictionary behind com.taobao.taopai.media.ff.Dictionary: the options
 * are kept as strings in a map, which {@link ShadowCodecContext} reads when the codec opens.
 */
@Implements(className = "com.taobao.taopai.media.ff.Dictionary", isInAndroidSdk = false)
public class ShadowDictionary {
    private static final int EINVAL = -22;

    public static Map<String, String> getEntries(long handle) {
        return MediaHandles.get(handle);
    }

    @Implementation
    protected static long nInitialize() {
        return MediaHandles.put(new LinkedHashMap<String, String>());
    }

    @Implementation
    protected static void nDispose(long dictPtr) {
        MediaHandles.remove(dictPtr);
    }

    @Implementation
    protected static int nSet(long dictPtr, String key, String value) {
        Map<String, String> map = getEntries(dictPtr);
        if (null == value) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return 0;
    }

    @Implementation
    protected static int nSetI(long dictPtr, String key, long value) {
        return nSet(dictPtr, key, Long.toString(value));
    }

    @Implementation
    protected static int nSetSize(long dictPtr, String key, int width, int height) {
        return nSet(dictPtr, key, width + "x" + height);
    }

    @Implementation
    protected static int nSetRational(long dictPtr, String key, int num, int den) {
        return nSet(dictPtr, key, num + "/" + den);
    }

    /**
     * Unlike av_dict_parse_string, which reads each key and value as a token, this undoes no
     * backslash escapes or quotes and keeps whitespace around keys and values.
     */
    @Implementation
    protected static int nParseString(long dictPtr, String key, String kvSep, String logSep) {
        // as av_dict_parse_string: "key" holds the text, the pairs are split by any char of logSep
        for (String pair : key.split("[" + java.util.regex.Pattern.quote(logSep) + "]")) {
            if (pair.isEmpty()) {
                continue;
            }
            int sep = -1;
            for (char c : kvSep.toCharArray()) {
                int i = pair.indexOf(c);
                if (i > 0 && (sep < 0 || i < sep)) {
                    sep = i;
                }
            }
            if (sep <= 0) {
                return EINVAL;
            }
            nSet(dictPtr, pair.substring(0, sep), pair.substring(sep + 1));
        }
        return 0;
    }
}
