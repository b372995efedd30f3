/*
 * Drives a MediaCodec before Lollipop by polling. A handler message runs pollBuffers, which
 * dequeues at most one input and one output buffer without waiting, forwards them through the base
 * class send methods and reschedules itself 15 ms later. Buffer arrays come from getInputBuffers
 * and getOutputBuffers after start and are refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.MediaCodec;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
public class MediaCodecClientV20 extends AbstractMediaCodecClient {

	public static final String TAG = "MediaCodecClientV20";

	public static final int WHAT_PRE_LOLLIPOP_CODEC = 101;
	private AtomicBoolean stopped = new AtomicBoolean(false);
	private ByteBuffer inputBuffers[];
	private ByteBuffer outputBuffers[];

	public MediaCodecClientV20(MediaCodec codec, MediaCodecNode codecNode,
			Looper eventLooper) {
		super(codec, codecNode, eventLooper);
	}

	private void pollBuffers() {
		// Returning without rescheduling ends the polling chain; start clears the flag and posts
		// the first message again.
		if (stopped.get()) {
			return;
		}
		if (!codecNode.isSurfaceInput()) {
			// A timeout of 0 returns at once with a negative index when no buffer is free; input
			// buffers are polled only when input does not come through a surface.
			int inputBufferIndex = codec.dequeueInputBuffer(0);
			if (inputBufferIndex >= 0) {
				sendInputBuffer(inputBufferIndex);
			}
		}

		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
		if (outputBufferIndex >= 0) {
			sendOutputBuffer(outputBufferIndex, info);
		}
		else {
			if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				sendFormatChanged(codec.getOutputFormat());
			}
			else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				outputBuffers = codec.getOutputBuffers();
			}
		}

		mHandler.sendEmptyMessageDelayed(WHAT_PRE_LOLLIPOP_CODEC, 15);
	}

	@Override
	public ByteBuffer getInputBuffer(int ix) {
		return inputBuffers[ix];
	}

	@Override
	public ByteBuffer getOutputBuffer(int ix) {
		return outputBuffers[ix];
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case WHAT_PRE_LOLLIPOP_CODEC:
				pollBuffers();
				break;
			default:
				break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void releaseOutputBuffer(int ix, long timestamp) {
		// The timestamp is not used; true renders the buffer to the codec's output surface.
		codec.releaseOutputBuffer(ix, true);
	}

	@Override
	public Surface start() {
		Surface inputSurface = null;
		if (codecNode.isSurfaceInput()) {
			inputSurface = codec.createInputSurface();
		}
		codec.start();

		// Called after codec.start, since the buffer arrays are only valid once the codec is
		// started.
		inputBuffers = codec.getInputBuffers();
		outputBuffers = codec.getOutputBuffers();

		stopped.set(false);
		mHandler.sendEmptyMessage(WHAT_PRE_LOLLIPOP_CODEC);
		return inputSurface;
	}

	@Override
	public void stop() {
		stopped.set(true);
	}
}
