/*
 * Collects shader names and vertex attribute, uniform and sampler descriptions through chained add
 * calls, then build turns them into a Pipeline and compiles and links its GL program. build copies
 * every list into arrays and creates the Pipeline at once. It then either posts the link work to
 * the given command queue or, when the queue is null, runs it on the calling thread. Linking loads
 * the first vertex and fragment shader source through the ResourceResolver, looks up uniform
 * locations, binds sampler units and finally stores the program id in the Pipeline. Failures are
 * logged rather than thrown, so the returned Pipeline may never get an id.
 */
package com.taobao.taopai.opengl;

import android.opengl.GLES20;

import com.taobao.tixel.logging.Log;

import java.util.ArrayList;

public class PipelineBuilder
{
    private static final String TAG = "PipelineBuilder";

    /**
     * Names added by addVertexShader; only the first is loaded, as the vertex shader source.
     */
    private final ArrayList<String> samplerNames = new ArrayList<>();
    /**
     * Names added by addFragmentShader; only the first is loaded, as the fragment shader source.
     */
    private final ArrayList<String> uniformLocationNames = new ArrayList<>();

    /**
     * Parallel to textureInfos: the name at index i goes with the five ints {textureUnit, target,
     * minFilter, magFilter, wrap} that addSampler stores at index i.
     */
    private final ArrayList<String> textureNames = new ArrayList<>();
    private final ArrayList<int[]> textureInfos = new ArrayList<>();

    /**
     * Parallel to attributeLocations, which holds a {slot, size} pair for each name.
     */
    private final ArrayList<String> attributeNames;
    private final ArrayList<int[]> attributeLocations;

    /**
     * Parallel to uniformInfos, which holds {-1, block, size, stride, offset} for each name.
     */
    private final ArrayList<String> uniformNames;
    private final ArrayList<int[]> uniformInfos;

    public PipelineBuilder() {
        attributeNames = new ArrayList<>();
        attributeLocations = new ArrayList<>();
        uniformNames = new ArrayList<>();
        uniformInfos = new ArrayList<>();
    }

    /**
     * Copies the first stride ints of each entry back to back, so every entry needs at least
     * stride ints. Two uniforms at stride 5 give 10 ints, with the second starting at index 5. An
     * empty list yields the shared Pipeline.EMPTY.
     */
    private static int[] flattenIntArrays(ArrayList<int[]> lists, int stride) {
        final int[] array;
        if (!lists.isEmpty()) {
            final int count = lists.size();

            array = new int[stride * count];
            for (int i = 0; i < count; ++i) {
                System.arraycopy(lists.get(i), 0, array, i * stride, stride);
            }
        }
        else
        {
            array = Pipeline.EMPTY;
        }

        return array;
    }

    public Pipeline build(DefaultCommandQueue commandQueue, ResourceResolver resourceResolver) {
        // Stride 5 matches the five ints that addUniform stores per entry.
        final int[] uniformInfoArray = flattenIntArrays(this.uniformInfos, 5);

        final Pipeline pipeline = new Pipeline(commandQueue, textureInfos.toArray(new int[0][]), attributeLocations.toArray(new int[0][]), uniformInfoArray);

        // Snapshots every name list now, so add calls made after build do not change a queued link
        // job.
        final String[] textureNames = this.textureNames.toArray(new String[0]);
        final String[] uniformNames = this.uniformNames.toArray(new String[0]);
        final String[] attributeNames = this.attributeNames.toArray(new String[0]);

        final String[] samplerNames = this.samplerNames.toArray(new String[0]);
        final String[] uniformLocationNames = this.uniformLocationNames.toArray(new String[0]);
        // With a queue, linking runs whenever the queue executes the job, so the Pipeline is
        // returned before its program exists. Without a queue, the GL calls run on the caller's
        // thread, which needs a current GL context.
        if (null != commandQueue) {
            commandQueue.post(() -> runBuild(resourceResolver, pipeline, samplerNames, uniformLocationNames, textureNames, attributeNames, uniformNames));
        }
        else
        {
            buildSafely(resourceResolver, pipeline, samplerNames, uniformLocationNames, textureNames, attributeNames, uniformNames);
        }

        return pipeline;
    }

    public Pipeline build(ResourceResolver resourceResolver) {
        return build(null, resourceResolver);
    }

