/*
 * Captures PCM audio with AudioRecord on a dedicated handler thread and hands it to whichever
 * receiver port is installed. Calls such as configure, realize, unrealize and close become
 * messages to that thread, which opens or stops the recorder; configure results are posted back to
 * the callback handler, where stale ones are dropped by comparing them with the latest requested
 * format by reference. Once a recorder is open, the thread re-posts a capture message after each
 * read, forming a loop that stopRecording ends by removing pending capture messages. With no
 * receiver set, a null receiver keeps draining the recorder into a scratch buffer.
 */
package com.taobao.taopai.media.android;

import android.media.AudioRecord;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.taobao.taopai.mediafw.TypedConsumerPort;
import com.taobao.taopai.mediafw.TypedReader;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.api.android.media.AudioCaptureDevice;
import com.taobao.tixel.api.function.BiConsumer;
import com.taobao.tixel.api.function.TriConsumer;
import com.taobao.tixel.api.mediafw.ExternalByteBufferSource;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * android.media.AudioRecord doesn't support asynchronous reading.
 * <p>
 * This class acts as a bridge between ExternalByteBufferSource and AudioRecord, using a dedicated thread.
 */
public class DefaultAudioCaptureDevice implements Handler.Callback, AudioCaptureDevice, ExternalByteBufferSource {

    private static final String TAG = "AudioCaptureDevice";

    /**
     * Message codes for the capture thread; the unrealize code is capture OR close, 1 | 4 = 5, a
     * value distinct from the other three.
     */
    private static final int MSG_CAPTURE = 1;
    private static final int MSG_CONFIGURE = 2;
    private static final int MSG_CLOSE = 4;
    private static final int WHAT_UNREALIZE = MSG_CAPTURE | MSG_CLOSE;

    /**
     * Lower bound for the AudioRecord buffer size and capacity of the null receiver's scratch
     * buffer.
     */
    private static final int BUFFER_SIZE = 8192;

    private final HandlerThread thread;
    /**
     * Thread on which configure success and failure callbacks run.
     */
    private final Handler callbackHandler;
    private final Handler handler;

    /**
     * Defaults to true; while false, realize does nothing.
     */
    private boolean permissionGranted = true;

    /**
     * Latest format asked for; results are matched against it by reference, and a failure clears
     * it.
     */
    private MediaFormat requestedFormat;

    private int requestedSourceId;

    /**
     * Set on configure success; the device counts as configured only while this is the very object
     * held in requestedFormat.
     */
    private MediaFormat activeFormat;

    private BiConsumer<AudioCaptureDevice, MediaFormat> onConfigured;

    private TriConsumer<AudioCaptureDevice, MediaFormat, Throwable> onConfigureFailed;

    /**
     * Read and replaced only on the capture thread, through setReceiver.
     */
    private TypedConsumerPort<ByteBuffer> receiver = new NullReceiver();

    private AudioRecord audioRecord;

    /**
     * True between realize and unrealize; configure posts work to the capture thread only while it
     * is set.
     */
    private boolean realized = false;

    public DefaultAudioCaptureDevice(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;

        thread = new HandlerThread("AudioCapture");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    @Override
    public void close() {
        // handle the release in the capture thread;
        handler.obtainMessage(MSG_CLOSE).sendToTarget();
        // quitSafely still delivers messages already due, so the close message posted just before
        // runs and releases the recorder before the thread ends.
        thread.quitSafely();
    }

    @Override
    public void configure(int sourceId, MediaFormat format) {
        // Once configured, a request matching the current one in channel mask, channel count, PCM
        // encoding and sample rate is ignored, even if sourceId differs.
        if (!isConfigured() || !isSameFormat(format, requestedFormat)) {
            requestedFormat = format;
            requestedSourceId = sourceId;
            // Cleared so isConfigured turns false until the new recorder opens.
            activeFormat = null;

            if (realized) {
                handler.obtainMessage(MSG_CONFIGURE, sourceId, 0, format).sendToTarget();
            }
        }
    }

    @Override
    public MediaFormat getActiveFormat() {
        return activeFormat;
    }

    @Override
    public ExternalByteBufferSource getAudioSource() {
        return this;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CAPTURE:
                readAudio();
                break;
            case MSG_CONFIGURE:
                openAudioRecord(msg.arg1, (MediaFormat) msg.obj);
                break;
            case MSG_CLOSE:
                handleClose();
                break;
            // Matched as its own code, 5, not as capture or close.
            case WHAT_UNREALIZE:
                stopRecording();
                break;
        }
        return false;
    }

