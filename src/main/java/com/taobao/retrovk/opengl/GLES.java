/*
 * Static pass-throughs to GLES20 queries; like any GL call, they act on the context current on the
 * calling thread.
 */
package com.taobao.retrovk.opengl;

import android.opengl.GLES20;

public class GLES {
    public static void getInteger(int pname, int[] params) {
        GLES20.glGetIntegerv(pname, params, 0);
    }

    public static String glGetString(int name) {
        return GLES20.glGetString(name);
    }
}
