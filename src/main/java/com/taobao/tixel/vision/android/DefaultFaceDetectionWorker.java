/*
 * Runs face detection on a single handler thread, routing every state change through messages so
 * fields are only touched there. The constructor queues MSG_INITIALIZE, which starts the net load,
 * and the loader returns the result as MSG_SET_NET. A frame submitted without a callback goes out
 * as MSG_PROCESS and uses the consumer last set by setResultConsumer; a frame with a callback is
 * posted as a runnable carrying it. Until the net arrives, and after release, detection yields
 * ResourceView.EMPTY.
 */
package com.taobao.tixel.vision.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.android.alinnkit.entity.NativeFaceInfo;
import com.taobao.android.alinnkit.intf.NetPreparedListener;
import com.taobao.android.alinnkit.net.AliNNKitBaseNet;
import com.taobao.android.alinnkit.net.FaceDetectionNet;
import com.taobao.taopai.media.TimedImage;
import com.taobao.taopai.ref.PassRef;
import com.taobao.taopai.stage.content.ResourceView;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.tixel.android.graphics.BitmapNative;
import com.taobao.tixel.android.graphics.PixelFormatSupport;
import com.taobao.tixel.android.graphics.annotation.BitmapInfo;
import com.taobao.tixel.function.ObjectLongConsumer;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.vision.AbstractVisionWorker;

import java.nio.ByteBuffer;

public class DefaultFaceDetectionWorker extends AbstractVisionWorker implements Handler.Callback {
  private static final String TAG = "FaceWorker";

  private static final int MSG_INITIALIZE = 0;
  private static final int MSG_PROCESS = 1;
  private static final int MSG_SET_NET = 2;
  private static final int MSG_SET_CONSUMER = 3;
  private static final int MSG_SET_ORIENTATION = 4;
  private static final int MSG_RELEASE = 5;

  /**
   * Carries the asynchronous net load back onto the handler thread. cancelled is read and written
   * under the loader's own lock, so a net that arrives during or after release is either dropped
   * here or posted to the handler.
   */
  private class NetLoader implements NetPreparedListener<FaceDetectionNet> {
    private final Context context;
    private final String authCode;
    private final FaceDetectionNet.FaceCreateConfig config;
    @GuardedBy("{this}")
    private boolean cancelled;

    public NetLoader(Context context, CreateInfo createInfo) {
      this.context = context;
      this.authCode = createInfo.authCode;
      this.config = new FaceDetectionNet.FaceCreateConfig();
      // Only MODE_VIDEO selects the video detect mode. Every other mode value gets the image mode.
      this.config.a = createInfo.mode == MODE_VIDEO ?
        FaceDetectionNet.FaceDetectMode.MOBILE_DETECT_MODE_VIDEO :
        FaceDetectionNet.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE;
    }

    public void deliverNet(FaceDetectionNet net) {
      // The lock is held while posting, so cancel() cannot run between the check and the send.
      // Either the net is released here, or its MSG_SET_NET is already queued and onNetLoaded
      // frees it if the worker has closed.
      synchronized (this) {
        if (cancelled) {
          net.release();
          return;
        }

        DefaultFaceDetectionWorker.this.handler.obtainMessage(MSG_SET_NET, net).sendToTarget();
      }
    }

    public void cancel() {
      synchronized (this) {
        cancelled = true;
      }
    }

    @Override
    public void onProgressUpdate(int progress) {
    }

    @Override
    public void onSucceeded(AliNNKitBaseNet net) {
      deliverNet((FaceDetectionNet)net);
    }

    @Override
    public void onFailed(Throwable t) {
      // A load failure goes straight to the tracker and skips the once-only rule in reportError.
      // net then stays null, so every frame yields EMPTY.
      tracker.reportThrowable(t);
    }

    public void start() {
      FaceDetectionNet.a(
        context,
        config,
        authCode,
        this
      );
    }
  }

  private final Tracker tracker;
  /**
   * Set by the first error reported during detection and never cleared.
   */
  private boolean hasError;
  /**
   * onNetLoaded reads this to decide whether to create a NativeFaceInfo, which moves
   * FaceDetectionSupport onto its faceInfo path.
   */
  private boolean mlEnabled;

