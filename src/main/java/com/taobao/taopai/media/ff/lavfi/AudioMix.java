/*
 * Describes an amix node. Its input count comes from its linked inputs, and it can carry a
 * duration mode and per-input weights.
 */
package com.taobao.taopai.media.ff.lavfi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioMix extends NodeCreateInfo {
    /**
     * Keyed by the input node object. Entries for nodes that are not linked inputs never reach the
     * output.
     */
    public final HashMap<NodeCreateInfo, Float> weights = new HashMap<>();
    public String duration;

    public AudioMix() {
        super("amix");
    }

    public void addWeightedInput(NodeCreateInfo node, float weight) {
        weights.put(node, weight);
    }

    public static String DURATION_LONGEST = "longest";
    public static String DURATION_SHORTEST = "shortest";
    public static String DURATION_FIRST = "first";

    @Override
    Object[] buildOptions() {
        List<Object> list = new ArrayList<>();
        list.add(KEY_INPUTS);
        // The count is read at build time, so every input must be linked before getString runs.
        list.add(inNodes.size());
        if (null != duration) {
            list.add(KEY_DURATION);
            list.add(duration);
        }
        // Weights follow inNodes order, and inputs without a weight get 0. With inputs A and B and
        // only A weighted 1, the weights are 1.0 and 0.0.
        if (!weights.isEmpty()) {
            float[] ff = new float[inNodes.size()];
            for (int i = 0; i < ff.length; ++i) {
                NodeCreateInfo node = inNodes.get(i);
                if (weights.containsKey(node)) {
                    ff[i] = weights.get(node);
                } else {
                    ff[i] = 0;
                }
            }
            list.add(KEY_WEIGHTS);
            list.add(ff);
        }
        return list.toArray();
    }
}