    @Override
    public boolean isConfigured() {
        // Reference equality: an equivalent but different format object does not count.
        return activeFormat != null && activeFormat == requestedFormat;
    }

    @Override
    public void realize() {
        if (!realized && permissionGranted) {
            realized = true;
            // A format requested before realize is opened now.
            if (requestedFormat != null) {
                handler.obtainMessage(MSG_CONFIGURE, requestedSourceId, 0, requestedFormat).sendToTarget();
            }
        }
    }

    @Override
    public void setOnConfigureFailed(TriConsumer<AudioCaptureDevice, MediaFormat, Throwable> action) {
        onConfigureFailed = action;
    }

    @Override
    public void setOnConfigured(BiConsumer<AudioCaptureDevice, MediaFormat> action) {
        onConfigured = action;
    }

    @Override
    public void setPermissionGranted(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    @Override
    public void startReceiving(TypedConsumerPort<ByteBuffer> receiver) {
        setReceiver(receiver);
    }

    @Override
    public Future<Void> stopReceiving(TypedConsumerPort<ByteBuffer> receiver) {
        return setReceiver(null);
    }

    @Override
    public void unrealize() {
        if (!realized) {
            return;
        }
        realized = false;
        // Recording is stopped on the capture thread, which owns the recorder.
        handler.sendEmptyMessage(WHAT_UNREALIZE);
    }

    private void stopRecording() {
        // Removing pending capture messages ends the read loop before the recorder is released.
        handler.removeMessages(MSG_CAPTURE);

        if (audioRecord != null) {
            AudioRecord audioRecord = this.audioRecord;
            audioRecord.stop();
            audioRecord.release();
            this.audioRecord = null;
        }
    }

    final int readSample(ByteBuffer sample) {
        // Heap buffers are read into the backing array at arrayOffset + position, e.g. offset 16
        // and position 100 write from index 116, up to remaining() bytes.
        if (sample.isDirect()) {
            return audioRecord.read(sample, sample.remaining());
        } else {
            int off = sample.arrayOffset() + sample.position();
            int size = sample.remaining();
            return audioRecord.read(sample.array(), off, size);
        }
    }

    private void readAudio() {
        int bytesRead;

        bytesRead = receiver.consumeSample(this::readSample);

        // Zero or a negative error code backs off 100 ms before retrying; a positive count queues
        // the next read at once.
        if (bytesRead <= 0) {
            Log.e(TAG, "no audio data from AudioRecord");
            scheduleReadDelayed(100);
        } else {
            scheduleRead();
        }
    }

    private void scheduleRead() {
        handler.sendEmptyMessage(MSG_CAPTURE);
    }

    private void scheduleReadDelayed(int delay) {
        handler.sendEmptyMessageDelayed(MSG_CAPTURE, delay);
    }

    /**
     * @param sourceId audio source passed to AudioRecord.
     */
    private void openAudioRecord(int sourceId, MediaFormat requestFormat) {

        // Any earlier recorder is released before a new one is opened.
        stopRecording();

        final int sampleRate = MediaFormatSupport.getSampleRate(requestFormat);
        final int channelCfg = MediaFormatSupport.getChannelMask(requestFormat);
        final int format = MediaFormatSupport.getDefaultPcmEncoding(requestFormat);

        int minBufSize = AudioRecord.getMinBufferSize(sampleRate, channelCfg, format);
        // Zero or a negative error code means these parameters can't be used, so configuration
        // fails without a recorder.
        if (minBufSize <= 0) {
            postConfigureFailure(requestFormat, null);
            return;
        }

        // E.g. a minimum of 3584 bytes becomes 8192; larger minimums are kept.
        minBufSize = Math.max(minBufSize, BUFFER_SIZE);

        AudioRecord audioRecord;

        try {
            audioRecord = new AudioRecord(sourceId, sampleRate, channelCfg, format, minBufSize);
        } catch (Throwable e) {
            Log.e(TAG, "failed to initialize AudioRecord", e);
            postConfigureFailure(requestFormat, e);
            return;
        }
        // Construction can return without initializing; such a recorder is released and reported
        // as a failure.
        if (AudioRecord.STATE_INITIALIZED != audioRecord.getState()) {
            audioRecord.release();
            postConfigureFailure(requestFormat, null);
            return;
        }

        audioRecord.startRecording();

        this.audioRecord = audioRecord;

        // read audio data
        callbackHandler.post(() -> notifyConfigured(requestFormat));
        // Success is posted to the callback thread before the first read is queued on the capture
        // thread.
        scheduleRead();
    }

    final void notifyConfigured(MediaFormat format) {
        onConfigureSuccess(format);
    }

    private static boolean isSameFormat(MediaFormat left, MediaFormat right) {
        return (MediaFormatSupport.getChannelMask(left) == MediaFormatSupport.getChannelMask(right)) &&
                (MediaFormatSupport.getChannelCount(left) == MediaFormatSupport.getChannelCount(right)) &&
                (MediaFormatSupport.getDefaultPcmEncoding(left) == MediaFormatSupport.getDefaultPcmEncoding(right)) &&
                (MediaFormatSupport.getSampleRate(left) == MediaFormatSupport.getSampleRate(right));
    }

    private Future<Void> setReceiver(TypedConsumerPort<ByteBuffer> receiver) {
        // On the capture thread the swap happens at once and null is returned; elsewhere a task is
        // posted and returned so the caller can wait until the receiver has changed between reads.
        // If the post is refused, null is returned and the receiver is unchanged.
        if (ThreadCompat.isCurrentThread(handler)) {
            assignReceiver(receiver);
            return null;
        } else {
            FutureTask<Void> task = new FutureTask<>(() -> setReceiverFromTask(receiver));
            if (handler.post(task)) {
                return task;
            } else {
                return null;
            }
        }
    }

    final Void setReceiverFromTask(TypedConsumerPort<ByteBuffer> receiver) throws Exception {
        assignReceiver(receiver);
        return null;
    }

    private void assignReceiver(TypedConsumerPort<ByteBuffer> receiver) {

        // Null becomes a fresh NullReceiver so readAudio always has a port.
        if (null == receiver) {
            receiver = new NullReceiver();
        }
        this.receiver = receiver;
    }

    private void postConfigureFailure(MediaFormat requestFormat, Throwable throwable) {
        callbackHandler.post(() -> onConfigureFailure(requestFormat, throwable));
    }

    final void onConfigureFailure(MediaFormat requestFormat, Throwable throwable) {
        // A failure for a format that is no longer the request is dropped.
        if (requestFormat != this.requestedFormat) {
            Log.w(TAG, "obsoleted configure failure");
            return;
        }

        // Clearing the request keeps a later realize from retrying the failed format.
        this.requestedFormat = null;
        if (null != this.onConfigureFailed) {
            this.onConfigureFailed.accept(this, requestFormat, throwable);
        }
    }

    private void onConfigureSuccess(MediaFormat format) {
        // Stored before the staleness check; a stale format still leaves isConfigured false
        // because it differs from the request.
        this.activeFormat = format;
        if (format != this.requestedFormat) {
            Log.w(TAG, "obsoleted configure success");
            return;
        }

        if (null != this.onConfigured) {
            this.onConfigured.accept(this, format);
        }
    }

    private void handleClose() {
        stopRecording();
    }

    /**
     * Discards captured audio by reading it into its own direct buffer.
     */
    private static class NullReceiver implements TypedConsumerPort<ByteBuffer> {

        private final ByteBuffer buffer;

        public NullReceiver() {
            buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        }

        @Override
        public int consumeSample(TypedReader<ByteBuffer> reader) {

            // Resets position and limit so each read is offered the full 8192 bytes.
            buffer.clear();

            return reader.readSample(buffer);
        }

    }

}
