/*
 * Transcodes a media file by building a pipeline graph on the "MediaTX" handler thread. A demuxer
 * feeds a MediaCodec video decoder that renders into a texture queue; a GPU scaler redraws each
 * frame, applying rotation, crop and size, into either a MediaCodec encoder's input surface or a
 * surface-to-image converter in front of an FFVideoEncoder. The encoded video and the first
 * supported audio track, copied without re-encoding, go to a muxer. Setters store input, output,
 * trim, crop and size, start() posts a message, and the pipeline calls buildGraph back to add
 * nodes; progress, completion and errors are reposted to the callback handler.
 */
package com.taobao.taopai.media;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.math.MathUtils;
import android.view.Surface;

import com.taobao.taopai.media.ff.VideoEncoderContext;
import com.taobao.taopai.mediafw.MediaGraph;
import com.taobao.taopai.mediafw.MediaNode;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaPipeline;
import com.taobao.taopai.mediafw.MediaPipelineClient;
import com.taobao.taopai.mediafw.MediaPipelineException;
import com.taobao.taopai.mediafw.impl.AllocateByteBufferSampleQueue;
import com.taobao.taopai.mediafw.impl.ByteBufferSampleLink;
import com.taobao.taopai.mediafw.impl.CodedSampleTrimmer;
import com.taobao.taopai.mediafw.impl.DecoderTextureQueue;
import com.taobao.taopai.mediafw.impl.DefaultMediaExtractor;
import com.taobao.taopai.mediafw.impl.DefaultMediaMuxer;
import com.taobao.taopai.mediafw.impl.DefaultMediaPipeline;
import com.taobao.taopai.mediafw.impl.DefaultVideoEncoder;
import com.taobao.taopai.mediafw.impl.FFVideoEncoder;
import com.taobao.taopai.mediafw.impl.FrameTrimmer;
import com.taobao.taopai.mediafw.impl.MediaCodecDecoder;
import com.taobao.taopai.mediafw.impl.MediaCodecEncoder;
import com.taobao.taopai.mediafw.impl.SurfaceToImage;
import com.taobao.taopai.mediafw.impl.UseBufferSampleQueue;
import com.taobao.taopai.mediafw.impl.VideoScaler;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.GraphicsDevice;
import com.taobao.taopai.tracking.MediaMuxerTracker;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.android.media.DefaultDataLocator;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.api.function.Supplier;
import com.taobao.tixel.api.media.OnProgressCallback;
import com.taobao.tixel.graphics.color.ColorDescription;
import com.taobao.tixel.graphics.opengl.Draw2D;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.media.MediaPolicySupport;

import java.io.Closeable;
import java.io.File;

/**
 * Re-encodes the video track of a media file, with optional trimming, cropping and scaling;
 * the audio track is copied without transcoding.
 */
