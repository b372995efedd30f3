package com.taobao.taopai.business.draft;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * The nine values of a Matrix, kept where a Matrix can't be, such as in a draft's JSON.
 */
public class SerializableMatrix implements Serializable {

    public float[] values = new float[9];

    public SerializableMatrix(Matrix matrix) {
        matrix.getValues(values);
    }
}
