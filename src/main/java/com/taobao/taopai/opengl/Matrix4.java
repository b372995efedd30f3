package com.taobao.taopai.opengl;

import android.opengl.Matrix;
import android.support.annotation.NonNull;

/**
 * Matrices are 16 floats in column-major order starting at an offset. This is the layout
 * android.opengl.Matrix uses, so both can work on the same array.
 */
public class Matrix4 {
    // @formatter:off
    public static final float[] IDENTITY = new float[] {
        1f, 0f, 0f, 0f,
        0f, 1f, 0f, 0f,
        0f, 0f, 1f, 0f,
        0f, 0f, 0f, 1f,
    };
    // @formatter:on

    public static float dotRow(float[] A, int aPos, int aRowStride, float[] B, int bPos, int bRowStride) {
        // Reads four elements spaced stride apart. On a column-major matrix, stride 4 from index r
        // walks row r, and stride 1 from index 4c walks column c.
        float a0 = A[aPos + aRowStride * 0];
        float a1 = A[aPos + aRowStride * 1];
        float a2 = A[aPos + aRowStride * 2];
        float a3 = A[aPos + aRowStride * 3];

        float b0 = B[bPos + bRowStride * 0];
        float b1 = B[bPos + bRowStride * 1];
        float b2 = B[bPos + bRowStride * 2];
        float b3 = B[bPos + bRowStride * 3];

        return a0 * b0 + a1 * b1 + a2 * b2 + a3 * b3;
    }

    /**
     * Define a matrix that mirrors the y axis around the given height, i.e. y' = 2 * height - y.
     */
    public static void setFlipYOrtho(float[] mat, int offset, float height) {
        // @formatter:off — DISABLE CODE FORMATTING ————————————————————————————————>
        mat[offset + 0 ] = +1f;   mat[offset + 4 ] = 0f;    mat[offset + 8 ] = 0f;    mat[offset + 12] = 0f;
        // Column 3 holds the translation, giving y' = -y + 2 * height. With height 10, y = 3 maps
        // to 17 and y = 10 stays at 10.
        mat[offset + 1 ] = 0f;    mat[offset + 5 ] = -1f;   mat[offset + 9 ] = 0f;    mat[offset + 13] = 2f * height;
        mat[offset + 2 ] = 0f;    mat[offset + 6 ] = 0f;    mat[offset + 10] = +1f;   mat[offset + 14] = 0f;
        mat[offset + 3 ] = 0f;    mat[offset + 7 ] = 0f;    mat[offset + 11] = 0f;    mat[offset + 15] = 1f;
        // @formatter:on — ENABLE CODE FORMATTING ————————————————————————————————>
    }

    /**
     * Resets to identity before scaling, so anything already at offset is discarded.
     */
    public static void setScale(float[] mat, int offset, float x, float y, float z) {
        Matrix.setIdentityM(mat, offset);
        Matrix.scaleM(mat, offset, x, y, z);
    }

    /**
     * Define a geometry transformation matrix using an orthographic space for both source and target coordination system.
     *
     * For our usual usages, the source coordinate system is defined with x-right and y-down. However for
     * OpenGL ortho space, it is x-right and y-up. So please make sure to input the source coordinates
     * correctly.
     *
     * @param mat to define this matrix.
     * @param offset of mat at which we write this matrix.
     * @param srcLeft the left side of x axis at the source coordinate system.
     * @param srcBottom the bottom side of y axis, or the top side in Android's coordinate system.
     * @param srcRight the right side of x axis at the source coordinate system.
     * @param srcTop the top side of y axis, or the bottom side in Android's coordinate system.
     * @param dstLeft the left side of image at the target coordinate system.
     * @param dstBottom the bottom side of image at the target coordinate system.
     * @param dstRight the right side of image at the target coordinate system.
     * @param dstTop the top side of image at the target coordinate system.
     */
    public static void setOrtho(float[] mat, int offset,
                                float srcLeft, float srcBottom, float srcRight, float srcTop,
                                float dstLeft, float dstBottom, float dstRight, float dstTop)
    {
        // @formatter:off — DISABLE CODE FORMATTING ————————————————————————————————>
        mat[offset + 0 ] = (dstRight - dstLeft   ) / (srcRight - srcLeft  ); mat[offset + 4 ] = 0; mat[offset + 8 ] = 0; mat[offset + 12] = (dstLeft * srcRight - dstRight * srcLeft) / (srcRight - srcLeft);
        // Each axis is a linear map from the source range onto the destination range. With src x
        // 0..100 and dst -1..1, scale = 2/100 = 0.02 and shift = (-1*100 - 1*0)/100 = -1, so 0
        // maps to -1 and 100 maps to 1. Equal source bounds divide by zero.
        mat[offset + 1 ] = 0;                                                mat[offset + 5 ] = (dstTop- dstBottom) / (srcTop   - srcBottom); mat[offset + 9 ] = 0; mat[offset + 13] = (dstBottom * srcTop - dstTop   * srcBottom) / (srcTop - srcBottom);
        mat[offset + 2 ] = 0;                                                mat[offset + 6 ] = 0; mat[offset + 10] = 1; mat[offset + 14] = 0;
        mat[offset + 3 ] = 0;                                                mat[offset + 7 ] = 0; mat[offset + 11] = 0; mat[offset + 15] = 1;
        // @formatter:on  — ENABLE CODE FORMATTING ————————————————————————————————>
    }

