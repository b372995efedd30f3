package com.taobao.android.alimedia.alibeautyfilter;

import android.opengl.GLES20;

import com.taobao.android.alimedia.filter.CaptureBaseFilter;

import java.io.File;
import java.nio.FloatBuffer;

/**
 * Face shaping over the frame's face landmarks: the face, taken as the ellipse around the
 * landmarks of the first face, is narrowed horizontally by the slimming strength. Frames without
 * landmarks pass through unchanged.
 */
public class AliShapeBeautyGroupFilter extends CaptureBaseFilter {

    /**
     * Landmark floats per face: 106 x, y pairs.
     */
    private static final int FACE_SIZE_AS_FLOAT = 2 * 106;

    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 faceCenter;\n" +
            "uniform vec2 faceRadius;\n" +
            "uniform float slimStrength;\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 coord = textureCoordinate;\n" +
            "    vec2 d = (coord - faceCenter) / faceRadius;\n" +
            "    float r2 = dot(d, d);\n" +
            "    if (r2 < 1.0) {\n" +
            "        coord.x = faceCenter.x + (coord.x - faceCenter.x) * (1.0 + (1.0 - r2) * slimStrength);\n" +
            "    }\n" +
            "    gl_FragColor = texture2D(inputImageTexture, coord);\n" +
            "}";

    /**
     * Where the face model was copied out of the assets.
     */
    private final File modelDir;

    private float slimStrength;

    private int faceCenterLocation;
    private int faceRadiusLocation;
    private int slimStrengthLocation;

    public AliShapeBeautyGroupFilter(File modelDir) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.modelDir = modelDir;
    }

    /**
     * params[0] is the slimming strength, 0 for none; a null or empty array keeps the current one.
     */
    public void setFaceParams(float[] params) {
        if (null != params && params.length > 0) {
            slimStrength = params[0];
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        faceCenterLocation = GLES20.glGetUniformLocation(mGLProgId, "faceCenter");
        faceRadiusLocation = GLES20.glGetUniformLocation(mGLProgId, "faceRadius");
        slimStrengthLocation = GLES20.glGetUniformLocation(mGLProgId, "slimStrength");
    }

    @Override
    protected void onPrepareDraw(FloatBuffer vertexBuffer) {
        final float[] points = keyPoints;
        if (null == points || points.length < FACE_SIZE_AS_FLOAT) {
            GLES20.glUniform2f(faceCenterLocation, 0.5f, 0.5f);
            GLES20.glUniform2f(faceRadiusLocation, 1f, 1f);
            GLES20.glUniform1f(slimStrengthLocation, 0f);
            return;
        }
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (int i = 0; i < FACE_SIZE_AS_FLOAT; i += 2) {
            minX = Math.min(minX, points[i]);
            maxX = Math.max(maxX, points[i]);
            minY = Math.min(minY, points[i + 1]);
            maxY = Math.max(maxY, points[i + 1]);
        }
        GLES20.glUniform2f(faceCenterLocation, (minX + maxX) / 2, (minY + maxY) / 2);
        GLES20.glUniform2f(faceRadiusLocation, Math.max((maxX - minX) / 2, 1e-3f), Math.max((maxY - minY) / 2, 1e-3f));
        GLES20.glUniform1f(slimStrengthLocation, slimStrength);
    }
}
