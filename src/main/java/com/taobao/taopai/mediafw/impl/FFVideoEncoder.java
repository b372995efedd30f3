/*
 * Encodes images read from a linked reader port into compressed packets with the FFmpeg encoder
 * context, and writes each packet as a MediaSample to a linked writer port. Packet storage is a
 * fixed pool of direct ByteBuffers tracked by the freeBuffers bitset. A buffer index is taken
 * before each encode and comes back either when the encoder produces nothing or when downstream
 * calls releaseSample with that id. New images only post loop events, and drainInputImages does
 * the reading. Once a drain is pending and the image queue is empty, drainDelayedPackets flushes
 * frames the encoder held back and signals end of stream.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import com.taobao.taopai.media.ff.AVSupport;
import com.taobao.taopai.media.ff.Packet;
import com.taobao.taopai.media.ff.VideoEncoderContext;
import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.IndexedSampleSourcePort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SimplePullPort;
import com.taobao.taopai.mediafw.TypedReaderPort;
import com.taobao.taopai.mediafw.TypedWriterPort;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.BitSet;

/**
 * Synchronous video encoder using FFmpeg.
 */
public class FFVideoEncoder extends AbstractHandlerNode implements IndexedSampleSourcePort, SimplePullPort {

	private static final String TAG = "FFVideoEncoder";

	/**
	 * DRAIN_PENDING, set by onProcessInput, lets an empty image queue start the flush of delayed
	 * frames. FLUSHING is set once the encoder has no more delayed packets, so the flush and the
	 * end-of-stream signal happen only once.
	 */
	private static final int FLAG_DRAIN_PENDING = 1;
	private static final int FLAG_FLUSHING = 1 << 1;

	private int status;
	private TypedReaderPort<Image> imageReader;
	private TypedWriterPort sampleWriter;
	private final VideoEncoderContext encoderContext;
	private MediaFormat inputFormat;
	private MediaFormat outputFormat;
	/**
	 * A set bit means the buffer at that index in inputBuffers is idle; with four buffers, bits 0
	 * to 3 are all set after doStart and cleared as each one is lent to a packet.
	 */
	private final BitSet freeBuffers;
	/**
	 * These hold encoded packet data, not images; each is the storage of one outgoing sample and
	 * is identified downstream by its index.
	 */
	private final ByteBuffer inputBuffers[];
	/**
	 * One Packet is created in doStart and reused for every encode call; its data is pointed at
	 * the chosen pool buffer before each call.
	 */
	private Packet packet;

	public FFVideoEncoder(
			MediaNodeHost host,
			Looper eventLooper,
			VideoEncoderContext encoderContext,
			int numBuffers
	) {
		super(host, eventLooper);
		this.encoderContext = encoderContext;
		this.inputFormat = AVSupport.createRawVideoFormat(this.encoderContext);
		this.outputFormat = AVSupport.createCodecFormat(this.encoderContext);

		// numBuffers sets the pool size; the buffers stay null until doStart allocates them.
		this.inputBuffers = new ByteBuffer[numBuffers];
		freeBuffers = new BitSet(numBuffers);
	}

	/**
	 * pull pictures from input
	 */
	private void drainInputImages() throws Throwable {
		boolean imageAcquired = false;
		// Each pass takes a free buffer before reading an image, so an image is read only when
		// there is room for its packet; with no free buffer the loop stops and waits for
		// recycleBuffer to post again.
		for (;;) {
			int p = acquireBuffer();
			if (p < 0) {
				Log.debugFormat(TAG, "Node(%d, %s): no idle output buffer", host.getID(), host.getName());
				break;
			}

			Log.debugFormat(TAG, "Node(%d, %s): acquiring input image", host.getID(), host.getName());
			final Image image = imageReader.readSample();
			if (null != image) {
				imageAcquired = true;
				final ByteBuffer buffer = inputBuffers[p];

				packet.setData(buffer);
				// A positive result means a packet was written into buffer and is emitted, and the
				// buffer stays lent until released; otherwise the encoder held the frame back and
				// the buffer goes straight back to the pool.
				if (encoderContext.encodeImage(image, packet) > 0) {
					emitPacket(packet, p, buffer);
				}
				else {
					Log.debugFormat(TAG, "Node(%d, %s): frame is delayed", host.getID(), host.getName());
					freeBuffers.set(p);
				}
				continue;
			}

			// No image was waiting, so the buffer taken for it is returned unused.
			freeBuffers.set(p);

			if (imageAcquired) {
				// images were consumed in this pass, schedule another one
				postLoopB(0);
			}
			else {
				Log.debugFormat(TAG, "Node(%d, %s): drained image queue", host.getID(), host.getName());
			}
			break;
		}

		// The flush runs only when this pass found no image, a drain was requested, and no flush
		// has finished yet.
		if (!imageAcquired && (status & FLAG_DRAIN_PENDING) > 0 && (status & FLAG_FLUSHING) == 0) {
			drainDelayedPackets();
		}
	}

	private void drainDelayedPackets() {
		Log.debugFormat(TAG, "Node(%d, %s): encode delayed +", host.getID(), host.getName());
		for (;;) {
			int p = acquireBuffer();
			if (p < 0) {
				break;
			}

			final ByteBuffer buffer = inputBuffers[p];

			// flush a delayed frame out of the encoder
			packet.setData(buffer);
			// encodeVideo without an image asks the encoder for a frame it held back; each
			// positive result emits one more packet and the loop tries again.
			if (0 < encoderContext.encodeVideo(packet)) {
				emitPacket(packet, p, buffer);
				continue;
			}

			// A zero or negative result ends the flush: the buffer is returned, FLUSHING is set
			// and end of stream is signalled on port 0.
			recycleBuffer(p);

			// no more delayed packets
			status |= FLAG_FLUSHING;
			host.signalEndOfStream(0);
			break;
		}
		Log.debugFormat(TAG, "Node(%d, %s): encode delayed -", host.getID(), host.getName());
	}

