/*
 * Drives a MediaCodec on Lollipop and later in asynchronous mode: every codec callback is
 * forwarded to the matching base class send method. Buffers are fetched by index from the codec
 * itself, so no arrays are cached.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import java.nio.ByteBuffer;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaCodecClientV21 extends AbstractMediaCodecClient {

	public MediaCodecClientV21(MediaCodec codec, MediaCodecNode codecNode,
			Looper eventLooper) {
		super(codec, codecNode, eventLooper);
	}

	private MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
		@Override
		public void onError(@NonNull MediaCodec c, @NonNull MediaCodec.CodecException e) {
			sendError(e);
		}

		@Override
		public void onInputBufferAvailable(@NonNull MediaCodec c, int ix) {
			sendInputBuffer(ix);
		}

		@Override
		public void onOutputBufferAvailable(@NonNull MediaCodec c, int ix,
				@NonNull MediaCodec.BufferInfo info) {
			sendOutputBuffer(ix, info);
		}

		@Override
		public void onOutputFormatChanged(@NonNull MediaCodec c, @NonNull MediaFormat format) {
			sendFormatChanged(format);
		}
	};

	@Override
	public ByteBuffer getInputBuffer(int ix) {
		return codec.getInputBuffer(ix);
	}

	@Override
	public ByteBuffer getOutputBuffer(int ix) {
		return codec.getOutputBuffer(ix);
	}

	@Override
	public void releaseOutputBuffer(int ix, long timestamp) {
		// Passes the timestamp to the overload that renders the buffer with that presentation
		// time.
		codec.releaseOutputBuffer(ix,timestamp);
	}

	@Override
	public Surface start() {
		// The setCallback overload that takes a Handler exists only from Marshmallow, so on
		// Lollipop the callback is registered without mHandler.
		if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
			codec.setCallback(codecCallback, mHandler);
		}
		else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
			codec.setCallback(codecCallback);
		}
		Surface inputSurface = null;
		if (codecNode.isSurfaceInput()) {
			// The input surface is created before codec.start, as MediaCodec requires for
			// createInputSurface.
			inputSurface = codec.createInputSurface();
		}
		codec.start();
		return inputSurface;
	}
}
