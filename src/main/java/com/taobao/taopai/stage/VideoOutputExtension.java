/*
 * Attaches an output consumer to the extension host as a texture output link. setOutputConsumer
 * only posts the attach to the host's command queue, so it takes effect when that task runs. The
 * consumer must be a TextureOutputLink, or the cast fails on the queue.
 */
package com.taobao.taopai.stage;

import com.taobao.taopai.mediafw.TextureOutputLink;
import com.taobao.tixel.api.mediafw.DeviceImageConsumer;

/**
 * Extension passing a texture output link to the extension host
 *
 */
public class VideoOutputExtension extends AbstractExtension{
    private ExtensionHost host;

    public VideoOutputExtension(ExtensionHost host){
        this.host = host;
    }
    public void setOutputConsumer(DeviceImageConsumer deviceConsumer){
        host.getCommandQueue().post(() -> attachOutput(deviceConsumer));
    }

    final void attachOutput(DeviceImageConsumer deviceConsumer){
        host.addTextureOutput((TextureOutputLink) deviceConsumer);
    }
}
