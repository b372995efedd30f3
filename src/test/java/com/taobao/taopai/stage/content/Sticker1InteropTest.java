/*
 * Writes version 1 sticker packages into temporary folders, loads them with
 * StickerDocuments.loadStickerDocument and lays them out with Sticker1Interop. Each sticker.json
 * resource names its image files under "d" and its frame atlas JSON under "i", and both tests call
 * initialize before reading layers, files, vertices or matrices. One test checks how two resources
 * split into face and overlay layers with their sizes, durations, offsets and texture coordinates.
 * The other checks the overlay matrix for a portrait view and a 16:9 view.
 */
package com.taobao.taopai.stage.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.taobao.taopai.business.beautysticker.json.StickerRes1;
import com.taobao.tixel.api.content.StickerDocuments;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class Sticker1InteropTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void write(File dir, String name, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void stickerPackageIsLaidOutIntoLayersAndVertices() throws Exception {
        File dir = folder.newFolder("cat");
        write(dir, "sticker.json", "{\"id\":7,\"name\":\"cat\",\"sw\":720,\"sh\":1280,\"res\":["
                + "{\"type\":\"foreground\",\"d\":[\"fg.png\"],\"i\":[\"fg.json\"],\"offset\":[0.1,0.2],"
                + "\"gif_offset\":[0.3,0.4],\"scale\":0.5,\"tier\":2},"
                + "{\"type\":\"head\",\"action\":\"blink\",\"d\":[\"head.png\"],\"i\":[\"head.json\"],\"tier\":1}]}");
        // Two 200x100 frames side by side in a 400x100 sheet, lasting 0.5 s and 0.25 s.
        write(dir, "fg.json", "{\"frames\":["
                + "{\"filename\":\"a\",\"frame\":{\"x\":0,\"y\":0,\"w\":200,\"h\":100},\"d\":0.5},"
                + "{\"filename\":\"b\",\"frame\":{\"x\":200,\"y\":0,\"w\":200,\"h\":100},\"d\":0.25}],"
                + "\"meta\":{\"size\":{\"w\":400,\"h\":100}}}");
        write(dir, "head.json", "{\"frames\":[{\"filename\":\"h\",\"frame\":{\"x\":0,\"y\":0,\"w\":64,\"h\":64}}],"
                + "\"meta\":{\"size\":{\"w\":64,\"h\":64}}}");

        StickerRes1 res = (StickerRes1) StickerDocuments.loadStickerDocument(dir);
        Sticker1Interop sticker = new Sticker1Interop(res, res.dir);
        sticker.initialize();

        // the face layer comes first by tier; the foreground is an overlay layer
        assertEquals(1, sticker.getLayerCount());
        assertEquals(1, sticker.getOverlayLayerCount());
        assertArrayEquals(new File[] {new File(dir, "head.png"), new File(dir, "fg.png")}, sticker.getImageFiles());

        StickerLayer1 head = sticker.getLayer(0);
        assertEquals(2, head.action);
        assertEquals(64, head.width);
        // The head's single frame has no "d", and the test expects it to count as 100 ms.
        assertEquals(100, head.getDurationMillis());

        StickerLayer1 foreground = sticker.getOverlayLayer(0);
        // Width and height are one frame's, not the 400-wide sheet's.
        assertEquals(200, foreground.width);
        assertEquals(100, foreground.height);
        assertEquals(0.5f, foreground.scale, 0f);
        // 0.5 s + 0.25 s = 750 ms.
        assertEquals(750, foreground.getDurationMillis());
        // 0.1 is the x of "offset" and 0.4 the y of "gif_offset".
        assertEquals(0.1f, foreground.getOffsetX(0), 0f);
        assertEquals(0.4f, foreground.getOffsetY(1), 0f);

        // the head quad takes four 24-byte vertices; the overlay's second frame starts at u = 0.5
        ByteBuffer vertices = sticker.getVertexBuffer();
        // Byte 8 of the first vertex is its u, 0 at the head quad's left edge.
        assertEquals(0f, vertices.getFloat(8), 0f);
        // 0.5 is 200 / 400, the left edge of the second frame in the 400-wide sheet.
        assertEquals(0.5f, vertices.getFloat(96 + 64 + 8), 0f);
    }

    @Test
    public void overlayMatrixFollowsTheViewAspect() throws Exception {
        File dir = folder.newFolder("frame");
        // A "frame" resource with one 100x100 frame and a gif_offset x of 0.5.
        write(dir, "sticker.json", "{\"res\":[{\"type\":\"frame\",\"d\":[\"f.png\"],\"i\":[\"f.json\"],"
                + "\"offset\":[0,0],\"gif_offset\":[0.5,0]}]}");
        write(dir, "f.json", "{\"frames\":[{\"frame\":{\"x\":0,\"y\":0,\"w\":100,\"h\":100}}],"
                + "\"meta\":{\"size\":{\"w\":100,\"h\":100}}}");
        StickerRes1 res = (StickerRes1) StickerDocuments.loadStickerDocument(dir);
        Sticker1Interop sticker = new Sticker1Interop(res, res.dir);
        sticker.initialize();

        float[] portrait = new float[16];
        // Index 12 of a column-major 4x4 matrix is its x translation, which the assert below
        // reads.
        sticker.computeMatrix(0, 720, 1280, portrait);
        // a full-width quad at offset 0 sits at the view's centre
        assertEquals(0f, portrait[12], 1e-6f);

        float[] wide = new float[16];
        sticker.computeMatrix(0, 1920, 1080, wide);
        // a 16:9 view is not an aspect class of a version 1 sticker: the matrix is left untouched
        assertArrayEquals(new float[16], wide, 0f);
    }
}
