/*
 * Shares one ImageReader among the images acquired from it through reference counting. The
 * constructor registers recycleReader, which closes the reader once the count drops to zero.
 * acquireImage wraps each image in a TimedImage carrying the image timestamp and takes one extra
 * reference per image. When that TimedImage is recycled, onImageRecycled closes the image and
 * drops the reference, so the reader stays open until its owner and every outstanding image have
 * released it.
 */
package com.taobao.taopai.android.media;

import android.media.Image;
import android.media.ImageReader;

import com.taobao.taopai.media.TimedImage;
import com.taobao.taopai.ref.AtomicRefCounted;

public final class SharedImageReader extends AtomicRefCounted<ImageReader> {

    public SharedImageReader(ImageReader imageReader) {
        super(imageReader, SharedImageReader::recycleReader);
    }

    private void closeImage(AtomicRefCounted<Image> ref, int flags) {
        ref.get().close();
        this.release();
    }

    private static void closeReader(AtomicRefCounted<ImageReader> ref, int flags) {
        ImageReader reader = ref.get();
        reader.close();
    }

    static final void recycleReader(AtomicRefCounted ref, int flags) {
        closeReader((AtomicRefCounted<ImageReader>)ref, flags);
    }

    public TimedImage<Image> acquireImage() {
        ImageReader reader = this.get();
        Image image = reader.acquireNextImage();
        // acquireNextImage gives null when no new frame is queued, and no reference is taken in
        // that case.
        if (image == null) {
            return null;
        }

        long timestamp = image.getTimestamp();
        TimedImage<Image> timedImage = new TimedImage<>(image, this::onImageRecycled);
        timedImage.setTimestamp(timestamp);

        // Balanced by the release in closeImage when this image is recycled.
        this.retain();
        return timedImage;
    }

    final void onImageRecycled(AtomicRefCounted ref, int flags) {
        closeImage((AtomicRefCounted<Image>)ref, flags);
    }

}
