/*
 * Records a composition to a file by building a media graph on a private "MediaIO" handler thread.
 * start() posts a start message to that thread, which creates a DefaultMediaPipeline. The
 * pipeline's graph client calls setupGraph, which adds audio input → audio encoder → link, then
 * video source → video encoder → link, then a muxer once both encoders report output formats.
 * Pipeline callbacks that arrive on the worker (progress, errors, completion) are posted to the
 * handler for the looper given at construction, where the int state changes. The expected order is
 * start, then stop, then close.
 */
package com.taobao.taopai.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.taobao.taopai.mediafw.MediaGraph;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaPipeline;
import com.taobao.taopai.mediafw.MediaPipelineClient;
import com.taobao.taopai.mediafw.MediaPipelineException;
import com.taobao.taopai.mediafw.impl.AudioBufferToSample;
import com.taobao.taopai.mediafw.impl.ByteBufferSampleLink;
import com.taobao.taopai.mediafw.impl.DefaultAudioEncoder;
import com.taobao.taopai.mediafw.impl.DefaultMediaMuxer;
import com.taobao.taopai.mediafw.impl.DefaultMediaPipeline;
import com.taobao.taopai.mediafw.impl.DefaultVideoEncoder;
import com.taobao.taopai.mediafw.impl.TextureVideoSource;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.stage.VideoOutputExtension;
import com.taobao.taopai.tracking.MediaRecorderTracker;
import com.taobao.tixel.api.function.Supplier;
import com.taobao.tixel.api.media.CompositionRecorder;
import com.taobao.tixel.api.media.RecorderCreateInfo;
import com.taobao.tixel.api.mediafw.ExternalByteBufferSource;
import com.taobao.tixel.logging.Log;

import java.util.ArrayList;

/**
 * Callback receives the worker thread's WHAT_START/WHAT_STOP messages; MediaPipelineClient
 * receives node and state callbacks from the pipeline.
 */
public class MediaCodecRecorderAdapter extends CompositionRecorder implements Callback, MediaPipelineClient {

    private static final String TAG = "MediaCodecRecorder";

    private static final int WHAT_START = 1;
    private static final int WHAT_STOP = 2;

    /**
     * Besides naming the muxer node, this id lets dispatchProgress keep only muxer progress and
     * lets doStop tell whether a muxer exists yet.
     */
    private static final int ID_MUXER = 0;

    private static final int NODE_AUDIO_ENCODER = 1;
    private static final int NODE_VIDEO_ENCODER = 2;

    private static final int NODE_AUDIO_LINK = 3;
    private static final int NODE_VIDEO_LINK = 4;

    private static final int NODE_AUDIO_INPUT = 5;
    private static final int NODE_VIDEO_INPUT = 6;

    /**
     * Bound to the worker thread; pipeline construction and stopping run there, while mainHandler
     * carries results back to the caller's looper.
     */
    private final Handler handler;
    private final Handler mainHandler;
    private final HandlerThread thread;
    private final EncoderFactory encoderFactory;

    private VideoOutputExtension videoOutput;

    private DefaultMediaPipeline pipeline;
    /**
     * Pipelines detached by doStop that have not yet reported stopped; onStateTransition removes
     * each one once it has stopped and been closed.
     */
    private final ArrayList<DefaultMediaPipeline> pipelines = new ArrayList<>();

    protected final DefaultCommandQueue commandQueue;
    private final Context context;

    // 0: idle, 1: recording, 2: stopping, 3: prepared
    private int state = 0;
    protected MediaRecorderTracker tracker;

    /**
     * Written from the caller through setAudioSource and read on the worker in setupGraph, so both
     * sides lock on this.
     */
    private ExternalByteBufferSource audioSource;

    /**
     * Callbacks go to the looper of the calling thread, so that thread needs a Looper.
     */
    public MediaCodecRecorderAdapter(DefaultCommandQueue commandQueue, Context context, EncoderFactory encoderFactory) {
        this(commandQueue, context, encoderFactory, Looper.myLooper());
    }

