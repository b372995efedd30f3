package com.taobao.taopai.mediafw;

import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.Texture;
import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.tixel.api.mediafw.DeviceImageConsumer;

/**
 * Takes each texture a compositor renders.
 */
public interface TextureOutputLink extends DeviceImageConsumer {

    /**
     * The reference to the texture passes to the link, which releases it.
     */
    void write(DefaultCommandQueue queue, AtomicRefCounted<Texture> texture, long timestamp);
}
