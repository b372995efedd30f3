package com.taobao.tixel.api.font;

/**
 * Makes a font file known under a family name, for text to use.
 */
public interface FontRegistrar {

    /**
     * @param key    the font family name
     * @param source a file path or an assets uri of the font
     */
    void registerFont(String key, String source);
}
