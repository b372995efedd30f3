/*
 * Runs a parsed FFmpeg filter graph as a media node, moving audio samples from linked producers
 * through the graph to linked consumers. initPorts configures the graph and creates one port
 * object per graph input and output, so it must run before any port is fetched or linked. A sink
 * port writes a producer's sample into the graph when produceSample calls back, and a source port
 * reads graph output into a consumer's sample. onPostCommand alternates pullGraphOutputs and
 * pushSinkInputs until no consumer reads, every source has reached end of file, or some input runs
 * dry.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.MediaFormat;
import android.os.Looper;

import com.taobao.taopai.media.FFFilterGraph;
import com.taobao.taopai.media.ff.AVSupport;
import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SimplePullPort;
import com.taobao.taopai.mediafw.SimplePushPort;
import com.taobao.taopai.mediafw.TypedConsumerPort;
import com.taobao.taopai.mediafw.TypedProducerPort;
import com.taobao.taopai.mediafw.TypedReader;
import com.taobao.taopai.mediafw.TypedWriter;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;

/**
 * A wrapper for running ffmpeg filter graph
 */
public class FilterGraphRunner extends AbstractHandlerNode {

	private static final String TAG = "FilterGraphRunner";

	/**
	 * These bits are used in node and port status words. On a sink port READY means onProcessInput
	 * has run for it; on a source port it means the graph returned end of file; on the node it
	 * means every source port is READY. EOS marks a sink whose end of stream has already been
	 * written to the graph.
	 */
	private static final int FLAG_READY = 1;
	private static final int FLAG_EOS = 1 << 1;

	private FFFilterGraph filterGraph;
	private int status;
	private SinkPort[] sinkPorts;
	private SourcePort[] sourcePorts;

	private class SinkPort implements SimplePullPort, TypedWriter {
		final int index;
		int status;
		TypedProducerPort<MediaSample<ByteBuffer>> producer;

		SinkPort(int index) {
			this.index = index;
		}

		/**
		 * The producer calls this from produceSample; it writes the sample's buffer and timestamp
		 * into graph input index.
		 */
		public int writeMediaSample(MediaSample<ByteBuffer> sample) {
			return writeToGraph(index, sample);
		}

		@Override
		public void onSampleAvailable(ProducerPort port) {
			Log.verboseFormat(TAG, "Node(%d, %s): sink port sample available: %d", host.getID(), host.getName(), index);
			postLoopB(index);
		}

		@Override
		public int writeSample(Object sample) {
			return writeMediaSample((MediaSample<ByteBuffer>) sample);
		}
	}

	private class SourcePort implements SimplePushPort, TypedReader {
		final int index;
		int status;
		/**
		 * Set whenever the consumer actually reads, so pullGraphOutputs can tell that a consumer
		 * still wants data even when none came back.
		 */
		boolean readRequested;
		TypedConsumerPort<MediaSample<ByteBuffer>> consumer;

		public SourcePort(int index) {
			this.index = index;
		}

		public int readSampleFromGraph(MediaSample<ByteBuffer> sample) {
			readRequested = true;
			int bytes = filterGraph.readAudio(index, sample.buffer);
			if (0 <= bytes) {
				// The limit grows by the bytes written past the current position, and the sample
				// takes the graph's time for them. A negative result leaves the buffer alone and is
				// returned as the status.
				sample.buffer.limit(sample.buffer.position() + bytes);
				sample.timestamp = filterGraph.getBufferSinkTimestamp(index);
			}
			return bytes;
		}

		@Override
		public int readSample(Object sample) {
			return readSampleFromGraph((MediaSample<ByteBuffer>) sample);
		}

		@Override
		public void requestSample() {
			Log.verboseFormat(TAG, "Node(%d, %s): requestSample %d", host.getID(), host.getName(), index);
			postLoopA(0);
		}
	}

	public FilterGraphRunner(MediaNodeHost host, Looper looper, String filterDescription) {
		super(host, looper);
		this.filterGraph = new FFFilterGraph();
		this.filterGraph.parse(filterDescription);
	}

	private int writeToGraph(int index, MediaSample<ByteBuffer> sample) {
		Log.verboseFormat(TAG, "Node(%d, %s): writeAudio index=%d", host.getID(), host.getName(), index);
		return filterGraph.writeAudio(index, sample.buffer, sample.timestamp);
	}

	private void markSourceReady(int index, SourcePort port) {
		// The first end of file on a port does the work; later ones return here.
		if (0 != (port.status & FLAG_READY)) {
			return;
		}
		port.status |= FLAG_READY;
		// Each source signals end of stream on its own index as soon as it finishes, without
		// waiting for the others.
		host.signalEndOfStream(index);

		// The node becomes READY only when every source port is READY.
		boolean ready = true;
		for (SourcePort p : sourcePorts) {
			if (0 == (p.status & FLAG_READY)) {
				ready = false;
			}
		}

		if (ready) {
			status |= FLAG_READY;
		}
	}

	private boolean finishSinkPort(int index, SinkPort port) {
		// A sink never flagged READY by onProcessInput is not finished, so a negative produce
		// result there counts as missing input.
		if (0 == (FLAG_READY & port.status)) {
			return false;
		}

		// End of stream is written to the graph at most once per sink port.
		if (0 == (port.status & FLAG_EOS)) {
			Log.debugFormat(TAG, "Node(%d, %s): sink port %d eos", host.getID(), host.getName(), index);
			filterGraph.writeEndOfStream(index);
			port.status |= FLAG_EOS;
		}

		return true;
	}

