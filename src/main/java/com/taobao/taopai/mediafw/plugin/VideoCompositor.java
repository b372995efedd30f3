/*
 * Feeds each frame from an external OES texture into a compositor through an exporter extension,
 * which renders the project onto the output surface. Rendering is asynchronous. renderFrame hands
 * the texture to the exporter and sets renderPending, and while that flag is set onExecute does
 * nothing, so only one frame is in flight. The exporter's callback runs onFrameRendered, which
 * ends the consumer's render, clears the flag and schedules the next pass. onProcessInput sets
 * stopRequested, and end of stream is signalled on the first later pass where no frame can be
 * started.
 */
package com.taobao.taopai.mediafw.plugin;

import android.opengl.GLES11Ext;
import android.view.Surface;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SimplePullPort;
import com.taobao.taopai.mediafw.SimplePushPort;
import com.taobao.taopai.mediafw.SurfaceImageConsumerPort;
import com.taobao.taopai.mediafw.SurfaceTextureSourcePort;
import com.taobao.taopai.mediafw.impl.AbstractGraphicsNode;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.stage.AbstractCompositor;
import com.taobao.taopai.stage.ExporterExtension;
import com.taobao.taopai.stage.ExtensionHost;
import com.taobao.taopai.tracking.VideoExportStatisticsCollector;
import com.taobao.tixel.api.function.Function;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.nle.DefaultProject;

public class VideoCompositor extends AbstractGraphicsNode implements SimplePullPort, SimplePushPort {
    private static final String TAG = "VideoCompositor";

    private final AbstractCompositor compositor;
    private final DefaultProject project;
    /**
     * Passed to setOutputMode in doStart, and stays -1 unless setInputIndex is called.
     */
    private int inputIndex = -1;

    /**
     * Set when a frame is handed to the exporter and cleared in finishFrame. It gates onExecute so
     * frames do not overlap.
     */
    private boolean renderPending;
    private boolean stopRequested;

    private SurfaceImageConsumerPort imageConsumer;
    private SurfaceTextureSourcePort textureSource;

    private final ExporterExtension exporter;

    private int mVideoWidth;
    private int mVideoHeight;
    private Surface outputSurface;

    private final VideoExportStatisticsCollector statsCollector;

    public VideoCompositor(MediaNodeHost host, DefaultCommandQueue commandQueue,
            Function<DefaultCommandQueue, AbstractCompositor> creator, DefaultProject project,
            VideoExportStatisticsCollector sc, int shardMask) {
        super(host, commandQueue);
        this.statsCollector = sc;
        this.project = project;
        // The compositor is built from the command queue. The exporter extension created from it
        // reports finished frames back through onFrameRendered.
        compositor = creator.apply(commandQueue);

        exporter = compositor.createExtension(VideoCompositor::createExporter);
        exporter.setConsumer(this::onFrameRendered);

        compositor.setShardMask(shardMask);
    }

    private void renderFrame() {
        // Because of short-circuiting, no image is acquired while the consumer is not ready.
        if (imageConsumer.onBeforeBeginRender() && textureSource.acquireNextImage()) {
            imageConsumer.onBeginRender();

            statsCollector.onVideoRenderFrameBegin();

            int texture = textureSource.getTexture();
            float[] transformMatrix = textureSource.getTransformMatrix();
            // Converts the microsecond timestamp to seconds, so 2500000 becomes 2.5f. The same
            // value is given to host.setRate and exporter.setGain.
            float time = (textureSource.getTimestamp() / 1e6f);

            host.setRate(time);

            exporter.updateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture,
                transformMatrix);
            exporter.setGain(time);

            renderPending = true;
        } else {
            // A failed start only ends the stream once a stop was requested. Otherwise nothing is
            // rescheduled, and the node waits for onSampleAvailable or requestSample.
            if (stopRequested) {
                host.signalEndOfStream(0);
                return;
            }
        }
    }

    static final ExporterExtension createExporter(ExtensionHost host) {
        return new ExporterExtension(host);
    }

    private void finishFrame(ExporterExtension ext) {
        statsCollector.onVideoRenderFrameEnd();

        imageConsumer.onEndRender();
        renderPending = false;
        // Triggers the next onExecute pass, which can now start another frame because
        // renderPending is false.
        scheduleProcess();
    }

    public SimplePullPort pullPort(int portIndex) {
        return portIndex == 0 ? this : null;
    }

    public SimplePushPort pushPort(int portIndex) {
        return portIndex == 0 ? this : null;
    }

    public VideoCompositor setInputIndex(int index) {
        inputIndex = index;
        return this;
    }

    public VideoCompositor setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        return this;
    }

    public VideoCompositor setOutputSurface(Surface surface) {
        outputSurface = surface;
        return this;
    }

    public void setTextureSource(SurfaceTextureSourcePort source) {
        this.textureSource = source;
    }

    final void onFrameRendered(ExporterExtension e) {
        finishFrame(e);
    }

    @Override
    public void close() {
    }

    @Override
    protected void doStart() {
        // All setters must be called before start. The surface, output mode and video size are
        // read only here, and realize runs before the frame size and project content are applied.
        exporter.setSurface(outputSurface, mVideoWidth, mVideoHeight);
        compositor.setOutputMode(inputIndex);

        compositor.realize();
        compositor.setVideoFrame(mVideoWidth, mVideoHeight);
        compositor.notifyContentChanged(project, -1);
        // Kicks off the first render pass.
        scheduleProcess();
    }

    @Override
    protected void doStop() {
        compositor.unrealize();
    }

    @Override
    protected void onExecute(int arg1, int arg2, Object obj) {
        if (renderPending) {
            return;
        }
        renderFrame();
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
        // The stop is recorded rather than signalled at once. renderFrame ends the stream only
        // when no further frame can be started.
        stopRequested = true;

        scheduleProcess();
    }

    @Override
    protected int prepareStart() {
        // Both ports must be linked, since renderFrame and finishFrame dereference them without
        // checks.
        if (imageConsumer == null || textureSource == null) {
            Log.n(TAG, "Node(%d, %s): not connected", host.getID(), host.getName());
            return -1;
        }
        return 0;
    }

    @Override
    public void onSampleAvailable(ProducerPort source) {
        scheduleProcess();
    }

    @Override
    public void requestSample() {
        scheduleProcess();
    }

	@Override
	public void setSinkPortLink(int portIndex, ProducerPort source) {
		if (portIndex == 0) {
			// The cast throws if the producer is not a SurfaceTextureSourcePort, and indices other
			// than 0 throw IndexOutOfBoundsException.
			setTextureSource( (SurfaceTextureSourcePort)source);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setSourcePortLink(int portIndex, ConsumerPort consumer) {
		if (portIndex == 0) {
			imageConsumer = (SurfaceImageConsumerPort) consumer;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}
}
