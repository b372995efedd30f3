/*
 * Runs DefaultMediaPipeline on its own HandlerThread with a client that records errors, node
 * progress and the thread reporting completion. Each test blocks on a latch that the client
 * releases when the pipeline fails or reaches the stopped state. Graph clients add their nodes
 * only while the node id is absent, so a repeated callback does not build the graph twice. The
 * tests cover a source, trimmer and muxer chain whose file is read back with MediaExtractor, an
 * exception thrown from realize, and a close requested while one node's stop is still pending.
 */
package com.taobao.taopai.mediafw.impl;

import android.app.Application;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.IndexedSampleSourcePort;
import com.taobao.taopai.mediafw.MediaNode;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaPipeline;
import com.taobao.taopai.mediafw.MediaPipelineClient;
import com.taobao.taopai.mediafw.MediaPipelineException;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.TypedWriterPort;
import com.taobao.tixel.api.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultMediaPipelineTest {

    private HandlerThread thread;
    private DefaultMediaPipeline pipeline;
    /**
     * Count of one: whichever of onError or the stopped transition comes first releases
     * startAndWait.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<Float> progress = new ArrayList<>();
    private MediaPipelineException error;
    private Thread completionThread;

    @Before
    public void setUp() {
        thread = new HandlerThread("pipeline");
        thread.start();
        pipeline = new DefaultMediaPipeline(thread.getLooper());
        pipeline.setPipelineClient(new MediaPipelineClient() {
            @Override
            public void onError(MediaPipeline p, MediaPipelineException e) {
                error = e;
                done.countDown();
            }

            @Override
            public void onNodeProgress(MediaPipeline p, Supplier<?> node, float value) {
                progress.add(value);
            }

            @Override
            public void onNodeComplete(MediaPipeline p, Supplier<?> node, int port) {
                // Recorded so the first test can check that completion is reported on the pipeline
                // thread; the stop that follows leads to the stopped transition that releases
                // done.
                completionThread = Thread.currentThread();
                p.stop();
            }

            @Override
            public void onStateTransition(MediaPipeline p) {
                if (p.isStopped()) {
                    done.countDown();
                }
            }
        });
    }

    @After
    public void tearDown() {
        thread.quit();
    }

    private void startAndWait() throws InterruptedException {
        // Start is posted onto the pipeline's looper rather than called on the test thread, so it
        // runs on the thread the completion assert expects.
        new Handler(thread.getLooper()).post(() -> pipeline.start());
        // A 10 s bound turns a pipeline that never stops or fails into a failed assert instead of
        // a hang.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void sourceTrimmerMuxerRunsToCompletionOnItsThread() throws Exception {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trimmed.mp3");
        // One-element array so the factory lambda can hand the built node back for the release
        // count at the end.
        PacketSource[] source = new PacketSource[1];
        pipeline.setGraphClient((p, g) -> {
            if (null == g.findNode(1)) {
                // Timestamps in microseconds: six samples at 0 to 500 ms, 100 ms apart.
                Supplier<PacketSource> s = g.addNode(1, "Source", (h) -> source[0] = new PacketSource(h, 0, 100_000, 200_000, 300_000, 400_000, 500_000));
                Supplier<ByteBufferSampleLink> trim = g.addNode(2, "Trim", (h) -> {
                    ByteBufferSampleLink link = new ByteBufferSampleLink(h);
                    // The range 100,000 to 400,000 keeps 100, 200 and 300 ms (400 ms falls
                    // outside, as the count of three shows), and the start time 100,000 shifts
                    // them to 0, 100 and 200 ms; read as seconds these are the expected progress
                    // values 0, 0.1 and 0.2.
                    link.setTimeRange(100_000, 400_000);
                    link.setStartTime(100_000);
                    return link;
                });
                Supplier<DefaultMediaMuxer> muxer = g.addNode(3, "Muxer", (h) -> {
                    DefaultMediaMuxer m = new DefaultMediaMuxer(h, thread.getLooper(), output.getPath());
                    m.setReportTrackId(m.addTrack(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2)));
                    return m;
                });
                g.connect(s, 0, trim, 0);
                g.connect(trim, 0, muxer, 0);
            }
            return 0;
        });

        startAndWait();

        assertEquals(null, error);
        assertSame(thread, completionThread);
        // 100, 200 and 300 ms are kept and shifted to start at 0
        assertEquals(Arrays.asList(0f, 0.1f, 0.2f), progress);
        // the three kept samples reach the file, as the device's demuxer reads it back
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(output.getPath());
        extractor.selectTrack(0);
        int samples = 0;
        // MediaExtractor.getSampleTime returns -1 once no samples remain, which ends the count.
        for (; extractor.getSampleTime() >= 0; extractor.advance()) {
            samples++;
        }
        assertEquals(3, samples);
        // every sample, kept or cut, went back to the source
        assertEquals(6, source[0].released);
        assertTrue(pipeline.isStopped());
    }

    @Test
    public void nodeErrorReachesClient() throws Exception {
        pipeline.setGraphClient((p, g) -> {
            if (null == g.findNode(7)) {
                // The exception thrown during realize is expected to reach onError wrapped in a
                // MediaPipelineException carrying the node's id, name and the original as cause.
                g.addNode(7, "Broken", (h) -> new AbstractMediaNode(h) {
                    @Override
                    public int realize() {
                        throw new IllegalStateException("no codec");
                    }
                });
            }
            return 0;
        });

        startAndWait();

        assertEquals(7, error.nodeId);
        assertEquals("Broken", error.nodeName);
        assertEquals("no codec", error.getCause().getMessage());
        // The expected code is 0x81010007: the top bit set, 0x101 shifted into the upper half and
        // the node id 7 in the low 16 bits.
        assertEquals(0x80000000 | (0x101 << 16) | 7, error.getCode());
    }

    @Test
    public void closeDuringSlowStopClosesEachNodeOnce() throws Exception {
        int[] closes = new int[2];
        MediaNodeHost[] slow = new MediaNodeHost[1];
        pipeline.setGraphClient((p, g) -> {
            if (null == g.findNode(1)) {
                g.addNode(1, "Quick", (h) -> new AbstractMediaNode(h) {
                    @Override
                    public void close() {
                        closes[0]++;
                    }
                });
                g.addNode(2, "Slow", (h) -> new AbstractMediaNode(h) {
                    @Override
                    public int stop() {
                        // Records the host and returns 1 instead of 0, leaving this node's stop
                        // open until the test sets its state to IDLE later.
                        slow[0] = h;
                        return 1;
                    }

                    @Override
                    public void close() {
                        closes[1]++;
                    }
                });
            }
            return 0;
        });
        CountDownLatch closed = new CountDownLatch(1);
        pipeline.setCloseCallback(closed::countDown);

        Handler handler = new Handler(thread.getLooper());
        handler.post(() -> pipeline.start());
        // Stop and close go in one task after start, so close is requested while the slow node has
        // not yet finished stopping.
        handler.post(() -> {
            pipeline.stop();
            pipeline.close();
        });
        // the slow node finishes its stop after close was requested
        handler.post(() -> slow[0].setState(MediaNode.State.IDLE));

        assertTrue(closed.await(10, TimeUnit.SECONDS));
        // Each node must be closed exactly once even though the slow stop finished after close was
        // asked for.
        assertEquals(1, closes[0]);
        assertEquals(1, closes[1]);
    }

    /**
     * Writes its samples downstream when started, like a decoder, and takes them back by id.
     */
    static class PacketSource extends AbstractMediaNode implements IndexedSampleSourcePort {
        final long[] times;
        TypedWriterPort<MediaSample<ByteBuffer>> out;
        int released;

        PacketSource(MediaNodeHost host, long... times) {
            super(host);
            this.times = times;
        }

        @Override
        public ProducerPort getSourcePort(int index) {
            return this;
        }

        @Override
        public void setSourcePortLink(int index, ConsumerPort port) {
            // The link must be set by connect before start, since start writes every sample
            // through out.
            out = (TypedWriterPort<MediaSample<ByteBuffer>>) port;
        }

        @Override
        public int start() {
            for (int i = 0; i < times.length; i++) {
                MediaSample<ByteBuffer> sample = new MediaSample<>();
                // Ids are array indexes, and releaseSample counts calls without checking the id.
                sample.id = i;
                sample.timestamp = times[i];
                sample.duration = times[i];
                sample.buffer = ByteBuffer.allocate(4);
                out.writeSample(sample);
            }
            // Signalled only after all samples were written; in the first test this end of stream
            // is what carries through trim and muxer to onNodeComplete.
            host.signalEndOfStream(0);
            return 0;
        }

        @Override
        public void releaseSample(int id, long timestamp) {
            released++;
        }
    }
}
