/*
 * Drives a native Stage that renders the live composition's scene. initialize creates the message
 * queue and stage on first use, and on every call it resizes the stage, prepares the composition
 * and attaches its scene. renderTo then renders one frame at time zero into the default
 * framebuffer or into a texture. release detaches the scene, releases the composition and then
 * tears down the stage and queue.
 */
package com.taobao.tixel.stage.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.os.Handler;

import com.taobao.taopai.jni.MessageQueue;
import com.taobao.taopai.stage.SceneElement;
import com.taobao.taopai.stage.Stage;
import com.taobao.tixel.api.stage.compat.ConfiguredComposition;
import com.taobao.tixel.api.stage.compat.ConfiguredCompositor;
import com.taobao.tixel.api.stage.compat.FaceShaperLayer;
import com.taobao.tixel.api.stage.compat.SkinBeautifierLayer;
import com.taobao.tixel.logging.Log;

public class LiveConfiguredCompositor implements Stage.Callback, ConfiguredCompositor {
    private static final String TAG = "LiveConfiguredCompositor";
    private final Context context;
    private final LiveConfiguredComposition composition;
    private final Handler handler;

    private MessageQueue messageQueue;
    private Stage stage;

    public LiveConfiguredCompositor(
        Context context
    ) {
        this.context = context;
        // The no-argument Handler binds to the constructing thread's Looper, so snapshot updates
        // that the composition posts run on that thread.
        this.handler = new Handler();
        this.composition = new LiveConfiguredComposition(handler);
        composition.getLayer(SkinBeautifierLayer.class).setEnabled(false);
        composition.getLayer(FaceShaperLayer.class).setEnabled(false);
    }

    public LiveConfiguredComposition getLiveComposition() {
        return composition;
    }

    @Override
    public ConfiguredComposition getComposition() {
        return getLiveComposition();
    }

    @Override
    public void release() {
        // The scene is detached from the stage before the composition releases it.
        if (null != stage) {
            stage.setScene((SceneElement) null);
        }
        composition.release();
        if (null != stage) {
            stage.release();
            stage = null;
            messageQueue.release();
            messageQueue = null;
        }
    }

    @Override
    public void initialize(int width, int height) {
        // The stage is created once and reused across initialize calls until release clears it.
        if (null == stage) {
            messageQueue = new MessageQueue();
            stage = new Stage(messageQueue, context.getAssets());
            stage.setRenderer(1);
            stage.setCallback(this);
        }
        final AssetManager am = context.getAssets();
        stage.setSize(width, height);
        composition.prepare(am, width, height);
        stage.setScene(composition.getScene());
        stage.setTime(0.0f);
    }

    @Override
    public void renderTo(int outputName, int outputTarget) {
        // The stage size comes from the composition's TextureLayer size, 720x1280 by default, not
        // from initialize's arguments; initialize must have run so that stage exists.
        stage.setSize(composition.getWidth(), composition.getHeight());
        stage.setTime(0.0f);
        switch (outputTarget) {
            case GLES20.GL_FRAMEBUFFER:
                // Only framebuffer name 0, the default framebuffer, is rendered; any other
                // framebuffer name is logged and skipped. Texture targets accept any name.
                if (0 == outputName) {
                    stage.render(outputName);
                } else {
                    Log.errorFormat(TAG, "non-default framebuffer not supported");
                }
                break;
            case GLES20.GL_TEXTURE_2D:
                stage.render(outputName);
                break;
            default:
                Log.errorFormat(TAG, "unsupported output target: %d", outputTarget);
                break;
        }
    }

    @Override
    public void onReady(Stage stage) {
    }

    @Override
    public void onRendered(Stage stage) {
    }
}