    /**
     * Rotate around a specific point.
     *
     * Only 90, 180 and 270 degrees (after normalizing into [0, 360)) are applied; any other angle
     * leaves the matrix unchanged.
     *
     * @param mat to define this matrix.
     * @param offset of mat at which we write this matrix.
     * @param x the pivot point for X axis
     * @param y the pivot point for Y axis
     * @param degrees the rotating angle in degree.
     */
    public static void rotateAround(@NonNull float[] mat, int offset, float x, float y, int degrees) {
        // Java's % keeps the sign of the dividend, so -90 stays -90 and is lifted to 270. 450
        // becomes 90.
        degrees = degrees % 360;
        if (degrees < 0) {
            degrees += 360;
        }
        switch (degrees) {
            case 90:
            case 180:
            case 270:
                // Multiplies onto the existing matrix rather than replacing it. translateM
                // post-multiplies, so points are first moved so the pivot is at the origin, then
                // rotated, then moved back.
                Matrix.translateM(mat, offset, x, y, 0);
                Matrix.rotateM(mat, offset, degrees, 0, 0, 1);
                Matrix.translateM(mat, offset, -x, -y, 0);
                break;
        }
    }

    // expand a row-major 3x3 matrix into a column-major 4x4 matrix.
    public static void setTransposed(float[] dstMat, int dstOffset, float[] srcMat, int srcOffset) {
        // @formatter:off — DISABLE CODE FORMATTING ————————————————————————————————>
        dstMat[dstOffset + 0 ] = srcMat[srcOffset + 0 ]; dstMat[dstOffset + 4 ] = srcMat[srcOffset + 1 ]; dstMat[dstOffset + 8 ] = 0;               dstMat[dstOffset + 12] = srcMat[srcOffset + 2];
        // For x, y and w, source row i becomes destination row i, and z is left as identity.
        // Source entries 2 and 5 land in the translation slots 12 and 13, and the last source row
        // fills the w row at 3, 7 and 15.
        dstMat[dstOffset + 1 ] = srcMat[srcOffset + 3 ]; dstMat[dstOffset + 5 ] = srcMat[srcOffset + 4 ]; dstMat[dstOffset + 9 ] = 0;               dstMat[dstOffset + 13] = srcMat[srcOffset + 5];
        dstMat[dstOffset + 2 ] = 0;                      dstMat[dstOffset + 6 ] = 0;                      dstMat[dstOffset + 10] = 1;               dstMat[dstOffset + 14] = 0;
        dstMat[dstOffset + 3 ] = srcMat[srcOffset + 6 ]; dstMat[dstOffset + 7 ] = srcMat[srcOffset + 7 ]; dstMat[dstOffset + 11] = 0;               dstMat[dstOffset + 15] = srcMat[srcOffset + 8];
        // @formatter:on — ENABLE CODE FORMATTING ———————————————————————————————>
    }

    /**
     * Create a translation matrix.
     *
     * It is usually used to translate geometrical coordinate systems. For translating points,
     * you may need Matrix.translateM().
     *
     * @param mat matrix to define.
     * @param offset array offset in mat to define a matrix.
     * @param x offset in x axis.
     * @param y offset in y axis.
     * @param z offset in z axis.
     */
    public static void setTranslation(float[] mat, int offset, float x, float y, float z) {
        // @formatter:off — DISABLE CODE FORMATTING ————————————————————————————————>
        Matrix.setIdentityM(mat, offset); mat[offset + 12] = x; mat[offset + 13] = y; mat[offset + 14] = z;
        // @formatter:on — ENABLE CODE FORMATTING ———————————————————————————————>
    }

