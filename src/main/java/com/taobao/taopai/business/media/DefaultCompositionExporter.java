/*
 * Exports a project's composition to one media file by building a media graph that runs on a
 * dedicated render thread. start() fetches a snapshot video track in the background, then the
 * pipeline calls buildGraph, which adds demuxers, decoders, a GL compositor, encoders, an optional
 * audio mixer and a muxer. Every builder looks a node up by ID before adding it, so a repeat call
 * only adds what an earlier call could not finish. Pipeline callbacks become messages on the
 * handler of the thread that created the exporter, which passes progress, duration, errors and
 * completion to the listeners. After completion, cancellation or failure, a release message closes
 * the pipeline and quits both worker threads.
 */
package com.taobao.taopai.business.media;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.taobao.taopai.media.EncoderFactory;
import com.taobao.taopai.media.MediaCodecContext;
import com.taobao.taopai.media.ff.AVSupport;
import com.taobao.taopai.media.ff.VideoEncoderContext;
import com.taobao.taopai.media.ff.lavfi.AVFilterGraphBuilder;
import com.taobao.taopai.media.ff.lavfi.AudioBufferSink;
import com.taobao.taopai.media.ff.lavfi.AudioBufferSource;
import com.taobao.taopai.media.ff.lavfi.AudioMix;
import com.taobao.taopai.media.ff.lavfi.AudioOutputFormat;
import com.taobao.taopai.media.ff.lavfi.AudioVolume;
import com.taobao.taopai.mediafw.MediaGraph;
import com.taobao.taopai.mediafw.MediaNode;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaPipeline;
import com.taobao.taopai.mediafw.MediaPipelineClient;
import com.taobao.taopai.mediafw.MediaPipelineException;
import com.taobao.taopai.mediafw.impl.AudioRangeRepeater;
import com.taobao.taopai.mediafw.impl.AudioRepeater;
import com.taobao.taopai.mediafw.impl.AudioSampleExchange;
import com.taobao.taopai.mediafw.impl.ByteBufferSampleLink;
import com.taobao.taopai.mediafw.impl.DecoderTextureQueue;
import com.taobao.taopai.mediafw.impl.DefaultAudioEncoder;
import com.taobao.taopai.mediafw.impl.DefaultMediaExtractor;
import com.taobao.taopai.mediafw.impl.DefaultMediaMuxer;
import com.taobao.taopai.mediafw.impl.DefaultMediaPipeline;
import com.taobao.taopai.mediafw.impl.DefaultVideoEncoder;
import com.taobao.taopai.mediafw.impl.FFVideoEncoder;
import com.taobao.taopai.mediafw.impl.FilterGraphRunner;
import com.taobao.taopai.mediafw.impl.MediaCodecDecoder;
import com.taobao.taopai.mediafw.impl.SurfaceToImage;
import com.taobao.taopai.mediafw.impl.UseBufferSampleQueue;
import com.taobao.taopai.mediafw.plugin.VideoCompositor;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.GraphicsDevice;
import com.taobao.taopai.stage.AbstractCompositor;
import com.taobao.taopai.tracking.VideoExportStatisticsCollector;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.android.media.DefaultDataLocator;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.api.function.Function;
import com.taobao.tixel.api.function.Supplier;
import com.taobao.tixel.api.media.CompositionExporter;
import com.taobao.tixel.api.media.OnEventCallback;
import com.taobao.tixel.api.media.OnProgressCallback;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.TimeEdit;
import com.taobao.tixel.dom.v1.TimeRangeTimeEdit;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.VideoTrack;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.nle.DefaultProject;
import com.taobao.tixel.nle.ProjectCompat;
import com.taobao.tixel.reactivex.AsyncTaskSchedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;

@RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
public class DefaultCompositionExporter extends CompositionExporter implements Handler.Callback, MediaPipelineClient {
	private static final String TAG = "CompositionExporter";
	/**
	 * Message codes shared by both handlers: MSG_START, MSG_STOP and MSG_RELEASE go to workHandler
	 * on the render thread, and the rest go to eventHandler on the creating thread.
	 */
	private static final int WHAT_ERROR = 19;
	private static final int MSG_START = 1;
	private static final int MSG_STOP = 2;
	private static final int MSG_RELEASE = 3;
	private static final int MSG_EXPORT_END = 16;
    /**
     * Has the same value as MSG_EXPORT_END, so handleMessage treats messages sent under this name
     * as MSG_EXPORT_END and calls notifyExportEnd.
     */
    private static final int MSG_EXPORT_END_ALT = 16;
	private static final int MSG_PROGRESS = 17;
	private static final int MSG_DURATION = 18;
	private static final int MSG_SNAPSHOT_ERROR = 20;
	/**
	 * Node IDs are the keys passed to MediaGraph.findNode and addNode; a node found under its ID
	 * is reused rather than added again, which is what lets buildGraph run more than once.
	 */
	private static final int ID_MUXER = 0;
	private static final int ID_VIDEO_COMPOSITOR = 1;
	private static final int ID_VIDEO_DEMUXER = 40;
	private static final int ID_VIDEO_IN = 41;
	private static final int ID_VIDEO_DECODER = 42;
	private static final int ID_VIDEO_DECODER_OUT = 3;
	private static final int ID_VIDEO_ENCODER_MC = 5;
	private static final int ID_VIDEO_ENCODER_OUT = 6;
	private static final int ID_VIDEO_ENCODER_IN = 7;
	/**
	 * audio track 0
	 */
	private static final int ID_AUDIO_DEMUXER0 = 10;
	private static final int ID_AUDIO_IN0 = 11;
	private static final int ID_AUDIO_DECODER0 = 12;
	/**
     * audio track 1
     */
	private static final int ID_AUDIO_DEMUXER1 = 20;
	private static final int ID_AUDIO_IN1 = 21;
	private static final int ID_AUDIO_DECODER1 = 22;
	private static final int ID_AUDIO_EXCHANGE = 30;
	private static final int ID_AUDIO_DOUT0 = 31;
	private static final int ID_AUDIO_DOUT1 = 32;
	private static final int ID_AUDIO_MIXER = 33;
	private static final int ID_AUDIO_ENCODER_IN = 34;
	private static final int ID_AUDIO_ENCODER = 35;
	private static final int ID_AUDIO_ENCODER_OUT = 36;

	/**
	 * flags accepted by the constructor
	 */
	public @interface Flags {
	}

