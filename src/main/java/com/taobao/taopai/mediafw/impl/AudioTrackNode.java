/*
 * Plays PCM audio samples through an Android AudioTrack in streaming mode. setFormat must be
 * called before the node is realized, because doRealize builds the track from that format, and
 * prepareStart refuses to start until both the format and the upstream producer port are set. Once
 * started, onProcessSample pulls samples from the producer. Each pull calls back into writeSample,
 * which writes the sample's bytes to the track. Integer commands pause or resume playback, and
 * float commands scale the track's output sample rate.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.RequiresApi;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SimplePullPort;
import com.taobao.taopai.mediafw.TypedProducerPort;
import com.taobao.taopai.mediafw.TypedWriter;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;

public class AudioTrackNode extends AbstractHandlerNode implements SimplePullPort, TypedWriter {

    private static final String TAG = "AudioTrackNode";

    /**
     * Only the value 1 makes doStart begin playing. Any other value leaves the track paused after
     * start.
     */
    private int playbackState;
    private float playbackRate = 1.0f;
    private boolean playing;

    private AudioTrack audioTrack;
    private TypedProducerPort<MediaSample<ByteBuffer>> producerPort;
    private MediaFormat format;

    /**
     * Reused across writes and only reallocated when a sample is larger. For example, after a
     * 4096-byte sample, later 2048-byte samples reuse the same array.
     */
    private byte[] scratchBuffer;

    public AudioTrackNode(MediaNodeHost host, Looper looper) {
        super(host, looper);

        this.playbackState = 0;
    }

    /**
     * Used below Lollipop. It copies the buffer's remaining bytes into the scratch array, which
     * moves the buffer's position to its limit, then returns AudioTrack's write result unchanged.
     */
    private int writeBytes(ByteBuffer buffer) {
        int length = buffer.remaining();

        if (null == this.scratchBuffer || this.scratchBuffer.length < length) {
            this.scratchBuffer = new byte[length];
        }

        buffer.get(this.scratchBuffer, 0, length);

        int ret = audioTrack.write(this.scratchBuffer, 0, length);

        return ret;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private int writeDirect(ByteBuffer buffer) {
        int length = buffer.remaining();
        int ret = this.audioTrack.write(buffer, length, AudioTrack.WRITE_BLOCKING);

        return ret;
    }

    @Override
    protected void doRealize() {
        int sampleRate = MediaFormatSupport.getSampleRate(format);
        int channelMask = MediaFormatSupport.getChannelMask(format);
        int pcmEncoding = MediaFormatSupport.getDefaultPcmEncoding(format);
        int channelCount = MediaFormatSupport.getChannelCount(format);

        // A format without a channel mask falls back to a mask derived from the channel count.
        if (0 == channelMask) {
            channelMask = MediaFormatSupport.toChannelMask(channelCount);
        }
        // The buffer size is the minimum AudioTrack reports for these parameters. Streaming mode
        // lets samples be fed incrementally as they are pulled.
        this.audioTrack = new AudioTrack(
            AudioManager.STREAM_MUSIC,
            sampleRate,
            channelMask,
            pcmEncoding,
            AudioTrack.getMinBufferSize(sampleRate, channelMask, pcmEncoding),
            AudioTrack.MODE_STREAM
        );
    }

    @Override
    protected void doUnrealize() {
        if (null != this.audioTrack) {
            this.audioTrack.release();
            // Clearing the field makes later commands and onProcessSample skip the track instead
            // of touching a released one.
            this.audioTrack = null;
        }
    }

    public int writeAudioSample(MediaSample<ByteBuffer> sample) {
        // Timestamps are in microseconds, so 1,500,000 becomes 1.5 seconds before being passed to
        // the host.
        float time = sample.timestamp / 1000000f;
        this.host.setRate(time);

        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            return writeDirect(sample.buffer);
        }
        else {
            return writeBytes(sample.buffer);
        }
    }


    /**
     * Only port 0 exists. Any other id yields null, so getSinkPort returns null for it too.
     */
    public SimplePullPort findPullPort(int id) {
        switch(id) {
            case 0:
                return this;
            default:
                return null;
        }
    }

    public void setFormat(MediaFormat format)
    {
        this.format = format;
    }

    public void setPlaybackState(int state) {
        this.playbackState = state;
    }

    public void setPlaybackRate(float rate) {
        this.playbackRate = rate;
    }

    @Override
    protected void doStart() {
        // The track is always put into the playing state first and paused straight away when not
        // playing. When playing, queued samples are drained immediately.
        audioTrack.play();
        this.playing = (1 == playbackState);
        if (this.playing) {
            onProcessSample(0, 0, null);
        } else {
            audioTrack.pause();
        }
    }

    @Override
    protected void doStop() {
        audioTrack.stop();
    }

    @Override
    protected int prepareStart() {
        // Returns 0 only when both the format and the producer are set. A missing producer fails
        // silently with -1, while a missing format is also logged.
        if (null == format) {
            Log.warnFormat(TAG, "Node(%d, %s): missing audio format", this.host.getID(), this.host.getName());
        } else if (null != this.producerPort) {
            return 0;
        }
        return -1;
    }

    @Override
    protected int handleIntCommand(int command) {
        // Command 0 pauses and 1 resumes. Any other command returns -4 without changing state.
        switch (command) {
            case 0:
                playing = false;
                break;
            case 1:
                playing = true;
                break;
            default:
                return -4;
        }

        if (null != audioTrack) {
            if (playing) {
                audioTrack.play();
                // After resuming, the pull loop is restarted so samples that queued up during the
                // pause get written.
                runOrPost(0, 0, null);
                return 0;
            } else {
                audioTrack.pause();
                return 0;
            }
        }

        return 0;
    }

    @Override
    protected int handleFloatCommand(float command) {
        if (null != audioTrack) {
            // The command is a rate factor applied to the format's sample rate. For example, 0.5
            // with 44100 Hz sets 22050 Hz. A failure is only logged, and 0 is still returned.
            float formatSampleRate = MediaFormatSupport.getSampleRate(format);

            int sampleRate = (int) (command * formatSampleRate);
            int rv = audioTrack.setPlaybackRate(sampleRate);
            if (0 != rv) {
                Log.errorFormat(TAG, "Node(%d, %s): setPlaybackRate: rate=%.3f rv=%d", this.host.getID(), this.host.getName(), command, rv);
            }
        }
        return 0;
    }

    @Override
    protected void onProcessSample(int port, int trackId, Object data) {
        // Wake-ups that arrive while the track is unrealized or paused are dropped. Resuming
        // through handleIntCommand restarts the loop.
        if (null == audioTrack || !playing) {
            return;
        }

        // Each produceSample call hands at most one sample to writeSample. The loop stops at the
        // first zero or negative result, such as an empty queue or end of stream.
        while (0 < this.producerPort.produceSample(this)) {
        }
    }

    @Override
    public ConsumerPort getSinkPort(int i) {
        return findPullPort(i);
    }

    @Override
    public void onSampleAvailable(ProducerPort producer) {
        // Producers call this when new data is queued. The node is woken through runOrPost with
        // the same zero arguments doStart passes to onProcessSample.
        runOrPost(0, 0, null);
    }

    @Override
    public void setSinkPortLink(int i, ProducerPort producer) {
        if (0 == i) {
            // This is an unchecked cast, so the producer must actually emit ByteBuffer media
            // samples. A port other than 0 throws.
            this.producerPort = (TypedProducerPort<MediaSample<ByteBuffer>>) producer;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    // TypedWriter

    @Override
    public int writeSample(Object object) {
        // This is the callback that producerPort.produceSample invokes for each pulled sample.
        return writeAudioSample((MediaSample<ByteBuffer>) object);
    }

}
