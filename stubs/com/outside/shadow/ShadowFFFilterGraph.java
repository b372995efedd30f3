/*
 * Keeps each graph in MediaHandles under the handle nInitialize gives; nParse adds nodes,
 * nConfigure links them by label and configures each once its inputs are done, and nReadAudio
 * pulls float samples from a sink's input back through the chain to the buffer sources, converting
 * to bytes only at the two ends.
 */
package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for libavfilter behind com.taobao.taopai.media.FFFilterGraph, for the audio graphs
 * that AVFilterGraphBuilder writes: abuffer, anullsrc, volume, amix, aformat and abuffersink,
 * linked by [label]s, over interleaved u8, s16 or float PCM, mono or stereo. Samples are pulled
 * from the sinks; a buffer source with nothing queued counts a request and the read answers
 * EAGAIN. A buffer source's samples start at their time, so a gap after the ones before (the codec
 * stand-in's AAC frames may hold fewer samples than they last) is silence; a sink's time is the
 * first time written plus the frames it gave.
 */
@Implements(className = "com.taobao.taopai.media.FFFilterGraph", isInAndroidSdk = false)
public class ShadowFFFilterGraph {
    private static final int EINVAL = -22;
    private static final int EAGAIN = -11;
    private static final int AVERROR_EOF = -541478725;
    private static final int NODE_TYPE_SOURCE = 1;

    /** Up to n frames, or null with the node's status. */
    abstract static class Node {
        String name;
        String id;
        final Map<String, String> options = new HashMap<>();
        final List<String> inLabels = new ArrayList<>();
        final List<String> outLabels = new ArrayList<>();
        final List<Node> inputs = new ArrayList<>();
        int channels = 2;
        int rate = 44100;
        int status;

        abstract float[] pull(int frames);

        void configure() {
            if (!inputs.isEmpty()) {
                channels = inputs.get(0).channels;
                rate = inputs.get(0).rate;
            }
        }
    }

