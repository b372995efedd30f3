/*
 * Plays an audio file in a loop at a changed speed. It decodes the file with MediaExtractor and
 * MediaCodec on a worker thread and writes the PCM to an AudioTrack whose playback rate is the
 * source rate scaled by rate. play opens the source on the caller's thread, then hands the
 * extractor to the worker, which releases it when it ends. stop and release signal the worker
 * through a volatile flag that it checks on each loop. state is volatile because both threads
 * write it.
 */
package com.taobao.taopai.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.taobao.taopai.logging.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays an audio file at a playback rate on platforms whose MediaPlayer cannot change speed: the
 * file is decoded with MediaCodec on a thread of its own and written to an AudioTrack whose
 * sample rate is the source's times the rate. Playback loops until stopped.
 */
public class MP3RadioStreamPlayer {
    private static final String TAG = "MP3RadioStreamPlayer";

    public enum State {
        Retrieving,
        Stopped,
        Playing,
    }

    /**
     * Speed factor applied to the sample rate; 1.0 plays at normal speed.
     */
    private final float rate;
    private String path;
    private volatile State state = State.Retrieving;
    private volatile boolean stopRequested;
    private Thread thread;

    public MP3RadioStreamPlayer(float rate) {
        this.rate = rate;
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public State getState() {
        return state;
    }

    /**
     * Opens the source on the caller's thread (so a bad file throws here) and starts decoding.
     */
    public void play() throws IOException {
        final MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
        // The first track whose MIME type begins with "audio/" is played, and any later tracks are
        // ignored.
        int trackIndex = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                trackIndex = i;
                break;
            }
        }
        if (trackIndex < 0) {
            extractor.release();
            throw new IOException("no audio track in " + path);
        }
        extractor.selectTrack(trackIndex);
        final MediaFormat format = extractor.getTrackFormat(trackIndex);
        // Cleared before starting, so a player stopped earlier can play again.
        stopRequested = false;
        state = State.Playing;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    decode(extractor, format);
                } catch (Exception e) {
                    Log.e(TAG, "playback failed", e);
                } finally {
                    extractor.release();
                    state = State.Stopped;
                }
            }
        }, TAG);
        thread.start();
    }

    private void decode(MediaExtractor extractor, MediaFormat format) throws IOException {
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Any channel count other than 1 is played as stereo.
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is at least 4096 bytes, even when the platform minimum is smaller.
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096), AudioTrack.MODE_STREAM);
        MediaCodec codec;
        try {
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        } catch (IOException | RuntimeException e) {
            audioTrack.release();
            throw e;
        }
        try {
            codec.configure(format, null, null, 0);
            codec.start();
            // Playing the same samples at a scaled rate changes speed and pitch together: a 44100
            // Hz source at rate 1.5 plays at 66150 Hz.
            audioTrack.setPlaybackRate((int) (sampleRate * rate));
            audioTrack.play();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (!stopRequested) {
                if (!inputDone) {
                    // Waits at most 10 ms (10000 µs) for a buffer, so a stop request is noticed
                    // within a couple of waits.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        // A negative size means the extractor has no more samples. An empty buffer
                        // flagged end of stream then tells the codec to drain.
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    // Copies the decoded bytes out, so the codec buffer can be released right
                    // after the blocking write.
                    byte[] chunk = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(chunk);
                    audioTrack.write(chunk, 0, chunk.length);
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // loop from the start
                        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        // Flushing resets the codec after end of stream so it accepts input again
                        // from the seeked position. Clearing inputDone lets feeding resume.
                        codec.flush();
                        inputDone = false;
                    }
                }
            }
        } finally {
            // Runs on every exit from the loop, including an exception, which the worker's run
            // method then logs.
            codec.release();
            audioTrack.release();
        }
    }

    public void stop() {
        stopRequested = true;
        // The state reads Stopped at once, although the worker first finishes its current loop
        // iteration.
        state = State.Stopped;
    }

    public void release() {
        stop();
        if (thread != null) {
            try {
                // Waits at most 500 ms for the worker. If the worker is still running after that,
                // the reference is dropped anyway.
                thread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
