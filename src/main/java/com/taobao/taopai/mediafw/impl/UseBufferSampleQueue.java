/*
 * Holds ready sample buffers and fills each one for a downstream reader on demand, requesting a
 * new sample from the linked push port whenever one becomes available.
 */
package com.taobao.taopai.mediafw.impl;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SimplePushPort;
import com.taobao.taopai.mediafw.TypedConsumerPort;
import com.taobao.taopai.mediafw.TypedReader;

public class UseBufferSampleQueue<T> extends AbstractUseBufferNode<T> implements TypedConsumerPort<MediaSample<T>> {
	private static final String TAG = "UseBufferSampleQueue";

	public UseBufferSampleQueue(MediaNodeHost host) {
		super(host);
	}

	private SimplePushPort sinkPort2;

	private void setSinkPort(SimplePushPort port) {
		this.sinkPort2 = port;
	}

	@Override
	protected void onSampleAvailable() {
		// Needs setSinkPortLink(0, ...) first; until then sinkPort2 is null.
		sinkPort2.requestSample();
	}

	public TypedConsumerPort<MediaSample<T>> sinkPortAt(int index) {
		if (0 == index) {
			return this;
		}
		return null;
	}

	@Override
	public int consumeSample(TypedReader<MediaSample<T>> outputSampleReader) {
		// Returns -11 when no sample is ready. A negative reader result puts the sample back in
		// the ready queue for a later call; otherwise it goes to writeSample.
		final MediaSample<T> sample = takeReadySample();

		if (null == sample) {
			return -11;
		}

		int result = outputSampleReader.readSample(sample);

		if (0 <= result) {
			writeSample(sample);
		}
		else {
			queueReadySample(sample);
		}

		return result;
	}

	@Override
	public ConsumerPort getSinkPort(int index) {
		return sinkPortAt(index);
	}

	@Override
	public void setSinkPortLink(int index, ProducerPort port) {
		if (index == 0) {
			setSinkPort((SimplePushPort) port);
			return;
		}

		throw new IndexOutOfBoundsException();
	}

}