  private final Handler handler;
  private final StatisticsCallback statisticsCallback;
  /**
   * Read only by MSG_PROCESS frames. While it is null, those frames are released without any
   * detection.
   */
  private ObjectLongConsumer<ResourceView> resultConsumer;
  private NetLoader netLoader;
  private FaceDetectionNet net;
  private NativeFaceInfo faceInfo;
  private int deviceOrientation;

  public DefaultFaceDetectionWorker(
    @NonNull CreateInfo createInfo,
    @NonNull Context context,
    @NonNull HandlerThread handlerThread,
    @NonNull Tracker tracker,
    @Nullable StatisticsCallback statisticsCallback)
  {
    super(createInfo);
    this.statisticsCallback = statisticsCallback;
    this.tracker = tracker;
    this.mlEnabled = createInfo.mlEnabled;
    this.handler = new Handler(handlerThread.getLooper(), this);
    this.netLoader = new NetLoader(context, createInfo);

    // Queued from the constructor so that the load starts on the handler thread, ahead of any
    // frame or release message sent later.
    handler.obtainMessage(MSG_INITIALIZE).sendToTarget();
  }

  private void reportError(Throwable error) {
    Log.e(TAG, "", error);
    // only the first error goes to the tracker
    if (!hasError) {
      tracker.reportThrowable(error);
      hasError = true;
    }
  }

  /**
   * Entry point for the runnable posted by submitWithCallback. It runs on the handler thread, just
   * as handleMessage does.
   */
  final void processFrame(TimedImage image, ObjectLongConsumer consumer) {
    processImage(image, consumer);
  }

  /**
   * Runs on MSG_RELEASE. Clearing netLoader as well as net makes isClosed() true from then on, so
   * a late MSG_SET_NET frees its net instead of keeping it.
   */
  private void releaseResources() {
    if (net != null) {
      net.release();
      net = null;
    }
    if (faceInfo != null) {
      faceInfo.release();
      faceInfo = null;
    }
    if (netLoader != null) {
      netLoader.cancel();
      netLoader = null;
    }
    resultConsumer = null;
  }

  private ResourceView detectImage(TimedImage<?> timedImage) throws Exception {
    // No net yet (still loading, or loading failed): nothing to detect with.
    if (null == net) {
      return ResourceView.EMPTY;
    }

    final Bitmap bitmap;
    final ByteBuffer buffer;
    final int rowPixels;
    final int height;
    final int format;
    int orientation = timedImage.getOrientation();

    final Object src = timedImage.get();

    // Only plane 0 is used. For YUV_420_888 its pixel stride is 1, so its row stride in bytes also
    // serves as the row width in pixels, padding included.
    if (src instanceof Image) {
      final Image image = (Image)src;
      bitmap = null;

      format = image.getFormat();
      if (ImageFormat.YUV_420_888 != format) {
        throw new IllegalArgumentException("unsupported image format: " + format);
      }

      final Image.Plane[] planes = image.getPlanes();
      final Image.Plane plane0 = planes[0];
      buffer = plane0.getBuffer();
      rowPixels = plane0.getRowStride();
      height = image.getHeight();
    } else if (src instanceof Bitmap) {
      bitmap = (Bitmap)src;

      Bitmap.Config config = bitmap.getConfig();
      if (Bitmap.Config.ARGB_8888 != config) {
        throw new IllegalArgumentException("unsupported bitmap format: " + config);
      }

      // The pixels stay locked until the finally block below unlocks them after detection.
      int[] params = new int[BitmapInfo.LENGTH];
      buffer = BitmapNative.lockPixels(bitmap, params);
      format = BitmapNative.getFormat(params);
      final int bpp = PixelFormatSupport.getBytesPerPixel(format);
      // The stride is in bytes, so dividing by bytes per pixel gives pixels per row. For example,
      // a 2880-byte stride at 4 bytes per pixel gives 720.
      rowPixels = BitmapNative.getStride(params) / bpp;
      height = BitmapNative.getHeight(params);
      orientation = timedImage.getOrientation();
    } else {
      // Any source that is neither an Image nor a Bitmap is cast to ByteBuffer and read as NV21
      // using the image's own width and height. A cast failure becomes an EMPTY result in
      // processImage.
      buffer = (ByteBuffer) src;
      rowPixels = timedImage.getWidth();
      height = timedImage.getHeight();
      format = ImageFormat.NV21;
    }

    try {
      return FaceDetectionSupport.detectFromBuffer(
        this.net,
        buffer,
        format,
        rowPixels,
        height,
        orientation,
        deviceOrientation,
        faceInfo);
    } finally {
      if (src instanceof Bitmap) {
        BitmapNative.unlockPixels((Bitmap) src);
      }
    }
  }

