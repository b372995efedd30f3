/*
 * Draws a submitted bitmap into a SurfaceTexture-backed image host that the extension host uses as
 * its device image, correcting it for its EXIF orientation and an optional clip rectangle. The
 * public submit calls only record the gain and post the work to the host's command queue. There,
 * updateBitmap works out the output size and the transform matrix, and then draws. When a vision
 * worker is present, each drawn bitmap is also sent for analysis, and a result reaches the data
 * host only if its sequence matches the latest submission. The image host is created in onCreate,
 * so no drawing happens before that call.
 */
package com.taobao.taopai.stage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.taobao.taopai.media.TimedImage;
import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.taopai.stage.content.ResourceView;
import com.taobao.tixel.graphics.OrientationSupport;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.vision.VisionWorker;

public final class BitmapExtension extends AbstractExtension implements OnReadyStateChangedCallback {
    private static final String TAG = "BitmapExtension";

    private final ExtensionHost host;
    private final DataHost dataHost;
    private final VisionWorker visionWorker;

    /**
     * Created in onCreate and set to null in onDestroy; drawBitmapToSurface does nothing while it
     * is null.
     */
    private SurfaceTextureImageHost imageHost;
    private Bitmap bitmap;
    /**
     * EXIF orientation value; computeOrientationMatrix handles 2 to 8, and any other value leaves
     * only the clip offset.
     */
    private int orientation = 0;
    /**
     * All-zero or otherwise empty means no clip, so the whole oriented bitmap becomes the output.
     */
    private final Rect clipRect = new Rect();
    private final Matrix transform = new Matrix();
    /**
     * Gain from the latest submit call, copied into each ScheduleData that scheduleRender sends.
     */
    private float renderTimestamp = 0;
    /**
     * Incremented once per bitmap update and used as the timestamp of the image sent to the vision
     * worker.
     */
    private long sequence = 0;
    /**
     * Output buffer size as computed by updateBitmap, after clipping or axis swapping.
     */
    private int width;
    private int height;

    public BitmapExtension(@NonNull ExtensionHost host, @Nullable VisionWorker visionWorker) {
        this.host = host;
        this.visionWorker = visionWorker;
        this.dataHost = new DataHost();
    }

    /**
     * Returns early until both the image host and a bitmap exist, so a bitmap submitted before
     * onCreate is drawn when onCreate calls this.
     */
    private void drawBitmapToSurface() {
        if (null == imageHost || null == bitmap) {
            return;
        }

        imageHost.consumeFrame();
        // Drops vision data left from the previous bitmap before a new one is shown.
        dataHost.clear();

        // One local reference is used for both the vision submission and the canvas draw, so both
        // see the same bitmap.
        final Bitmap localRef = bitmap;

        if (null != visionWorker) {
            TimedImage image = new TimedImage<>(localRef, BitmapExtension::recycleCounted);
            image.setTimestamp(sequence);
            image.setOrientation(orientation);

            // The stored sequence lets applyViewIfCurrent discard results that arrive for older
            // submissions.
            long seq = visionWorker.submitWithCallback(image, this::onViewReceived);

            dataHost.setSequence(seq);
        }

        SurfaceTexture surfaceTexture = imageHost.getSurfaceTexture();
        // The buffer takes the oriented size, so a 400x300 bitmap with orientation 6 gets a
        // 300x400 buffer.
        surfaceTexture.setDefaultBufferSize(width, height);

        // A new Surface wraps the texture for each draw and is released after posting.
        Surface surface = new Surface(surfaceTexture);
        try {
            Canvas canvas = surface.lockCanvas(null);
            try {
                canvas.drawBitmap(localRef, transform, null);
            }
            finally {
                surface.unlockCanvasAndPost(canvas);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "", e);
        }

        surface.release();
    }

    private void scheduleRender() {
        ScheduleData data = new ScheduleData();
        data.gain = renderTimestamp;
        host.submitSchedule(data);
    }

    /**
     * Runs on the command queue through setBitmapRegion, so the fields below are changed only on
     * that thread.
     */
    private void updateBitmap(Bitmap bitmap, int orientation, int left, int top, int right, int bottom) {
        ++sequence;
        this.bitmap = bitmap;
        this.orientation = orientation;
        clipRect.set(left, top, right, bottom);
        final int originalWidth = bitmap.getWidth();
        final int originalHeight = bitmap.getHeight();

        // we were given an explicit size to select from
        // that + orientation decide the final size
        if (clipRect.width() > 0 && clipRect.height() > 0) {
            this.width = clipRect.width();
            this.height = clipRect.height();
        } else if (OrientationSupport.isTransposed(orientation)) {
            // Axis-swapping orientations exchange the dimensions, so a 400x300 bitmap becomes a
            // 300x400 output.
            this.width = originalHeight;
            this.height = originalWidth;
        } else {
            this.width = originalWidth;
            this.height = originalHeight;
        }

        computeOrientationMatrix(transform,
            orientation,
            clipRect,
            originalWidth,
            originalHeight);

        drawBitmapToSurface();
    }

    static final void recycleCounted(AtomicRefCounted counted, int reason) {
        // intentionally empty: the bitmap is not recycled here
    }

    @Override
    protected void onStop() {
        // A frame that is still unconsumed when the extension stops is consumed, and a render is
        // scheduled for it.
        if (imageHost.isDirty()) {
            imageHost.consumeFrame();
            scheduleRender();
        }
    }

