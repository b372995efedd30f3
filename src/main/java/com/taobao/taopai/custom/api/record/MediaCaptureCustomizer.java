/*
 * Base customizer for the capture screen that creates capture modules by name and caches them,
 * holds the editor session and recorder model that callers inject, and tracks one bound module
 * through a weak reference. Activity results, completion and state updates go only to that bound
 * module and are dropped if none is bound or it has been collected. destroy tears down every
 * cached module and empties the cache before the onDestroy hook runs, so subclasses see an empty
 * cache there.
 */
package com.taobao.taopai.custom.api.record;

import android.content.Intent;
import android.text.TextUtils;

import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.plugin.IPlugin;
import com.taobao.taopai.container.record.module.IMediaCaptureModule;
import com.taobao.taopai.custom.api.TaopaiCustomizer;
import com.taobao.taopai.media.task.SequenceBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public abstract class MediaCaptureCustomizer extends TaopaiCustomizer {
    /**
     * Keyed by module name; filled by getModule and emptied by destroy.
     */
    protected final HashMap<String, IMediaCaptureModule> moduleCache = new HashMap<>();
    protected MediaEditorSession editorSession;
    protected RecorderModel recorderModel;
    public static final String NAME_HUB = "customizer_hub";

    @Deprecated
    public final void reset() {
        onReset();
    }

    protected abstract void onReset();

    public abstract IMediaCaptureModule createModule(String moduleName);

    //当前绑定的Module
    private WeakReference<IMediaCaptureModule> moduleRef;

    public abstract List<IPlugin> getPlugins();

    /**
     * Calls createModule only on a cache miss; a null result is not stored, so a name whose
     * createModule returns null is retried on every call while a non-null module is created once
     * and then reused.
     */
    public final IMediaCaptureModule getModule(String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            return null;
        }
        final IMediaCaptureModule module;
        if (!moduleCache.containsKey(moduleName)) {
            //创建
            module = createModule(moduleName);
            if (module != null) {
                moduleCache.put(moduleName, module);
            }
        } else {
            //获取
            module = moduleCache.get(moduleName);
        }
        return module;
    }

    public void destroy() {
        for (IMediaCaptureModule captureModule : moduleCache.values()) {
            captureModule.destroy();
        }
        moduleCache.clear();
        onDestroy();
    }

    protected void onDestroy() {
    }

    @Override
    public int getFeatureType() {
        return MEDIA_CAPTURE_CUSTOMIZER;
    }

    public final void setEditorSession(MediaEditorSession editorSession) {
        this.editorSession = editorSession;
    }

    public final void setRecorderModel(RecorderModel recorderModel) {
        this.recorderModel = recorderModel;
    }

    /**
     * Replaces any earlier binding; the weak reference does not keep the module alive, so each
     * forwarding method checks for a cleared reference.
     */
    public final void bindModule(IMediaCaptureModule module) {
        moduleRef = new WeakReference<>(module);
        onModuleBound(module);
    }

    protected void onModuleBound(IMediaCaptureModule module) {

    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (moduleRef != null) {
            IMediaCaptureModule module = moduleRef.get();
            if (module != null) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Deprecated
    public final void completeModule(SequenceBuilder builder) {
        if (moduleRef != null) {
            IMediaCaptureModule module = moduleRef.get();
            if (module != null) {
                module.complete(builder);
            }
        }
    }

    /**
     * Clears the binding only when the marker equals the bound module's name; an empty marker, no
     * binding or a collected module leave it untouched.
     */
    public final void unbindModule(String moduleMarker) {
        if (TextUtils.isEmpty(moduleMarker)) {
            return;
        }
        if (moduleRef == null) {
            return;
        }
        IMediaCaptureModule module = moduleRef.get();
        if (module == null) {
            return;
        }
        if (TextUtils.equals(moduleMarker, module.getModuleName())) {
            moduleRef = null;
        }
    }

    @Deprecated
    public final void clearModule(String moduleMarker) {
        onClearModule(moduleMarker);
    }

    protected void onClearModule(String moduleMarker) {

    }

    /**
     * The subclass hook onStateUpdated runs even when no module is bound or the bound one was
     * collected.
     */
    @Deprecated
    public final void dispatchState(String moduleMarker, Object obj) {
        if (moduleRef != null) {
            IMediaCaptureModule module = moduleRef.get();
            if (module != null) {
                module.updateState(moduleMarker, obj);
            }
        }
        onStateUpdated(moduleMarker, obj);
    }

    protected void onStateUpdated(String moduleMarker, Object obj) {

    }
}