    /**
     * Transform the point by the matrix. The operation is performed in place.
     */
    public static void transformVectorInPlace(@NonNull float[] vector, int vectorOffset, @NonNull float[] mat, int matOffset) {
        // the source is copied so that the results do not overwrite components still being read
        float[] source = new float[4];
        System.arraycopy(vector, vectorOffset, source, 0, 4);
        // mat must hold 16 floats and vector 4 from their offsets. w takes part, so pass 1 for
        // points and 0 for directions.
        multiplyMV(vector, vectorOffset, mat, matOffset, source, 0);
    }

    /**
     * Multiply two matrix e.g. MatrixA x MatrixB
     *
     * Matrices are stored in column-major order.
     *
     * @param res the result matrix will be stored.
     * @param offset the result offset.
     * @param lhs left-hand matrix.
     * @param iLhs the array offset of the left-hand matrix.
     * @param rhs right-hand matrix.
     * @param iRhs the array offset of the right-hand matrix.
     */
    public static void multiplyMM(@NonNull float[] res, int offset, @NonNull float[] lhs, int iLhs, @NonNull float[] rhs, int iRhs) {
        // @formatter:off — DISABLE CODE FORMATTING ———————————————————————————————————————————————————————————————————————————————————————————————————————————————>
        res [offset + 0 ] = dotRow(lhs, iLhs + 0, 4, rhs, iRhs + 0, 1); res [offset + 4 ] = dotRow(lhs, iLhs + 0, 4, rhs, iRhs + 4, 1); res [offset + 8 ] = dotRow(lhs, iLhs + 0, 4, rhs, iRhs +  8, 1); res [offset + 12] = dotRow(lhs, iLhs + 0, 4, rhs, iRhs + 12, 1);
        // Entry (row r, column c) is row r of lhs dotted with column c of rhs, so the product
        // applies rhs first. res must not share storage with lhs or rhs, because entries are
        // written while later ones still read the inputs.
        res [offset + 1 ] = dotRow(lhs, iLhs + 1, 4, rhs, iRhs + 0, 1); res [offset + 5 ] = dotRow(lhs, iLhs + 1, 4, rhs, iRhs + 4, 1); res [offset + 9 ] = dotRow(lhs, iLhs + 1, 4, rhs, iRhs +  8, 1); res [offset + 13] = dotRow(lhs, iLhs + 1, 4, rhs, iRhs + 12, 1);
        res [offset + 2 ] = dotRow(lhs, iLhs + 2, 4, rhs, iRhs + 0, 1); res [offset + 6 ] = dotRow(lhs, iLhs + 2, 4, rhs, iRhs + 4, 1); res [offset + 10] = dotRow(lhs, iLhs + 2, 4, rhs, iRhs +  8, 1); res [offset + 14] = dotRow(lhs, iLhs + 2, 4, rhs, iRhs + 12, 1);
        res [offset + 3 ] = dotRow(lhs, iLhs + 3, 4, rhs, iRhs + 0, 1); res [offset + 7 ] = dotRow(lhs, iLhs + 3, 4, rhs, iRhs + 4, 1); res [offset + 11] = dotRow(lhs, iLhs + 3, 4, rhs, iRhs +  8, 1); res [offset + 15] = dotRow(lhs, iLhs + 3, 4, rhs, iRhs + 12, 1);
        // @formatter:on — ENABLE CODE FORMATTING ———————————————————————————————————————————————————————————————————————————————————————————————————————————>
    }

    /**
     * Multiply matrix and vector in homogeneous system.
     *
     * @param res resulting vector will be stored.
     * @param offset result offset in res
     * @param mat the matrix
     * @param iMat the offset of matrix in mat
     * @param vec the vector
     * @param iVec the offset of vector in vec
     */
    public static void multiplyMV(@NonNull float[] res, int offset, @NonNull float[] mat, int iMat, @NonNull float[] vec, int iVec) {
        // @formatter:off — DISABLE CODE FORMATTING ———————————————————————————————————————————————————————————————————————————————————————————————————————————————>
        res[offset + 0] = dotRow(mat, iMat + 0, 4, vec, iVec, 1);
        // Component i is row i of mat dotted with vec. res and vec must not overlap for the same
        // reason, which is why transformVectorInPlace copies first.
        res[offset + 1] = dotRow(mat, iMat + 1, 4, vec, iVec, 1);
        res[offset + 2] = dotRow(mat, iMat + 2, 4, vec, iVec, 1);
        res[offset + 3] = dotRow(mat, iMat + 3, 4, vec, iVec, 1);
        // @formatter:on — ENABLE CODE FORMATTING ———————————————————————————————————————————————————————————————————————————————————————————————————————————>
    }
}
