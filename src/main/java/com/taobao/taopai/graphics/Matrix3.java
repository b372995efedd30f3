package com.taobao.taopai.graphics;

/**
 * 2D affine transforms as 3x3 matrices of 9 floats in column-major order (the translation is in
 * entries 6 and 7), as {@link com.taobao.taopai.opengl.Matrix4} keeps its 4x4 ones. Each
 * operation applies after the given matrix: out = op * m; out may be m.
 */
public class Matrix3 {

    public static void setTranslate(float x, float y, float[] out) {
        out[0] = 1; out[3] = 0; out[6] = x;
        out[1] = 0; out[4] = 1; out[7] = y;
        out[2] = 0; out[5] = 0; out[8] = 1;
    }

    public static void translate(float[] m, float x, float y, float[] out) {
        float[] t = new float[9];
        setTranslate(x, y, t);
        multiply(t, m, out);
    }

    /**
     * Rotates by angle (radians, counter-clockwise) about the point (x, y).
     */
    public static void rotate(float[] m, float x, float y, float angle, float[] out) {
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        float[] r = new float[]{
                c, s, 0,
                -s, c, 0,
                x - c * x + s * y, y - s * x - c * y, 1};
        multiply(r, m, out);
    }

    /**
     * out = a * b
     */
    public static void multiply(float[] a, float[] b, float[] out) {
        float[] result = new float[9];
        for (int col = 0; col < 3; col++) {
            for (int row = 0; row < 3; row++) {
                result[col * 3 + row] = a[row] * b[col * 3]
                        + a[3 + row] * b[col * 3 + 1]
                        + a[6 + row] * b[col * 3 + 2];
            }
        }
        System.arraycopy(result, 0, out, 0, 9);
    }
}
