/*
 * Plays the first audio track of a file by driving a media pipeline whose graph is built on
 * demand: demuxer, packet queue, MediaCodec decoder, sample queue and AudioTrack player node,
 * linked in that order. The pipeline runs on the constructor's looper, while each graph node is
 * created with the looper of a private handler thread. A three-state machine (idle, playing,
 * halting) is stepped by syncState until it stops changing; setters and the pipeline's stopped
 * notification re-run it. The inner Client receives the pipeline's callbacks: it rebuilds the
 * graph, turns player progress into the current position and reacts to state transitions.
 */
package com.taobao.taopai.media.android;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.HandlerThread;
import android.os.Looper;

import com.taobao.taopai.media.MediaCodecContext;
import com.taobao.taopai.media.MediaPlayer2;
import com.taobao.taopai.mediafw.MediaGraph;
import com.taobao.taopai.mediafw.MediaGraphClient;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaPipeline;
import com.taobao.taopai.mediafw.MediaPipelineClient;
import com.taobao.taopai.mediafw.MediaPipelineException;
import com.taobao.taopai.mediafw.MediaPipelineSupport;
import com.taobao.taopai.mediafw.impl.AudioTrackNode;
import com.taobao.taopai.mediafw.impl.ByteBufferSampleLink;
import com.taobao.taopai.mediafw.impl.DefaultMediaExtractor;
import com.taobao.taopai.mediafw.impl.DefaultMediaPipeline;
import com.taobao.taopai.mediafw.impl.MediaCodecDecoder;
import com.taobao.taopai.mediafw.impl.SeekingTimeEditor;
import com.taobao.taopai.mediafw.impl.UseBufferSampleQueue;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.api.function.Supplier;

import java.io.Closeable;

/**
 * MediaPlayer wraps MediaPipeline, instead of being derived from it.
 */
public class AudioPlayer extends MediaPlayer2 implements Closeable {
    /**
     * Player states stepped by nextState; halting waits for the pipeline to stop before resetting
     * it to idle.
     */
    static final private int STATE_IDLE = 1;
    static final private int STATE_PLAYING = 2;
    static final private int STATE_HALTING = 3;

    /**
     * Bits of playbackFlags: the loop bit lets an idle pipeline be started, and the play bit is
     * pushed to the player node as 1 or 0.
     */
    static final private int FLAG_LOOP = 1;
    static final private int FLAG_PLAY = 2;

    /**
     * Node IDs used to add nodes in buildGraph and to address commands, params and progress to a
     * node.
     */
    static final private int NODE_DEMUXER = 0;
    static final private int NODE_PACKET_QUEUE = 1;
    static final private int NODE_DECODER = 2;
    static final private int NODE_SAMPLE_QUEUE = 3;
    static final private int NODE_PLAYER = 4;

    private final Client client;
    private final DefaultMediaPipeline pipeline;
    /**
     * Supplies the looper for every graph node and is quit in close.
     */
    private final HandlerThread handlerThread;

    private String sourcePath;

    private int durationMillis;
    private int currentPositionMillis;
    private float playbackRate = 1f;

    /**
     * Handed to the demuxer only when the demuxer is first created.
     */
    private SeekingTimeEditor timeEditor;

    private int state = STATE_IDLE;

    private int playbackFlags;

    /**
     * Set by close; progress reported afterwards is dropped.
     */
    private boolean released;

    public AudioPlayer() {
        // Uses the calling thread's looper for the pipeline.
        this(Looper.myLooper());
    }

    public AudioPlayer(Looper looper) {
        this.pipeline = new DefaultMediaPipeline(looper);
        this.client = new Client();
        /** bind callbacks */
        this.pipeline.setGraphClient(this.client);
        this.pipeline.setPipelineClient(this.client);
        // Started at once so buildGraph can take its looper whenever the pipeline asks for the
        // graph.
        this.handlerThread = new HandlerThread("AudioPlayer");
        this.handlerThread.start();
    }

    public void setTimeEditor(SeekingTimeEditor timeEditor) {
        this.timeEditor = timeEditor;
    }

    public float getPlaybackRate()
    {
        return this.playbackRate;
    }

    @Override
    public boolean selectTrack(int index) {
        // Sends the track index as an int command to the demuxer node; nothing is awaited, so true
        // is returned regardless.
        MediaPipelineSupport.sendIntCommand(this.pipeline, NODE_DEMUXER, index, 0);

        return true;
    }

    public void setPlaybackRate(float speed)
    {
        this.playbackRate = speed;
        // Kept locally for getPlaybackRate and forwarded to the player node as its float
        // parameter.
        MediaPipelineSupport.setFloatParam(this.pipeline, NODE_PLAYER, speed);
    }

