/*
 * Assembles an audio filter graph as a list of nodes and renders it as one libavfilter graph
 * description string. Each add method creates a node, fills its fields and passes it to addNode,
 * which sets the node's index to its list position. link then records the edge on both nodes.
 * getString walks the nodes in insertion order and writes each one as input pad labels, filter
 * name, optional instance label, options and output pad labels, with commas between nodes. Links
 * must be made before getString runs, because pad labels and the amix input count are read from
 * the edges at that point.
 */
package com.taobao.taopai.media.ff.lavfi;

import android.media.MediaFormat;
import android.support.annotation.Nullable;

import com.taobao.taopai.media.ff.AVSupport;
import com.taobao.tixel.android.media.MediaFormatSupport;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class AVFilterGraphBuilder {
    /**
     * Insertion order sets both the order of the output and each node's index.
     */
    private final ArrayList<NodeCreateInfo> nodes = new ArrayList<>();
    /**
     * When true, getString writes name@id, or name@index when id is null.
     */
    private boolean withLabels;

    public AudioBufferSink addBufferSink() {
        AudioBufferSink node = new AudioBufferSink();
        return this.addNode(node);
    }

    public AudioBufferSource addBufferSource(int sampleRate, int sampleFormatId, long channelLayoutId, int channelCount) {
        AudioBufferSource node = new AudioBufferSource();
        node.sampleRate = sampleRate;
        node.sampleFmtId = sampleFormatId;
        node.channelLayoutId = channelLayoutId;
        node.channelCount = channelCount;
        return this.addNode(node);
    }

    public AudioBufferSource addBufferSource(MediaFormat format) {
        int encoding = MediaFormatSupport.getDefaultPcmEncoding(format);
        MediaFormatSupport.getChannelMask(format);

        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // The PCM encoding read above becomes the sample format id here, while the channel layout
        // comes only from the channel count.
        int sampleFmtId = AVSupport.mapChannelLayoutToIndex(encoding);
        long channelLayoutId = AVSupport.toChannelLayout(channelCount);
        return this.addBufferSource(sampleRate, sampleFmtId, channelLayoutId, channelCount);
    }

    public AudioMix addMix(@Nullable String duration) {
        AudioMix node = new AudioMix();
        node.duration = duration;
        return this.addNode(node);
    }

    public AudioNullSource addNullSource(int sampleRate, int channelLayout) {
        AudioNullSource node = new AudioNullSource();
        node.sampleRate = sampleRate;
        node.channelLayout = channelLayout;
        return this.addNode(node);
    }

    /**
     * A zero rate, a format id of -1 or a zero layout leaves that field null, so the aformat node
     * omits that option and places no limit on that property.
     */
    public AudioOutputFormat addAudioFormat(int sampleRate, int sampleFormatId, long channelLayout) {
        AudioOutputFormat node = new AudioOutputFormat();
        if (sampleRate != 0) {
            node.sampleRates = new int[] { sampleRate };
        }
        if (-1 != sampleFormatId) {
            node.sampleFormatIds = new int[] { sampleFormatId };
        }
        if (0L != channelLayout) {
            node.channelLayoutIds = new long[] { channelLayout };
        }
        return this.addNode(node);
    }

    public AudioVolume addVolume(float volume) {
        AudioVolume node = new AudioVolume();
        node.setVolume(volume);
        return this.addNode(node);
    }

    public <T extends NodeCreateInfo> T addNode(T node) {
        // index must match the node's position in nodes, because pad labels are built from it.
        node.index = nodes.size();
        nodes.add(node);
        return node;
    }

    public void link(NodeCreateInfo from, NodeCreateInfo to) {
        // Both sides are updated so the source can write its output pad and the target its input
        // pad under the same label.
        from.connectOutput(to);
        to.connectInput(from);
    }

    public void setLabels(boolean withLabels) {
        this.withLabels = withLabels;
    }

    /**
     * For a chain abuffer(0) to volume(1) to abuffersink(2) with only a sample rate set, this
     * yields abuffer=sample_rate=44100:[P0_1],[P0_1]volume=volume=0.5:[P1_2],[P1_2]abuffersink=
     * and the matching labels join the pads.
     */
    public String getString() {
        StringBuilder sb = null;
        for (NodeCreateInfo info : nodes) {
            if (null == sb) {
                sb = new StringBuilder();
            } else {
                sb.append(",");
            }
            // pads between nodes are labelled [P<from>_<to>]
            for (NodeCreateInfo from : info.inNodes) {
                sb.append("[P" + from.index + "_" + info.index + "]");
            }
            sb.append(info.name);
            if (withLabels) {
                sb.append("@");
                if (null != info.id)
                    sb.append(info.id);
                else
                    sb.append(info.index);
            }
            sb.append("=");
            // Options come as alternating key and value entries, so the array length is expected
            // to be even. Each value must be non-null because its class is read.
            Object[] options = info.buildOptions();
            if (null != options) {
                for (int i = 0; i < options.length; i += 2) {
                    String key = (String) options[i];
                    Object value = options[i + 1];
                    sb.append(key);
                    sb.append("=");
                    Class<?> type = value.getClass();
                    // Array values are written element by element with a space after each one, so
                    // an int[] of 44100 and 48000 becomes "44100 48000 " with a trailing space.
                    if (type.isArray()) {
                        int length = Array.getLength(value);
                        for (int j = 0; j < length; ++j) {
                            sb.append(Array.get(value, j));
                            sb.append(" ");
                        }
                    } else {
                        sb.append(value);
                    }
                    // Every pair ends with a colon, the last one included.
                    sb.append(":");
                }
            }
            for (NodeCreateInfo to : info.outNodes) {
                sb.append("[P" + info.index + "_" + to.index + "]");
            }
        }
        return sb.toString();
    }
}
