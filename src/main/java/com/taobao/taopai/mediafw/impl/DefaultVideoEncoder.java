package com.taobao.taopai.mediafw.impl;

import android.media.MediaFormat;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.taobao.taopai.media.MediaCodecContext;
import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SurfaceImageConsumerPort;
import com.taobao.tixel.android.media.MediaFormatSupport;

/**
 * Video encoder node whose input is normally a surface: sink port 0 is never linked to a producer,
 * and the encoder pulls frames from whatever renders into the surface.
 */
public class DefaultVideoEncoder extends MediaCodecEncoder {

	/**
	 * the consumer port for receiving images from the input surface
	 */
	private SurfaceImageConsumerPort imagePort = new SurfaceImageConsumerPort() {

		@Override
		public boolean onBeforeBeginRender() {
			// we are always ready to receive frame
			return true;
		}

		@Override
		public void onBeginRender() {
		}

		@Override
		public void onEndRender() {
		}

	};

	public DefaultVideoEncoder(@NonNull MediaNodeHost host, @NonNull Looper eventLooper,
			@NonNull MediaCodecContext codecContext) {
		this(host, eventLooper, codecContext, 0);
	}

	public DefaultVideoEncoder(@NonNull MediaNodeHost host, @NonNull Looper eventLooper,
			@NonNull MediaCodecContext codecContext, int codecs) {
		super(host, eventLooper, codecContext, codecs);
	}

	@Override
	protected MediaFormat adjustFormat(MediaFormat format) {
		MediaFormat inputFormat = getInputFormat();

		// The crop edges default to 0 when the input format lacks them. Only non-zero edges are
		// copied, so an uncropped input leaves the output format's crop keys unset.
		int cl = MediaFormatSupport.getCropLeft(inputFormat, 0);
		int cr = MediaFormatSupport.getCropRight(inputFormat, 0);
		int ct = MediaFormatSupport.getCropTop(inputFormat, 0);
		int cb = MediaFormatSupport.getCropBottom(inputFormat, 0);
		if (0 != cl)
			format.setInteger("crop-left", cl);
		if (0 != ct)
			format.setInteger("crop-top", ct);
		if (0 != cr)
			format.setInteger("crop-right", cr);
		if (0 != cb)
			format.setInteger("crop-bottom", cb);

		return format;
	}

	@Override
	public ConsumerPort getSinkPort(int index) {
		// Only port 0 in surface mode gets the image port. Any other case uses the base class
		// port.
		if (index == 0 && isSurfaceInput()) {
			// use specialized port object for receiving images from a surface
			return imagePort;
		}
		return super.getSinkPort(index);
	}

	@Override
	public void setSinkPortLink(int index, ProducerPort port) {
		// Only index 0 is accepted, and its link is dropped. Every other index throws.
		if (index == 0) {
			// input is a surface, essentially an output port from
			// the perspective of a position at the visual rendering chain.
			// no point is linking a reader port.
			return;
		}
		throw new IndexOutOfBoundsException();
	}

}