    /**
     * Layouts other than mono and stereo give 0, so sources fall back to two channels and aformat
     * keeps its input's count; libavfilter accepts every standard layout.
     */
    static int channelsOf(String layout) {
        if (null == layout) {
            return 0;
        }
        String l = layout.trim().split(" ")[0];
        switch (l) {
            case "mono":
            case "4":
                return 1;
            case "stereo":
            case "3":
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Any format but u8 and flt, planar ones included, is treated as s16 here, while libavfilter
     * keeps s32, dbl and the planar formats.
     */
    static int formatOf(String format) {
        if (null == format) {
            return 1;
        }
        switch (format.trim().split(" ")[0]) {
            case "u8":
            case "0":
                return 0;
            case "flt":
            case "3":
                return 3;
            default:
                return 1;
        }
    }

    static int bytesPerSample(int format) {
        return 0 == format ? 1 : 3 == format ? 4 : 2;
    }

    static final class BufferSource extends Node {
        int format = 1;
        float[] queue = new float[0];
        int queued;
        boolean eos;
        int requests;
        long firstTimestamp = Long.MIN_VALUE;
        long frames;

        @Override
        void configure() {
            format = formatOf(options.get("sample_fmt"));
            if (options.containsKey("sample_rate")) {
                rate = Integer.parseInt(options.get("sample_rate").trim());
            }
            int c = options.containsKey("channels") ? Integer.parseInt(options.get("channels").trim())
                : channelsOf(options.get("channel_layout"));
            channels = c > 0 ? c : 2;
        }

        /** Samples start at their time: a gap after the ones before is silence. */
        void write(ByteBuffer data, int count, long timestamp) {
            if (Long.MIN_VALUE == firstTimestamp) {
                firstTimestamp = timestamp;
            }
            // The time_base option is never read: timestamps count as microseconds here, whereas
            // libavfilter's abuffer reads them in its time base and does not fill gaps with
            // silence.
            int gap = (int) Math.max(0, Math.round((timestamp - firstTimestamp) * rate / 1e6) - frames) * channels;
            int samples = count / bytesPerSample(format);
            if (queue.length < queued + gap + samples) {
                float[] grown = new float[Math.max(queued + gap + samples, queue.length * 2)];
                System.arraycopy(queue, 0, grown, 0, queued);
                queue = grown;
            }
            Arrays.fill(queue, queued, queued + gap, 0f);
            queued += gap;
            frames += (gap + samples) / channels;
            for (int i = 0; i < samples; i++) {
                float v;
                if (0 == format) {
                    v = ((data.get() & 0xff) - 128) / 128f;
                } else if (3 == format) {
                    v = data.getFloat();
                } else {
                    v = data.getShort() / 32768f;
                }
                queue[queued++] = v;
            }
            requests = 0;
        }

        @Override
        float[] pull(int frames) {
            int available = queued / channels;
            if (0 == available) {
                if (eos) {
                    status = AVERROR_EOF;
                } else {
                    requests++;
                    status = EAGAIN;
                }
                return null;
            }
            int n = Math.min(frames, available);
            float[] out = new float[n * channels];
            System.arraycopy(queue, 0, out, 0, out.length);
            System.arraycopy(queue, out.length, queue, 0, queued - out.length);
            queued -= out.length;
            return out;
        }
    }

    static final class NullSource extends Node {
        @Override
        void configure() {
            if (options.containsKey("sample_rate")) {
                rate = Integer.parseInt(options.get("sample_rate").trim());
            }
            int c = channelsOf(options.get("channel_layout"));
            channels = c > 0 ? c : 2;
        }

        @Override
        float[] pull(int frames) {
            // Returns exactly the frames asked for and never ends, where libavfilter's anullsrc
            // sends frames of its nb_samples option, 1024 by default.
            return new float[frames * channels];
        }
    }

    static final class Volume extends Node {
        float volume = 1;

        @Override
        void configure() {
            super.configure();
            if (options.containsKey("volume")) {
                volume = Float.parseFloat(options.get("volume").trim());
            }
        }

        @Override
        float[] pull(int frames) {
            float[] in = inputs.get(0).pull(frames);
            if (null == in) {
                status = inputs.get(0).status;
                return null;
            }
            for (int i = 0; i < in.length; i++) {
                in[i] *= volume;
            }
            return in;
        }
    }

    static final class Mix extends Node {
        String duration = "longest";
        float[] weights;
        float[][] pending;
        int[] pendingFrames;
        boolean[] ended;

        @Override
        void configure() {
            super.configure();
            for (Node in : inputs) {
                channels = Math.max(channels, in.channels);
            }
            if (options.containsKey("duration")) {
                duration = options.get("duration").trim();
            }
            weights = new float[inputs.size()];
            String[] w = options.containsKey("weights") ? options.get("weights").trim().split(" +") : new String[0];
            for (int i = 0; i < weights.length; i++) {
                weights[i] = i < w.length ? Float.parseFloat(w[i]) : 1f;
            }
            pending = new float[inputs.size()][0];
            pendingFrames = new int[inputs.size()];
            ended = new boolean[inputs.size()];
        }

        @Override
        float[] pull(int frames) {
            // fill every live input up to the request
            for (int i = 0; i < inputs.size(); i++) {
                while (!ended[i] && pendingFrames[i] < frames) {
                    Node in = inputs.get(i);
                    float[] chunk = in.pull(frames - pendingFrames[i]);
                    if (null == chunk) {
                        if (AVERROR_EOF == in.status) {
                            ended[i] = true;
                            break;
                        }
                        status = in.status;
                        return null;
                    }
                    int n = chunk.length / in.channels;
                    float[] grown = new float[(pendingFrames[i] + n) * channels];
                    System.arraycopy(pending[i], 0, grown, 0, pendingFrames[i] * channels);
                    for (int f = 0; f < n; f++) {
                        for (int c = 0; c < channels; c++) {
                            grown[(pendingFrames[i] + f) * channels + c] = chunk[f * in.channels + Math.min(c, in.channels - 1)];
                        }
                    }
                    pending[i] = grown;
                    pendingFrames[i] += n;
                }
            }
            int n = frames;
            int heldByEnded = 0;
            boolean anyLive = false;
            boolean allEnded = true;
            for (int i = 0; i < inputs.size(); i++) {
                boolean done = ended[i] && 0 == pendingFrames[i];
                if (done && ("shortest".equals(duration) || ("first".equals(duration) && 0 == i))) {
                    status = AVERROR_EOF;
                    return null;
                }
                if (!ended[i]) {
                    allEnded = false;
                } else if (pendingFrames[i] > 0) {
                    allEnded = false;
                }
                if (!ended[i]) {
                    anyLive = true;
                    n = Math.min(n, pendingFrames[i]);
                } else {
                    heldByEnded = Math.max(heldByEnded, pendingFrames[i]);
                }
            }
            if (!anyLive) {
                n = Math.min(n, heldByEnded);
            }
            if (allEnded) {
                status = AVERROR_EOF;
                return null;
            }
            // inputs that ended contribute what they still hold, then silence
            float total = 0;
            for (float w : weights) {
                total += w;
            }
            // The scale stays one over the sum of all weights even after inputs end; libavfilter's
            // amix rescales over the inputs still active, across its dropout_transition.
            float scale = total > 0 ? 1f / total : 0f;
            float[] out = new float[n * channels];
            for (int i = 0; i < inputs.size(); i++) {
                int take = Math.min(n, pendingFrames[i]);
                for (int s = 0; s < take * channels; s++) {
                    out[s] += pending[i][s] * weights[i] * scale;
                }
                System.arraycopy(pending[i], take * channels, pending[i], 0, (pendingFrames[i] - take) * channels);
                pendingFrames[i] -= take;
            }
            return out;
        }
    }

    /**
     * Converts rate and channels itself, by linear interpolation and by averaging stereo to mono
     * or repeating mono, and never reads sample_fmts; in libavfilter aformat only restricts
     * formats and an inserted aresample filter does the conversion.
     */
    static final class Format extends Node {
        double step = 1;
        double phase;
        float[] previous;

        @Override
        void configure() {
            super.configure();
            int inChannels = channels;
            int inRate = rate;
            int c = channelsOf(options.get("channel_layouts"));
            if (c > 0) {
                channels = c;
            }
            if (options.containsKey("sample_rates")) {
                // Only the first rate listed is used, as only the first layout is, where
                // libavfilter's negotiation may settle on any listed one.
                rate = Integer.parseInt(options.get("sample_rates").trim().split(" +")[0]);
            }
            step = (double) inRate / rate;
            if (inChannels != channels) {
                phase = 0;
            }
        }

        @Override
        float[] pull(int frames) {
            Node in = inputs.get(0);
            int need = (int) Math.ceil(frames * step) + 1;
            float[] chunk = in.pull(need);
            if (null == chunk) {
                status = in.status;
                return null;
            }
            int n = chunk.length / in.channels;
            List<Float> out = new ArrayList<>();
            while (phase <= n - 1) {
                int index = (int) Math.floor(phase);
                double frac = phase - index;
                for (int c = 0; c < channels; c++) {
                    float a = sample(chunk, in.channels, index, c);
                    float b = sample(chunk, in.channels, Math.min(index + 1, n - 1), c);
                    out.add((float) (a + (b - a) * frac));
                }
                phase += step;
            }
            phase -= n;
            previous = new float[in.channels];
            System.arraycopy(chunk, (n - 1) * in.channels, previous, 0, in.channels);
            float[] result = new float[out.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = out.get(i);
            }
            return result;
        }

        private float sample(float[] chunk, int inChannels, int index, int c) {
            float[] frame = index < 0 ? previous : null;
            if (index < 0 && null == frame) {
                index = 0;
            }
            if (inChannels == channels) {
                return null != frame ? frame[c] : chunk[index * inChannels + c];
            }
            if (1 == inChannels) {
                return null != frame ? frame[0] : chunk[index];
            }
            // stereo to mono
            return null != frame ? (frame[0] + frame[1]) / 2 : (chunk[index * 2] + chunk[index * 2 + 1]) / 2;
        }
    }

    static final class BufferSink extends Node {
        int format = 1;
        int frameSize;
        float[] held = new float[0];
        int heldFrames;
        long framesOut;
        long timestamp;

        @Override
        void configure() {
            super.configure();
            if (options.containsKey("sample_fmts")) {
                format = formatOf(options.get("sample_fmts"));
            }
        }

        @Override
        float[] pull(int frames) {
            throw new UnsupportedOperationException();
        }
    }

    static final class Graph {
        final List<Node> nodes = new ArrayList<>();
        final List<BufferSource> sources = new ArrayList<>();
        final List<BufferSink> sinks = new ArrayList<>();
        long baseTimestamp = Long.MIN_VALUE;
    }

    private static Node create(String name) {
        switch (name) {
            case "abuffer":
                return new BufferSource();
            case "anullsrc":
                return new NullSource();
            case "volume":
                return new Volume();
            case "amix":
                return new Mix();
            case "aformat":
                return new Format();
            case "abuffersink":
                return new BufferSink();
            default:
                return null;
        }
    }

    @Implementation
    protected static long nInitialize() {
        return MediaHandles.put(new Graph());
    }

    @Implementation
    protected static void nClose(long nPtr) {
        MediaHandles.remove(nPtr);
    }

    @Implementation
    protected static int nParse(long nPtr, String filterText) {
        Graph graph = MediaHandles.get(nPtr);
        // Each comma starts a separate filter linked only by its [labels], unlike libavfilter's
        // syntax, where a comma links neighbours in a chain without labels and a semicolon
        // separates chains.
        for (String text : filterText.split(",")) {
            String s = text.trim();
            List<String> in = new ArrayList<>();
            while (s.startsWith("[")) {
                in.add(s.substring(1, s.indexOf(']')));
                s = s.substring(s.indexOf(']') + 1);
            }
            List<String> out = new ArrayList<>();
            while (s.endsWith("]")) {
                out.add(0, s.substring(s.lastIndexOf('[') + 1, s.length() - 1));
                s = s.substring(0, s.lastIndexOf('['));
            }
            int eq = s.indexOf('=');
            String head = eq < 0 ? s : s.substring(0, eq);
            String id = null;
            if (head.contains("@")) {
                id = head.substring(head.indexOf('@') + 1);
                head = head.substring(0, head.indexOf('@'));
            }
            Node node = create(head.trim());
            if (null == node) {
                return EINVAL;
            }
            node.name = head.trim();
            node.id = id;
            node.inLabels.addAll(in);
            node.outLabels.addAll(out);
            if (eq >= 0) {
                // Only key=value options are kept, so a positional value such as volume=0.5, which
                // libavfilter accepts, is dropped here; escapes and quotes are not handled.
                for (String option : s.substring(eq + 1).split(":")) {
                    int e = option.indexOf('=');
                    if (e > 0) {
                        node.options.put(option.substring(0, e), option.substring(e + 1));
                    }
                }
            }
            graph.nodes.add(node);
            if (node instanceof BufferSource) {
                graph.sources.add((BufferSource) node);
            } else if (node instanceof BufferSink) {
                graph.sinks.add((BufferSink) node);
            }
        }
        return 0;
    }

    @Implementation
    protected static int nConfigure(long nPtr) {
        Graph graph = MediaHandles.get(nPtr);
        Map<String, Node> producers = new HashMap<>();
        for (Node node : graph.nodes) {
            for (String label : node.outLabels) {
                producers.put(label, node);
            }
        }
        for (Node node : graph.nodes) {
            for (String label : node.inLabels) {
                Node from = producers.get(label);
                if (null == from) {
                    return EINVAL;
                }
                node.inputs.add(from);
            }
        }
        // configure in dependency order: sources first
        List<Node> done = new ArrayList<>();
        while (done.size() < graph.nodes.size()) {
            boolean progress = false;
            for (Node node : graph.nodes) {
                if (!done.contains(node) && done.containsAll(node.inputs)) {
                    try {
                        node.configure();
                    } catch (RuntimeException e) {
                        return EINVAL;
                    }
                    done.add(node);
                    progress = true;
                }
            }
            if (!progress) {
                return EINVAL;
            }
        }
        // Only sinks are checked for an input, so an output label that nothing reads is left open,
        // which libavfilter's configuration rejects.
        for (BufferSink sink : graph.sinks) {
            if (sink.inputs.isEmpty()) {
                return EINVAL;
            }
        }
        return 0;
    }

    @Implementation
    protected static int nWriteAudio(long nPtr, int nodeIndex, ByteBuffer buffer, int position, int capacity, long timestamp) {
        Graph graph = MediaHandles.get(nPtr);
        BufferSource source = graph.sources.get(nodeIndex);
        if (source.eos) {
            return AVERROR_EOF;
        }
        if (Long.MIN_VALUE == graph.baseTimestamp) {
            graph.baseTimestamp = timestamp;
        }
        ByteBuffer data = buffer.duplicate().order(ByteOrder.nativeOrder());
        data.limit(position + capacity);
        data.position(position);
        source.write(data, capacity, timestamp);
        return 0;
    }

    @Implementation
    protected static int nWriteEndOfStream(long nPtr, int nodeIndex) {
        Graph graph = MediaHandles.get(nPtr);
        graph.sources.get(nodeIndex).eos = true;
        return 0;
    }

    @Implementation
    protected static int nReadAudio(long nPtr, int nodeIndex, ByteBuffer buffer, int position, int capacity) {
        Graph graph = MediaHandles.get(nPtr);
        BufferSink sink = graph.sinks.get(nodeIndex);
        Node in = sink.inputs.get(0);
        int frameBytes = in.channels * bytesPerSample(sink.format);
        int want = capacity / frameBytes;
        if (sink.frameSize > 0) {
            want = Math.min(want, sink.frameSize);
        }
        if (want <= 0) {
            return EINVAL;
        }
        boolean ended = false;
        while (sink.heldFrames < want) {
            float[] chunk = in.pull(want - sink.heldFrames);
            if (null == chunk) {
                if (AVERROR_EOF != in.status) {
                    return in.status;
                }
                ended = true;
                break;
            }
            float[] grown = new float[sink.held.length + chunk.length];
            System.arraycopy(sink.held, 0, grown, 0, sink.heldFrames * in.channels);
            System.arraycopy(chunk, 0, grown, sink.heldFrames * in.channels, chunk.length);
            sink.held = grown;
            sink.heldFrames += chunk.length / in.channels;
        }
        if (0 == sink.heldFrames && ended) {
            return AVERROR_EOF;
        }
        int n = Math.min(want, sink.heldFrames);
        ByteBuffer out = buffer.duplicate().order(ByteOrder.nativeOrder());
        out.position(position);
        for (int i = 0; i < n * in.channels; i++) {
            float v = Math.max(-1f, Math.min(1f, sink.held[i]));
            if (0 == sink.format) {
                out.put((byte) Math.round(v * 127 + 128));
            } else if (3 == sink.format) {
                out.putFloat(v);
            } else {
                out.putShort((short) Math.round(v * 32767));
            }
        }
        float[] rest = new float[(sink.heldFrames - n) * in.channels];
        System.arraycopy(sink.held, n * in.channels, rest, 0, rest.length);
        sink.held = rest;
        sink.heldFrames -= n;
        long base = Long.MIN_VALUE == graph.baseTimestamp ? 0 : graph.baseTimestamp;
        sink.timestamp = base + sink.framesOut * 1_000_000L / in.rate;
        sink.framesOut += n;
        return n * frameBytes;
    }

    @Implementation
    protected static int nSetAudioBufferSink(long nPtr, int nodeIndex, int format, int sampleRate, long channelLayout, int frameSize) {
        Graph graph = MediaHandles.get(nPtr);
        if (nodeIndex < 0 || nodeIndex >= graph.sinks.size()) {
            return EINVAL;
        }
        BufferSink sink = graph.sinks.get(nodeIndex);
        if (0 == format || 1 == format || 3 == format) {
            sink.format = format;
        }
        return 0;
    }

    @Implementation
    protected static int nSetBufferSinkFrameSize(long nPtr, int nodeIndex, int frameSize) {
        Graph graph = MediaHandles.get(nPtr);
        if (nodeIndex < 0 || nodeIndex >= graph.sinks.size()) {
            return EINVAL;
        }
        graph.sinks.get(nodeIndex).frameSize = frameSize;
        return 0;
    }

    /** The callers name the graph's ends as their ports: its sources are read (buffer sinks), its sinks written (buffer sources). */
    @Implementation
    protected static int nGetNodeCount(long nPtr, int nodeType) {
        Graph graph = MediaHandles.get(nPtr);
        return NODE_TYPE_SOURCE == nodeType ? graph.sinks.size() : graph.sources.size();
    }

    @Implementation
    protected static int nFindNodeByName(long nPtr, int nodeType, String name) {
        Graph graph = MediaHandles.get(nPtr);
        List<? extends Node> list = NODE_TYPE_SOURCE == nodeType ? graph.sinks : graph.sources;
        for (int i = 0; i < list.size(); i++) {
            Node node = list.get(i);
            if (name.equals(node.id) || name.equals(node.name + "@" + node.id)) {
                return i;
            }
        }
        return EINVAL;
    }

    @Implementation
    protected static int nGetBufferSinkBufferSize(long nPtr, int nodeIndex) {
        Graph graph = MediaHandles.get(nPtr);
        BufferSink sink = graph.sinks.get(nodeIndex);
        return sink.heldFrames * sink.inputs.get(0).channels * bytesPerSample(sink.format);
    }

    @Implementation
    protected static long nGetBufferSinkTimestamp(long nPtr, int nodeIndex) {
        Graph graph = MediaHandles.get(nPtr);
        return graph.sinks.get(nodeIndex).timestamp;
    }

    @Implementation
    protected static int nGetBufferSourceRequestCount(long nPtr, int nodeIndex) {
        Graph graph = MediaHandles.get(nPtr);
        return graph.sources.get(nodeIndex).requests;
    }

    /** 1 sample rate, 2 sample format, 3 channels, 5 queued frames; for a sink, 1 is its format. */
    @Implementation
    protected static int nGetNodePropertyI(long nPtr, int nodeType, int nodeIndex, int key) {
        Graph graph = MediaHandles.get(nPtr);
        if (NODE_TYPE_SOURCE != nodeType) {
            return 1 == key ? graph.sinks.get(nodeIndex).format : EINVAL;
        }
        BufferSource source = graph.sources.get(nodeIndex);
        switch (key) {
            case 1:
                return source.rate;
            case 2:
                return source.format;
            case 3:
                return source.channels;
            case 5:
                return source.queued / source.channels;
            default:
                return EINVAL;
        }
    }

    /** 4: the source's channel layout. */
    @Implementation
    protected static long nGetNodePropertyJ(long nPtr, int nodeType, int nodeIndex, int key) {
        Graph graph = MediaHandles.get(nPtr);
        if (NODE_TYPE_SOURCE != nodeType || 4 != key) {
            return EINVAL;
        }
        return 1 == graph.sources.get(nodeIndex).channels ? 4L : 3L;
    }
}
