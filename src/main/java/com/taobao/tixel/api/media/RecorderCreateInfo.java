package com.taobao.tixel.api.media;

/**
 * What one recording is made with: the output path, the audio format, the encoded video size
 * and the camera source's geometry.
 */
public class RecorderCreateInfo {
    public String path;

    public int audioChannels;
    public int audioSampleRate;

    public int videoWidth;
    public int videoHeight;

    public int previewWidth;
    public int previewHeight;
    public final float[] previewMatrix = new float[9];

    public int sourceWidth;
    public int sourceHeight;
    /**
     * The camera texture's 4x4 transform, column-major.
     */
    public float[] sourceRotation = {
        1, 0, 0, 0,
        0, 1, 0, 0,
        0, 0, 1, 0,
        0, 0, 0, 1,
    };

    public float speed = 1.0f;
}
