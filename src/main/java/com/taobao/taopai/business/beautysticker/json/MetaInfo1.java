package com.taobao.taopai.business.beautysticker.json;

import java.io.Serializable;

/**
 * The "meta" block of a sprite sheet.
 */
public class MetaInfo1 implements Serializable {

    /**
     * Size of the sheet image in pixels (w, h).
     */
    public RectObject size;
}
