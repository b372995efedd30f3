package com.taobao.taopai.stage;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzProbeTest {
    @Test
    public void probe() throws Exception {
        ImageReader reader = ImageReader.newInstance(64, 32, PixelFormat.RGBA_8888, 2);
        Surface s = reader.getSurface();
        System.out.println("SURF " + s.getClass());
        Canvas c = s.lockCanvas(null);
        s.unlockCanvasAndPost(c);
        Image image = reader.acquireNextImage();
        System.out.println("IMG " + image + " " + image.getWidth() + "x" + image.getHeight());
        Image.Plane[] planes = image.getPlanes();
        System.out.println("PLANES " + planes.length + " " + planes[0].getBuffer() + " " + planes[0].getRowStride() + " " + planes[0].getPixelStride());
    }
}
