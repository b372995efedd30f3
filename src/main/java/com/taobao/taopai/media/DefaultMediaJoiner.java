/*
 * Joins clips into one MPEG-4 file with MediaMuxer, copying compressed samples without
 * re-encoding. addTracksFrom must run once first: it adds every track of one file and starts the
 * muxer. Each appendFile call then copies the samples inside a time window, shifted by an offset,
 * to the muxer track that has the same index as the extractor track, so appended files must list
 * their tracks in the same order.
 */
package com.taobao.taopai.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.taobao.tixel.logging.Log;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

@Deprecated
public class DefaultMediaJoiner implements Closeable {
	private static final String TAG = "DefaultMediaJoiner";

	private final android.media.MediaMuxer muxer;

	public DefaultMediaJoiner(String fileName) throws IOException {
		this.muxer = new android.media.MediaMuxer(fileName, android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	}

	public void appendFile(String fileName, long start, long end, long offset) throws IOException {
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(fileName);

			final int count = extractor.getTrackCount();
			for (int i = 0; i < count; ++i) {
				// Every track is selected, so samples from all of them are read in one pass.
				extractor.selectTrack(i);
			}

			// One 1 MiB direct buffer is reused for every sample.
			ByteBuffer buffer = ByteBuffer.allocateDirect(1048576);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

			for (;;) {
				int trackIndex = extractor.getSampleTrackIndex();
				if (trackIndex < 0) {
					break;
				}

				long presentationTimeUs = extractor.getSampleTime();
				int sequenceFlags = extractor.getSampleFlags();

				// Samples before start or at or after end are dropped; the file is still read to
				// its end.
				if (presentationTimeUs < start || presentationTimeUs >= end) {
					Log.w(TAG,"dropping sample index="+trackIndex+" t="+presentationTimeUs);
				} else {
					info.flags = 0;

					// The extractor's sync flag becomes the muxer's key-frame flag.
					if ((sequenceFlags & MediaExtractor.SAMPLE_FLAG_SYNC) > 0) {
						info.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
					}

					info.size = extractor.readSampleData(buffer, 0);
					// With start 1,000,000, end 3,000,000 and offset 5,000,000, a sample at
					// 1,200,000 us is written at 6,200,000 us.
					info.presentationTimeUs = presentationTimeUs + offset;
					info.offset = 0;

					buffer.position(info.offset);
					buffer.limit(info.size);

					muxer.writeSampleData(trackIndex, buffer, info);
				}

				if (!extractor.advance()) {
					break;
				}
			}
		} finally {
			extractor.release();
		}
	}

	@Override
	public void close() {
		muxer.release();
	}

	public void addTracksFrom(String fileName) throws Exception {
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(fileName);

			final int count = extractor.getTrackCount();
			for (int i = 0; i < count; ++i) {
				MediaFormat format = extractor.getTrackFormat(i);

				muxer.addTrack(format);
			}
		} finally {
			extractor.release();
		}

		muxer.start();
	}
}
