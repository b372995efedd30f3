/*
 * Builds compositors on a command queue taken from a GraphicsDevice, feeds them tixel documents of
 * text tracks and a sticker, and inspects the stage nodes that ShadowStage records. Calls that
 * touch extensions or textures run on the queue through onQueue, and an empty task submitted
 * afterwards waits until the work queued before it has run. One test checks where text lines are
 * laid out on a 720x1280 export surface and which get rasterized, one that a snapshot comes back
 * at 360x640, and one that the legacy compositor activates its sticker layer alongside the text.
 */
package com.taobao.taopai.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.outside.shadow.ShadowStage;
import com.outside.shadow.StageNodes;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.GraphicsDevice;
import com.taobao.taopai.opengl.GraphicsDeviceFactory;
import com.taobao.taopai.opengl.Matrix4;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.tixel.android.graphics.DefaultTypefaceResolver;
import com.taobao.tixel.dom.nle.impl.DefaultTixelDocument;
import com.taobao.tixel.dom.v1.StickerTrack;
import com.taobao.tixel.dom.v1.TextTrack;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.nle.DefaultProject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CompositorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Blocks the test thread up to 5 s; a task failure comes back from get as an
     * ExecutionException and a stall as a TimeoutException.
     */
    private static <T> T onQueue(DefaultCommandQueue queue, Callable<T> task) throws Exception {
        return queue.submit(task).get(5, TimeUnit.SECONDS);
    }

    private static DefaultCommandQueue newQueue() {
        GraphicsDevice device = new GraphicsDeviceFactory()
                .setChooser(GraphicsDeviceFactory.createDefaultChooser())
                .build();
        return device.getQueue(0);
    }

    /**
     * Bounds are fractions of the canvas: 0.1 to 0.9 across, and a band 0.1 tall starting at top;
     * in and out give the time span in which the track is shown.
     */
    private static TextTrack text(DefaultTixelDocument doc, String value, float top, float in, float out) {
        TextTrack track = doc.createNode(TextTrack.class);
        track.setText(value);
        track.setFontSize(40);
        track.setTextColor(0xffffffff);
        track.setLeftValue(0.1f);
        track.setTopValue(top);
        track.setRightValue(0.9f);
        track.setBottomValue(top + 0.1f);
        track.setInPoint(in);
        track.setOutPoint(out);
        return track;
    }

    @Test
    public void textTracksAreLaidOutOnTheCanvasAndRasterizedWhenShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DefaultCommandQueue queue = newQueue();
        NativeCompositorImpl compositor = new NativeCompositorImpl(context, queue,
                new DefaultTypefaceResolver(context, Trackers.TRACKER), false);

        DefaultTixelDocument doc = new DefaultTixelDocument(null);
        TrackGroup texts = doc.createNode(TrackGroup.class);
        texts.appendChild(text(doc, "Hello", 0.1f, 0, 2));
        // Shown from 3 to 4, so the frame rendered here is expected to leave it without a bitmap.
        texts.appendChild(text(doc, "Bye", 0.8f, 3, 4));
        doc.getDocumentElement().appendChild(texts);

        // an export renders the project onto a 720x1280 surface
        ExporterExtension exporter = onQueue(queue, () -> {
            ExporterExtension e = compositor.createExtension(ExporterExtension::new);
            e.setSurface(new Surface(new SurfaceTexture(1)), 720, 1280);
            return e;
        });
        compositor.notifyContentChanged(new DefaultProject(doc), 0x40);
        compositor.onResume();
        onQueue(queue, () -> {
            exporter.updateTexture(GLES20.GL_TEXTURE_2D, 5, Matrix4.IDENTITY);
            exporter.setGain(1f);
            return null;
        });
        // the text the stage asked for during the frame is drawn on the queue
        onQueue(queue, () -> null);

        ShadowStage.State stage = ShadowStage.latest();
        assertEquals(720, stage.width);
        List<StageNodes.Node> lines = new ArrayList<>();
        for (StageNodes.Node node : stage.nodes()) {
            // Only text-line nodes count; the first in the list is the "Hello" track appended
            // first.
            if (node.peer instanceof TextLineElement) {
                lines.add(node);
            }
        }
        assertEquals(2, lines.size());
        StageNodes.Node hello = lines.get(0);
        // 0.1 × 720 = 72 and 0.1 × 1280 = 128 for the origin; (0.9 − 0.1) × 720 = 576 wide and 0.1
        // × 1280 = 128 tall.
        assertEquals(72f, hello.x, 1e-3f);
        assertEquals(128f, hello.y, 1e-3f);
        assertEquals(576f, hello.width, 1e-3f);
        assertEquals(128f, hello.height, 1e-3f);
        // The node's "bitmap" entry holds the rasterized text.
        Bitmap rasterized = (Bitmap) hello.get("bitmap");
        assertNotNull(rasterized);
        assertTrue(rasterized.getWidth() > 0);
        // the closing line is not shown at 1s, so nothing was drawn for it
        assertEquals(3f, lines.get(1).inPoint, 0f);
        assertNull(lines.get(1).get("bitmap"));
    }

    @Test
    public void snapshotComesBackAtTheRequestedSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DefaultCommandQueue queue = newQueue();
        NativeCompositorImpl compositor = new NativeCompositorImpl(context, queue,
                new DefaultTypefaceResolver(context, Trackers.TRACKER), false);
        AtomicReference<Bitmap> snapshot = new AtomicReference<>();
        CountDownLatch captured = new CountDownLatch(1);

        BitmapOutputExtension output = onQueue(queue, () -> {
            // An exporter surface of 720x1280 is set up before the bitmap output, while the
            // capture is asked for at 360x640.
            compositor.createExtension(ExporterExtension::new)
                    .setSurface(new Surface(new SurfaceTexture(1)), 720, 1280);
            // The capture callback is attached on the queue together with the extension, before
            // onResume.
            BitmapOutputExtension e = compositor.createExtension(host -> new BitmapOutputExtension(host, false));
            e.setCaptureCallback(bitmap -> {
                snapshot.set(bitmap);
                captured.countDown();
            });
            return e;
        });
        compositor.onResume();
        // Size set after onResume from the test thread; the snapshot must come back at this
        // 360x640 and not at the 720x1280 surface size.
        output.setTargetSize(360, 640);
        output.postVideoSize(360, 640);
        output.startCaptureWithKey("snapshot");

        assertTrue(captured.await(5, TimeUnit.SECONDS));
        assertEquals(360, snapshot.get().getWidth());
        assertEquals(640, snapshot.get().getHeight());
    }

    /**
     * Writes a package with one "head" resource whose atlas h.json holds a single 8x8 frame; the
     * files are written as UTF-8 text.
     */
    private File stickerPackage() throws Exception {
        File dir = folder.newFolder("sticker");
        String[][] files = {
            {"sticker.json", "{\"res\":[{\"type\":\"head\",\"d\":[\"h.png\"],\"i\":[\"h.json\"]}]}"},
            {"h.json", "{\"frames\":[{\"frame\":{\"x\":0,\"y\":0,\"w\":8,\"h\":8}}],\"meta\":{\"size\":{\"w\":8,\"h\":8}}}"},
        };
        for (String[] file : files) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, file[0]))) {
                out.write(file[1].getBytes("UTF-8"));
            }
        }
        return dir;
    }

    @Test
    public void legacyCompositorLaysOutTheStickerAndTheText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DefaultCommandQueue queue = newQueue();
        LegacyCompositorImpl compositor = new LegacyCompositorImpl(context, queue,
                new DefaultTypefaceResolver(context, Trackers.TRACKER), false, null, null);

        DefaultTixelDocument doc = new DefaultTixelDocument(null);
        TrackGroup texts = doc.createNode(TrackGroup.class);
        texts.appendChild(text(doc, "Hello", 0.1f, 0, 2));
        doc.getDocumentElement().appendChild(texts);
        StickerTrack sticker = doc.createNode(StickerTrack.class);
        sticker.setPath(stickerPackage());
        doc.getDocumentElement().appendChild(sticker);

        compositor.onResume();
        compositor.notifyContentChanged(new DefaultProject(doc), 8 | 0x40);
        onQueue(queue, () -> null);

        // The sticker track's package is expected to activate the sticker layer, while the text
        // track still yields its single line below.
        assertTrue(compositor.stickerLayer.isActive());
        int lines = 0;
        for (StageNodes.Node node : ShadowStage.latest().nodes()) {
            if (node.peer instanceof TextLineElement) {
                lines++;
            }
        }
        assertEquals(1, lines);
    }
}
