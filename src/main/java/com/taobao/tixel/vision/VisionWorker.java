/*
 * Abstract contract for workers that take timed images and deliver a ResourceView paired with each
 * frame's timestamp. submit is submitWithCallback with a null callback; in
 * DefaultFaceDetectionWorker that sends the result to the consumer given to setResultConsumer.
 * CreateInfo.mode is compared against MODE_VIDEO.
 */
package com.taobao.tixel.vision;

import android.support.annotation.Nullable;

import com.taobao.taopai.media.TimedImage;
import com.taobao.taopai.ref.PassRef;
import com.taobao.taopai.stage.content.ResourceView;
import com.taobao.tixel.function.ObjectLongConsumer;

public abstract class VisionWorker {
  public static final int MODE_IMAGE = 1;
  public static final int MODE_VIDEO = 2;

  public static class CreateInfo {
    public int mode;
    public boolean mlEnabled;
    public String authCode;
  }

  public abstract void setResultConsumer(@Nullable ObjectLongConsumer<ResourceView> consumer);
  public abstract long submitWithCallback(@PassRef TimedImage<?> image, @Nullable ObjectLongConsumer<ResourceView> callback);
  public final long submit(@PassRef TimedImage< ? > image) { return submitWithCallback(image, null); }
  public abstract void release();
  public abstract void setDeviceOrientation(int orientation);
}
