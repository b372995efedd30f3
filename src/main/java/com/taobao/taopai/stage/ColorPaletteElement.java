/*
 * Element whose native handle applies a colour palette resource, described by its grid layout,
 * together with a weight. Each setter first checks that the element is live and skips the native
 * call when the value is unchanged.
 */
package com.taobao.taopai.stage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ObjectsCompat;

import com.taobao.tixel.content.image.ColorPaletteDescription;

public
class ColorPaletteElement extends Element
{
    private float weight;

    private String colorPalettePath;

    private static native
    long nInitialize();

    private static native
    void nSetColorPalettePath(long nPtr, String resourcePath, int gridWidth, int gridHeight, int axis, int origin);

    private static native
    void nSetWeight(long nPtr, float value);

    public void setColorPalette(@Nullable String colorPalettePath, @NonNull ColorPaletteDescription description)
    {
        mutationGuard();

        // Only the path is compared, so a new description with the same path is not sent to the
        // native side; null equals null.
        if (ObjectsCompat.equals(this.colorPalettePath, colorPalettePath)) {
            return;
        }

        this.colorPalettePath = colorPalettePath;;

        nSetColorPalettePath(
            this.nPtr,
            colorPalettePath,
            description.gridWidth, description.gridHeight,
            description.axis, description.origin
        );
    }

    @Override
    long createHandle()
    {
        return nInitialize();
    }

    @Nullable
    public String getColorPalettePath()
    {
        return colorPalettePath;
    }

    public
    float getWeight()
    {
        return weight;
    }

    public
    void setWeight(float value)
    {
        // Throws once the native handle is disposed; on the Java side the weight starts at 0.
        mutationGuard();

        if (this.weight == value) {
            return;
        }

        this.weight = value;
        nSetWeight(nPtr, value);
    }
}