    public MediaCodecRecorderAdapter(DefaultCommandQueue commandQueue, Context context, EncoderFactory encoderFactory,
                                     Looper looper) {
        mainHandler = new Handler(looper);

        // The worker thread starts here and keeps running until close() quits it.
        thread = new HandlerThread("MediaIO");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        this.commandQueue = commandQueue;
        this.context = context;
        this.encoderFactory = encoderFactory;
    }

    /**
     * Only the prepared state (3) advances to recording (1). If stop() already set stopping (2),
     * the late notice is dropped so stopping is not undone.
     */
    private void onStartComplete() {
        switch (this.state) {
            case 3:
                this.setState(1);
                break;
            case 2:
                Log.w(TAG, "start complete ignored in stopping state");
                break;
            default:
                Log.errorFormat(TAG, "start complete in unexpected state: %d", this.state);
                break;
        }
    }

    /**
     * Builds the graph step by step: each node is added only when findNode returns null, so
     * repeated calls resume where the last one left off. A call for a pipeline other than the
     * current one, including after doStop sets it to null, changes nothing and returns 0.
     */
    private int setupGraph(MediaPipeline pipeline, MediaGraph mediaGraph,
                           RecorderCreateInfo createInfo) throws Throwable {
        if (this.pipeline != pipeline) {
            return 0;
        }

        Supplier<DefaultMediaMuxer> muxer = mediaGraph.findNode(ID_MUXER);
        Supplier<DefaultAudioEncoder> audioEncoder = mediaGraph.findNode(NODE_AUDIO_ENCODER);
        Supplier<DefaultVideoEncoder> videoEncoder = mediaGraph.findNode(NODE_VIDEO_ENCODER);

        Supplier<ByteBufferSampleLink> audioLinkNode = mediaGraph.findNode(NODE_AUDIO_LINK);
        Supplier<ByteBufferSampleLink> videoLinkNode = mediaGraph.findNode(NODE_VIDEO_LINK);

        Supplier<AudioBufferToSample> audioInput = mediaGraph.findNode(NODE_AUDIO_INPUT);
        Supplier<TextureVideoSource> videoSource = mediaGraph.findNode(NODE_VIDEO_INPUT);

        // The worker thread's looper, captured so the node factory lambdas below bind encoders and
        // the muxer to it.
        final Looper looper = this.getLooper();

        if (audioEncoder == null) {
            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, createInfo.audioSampleRate, createInfo.audioChannels);
            // The factory's result must be a MediaCodecContext, or this cast throws and the error
            // reaches handleMessage.
            MediaCodecContext audioCodecContext = (MediaCodecContext) this.encoderFactory.createEncoder(audioFormat);

            audioEncoder = mediaGraph.addNode(NODE_AUDIO_ENCODER, "AudioE", (nodeHost) -> createAudioEncoder(looper, audioCodecContext, nodeHost));
            audioLinkNode = mediaGraph.addNode(NODE_AUDIO_LINK, "AudioLink", MediaCodecRecorderAdapter::createAudioLink);
            mediaGraph.connect(audioEncoder, 0, audioLinkNode, 0);
            final ExternalByteBufferSource finalAudioSource = getAudioSource();
            if (finalAudioSource == null) {
                Log.w(TAG, "no audio source");
            }
            // the last argument is the sample rate scaled by the recording speed
            audioInput = mediaGraph.addNode(NODE_AUDIO_INPUT, "AudioIn", (nodeHost) -> createAudioInput(finalAudioSource, nodeHost));
            AudioBufferToSample audioBufferToSample = audioInput.get();
            // For 44100 Hz at speed 2.0 the last value is 88200; the int cast truncates any
            // fraction.
            audioBufferToSample.configureFormat(createInfo.audioSampleRate, AudioFormat.ENCODING_PCM_16BIT, createInfo.audioChannels, (int) (createInfo.audioSampleRate * createInfo.speed));
            mediaGraph.connect(audioInput, 0, audioEncoder, 0);
        }

