/*
 * Extends the capture customizer with entrance views: subclasses list entrance descriptors and
 * build one view per entrance, which getEntranceView caches by entrance id and wires so a click
 * asks the editor session to show the entrance's module through a plugin call.
 */
package com.taobao.taopai.custom.api.record;

import android.view.LayoutInflater;
import android.view.View;

import com.taobao.taopai.container.record.module.IMediaCaptureModule;
import com.taobao.taopai.custom.api.record.descriptor.EntranceDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 拍摄相关工具，提供外置的拍摄工具定制
 */
public abstract class MediaCaptureToolCustomizer extends MediaCaptureCustomizer {

    public abstract Collection<EntranceDescriptor> getEntrances();

    @Override
    public void destroy() {
        // Repeats the parent teardown rather than calling it, adding the view cache so destroyed
        // views are not handed out again.
        for (IMediaCaptureModule captureModule : moduleCache.values()) {
            captureModule.destroy();
        }
        viewCache.clear();
        moduleCache.clear();
        onDestroy();
    }

    private final HashMap<String, View> viewCache = new HashMap<>();

    public final View getEntranceView(final EntranceDescriptor entrance, LayoutInflater inflater) {
        if (entrance == null) {
            return null;
        }
        final View view;
        if (!viewCache.containsKey(entrance.entranceId)) {
            //创建
            view = createEntranceView(entrance, inflater);
            if (view != null) {
                viewCache.put(entrance.entranceId, view);
            }
        } else {
            //获取
            view = viewCache.get(entrance.entranceId);
        }
        // The listener is set on every call, including cache hits, so the view reports the
        // descriptor passed most recently for that id.
        if (view != null) {
            view.setOnClickListener(v -> {
                onEntranceClick(entrance, v);
            });
        }
        return view;
    }

    protected abstract View createEntranceView(EntranceDescriptor entrance, LayoutInflater inflater);

    @Override
    public int getFeatureType() {
        return MEDIA_CAPTURE_TOOL_CUSTOMIZER;
    }

    final void onEntranceClick(EntranceDescriptor entrance, View view) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "showCustomModule");
        params.put("module_name", entrance.moduleName);
        // editorSession must already be set through setEditorSession, as it is dereferenced here
        // without a check.
        editorSession.executePlugin("plugin_module", params);
    }

}
