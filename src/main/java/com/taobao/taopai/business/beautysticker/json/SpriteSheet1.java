/*
 * Sprite sheet made of meta info plus frames, with the frames starting as a shared empty array.
 */
package com.taobao.taopai.business.beautysticker.json;

import java.io.Serializable;

public class SpriteSheet1 implements Serializable {

    static final SpriteSheet1[] ARRAY = new SpriteSheet1[0];

    public MetaInfo1 meta;

    public FrameInfo1[] frames = FrameInfo1.ARRAY;
}