public final
class DefaultMediaTranscoder
    implements Handler.Callback, MediaPipelineClient, Closeable
{
    private static final String TAG = "MediaTranscoder";

    /**
     * Message codes posted to the pipeline-thread handler and dispatched by handleMessage.
     */
    private static final int
    WHAT_START = 0x0001,
    WHAT_STOP = 0x0002,
    WHAT_CANCEL = 0x0003,
    WHAT_CLOSE = 0x0004;

    /**
     * Policy bit that gives the video encoder node the encoder thread's looper instead of the
     * pipeline thread's looper.
     */
    private static final int
        FLAG_ENCODER_THREAD = 0x0001
        ;

    /**
     * Graph node IDs used with findNode and addNode, so buildGraph can run again and reuse nodes
     * it already added; ID_MUXER is also the only node whose progress onNodeProgress forwards.
     */
    private static final int
    NODE_DEMUXER = 0,
    NODE_AUDIO_DEMUXER = 1,
    NODE_VIDEO_DECODER_INPUT = 2,
    NODE_VIDEO_DECODER = 3,
    NODE_VIDEO_DECODER_OUTPUT = 4,
    NODE_VIDEO_SCALER = 5,
    NODE_VIDEO_ENCODER = 6,
    NODE_VIDEO_ENCODER_OUTPUT = 7,
    ID_MUXER = 8,
    NODE_VIDEO_ENCODER_INPUT = 9,
    NODE_AUDIO_QUEUE = 16;

    /**
     * Queue size handed to every FFVideoEncoder this class creates.
     */
    private static final int FF_ENCODER_QUEUE_SIZE = 16;

    /**
     * Default handed to getMaxInputSize for the audio queue: 1 * 1024 * 1024 = 1,048,576 bytes.
     */
    private static final int AUDIO_BUFFER_SIZE = 1 * 1024 * 1024;

    /**
     * Used only as the decoder's PTS offset when policy bit 2 is set.
     */
    private static final long DECODE_TIMEOUT_US = 10L;

    private final Tracker tracker;

    /**
     * Every client callback (completion, error, progress) is posted here, not run on the pipeline
     * thread.
     */
    private final Handler callbackHandler;
    /**
     * Bound to the MediaTX looper; start, cancel and close reach the pipeline through this
     * handler.
     */
    private final Handler handler;
    private final HandlerThread thread;
    /**
     * Started unconditionally, but its looper is used only when FLAG_ENCODER_THREAD is set.
     */
    private final HandlerThread encoderThread;
    private final DefaultMediaPipeline pipeline;
    private final GraphicsDevice graphicsDevice;
    private final Draw2D draw2D;
    /**
     * Decides the encoder kind: a MediaCodecContext leads to DefaultVideoEncoder, any other object
     * to FFVideoEncoder.
     */
    private final EncoderFactory encoderFactory;
    /**
     * Policy bit mask, passed on to most nodes and tested here for the encoder thread, decoder
     * offset, colour handling and asynchronous close.
     */
    private final int policies;

    /**
     * Long.MIN_VALUE means no trim was set; hasStartTime checks for it before trimmers are
     * installed.
     */
    private long startTimeUs = Long.MIN_VALUE;
    private long endTimeUs = Long.MAX_VALUE;

    private DefaultDataLocator inputLocator;
    private DefaultDataLocator outputLocator;

    private Callback callback;
    private OnProgressCallback<? super DefaultMediaTranscoder> progressCallback;
    private MediaMuxerTracker muxerTracker;

    /**
     * Source crop in pixels; a zero width falls back to the full frame in addVideoEncoder, and
     * zero right or bottom edges mean the full extent in configureScaler.
     */
    private final Rect cropRect = new Rect();
    /**
     * Requested output width and height; zero keeps the size derived from the crop or the source.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Starts both threads and acquires the graphics device right away; the device is released only
     * in releaseResources, and only once the pipeline thread has ended.
     */
    public DefaultMediaTranscoder(
            @NonNull
                    GraphicsDevice graphicsDevice
            , @NonNull
            Draw2D draw2D
            , @NonNull
            Handler callbackHandler
            , @NonNull
            EncoderFactory encoderFactory
            , int policies
    ) {
        Log.infoFormat(TAG, "creating DefaultMediaTranscoder: policies=0x%x", policies);
        this.tracker = Trackers.TRACKER;
        this.policies = policies;
        this.graphicsDevice = graphicsDevice;
        this.callbackHandler = callbackHandler;
        this.draw2D = draw2D;
        // The pipeline, its nodes and all handler messages share this looper.
        thread = new HandlerThread("MediaTX");
        thread.start();
        Looper looper = thread.getLooper();

        handler = new Handler(looper, this);

        // runs the video encoder when FLAG_ENCODER_THREAD is set
        encoderThread = new HandlerThread("MediaTX/Encoder");
        encoderThread.start();

        // The pipeline runs on the same looper as the handler; its graph client is buildGraph, so
        // the graph is built from within the pipeline.
        pipeline = new DefaultMediaPipeline(looper);
        pipeline.setPipelineClient(this);
        pipeline.setGraphClient((pipeline, graph) -> {
            return buildGraph(pipeline, graph);
        });
        // With asynchronous stop, thread shutdown runs from the pipeline's close callback instead
        // of directly in closePipeline.
        if (isAsyncStopEnabled()) {
            pipeline.setCloseCallback(() -> {
                onPipelineStopped();
            });
        }

        this.encoderFactory = encoderFactory;
        // Balanced by graphicsDevice.release() in releaseResources.
        graphicsDevice.acquire();
    }

    /**
     * The pipeline starts later on MediaTX, so input, output, trim, crop and callbacks must be set
     * before this call to be seen by buildGraph.
     */
    public void start() {
        handler.sendEmptyMessage(WHAT_START);
    }

    /**
     * Read by createMuxer when the muxer node is added, not at this point.
     */
    public void setOutputFile(File file) {
        outputLocator = new DefaultDataLocator(file);
    }

    public void setOutputUri(Context context, Uri uri) {
        outputLocator = new DefaultDataLocator(context, uri);
    }

    /**
     * Runs on the MediaTX thread; returning false lets the Handler's own handleMessage run too,
     * which for a plain Handler does nothing.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case WHAT_START:
                doStart();
                break;
            case WHAT_STOP:
                doStop();
                break;
            case WHAT_CANCEL:
                doCancel();
                break;
            case WHAT_CLOSE:
                closePipeline();
                break;
        }
        return false;
    }

    /**
     * Every node is looked up before it is added, so a repeated call keeps existing nodes and adds
     * only missing ones. Each exit returns 0; the early exits, taken while the decoder output
     * surface or encoder input surface is null, or while the video output format is unknown, leave
     * the nodes added so far in place and add no muxer.
     */
    private int buildGraph(MediaPipeline pipeline, MediaGraph graph) throws Throwable {
        Supplier<DefaultMediaExtractor> audioDemuxer = graph.findNode(NODE_AUDIO_DEMUXER);
        Supplier<DefaultMediaExtractor> demuxer = graph.findNode(NODE_DEMUXER);

        Supplier inputVideoQueue = graph.findNode(NODE_VIDEO_DECODER_INPUT);
        Supplier<MediaCodecDecoder> decoder = graph.findNode(NODE_VIDEO_DECODER);
        Supplier<DecoderTextureQueue> outputSurfaceQueue = graph.findNode(NODE_VIDEO_DECODER_OUTPUT);
        Supplier<VideoScaler> videoScaler = graph.findNode(NODE_VIDEO_SCALER);
        Supplier videoEncoder = graph.findNode(NODE_VIDEO_ENCODER);
        Supplier videoMuxer = graph.findNode(NODE_VIDEO_ENCODER_OUTPUT);
        Supplier muxer = graph.findNode(ID_MUXER);
        Supplier audioQueue = graph.findNode(NODE_AUDIO_QUEUE);

        final Looper looper = handler.getLooper();
        final Looper encoderLooper;
        // The encoder looper is chosen once, here, and passed only to addVideoEncoder.
        if ((policies & FLAG_ENCODER_THREAD) > 0) {
            encoderLooper = encoderThread.getLooper();
        } else {
            encoderLooper = looper;
        }

        MediaFormat videoInputFormat = null;
        int videoInputTrackIndex = -1;
        MediaFormat audioInputFormat = null;
        int audioInputTrackIndex = -1;
        MediaFormat videoOutputFormat = null;

        {

            // The main demuxer uses the tracked constructor; with a trim set, a CodedSampleTrimmer
            // bounds its samples to the trim range.
            if (null == demuxer) {
                demuxer = graph.addNode(NODE_DEMUXER, "Demuxer", (host) -> {
                    return createTrackedDemuxer(looper, host);
                });
                demuxer.get().open(this.inputLocator);
                if (hasStartTime()) demuxer.get().setSeekingTimeEditor(new CodedSampleTrimmer(startTimeUs, endTimeUs));
            }
            final DefaultMediaExtractor mediaExtractor = demuxer.get();
            // Scans source ports until findSourcePort returns null. Only the first video track and
            // the first supported audio track are kept. For tracks video, unsupported audio,
            // audio, the video index becomes 0 and the audio index 2.
            for (int i = 0; ; ++i) {
                if (null == mediaExtractor.findSourcePort(i)) break;

                final MediaFormat format = mediaExtractor.getOutputFormat(i);
                final String mime = format.getString(MediaFormat.KEY_MIME);

                if (MediaFormatSupport.isVideoMime(mime)) {
                    if (null == videoInputFormat) {

                        videoInputTrackIndex = i;
                        videoInputFormat=format;

                    } else {
                        Log.warnFormat(TAG, "video stream ignored: index=%d %s", i, mime);
                    }
                } else if(MediaFormatSupport.isAudioMime(mime)) {
                    if (!MediaFormatSupport.isSupportedAudioMime(mime)) {
                        // The supplier defers building the format string until the tracker needs
                        // it.
                        tracker.reportLazy("UNSUPPORTED_AUDIO_FORMAT", "", () -> {
                            return format.toString();
                        });
                        Log.warnFormat(TAG, "unsupported audio stream ignored: index=%d %s", i, mime);
                    } else if (null == audioInputFormat) {
                            audioInputFormat=format;
                            audioInputTrackIndex = i;
                    } else {
                        Log.warnFormat(TAG, "audio stream ignored: index=%d %s", i, mime);
                    }
                }
            }

            // audio
            if (audioInputTrackIndex >= 0) {
                // Audio is read by a second, untracked demuxer opened on the same input, so audio
                // samples are pulled apart from the video demuxer.
                if (null == audioDemuxer) {
                    audioDemuxer = graph.addNode(NODE_AUDIO_DEMUXER, "AudioDemuxer", (host) -> {
                        return createDemuxer(looper, host);
                    });
                    audioDemuxer.get().open(this.inputLocator);
                    if (hasStartTime()) audioDemuxer.get().setSeekingTimeEditor(new CodedSampleTrimmer(startTimeUs, endTimeUs));
                }

                if (null == audioQueue) {
                    audioQueue = graph.addNode(NODE_AUDIO_QUEUE, "AudioQueue", (host) -> {
                        return createByteBufferQueue(host);
                    });

                    // The buffer size comes from the audio format's max input size, or 1 MiB when
                    // the helper falls back to its default. The queue's start time is the negated
                    // trim start, so a start of 2,000,000 µs becomes -2,000,000.
                    int audioBufferSize = MediaFormatSupport.getMaxInputSize(audioInputFormat, AUDIO_BUFFER_SIZE);
                    ((AllocateByteBufferSampleQueue)audioQueue.get()).setBufferSize(audioBufferSize);

                    ((AllocateByteBufferSampleQueue) audioQueue.get()).setStartTime(-startTimeUs);
                    // Audio track port of the audio demuxer feeds input port 0 of the queue.
                    graph.connect(audioDemuxer, audioInputTrackIndex, audioQueue, 0);
                }
            }

            // video
            if (videoInputTrackIndex >= 0) {
                // Compressed video samples go from the main demuxer's video port into a queue in
                // front of the decoder.
                if (null == inputVideoQueue) {
                    inputVideoQueue = graph.addNode(NODE_VIDEO_DECODER_INPUT, "VideoD_In", (host) -> {
                        return createUseBufferQueue(host);
                    });
                    graph.connect(demuxer, videoInputTrackIndex, inputVideoQueue, 0);
                }

                if (null == outputSurfaceQueue) {
                    // The decoder output queue works on graphics command queue 0; with a trim set,
                    // a FrameTrimmer limits the decoded frames to the range.
                    final DefaultCommandQueue decoderQueue = graphicsDevice.getQueue(0);
                    outputSurfaceQueue = graph.addNode(NODE_VIDEO_DECODER_OUTPUT, "VideoD_Out", (host) -> {
                        return createDecoderTextureQueue(decoderQueue, host);
                    });
                    if (hasStartTime()) outputSurfaceQueue.get().setTimeEditor(new FrameTrimmer(startTimeUs, endTimeUs));
                }

                final Surface decoderOutputSurface = outputSurfaceQueue.get().getInputSurface();
                // The decoder cannot be configured without an output surface, so building stops
                // here.
                if (null == decoderOutputSurface) return 0;

                // The decoder renders straight to the texture queue's surface; no crypto object
                // and flags 0 configure it as a decoder.
                if (null == decoder) {
                    final String decoderMime = videoInputFormat.getString(MediaFormat.KEY_MIME);
                    final MediaCodec mediaCodec = MediaCodec.createDecoderByType(decoderMime);
                    mediaCodec.configure(videoInputFormat, decoderOutputSurface, null, 0);

                    final MediaCodecContext decoderContext = new MediaCodecContext(mediaCodec, videoInputFormat);

                    decoder = graph.addNode(NODE_VIDEO_DECODER, "VideoD", (host) -> createVideoDecoder(looper, decoderContext, host));

                    // Policy bit 2 applies DECODE_TIMEOUT_US (10) as the decoder's PTS offset.
                    if (0 != (policies & 2)) {
                        decoder.get().setPtsOffset(DECODE_TIMEOUT_US);
                    }

                    graph.connect(inputVideoQueue, 0, decoder, 0);
                    graph.connect(decoder, 0, outputSurfaceQueue, 0);
                }

                // The encoder is created before the scaler because the scaler needs the encoder's
                // input format and input surface.
                if (null == videoEncoder) {
                    videoEncoder = addVideoEncoder(graph, encoderLooper, videoInputFormat);
                }
                final MediaFormat videoEncoderInputFormat;
                final Supplier<SurfaceToImage> surfaceToImage;
                final Surface encoderInputSurface;
                // A MediaCodecEncoder exposes its own input surface. Any other encoder is cast to
                // FFVideoEncoder and fed through a SurfaceToImage node whose surface the scaler
                // draws into; another type would make the cast throw ClassCastException.
                if (videoEncoder.get() instanceof MediaCodecEncoder) {
                    final MediaCodecEncoder encoder = (MediaCodecEncoder) videoEncoder.get();
                    videoEncoderInputFormat = encoder.getInputFormat();
                    videoOutputFormat = encoder.getOutputFormat();
                    encoderInputSurface = encoder.getInputSurface();
                    surfaceToImage = null;
                } else {
                    final FFVideoEncoder encoder = (FFVideoEncoder) videoEncoder.get();
                    videoEncoderInputFormat = encoder.getInputFormat();
                    videoOutputFormat = encoder.getOutputFormat();

                    Supplier<SurfaceToImage> cvt = graph.findNode(NODE_VIDEO_ENCODER_INPUT);
                    if (null == cvt) {
                        cvt = graph.addNode(NODE_VIDEO_ENCODER_INPUT, "VideoE/In", (host) -> {
                            return createSurfaceToImage(host);
                        });
                        graph.connect(cvt, 0, videoEncoder, 0);
                        // The converter is configured once, when it is first added, using the
                        // encoder's input format.
                        cvt.get().configure(videoEncoderInputFormat, 2);
                    }
                    encoderInputSurface = cvt.get().getInputSurface();
                    surfaceToImage = cvt;
                }

                // Encoded video passes through a ByteBufferSampleLink, which is later connected to
                // the muxer's video track.
                if (null == videoMuxer) {
                    videoMuxer = graph.addNode(NODE_VIDEO_ENCODER_OUTPUT, "VideoE_Out", (host) -> {
                        return createByteBufferLink(host);
                    });
                    graph.connect(videoEncoder, 0, videoMuxer, 0);
                }

                // Without an encoder input surface the scaler has no target, so building stops.
                if (null == encoderInputSurface) return 0;

                // The scaler draws decoded textures into the encoder input surface, on graphics
                // command queue 0 like the decoder queue.
                if (null == videoScaler) {
                    final DefaultCommandQueue scalerQueue = graphicsDevice.getQueue(0);
                    videoScaler = graph.addNode(NODE_VIDEO_SCALER, "VideoScaler", (host) -> {
                        return createVideoScaler(scalerQueue, host);
                    });

                    videoScaler.get().setOutputSurface(encoderInputSurface);

                    // With the media policy flag, the source colour description is used for both
                    // input and output, so the scaler keeps colours as they are.
                    if (MediaPolicySupport.isMediaPolicyFlagSet(policies)) {
                        final ColorDescription colorDescription = MediaFormatSupport.getColorDescription(videoInputFormat);
                        videoScaler.get().setSourceColor(colorDescription);
                        videoScaler.get().setOutputColor(colorDescription);
                    }

                    this.configureScaler(videoScaler.get(), videoInputFormat, videoEncoderInputFormat);

                    // The scaler's output goes to the converter for the FF path, or straight to
                    // the encoder on the MediaCodec path.
                    graph.connect(outputSurfaceQueue, 0, videoScaler, 0);

                    if (null != surfaceToImage) {
                        graph.connect(videoScaler, 0, surfaceToImage, 0);
                    } else {
                        graph.connect(videoScaler, 0, videoEncoder, 0);
                    }
                }
            }

            // A video track whose encoder output format is not known yet would leave the muxer
            // without a video track, so the muxer is not created.
            if (null != videoInputFormat && null == videoOutputFormat) {
                return 0;
            }

            // Video is added to the muxer before audio. The report track is the video track, or
            // the audio track when no video exists.
            if (null == muxer) {
                muxer = graph.addNode(ID_MUXER, "Muxer", (host) -> {
                    return createMuxer(looper, host);
                });

                int videoOutputTrackIndex = -1;
                if (null != videoOutputFormat) {
                    videoOutputTrackIndex = ((DefaultMediaMuxer) muxer.get()).addTrack(videoOutputFormat);
                    graph.connect(videoMuxer, 0, muxer, videoOutputTrackIndex);
                }

                int reportTrackId = videoOutputTrackIndex;
                if (null != audioInputFormat) {
                    // use audio format as input, without transcode.
                    int audioOutputTrackIndex = ((DefaultMediaMuxer) muxer.get()).addTrack(audioInputFormat);
                    if (videoOutputTrackIndex < 0) reportTrackId = audioOutputTrackIndex;
                    graph.connect(audioQueue, 0, muxer, audioOutputTrackIndex);
                }

                ((DefaultMediaMuxer) muxer.get()).setReportTrackId(reportTrackId);
            }
        }
        return 0;
    }

    /**
     * Maps the source crop to the encoder frame. Example: no crop, a 1280x720 source and a
     * 1280x720 output without crop keys give image layout 1280, 720, 0, 0, 1280, 720 and output
     * layout 1280, 720, 0, 0, 1280, 720.
     */
    private void configureScaler(VideoScaler videoScaler, MediaFormat videoInputFormat, MediaFormat videoOutputFormat) {
        // Rotation comes from the input's "rotation-degrees" key, 0 when absent.
        videoScaler.setRotation(MediaFormatSupport.getInteger(videoInputFormat, "rotation-degrees", 0));

        final int w = videoOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
        final int h = videoOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        final int cl = MediaFormatSupport.getCropLeft(videoOutputFormat, 0);
        final int ct = MediaFormatSupport.getCropTop(videoOutputFormat, 0);
        // The crop's right and bottom edges are inclusive and default to the last column and row;
        // one is added to each, so they end the output layout.
        final int cr = MediaFormatSupport.getCropRight(videoOutputFormat, w - 1) + 1;
        final int cb = MediaFormatSupport.getCropBottom(videoOutputFormat, h - 1) + 1;
        int srcW = MediaFormatSupport.getOrientedWidth(videoInputFormat);
        int srcH = MediaFormatSupport.getOrientedHeight(videoInputFormat);
        // Source crop edges are exclusive, unlike the output crop; a right or bottom of 0 means
        // the full oriented width or height.
        int srcL = cropRect.left;
        int srcT = cropRect.top;
        int srcR = cropRect.right!=0?cropRect.right:srcW;
        int srcB = cropRect.bottom!=0?cropRect.bottom:srcH;

        videoScaler.setImageLayout(srcW, srcH, srcL, srcT, srcR, srcB);
        // The output layout takes a width and height, not edges. A crop of 16..1263 yields a width
        // of 1248.
        videoScaler.setOutputLayout(w, h, cl, ct, cr - cl, cb - ct);
        // Pixel format is read from "ff-pixel-format", -1 when the key is absent.
        videoScaler.setFormat(MediaFormatSupport.getInteger(videoOutputFormat, "ff-pixel-format", -1));
    }

    /**
     * Picks the encoded size: the crop size when both crop width and height are nonzero, otherwise
     * the oriented source size; nonzero videoWidth or videoHeight then replace each dimension
     * separately. Example: crop 100,0,740,480 gives 640x480, and setVideoSize(320, 0) turns it
     * into 320x480.
     */
    private Supplier<? extends MediaNode> addVideoEncoder(MediaGraph graph, Looper looper, MediaFormat videoInputFormat) throws Throwable {

        int width = cropRect.width();
        int height = cropRect.height();
        if (0 != width)  {
            if (0 == height) {
                width = MediaFormatSupport.getOrientedWidth(videoInputFormat);
                height = MediaFormatSupport.getOrientedHeight(videoInputFormat);
            }
        } else {
            width = MediaFormatSupport.getOrientedWidth(videoInputFormat);
            height = MediaFormatSupport.getOrientedHeight(videoInputFormat);
        }

        if (0 != videoWidth) width = videoWidth;
        if (0 != videoHeight) height = videoHeight;

        // The "video/raw" format only carries size and colour to the encoder factory, which
        // returns the encoder context.
        final MediaFormat videoOutputFormat = MediaFormat.createVideoFormat("video/raw", width, height);
        if (MediaPolicySupport.isMediaPolicyFlagSet(policies)) {
            MediaFormatSupport.copyColorInfo(videoOutputFormat, videoInputFormat);
        } else {
            // Without the media policy flag, the output is tagged bt470bg with limited range
            // regardless of the source colour.
            videoOutputFormat.setString("ff-colorspace", "bt470bg");
            videoOutputFormat.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_LIMITED);
        }

        final Object encoderContext = encoderFactory.createEncoder(videoOutputFormat);

        // The node factory is chosen by the context type; a non-MediaCodecContext is cast to
        // VideoEncoderContext in createFFVideoEncoder.
        if (encoderContext instanceof MediaCodecContext) {
            return graph.addNode(NODE_VIDEO_ENCODER, "VideoE", (host) -> {
                return createVideoEncoder(looper, encoderContext, host);
            });

        } else {
            return graph.addNode(NODE_VIDEO_ENCODER, "VideoE", (host) -> {
                return createFFVideoEncoder(looper, encoderContext, host);
            });
        }
    }

    /**
     * Node factories passed to graph.addNode; each builds a node around the host supplied by the
     * graph.
     */
    static final DefaultMediaExtractor createDemuxer(Looper looper, MediaNodeHost host) throws Throwable {
        return new DefaultMediaExtractor(host, looper);
    }

    /**
     * Unlike createDemuxer, passes the policies and the tracker to the extractor.
     */
    final DefaultMediaExtractor createTrackedDemuxer(Looper looper, MediaNodeHost host) throws Throwable {
        return new DefaultMediaExtractor(host, looper, policies, tracker);
    }

    static final FFVideoEncoder createFFVideoEncoder(Looper looper, Object encoderContext, MediaNodeHost host) throws Throwable {
        return new FFVideoEncoder(host, looper, (VideoEncoderContext) encoderContext, FF_ENCODER_QUEUE_SIZE);
    }

    static final ByteBufferSampleLink createByteBufferLink(MediaNodeHost host) throws Throwable {
        return new ByteBufferSampleLink(host);
    }

    static final AllocateByteBufferSampleQueue createByteBufferQueue(MediaNodeHost host) throws Throwable {
        return new AllocateByteBufferSampleQueue(host);
    }

    static final DecoderTextureQueue createDecoderTextureQueue(DefaultCommandQueue queue, MediaNodeHost host) throws Throwable {
        return new DecoderTextureQueue(host, queue);
    }

    static final SurfaceToImage createSurfaceToImage(MediaNodeHost host) throws Throwable {
        return new SurfaceToImage(host);
    }

    /**
     * outputLocator and muxerTracker are read now, so setOutputFile, setOutputUri and
     * setMuxerTracker take effect only if called before the muxer node is added.
     */
    final DefaultMediaMuxer createMuxer(Looper looper, MediaNodeHost host) throws Throwable {
        final DefaultMediaMuxer muxer = new DefaultMediaMuxer(host, looper, this.outputLocator, tracker, policies);
        muxer.setMuxerTracker(muxerTracker);
        return muxer;
    }

    final MediaCodecDecoder createVideoDecoder(Looper looper, MediaCodecContext context, MediaNodeHost host) throws Throwable {
        return new MediaCodecDecoder(host, looper, context, true, policies);
    }

    final DefaultVideoEncoder createVideoEncoder(Looper looper, Object encoderContext, MediaNodeHost host) throws Throwable {
        return new DefaultVideoEncoder(host, looper, (MediaCodecContext) encoderContext, policies);
    }

    final VideoScaler createVideoScaler(DefaultCommandQueue queue, MediaNodeHost host) throws Throwable {
        return new VideoScaler(host, queue, draw2D, policies);
    }

    static final UseBufferSampleQueue createUseBufferQueue(MediaNodeHost host) throws Throwable {
        return new UseBufferSampleQueue<>(host);
    }

    /**
     * Reposts pipeline errors to the callback handler, so Callback.onError runs there.
     */
    final void onError(MediaPipelineException e) {
        callbackHandler.post(
                () -> {
                    notifyError(e);
                }
        );
    }

    /**
     * Registered as the pipeline close callback only in asynchronous stop mode.
     */
    final void onPipelineStopped() {
        quitThreads();
    }

    /**
     * Reached only through the post in quitThreads, so the join and device release run on the
     * callback handler thread.
     */
    final void onPipelineClosed() {
        releaseResources();
    }

    private boolean hasStartTime() {
        return Long.MIN_VALUE != startTimeUs;
    }

    // policy flag 0x40000000 enables the asynchronous stop and close sequence
    private boolean isAsyncStopEnabled() {
        return 0 != (policies & 0x40000000);
    }

    private void notifyError(MediaPipelineException e) {

        if (null != callback) callback.onError(this, e);
    }

    final void onCompletion() {
        callbackHandler.post(
                () -> {
                    notifyComplete();
                }
        );
    }

    final void notifyComplete() {
        if (null != callback) callback.onComplete(this);
    }


    final void onProgress(final float progress) {
        callbackHandler.post(
                () -> {
                    notifyProgress(progress);
                }
        );
    }

    final void notifyProgress(float progress) {
        dispatchProgress(progress);
    }

    private void dispatchProgress(float progress) {
        if (null == progressCallback) return;

        // Divides progress by the trim length in seconds and clamps the result to [0, 1]. Example:
        // trim 0 to 10,000,000 µs is 10 s, so a progress of 2.5 reports 0.25.
        final float value = MathUtils.clamp(progress / ((endTimeUs - startTimeUs) / 1e6f), 0f, 1.0f);
        // The report always carries NODE_DEMUXER (0) as its index.
        progressCallback.onProgress(this, NODE_DEMUXER, value);
    }

    @Override
    public void onNodeProgress(MediaPipeline pipeline, Supplier<?> node, float progress) {
        // only the muxer's progress is reported
        final int nodeId = pipeline.getNodeID(node);
        if (ID_MUXER != nodeId) return;

        onProgress(progress);
    }

    @Override
    public void onNodeComplete(MediaPipeline pipeline, Supplier<?> node, int nodeId) {
        // Any node completing stops the pipeline and reports completion to the client.
        pipeline.stop();
        onCompletion();
    }

    @Override
    public void onStateTransition(MediaPipeline pipeline) {
    }

    @Override
    public void onError(MediaPipeline pipeline, MediaPipelineException exception) {
        onError(exception);
    }

    @Override
    public void close() {
        // Once the pipeline thread has ended, close does nothing.
        if (!thread.isAlive()) return;

        handler.sendEmptyMessage(WHAT_CLOSE);
        // In synchronous mode the caller's thread waits in releaseResources for MediaTX to end
        // after it handles WHAT_CLOSE.
        if (!isAsyncStopEnabled()) {
            releaseResources();
        }
    }

    /**
     * Runs on MediaTX. In asynchronous mode the pipeline is stopped first and its close callback
     * quits the threads; otherwise the threads are quit right after close.
     */
    private void closePipeline(){
        if (isAsyncStopEnabled()) {
            pipeline.stop();
        }
        pipeline.close();

        if (!isAsyncStopEnabled()) {
            quitThreads();
        }
    }

    /**
     * In asynchronous mode resource release is posted to the callback handler before the threads
     * are asked to quit.
     */
    private void quitThreads() {
        if (isAsyncStopEnabled()) {
            callbackHandler.post(() -> {
                onPipelineClosed();
            });
        }
        // Both threads are asked to quit, including the encoder thread when it was never used.
        ThreadCompat.quit(thread);
        ThreadCompat.quit(encoderThread);
    }

    private void releaseResources() {
        try {
            // Waits at most 1000 ms for the pipeline thread; an interrupt is reported and the
            // check below still runs.
            thread.join(1000);
        } catch (InterruptedException e) {
            tracker.reportThrowable(e);
        }
        // If the thread is still alive after the wait, the graphics device stays acquired.
        if (!thread.isAlive()) {
            // the pipeline thread has terminated in time
            graphicsDevice.release();
        }
        Log.i(TAG, "pipeline closed");
    }

    private void doStart() {
        // Runs on MediaTX; the pipeline then calls buildGraph through its graph client.
        pipeline.start();
    }

    private void doStop() {
        pipeline.stop();
    }

    /**
     * Cancelling stops the pipeline exactly as doStop does.
     */
    private void doCancel() {
        pipeline.stop();
    }

    public void setInputUri(Context context, Uri uri) {
        inputLocator = new DefaultDataLocator(context, uri);
    }

    public void setInputFile(File file) {
        inputLocator = new DefaultDataLocator(file);
    }

    /**
     * Microseconds. The trimmers and progress scaling use both values; setting this also enables
     * trimming through hasStartTime.
     */
    public void setTrimRange(long startTimeUs, long endTimeUs) {
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }

    /**
     * Right and bottom are exclusive edges, as in android.graphics.Rect.
     */
    public void setCropRect(int left, int top, int right, int bottom) {
        this.cropRect.set(left, top, right, bottom);
    }

    /**
     * A zero in either dimension keeps the size from the crop or the source for that dimension
     * only.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /**
     * Both methods run on the callback handler, not the pipeline thread.
     */
    public interface Callback {
        void onComplete(DefaultMediaTranscoder transcoder);

        void onError(DefaultMediaTranscoder processor, MediaPipelineException exception);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setProgressCallback(OnProgressCallback<? super DefaultMediaTranscoder> callback) {
        this.progressCallback = callback;
    }

    public void setMuxerTracker(MediaMuxerTracker muxerTracker) {
        this.muxerTracker = muxerTracker;
    }

    /**
     * Asynchronous: posts WHAT_CANCEL to MediaTX, where the pipeline is stopped.
     */
    public void cancel() {
        handler.sendEmptyMessage(WHAT_CANCEL);
    }

}