        if (videoEncoder == null) {
            videoEncoder = this.addVideoEncoder(mediaGraph, looper, createInfo);
            videoLinkNode = mediaGraph.addNode(NODE_VIDEO_LINK, "VideoLink", MediaCodecRecorderAdapter::createVideoLink);

            // video sample times are scaled by the inverse of the recording speed
            final float scale = 1.0f / createInfo.speed;
            // At speed 0.5 the scale is 2.0. This is float division, so a speed of 0 gives an
            // infinite scale.
            videoLinkNode.get().setTimeScale(scale);
            mediaGraph.connect(videoEncoder, 0, videoLinkNode, 0);
        }

        if (videoSource == null) {
            // The encoder may not have an input surface yet. In that case the method returns 1
            // without adding the video source or the muxer, and a later call retries.
            Surface surface = videoEncoder.get().getInputSurface();
            if (surface != null) {
                videoSource = mediaGraph.addNode(NODE_VIDEO_INPUT, "VideoIn", this::createVideoSource);

                // The surface takes the encoded output size, while setSourceGeometry takes the
                // size and rotation of the incoming frames.
                int surfaceWidth = createInfo.videoWidth;
                int surfaceHeight = createInfo.videoHeight;
                int videoWidth = createInfo.sourceWidth;
                int videoHeight = createInfo.sourceHeight;

                videoSource.get().setSize(surfaceWidth, surfaceHeight);
                videoSource.get().setSourceGeometry(videoWidth, videoHeight, createInfo.sourceRotation);
                videoSource.get().setSurface(surface);
                videoSource.get().setVideoOutput(this.videoOutput);
                mediaGraph.connect(videoSource, 0, videoEncoder, 0);

                // Once video input is wired, the main thread moves the state from prepared to
                // recording through onStartComplete.
                this.mainHandler.post(this::retryStartComplete);
            } else {
                Log.w(TAG, "video surface not ready");
                return 1;
            }
        }

        // The muxer needs both track formats. Until both encoders report one, the method returns 0
        // with no muxer, and a later call adds it.
        MediaFormat audioFormat = audioEncoder.get().getOutputFormat();
        MediaFormat videoFormat = videoEncoder.get().getOutputFormat();

        if (audioFormat == null || videoFormat == null) {
            return 0;
        }

        if (muxer == null) {
            muxer = mediaGraph.addNode(ID_MUXER, "Muxer", (nodeHost) -> createMuxer(looper, createInfo, nodeHost));
            muxer.get().setInterleaved(true);

            // The video track is added first, and its id is the track whose progress the muxer
            // reports.
            final int videoTrackId = muxer.get().addTrack(videoFormat);
            final int audioTrackId = muxer.get().addTrack(audioFormat);

            muxer.get().setReportTrackId(videoTrackId);

            // Each link feeds the muxer input port whose number equals the track id that addTrack
            // returned.
            mediaGraph.connect(audioLinkNode, 0, muxer, audioTrackId);
            mediaGraph.connect(videoLinkNode, 0, muxer, videoTrackId);
        }