	private boolean pushSinkInputs() {
		boolean feedComplete = true;
		for (int i = 0; i < sinkPorts.length; ++i) {
			final SinkPort port = sinkPorts[i];

			// A producer is asked for data only when the graph's buffer source requests more; with
			// a count of 0 the port is skipped and does not clear feedComplete.
			int requestCount = filterGraph.getBufferSourceRequestCount(i);
			Log.verboseFormat(TAG, "Node(%d, %s): sink port %d request count %d", host.getID(), host.getName(), i, requestCount);
			if (0 < requestCount) {
				// give chance to pull more samples to graph
				int rv = port.producer.produceSample(port);
				if (0 > rv) {
					if (finishSinkPort(i, port)) {
						// The sink is EOS or READY, hence excluding the
						// dependency on the current port.
						continue;
					}

					// if this port is not ready, it may delay the output of
					// the graph
					feedComplete = false;
					Log.verboseFormat(TAG, "Node(%d, %s): sink port %d no input: rv=%d", host.getID(), host.getName(), i, rv);
				}
			}
		}
		return feedComplete;
	}

	/**
	 * Repeats rounds while any consumer got a positive result and returns whether any consumer
	 * read in the last round, so a round where consumers read but get nothing returns true and
	 * onPostCommand pushes more input.
	 */
	private boolean pullGraphOutputs() {
		boolean haveOutput;
		boolean readRequested;
		do {
			readRequested = false;
			haveOutput = false;
			for (int i = 0; i < sourcePorts.length; ++i) {
				final SourcePort port = sourcePorts[i];

				port.readRequested = false;
				final int rv = port.consumer.consumeSample(port);
				if (port.readRequested) {
					readRequested = true;
				}

				if (0 < rv) {
					haveOutput = true;
				}
				// AVERROR_EOF
				else if (-541478725 == rv) {
					markSourceReady(i, port);
				}
			}
			Log.verboseFormat(TAG, "Node(%d, %s): pull graph output: output=%b request=%b",
					host.getID(), host.getName(), haveOutput, readRequested);
		}
		while (haveOutput);
		return readRequested;
	}

	public void initPorts() {
		// The graph must be configured before its input and output counts are read, because those
		// counts size the port arrays.
		filterGraph.configure();

		int nspc = filterGraph.getSinkCount();
		sinkPorts = new SinkPort[nspc];
		for (int i = 0; i < nspc; ++i) {
			sinkPorts[i] = new SinkPort(i);
		}

		int nsrc = filterGraph.getSourceCount();
		sourcePorts = new SourcePort[nsrc];
		for (int i = 0; i < nsrc; ++i) {
			sourcePorts[i] = new SourcePort(i);
		}
	}

	public SimplePullPort sinkPort(int index) {
		return sinkPorts[index];
	}

	public SimplePushPort sourcePort(int index) {
		return sourcePorts[index];
	}

	public void configureInput(
			int index,
			MediaFormat format,
			int nb_samples
	) {
		int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		int sample_fmt = AVSupport.mapChannelLayoutToIndex(MediaFormatSupport.getDefaultPcmEncoding(format));
		int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		long channel_layout = AVSupport.toChannelLayout(channels);

		// Each array holds a single value, so output index is limited to one sample rate, format,
		// channel layout and channel count.
		filterGraph.setAudioBufferSink(index,
				new int[]{ sampleRate },
				new int[]{ sample_fmt },
				new long[]{ channel_layout },
				new int[]{ channels });

		// A frame size is set only for positive nb_samples; 0 leaves the graph's default.
		if (0 < nb_samples) {
			filterGraph.setBufferSinkFrameSize(index, nb_samples);
		}
	}

	@Override
	protected void doStart() {
		postLoopA(0);
	}

	@Override
	protected void doStop() {
		// TODO: free the filter graph

	}

	@Override
	public ConsumerPort getSinkPort(int index) {
		return sinkPort(index);
	}

	@Override
	public ProducerPort getSourcePort(int index) {
		return sourcePort(index);
	}

	@Override
	protected void onProcessInput(int portIndex) throws Throwable {
		// Marks the sink READY, so that from now on its producer running dry can lead to end of
		// stream instead of stalling the loop.
		sinkPorts[portIndex].status |= FLAG_READY;
		onPostCommand(portIndex);
	}

	@Override
	protected void onPreCommand(int commandIndex) throws Throwable {
		// Pushes inputs once without conditions, then runs the alternating pull and push loop.
		pushSinkInputs();
		onPostCommand(0);
	}

	@Override
	protected void onPostCommand(int commandIndex) throws Throwable {
		// Stops when no consumer read, when all sources are done, when there are no sinks, or when
		// a sink that is not READY had no input.
		for (;;) {
			if (!pullGraphOutputs()) {
				break;
			}

			if (0 < (FLAG_READY & status) || 0 == sinkPorts.length) {
				break;
			}

			if (!pushSinkInputs()) {
				break;
			}
		}
	}

	@Override
	public void setSinkPortLink(int index, ProducerPort port) {
		// The port must already exist from initPorts, and the producer must yield
		// MediaSample<ByteBuffer> samples.
		sinkPorts[index].producer = (TypedProducerPort<MediaSample<ByteBuffer>>) port;
	}

	@Override
	public void setSourcePortLink(int index, ConsumerPort port) {
		sourcePorts[index].consumer = (TypedConsumerPort<MediaSample<ByteBuffer>>) port;
	}
}
