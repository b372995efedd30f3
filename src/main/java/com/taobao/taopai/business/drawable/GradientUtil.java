/*
 * Builds Android LinearGradients made of solid color bands with hard edges, not smooth blends.
 * Each input color is written twice, and so is each boundary position, so neighbouring bands meet
 * at a sharp step. endColor fills the band from the last given position to 1.
 */
package com.taobao.taopai.business.drawable;

import android.graphics.LinearGradient;
import android.graphics.Shader.TileMode;

public class GradientUtil {

    /**
     * colors holds pairs of (offset, color), and each offset is divided by count; a trailing odd
     * element is ignored. For example, colors {30, red, 70, blue} with count 100 gives stops [red,
     * red, blue, blue, end, end] at [0, 0.3, 0.3, 0.7, 0.7, 1]. So red spans 0 to 0.3, blue spans
     * 0.3 to 0.7, and endColor spans 0.7 to 1.
     */
    public static LinearGradient createPackedGradient(int[] colors, int count, int endColor, float x0, float y0,
            float x1, float y1, TileMode tile) {
        int[] colorStops = new int[(1 + colors.length / 2) * 2];
        float[] positionStops = new float[colorStops.length];
        positionStops[0] = 0;
        for (int i = 0; i < colorStops.length / 2 - 1; ++i) {
            int color = colors[i * 2 + 1];
            float position = (float)colors[i * 2] / count;
            colorStops[i * 2] = color;
            colorStops[i * 2 + 1] = color;
            positionStops[i * 2 + 1] = position;
            positionStops[i * 2 + 2] = position;
        }
        // for the last
        colorStops[colorStops.length - 2] = endColor;
        colorStops[colorStops.length - 1] = endColor;
        positionStops[positionStops.length - 1] = 1;
        return new LinearGradient(x0, y0, x1, y1, colorStops, positionStops, tile);
    }

    /**
     * Same banding as createPackedGradient, but the colors and the already normalized positions
     * come in separate arrays. positions needs at least colors.length entries, and positions[i]
     * marks where colors[i] ends.
     */
    public static LinearGradient createGradient(int[] colors, float[] positions, int endColor, float x0, float y0, float x1, float y1, TileMode tile) {
        int[] colorStops = new int[(1 + colors.length) * 2];
        float[] positionStops = new float[colorStops.length];
        positionStops[0] = 0;
        for (int i = 0; i < colorStops.length / 2 - 1; ++i) {
            int color = colors[i];
            float position = positions[i];
            colorStops[i * 2] = color;
            colorStops[i * 2 + 1] = color;
            positionStops[i * 2 + 1] = position;
            positionStops[i * 2 + 2] = position;
        }
        // for the last
        colorStops[colorStops.length - 2] = endColor;
        colorStops[colorStops.length - 1] = endColor;
        positionStops[positionStops.length - 1] = 1;
        return new LinearGradient(x0, y0, x1, y1, colorStops, positionStops, tile);
    }
}
