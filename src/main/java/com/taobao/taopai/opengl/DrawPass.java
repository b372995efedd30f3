/*
 * Draws a four-vertex triangle strip with one GL program, feeding its uniforms, textures and
 * vertex attributes from a PipelineBinding. Most setters post a callback to the command queue, so
 * binding changes and draws run on the queue thread in the order they were posted. setTexture
 * alone updates the binding on the calling thread. setOutput posts a draw that is bracketed by the
 * driver's beginRender and endRender. The static helpers apply a pipeline, cache sampler state per
 * texture and reset GL bindings.
 */
package com.taobao.taopai.opengl;

import android.opengl.GLES20;

import com.taobao.taopai.tracking.Trackers;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class DrawPass {

    /**
     * Static, so a null texture is reported only once per process across all passes.
     */
    private static boolean nullTextureReported;

    private final DefaultCommandQueue queue;

    private final Pipeline pipeline;

    private final PipelineBinding binding;

    protected ArrayBuffer vertexBuffer;

    public DrawPass(DefaultCommandQueue queue, Pipeline pipeline) {
        this.queue = queue;
        this.pipeline = pipeline;
        this.binding = new PipelineBinding(pipeline);
    }

    public static void unbindAll() {
        // unbind buffers
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Resets attribute arrays and texture units 0 to 7; afterwards the active unit is left at
        // unit 7.
        for (int i = 0; i < 8; i++) {
            GLES20.glDisableVertexAttribArray(i);
        }

        // unbind textures
        for (int i = 0; i < 8; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /*
     * for bug detection
     */
    static final String describeTextures(Texture[] tex) throws Exception {
        return Arrays.toString(tex);
    }

    public static void bindSampler(int target, Texture tex, Sampler sa) {
        // Compared by reference: a texture that already records this sampler skips the four
        // parameter calls. The texture must already be bound to target.
        if (tex.sampler == sa) {
            return;
        }

        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, sa.minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, sa.magFilter);

        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, sa.wrapS);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, sa.wrapT);

        tex.sampler = sa;
    }

    public static void applyPipeline(Pipeline pipe, PipelineBinding binding, ArrayBuffer vertexBuffer) {
        GLES20.glUseProgram(pipe.id);

        final int[] descriptors = pipe.descriptors;
        // Descriptors come in groups of five ints: uniform location, argument index, uniform type,
        // element count and byte offset.
        for (int entry = 0; entry < descriptors.length; entry += 5) {
            final int loc = descriptors[entry + 0];
            final int argIndex = descriptors[entry + 1];
            final int type = descriptors[entry + 2];
            final int size = descriptors[entry + 3];
            final int offset = descriptors[entry + 4];

            FloatBuffer arg = binding.buffers[argIndex];
            // Slot and offset are in bytes, so dividing by four gives a float index. For example,
            // slot 0 with offset 16 starts the upload at float 4.
            arg.position((binding.slots[argIndex] + offset) / 4);

            // Types not listed here are skipped without an upload.
            switch (type) {
                case GLES20.GL_FLOAT:
                    GLES20.glUniform1fv(loc, size, arg);
                    break;

                case GLES20.GL_FLOAT_VEC2:
                    GLES20.glUniform2fv(loc, size, arg);
                    break;

                case GLES20.GL_FLOAT_VEC3:
                    GLES20.glUniform3fv(loc, size, arg);
                    break;

                case GLES20.GL_FLOAT_VEC4:
                    GLES20.glUniform4fv(loc, size, arg);
                    break;

                case GLES20.GL_FLOAT_MAT2:
                    GLES20.glUniformMatrix2fv(loc, size, false, arg);
                    break;

                case GLES20.GL_FLOAT_MAT3:
                    GLES20.glUniformMatrix3fv(loc, size, false, arg);
                    break;

                case GLES20.GL_FLOAT_MAT4:
                    GLES20.glUniformMatrix4fv(loc, size, false, arg);
                    break;
            }
        }

        // Each output pairs a texture unit enum and a target with the binding's texture and
        // sampler at the same index.
        for (int i = 0; i < pipe.outputs.length; i++) {
            int[] uniform = pipe.outputs[i];
            int textureIndex = uniform[0];
            int type = uniform[1];

            Texture texture = binding.textures[i];
            Sampler sa = binding.samplers[i];

            GLES20.glActiveTexture(textureIndex);
            if (null == texture) {
                // A missing texture is reported, and the unit keeps whatever was bound to it
                // before.
                reportNullTexture(binding.textures);
            } else {
                GLES20.glBindTexture(type, texture.id);

                bindSampler(type, texture, sa);
            }
        }

        // set vertex attributes to use with pipeline
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer.id);

        // Each input gives attribute index, component count, component type, stride and offset.
        for (int[] desc : pipe.inputs) {
            int indexAttrib = desc[0];
            int nDim = desc[1];
            int type = desc[2];
            int stride = desc[3];
            int offset = desc[4];

            GLES20.glEnableVertexAttribArray(indexAttrib);
            GLES20.glVertexAttribPointer(indexAttrib, nDim, type, false, stride, offset);
        }
    }

    public static void bindTextureSampler(Texture texture, Sampler sa) {
        if (texture.sampler == sa) {
            return;
        }

        // Binding first makes the sampler parameters apply to this texture.
        GLES20.glBindTexture(texture.target, texture.id);

        bindSampler(texture.target, texture, sa);
    }

    private static void reportNullTexture(final Texture[] textures) {
        if (nullTextureReported) {
            return;
        }

        nullTextureReported = true;
        // The description is built lazily, only if the tracker asks for it.
        Trackers.TRACKER.reportLazy("NULL_TEXTURE", null, null, () -> describeTextures(textures));
    }

    public void setTexture(int index, Texture texture) {
        this.binding.setTexture(index, texture);
    }

    public void setVertexBuffer(ArrayBuffer arr) {
        queue.post(new Runnable() {
            @Override
            public void run() {
                // Assigned on the queue thread, so a draw posted earlier still uses the previous
                // buffer.
                vertexBuffer = arr;
            }
        });
    }

    public void setOutput(OutputSpec out) {
        queue.post(new OutputCallback(out));
    }

    public void setSampler(Sampler sample) {
        queue.post(new SamplerCallback(sample));
    }

    public void setTextures(Texture[] textures, int parameter) {
        queue.post(new TexturesCallback(textures, parameter));
    }

    public void postTexture(int parameter, Texture texture) {
        queue.post(new TextureCallback(parameter, texture));
    }

    public void drawOutput(OutputSpec out) {
        // beginRender and endRender throw CalledFromWrongThreadException off the queue thread, so
        // this runs from the queue, as OutputCallback does.
        queue.beginRender(out.output);
        draw(out);
        queue.endRender(out.output);
    }

    final void applySampler(Sampler sample) {
        this.binding.setAllSamplers(sample);
    }

    final void applyTextures(Texture[] textures, int parameter) {
        this.binding.setTextures(textures, parameter);
    }

    final void applyTexture(int parameter, Texture texture) {
        // Unlike postTexture, this updates the binding directly, since it already runs on the
        // queue thread.
        setTexture(parameter, texture);
    }

    public void draw(OutputSpec out) {
        // out.layer is used as the framebuffer name; zero targets the default framebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, out.layer);

        GLES20.glViewport(out.viewportX, out.viewportY, out.viewportWidth, out.viewportHeight);

        DrawPass.applyPipeline(this.pipeline, this.binding, this.vertexBuffer);

        // Four strip vertices from the bound vertex buffer form one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private class OutputCallback implements Runnable {
        private final OutputSpec out;

        public OutputCallback(OutputSpec out) {
            this.out = out;
        }

        @Override
        public void run() {
            drawOutputNow(out);
        }
    }

    final void drawOutputNow(OutputSpec out) {
        drawOutput(out);
    }

    private class SamplerCallback implements Runnable {
        private final Sampler sample;

        public SamplerCallback(Sampler sample) {
            this.sample = sample;
        }

        @Override
        public void run() {
            applySampler(sample);
        }
    }

    private class TextureCallback implements Runnable {
        private final int parameter;
        private final Texture texture;

        public TextureCallback(int parameter, Texture texture) {
            this.parameter = parameter;
            this.texture = texture;
        }

        @Override
        public void run() {
            applyTexture(parameter, texture);
        }
    }

    private class TexturesCallback implements Runnable {
        private final Texture[] textures;
        private final int parameter;

        public TexturesCallback(Texture[] textures, int parameter) {
            this.textures = textures;
            this.parameter = parameter;
        }

        @Override
        public void run() {
            applyTextures(textures, parameter);
        }
    }

    public void setParameters(ByteBuffer parameters) {
        queue.post(new ParametersCallback(parameters));
    }

    private class ParametersCallback implements Runnable {
        private final ByteBuffer parameters;

        public ParametersCallback(ByteBuffer parameters) {
            this.parameters = parameters;
        }

        @Override
        public void run() {
            applyParameters(parameters);
        }
    }

    final void applyParameters(ByteBuffer buf) {
        // Parameters always go to argument buffer 0 of the binding.
        this.binding.setBuffer(0, buf);
    }
}
