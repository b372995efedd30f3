package com.taobao.tixel.api.android.camera;

import com.taobao.taopai.media.ImageDescription;
import com.taobao.taopai.media.TimedImage;
import com.taobao.taopai.ref.PassRef;

/**
 * Gets the camera's preview frames.
 */
public interface PreviewReceiver {

    /**
     * Told the size and orientation of the frames before the first one.
     */
    void onPreviewConfigure(ImageDescription description);

    /**
     * The receiver owns the passed reference and must release it.
     */
    void onPreviewFrame(@PassRef TimedImage<?> image);
}