	private void emitPacket(Packet packet, int p, ByteBuffer buffer) {
		MediaSample<ByteBuffer> sample = new MediaSample<>();
		// The id carries the pool index so that releaseSample can later give this buffer back.
		sample.id = p;
		sample.timestamp = packet.getPts();
		sample.duration = packet.getDts();
		sample.buffer = buffer;

		// key frame packet
		if (0 < (packet.getFlags() & 1)) {
			sample.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
		}

		int size = packet.getSize();
		// Position 0 and limit size expose exactly the encoded bytes, e.g. a 4000-byte packet
		// gives a 4000-byte readable window in the 1 MiB buffer.
		sample.buffer.position(0);
		sample.buffer.limit(size);

		Log.verboseFormat(TAG, "Node(%d, %s): encode video: sample size=%d pts=%d", host.getID(), host.getName(), size, sample.timestamp);

		sampleWriter.writeSample(sample);
	}

	private void recycleBuffer(int p) {
		// Only the change from no free buffer to one free buffer posts a loop event, since that is
		// the only state in which the drain loop gave up for lack of buffers.
		boolean wasEmpty = freeBuffers.isEmpty();
		freeBuffers.set(p);
		if (wasEmpty) {
			// the processing loop needs this post event
			// to recover from buffer starvation
			postLoopB(0);
		}
	}

	/**
	 * Returns the lowest free index and marks it taken, e.g. with bits {1, 3} set it returns 1 and
	 * leaves {3}; returns -1 when none is free.
	 */
	private int acquireBuffer() {
		if (freeBuffers.isEmpty()) {
			return -1;
		}
		int p = freeBuffers.nextSetBit(0);
		freeBuffers.clear(p);
		return p;
	}

	public IndexedSampleSourcePort findSourcePort(int portIndex) {
		if (0 == portIndex) {
			return this;
		}
		return null;
	}

	@Override
	public void close() {
		this.encoderContext.close();
	}

	@Override
	protected void doStart() {
		this.packet = new Packet();

		// preallocate direct buffers for the encoded packets
		for (int i = 0; i < inputBuffers.length; ++i) {
			// Each packet buffer holds 1 MiB in native byte order, and all of them start out free.
			this.inputBuffers[i] = ByteBuffer.allocateDirect(1024 * 1024);
			this.inputBuffers[i].order(ByteOrder.nativeOrder());
			freeBuffers.set(i);
		}
	}

	@Override
	protected void onExecute(int argi1, int argi2, Object argobj) throws Throwable {
		// argi1 is treated as a pool index, and that buffer is returned.
		recycleBuffer(argi1);
	}

	public MediaFormat getInputFormat() {
		return this.inputFormat;
	}

	public MediaFormat getOutputFormat() {
		return this.outputFormat;
	}

	@Override
	public ConsumerPort getSinkPort(int index) {
		if (0 == index) {
			return this;
		}
		return null;
	}

	@Override
	public ProducerPort getSourcePort(int index) {
		return findSourcePort(index);
	}

	@Override
	protected void onProcessInput(int portIndex) {
		// Setting DRAIN_PENDING before draining lets this pass, or a later one, flush delayed
		// frames once no image remains.
		status |= FLAG_DRAIN_PENDING;
		try {
			drainInputImages();
		}
		catch (Throwable t) {
			// Failures are reported to the host with this code instead of propagating.
			host.reportError(t, 1537);
		}
	}

	@Override
	protected void onPostCommand(int commandIndex) throws Throwable {
		Log.verboseFormat(TAG, "Node(%d, %s) sink port progress %d", host.getID(), host.getName(), commandIndex);
		drainInputImages();
	}

	@Override
	protected int prepareStart() throws Throwable {
		// Start is refused with -1 unless both setSourcePortLink and setSinkPortLink have linked
		// port 0.
		if (null == sampleWriter) {
			Log.infoFormat(TAG, "Node(%d, %s): source port not connected", host.getID(), host.getName());
			return -1;
		}
		if (null == imageReader) {
			Log.infoFormat(TAG, "Node(%d, %s): sink port not connected", host.getID(), host.getName());
			return -1;
		}
		return super.prepareStart();
	}

	// as reader
	@Override
	public void onSampleAvailable(ProducerPort port) {
		Log.verboseFormat(TAG, "Node(%d, %s): onImageAvailable", host.getID(), host.getName());
		postLoopB(0);
	}

	// as writer
	@Override
	public void releaseSample(int bufferId, long outputTimestampUsec) {
		Log.verboseFormat(TAG, "Node(%d, %s): release output buffer %d", host.getID(), host.getName(), bufferId);
		// bufferId is the sample id set in emitPacket, i.e. a pool index.
		postProcess(bufferId);
	}

	@Override
	public void setSinkPortLink(int index, ProducerPort port) {
		if (0 == index) {
			this.imageReader = (TypedReaderPort<Image>) port;
		}
		else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setSourcePortLink(int index, ConsumerPort port) {
		if (0 == index) {
			this.sampleWriter = (TypedWriterPort) port;
		}
		else {
			throw new IndexOutOfBoundsException();
		}
	}
}
