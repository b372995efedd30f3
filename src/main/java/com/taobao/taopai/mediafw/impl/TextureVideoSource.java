/*
 * Draws textures received from a video output onto a Surface, stamping each frame's presentation
 * time. Construction builds the draw pass and a quad vertex buffer. setSurface, setVideoOutput,
 * setSourceGeometry and setSize must all precede start, yet prepareStart checks only the surface,
 * video output and source link. doStart composes uMVP, opens the render output and then registers
 * with the video output; doStop closes and unregisters. Frames written from another command queue
 * are fenced and re-posted to this node's queue, and onProcessInput marks the stream ended so
 * later frames are dropped.
 */
package com.taobao.taopai.mediafw.impl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.support.annotation.NonNull;
import android.view.Surface;

import com.taobao.taopai.media.MediaGraphicSupport;
import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.TextureOutputLink;
import com.taobao.taopai.opengl.ArrayBuffer;
import com.taobao.taopai.opengl.BufferFactory;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.DrawPass;
import com.taobao.taopai.opengl.FenceSync;
import com.taobao.taopai.opengl.Matrix4;
import com.taobao.taopai.opengl.OutputSpec;
import com.taobao.taopai.opengl.PipelineBuilder;
import com.taobao.taopai.opengl.RenderOutput;
import com.taobao.taopai.opengl.ResourceResolver;
import com.taobao.taopai.opengl.Sampler;
import com.taobao.taopai.opengl.Texture;
import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.taopai.ref.PassRef;
import com.taobao.taopai.stage.VideoOutputExtension;
import com.taobao.taopai.util.BufferUtil;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;

