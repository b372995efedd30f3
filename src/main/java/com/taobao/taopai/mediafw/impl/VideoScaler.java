/*
 * Scales one video frame at a time from an external OES texture onto a render output surface. It
 * maps a source rectangle of the image into a destination rectangle of the output. The setters
 * store the layouts, colours, format, rotation and output surface. doRealize creates the draw
 * context, and doStart writes the output layout and both rectangles into the shared parameter set,
 * so realize must come before start. Each execute pass waits until the consumer is ready, acquires
 * the next image, draws it, and reschedules itself, which keeps frames flowing until no image is
 * available. prepareStart returns -1 until port 0 on both sides is linked.
 */
package com.taobao.taopai.mediafw.impl;

import android.graphics.Rect;
import android.opengl.GLES11Ext;
import android.opengl.Matrix;
import android.os.Build;
import android.view.Surface;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SimplePullPort;
import com.taobao.taopai.mediafw.SimplePushPort;
import com.taobao.taopai.mediafw.SurfaceImageConsumerPort;
import com.taobao.taopai.mediafw.SurfaceTextureSourcePort;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.OutputSpec;
import com.taobao.tixel.graphics.color.ColorDescription;
import com.taobao.tixel.graphics.opengl.Draw2D;
import com.taobao.tixel.graphics.opengl.Draw2DContext;
import com.taobao.tixel.logging.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class VideoScaler extends AbstractGraphicsNode implements SimplePullPort, SimplePushPort {
    private static final String TAG = "VideoScaler";

    /**
     * Shared drawing helper. It supplies both the parameter set and the per-realize draw context.
     */
    private final Draw2D drawer;
    /**
     * Per-node drawing parameters. The output layout and the rectangles are written once in
     * doStart; the image layout and texture are rewritten for every frame.
     */
    private final ByteBuffer parameterSet;
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    private SurfaceTextureSourcePort textureSource;
    private SurfaceImageConsumerPort imageConsumer;

    private int mRotation;

    private int imageWidth;
    private int imageHeight;
    private ColorDescription sourceColor;

    private int outputWidth;
    private int outputHeight;
    private ColorDescription outputColor;
    /**
     * Stays -1 unless setFormat is called, and -1 selects the default pooling mode in doStart.
     */
    private int format = -1;

    private final OutputSpec output = new OutputSpec();

    private Draw2DContext drawContext;

    public VideoScaler(MediaNodeHost host, DefaultCommandQueue commandQueue, Draw2D drawer,
            int executionOrder) {
        super(host, commandQueue, executionOrder);

        this.drawer = drawer;

        parameterSet = drawer.createParameterSet();
    }

    private void setImageConsumer(SurfaceImageConsumerPort consumer) {
        imageConsumer = consumer;
    }

    /**
     * Rotates mt in place about the z axis by rotate degrees, then shifts it so the rotated unit
     * square lands back in [0,1]. translateM post-multiplies, so a point is shifted first and
     * rotated second. For 90, (x,y) becomes (x,y-1) and then (1-y,x). For 180 it becomes
     * (1-x,1-y), and for 270 it becomes (y,1-x). Any other angle gets the rotation only. The same
     * array is returned.
     */
    public static float[] rotateTransform(int rotate, float[] mt) {
        Matrix.rotateM(mt, 0, rotate, (float) 0.0, (float) 0.0, (float) 1.0);
        // change the coordinate
        switch (rotate) {
        case 90:
            Matrix.translateM(mt, 0, 0, -1, 0);
            break;
        case 180:
            Matrix.translateM(mt, 0, -1, -1, 0);
            break;
        case 270:
            Matrix.translateM(mt, 0, -1, 0, 0);
            break;
        default:
            break;
        }
        return mt;
    }

    private void drawFrame() {
        Log.p(TAG, "Node(%d, %s) doDraw +", host.getID(), host.getName());
        ByteBuffer ps = parameterSet;

        // The timestamp is in microseconds and is converted to nanoseconds for the output below.
        // For example, 33366 becomes 33366000.
        long ts = textureSource.getTimestamp();
        float[] mt = textureSource.getTransformMatrix();
        // below API 21 the rotation is applied to the transform matrix here
        if (Build.VERSION.SDK_INT < 21) {
            mt = rotateTransform(mRotation, mt);
        }
        int texture = textureSource.getTexture();

        // Slot 0 is described as an external OES texture. imageWidth, imageHeight and sourceColor
        // are read on every frame, so changes to them apply from the next frame.
        drawer.setImageLayout(ps, 0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, imageWidth, imageHeight, sourceColor);
        drawer.setImageTexture(ps, 0, texture, mt);
        // The draw must sit between beginRender and endRender on the same output that
        // setOutputSurface created.
        commandQueue.beginRender(output.output);
        output.output.setTimestamp(TimeUnit.MICROSECONDS.toNanos(ts));
        drawContext.draw(ps);
        commandQueue.endRender(output.output);
        Log.p(TAG, "Node(%d, %s) doDraw -: pts=%d", host.getID(), host.getName(), ts);
    }

    @Override
    protected void doRealize() throws Throwable {
        // drawContext exists only between realize and unrealize. doStart and drawFrame dereference
        // it.
        drawContext = drawer.createContext();
    }

    @Override
    protected void doUnrealize() throws Throwable {
        drawContext.close();
        drawContext = null;
    }

    public SimplePullPort pullPort(int portIndex) {
        return portIndex == 0 ? this : null;
    }

    public SimplePushPort pushPort(int portIndex) {
        return portIndex == 0 ? this : null;
    }

    public void setTextureSource(SurfaceTextureSourcePort source) {
        textureSource = source;
    }

    public void setSourceColor(ColorDescription color) {
        sourceColor = color;
    }

    public void setOutputColor(ColorDescription color) {
        outputColor = color;
    }

    public void setImageLayout(int width, int height, int left, int top, int right, int bottom) {
        imageWidth = width;
        imageHeight = height;
        srcRect.set(left, top, right, bottom);
    }

    @Override
    public void close() throws IOException {
        super.close();

        // The field is nulled after closing, so a second close skips the output.
        if (null != output.output) {
            output.output.close();
            output.output = null;
        }
    }

    /**
     *
     * @param width destination width information
     * @param height destination height information
     * @param left left edge of the destination rect
     * @param top top edge of the destination rect
     * @param right right edge of the destination rect
     * @param bottom bottom edge of the destination rect
     */
    public void setOutputLayout(int width, int height, int left, int top, int right, int bottom) {
        outputWidth = width;
        outputHeight = height;
        dstRect.set(left, top, right, bottom);
    }

    @Override
    protected void doStart() {
        // A format of 25 selects pooling mode 2, and every other value, including the unset -1,
        // selects mode 1. The same mode goes to both the context hint and the parameter set.
        int poolingMode;
        switch (format) {
        case 25:
            poolingMode = 2;
            break;
        default:
            poolingMode = 1;
            break;
        }
        drawContext.setLayoutHint(poolingMode, outputWidth, outputHeight);
        ByteBuffer ps = parameterSet;
        drawer.setOutputLayout(ps, poolingMode, outputWidth, outputHeight, outputColor);
        // The rectangles are copied into the parameter set only here, so setImageLayout and
        // setOutputLayout rectangle changes made after start take effect only on the next start.
        drawer.setSrcRect(ps, srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
        drawer.setDstRect(ps, dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
    }

    @Override
    protected void doStop() {
    }

    @Override
    protected void onExecute(int arg1, int arg2, Object obj) {
        // When the consumer is not ready, the method returns without rescheduling. A later
        // onSampleAvailable or requestSample restarts the loop.
        if (!imageConsumer.onBeforeBeginRender()) {
            return;
        }
        if (textureSource.acquireNextImage()) {
            imageConsumer.onBeginRender();
            drawFrame();
            imageConsumer.onEndRender();
            // Rescheduling after each drawn frame keeps the pull loop going. The branch that finds
            // no image does not reschedule.
            scheduleProcess();
        } else {
            Log.v(TAG, "no active image");
        }
    }

    public void setOutputSurface(Surface surface) throws Throwable {
        output.output = device.createRenderOutput(surface);
    }

    @Override
    public ConsumerPort getSinkPort(int portIndex) {
        return pullPort(portIndex);
    }

    @Override
    public ProducerPort getSourcePort(int portIndex) {
        return pushPort(portIndex);
    }

    @Override
    protected void onProcessInput(int portIndex) {
        // Any input-port event here ends the stream on port 0 at once.
        host.signalEndOfStream(0);
    }

    public void setFormat(int fmt) {
        format = fmt;
    }

    @Override
    protected int prepareStart() {
        return imageConsumer != null && textureSource != null ? 0 : -1;
    }

    @Override
    public void onSampleAvailable(ProducerPort source) {
        Log.v(TAG, "onSampleAvailable");
        scheduleProcess();
    }

    @Override
    public void requestSample() {
        scheduleProcess();
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

	@Override
	public void setSinkPortLink(int portIndex, ProducerPort source) {
		if (portIndex == 0) {
			// The cast throws if the linked producer is not a SurfaceTextureSourcePort, and any
			// index other than 0 is rejected.
			setTextureSource( (SurfaceTextureSourcePort)source);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setSourcePortLink(int portIndex, ConsumerPort consumer) {
		if (portIndex == 0) {
			setImageConsumer(  (SurfaceImageConsumerPort) consumer);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}
}
