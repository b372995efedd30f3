/*
 * Base for every filter node: a fixed filter name, the input and output edges recorded by link, an
 * index set by addNode and an optional id used as the instance label. Subclasses override
 * buildOptions to return alternating keys and values, which AVFilterGraphBuilder renders into the
 * graph string.
 */
package com.taobao.taopai.media.ff.lavfi;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.ArrayList;

/**
 * When decoding, fastjson reads the "name" property to choose between the listed subclasses.
 */
@JSONType(
        seeAlso = {
                AudioBufferSource.class,
                AudioBufferSink.class,
        },
        typeKey = "name"
)
public abstract class NodeCreateInfo {
    public final String name;
    // Filled only through connectOutput and connectInput, which link calls in pairs. The order of
    // additions sets the order of the pads.
    final ArrayList<NodeCreateInfo> outNodes = new ArrayList<>();
    final ArrayList<NodeCreateInfo> inNodes = new ArrayList<>();

    public String id;
    public int index;

    final static String KEY_INPUTS = "inputs";
    final static String KEY_DURATION = "duration";
    final static String KEY_WEIGHTS = "weights";
    final static String KEY_VOLUME = "volume";
    final static String KEY_SAMPLE_RATE = "sample_rate";
    final static String KEY_SAMPLE_FMT = "sample_fmt";
    final static String KEY_CHANNEL_LAYOUT = "channel_layout";
    final static String KEY_CHANNEL_COUNT = "channels";

    final static String KEY_SAMPLE_FMTS = "sample_fmts";
    final static String KEY_SAMPLE_RATES = "sample_rates";
    final static String KEY_CHANNEL_LAYOUTS = "channel_layouts";
    final static String KEY_CHANNEL_COUNTS = "channel_counts";

    public NodeCreateInfo(String name) {
        this.name = name;
    }

    public final void connectOutput(NodeCreateInfo node) {
        outNodes.add(node);
    }

    public final void connectInput(NodeCreateInfo node) {
        inNodes.add(node);
    }

    @JSONField(name = "name")
    public void setName(String name) {
    }

    // Null means no options, and getString then writes only name=.
    @Nullable
    Object[] buildOptions() {
        return null;
    }

    public String getParsedName() {
        // A volume node at index 1 gives Parsed_volume_1.
        return String.format("Parsed_" + name + "_" + index);
    }
}