	/**
	 * When set, the video encoder node runs on encoderThread's looper instead of the render
	 * looper.
	 */
	public static final int FLAG_VIDEO_ENCODER_THREAD = 1 << 0;
	/**
	 * When set, the video decoder gets a presentation-time offset of TIMESTAMP_STEP_US.
	 */
	public static final int FLAG_FIX_VIDEO_TIMESTAMP = 1 << 1;

	private final GraphicsDevice graphicsDevice;
	/**
	 * Bound to the looper of the thread that calls the constructor, so listener callbacks and the
	 * state read by notifyExportEnd are handled on that thread.
	 */
	private final Handler eventHandler;
	private final VideoExportStatisticsCollector statisticsCollector;
	private final int flags;

    private AudioTrack audioTrack;
    /**
     * Export duration in seconds; it stays at 1 until a MSG_DURATION message arrives, and
     * setDuration never lets it drop below 1.
     */
    private float duration = 1;
    private final Function<DefaultCommandQueue, AbstractCompositor> compositorFactory;
    private final int encodeQuality;
    private DefaultDataLocator dataLocator;
    /**
     * Runs on renderThread, the same looper that drives mediaPipeline, so pipeline start, stop and
     * close happen on the pipeline's own thread.
     */
    private final Handler workHandler;
    private int mVideoWidth;
    private int mVideoHeight;
	private final HandlerThread renderThread;
	/**
	 * Kept as a field so onNodeProgress can match the muxer by reference when it classifies
	 * progress reports.
	 */
	private Supplier<DefaultMediaMuxer> muxerNode;
    private final DefaultProject project;
    private final DefaultMediaPipeline mediaPipeline;
    private final TixelDocument document;
    private VideoTrack videoTrack;
    private OnProgressCallback<CompositionExporter> progressListener;
    private OnEventCallback<CompositionExporter, String> successListener;
    private OnEventCallback<CompositionExporter, Throwable> errorListener;
    /**
     * Non-null from start() until cancel(); start() returns early while it is set, so a second
     * start has no effect.
     */
    private Disposable subscription;
    private final EncoderFactory encoderFactory;
	/**
     * encoder thread
     * <p>its looper is used for the video encoder only when FLAG_VIDEO_ENCODER_THREAD is set</p>
     */
	private final HandlerThread encoderThread;
	/**
	 * The first recorded failure; notifyExportEnd checks it before cancelled, so a failure
	 * outranks a cancellation.
	 */
	private Throwable error;
	private boolean cancelled;
	/**
	 * Read by start() to choose the audio track and by createVideoCompositor; it has to be set
	 * before start() to reach either one.
	 */
	private int shardMask = -1;

	/**
	 * Takes the output size, encode quality and document from the project, starts both worker
	 * threads and binds the pipeline to the render looper. The pipeline's graph client is
	 * buildGraphForPipeline. encoderThread is started whether or not FLAG_VIDEO_ENCODER_THREAD is
	 * set, and releaseResources quits it either way.
	 */
	public DefaultCompositionExporter(
			GraphicsDevice graphicsDevice,
			DefaultProject project,
			Function<DefaultCommandQueue, AbstractCompositor> compositorFactory,
			VideoExportStatisticsCollector statisticsCollector,
			EncoderFactory encoderFactory,
			@Flags
					int flags) {
		// Handler(Callback) uses the calling thread's Looper, so the constructor has to run on a
		// thread that has one.
		this.eventHandler = new Handler(this);
		this.statisticsCollector = statisticsCollector;
		this.graphicsDevice = graphicsDevice;
		this.document = project.getDocument();
		this.project = project;
		this.compositorFactory = compositorFactory;
		this.mVideoWidth = document.getWidth();
		this.mVideoHeight = document.getHeight();
        this.encodeQuality = project.getVideoEncodeQuality();
        this.encoderFactory = encoderFactory;
        this.flags = flags;

		renderThread = new HandlerThread("Compz");
		renderThread.start();
		Looper renderLooper = renderThread.getLooper();

        this.workHandler = new Handler(renderLooper, this);

		encoderThread = new HandlerThread("Compz/Encoder");
		encoderThread.start();

        DefaultMediaPipeline mp = new DefaultMediaPipeline(renderLooper);
        mp.setPipelineClient(this);
        mp.setGraphClient((p, g) -> this.buildGraphForPipeline(p, g));
        this.mediaPipeline = mp;
	}

	/**
	 * Called on the main thread once the snapshot subscription emits. It stores the track and
	 * posts MSG_START to the render thread, which starts the pipeline and so triggers graph
	 * building.
	 */
	final void onVideoTrackReady(VideoTrack videoTrack) {
		this.setVideoTrack(videoTrack);
	}

	/**
	 * Runs on eventHandler's thread after the pipeline stops or the snapshot fails. The result
	 * code is -5 when an error was recorded, otherwise -4 when cancelled, otherwise 0. The success
	 * listener fires only when both error and cancelled are clear. It reads dataLocator, so an
	 * output must have been set.
	 */
	private void notifyExportEnd() {
		// notify end
		int ret = 0;
		if (null != error) {
		    ret = -5;
        }
		else if (cancelled) {
			ret = -4;
		}
		statisticsCollector.onExportEnd(this.dataLocator.toString(), ret, error);
		// call success listener
		if (!cancelled && error == null) {
            final OnEventCallback<CompositionExporter, String> callback = successListener;
            if (null != callback) {
                callback.onEvent(this, dataLocator.toString());
            }
		}
		// Release is sent to the render thread last, after statistics and listeners have seen the
		// result, because releasing closes the pipeline and quits the threads.
		this.workHandler.sendEmptyMessage(MSG_RELEASE);
	}

	/**
	 * Closes the pipeline before quitting the threads, because the pipeline's nodes run on those
	 * loopers. quitSafely lets messages already queued run first.
	 */
	private void releaseResources() {
		mediaPipeline.close();
		ThreadCompat.quitSafely(renderThread);
		ThreadCompat.quitSafely(encoderThread);
	}

	@Override
	public void onError(MediaPipeline mediaPipeline, MediaPipelineException e) {
		// Pipeline errors arrive on the render thread and are passed to eventHandler, so setError
		// and the error listener run on the creating thread.
		eventHandler.obtainMessage(WHAT_ERROR, e).sendToTarget();
	}

