/*
 * Receives rendered frames through an ImageReader surface and passes them on as Image objects,
 * keeping at most depth frames outstanding between renderer and reader. onBeforeBeginRender admits
 * a render only while counter is below depth, and onEndRender counts it. acquireImage uncounts
 * each image it takes and asks the linked push port for another sample. Each new image is
 * announced to the pull port, whose consumer reads it through readSample. After an end of stream
 * on the sink link, this node signals its own end of stream once counter reaches zero.
 */
package com.taobao.taopai.mediafw.impl;

import android.annotation.SuppressLint;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SimplePullPort;
import com.taobao.taopai.mediafw.SimplePushPort;
import com.taobao.taopai.mediafw.SurfaceImageConsumerPort;
import com.taobao.taopai.mediafw.TypedReaderPort;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.math.MathUtil;

import java.io.IOException;

public class SurfaceToImage extends AbstractMediaNode implements SurfaceImageConsumerPort, TypedReaderPort {

	private static final String TAG = "SurfaceToImage";

	/**
	 * Maximum frames rendered but not yet acquired; 1 by default.
	 */
	private final int depth;

	private ImageReader imageReader;

	private int imageFormat;

	private int width;

	private int height;

	private int maxImages;

	/**
	 * Rendered minus acquired frames, guarded by this because the render side and the reader side
	 * both change it.
	 */
	private int counter = 0;

	private Surface inputSurface;

	private SimplePushPort sinkPort;

	private SimplePullPort sourcePort;

	private boolean stopRequested;

	public SurfaceToImage(MediaNodeHost host) {
		this(host, 1);
	}

	public SurfaceToImage(MediaNodeHost host, int depth) {
		super(host);
		this.depth = depth;
	}

	/**
	 * Call under the lock; end of stream waits until every rendered frame has been acquired, so a
	 * stop with images pending only logs and a later acquireImage completes it.
	 */
	private void tryFinishStop() {
		if (stopRequested) {
			if (0 != counter) {
				Log.infoFormat(TAG, "Node(%d, %s): outstanding image count: %d",
					host.getID(), host.getName(),
					counter);
			}
			else {
				host.signalEndOfStream(0);
			}
		}
	}

	private void onImageAvailable(ImageReader acquireNextImage) {
		sourcePort.onSampleAvailable(this);
	}

	public Image acquireImage() {
		final Image image;
		synchronized (this) {
			if (null == imageReader) {
				return null;
			}

			try {
				// acquireNextImage can throw, for example when maxImages images are already held;
				// that is logged and treated as no image.
				image = imageReader.acquireNextImage();
			}
			catch (Throwable throwable) {
				Log.errorWithThrowable(TAG, throwable, "Node(%d, %s)", host.getID(), host.getName());
				return null;
			}
		}

		// Only a real image lowers counter; e.g. with depth 1, counter goes from 1 to 0 and the
		// next sample is requested.
		if (null != image) {
			synchronized (this) {
				--counter;
				if (counter < depth) {
					sinkPort.requestSample();
				}
				tryFinishStop();
			}
			return image;
		}
		return null;
	}

	public SurfaceImageConsumerPort sinkPortAt(int index) {
		if (index == 0) {
			return this;
		}
		return null;
	}

	public TypedReaderPort sourcePortAt(int index) {
		if (index == 0) {
			return this;
		}
		return null;
	}

	/**
	 * A missing pixel-format key gives 0, which setImageParams rejects.
	 */
	public void configure(MediaFormat format, int maxImages) {
		setImageParams(
			MediaFormatSupport.getInteger(format, "ff-pixel-format", 0),
			MediaFormatSupport.getInteger(format, MediaFormat.KEY_WIDTH, 0),
			MediaFormatSupport.getInteger(format, MediaFormat.KEY_HEIGHT, 0),
			maxImages);
	}

	final void notifyImageAvailable(ImageReader reader) {

		onImageAvailable(reader);
	}

	@Override
	public void close() throws IOException {
		super.close();
		if (null != imageReader) {
			imageReader.close();
			imageReader = null;
		}
	}

	public Surface getInputSurface() {
		return inputSurface;
	}

	@Override
	public ConsumerPort getSinkPort(int index) {
		return sinkPortAt(index);
	}

	@Override
	public ProducerPort getSourcePort(int index) {
		return sourcePortAt(index);
	}

	@Override
	protected void onSinkPortLinkEos(int index) {
		synchronized (this) {
			stopRequested = true;
			tryFinishStop();
		}
	}

	@Override
	public boolean onBeforeBeginRender() {
		synchronized (this) {
			return (counter < depth);
		}
	}

	@Override
	public void onBeginRender() {
	}

	@Override
	public void onEndRender() {
		synchronized (this) {
			++counter;
		}
	}

	public void setImageParams(int format, int width, int height, int maxImages) throws IllegalArgumentException {
		// Only format 25 with nonzero sizes is accepted; anything else throws before any field
		// changes.
		if (0 == width || 0 == height || 25 != format) {
			throw new IllegalArgumentException();
		}
		this.imageFormat = format;
		this.width = width;
		this.height = height;
		this.maxImages = maxImages;
		// Below API 21 the caller's maxImages is replaced by 500.
		if (Build.VERSION.SDK_INT < 21) {
			this.maxImages = 500;
		}
	}

	@Override
	public Object readSample() {
		return acquireImage();
	}

	@Override
	public void setSinkPortLink(int index, ProducerPort port) {
		if (index == 0) {
			this.sinkPort = (SimplePushPort) port;
			return;
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setSourcePortLink(int index, ConsumerPort port) {
		if (index == 0) {
			this.sourcePort = (SimplePullPort) port;
			return;
		}
		throw new IndexOutOfBoundsException();
	}

	@SuppressLint("WrongConstant")
	@Override
	public int start() {
		int status = 0;
		// Returns -1 when the node is not configured or a port is unlinked; once sizes are set,
		// the reader is still built and kept.
		if (0 == width || 0 == height) {
			status = -1;
			Log.warnFormat(TAG, "Node(%d, %s): not configured",
				host.getID(),
				host.getName());
		}
		else {
			if (null == imageReader) {
				// Reader dimensions differ from the configured frame: a 720-pixel height gives
				// 1080 rows, and the width is aligned and then divided by 4.
				imageReader = ImageReader.newInstance(
					MathUtil.alignUp(width, 4) / 4,
					height * 3 / 2,
					0x1,
					maxImages);
				// new Handler() binds to the calling thread's Looper, so image callbacks run on
				// that thread.
				imageReader.setOnImageAvailableListener(this::notifyImageAvailable, new Handler());
				inputSurface = imageReader.getSurface();
			}
			if (null == sinkPort || null == sourcePort) {
				status = -1;
				Log.warnFormat(TAG, "Node(%d, %s): port not connected", host.getID(), host.getName());
			}
		}
		return status;
	}

	@Override
	public int stop() {
		return 0;
	}
}
