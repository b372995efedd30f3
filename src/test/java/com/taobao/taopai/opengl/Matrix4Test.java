/*
 * Checks Matrix4's static builders by applying each result to the point (x, y, 0, 1) and comparing
 * the resulting x and y within 1e-6.
 */
package com.taobao.taopai.opengl;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Matrix4Test {

    private static float[] apply(float[] mat, float x, float y) {
        // w is 1 so the translation column takes effect.
        float[] v = {x, y, 0, 1};
        Matrix4.transformVectorInPlace(v, 0, mat, 0);
        return new float[] {v[0], v[1]};
    }

    @Test
    public void orthoMapsTheSourceRangeOntoTheTarget() {
        float[] mat = new float[16];
        // an 100x50 canvas onto normalized device coordinates
        Matrix4.setOrtho(mat, 0, 0, 0, 100, 50, -1, -1, 1, 1);
        assertArrayEquals(new float[] {-1, -1}, apply(mat, 0, 0), 1e-6f);
        assertArrayEquals(new float[] {1, 1}, apply(mat, 100, 50), 1e-6f);
        assertArrayEquals(new float[] {0, 0}, apply(mat, 50, 25), 1e-6f);
    }

    @Test
    public void productAppliesTheRightHandSideFirst() {
        float[] translate = new float[16];
        float[] scale = new float[16];
        float[] product = new float[16];
        Matrix4.setTranslation(translate, 0, 10, 0, 0);
        Matrix4.setScale(scale, 0, 2, 3, 1);
        Matrix4.multiplyMM(product, 0, translate, 0, scale, 0);
        // translate × scale: (1,1) scaled to (2,3), then moved by 10 in x, gives (12,3).
        assertArrayEquals(new float[] {12, 3}, apply(product, 1, 1), 1e-6f);
        Matrix4.multiplyMM(product, 0, scale, 0, translate, 0);
        // scale × translate: (1,1) moved to (11,1), then scaled, gives (22,3).
        assertArrayEquals(new float[] {22, 3}, apply(product, 1, 1), 1e-6f);
    }

    @Test
    public void rotationTurnsAboutThePivotInQuarterTurnsOnly() {
        float[] mat = Matrix4.IDENTITY.clone();
        Matrix4.rotateAround(mat, 0, 0.5f, 0.5f, -270);
        // -270 is a quarter turn counter-clockwise about the centre of texture space
        assertArrayEquals(new float[] {1, 0}, apply(mat, 0, 0), 1e-6f);
        float[] unchanged = Matrix4.IDENTITY.clone();
        // 45 is not a multiple of 90, and the matrix is expected to stay the identity.
        Matrix4.rotateAround(unchanged, 0, 0.5f, 0.5f, 45);
        assertArrayEquals(Matrix4.IDENTITY, unchanged, 0f);
    }

    @Test
    public void flipAndTransposeExpandToColumnMajor() {
        float[] flip = new float[16];
        Matrix4.setFlipYOrtho(flip, 0, 10);
        assertArrayEquals(new float[] {4, 17}, apply(flip, 4, 3), 1e-6f);
        float[] mat = new float[16];
        // row-major 3x3: x' = x + 5, y' = 2y + 7
        Matrix4.setTransposed(mat, 0, new float[] {1, 0, 5, 0, 2, 7, 0, 0, 1}, 0);
        // (1,1) becomes (1 + 5, 2 × 1 + 7) = (6, 9), which only holds if the row-major input was
        // transposed into column-major order.
        assertArrayEquals(new float[] {6, 9}, apply(mat, 1, 1), 1e-6f);
    }
}