        return 0;
    }

    static final AudioBufferToSample createAudioInput(ExternalByteBufferSource audioSource, MediaNodeHost nodeHost) throws Throwable {
        return new AudioBufferToSample(nodeHost, audioSource);
    }

    static final DefaultMediaMuxer createMuxer(Looper looper, RecorderCreateInfo createInfo, MediaNodeHost nodeHost) throws Throwable {
        return new DefaultMediaMuxer(nodeHost, looper, createInfo.path);
    }

    static final DefaultVideoEncoder createVideoEncoder(Looper looper, MediaCodecContext encoderContext, MediaNodeHost nodeHost) throws Throwable {
        return new DefaultVideoEncoder(nodeHost, looper, encoderContext);
    }

    private Supplier<DefaultVideoEncoder> addVideoEncoder(MediaGraph mediaGraph, Looper looper, RecorderCreateInfo createInfo) throws Throwable {
        final MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_RAW, createInfo.videoWidth, createInfo.videoHeight);
        // COLOR_FormatSurface asks for surface input, which is why setupGraph later reads
        // getInputSurface from this encoder.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        MediaCodecContext videoCodecContext = (MediaCodecContext) this.encoderFactory.createEncoder(videoFormat);
        return mediaGraph.addNode(NODE_VIDEO_ENCODER, "VideoE", (nodeHost) -> createVideoEncoder(looper, videoCodecContext, nodeHost));
    }

    private ExternalByteBufferSource getAudioSource() {
        // Pairs with the lock in setAudioSource so the worker sees the latest source.
        synchronized (this) {
            return this.audioSource;
        }
    }

    static final DefaultAudioEncoder createAudioEncoder(Looper looper, MediaCodecContext encoderContext, MediaNodeHost nodeHost) throws Throwable {
        return new DefaultAudioEncoder(nodeHost, looper, encoderContext);
    }

    static final ByteBufferSampleLink createVideoLink(MediaNodeHost nodeHost) throws Throwable {
        return new ByteBufferSampleLink(nodeHost);
    }

    static final ByteBufferSampleLink createAudioLink(MediaNodeHost nodeHost) throws Throwable {
        return new ByteBufferSampleLink(nodeHost);
    }

    /**
     * Listeners are notified only on a real change. The direct writes in start, stop and onStopped
     * do not go through this method, so they raise no event here.
     */
    private void setState(int state) {
        if (this.state == state) {
            return;
        } else {
            this.state = state;
            this.dispatchEvent();
        }
    }

    /**
     * Posted to the main handler by onStateTransition. It resets to idle (0) before dispatching
     * completion, so a listener may call start again.
     */
    protected void onStopped() {
        this.state = 0;
        this.dispatchCompletion();

        if (this.tracker != null) {
            this.tracker.stopRecord();
        }
    }

    final void retryStartComplete() {
        onStartComplete();
    }

    final int mutateGraph(RecorderCreateInfo createInfo, MediaPipeline pipeline, MediaGraph mediaGraph) throws Throwable {
        return setupGraph(pipeline, mediaGraph, createInfo);
    }

    final TextureVideoSource createVideoSource(MediaNodeHost host) throws Throwable {
        return new TextureVideoSource(host, commandQueue, context);
    }

    /**
     * Only muxer progress is forwarded, scaled to 0–1000; for example, a ratio of 0.25 is sent as
     * 250.
     */
    final void dispatchProgress(MediaPipeline pipeline0, Supplier<?> node, float ratio) {
        if (pipeline0.getNodeID(node) == ID_MUXER) {
            dispatchProgress((int) (ratio * 1000));
        }
    }

    @Override
    public void addVideoOutputExtension(VideoOutputExtension videoOutput) {
        this.videoOutput = videoOutput;
    }

    public void setTracker(MediaRecorderTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void start(RecorderCreateInfo createInfo) throws Exception {
        switch (this.state) {
            case 0:
                if (this.tracker != null) {
                    this.tracker.startRecord();
                }
                this.handler.obtainMessage(WHAT_START, createInfo).sendToTarget();
                this.state = 3;
                break;
            default:
                throw new IllegalStateException("start called in state " + this.state);
        }
    }

    @Override
    public void setAudioSource(ExternalByteBufferSource audioSource) {
        synchronized (this) {
            this.audioSource = audioSource;
        }
    }

    final void onPipelineError(MediaPipelineException exception) {
        this.onError(exception);
    }

    protected void startPipeline(RecorderCreateInfo createInfo) throws Throwable {
        // bind with current thread looper
        this.pipeline = new DefaultMediaPipeline(this.getLooper());
        this.pipeline.setPipelineClient(this);
        this.pipeline.setGraphClient((pipeline0, mediaGraph) -> this.mutateGraph(createInfo, pipeline0, mediaGraph));

        this.pipeline.start();
    }

    @Override
    public void close() {
        // quitSafely lets messages already due on the worker run before its looper ends.
        this.thread.quitSafely();
    }

    protected void doStop() throws Exception {
        // Sources are pumped first. When no muxer exists yet, because the encoder formats never
        // arrived, the pipeline is stopped here. Otherwise onNodeComplete stops it after the muxer
        // completes.
        this.pipeline.pumpSources();

        final Supplier<DefaultMediaMuxer> muxerNode = pipeline.<DefaultMediaMuxer>findNode(ID_MUXER);
        if (muxerNode == null) {
            pipeline.stop();
        }

        this.pipelines.add(this.pipeline);
        // Clearing the field makes setupGraph treat this pipeline as stale, while the list keeps
        // it until onStateTransition sees it stopped.
        this.pipeline = null;
    }

    protected Looper getLooper() {
        return this.thread.getLooper();
    }

    @Override
    public final int getState() {
        return this.state;
    }

    protected void dispatchMessage(Message message) throws Throwable {
        switch (message.what) {
            case WHAT_START:
                startPipeline((RecorderCreateInfo) message.obj);
                break;
            case WHAT_STOP:
                doStop();
                break;
        }
    }

    /**
     * Any failure is logged, then reported on the main thread. A failed start that is still in
     * prepared falls back to idle. The method always returns true, so the Handler treats every
     * message as consumed.
     */
    @Override
    public boolean handleMessage(Message message) {
        try {
            this.dispatchMessage(message);

        } catch (Throwable throwable) {
            Log.e(TAG, "onMessage", throwable);
            final int what = message.what;
            this.mainHandler.post(() -> {
                onError(throwable);
                if (what == WHAT_START && this.state == 3) {
                    setState(0);
                }
            });
        }

        return true;
    }

    @Override
    public void onError(MediaPipeline pipeline, MediaPipelineException error) {
        // Pipeline errors reach listeners on the main thread through onPipelineError.
        mainHandler.post(() -> onPipelineError(error));
    }

    protected void onError(Throwable error) {
        // Errors always go out with code 0; the tracker is told as well when one is set.
        dispatchError(0, error);
        if (tracker != null) {
            tracker.onError(error);
        }
    }

    @Override
    public void onNodeComplete(MediaPipeline pipeline, Supplier<?> node, int reason) {
        // Completion of the muxer ends the whole pipeline, which then reaches onStateTransition.
        if (node.get() instanceof DefaultMediaMuxer) {
            pipeline.stop();
        }
    }

    @Override
    public void onNodeProgress(MediaPipeline pipeline, Supplier<?> node, float ratio) {
        this.mainHandler.post(() -> dispatchProgress(pipeline, node, ratio));
    }

    @Override
    public void onStateTransition(MediaPipeline pipeline0) {
        // A stopped pipeline is closed and dropped from the pending list, and the main thread is
        // then told through onStopped.
        if (pipeline0.isStopped()) {
            pipeline0.close();

            this.pipelines.remove(pipeline0);

            this.mainHandler.post(this::onStopped);
        }
    }

    @Override
    public void stop() {
        // Accepted while recording or prepared. The video consumer is cleared, stopping (2) is
        // set, and WHAT_STOP is posted to the worker. Other states are logged and ignored.
        switch (this.state) {
            case 1:
            case 3:
                this.videoOutput.setOutputConsumer(null);
                this.state = 2;
                this.handler.sendEmptyMessage(WHAT_STOP);
                break;
            default:
                Log.warnFormat(TAG, "stop ignored in state %d", this.state);
        }
    }
}
