package com.taobao.tixel.api.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.media.ImageDescription;
import com.taobao.taopai.media.TimedImage;
import com.taobao.taopai.ref.PassRef;

/**
 * Gets the pictures a camera takes.
 */
public interface ImageCaptureObserver {

    /**
     * Told the size and orientation of the pictures before the first one.
     */
    void onImageDescription(@NonNull ImageDescription description, @Nullable Object token);

    /**
     * The observer owns the passed reference and must release it.
     */
    void onImageCaptured(@PassRef @NonNull TimedImage<?> image, @Nullable Object token);
}
