package com.taobao.taopai.util;

/**
 * Prepares JSON text from files and assets for the parser.
 */
public class JsonCompat {

    /**
     * Drops a leading byte order mark and surrounding white space, which editors leave in asset
     * files and the parser rejects.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        if (!text.isEmpty() && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        return text.trim();
    }
}
