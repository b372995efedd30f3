/*
 * Connects the stage callbacks and the ConfiguredCompositor calls to a
 * LiveConfiguredRaceComposition. It creates the handler and the composition up front, forwards
 * initialize and release to the composition, and turns renderTo into an engine draw at the
 * composition's current size.
 */
package com.taobao.tixel.stage.android;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.taobao.taopai.stage.Stage;
import com.taobao.tixel.api.stage.compat.ConfiguredComposition;
import com.taobao.tixel.api.stage.compat.ConfiguredCompositor;
import com.taobao.tixel.api.stage.compat.FaceShaperLayer;
import com.taobao.tixel.api.stage.compat.SkinBeautifierLayer;

public class LiveConfiguredRaceCompositor implements Stage.Callback, ConfiguredCompositor {

    private static final String TAG = "LiveConfiguredRaceCompositor";

    @NonNull
    private final Context context;
    private final LiveConfiguredRaceComposition composition;
    private final Handler handler;

    /**
     * new Handler() binds to the constructing thread's Looper, so the constructor must run on a
     * thread that has one; the two setEnabled(false) calls match the default field values, so they
     * post nothing.
     */
    public LiveConfiguredRaceCompositor(@NonNull Context context) {
        this.context = context;
        this.handler =  new Handler();
        this.composition = new LiveConfiguredRaceComposition(handler);
        this.composition.getLayer(SkinBeautifierLayer.class).setEnabled(false);
        this.composition.getLayer(FaceShaperLayer.class).setEnabled(false);
    }

    @NonNull
    @Override
    public ConfiguredComposition getComposition() {
        return composition;
    }

    @Override
    public void initialize(int width, int height) {
        composition.initializeEngines(context, width, height);
    }

    @Override
    public void onReady(Stage stage) {
    }

    @Override
    public void onRendered(Stage stage) {
    }

    @Override
    public void release() {
        composition.release();
    }

    /**
     * The timestamp is ignored; before initialize creates the engine, nothing is drawn.
     */
    @Override
    public void renderTo(int id, int timestamp) {
        if (composition.getMediaChainEngine() != null) {
            composition.getMediaChainEngine().n(id, composition.getWidth(), composition.getHeight());
        }
    }

}
