/*
 * Supplies vertex data for a full-screen quad and a pipeline description for the YCrCbSemiPlanar
 * shaders, whose stride and offsets match that vertex layout.
 */
package com.taobao.taopai.media;

import android.opengl.GLES20;

import com.taobao.taopai.opengl.PipelineBuilder;

public class MediaGraphicSupport {
    public static float[] getQuadVertices() {
        // Each vertex is four floats (x, y, u, v), 16 bytes, so position sits at offset 0 and
        // texture coordinate at offset 8; clip corner (-1,-1) maps to texture (0,0).
        return new float[] {
            -1.0f, -1.0f, 0, 0,
            -1.0f,  1.0f, 0, 1,
            1.0f, -1.0f, 1, 0,
            1.0f,  1.0f, 1, 1,
        };
    }

    public static PipelineBuilder createYCrCbPipeline() {
        return new PipelineBuilder()
            .addVertexShader("YCrCbSemiPlanar.vsh")
            .addFragmentShader("YCrCbSemiPlanar.fsh")
            .addSampler("aPosition", 0, 2, GLES20.GL_FLOAT, 16, 0 )
            .addSampler("aTexCoord", 1, 2, GLES20.GL_FLOAT, 16, 8 )
            .addAttribute(0, GLES20.GL_TEXTURE_2D, "sImageY")
            .addAttribute(1, GLES20.GL_TEXTURE_2D, "sImageCrCb")
            .addUniformSlot("uMVP", GLES20.GL_FLOAT_MAT4, 1, 0)
            .addUniformSlot("uMatrixYImage", GLES20.GL_FLOAT_MAT4, 1, 64)
            .addUniformSlot("uMatrixChromaImage", GLES20.GL_FLOAT_MAT4, 1, 128);
    }
}
