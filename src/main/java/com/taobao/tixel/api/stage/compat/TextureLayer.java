package com.taobao.tixel.api.stage.compat;

import android.support.annotation.Nullable;

/**
 * The input image of a composition: a camera texture or camera bytes.
 */
public interface TextureLayer extends Layer {

    void setSize(int width, int height);

    void setTexture(int textureId, int target, @Nullable float[] matrix);

    void setCameraData(byte[] data, int width, int height, boolean flag);
}
