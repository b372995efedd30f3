package com.taobao.taopai.mediafw;

/**
 * A consumer of images rendered into its surface.
 */
public interface SurfaceImageConsumerPort extends ConsumerPort {

    /**
     * @return false while the consumer cannot take another image
     */
    boolean onBeforeBeginRender();

    void onBeginRender();

    void onEndRender();
}
