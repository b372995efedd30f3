/*
 * Holds the per-draw values for one Pipeline: a float buffer and a location for each slot, counted
 * by pipeline.slotCount, and a texture and sampler for each entry of pipeline.outputs. Samplers
 * start as Sampler.DEFAULT and textures as null. Float writes take byte offsets into the slot's
 * buffer.
 */
package com.taobao.taopai.opengl;

import android.support.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class PipelineBinding {
    final Texture[] textures;
    final Sampler[] samplers;
    final int[] slots;
    final FloatBuffer[] buffers;

    public PipelineBinding(Pipeline pipeline) {
        int slotCount = pipeline.slotCount;
        buffers = new FloatBuffer[slotCount];
        slots = new int[slotCount];

        // The texture and sampler arrays are sized from pipeline.outputs.
        int inputCount = pipeline.outputs.length;
        samplers = new Sampler[inputCount];
        for (int idx = 0; idx < inputCount; ++idx) {
            samplers[idx] = Sampler.DEFAULT;
        }
        textures = new Texture[inputCount];
    }

    public void setBuffer(int slot, ByteBuffer buffer) {
        // The float view shares the ByteBuffer's storage from its current position and uses its
        // byte order, so later put calls write into the caller's buffer.
        buffers[slot] = buffer.asFloatBuffer();
    }

    public void setSlot(int slot, int location) {
        slots[slot] = location;
    }

    public void setTexture(int slot, Texture texture) {
        textures[slot] = texture;
    }

    /**
     * Copies textures[fromSlot] onwards, one per texture slot; the source needs at least fromSlot
     * plus this.textures.length entries.
     */
    public void setTextures(Texture[] textures, int fromSlot) {
        int oTID = fromSlot;
        for (int tid = 0; tid < this.textures.length; ++tid, ++oTID) {
            this.textures[tid] = textures[oTID];
        }
    }

    public void setAllSamplers(@NonNull Sampler sampler) {
        for (int tid = 0; tid < samplers.length; ++tid) {
            samplers[tid] = sampler;
        }
    }

    public void setSampler(int slot, @NonNull Sampler sampler) {
        samplers[slot] = sampler;
    }

    /**
     * fromOffset is in bytes and is divided by 4 into a float index, e.g. byte 64 becomes float
     * 16; setBuffer must have been called for the field first.
     */
    public void putFloats(int field, int fromOffset, float[] values) {
        FloatBuffer buffer = buffers[field];
        buffer.position(fromOffset / 4);
        buffer.put(values);
    }

    public void putFloat(int field, int fromOffset, float value) {
        FloatBuffer buffer = buffers[field];
        buffer.position(fromOffset / 4);
        buffer.put(value);
    }

    public void putFloat4(int field, int fromOffset, float v1, float v2, float v3, float v4) {
        FloatBuffer buffer = buffers[field];
        buffer.position(fromOffset / 4);
        buffer.put(v1);
        buffer.put(v2);
        buffer.put(v3);
        buffer.put(v4);
    }
}