    @Override
    public void close() {
        this.released = true;
        this.pipeline.close();
        ThreadCompat.quit(this.handlerThread);
    }

    /**
     * Only a playing player moves to halting; other states are kept, and syncState then acts on
     * the result.
     */
    private void advanceState() {
        switch (this.state) {
            case STATE_PLAYING:
                this.state = STATE_HALTING;
                break;
        }

        syncState();
    }

    @Override
    public void setLooping(boolean looping) {
        if (looping) {
            this.playbackFlags |= FLAG_LOOP;
        } else {
            this.playbackFlags &= ~FLAG_LOOP;
        }
        // Re-running the state machine lets an idle pipeline start as soon as looping is enabled.
        syncState();
    }

    public int getCurrentPosition() {
        return this.currentPositionMillis;
    }

    @Override
    public int getDuration() {
        return this.durationMillis;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    /**
     * Performs one step and returns the resulting state; syncState repeats it until the state no
     * longer changes. Example with the loop bit set and a stopped pipeline: halting resets it and
     * returns idle, the next step starts it and returns playing, and the step after returns
     * playing again, ending the loop.
     */
    private int nextState(int state) {

        switch (state) {
            case STATE_IDLE:
                // Without the loop bit, idle is a fixed point and the pipeline stays unstarted.
                if (0 < (this.playbackFlags & FLAG_LOOP)) {
                    this.pipeline.start();
                    state = STATE_PLAYING;
                }
                break;

            case STATE_PLAYING:
                // The state is returned unchanged, which ends the syncState loop after this start
                // call.
                this.pipeline.start();
                break;

            case STATE_HALTING:
                // If the pipeline has not stopped yet, stop() is requested and the state stays
                // halting; onStateTransition re-runs syncState once the pipeline reports it has
                // stopped.
                if (this.pipeline.isStopped()) {
                    this.pipeline.reset();
                    state = STATE_IDLE;
                }
                else {
                    this.pipeline.stop();
                }
                break;
        }

        return state;
    }

    private final class Client implements MediaGraphClient, MediaPipelineClient
    {
        @Override
        public int mutate(MediaPipeline pipeline, MediaGraph graph) throws Throwable {
            return AudioPlayer.this.buildGraph(pipeline, graph);
        }

        @Override
        public void onError(MediaPipeline pipeline, MediaPipelineException e) {
        }

        @Override
        public void onNodeProgress(MediaPipeline pipeline, Supplier<?> nodeObtain, float progress) {
            // Only progress from the player node updates the position; other nodes are ignored.
            int nodeID = pipeline.getNodeID(nodeObtain);

            switch (nodeID) {
                case NODE_PLAYER:
                    updateCurrentPosition(progress);
                    break;
            }
        }

        @Override
        public void onNodeComplete(MediaPipeline pipeline, Supplier<?> nodeObtain, int nodeID) {
        }

        @Override
        public void onStateTransition(MediaPipeline pipeline) {
            // Only stop transitions re-run the state machine, letting a halting player finish its
            // reset.
            if (pipeline.isStopped()) {
                syncState();
            }
        }
    }

    private void syncState() {
        for (;;) {
            int nextState = nextState(this.state);
            if (nextState == this.state) {
                break;
            }
            this.state = nextState;
        }
    }

    private void updateCurrentPosition(float progress) {
        if (isReleased()) {
            return;
        }

        // Progress is scaled by 1000 and truncated, e.g. 2.5 becomes 2500 ms, then passed on to
        // listeners.
        this.currentPositionMillis = (int)(1000 * progress);

        notifyProgress(this.currentPositionMillis);
    }

    /**
     * Adds the missing demuxer, decoder and player nodes to the graph.
     */
    private int buildGraph(MediaPipeline pipeline, MediaGraph graph) throws Throwable
    {
        // Without a source the graph is left as it is.
        if (null == this.sourcePath) {
            return 0;
        }

        Looper looper = this.handlerThread.getLooper();

        // Each lookup is null for a node not yet added, so each call adds only what is missing.
        Supplier<DefaultMediaExtractor> demuxer = graph.findNode(NODE_DEMUXER);
        Supplier<MediaCodecDecoder> decoder = graph.findNode(NODE_DECODER);
        Supplier<ByteBufferSampleLink> renderer = graph.findNode(NODE_SAMPLE_QUEUE);
        Supplier<AudioTrackNode> player = graph.findNode(NODE_PLAYER);

        if (null == demuxer) {
            demuxer = graph.addNode(NODE_DEMUXER, "Demuxer", (host) -> createDemuxerNode(looper, host));
            demuxer.get().openPath(this.sourcePath);
            demuxer.get().setSeekingTimeEditor(this.timeEditor);
        }

        if (null == decoder) {
            int selectedTrack = -1;
            MediaFormat audioFormat = null;

            // Scans output formats from index 0 until the demuxer returns null and takes the first
            // audio track; e.g. with video at 0 and audio at 1, track 1 is chosen.
            for (int i = 0; ; ++i) {
                MediaFormat format = demuxer.get().getOutputFormat(i);
                if (null == format) {
                    break;
                }
                if (MediaFormatSupport.isAudioMime(MediaFormatSupport.getMimeType(format, null))) {
                    audioFormat = format;
                    selectedTrack = i;
                    break;
                }
            }

            // No audio track: return with only the demuxer in the graph.
            if (null == audioFormat) {
                return 0;
            }

            // Divided by 1000 as microseconds to milliseconds, e.g. 12,500,000 gives 12500; with
            // no duration the default 0 is used.
            this.durationMillis = (int) (MediaFormatSupport.getDuration(audioFormat, 0L) / 1000);

            Supplier<UseBufferSampleQueue> sampleQueue = graph.addNode(NODE_PACKET_QUEUE, "PacketQueue", AudioPlayer::createSampleQueueNode);
            graph.connect(demuxer, selectedTrack, sampleQueue, 0);

            MediaCodec codec = MediaCodec.createDecoderByType(audioFormat.getString(MediaFormat.KEY_MIME));
            // Configured with no surface, no crypto and flags 0, so it decodes into buffers.
            codec.configure(audioFormat, null, null, 0);
            final MediaCodecContext codecContext = new MediaCodecContext(codec, audioFormat);
            decoder = graph.addNode(NODE_DECODER, "Decoder", (host) -> createDecoderNode(looper, codecContext, host));
            graph.connect(sampleQueue, 0, decoder, 0);
        }

        if (null == renderer) {
            renderer = graph.addNode(NODE_SAMPLE_QUEUE, "AudioQueue", AudioPlayer::createSampleLinkNode);
            graph.connect(decoder, 0, renderer, 0);
        }

        // The player is built with the decoded format; until the decoder reports one, building
        // stops here.
        MediaFormat format = decoder.get().getOutputFormat();
        if (null == format) {
            return 0;
        }

        if (null == player) {
            player = graph.addNode(NODE_PLAYER, "Player", (host) -> createPlayerNode(looper, host));
            graph.connect(renderer, 0, player, 0);
            player.get().setFormat(format);
            // The player starts in the play state requested so far; later changes arrive through
            // setTargetPlaying.
            player.get().setPlaybackState((playbackFlags & FLAG_PLAY) > 0 ? 1 : 0);
        }

        notifyStateChanged(0, 1);
        return 0;
    }

    /**
     * Each factory runs inside addNode and gives the node its host and, where it takes one, the
     * private looper.
     */
    static final AudioTrackNode createPlayerNode(Looper looper, MediaNodeHost host) throws Throwable
    {
        return new AudioTrackNode(host, looper);
    }

    static final MediaCodecDecoder createDecoderNode(Looper looper, MediaCodecContext codecContext, MediaNodeHost host) throws Throwable
    {
        return new MediaCodecDecoder(host, looper, codecContext, false);
    }

    static final DefaultMediaExtractor createDemuxerNode(Looper looper, MediaNodeHost host) throws Throwable
    {
        return new DefaultMediaExtractor(host, looper);
    }

    static final UseBufferSampleQueue createSampleQueueNode(MediaNodeHost host) throws Throwable
    {
        return new UseBufferSampleQueue<>(host);
    }

    static final ByteBufferSampleLink createSampleLinkNode(MediaNodeHost host) throws Throwable
    {
        return new ByteBufferSampleLink(host);
    }

    public void setSourcePath(String path) {
        this.sourcePath = path;
        // Halts current playback first; the state machine can then restart it through idle when
        // looping is set.
        advanceState();

        syncState();
    }

    @Override
    public void setTargetPlaying(boolean prepare) {
        if (prepare) {
            this.playbackFlags |= FLAG_PLAY;
        }
        else {
            this.playbackFlags &= ~FLAG_PLAY;
        }
        // Mirrored to the player node so an existing player switches at once; a player built later
        // reads the flag in buildGraph.
        MediaPipelineSupport.setIntParam(this.pipeline, NODE_PLAYER, (playbackFlags & FLAG_PLAY) > 0 ? 1 : 0);
    }

    @Override
    public boolean isPrepared() {
        // Reports whether play has been requested, not whether the graph is ready.
        return 0 != (this.playbackFlags & FLAG_PLAY);
    }

    public boolean isReleased() {
        return this.released;
    }
}