public class TextureVideoSource extends AbstractGraphicsNode
	implements ProducerPort, TextureOutputLink
{
	private static final String TAG = "TextureVideoSource";

	private final BufferFactory bufferFactory;

	private final ArrayBuffer vertexBuffer;

	private boolean stopRequested;

	private ConsumerPort sourceLink;

	private VideoOutputExtension videoOutput;

	private OutputSpec outputSpec;

	private final DrawPass drawPass;

	private int sourceWidth;

	private int sourceHeight;

	private float[] transform;

	private int width;

	private int height;

	private Surface surface;

	public TextureVideoSource(MediaNodeHost host, DefaultCommandQueue commandQueue, Context context) {
		super(host, commandQueue);

		final ResourceResolver resolver = new ResourceResolver(context.getAssets());

		// Both vertex inputs use a 16-byte stride (2*8), with texcoords at offset 8 (2*4);
		// uMatrixImage sits 64 bytes (4*16) after uMVP, so the parameter block holds two 4x4 float
		// matrices.
		this.drawPass = new DrawPass(commandQueue, new PipelineBuilder()
			.addVertexShader("Texture2D.vsh")
			.addFragmentShader("Texture2D.fsh")
			.addSampler("aPosition", 0, 2, GLES20.GL_FLOAT, 2 * 8, 2 * 0)
			.addSampler("aTexCoord", 1, 2, GLES20.GL_FLOAT, 2 * 8, 2 * 4)
			.addAttribute(0, GLES20.GL_TEXTURE_2D, "sImage")
			.addUniformSlot("uMVP", GLES20.GL_FLOAT_MAT4, 1, 0)
			.addUniformSlot("uMatrixImage", GLES20.GL_FLOAT_MAT4, 1, 4 * 16)
			.build(commandQueue, resolver));

		// preset both matrices to identity
		final ByteBuffer data = BufferUtil.toByteBuffer(new float[] {
			1f, 0f, 0f, 0f,
			0f, 1f, 0f, 0f,
			0f, 0f, 1f, 0f,
			0f, 0f, 0f, 1f,
			1f, 0f, 0f, 0f,
			0f, 1f, 0f, 0f,
			0f, 0f, 1f, 0f,
			0f, 0f, 0f, 1f,
		});

		// Parameters stay identity until doStart replaces them with the computed uMVP.
		drawPass.setParameters(data);

		this.bufferFactory = new BufferFactory(commandQueue, null);

		this.vertexBuffer = bufferFactory.createFloatBufferAsync(MediaGraphicSupport.getQuadVertices());
		drawPass.setVertexBuffer(vertexBuffer);
		drawPass.setSampler(Sampler.NEAREST_CLAMP_TO_EDGE);
	}

	/**
	 * Sets the source quad size and its texture transform.
	 */
	public void setSourceGeometry(int quadWidth, int quadHeight, @NonNull float[] transform) {
		this.sourceWidth = quadWidth;
		this.sourceHeight = quadHeight;
		this.transform = transform;
	}

	public void setVideoOutput(VideoOutputExtension videoOutput) {
		this.videoOutput = videoOutput;
	}

	@Override
	public ProducerPort getSourcePort(int index) {
		if (index == 0) {
			return this;
		}
		return null;
	}

	/**
	 * Sets stopRequested before signalling end of stream, so renderFrame drops every frame
	 * delivered afterwards.
	 */
	@Override
	protected void onProcessInput(int portIndex) {
		stopRequested = true;
		host.signalEndOfStream(0);
	}

	@Override
	protected int prepareStart() {
		// transform, the source size and the output size are not checked here, though doStart
		// reads them.
		if (null == videoOutput || null == surface) {
			Log.warnFormat(TAG, "Node(%d, %s): missing video source or surface", host.getID(), host.getName());
			return -1;
		}
		if (null == sourceLink) {
			Log.warnFormat(TAG, "Node(%d, %s): missing source port link", host.getID(), host.getName());
			return -1;
		}
		return 0;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void setSourcePortLink(int index, ConsumerPort port) {
		if (index != 0)
			throw new IndexOutOfBoundsException();

		this.sourceLink = port;
	}

	public void setSurface(@NonNull Surface surface) {
		this.surface = surface;
	}

	@Override
	protected void doStart() {

		// Three 4x4 slots at offsets 0, 16 and 32; each product goes to a slot distinct from both
		// of its inputs, as Matrix.multiplyMM requires non-overlapping output.
		final float[] matrix = new float[4 * 12];

		Matrix4.setTransposed(matrix, 0, transform, 0);

		Matrix4.setOrtho(matrix, 16,
			-1f, 1f, 1f, -1f,
			0f, 0f,
			sourceWidth, sourceHeight);
		// Slot 32 = transposed transform × first ortho.
		Matrix.multiplyMM(matrix, 32, matrix, 0, matrix, 16);

		Matrix4.setOrtho(matrix, 16,
			0f, 0f, width, height,
			-1f, 1f, 1f, -1f);
		// uMVP in slot 0 = second ortho × transposed transform × first ortho, overwriting the
		// transform, which is no longer needed.
		Matrix.multiplyMM(matrix, 0, matrix, 16, matrix, 32);

		// Slot 16 becomes the identity uploaded as uMatrixImage.
		Matrix.setIdentityM(matrix, 16);

		{
			// Only the first 32 floats are uploaded (uMVP, then uMatrixImage); slot 32 was
			// scratch.
			final ByteBuffer data = BufferUtil.toByteBufferPrefix(matrix, 32);
			drawPass.setParameters(data);
		}

		final OutputSpec spec = new OutputSpec();

		// A fresh render output is created on each start and closed in doStop.
		spec.output = commandQueue.getDevice().createRenderOutput(surface);
		spec.setViewport(0, 0, width, height);
		spec.layer = 0;

		outputSpec = spec;

		// Registered only after outputSpec is set.
		videoOutput.setOutputConsumer(this);
	}

	@Override
	protected void doStop() {
		if (null != outputSpec) {
			outputSpec.output.close();
		}
		outputSpec = null;
		// Frames already posted to the queue then see a null outputSpec and are released without
		// rendering.
		videoOutput.setOutputConsumer(null);
	}

	/**
	 * video output
	 */

	@Override
	public void write(
		DefaultCommandQueue writer,
		@PassRef AtomicRefCounted<Texture> texture,
		long presentationTime)
	{
		// On the same queue the texture's producing work is already ordered before this draw, so
		// no fence is needed.
		if (writer == this.commandQueue) {
			renderFrame(texture, null, presentationTime);
			return;
		}

		// The fence comes from the writer's queue, and the render is posted to this node's queue,
		// which waits on that fence before sampling the texture.
		final FenceSync fenceSync = writer.createFenceSync();

		// make sure the fence is emitted
		GLES20.glFlush();

		commandQueue.post(() -> {
			renderOnGlThread(texture, fenceSync, presentationTime);
		});
	}

	final void renderOnGlThread(
		AtomicRefCounted texture,
		FenceSync fenceSync,
		long presentationTime)
	{
		renderFrame(texture, fenceSync, presentationTime);
	}

	private void renderFrame(
		@PassRef AtomicRefCounted<Texture> texture,
		FenceSync fenceSync,
		long presentationTime)
	{
		// The texture reference is handed over, so every path releases it exactly once; the fence
		// is closed when no render happens.
		if (null == outputSpec || stopRequested) {
			texture.release();
			if (null != fenceSync) {
				fenceSync.close();
			}
			return;
		}

		if (null != fenceSync) {
			commandQueue.waitFence(fenceSync);
		}

		final RenderOutput output = outputSpec.output;
		output.setTimestamp(presentationTime);

		// An invalid id is only logged; the draw still goes ahead.
		if (!GLES20.glIsTexture(texture.get().id)) {

			Log.errorFormat(TAG, "invalid texture: %d", texture.get().id);

		}

		drawPass.setTexture(0, texture.get());
		commandQueue.beginRender(output);
		drawPass.draw(outputSpec);
		texture.release();
		commandQueue.endRender(output);
		DrawPass.unbindAll();

	}

}