  /**
   * Ownership of timedImage passes in, and every normal return releases it, with or without a
   * consumer. The begin and end statistics bracket detection even when it throws. On failure the
   * error is reported and the consumer still receives EMPTY with the same pts.
   */
  private void processImage(@PassRef TimedImage<?> timedImage, ObjectLongConsumer<ResourceView> consumer) {
    final long pts = timedImage.getTimestamp();

    if (null != consumer) {
      ResourceView resourceView;
      notifyDetectBegin(pts);
      try {
        resourceView = detectImage(timedImage);
      } catch (Throwable ex) {
        resourceView = ResourceView.EMPTY;
        reportError(ex);
      }
      notifyDetectEnd(pts);

      consumer.accept(resourceView, pts);
    }

    // must release timedImage here
    timedImage.release();
  }

  /**
   * After release, net and netLoader are both null, so a freshly loaded net is freed instead of
   * installed. Whether MSG_SET_NET is queued before or after MSG_RELEASE, the net ends up freed.
   * faceInfo is only created once a net exists, and releaseResources frees it together with the
   * net.
   */
  private void onNetLoaded(FaceDetectionNet net) {
    if (isClosed()) {
      // net is somehow canceled
      net.release();
      return;
    }
    this.net = net;
    if (this.mlEnabled) {
      this.faceInfo = new NativeFaceInfo();
    }
    try {
      net.z(0.2f);
    } catch (Throwable ex) {
      Log.e(TAG, "unable to set smooth threshold", ex);
      // continue in case of error
    }
  }

  private void notifyDetectBegin(long pts) {
    if (null != statisticsCallback) { statisticsCallback.onDetectBegin(pts); }
  }

  private void notifyDetectEnd(long pts) {
    if (null != statisticsCallback) { statisticsCallback.onDetectEnd(pts); }
  }

  private void doInitialize() {
    netLoader.start();
  }

  private void applyOrientation(int orientation) {
    this.deviceOrientation = orientation;
  }

  @Override
  public long submitWithCallback(@PassRef TimedImage<?> image, ObjectLongConsumer<ResourceView> callback) {
    final long timestamp = image.getTimestamp();

    if (null == callback) {
      handler.obtainMessage(MSG_PROCESS, image).sendToTarget();
      return timestamp;
    }

    handler.post(() -> processFrame(image, callback));

    return timestamp;
  }

  @Override
  public void setResultConsumer(ObjectLongConsumer<ResourceView> consumer) {
    // Takes effect in queue order, so frames submitted earlier still see the previous consumer.
    handler.obtainMessage(MSG_SET_CONSUMER, consumer).sendToTarget();
  }

  public Handler getHandler() {
    return handler;
  }

  @Override
  public boolean handleMessage(Message message) {
    // no multi-thread access as all are serialized on handler thread
    switch (message.what) {
      case MSG_INITIALIZE:
        doInitialize();
        break;

      case MSG_PROCESS:
        processImage((TimedImage<?>) message.obj, resultConsumer);
        break;

      case MSG_SET_NET:
        onNetLoaded((FaceDetectionNet) message.obj);
        break;

      case MSG_SET_CONSUMER:
        resultConsumer = (ObjectLongConsumer<ResourceView>) message.obj;
        break;

      case MSG_SET_ORIENTATION:
        applyOrientation(message.arg1);
        break;

      case MSG_RELEASE:
        releaseResources();
        break;
    }

    return true;
  }

  /**
   * True only after releaseResources, because netLoader is cleared nowhere else.
   */
  private boolean isClosed() {
    return (null == net) && (null == netLoader);
  }

  @Override
  public void release() {
    // Frames already queued are processed first. After this message, MSG_PROCESS frames are
    // released without detection because resultConsumer is null, and callback frames receive
    // EMPTY.
    handler.sendEmptyMessage(MSG_RELEASE);
  }

  @Override
  public void setDeviceOrientation(int orientation) {
    // The orientation travels as arg1 and is stored for the next detectImage call on the handler
    // thread.
    handler.obtainMessage(MSG_SET_ORIENTATION, orientation, 0).sendToTarget();
  }
}
