package com.taobao.taopai.stage;

import com.taobao.taopai.business.session.Composition0;
import com.taobao.tixel.api.stage.Extension;

/**
 * Renders a project's content over the device image, with extensions for input and output.
 */
public interface Compositor {

    Composition0 getComposition();

    <T extends Extension> T getExtension(Class<T> type);

    void onResume();

    void onPause();

    void close();

    @Deprecated
    void setVideoFrame(int width, int height);

    void setVideoTransform(int width, int height, int rotation, boolean mirrored, float[] matrix);

    void setShardMask(int mask);
}
