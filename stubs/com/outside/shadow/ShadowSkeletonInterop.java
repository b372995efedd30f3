package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stands in for the native face rig maths (com.taobao.taopai.stage.content.SkeletonInterop). There
 * is no face model here: every bone of every rig gets the identity transform, and the landmark
 * conversions leave their points as they are.
 */
@Implements(className = "com.taobao.taopai.stage.content.SkeletonInterop", isInAndroidSdk = false)
public class ShadowSkeletonInterop {

    private static final int BONE_COUNT = 16;
    private static final int MAT4_SIZE = 4 * 4 * 4;
    private static final int RIG_SIZE = MAT4_SIZE * BONE_COUNT;

    private static void putIdentityRig(ByteBuffer buffer, int offset) {
        for (int bone = 0; bone < BONE_COUNT; bone++) {
            for (int i = 0; i < 16; i++) {
                buffer.putFloat(offset + bone * MAT4_SIZE + i * 4, i % 5 == 0 ? 1f : 0f);
            }
        }
    }

    @Implementation
    protected static void nCreateFaceRig1(ByteBuffer st106f, int st106fOffset, ByteBuffer object, int objectOffset,
                                          int increment, int count, boolean flip, ByteBuffer inverseBase,
                                          int inverseBaseOffset) {
        for (int i = 0; i < count; i++) {
            putIdentityRig(object, objectOffset + i * increment);
        }
    }

    @Implementation
    protected static void nTransformFace(ByteBuffer st106f, int st106fOffset, int count, boolean flip,
                                         ByteBuffer outFaceRig1, int outFaceRig1Offset) {
        // Rigs are packed back to back, RIG_SIZE = 64 * 16 = 1024 bytes apart, whereas
        // nCreateFaceRig1 steps by the caller's increment. Neither method reads the landmarks or
        // flip.
        for (int i = 0; i < count; i++) {
            putIdentityRig(outFaceRig1, outFaceRig1Offset + i * RIG_SIZE);
        }
    }

    @Implementation
    protected static void nMirrorFace(float[] st106f) {
    }

    @Implementation
    protected static void nST106ToBU114(ByteBuffer st106f, int st106fOffset) {
    }
}