    public void submitBitmapOriented(Bitmap bitmap, int exifOrientation, @Nullable Rect clipRect) {
        submitBitmapAt(bitmap, exifOrientation, clipRect, 0);
    }

    public void submitBitmapAt(Bitmap bitmap, int exifOrientation, @Nullable Rect clipRect, float gain) {
        this.renderTimestamp = gain;
        // The clip bounds are copied into ints before posting, so later changes to the caller's
        // Rect do not reach the queued work; a null Rect becomes 0,0,0,0, which means no clip.
        final int left = clipRect != null ? clipRect.left : 0;
        final int top = clipRect != null ? clipRect.top : 0;
        final int right = clipRect != null ? clipRect.right : 0;
        final int bottom = clipRect != null ? clipRect.bottom : 0;
        host.getCommandQueue().post(() ->
            setBitmapRegion(bitmap, exifOrientation, left, top, right, bottom)
        );
    }

    public void setBitmapRect(Bitmap bitmap, @Nullable Rect clipRect) {
        // Orientation 1 has no case in computeOrientationMatrix, so the transform reduces to the
        // clip offset.
        submitBitmapOriented(bitmap, 1, clipRect);
    }

    final void setBitmapRegion(Bitmap bitmap, int exifOrientation, int left, int top, int right, int bottom) {
        updateBitmap(bitmap, exifOrientation, left, top, right, bottom);
    }

    final void onViewPosted(ResourceView view, long sequence) {
        applyViewIfCurrent(view, sequence);
    }

    /**
     * The vision worker's callback is moved onto the command queue before the data host is
     * touched.
     */
    final void onViewReceived(ResourceView view, long sequence) {
        postView(view, sequence);
    }

    public void setBitmapOrientation(Bitmap bitmap, int exifOrientation) {
        submitBitmapOriented(bitmap, exifOrientation, null);
    }

    @Override
    protected void onCreate() {
        imageHost = new SurfaceTextureImageHost(host.getCommandQueue(), this);
        host.setDeviceImageHost(imageHost);

        // The data host is registered only when there are vision results to fill it.
        if (null != visionWorker) {
            host.addDataHost(dataHost);
        }

        // Draws any bitmap that was submitted before the extension was created.
        drawBitmapToSurface();
    }

    @Override
    protected void onDestroy() {
        host.setDeviceImageHost((DeviceImageHost)null);
        imageHost.release();
        imageHost = null;
    }

    @Override
    public void onReadyStateChanged(Object key) {
        if (!imageHost.isReady()) {
            return;
        }

        // A prepared host is refreshed directly; otherwise a schedule is submitted with the
        // current gain.
        if (host.isPrepared()) {
            host.refresh();
        } else {
            scheduleRender();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmapRect(bitmap, null);
    }

    @Override
    protected void release() {
        if (null != visionWorker) {
            visionWorker.release();
        }
    }

    /**
     * For orientation 6 with a 400x300 bitmap the centre is (200,150): source (0,0) goes to
     * (-200,-150), then to (150,-200), then to (300,0), and (400,300) ends at (0,400), which fills
     * a 300x400 output.
     */
    private static void computeOrientationMatrix(Matrix matrix, int exifOrientation, Rect selection, int originalWidth, int originalHeight) {
        // EXIF orientation transform around the bitmap center,
        // the selection offset is applied last
        final float centerX = originalWidth / 2.f;
        final float centerY = originalHeight / 2.f;

        matrix.reset();

        switch (exifOrientation) {
            case 2: // flip horizontal
                // Mirrors about the vertical line through the centre, so x maps to width minus x.
                matrix.postScale(-1, 1, centerX, 0);
                break;
            case 3: // rotate 180
                matrix.postRotate(180, centerX, centerY);
                break;
            case 4: // flip vertical
                matrix.postScale(1, -1, 0, centerY);
                break;
            case 5: // transpose
                matrix.postTranslate(-centerX, -centerY);
                matrix.postRotate(270);
                matrix.postScale(1, -1);
                matrix.postTranslate(centerY, centerX);
                break;
            case 6: // rotate 90
                matrix.postTranslate(-centerX, -centerY);
                matrix.postRotate(90);
                matrix.postTranslate(centerY, centerX);
                break;
            case 7: // transverse
                matrix.postTranslate(-centerX, -centerY);
                matrix.postRotate(90);
                matrix.postScale(1, -1);
                matrix.postTranslate(centerY, centerX);
                break;
            case 8: // rotate 270
                matrix.postTranslate(-centerX, -centerY);
                matrix.postRotate(270);
                matrix.postTranslate(centerY, centerX);
                break;
        }

        // The offset is applied after orientation, so the clip is given in oriented coordinates:
        // clip (100,50,300,250) shifts by (-100,-50) into a 200x200 output.
        if (selection.width() > 0 && selection.height() > 0) {
            matrix.postTranslate(-selection.left, -selection.top);
        }
    }

    private void postView(ResourceView view, long sequence) {
        host.getCommandQueue().post(() ->
            onViewPosted(view, sequence)
        );
    }

    private void applyViewIfCurrent(ResourceView view, long sequence) {
        // A result is applied only if no newer bitmap has been submitted since its request.
        if (sequence == dataHost.getSequence()) {
            dataHost.set(view, sequence);
            host.refresh();
        }
    }
}
