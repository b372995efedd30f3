package com.taobao.tixel.api.android.camera;

import com.taobao.taopai.media.ImageDescription;
import com.taobao.tixel.api.function.Consumer;

/**
 * An image target that wants to be told the description (size, orientation) of the images it gets.
 */
public interface HasImageDescriptionConsumer {

    Consumer<ImageDescription> getImageDescriptorConsumer();
}