	/**
	 * Opens the video path once, then walks the demuxer's source ports from index 0 until
	 * findSourcePort returns null, keeping the first video and the first audio stream. When the
	 * walk ends it builds both ports; if either is not ready it returns 0 without adding the
	 * muxer, and a later call reuses the nodes already added. For example, ports [video, audio,
	 * audio] give videoTrackId 0 and audioTrackId0 1, and index 2 is logged and ignored.
	 */
	private int buildGraph(MediaPipeline p, MediaGraph g) throws Throwable {
		final Supplier<DefaultMediaExtractor> supplierVideoDemuxer = g.findNode(ID_VIDEO_DEMUXER);
		Supplier<DefaultMediaExtractor> videoDemuxer = supplierVideoDemuxer;
		final Looper renderLooper = this.renderThread.getLooper();
		final Looper encoderLooper;
		// The render looper is the fallback, so without the flag the video encoder shares the
		// thread of every other node.
		if (0 < (flags & FLAG_VIDEO_ENCODER_THREAD)) {
			encoderLooper = this.encoderThread.getLooper();
		}
		else {
			encoderLooper = renderLooper;
		}
		String path;
		MediaFormat audioFormat0 = null;
		MediaFormat videoFormat = null;
		int audioTrackId0 = -1;
		int videoTrackId = -1;
		int i = 0;
		if (null == videoDemuxer) {
			videoDemuxer = g.addNode(ID_VIDEO_DEMUXER, "VideoDemuxer", (host) -> createVideoDemuxer(renderLooper, host));
			path = this.videoTrack.getPath();
			videoDemuxer.get().openPath(path);
		}
		while (true) {
			if (null == videoDemuxer.get().findSourcePort(i)) {
				// The duration comes from the chosen video stream; for example, 12,500,000
				// microseconds becomes 12.5 seconds, and the same microsecond value sets the loop
				// length of the background audio.
				final long durationUs = MediaFormatSupport.getDuration(videoFormat, 0);
				float duration = durationUs / 1e6f;
				PortSpec video = buildVideoPort(g, videoDemuxer, videoTrackId, videoFormat, renderLooper, encoderLooper);
				PortSpec audio = buildAudioPort(g, audioTrackId0, audioFormat0, durationUs, renderLooper);
				// A null port means a surface or output format is not ready yet. The muxer is held
				// back because its tracks can only be added when it is created.
				if (null == video || null == audio) {
					return 0;
				}
				// setup muxer

				muxerNode = g.findNode(ID_MUXER);
                // Video is added first and becomes the report track. A PortSpec with a null format
                // means that stream is absent, and then no muxer track is added for it.
                if (null == muxerNode) {
                    muxerNode = g.addNode(ID_MUXER, "Muxer", (host) -> createMuxer(renderLooper, host));
                    if (null != video.format) {
                        int track = muxerNode.get().addTrack(video.format);
                        g.connect(video.node, 0, muxerNode, track);
                        muxerNode.get().setReportTrackId(track);
                    }
					if (null != audio.format) {
						int track = muxerNode.get().addTrack(audio.format);
						g.connect(audio.node, 0, muxerNode, track);
					}
                }

				// A float cannot travel in an int argument directly, so its bit pattern is sent
				// and handleMessage decodes it with Float.intBitsToFloat.
				eventHandler.obtainMessage(MSG_DURATION, Float.floatToIntBits(duration), 0).sendToTarget();
				return 0;
			}
			else {
				MediaFormat format = videoDemuxer.get().getOutputFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);

				if (MediaFormatSupport.isVideoMime(mime)) {
					if (null == videoFormat) {
						videoTrackId = i;
						videoFormat = format;
					}
					else {
						Log.warnFormat(TAG, "video stream ignored: index=%d %s",
								i, mime);
					}
				}
				else if (MediaFormatSupport.isAudioMime(mime)) {
					if (null == audioFormat0) {
						audioTrackId0 = i;
						audioFormat0 = format;
					}
					else {
						Log.warnFormat(TAG, "audio stream ignored: index=%d %s",
								i, mime);
					}
				}
			}
			i++;
		}
	}

	/**
	 * Result of buildVideoPort and buildAudioPort: the encoded output format for the muxer track
	 * plus the link node that feeds it. An instance with both fields null means the stream is
	 * absent, which the caller tells apart from a null return (not ready yet).
	 */
	private static class PortSpec {
		MediaFormat format;
		/**
		 * the output port
		 */
		Supplier<ByteBufferSampleLink> node;
	}

	/**
	 * Builds up to two decoded audio sources: source 0 is the video file's own audio (used only if
	 * it exists and the video track is not muted), and source 1 is the project's separate audio
	 * track (used only if it exists and is not muted). One source goes through a sample exchange
	 * and two go through the mixer before encoding. No source returns an empty PortSpec; an
	 * encoder, or an encoder output format, that is not ready returns null.
	 */
	private PortSpec buildAudioPort(MediaGraph g, int audioTrackId0, MediaFormat audioFormat0, long loopDuration, Looper renderLooper) throws Throwable {
		float volume0 = 1.0f;
		float volume1 = 1.0f;
		Supplier<MediaCodecDecoder> audioNode0 = g.findNode(ID_AUDIO_DECODER0);
		if (audioTrackId0 >= 0 && !this.videoTrack.isMute()) {
			Supplier<DefaultMediaExtractor> demuxer = g.findNode(ID_AUDIO_DEMUXER0);
			Supplier<UseBufferSampleQueue> inNode = g.findNode(ID_AUDIO_IN0);
			if (null == demuxer) {
				// Source 0 gets its own extractor on the same path as the video demuxer, so audio
				// and video are read independently.
				demuxer = g.addNode(ID_AUDIO_DEMUXER0, "AudioDemuxer0", (host) -> createAudioDemuxer0(renderLooper, host));
				demuxer.get().openPath(this.videoTrack.getPath());
			}
			if (null == inNode) {
				inNode = g.addNode(ID_AUDIO_IN0, "AudioIn0", (host) -> createAudioInputQueue0(host));
				g.connect(demuxer, audioTrackId0, inNode, 0);
			}
			if (null == audioNode0) {
				// The decoder is configured here without an output surface, because decoded audio
				// travels as byte buffers.
				MediaCodec decoder = MediaCodec.createDecoderByType(audioFormat0.getString(MediaFormat.KEY_MIME));
				decoder.configure(audioFormat0, null, null, 0);
				MediaCodecContext mediaCodecContext = new MediaCodecContext(decoder, audioFormat0);
				audioNode0 = g.addNode(ID_AUDIO_DECODER0, "AudioD0", (host) -> createAudioDecoder0(renderLooper, mediaCodecContext, host));
				g.connect(inNode, 0, audioNode0, 0);
			}
            // Only a source that is actually used replaces the default volume of 1.0 with its
            // track's volume.
            volume0 = this.videoTrack.getVolume();
		}
        Supplier<MediaCodecDecoder> audioNode1 = g.findNode(ID_AUDIO_DECODER1);
		if (audioTrack != null && !audioTrack.isMute()) {
			final Supplier<DefaultMediaExtractor> source = g.findNode(ID_AUDIO_DEMUXER1);
			final Supplier<UseBufferSampleQueue> queue = g.findNode(ID_AUDIO_IN1);
            String path = audioTrack.getPath();
			Supplier<DefaultMediaExtractor> demuxer = source;
			if (source == null) {
                demuxer = g.addNode(ID_AUDIO_DEMUXER1, "AudioDemuxer1", (host) -> createMediaExtractor(renderLooper, host));
                demuxer.get().openPath(path);
				// The time edit decides how the background audio is laid out over loopDuration. A
				// non-empty TimeRangeTimeEdit repeats only its range, and an empty range (start
				// not before end) installs no editor. Any other value, null included, makes
				// AudioRepeater play from the track's start time.
				final TimeEdit timeEdit = audioTrack.getTimeEdit();
			    if (timeEdit instanceof TimeRangeTimeEdit) {
                    final TimeRangeTimeEdit timeRangeTimeEdit = (TimeRangeTimeEdit) timeEdit;
                    if (timeRangeTimeEdit.getRangeStart() < timeRangeTimeEdit.getRangeEnd()) {
                        final AudioRangeRepeater repeater = new AudioRangeRepeater.Builder()
                            .setDuration(loopDuration)
                            .setAbsoluteTime(false)
                            .setRange(
                                    (long) (timeRangeTimeEdit.getRangeStart() * 1e6f),
                                    (long) (timeRangeTimeEdit.getRangeEnd() * 1e6f))
                            .build();
                        demuxer.get().setSeekingTimeEditor(repeater);
                    }
                }
                else {
                    final AudioRepeater repeater = new AudioRepeater((long) (audioTrack.getStartTime() * 1e6f), loopDuration);
                    demuxer.get().setSeekingTimeEditor(repeater);
                }
            }
            MediaFormat audioFormat1 = null;
            int audioTrackId1 = -1;
            int i = 0;
            // As in buildGraph, the source ports are walked until findSourcePort returns null, and
            // only the first audio stream is kept.
            while (true) {
            	if (null == demuxer.get().findSourcePort(i)) {
                    break;
				}
				else {
            		final MediaFormat format = demuxer.get().getOutputFormat(i);
            		final String mime = format.getString(MediaFormat.KEY_MIME);
            		if (MediaFormatSupport.isAudioMime(mime)) {
            			if (null == audioFormat1) {
            				audioTrackId1 = i;
            				audioFormat1 = format;
						}
            			else {
                            Log.warnFormat(TAG, "audio stream ignored: index=%d %s",
                                    i, mime);
                        }
					}
				}
                i++;
            }
            Supplier<UseBufferSampleQueue> queueNode = queue;
            if (null == queue)
            {
                queueNode = g.addNode(ID_AUDIO_IN1, "AudioIn1", (host) -> createAudioInputQueue1(host));
                g.connect(demuxer, audioTrackId1, queueNode, 0);
            }
			if (null == audioNode1) {
				MediaCodec decoder = MediaCodec.createDecoderByType(audioFormat1.getString(MediaFormat.KEY_MIME));
				decoder.configure(audioFormat1, null, null, 0);
				MediaCodecContext mediaCodecContext = new MediaCodecContext(decoder, audioFormat1);
				audioNode1 = g.addNode(ID_AUDIO_DECODER1, "AudioD1", (host) -> createMediaCodecDecoder(renderLooper, mediaCodecContext, host));
				g.connect(queueNode, 0, audioNode1, 0);
			}
			volume1 = audioTrack.getVolume();
		}
		Supplier<DefaultAudioEncoder> encoder = null;
		// Exactly one active decoder goes straight to the encoder through a sample exchange. Two
		// decoders need the mixer, which also applies the relative volume.
		if (audioNode0 != null || audioNode1 != null) {
            if (audioNode0 == null || audioNode1 == null) {
                final Supplier<MediaCodecDecoder> node0;
                if (audioNode0 != null) {
                    node0 = audioNode0;
                }
                else {
                    node0 = audioNode1;
                }
                encoder = buildAudioExchange(g, renderLooper, node0);
            }
            else {
                encoder = buildAudioMixer(g, renderLooper, audioNode0, audioNode1, volume0, volume1);
            }
		}
		else {
            // Neither source is active, so this empty PortSpec makes buildGraph add no audio track
            // to the muxer.
            return new PortSpec();
		}
        if (null == encoder) {
            return null;
        }

		Supplier<ByteBufferSampleLink> out = g.findNode(ID_AUDIO_ENCODER_OUT);
        if (out == null) {
            out = g.addNode(ID_AUDIO_ENCODER_OUT, "AudioEOut", (host) -> createAudioEncoderOutputLink(host));
            g.connect(encoder, 0, out, 0);
        }
        {
			// The encoder's output format is needed for the muxer track, so the port stays unready
			// until the encoder reports it.
			MediaFormat format = encoder.get().getOutputFormat();
			if (null == format) {
				Log.d(TAG, "audio encoder output format not ready");
				return null;
			}
			PortSpec port = new PortSpec();
			port.format = format;
			port.node = out;
			return port;
		}
	}

	/**
	 * Builds the video chain: demuxer, input queue, MediaCodec decoder rendering into a texture
	 * queue, GL compositor, then either a MediaCodec encoder surface directly or a SurfaceToImage
	 * in front of a non-MediaCodec encoder, then the encoder output link. The order follows
	 * surface dependencies: the decoder needs the texture queue's surface, and the compositor
	 * needs the encoder's input surface. A missing surface or output format returns null so a
	 * later call can continue.
	 */
	private PortSpec buildVideoPort(MediaGraph g, Supplier<DefaultMediaExtractor> videoDemuxer, int videoTrackId, MediaFormat videoFormat, Looper renderLooper, Looper encoderLooper) throws Throwable {
		if (videoTrackId < 0) {
		    Log.e(TAG, "no video track");
			// No video stream gives an empty PortSpec, so the muxer gets no video track.
			return new PortSpec();
		}
		Supplier<UseBufferSampleQueue> videoIn = g.findNode(ID_VIDEO_IN);
		Supplier<MediaCodecDecoder> videoDecoder = g.findNode(ID_VIDEO_DECODER);
		Supplier<DecoderTextureQueue> videoDecoderOut = g.findNode(ID_VIDEO_DECODER_OUT);
		Supplier<VideoCompositor> videoCompositor = g.findNode(ID_VIDEO_COMPOSITOR);
		Supplier<? extends MediaNode> videoEncoder = g.findNode(ID_VIDEO_ENCODER_MC);
		Supplier<ByteBufferSampleLink> videoEncoderOut = g.findNode(ID_VIDEO_ENCODER_OUT);
        if (null == videoIn) {
            videoIn = g.addNode(ID_VIDEO_IN, "VideoIn", (h) -> createVideoInputQueue(h));
            g.connect(videoDemuxer, videoTrackId, videoIn, 0);
        }
        if (null == videoDecoderOut) {
			videoDecoderOut = g.addNode(ID_VIDEO_DECODER_OUT, "VideoDOut", (h) -> createDecoderTextureQueue(h));
        }
        // The decoder is configured to render into this surface, so it has to exist before the
        // decoder is created.
        Surface decoderInput = videoDecoderOut.get().getInputSurface();
		if (null == decoderInput) {
			Log.d(TAG, "decoder output surface not ready");
			return null;
		}
		// create 1st decoder
		if (null == videoDecoder) {
			MediaCodec decoder = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
			decoder.configure(videoFormat, decoderInput, null, 0);
			MediaCodecContext mediaCodecContext = new MediaCodecContext(decoder, videoFormat);
			// Copied into a local because the lambda on the next line has a parameter named h, and
			// this keeps the field read in one place.
			final int flags = this.flags;
			videoDecoder = g.addNode(ID_VIDEO_DECODER, "VideoD", (h) -> createVideoDecoder(renderLooper, mediaCodecContext, h));
			if (0 != (FLAG_FIX_VIDEO_TIMESTAMP & flags)) {
				videoDecoder.get().setPtsOffset(TIMESTAMP_STEP_US);
			}
			g.connect(videoIn, 0, videoDecoder, 0);
			g.connect(videoDecoder, 0, videoDecoderOut, 0);
		}

		// create 1st encoder
		if (null == videoEncoder) {
			videoEncoder = addVideoEncoderNode(g, encoderLooper);
		}
		// the encoder output, which will be connected to the muxer
		if (null == videoEncoderOut) {
			videoEncoderOut = g.addNode(ID_VIDEO_ENCODER_OUT, "VideoEOut", (host) -> createVideoEncoderOutputLink(host));
			g.connect(videoEncoder, 0, videoEncoderOut, 0);
		}
		MediaFormat encoderOutputFormat = null;
		MediaFormat videoInputFormat = null;
		Supplier<SurfaceToImage> videoEncoderInput = null;
		Surface encoderInput = null;
		// Both encoder kinds share ID_VIDEO_ENCODER_MC. A MediaCodec encoder takes frames on its
		// own input surface. The other kind is fed through a SurfaceToImage node whose surface the
		// compositor draws into.
		if (videoEncoder.get() instanceof DefaultVideoEncoder) {
            DefaultVideoEncoder encoder = (DefaultVideoEncoder) videoEncoder.get();
			encoderInput = encoder.getInputSurface();
			encoderOutputFormat = encoder.getOutputFormat();
			videoInputFormat = encoder.getInputFormat();
		}
		else {
			FFVideoEncoder encoder = (FFVideoEncoder) videoEncoder.get();
			encoderOutputFormat = encoder.getOutputFormat();
			videoInputFormat = encoder.getInputFormat();
			videoEncoderInput = g.findNode(ID_VIDEO_ENCODER_IN);
			if (null == videoEncoderInput) {
				videoEncoderInput = g.addNode(ID_VIDEO_ENCODER_IN, "VideoE/In", (host) -> createSurfaceToImage(host));
				videoEncoderInput.get().configure(videoInputFormat, 1);
                g.connect(videoEncoderInput, 0, videoEncoder, 0);
			}
			encoderInput = videoEncoderInput.get().getInputSurface();
		}
		if (null == encoderInput) {
		    Log.d(TAG, "video compositor output surface not ready");
			return null;
		}
		// create 1st filter
		if (null == videoCompositor) {
			final DefaultCommandQueue queue = this.graphicsDevice.getQueue(0);
			videoCompositor = g.addNode(ID_VIDEO_COMPOSITOR, "VideoComp", (host) -> createVideoCompositor(queue, host));
			// The encoder's input format gives the pixel format under "ff-pixel-format"; -1 is
			// passed when that key is absent.
			final int format = MediaFormatSupport.getInteger(videoInputFormat, "ff-pixel-format", -1);
			videoCompositor.get()
					.setVideoSize(mVideoWidth, mVideoHeight)
                    .setOutputSurface(encoderInput)
                    .setInputIndex(format);
            // The compositor links to SurfaceToImage when that node exists; otherwise it links
            // straight to the MediaCodec encoder, whose surface it renders to.
            g.connect(videoDecoderOut, 0, videoCompositor, 0);
        	if (null != videoEncoderInput) {
        		g.connect(videoCompositor, 0, videoEncoderInput, 0);
        	}
        	else {
            	g.connect(videoCompositor, 0, videoEncoder, 0);
        	}
		}
		// This is checked after the compositor is wired so that all upstream nodes exist even
		// while the encoder has not yet reported its output format.
		if (null == encoderOutputFormat) {
			Log.d(TAG, "video encoder output format not ready");
			return null;
		}
		PortSpec port = new PortSpec();
		port.format = encoderOutputFormat;
		port.node = videoEncoderOut;
		return port;
	}

    /**
     * Describes one mixer input from a decoder's output format; the channel layout is derived from
     * the channel count, for example 2 channels gives the stereo layout from AVSupport.
     */
    private static AudioBufferSource addAudioSource(AVFilterGraphBuilder builder, MediaFormat format) {
        final int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        final int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        return builder.addBufferSource(sampleRate, 1, AVSupport.toChannelLayout(channelCount), channelCount);
    }

	/**
	 * Requests an encoder for a raw, surface-fed video format at the document's size. The
	 * factory's result type decides the node: a MediaCodecContext gives a DefaultVideoEncoder, and
	 * anything else is cast to VideoEncoderContext for an FFVideoEncoder. Both are stored under
	 * the same ID.
	 */
	private Supplier<? extends MediaNode> addVideoEncoderNode(MediaGraph g, Looper encoderLooper) throws Throwable {
		MediaFormat videoEncodeFormat = MediaFormat.createVideoFormat("video/raw", mVideoWidth, mVideoHeight);
		videoEncodeFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		videoEncodeFormat.setInteger("color-range", 2);
        videoEncodeFormat.setString("ff-colorspace", "bt470bg");
		Object encoderContext = encoderFactory.createEncoder(videoEncodeFormat);
		Supplier<? extends MediaNode> node;
		if (encoderContext instanceof MediaCodecContext) {
		    node = g.addNode(ID_VIDEO_ENCODER_MC, "VideoE/MC", (host) -> createVideoEncoder(encoderLooper, encoderContext, host));
        }
		else {
		    node = g.addNode(ID_VIDEO_ENCODER_MC, "VideoE/FF", (host) -> createFFVideoEncoder(encoderLooper, encoderContext, host));
        }
		return node;
	}

	/**
	 * Single-source audio path: decoder, then exchange, then encoder. The exchange is configured
	 * only while its source port is still unconnected, that is before the encoder is attached, and
	 * the encoder is created with the decoder's sample rate and channel count. Returns null until
	 * the decoder reports an output format.
	 */
	private Supplier<DefaultAudioEncoder> buildAudioExchange(MediaGraph g, Looper renderLooper, Supplier<MediaCodecDecoder> decoder) throws Throwable {
        Supplier<MediaNode> exchange = g.findNode(ID_AUDIO_EXCHANGE);
        if (exchange == null) {
            exchange = g.addNode(ID_AUDIO_EXCHANGE, "AudioExchange", (host) -> createAudioSampleExchange(renderLooper, host));
            g.connect(decoder, 0, exchange, 0);
        }
        final MediaFormat audioFormat = decoder.get().getOutputFormat();
        if (null == audioFormat) {
            Log.d(TAG, "audio decoder not ready");
            return null;
        }
        if (!g.isSourceConnected(exchange, 0)) {
            ((AudioSampleExchange) exchange.get()).configure(audioFormat);
        }

        return addAudioEncoder(g, renderLooper, exchange, audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE), audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
    }

	/**
	 * Creates the encoder at most once. Later calls return the existing node with its original
	 * format and connection, whatever rate and channel count they pass.
	 */
	private Supplier<DefaultAudioEncoder> addAudioEncoder(MediaGraph g, Looper renderLooper, Supplier<? extends MediaNode> source, int sampleRate, int channelCount) throws Throwable {
		Supplier<DefaultAudioEncoder> encoder = g.findNode(ID_AUDIO_ENCODER);
		if (null == encoder) {
            MediaFormat encOutFormat = MediaFormat.createAudioFormat("audio/raw",
                    sampleRate, channelCount
            );
            // The cast assumes the factory returns a MediaCodecContext for audio, unlike video,
            // which also accepts other encoder contexts.
            MediaCodecContext ctx = (MediaCodecContext) encoderFactory.createEncoder(encOutFormat);
            encoder = g.addNode(ID_AUDIO_ENCODER, "AudioE", (host) -> createAudioEncoder(renderLooper, ctx, host));
            g.connect(source, 0, encoder, 0);
        }
		return encoder;
    }

	/**
	 * build a audio mixer graph
	 */
	private Supplier<DefaultAudioEncoder> buildAudioMixer(
			MediaGraph g,
			Looper looper,
			Supplier<MediaCodecDecoder> decoder0,
			Supplier<MediaCodecDecoder> decoder1,
			float volume0,
			float volume1)
			throws Throwable {
		// Two-source path: each decoder feeds a byte-buffer link, both links go into a filter
		// graph that mixes and converts to the encoder's format, and the result reaches the
		// encoder through an input queue. Returns null until both decoders report output formats.
		Supplier<DefaultAudioEncoder> encoder = null;

		{
			Supplier<ByteBufferSampleLink> dout0 = g.findNode(ID_AUDIO_DOUT0);
			if (null == dout0) {
				dout0 = g.addNode(ID_AUDIO_DOUT0, "AudioDOut0", (host) -> createAudioDecoderOutputLink0(host));
				g.connect(decoder0, 0, dout0, 0);
			}
			Supplier<ByteBufferSampleLink> dout1 = g.findNode(ID_AUDIO_DOUT1);
			if (null == dout1) {
				dout1 = g.addNode(ID_AUDIO_DOUT1, "AudioDOut1", (host) -> createAudioDecoderOutputLink1(host));
				g.connect(decoder1, 0, dout1, 0);
			}
			MediaFormat audioFormat = decoder0.get().getOutputFormat();
			MediaFormat audioFormat1 = null;
			if (null == audioFormat) {
			    Log.d(TAG, "audio decoder 0 not ready");
				return null;
			}
			audioFormat1 = decoder1.get().getOutputFormat();
			if (null == audioFormat1) {
				Log.d(TAG, "audio decoder 1 not ready");
				return null;
			}
			{
				// add encoder
				Supplier<UseBufferSampleQueue> encoderInput = g.findNode(ID_AUDIO_ENCODER_IN);
				if (null == encoderInput) {
					encoderInput = g.addNode(ID_AUDIO_ENCODER_IN, "AudioEIn", (host) -> createAudioSampleQueue(host));
				}
				// Rate and channel count are passed as 0 here; the mixer's output rate and layout
				// are then taken from the encoder's reported input format, so the filter graph
				// converts to whatever the encoder accepts.
				encoder = addAudioEncoder(g, looper, encoderInput, 0, 0);
				MediaFormat encOutFormat = encoder.get().getInputFormat();
				Supplier<FilterGraphRunner> filterGraphRunnerNode = g.findNode(ID_AUDIO_MIXER);
				if (null == filterGraphRunnerNode) {
					// add filter
					AVFilterGraphBuilder builder = new AVFilterGraphBuilder();
                    AudioBufferSource source0 = addAudioSource(builder, audioFormat);
                    AudioBufferSource source1 = addAudioSource(builder, audioFormat1);

					// DURATION_SHORTEST ends the mix when the shorter input ends.
					AudioMix mixer = builder.addMix(AudioMix.DURATION_SHORTEST);
					float ratio = volume0;
					final AudioOutputFormat format = builder.addAudioFormat(
							encOutFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
							1,
							AVSupport.toChannelLayout(encOutFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)));
					final AudioBufferSink sink = builder.addBufferSink();
					// the quieter input is scaled relative to the louder one
					AudioBufferSource firstInput = source0;
					AudioBufferSource secondInput = source1;
					// Only the ratio of the two volumes enters the graph: the quieter input is
					// scaled by quieter divided by louder and the louder input is left unchanged.
					// For example, volume0 0.5 and volume1 1.0 give 0.5 on source0, while 0.8 and
					// 0.4 give 0.5 on source1. Equal volumes add no volume filter at all.
					if (volume0 != volume1) {
						if (volume0 > volume1) {
							ratio = volume1 / volume0;
							firstInput = source1;
							secondInput = source0;
						}
						else {
							ratio = volume0 / volume1;
						}
						AudioVolume volume = builder.addVolume(ratio);
						builder.link(firstInput, volume);
						builder.link(volume, mixer);
						builder.link(secondInput, mixer);
					}
					else {
						builder.link(source0, mixer);
						builder.link(source1, mixer);
					}
					builder.link(mixer, format);
					builder.link(format, sink);
					// The builder's text form is logged and becomes the graph definition run by
					// FilterGraphRunner.
					String filterGraph = builder.getString();
					Log.v(TAG, "audio mixer graph:");
					Log.v(TAG, filterGraph);
					filterGraphRunnerNode = g.addNode(ID_AUDIO_MIXER, "AudioMixer", (host) -> createFilterGraphRunner(looper, filterGraph, host));
					filterGraphRunnerNode.get().configureInput(0, encOutFormat, 1024);
					// The ports are initialized before the connections below, which attach to
					// input ports 0 and 1 and output port 0.
					filterGraphRunnerNode.get().initPorts();

					g.connect(dout0, 0, filterGraphRunnerNode, 0);
					g.connect(dout1, 0, filterGraphRunnerNode, 1);
					g.connect(filterGraphRunnerNode, 0, encoderInput, 0);
				}
			}
		}
		return encoder;
	}

	@Override
	public void setOutputFile(@NonNull File file) {
		dataLocator = new DefaultDataLocator(file);
	}

	public void setDataSource(@NonNull Context context, @NonNull Uri uri) {
		dataLocator = new DefaultDataLocator(context, uri);
	}

	@Override
	public void start() throws IllegalStateException {
	    if (null != this.subscription)
        {
            return;
        }

		// The audio track is resolved here with the current shardMask, so later changes to the
		// project's audio or the mask do not affect this export.
		statisticsCollector.onExportBegin(mVideoWidth, mVideoHeight);

		this.audioTrack = ProjectCompat.findAudioTrack(project, shardMask);

        // The snapshot is produced on a thread pool and delivered on the main thread; success
        // leads to MSG_START and failure ends the export with that error.
        subscription = project.getSnapshotVideoTrack().subscribeOn(AsyncTaskSchedulers.THREAD_POOL)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVideoTrackReady, (t) -> this.onSnapshotFailed(t));
    }

	final void onSnapshotFailed(Throwable t) throws Exception {
		Log.e(TAG, "failed to create snapshot video track", t);
        // Posted to eventHandler so that the failure is handled on the same thread as every other
        // end-of-export path.
        eventHandler.post(() -> onSnapshotError(t));
	}

	/**
	 * Records the error, runs the error listener and then finishes the export; the error makes the
	 * result code -5 and suppresses the success listener.
	 */
	final void onSnapshotError(Throwable t) {
		this.failExport(t);
	}

	private void setVideoTrack(VideoTrack videoTrack) {
		this.videoTrack = videoTrack;
		this.workHandler.sendEmptyMessage(MSG_START);
	}

	private void setDuration(float duration) {
		// Clamped so that getDuration never drops below 1; for example, a 0.4 second video reports
		// 1.0.
		this.duration = Math.max(duration, 1);
	}

    static final ByteBufferSampleLink createAudioDecoderOutputLink0(MediaNodeHost h) throws Throwable {
        return new ByteBufferSampleLink(h);
    }

    static final DefaultMediaExtractor createAudioDemuxer0(Looper looper, MediaNodeHost h) throws Throwable {
        return new DefaultMediaExtractor(h, looper);
    }

    static final MediaCodecDecoder createAudioDecoder0(Looper looper, MediaCodecContext mediaCodecContext, MediaNodeHost h) throws Throwable {
        return new MediaCodecDecoder(h, looper, mediaCodecContext, false);
    }

    static final UseBufferSampleQueue createAudioInputQueue1(MediaNodeHost h) throws Throwable {
        return new UseBufferSampleQueue<>(h);
    }

    static final UseBufferSampleQueue createAudioInputQueue0(MediaNodeHost h) throws Throwable {
        return new UseBufferSampleQueue<>(h);
    }

    static final ByteBufferSampleLink createAudioEncoderOutputLink(MediaNodeHost h) throws Throwable {
        return new ByteBufferSampleLink(h);
    }

    static final DefaultMediaExtractor createVideoDemuxer(Looper renderLooper, MediaNodeHost h) throws Throwable {
        return new DefaultMediaExtractor(h, renderLooper);
    }

	static final AudioSampleExchange createAudioSampleExchange(Looper renderLooper, MediaNodeHost h) throws Throwable {
        return new AudioSampleExchange(h, renderLooper);
    }

	static final ByteBufferSampleLink createAudioDecoderOutputLink1(MediaNodeHost h) throws Throwable {
        return new ByteBufferSampleLink(h);
    }

	static final DefaultAudioEncoder createAudioEncoder(Looper renderLooper, MediaCodecContext ctx, MediaNodeHost h) throws Throwable {
        return new DefaultAudioEncoder(h, renderLooper, ctx);
    }

	static final DefaultMediaExtractor createMediaExtractor(Looper renderLooper, MediaNodeHost h) throws Throwable {
        return new DefaultMediaExtractor(h, renderLooper);
    }

	/**
	 * The context comes in as Object because addVideoEncoderNode hands both encoder kinds through
	 * the same parameter type; this cast holds only for the MediaCodecContext branch.
	 */
	static final DefaultVideoEncoder createVideoEncoder(Looper renderLooper, Object ctx, MediaNodeHost h) throws Throwable {
        return new DefaultVideoEncoder(h, renderLooper, (MediaCodecContext) ctx);
    }

	static final FFVideoEncoder createFFVideoEncoder(Looper renderLooper, Object ctx, MediaNodeHost h) throws Throwable {
        return new FFVideoEncoder(h, renderLooper, (VideoEncoderContext) ctx, 16);
    }

	static final FilterGraphRunner createFilterGraphRunner(Looper renderLooper, String filterGraph, MediaNodeHost h) throws Throwable {
        return new FilterGraphRunner(h, renderLooper, filterGraph);
    }

	static final MediaCodecDecoder createMediaCodecDecoder(Looper renderLooper, MediaCodecContext mediaCodecContext, MediaNodeHost h) throws Throwable {
        return new MediaCodecDecoder(h, renderLooper, mediaCodecContext, false);
    }

	static final SurfaceToImage createSurfaceToImage(MediaNodeHost h) throws Throwable {
        return new SurfaceToImage(h);
    }

	static final UseBufferSampleQueue createAudioSampleQueue(MediaNodeHost h) throws Throwable {
        return new UseBufferSampleQueue<>(h);
    }

	static final MediaCodecDecoder createVideoDecoder(Looper renderLooper, MediaCodecContext mediaCodecContext, MediaNodeHost h) throws Throwable {
        return new MediaCodecDecoder(h, renderLooper, mediaCodecContext, true);
    }

	static final ByteBufferSampleLink createVideoEncoderOutputLink(MediaNodeHost h) throws Throwable {
        return new ByteBufferSampleLink(h);
    }

	static final UseBufferSampleQueue createVideoInputQueue(MediaNodeHost h) throws Throwable {
        return new UseBufferSampleQueue<>(h);
    }

	final DecoderTextureQueue createDecoderTextureQueue(MediaNodeHost h) throws Throwable {
		// Uses command queue 0 of the graphics device, the same queue given to the video
		// compositor.
		return new DecoderTextureQueue(h, this.graphicsDevice.getQueue(0));
	}

	final DefaultMediaMuxer createMuxer(Looper renderLooper, MediaNodeHost h) throws Throwable {
		// The muxer reads dataLocator when the node is created, and its tracker reports to the
		// same statistics collector as the rest of the export.
		DefaultMediaMuxer muxer = new DefaultMediaMuxer(h, renderLooper, this.dataLocator);
		muxer.setMuxerTracker(this.statisticsCollector.getMediaMuxerTracker());
		return muxer;
	}

	final VideoCompositor createVideoCompositor(DefaultCommandQueue queue, MediaNodeHost h) throws Throwable {
		// The compositor receives the project and shardMask directly, so it renders the same
		// project subset that start() used to pick the audio track.
		return new VideoCompositor(h, queue, this.compositorFactory, this.project, this.statisticsCollector, this.shardMask);
	}

	private static final long TIMESTAMP_STEP_US = 10;

	private void doStart() {
		mediaPipeline.start();
	}

	private void doStop() {
		mediaPipeline.stop();
	}

	/**
	 * The progress value is forwarded unchanged; duration is used only in the log line.
	 */
	private void reportProgress(int which, float progress) {
		Log.logFormat(TAG, "exporter progress: %.2f/%.2f", progress, duration);
		final OnProgressCallback<CompositionExporter> callback = this.progressListener;
		if (null != callback) {
			callback.onProgress(this, which, progress);
		}
	}

	/**
	 * Used when the export ends before the pipeline stops by itself, so the end notification is
	 * sent directly instead of waiting for a state transition.
	 */
	private void failExport(Throwable t) {
		this.setError(t);
		this.notifyExportEnd();
	}

	/**
	 * Overwrites any earlier error and calls the error listener at once; the export continues
	 * until the pipeline stops.
	 */
	private void setError(Throwable t) {
		this.error = t;
		OnEventCallback<CompositionExporter, Throwable> callback = this.errorListener;
		if (null != callback) {
			callback.onEvent(this, t);
		}
	}

	@Override
	public float getDuration() {
		return this.duration;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_START:
				doStart();
				break;
			case MSG_STOP:
				doStop();
				break;
			case MSG_RELEASE:
				releaseResources();
				break;
			case MSG_EXPORT_END:
				notifyExportEnd();
				break;
			case MSG_PROGRESS:
				reportProgress(msg.arg2, Float.intBitsToFloat(msg.arg1));
				break;
			case MSG_DURATION:
				setDuration(Float.intBitsToFloat(msg.arg1));
				break;
			case WHAT_ERROR:
				setError((MediaPipelineException) msg.obj);
				break;
		}
		return false;
	}

	@Override
	public void cancel() {
		cancelled = true;
		if (null != subscription)
		{
			subscription.dispose();
			subscription = null;
		}
		workHandler.sendEmptyMessage(MSG_STOP);
	}

	@Override
	public void onStateTransition(MediaPipeline pipeline) {
		// Every transition that leaves the pipeline stopped, whether from completion, cancel or
		// error handling, leads here to the end notification.
		if (pipeline.isStopped()) {
			this.eventHandler.sendEmptyMessage(MSG_EXPORT_END_ALT);
		}
	}

	@Override
	public void onNodeProgress(MediaPipeline pipeline, Supplier<?> node, float progress) {
		final int arg2;
		if (node == muxerNode) {
			arg2 = 0;
		}
		else if (ID_VIDEO_COMPOSITOR == pipeline.getNodeID(node)) {
			arg2 = 1;
		}
		else {
			return;
		}
		eventHandler.obtainMessage(MSG_PROGRESS, Float.floatToIntBits(progress), arg2).sendToTarget();
	}

	@Override
	public void onNodeComplete(MediaPipeline pipeline, Supplier<?> node, int cause) {
		// The first node that completes stops the whole pipeline, and that stop then leads through
		// onStateTransition to notifyExportEnd.
		pipeline.stop();
	}

	final int buildGraphForPipeline(MediaPipeline p, MediaGraph g) throws Throwable {
		return buildGraph(p, g);
	}

	/**
	 * @param shardMask shard mask for project content
	 */
	@Override
	public void setShardMask(int shardMask) {
		// Has to be called before start() to influence the audio track choice and the compositor
		// created during graph building.
		this.shardMask = shardMask;
	}

	@Override
	public void setOnMessageCallback(OnEventCallback<CompositionExporter, String> callback) {
		// Registered as the success listener; notifyExportEnd passes it the output locator's
		// string form.
		this.successListener = callback;
	}


	@Override
	public void setOnProgressCallback(OnProgressCallback<CompositionExporter> callback) {
		this.progressListener = callback;
	}

	@Override
	public void setOnErrorCallback(OnEventCallback<CompositionExporter, Throwable> callback) {
		this.errorListener = callback;
	}
}
