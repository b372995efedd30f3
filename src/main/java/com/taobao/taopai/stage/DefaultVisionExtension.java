/*
 * Feeds camera preview frames to a vision worker and keeps its latest result for the host. Frames
 * and frame requests are handled on the executor: only the newest frame is queued, and it is
 * submitted once a request is pending and the frame is not older than the requested timestamp. The
 * worker's results are posted to the host's command queue and stored in the DataHost registered in
 * onCreate; they trigger a host refresh once the host is prepared. onStart clears the old result
 * and requests a frame at the host's current timestamp.
 */
package com.taobao.taopai.stage;

import android.media.Image;
import android.support.annotation.NonNull;

import com.taobao.taopai.media.ImageDescription;
import com.taobao.taopai.media.TimedImage;
import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.taopai.ref.PassRef;
import com.taobao.taopai.stage.content.ResourceView;
import com.taobao.tixel.api.android.camera.PreviewReceiver;
import com.taobao.tixel.api.stage.VisionExtension;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.vision.VisionWorker;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public
class DefaultVisionExtension extends AbstractExtension implements PreviewReceiver, VisionExtension, Closeable
{
    private static final String TAG = "VisionXT";

    private final Executor executor;

    private ExtensionHost host;

    private VisionWorker worker;

    /**
     * Holds at most one image; entries are touched only on the executor.
     */
    private final ArrayList<TimedImage<?>> images = new ArrayList<>();

    private final DataHost dataHost = new DataHost();

    /**
     * Long.MAX_VALUE means no frame is currently requested.
     */
    private long requestedTimestamp = Long.MAX_VALUE;

    public
    DefaultVisionExtension(@NonNull ExtensionHost host, @NonNull VisionWorker worker, @NonNull Executor executor)
    {
        this.host = host;
        this.worker = worker;
        this.executor = executor;

        if (null != worker) {
            worker.setResultConsumer((x, timestamp) -> onResourceAvailable((ResourceView) x, timestamp));
        }
    }

    final void submitImage(TimedImage<?> image)
    {
        enqueueImage(image);
    }

    final void requestFrameTask(long nanoTime)
    {
        requestFrame(nanoTime);
    }

    private void resetRequestedTimestamp()
    {
        this.requestedTimestamp = Long.MAX_VALUE;
    }

    private void releaseImages()
    {
        // Drops this extension's reference on each queued image before the list is emptied.
        for (AtomicRefCounted image : images) {
            image.release();
        }

        images.clear();
    }

    private void requestFrame(long nanoTime)
    {
        this.requestedTimestamp = nanoTime;
        doRequest();
    }

    private
    void enqueueImage(@PassRef TimedImage<?> image)
    {
        /*
         * only keep one image in the queue
         */
        releaseImages();

        // add to the list
        images.add(image);
        // A newer frame has just replaced any unsubmitted one, so the pending request is checked
        // against it.
        doRequest();
    }

    private void postResource(ResourceView resource, long microSeconds)
    {
        this.host.getCommandQueue().post(() -> storeResourceTask(resource, microSeconds));
    }

    private void doRequest()
    {
        // Nothing is submitted until both a request and a queued image exist, so whichever arrives
        // second triggers the submit.
        if (Long.MAX_VALUE == requestedTimestamp) {
            return;
        }

        if (images.isEmpty()) {
            return;
        }

        final TimedImage<?> image = images.get(0);

        if (image.get() instanceof Image) {
            Image typedImage = (Image) image.get();

            final long timestamp = typedImage.getTimestamp();

            // With a request at 1000, an Image stamped 900 is released and the next frame is
            // awaited, one stamped 1100 is submitted with a warning, and 1000 is submitted
            // silently. Content that is not an android.media.Image skips this check.
            if (timestamp < requestedTimestamp) {
                releaseImages();
                Log.warnFormat(TAG, "waiting for frame %d < %d", timestamp, requestedTimestamp);
                return;
            }

            if (timestamp > requestedTimestamp) {
                Log.warnFormat(TAG, "missed frame %d > %d", timestamp, requestedTimestamp);
            }
        }

        // The request is consumed, so one request yields one submission; the list is emptied
        // without release, and the image's reference goes with it to submit.
        resetRequestedTimestamp();
        images.clear();
        worker.submit(image);
    }

    private void storeResource(ResourceView resource, long sequence)
    {
        this.dataHost.set(resource, sequence);

        // Results that arrive before the host is prepared are only stored.
        if (host.isPrepared()) {
            host.refresh();
        }
    }

    final
    void storeResourceTask(ResourceView resource, long sequence)
    {
        storeResource(resource, sequence);
    }

    final
    void onResourceAvailable(ResourceView resource, long sequence)
    {
        postResource(resource, sequence);
    }

    /*
     * Extension
     */
    @Override
    protected void onCreate() {
        this.host.addDataHost(dataHost);
    }

    @Override
    protected void onStart()
    {
        dataHost.clear();
        final long timestamp = host.getTimestamp();
        // The timestamp is read on the calling thread, while the request itself runs on the
        // executor, where the image state lives.
        executor.execute(() -> requestFrameTask(timestamp));
    }

    @Override
    protected void onStop()
    {

    }

    @Override
    protected void release()
    {
        // Queued images are only touched on the executor, so they are released there.
        executor.execute(this::releaseImages);

        if (null != worker) {
            worker.release();
        }
    }

    @Override
    public void close() {

    }

    /*
     * PreviewReceiver
     */

    @Override
    public void onPreviewConfigure(ImageDescription description) {

    }

    @Override
    public void onPreviewFrame(@PassRef TimedImage<?> image) {

        // The frame and its reference move to the executor, which handles all image state.
        executor.execute(() -> submitImage(image));
    }

    /*
     * VisionExtension
     */

    @Override
    public
    PreviewReceiver getBufferConsumer()
    {
        return this;
    }

    @Override
    public
    void setDeviceOrientation(int degrees)
    {
        // Forwarded only when a worker exists.
        if (null != worker) {
            worker.setDeviceOrientation(degrees);
        }
    }
}
