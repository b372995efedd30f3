/*
 * Base class that wraps an Android MediaCodec as a media graph node. Lifecycle requests such as
 * start, stop, unrealize and end of stream are posted as messages to a codec client picked by API
 * level and bound to the given looper. The dispatch methods run the codec work and reply with node
 * messages, which onNodeMessage turns into host state changes. Input comes either from a Surface,
 * when the input format's colour format is COLOR_FormatSurface, or from a linked buffer source.
 * That source is handed empty codec input buffers and queues them back through writeSample. Output
 * buffers and format changes are passed to the subclass hooks handleOutputBuffer and adjustFormat.
 * The new format and the input surface are stored on the host thread through host.post, and
 * failures go to the host with numeric codes.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.taobao.taopai.media.MediaCodecContext;
import com.taobao.taopai.mediafw.AllocateBufferSinkPort;
import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaCodecClient;
import com.taobao.taopai.mediafw.MediaNode;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.UseBufferSourcePort;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;

public abstract class MediaCodecNode extends AbstractMediaNode implements AllocateBufferSinkPort {

    private static final String TAG = "MediaCodec";

    /**
     * Bits of the status field: input ready, and end of stream already signalled.
     */
    protected static final int STATUS_INPUT_READY = 1;
    protected static final int STATUS_EOS_SENT = 1<<1;

    /**
     * Node message codes that round-trip through host.sendNodeMessage back to onNodeMessage.
     */
    private static final int MSG_STATE_CHANGE = 0;
    private static final int MSG_IDLE = 1;
    private static final int MSG_LOADED = 2;

    private final boolean bufferless;
    protected final MediaCodec codec;
    private final int configFlags;
    private final MediaFormat inputFormat;
    private MediaFormat outputFormat;

    private Surface inputSurface;
    private UseBufferSourcePort<ByteBuffer> bufferSource;

    private MediaCodecClient codecClient;
    /**
     * Bit set of STATUS_* flags, changed only by markInputReady and tryFinishInput.
     */
    protected int status = 0;

    public MediaCodecNode(MediaNodeHost host, Looper looper, MediaCodecContext context, boolean metadataOnly, int configFlags) {
        super(host);

        this.codec = context.getMediaCodec();
        this.configFlags = configFlags;
        this.inputFormat = context.getMediaFormat();
        this.bufferless = metadataOnly;

        // Devices at SDK 21 or above get the V21 client; older ones get the V20 client.
        if (Build.VERSION.SDK_INT >= 21) {
            this.codecClient = new MediaCodecClientV21(codec, this, looper);
        }
        else {
            this.codecClient = new MediaCodecClientV20(codec, this, looper);
        }
    }

    protected final boolean isMetadataOnly() {
        return this.bufferless;
    }

    protected final boolean isSurfaceInput() {
        // If the colour format key is absent, the node uses buffer input.
        return this.inputFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)
                && MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface == this.inputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
    }

    @Override
    public final int start() {
        int res;
        // A negative result from the port check aborts the start and is returned as is.
        if ((res = checkPortsConnected()) < 0) {
            return res;
        }

        this.codecClient.sendMessage(AbstractMediaCodecClient.WHAT_START);
        // 1 means the request was queued; the real outcome arrives later as MSG_STATE_CHANGE.
        return 1;
    }

    /**
     * Start the MediaCodec
     * */
    protected void doStart() throws Throwable {
        Surface surface = this.codecClient.start();
        // The surface is stored on the host thread, not on the codec looper.
        if (null != surface) {
            this.host.post(() -> {
                onSurfaceReady(surface);
            });
        }
    }

    final void onSurfaceReady(Surface surface) {
        setInputSurface(surface);
    }

    @Override
    public final int stop() {
        // Asynchronous; the IDLE state follows through dispatchStop.
        this.codecClient.sendMessage(AbstractMediaCodecClient.WHAT_STOP);
        return 1;
    }

    /**
     * Stop the MediaCodec
     * */
    protected void doStop() throws Throwable {
        this.codecClient.stop();
        if (isCodecManaged()) {
            this.codec.stop();
        }
    }

    @Override
    public final int unrealize() {
        this.codecClient.sendMessage(AbstractMediaCodecClient.WHAT_UNREALIZE);
        return 1;
    }

    @Override
    public void close() {
        // Releases the codec unconditionally, so the node cannot be restarted afterwards.
        this.codec.release();
    }

    /**
     * Called when a input buffer becomes available
     * */
    public void onInputBufferAvailable(int index) {
        try {
            fillInputBuffer(index);
        }
        catch (Throwable ex) {
            // Errors are reported to the host rather than thrown back into the codec callback.
            this.host.reportError(ex, 768);
        }
    }

    public final void sendFlush() {
        // Also triggered by onSinkPortLinkEos when the upstream link reaches end of stream.
        this.codecClient.sendMessage(AbstractMediaCodecClient.WHAT_SEND_END_OF_STREAM);
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  Driver Callbacks
    //
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Called when a node-global messages are sent to the host
     * */
    @Override
    public final void onNodeMessage(int what, int result) {
        // Unknown message codes are ignored.
        switch (what) {
            case MSG_IDLE:
                setStateIdle();
                break;
            case MSG_LOADED:
                setStateLoaded();
                break;
            case MSG_STATE_CHANGE:
                handleStateChange(result);
                break;
        }
    }

    private void setStateIdle() {
        this.host.setState(MediaNode.State.IDLE);
    }

    private void setStateLoaded() {
        this.host.setState(MediaNode.State.LOADED);
    }

    public void dispatchUnload() {
        try {
            stopCodec();
        }
        catch (Throwable ex) {
            this.host.reportError(ex, 768);
        }

        // LOADED is sent even if stopping the codec failed.
        this.host.sendNodeMessage(MSG_LOADED, 0);
    }

    public void dispatchStart() {
        int rc = 0;

        try {
            doStart();
        }
        catch (Throwable ex) {
            // A failed start makes handleStateChange choose IDLE instead of EXECUTING.
            rc = -1;
            this.host.reportError(ex, 768);
        }

        this.host.sendNodeMessage(MSG_STATE_CHANGE, rc);
    }

    private void stopCodec() throws Exception {
        if (isCodecManaged()) {
            return;
        }

        this.codec.stop();
    }

    public void dispatchStop() {
        try {
            doStop();
        }
        catch (Throwable ex) {
            this.host.reportError(ex, 768);
        }

        // IDLE is sent whether or not doStop succeeded.
        this.host.sendNodeMessage(MSG_IDLE, 0);
    }

    @Override
    public void writeEndOfStream(MediaSample sample) {
        int index = sample.id;

        Log.verboseFormat(TAG, "Node(%d, %s): queueInputBuffer index=%d EOS",
                this.host.getID(), this.host.getName(), index);

        // End of stream is queued as an empty input buffer (offset 0, size 0, pts 0) on the
        // sample's buffer index.
        queueInput(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    private void signalEndOfInput()
    {
        try {
            codec.signalEndOfInputStream();
        }
        catch (Throwable ex) {
            // Only logged; the host is not notified of this failure.
            Log.errorWithThrowable(TAG, ex, "Node(%d, %s): signalEndOfInputStream",
                    this.host.getID(), this.host.getName());
        }
    }

    private void queueInput(int index, int offset, int size, long presentationTimeUs, int flags)
    {
        try {
            codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        }
        catch (Throwable ex) {
            // Queue failures are only logged, so callers such as queueInputSample still report
            // success.
            Log.errorWithThrowable(TAG, ex, "Node(%d, %s): queueInputBuffer index=%d offset=%d size=%d pts=%d flags=%d",
                this.host.getID(), this.host.getName(), index, offset, size, presentationTimeUs, flags);
        }
    }

    @Override
    public boolean writeSample(Object sample) {
        return queueInputSample((MediaSample<ByteBuffer>) sample);
    }

    public boolean queueInputSample(MediaSample<ByteBuffer> sample) {
        ByteBuffer inputBuffer = sample.buffer;
        int index = sample.id;
        // Offset and size come from the buffer's position and remaining bytes, so the writer must
        // set the limit to its data end. For example, position 0 and limit 4096 queue 4096 bytes
        // from offset 0.
        int offset = inputBuffer.position();
        int size = inputBuffer.remaining();
        long presentationTimeUs = sample.timestamp;
        int flags = sample.flags;
        Log.verboseFormat(TAG,
                "Node(%d, %s): queueInputBuffer index=%d %d +%d pts=%d flags=%d",
                this.host.getID(), this.host.getName(), index, offset, size, presentationTimeUs, flags);

        queueInput(index, offset, size, presentationTimeUs, flags);
        return true;
    }

    private void setBufferSource(UseBufferSourcePort<ByteBuffer> port) {
        bufferSource = port;
    }

    private void setInputSurface(Surface inputSurface) {
        this.inputSurface = inputSurface;
        // Stores the surface, then notifies the host about port 0 through notifyPortUnlinked.
        this.host.notifyPortUnlinked(0);
    }

    public final MediaFormat getInputFormat() {
        return this.inputFormat;
    }

    public final Surface getInputSurface() {
        return this.inputSurface;
    }

    protected MediaFormat adjustFormat(MediaFormat format) {
        return format;
    }

    @Nullable
    MediaFormat fetchOutputFormat() {
        try {
            // On failure the error is reported with code 774 and null is returned.
            return codec.getOutputFormat();
        }
        catch (Throwable ex) {
            Log.errorWithThrowable(TAG, ex, "Node(%d, %s): getOutputFormat",
                this.host.getID(), this.host.getName());
            this.host.reportError(ex, 774);
            return null;
        }
    }

    @Nullable
    private ByteBuffer fetchInputBuffer(int index) {
        try {
            return this.codecClient.getInputBuffer(index);
        }
        catch (Throwable ex) {
            Log.errorWithThrowable(TAG, ex, "Node(%d, %s): getInputBuffer %d",
                this.host.getID(), this.host.getName(), index);
            this.host.reportError(ex, 773);
            return null;
        }
    }

    @Nullable
    protected ByteBuffer getOutputBuffer(int index) {
        try {
            return this.codecClient.getOutputBuffer(index);
        }
        catch (Throwable ex) {
            Log.errorWithThrowable(TAG, ex, "Node(%d, %s): getOutputBuffer %d",
                this.host.getID(), this.host.getName(), index);
            this.host.reportError(ex, 772);
            return null;
        }
    }

    /**
     * Called when the output format has been changed
     * */
    public void onOutputFormatChanged(MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        Log.debugFormat(TAG, "Node(%d, %s): output format available: %s",
                this.host.getID(), this.host.getName(), mime);
        // Applied on the host thread, matching the ensureThread check in getOutputFormat.
        this.host.post(()-> {
           applyOutputFormat(format);
        });
    }

    final void applyOutputFormat(MediaFormat format) {
        // Subclasses may rewrite the format here, for example the decoder copying colour info,
        // before it becomes visible.
        this.outputFormat = adjustFormat(format);
        this.host.notifyPortUnlinked(0);
    }

    public MediaFormat getOutputFormat() {
        // Must be called on the host thread, the same thread that applyOutputFormat writes from.
        this.host.ensureThread();
        return this.outputFormat;
    }

    /**
     * a output buffer has been filled, and can be written into the sink
     * */
    public void onOutputBuffer(int index, MediaCodec.BufferInfo bufferInfo) {
        Log.verboseFormat(TAG, "Node(%d, %s): dequeueOutputBuffer index=%d %d +%d flags=%d pts=%d",
                this.host.getID(), this.host.getName(), index,
                bufferInfo.offset, bufferInfo.size, bufferInfo.flags, bufferInfo.presentationTimeUs);
        try {
            handleOutputBuffer(index, bufferInfo);
        }
        catch (Throwable ex) {
            this.host.reportError(ex, 768);
        }
    }

    protected abstract void handleOutputBuffer(int index, MediaCodec.BufferInfo bufferInfo) throws Throwable;

    public void reportError(Exception ex) {
        this.host.reportError(ex, 769);
    }

    @Override
    public ConsumerPort getSinkPort(int id) {
        switch (id) {
            case 0:
                // Surface input exposes no sink port, since data arrives through the Surface.
                return isSurfaceInput() ? null : this;
            default:
                return null;
        }
    }

    @Override
    public void setSinkPortLink(int id, ProducerPort port) {
        switch (id) {
            case 0:
                if (!isSurfaceInput()) {
                    // In surface mode any link on port 0 is ignored.
                    setBufferSource((UseBufferSourcePort<ByteBuffer>) port);
                }
                break;
        }
    }

    @Override
    protected void onSinkPortLinkEos(int id) {
        sendFlush();
    }

    protected int checkPortsConnected() {
        // Buffer input cannot run without a linked source; surface input needs no link. 0 means
        // ready.
        if (!isSurfaceInput() && null == this.bufferSource) {
            Log.infoFormat(TAG, "Node(%d, %s) sink port not connected", this.host.getID(), this.host.getName());
            return -1;
        }
        return 0;
    }

    /**
     * Whether the codec's lifecycle is left to the codec context rather than this node
     * */
    private boolean isCodecManaged() {
        if (0 != (configFlags & 0x40000000)) {
            return true;
        }
        return false;
    }

    /**
     * called when a node state machine changes
     *
     * */
    private void handleStateChange(int result) {
        // A result of 0 from dispatchStart means EXECUTING; any other value falls back to IDLE.
        MediaNode.State state = (result == 0) ? MediaNode.State.EXECUTING : MediaNode.State.IDLE;
        this.host.setState(state);
    }

    /**
     * fill a new input buffer
     * */
    private void fillInputBuffer(int index) {
        Log.verboseFormat(TAG,
            "Node(%d, %s): onInputBufferAvailable: %d", this.host.getID(), this.host.getName(), index);
        ByteBuffer inputBuffer = fetchInputBuffer(index);

        if (null == inputBuffer) {
            return;
        }

        // Resets position to 0 and limit to capacity, so the source can fill the whole buffer.
        inputBuffer.clear();

        // bufferSource is set in buffer mode, because checkPortsConnected blocks start without it.
        this.bufferSource.addSampleBuffer(index, inputBuffer);
    }

    /**
     * Release a output buffer
     * */
    protected void releaseOutputBuffer(int index) {
        try {
            // Released with render set to false, so the buffer is just returned to the codec.
            this.codec.releaseOutputBuffer(index, false);
        }
        catch (Exception ex) {
            Log.e(TAG, "guardedReleaseOutputBuffer", ex);
            this.host.reportError(ex, 770);
        }
    }

    protected void releaseOutput(int id, long timeStamp) {
        try {
            this.codecClient.releaseOutputBuffer(id, timeStamp);
        }
        catch (Throwable ex) {
            Log.errorWithThrowable(TAG, ex, "Node(%d, %s): guardedReleaseOutputBuffer",
                    this.host.getID(), this.host.getName());
            this.host.reportError(ex, 770);
        }
    }

    /**
     * Only surface input needs signalEndOfInputStream; buffer input ends through writeEndOfStream.
     * The method always returns true.
     */
    private boolean trySignalEos() {
        if (isSurfaceInput()) {
            signalEndOfInput();
        }
        return true;
    }

    private boolean tryFinishInput() {
        // Nothing happens until markInputReady has set the input-ready bit.
        if ((status & STATUS_INPUT_READY) == 0) {
            return false;
        }

        // The EOS_SENT bit keeps end of input from being signalled more than once.
        if ((status & STATUS_EOS_SENT) == 0) {
            if (trySignalEos()) {
                status |= STATUS_EOS_SENT;
            }
        }

        return true;
    }

    public void markInputReady() {
        // Sets the flag and immediately tries to finish input.
        status |= STATUS_INPUT_READY;
        tryFinishInput();
    }
}
