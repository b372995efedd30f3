/*
 * Runs DefaultFaceDetectionWorker on a Robolectric HandlerThread against one blank 64 by 48 frame
 * and checks the whole life of a submission. That means one result callback, release of the frame,
 * paired begin and end statistics for its timestamp, and no exception reported to the tracker.
 * Latches with five-second limits wait for the work done on the worker thread.
 */
package com.taobao.tixel.vision.android;

import android.os.HandlerThread;

import com.taobao.taopai.media.ImageDescription;
import com.taobao.taopai.media.TimedImage;
import com.taobao.taopai.stage.content.ResourceView;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.tixel.vision.AbstractVisionWorker;
import com.taobao.tixel.vision.VisionWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DefaultFaceDetectionWorkerTest {

    @Test
    public void eachFrameGetsOneResultAndIsReleased() throws Exception {
        final List<Throwable> errors = new ArrayList<>();
        // Only sendException is overridden, so every exception the worker reports is collected
        // here and the list must be empty at the end.
        Tracker tracker = new Tracker() {
            @Override
            protected void sendException(int viewerId, Throwable throwable, String errorCode, String message) {
                errors.add(throwable);
            }
        };
        final List<String> statistics = new ArrayList<>();
        HandlerThread thread = new HandlerThread("vision");
        thread.start();
        VisionWorker.CreateInfo info = new VisionWorker.CreateInfo();
        info.mode = VisionWorker.MODE_VIDEO;
        DefaultFaceDetectionWorker worker = new DefaultFaceDetectionWorker(info, RuntimeEnvironment.getApplication(),
                thread, tracker, new AbstractVisionWorker.StatisticsCallback() {
                    public void onDetectBegin(long pts) { statistics.add("begin " + pts); }
                    public void onDetectEnd(long pts) { statistics.add("end " + pts); }
                });
        // the net arrives through the worker's thread before the frame is posted
        final CountDownLatch loaded = new CountDownLatch(1);
        // The first post runs after whatever the worker has already queued on its handler. The
        // second queues behind anything that work posted in turn, so the latch opens only after
        // two passes through the queue.
        worker.getHandler().post(() -> worker.getHandler().post(loaded::countDown));
        assertTrue(loaded.await(5, TimeUnit.SECONDS));

        final CountDownLatch released = new CountDownLatch(1);
        // 64 × 48 × 3 / 2 = 4608 bytes, a full-resolution plane plus half as much again. The
        // release callback opens a latch so the test can see the worker hand the frame back.
        TimedImage<ByteBuffer> frame = new TimedImage<>(ByteBuffer.allocate(64 * 48 * 3 / 2),
                (box, remains) -> released.countDown());
        ImageDescription description = new ImageDescription();
        description.width = 64;
        description.height = 48;
        frame.setDescription(description);
        frame.setTimestamp(42);

        final List<ResourceView> results = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        // submitWithCallback returns the frame's timestamp.
        assertEquals(42, worker.submitWithCallback(frame, (view, pts) -> {
            results.add(view);
            done.countDown();
        }));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Both latches must open, because a result alone does not prove the frame's buffer was
        // released.
        assertTrue(released.await(5, TimeUnit.SECONDS));

        // An all-zero frame yields an empty result. The statistics callbacks fire once each, begin
        // before end, with the frame's timestamp.
        assertTrue(results.get(0).isEmpty());
        assertEquals("[begin 42, end 42]", statistics.toString());
        assertTrue(errors.isEmpty());

        // Release the worker first, then quit its thread.
        worker.release();
        thread.quitSafely();
    }
}