    public PipelineBuilder addAttribute(int slot, int size, String name) {
        attributeNames.add(name);
        attributeLocations.add(new int[] {
            slot, size
        });
        return this;
    }

    /**
     * Routes by GL shader type; any other type is ignored without error.
     */
    public PipelineBuilder addShader(int type, String name) {
        switch (type)
        {
            case GLES20.GL_VERTEX_SHADER:
                addVertexShader(name);
                break;
            case GLES20.GL_FRAGMENT_SHADER:
                addFragmentShader(name);
                break;
        }
        return this;
    }

    public PipelineBuilder addUniform(int block, String name, int size, int stride, int offset) {
        uniformNames.add(name);
        uniformInfos.add(new int[] {-1, block, size, stride, offset});
        return this;
    }

    /**
     * Shorthand for addUniform with block 0.
     */
    public PipelineBuilder addUniformSlot(String name, int size, int stride, int offset) {
        return addUniform(0, name, size, stride, offset);
    }

    public PipelineBuilder addSampler(String name, int textureUnit, int target, int minFilter, int magFilter, int wrap) {
        textureNames.add(name);
        textureInfos.add(new int[] {
            textureUnit, target, minFilter, magFilter, wrap
        });
        return this;
    }

    public PipelineBuilder addVertexShader(String name) {
        samplerNames.add(name);
        return this;
    }

    public PipelineBuilder addFragmentShader(String name) {
        uniformLocationNames.add(name);
        return this;
    }

    protected void linkProgram(ResourceResolver resourceResolver, Pipeline pipeline, String[] samplerNames, String[] uniformLocationNames, String[] textureNames, String[] attributeNames, String[] uniformNames)
            throws Throwable
    {
        final int programId;
        try {
            // If no vertex or fragment shader was added, indexing [0] throws here; the catch logs
            // it and returns without setting an id.
            String vertexShaderCode = resourceResolver.loadShaderSource(samplerNames[0]);
            String fragmentShaderCode = resourceResolver.loadShaderSource(uniformLocationNames[0]);

            programId = GlUtil.createProgram(vertexShaderCode, fragmentShaderCode, textureNames, pipeline.inputs);
        }
        catch (Exception exception) {
            Log.e(TAG, "failed to load shader program", exception);
            return;
        }

        // The program must be current before glUniform1i, which writes to the program in use.
        GLES20.glUseProgram(programId);
        for (int i = 0; i < uniformNames.length; ++i) {
            // Slot i gets the location of uniformNames[i]; GL returns -1 for names the program
            // does not have.
            pipeline.setSlotType(i, GLES20.glGetUniformLocation(programId, uniformNames[i]));
        }
        // point each sampler uniform at its texture unit
        for (int i = 0; i < pipeline.outputs.length; ++i) {
            // Reads attributeNames[i] for each entry of pipeline.outputs, so there must be at
            // least as many names as entries.
            final int slot = GLES20.glGetUniformLocation(programId, attributeNames[i]);
            final int[] values = pipeline.outputs[i];
            GLES20.glUniform1i(slot, values[0]);

            // After binding, the entry's first int is replaced by GlUtil.getTextureUnit applied to
            // the unit number.
            values[0] = GlUtil.getTextureUnit(values[0]);
        }

        // Set only after every lookup has run; an earlier failure leaves id untouched.
        pipeline.id = programId;
    }

    /**
     * Catches any Throwable from linking and logs it, so link failures never reach the caller of
     * build or the queue.
     */
    protected void buildSafely(ResourceResolver resourceResolver, Pipeline pipeline, String[] samplerNames, String[] uniformLocationNames, String[] textureNames, String[] attributeNames, String[] uniformNames)
    {
        try {
            linkProgram(resourceResolver, pipeline, samplerNames, uniformLocationNames, textureNames, attributeNames, uniformNames);
        }
        catch (Throwable throwable)
        {
            Log.e(TAG, "failed to create pipeline", throwable);
        }
    }

    /**
     * Target of the job that build posts; it only forwards to buildSafely.
     */
    final void runBuild(ResourceResolver resourceResolver, Pipeline pipeline, String[] samplerNames, String[] uniformLocationNames, String[] textureNames, String[] attributeNames, String[] uniformNames)
    {
        buildSafely(resourceResolver, pipeline, samplerNames, uniformLocationNames, textureNames, attributeNames, uniformNames);
    }
}
