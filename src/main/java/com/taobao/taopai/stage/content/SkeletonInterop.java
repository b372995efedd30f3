/*
 * Connects face landmark data and skeleton matrices to native routines. createFaceRig checks its
 * arguments, then passes each buffer with its current position as the starting offset. The
 * ResourceView variants take the face buffer from getStorage, which resets its position to 0, and
 * take the face count from the view. Output rigs are laid out as FACE_RIG1_BONE_COUNT 4x4 float
 * matrices, which readMatrix reads back one bone at a time. The remaining helpers pass a landmark
 * array or buffer to other native routines.
 */
package com.taobao.taopai.stage.content;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class SkeletonInterop {
    public static final int FACE_RIG1_FOREHEAD = 0;
    public static final int FACE_RIG1_EYE = 1;
    public static final int FACE_RIG1_NOSE = 2;
    public static final int FACE_RIG1_EAR = 3;
    public static final int FACE_RIG1_MOUTH = 4;
    public static final int FACE_RIG1_CHIN = 5;
    public static final int FACE_RIG1_SHOULDER = 6;

    public static final int FACE_RIG1_BONE_COUNT = 16;
    /**
     * One 4x4 float matrix is 16 floats of 4 bytes, 64 bytes; a full rig is 16 of them, 1024
     * bytes.
     */
    public static final int MAT4_SIZE = 4 * 4 * 4;
    public static final int FACE_RIG1_DATA_SIZE = MAT4_SIZE * FACE_RIG1_BONE_COUNT;

    private static native void nCreateFaceRig1(
            ByteBuffer st106f,
            int st106fOffset,
            ByteBuffer object,
            int objectOffset,
            int increment,
            int count,
            boolean flip,
            ByteBuffer inverseBase,
            int inverseBaseOffset);

    public static void createFaceRig(
            ByteBuffer st106f,
            ByteBuffer object,
            int increment,
            int count,
            boolean flip,
            ByteBuffer inverseBase) {
        if (count <= 0) {
            throw new IllegalArgumentException();
        }
        // The output must hold count rigs placed increment bytes apart, and the last one needs a
        // full rig: count 2 with increment 1024 needs 2048 bytes from object's position. Only
        // object is size-checked here.
        if (object.remaining() < (count - 1) * increment + FACE_RIG1_DATA_SIZE) {
            throw new BufferOverflowException();
        }
        nCreateFaceRig1(
                st106f,
                st106f.position(),
                object,
                object.position(),
                increment,
                count,
                flip,
                inverseBase,
                inverseBase.position());
    }

    static public void createFaceRigFromView(
            ResourceView st106fView,
            ByteBuffer object,
            int increment,
            boolean flip,
            ByteBuffer inverseBase) {
        createFaceRig(
                st106fView.getStorage(),
                object,
                increment,
                st106fView.getCount(),
                flip,
                inverseBase);
    }

    private static native void nTransformFace(
            ByteBuffer st106f,
            int st106fOffset,
            int count,
            boolean flip,
            ByteBuffer outFaceRig1,
            int outFaceRig1Offset);

    static public void transformFace(ResourceView faceView, boolean flip, ByteBuffer outputFaceRig) {
        // The face buffer starts at 0 because getStorage resets it; the output starts at its own
        // current position.
        ByteBuffer st106f = faceView.getStorage();
        nTransformFace(
                st106f,
                st106f.position(),
                faceView.getCount(),
                flip,
                outputFaceRig,
                outputFaceRig.position());
    }

    public static void readMatrix(ByteBuffer matrixPalette, int boneIndex, float[] matrixRep) {
        FloatBuffer floatBuffer = matrixPalette.asFloatBuffer();
        // The float view starts at matrixPalette's position, so bone 3 begins at float 48 from
        // there; it reads matrixRep.length floats, which is 16 for one matrix.
        floatBuffer.position(boneIndex * (MAT4_SIZE / Float.BYTES));
        floatBuffer.get(matrixRep);
    }

    public static final int ST106_POINT_COUNT = 106;
    public static final int ST106_ARRAY_LENGTH = ST106_POINT_COUNT * 2;
    /**
     * 106 points of x,y floats make 212 floats, or 848 bytes.
     */
    public static final int ST106_BYTE_SIZE = ST106_ARRAY_LENGTH * Float.BYTES;

    private static native void nMirrorFace(float[] st106f);

    static public void mirrorFace(float[] st106f) {
        // Requires at least ST106_ARRAY_LENGTH floats before the array is passed to native code.
        if (st106f.length < ST106_ARRAY_LENGTH) {
            throw new IndexOutOfBoundsException();
        }
        nMirrorFace(st106f);
    }

    ///////////////////////////////////////////////////////////////////////////
    // bu114
    ///////////////////////////////////////////////////////////////////////////
    public static final int BU114_POINT_COUNT = 114;

    private static native void nST106ToBU114(ByteBuffer st106f, int st106fOffset);

    public static void convertSt106ToBu114(ByteBuffer st106f, int st106fOffset) {
        nST106ToBU114(st106f, st106fOffset);
    }
}
