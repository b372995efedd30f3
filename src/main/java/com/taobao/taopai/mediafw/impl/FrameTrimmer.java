package com.taobao.taopai.mediafw.impl;

public class FrameTrimmer implements TimeEditor {

	private final long startTime;
	private final long endTime;

	public FrameTrimmer(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * The kept range is [startTime, endTime). Earlier samples return 2, samples at or after
	 * endTime return 3, and samples inside return 0.
	 */
	@Override
	public int feedSample(long presentationTimeUsec, int flags) {
		// skip frames for start offset

		if (presentationTimeUsec < startTime) {
			return 2;
		}

		// ... and stop at frames after the end offset
		if (presentationTimeUsec >= endTime) {
			return 3;
		}

		return 0;
	}

	@Override
	public long getCompositionTime(long presentationTimeUsec) {
		// align composition time to the actual output of this component

		// note that this a virtual time point
		return presentationTimeUsec - startTime;
	}
}
