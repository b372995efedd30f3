/*
 * Renders into an owned framebuffer texture. init builds the program through onInit, sets the
 * initialized flag, runs onInitialized, and creates the framebuffer if a size is already known.
 * onSizeChange rebuilds the framebuffer only once initialized, so size and init may come in either
 * order. onDraw draws into framebufferIds[0] between the onPrepareDraw and onDrawArraysAfter
 * hooks, and getTextureId hands out the texture attached there. destroy calls onDestroy, then
 * frees the framebuffer and the program.
 */
package com.taobao.android.alimedia.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.taobao.android.alimedia.opengl.TextureHelper;
import com.taobao.android.alimedia.util.GlCoordinateUtil;
import com.taobao.tixel.logging.Log;

import java.nio.FloatBuffer;

/**
 * A filter drawing its input texture through one shader program into a texture of its own. The
 * vertex shader takes attributes position and inputTextureCoordinate and the uniform
 * positionMatrix; the fragment shader samples inputImageTexture on unit 0. Subclasses bind further
 * inputs in onPrepareDraw and unbind them in onDrawArraysAfter.
 */
public class CaptureBaseFilter implements ICaptureFilter {

    private static final String TAG = "CaptureBaseFilter";

    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "uniform mat4 positionMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = positionMatrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private final String vertexShader;
    private final String fragmentShader;
    /**
     * Full-frame positions shared by every draw; only the texture coordinates come from the
     * caller.
     */
    private final FloatBuffer positionBuffer = GlCoordinateUtil.createFloatBuffer(GlCoordinateUtil.POSITIONS);
    /**
     * Private and set only here, so it stays the identity matrix.
     */
    private final float[] positionMatrix = new float[16];

    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLAttribTextureCoordinate;
    protected int mGLUniformTexture;
    protected int mGLUniformPositionMatrix;

    /**
     * The texture type the input is bound as.
     */
    protected int inputTextureTarget = GLES20.GL_TEXTURE_2D;
    protected int inputTextureId;
    /**
     * Stored for subclasses to read; this class never sends it to a shader.
     */
    protected float[] textureMatrix;
    protected float[] keyPoints;

    protected int width;
    protected int height;

    /**
     * This filter's own framebuffer and the texture attached to it.
     */
    protected int framebuffer;
    protected int framebufferTexture;
    /**
     * The framebuffer a draw goes to; this filter's own unless an output stage points it
     * elsewhere.
     */
    protected int[] framebufferIds;

    /**
     * Guards init and destroy, so repeated calls to either do nothing, and onDraw skips drawing
     * until init has run.
     */
    private boolean initialized;

    public CaptureBaseFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public CaptureBaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        Matrix.setIdentityM(positionMatrix, 0);
    }

    /**
     * The context is not kept.
     */
    public CaptureBaseFilter(Context context, String vertexShader, String fragmentShader) {
        this(vertexShader, fragmentShader);
    }

    @Override
    public final void init() {
        if (initialized) {
            return;
        }
        // onInit runs before the flag is set, so updateTexelOffsets-style setters called from
        // onInitialized already see isInitialized() as true and can send uniforms.
        onInit();
        initialized = true;
        onInitialized();
        // With no size yet the framebuffer waits for onSizeChange; example: onSizeChange(720,
        // 1280) before init only stores the size, and init then creates a 720x1280 target.
        if (width > 0 && height > 0) {
            createFramebuffer();
        }
    }

    public void onInit() {
        mGLProgId = loadProgram(vertexShader, fragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLUniformPositionMatrix = GLES20.glGetUniformLocation(mGLProgId, "positionMatrix");
    }

    /**
     * Runs once the program exists, so stored uniform values can be sent.
     */
    protected void onInitialized() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onSizeChange(int width, int height) {
        // The same size with a framebuffer present is a no-op; the 0 check forces creation when
        // the size was stored before init.
        if (this.width == width && this.height == height && 0 != framebuffer) {
            return;
        }
        this.width = width;
        this.height = height;
        // Before init only the size is stored; init creates the framebuffer.
        if (initialized) {
            deleteFramebuffer();
            createFramebuffer();
        }
    }

    @Override
    public void setTextureMatrix(float[] matrix) {
        this.textureMatrix = matrix;
    }

    @Override
    public void updateKeyPoints(float[] keyPoints) {
        this.keyPoints = keyPoints;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer) {
        // Before init nothing is drawn, and getTextureId still returns 0.
        if (!initialized) {
            return;
        }
        inputTextureId = textureId;
        GLES20.glUseProgram(mGLProgId);
        // Null while no size is known; the draw then goes to whatever framebuffer is currently
        // bound.
        if (null != framebufferIds) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        }
        GLES20.glViewport(0, 0, width, height);

        // glVertexAttribPointer reads from the buffer's current position, so both buffers are
        // rewound first.
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glUniformMatrix4fv(mGLUniformPositionMatrix, 1, false, positionMatrix, 0);

        // Unit 0 with inputTextureTarget, so a subclass that reads external textures only has to
        // change the target.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(inputTextureTarget, textureId);
        GLES20.glUniform1i(mGLUniformTexture, 0);

        // Subclass uniforms and extra textures go here, after the program is in use, so they land
        // in this program.
        onPrepareDraw(vertexBuffer);
        // Four vertices over the full frame as a triangle strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        onDrawArraysAfter();

        // Restores unit 0, unbinds the input and returns to framebuffer 0, so the next stage
        // starts from a known state.
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(inputTextureTarget, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Called with the program in use and the input bound, right before drawing.
     */
    protected void onPrepareDraw(FloatBuffer vertexBuffer) {
    }

    protected void onDrawArraysAfter() {
    }

    @Override
    public int getTextureId() {
        return framebufferTexture;
    }

    @Override
    public final void destroy() {
        if (!initialized) {
            return;
        }
        // Cleared first, so onDraw stops drawing and a later init rebuilds everything.
        initialized = false;
        // Runs before the framebuffer and program go, so subclasses free their own resources
        // first.
        onDestroy();
        deleteFramebuffer();
        GLES20.glDeleteProgram(mGLProgId);
        mGLProgId = 0;
    }

    public void onDestroy() {
    }

    protected void setFloat(int location, float value) {
        // glUniform writes to the program in use, and another filter's program may be active when
        // this is called outside onDraw.
        GLES20.glUseProgram(mGLProgId);
        GLES20.glUniform1f(location, value);
    }

    protected void setFloatVec2(int location, float x, float y) {
        GLES20.glUseProgram(mGLProgId);
        GLES20.glUniform2f(location, x, y);
    }

    private void createFramebuffer() {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        // createTexture leaves the texture bound, so glTexImage2D allocates width x height RGBA
        // storage with no initial data.
        framebufferTexture = TextureHelper.createTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, framebufferTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Draws target this filter's own framebuffer by default.
        framebufferIds = new int[]{framebuffer};
    }

    private void deleteFramebuffer() {
        if (0 != framebuffer) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = 0;
        }
        // deleteTexture ignores 0, so this is harmless when no texture was created.
        TextureHelper.deleteTexture(framebufferTexture);
        framebufferTexture = 0;
        framebufferIds = null;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed compile is only logged; the shader id is returned either way.
        if (0 == status[0]) {
            Log.e(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Deleting after attach only flags the shaders; GL frees them together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }
}
