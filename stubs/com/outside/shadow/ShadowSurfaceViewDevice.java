package com.outside.shadow;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Stands in for the device's window compositor behind android.view.SurfaceView: once the view is
 * in a window and laid out, its surface is made, and the holder's callbacks hear that it was created
 * and of its size, as on a device (Robolectric's holder never calls them).
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceViewDevice extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        view.post(() -> {
            final FakeSurfaceHolder holder = getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        });
    }
}
