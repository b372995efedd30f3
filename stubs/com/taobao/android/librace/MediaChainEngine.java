// Stand-in for the render engine SDK's processing chain (com.taobao.android.librace.MediaChainEngine).
// The engine cannot be had here: this one keeps what it is given (input, output, viewport, filter
// switches and parameters, effect, colour palette, stickers and named overlays) and draws nothing.
package com.taobao.android.librace;

import android.content.Context;
import android.graphics.Bitmap;

import com.taobao.android.librace.exception.InitializationException;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class MediaChainEngine {

    private static final AtomicLong HANDLES = new AtomicLong();

    static final class Overlay {
        public final Bitmap bitmap;
        public final float centerX;
        public final float centerY;
        public final float width;
        public final float height;

        Overlay(Bitmap bitmap, float centerX, float centerY, float width, float height) {
            this.bitmap = bitmap;
            this.centerX = centerX;
            this.centerY = centerY;
            this.width = width;
            this.height = height;
        }
    }

    private final long handle;
    private final Map<String, Overlay> overlays = new LinkedHashMap<>();
    private final Set<String> stickers = new LinkedHashSet<>();
    private final Map<Integer, Boolean> filterSwitches = new HashMap<>();
    private final Map<Integer, Float> floatParameters = new HashMap<>();
    private final Map<Integer, Integer> intParameters = new HashMap<>();
    private final Map<Integer, Float> faceShapeParameters = new HashMap<>();
    private final Map<Integer, Boolean> effectsEnabled = new HashMap<>();
    private final int[] viewport = new int[4];
    private final float[] imageTransform = new float[16];
    private int inputTexture;
    private int inputWidth;
    private int inputHeight;
    private ByteBuffer inputBuffer;
    private int outputTexture;
    private int effect;
    private String colorPalette;
    private long timestamp;
    private boolean shotModeReady;
    private boolean released;

    public MediaChainEngine(Context context, boolean withFaceData) throws InitializationException {
        if (null == context) {
            throw new InitializationException("no context");
        }
        this.handle = HANDLES.incrementAndGet();
    }

    public long getEngineHandle() {
        return handle;
    }

    public void setIntParameter(int key, int value) {
        intParameters.put(key, value);
    }

    public void setFloatParameter(int key, float value) {
        floatParameters.put(key, value);
    }

    public void setFaceShapeParameter(int key, float value) {
        faceShapeParameters.put(key, value);
    }

    public void setFilterSwitch(int filter, boolean enabled) {
        filterSwitches.put(filter, enabled);
    }

    public void setOptions(boolean a, boolean b, boolean c) {
    }

    public void setOptionEnabled(boolean enabled) {
    }

    public void prepareInput(int texture, int width, int height, boolean external) {
        this.inputTexture = texture;
        this.inputWidth = width;
        this.inputHeight = height;
    }

    public boolean isShotModeReady() {
        return shotModeReady;
    }

    public void prepareShotMode() {
        shotModeReady = true;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    public void setInputTexture(int texture) {
        this.inputTexture = texture;
    }

    /**
     * Face data of the current input; null when there is none.
     */
    public void setInputBuffer(ByteBuffer buffer, int width, int height) {
        this.inputBuffer = buffer;
    }

    public void commitInputBuffer() {
    }

    /**
     * A raw camera frame as input (the SDK's short name).
     */
    public void a(byte[] data, int format, int width, int height, int stride, int rotation, int flip, int mode) {
        this.inputWidth = width;
        this.inputHeight = height;
    }

    public void setTimestamp(long timestampMillis) {
        this.timestamp = timestampMillis;
    }

    public void setOutputTexture(int texture, int width, int height) {
        this.outputTexture = texture;
    }

    public void setDefaultOutput() {
        this.outputTexture = 0;
    }

    public void render() {
    }

    /**
     * Draws the processed input into a texture of the given size (the SDK's short name).
     */
    public void n(int texture, int width, int height) {
        this.outputTexture = texture;
    }

    public void applyImageTransform(float[] matrix) {
        if (null != matrix) {
            System.arraycopy(matrix, 0, imageTransform, 0, Math.min(16, matrix.length));
        }
    }

    public void setColorPalette(String path, boolean enabled) {
        this.colorPalette = enabled ? path : null;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public void setEffectEnabled(int effect, boolean enabled) {
        effectsEnabled.put(effect, enabled);
    }

    public void addSticker(String dir) {
        stickers.add(dir);
    }

    public void removeSticker(String dir) {
        stickers.remove(dir);
    }

    public boolean hasOverlay(String name) {
        return overlays.containsKey(name);
    }

    public void addOverlay(Bitmap bitmap, String name, float centerX, float centerY, float width, float height) {
        overlays.put(name, new Overlay(bitmap, centerX, centerY, width, height));
    }

    public void removeOverlay(String name) {
        overlays.remove(name);
    }

    public void release() {
        released = true;
        overlays.clear();
        stickers.clear();
    }

    /**
     * Converts a detector's native face record into the face data blob. Without the native engine
     * there is no record to read, so the blob is left empty.
     */
    public static void a(ByteBuffer blob, long faceInfo, long size, int width, int height, boolean mirrored) {
        blob.clear();
        blob.limit(0);
    }
}
