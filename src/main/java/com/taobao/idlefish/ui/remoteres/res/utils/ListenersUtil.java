/*
 * Notifies the listeners registered for a module, looked up by the module's class. Start events
 * leave the list registered. Available and finished events remove it from the map first, so each
 * registered listener hears at most one of those two events. Callbacks run over a copy of the
 * list, so a listener that changes the map during its callback does not disturb the loop.
 */
package com.taobao.idlefish.ui.remoteres.res.utils;

import android.content.Context;

import com.taobao.idlefish.ui.remoteres.res.IResDownloadListener;
import com.taobao.idlefish.ui.remoteres.res.modules.IResModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tells the listeners of one module's class about it; a finished module's listeners are told once
 * and dropped.
 */
public class ListenersUtil {

    private static List<IResDownloadListener> of(Map<Class<? extends IResModule>, ArrayList<IResDownloadListener>> listeners, IResModule module, boolean remove) {
        // When remove is true, the list is taken out of the map before any callback runs.
        ArrayList<IResDownloadListener> list = remove ? listeners.remove(module.getClass()) : listeners.get(module.getClass());
        // A class with no registered list gives an empty copy, so notifying a module nobody is
        // waiting on does nothing.
        return list == null ? new ArrayList<IResDownloadListener>() : new ArrayList<>(list);
    }

    public static void notifyAvailable(Context context, Map<Class<? extends IResModule>, ArrayList<IResDownloadListener>> listeners, IResModule module) {
        for (IResDownloadListener listener : of(listeners, module, true)) {
            listener.onAvailable(module);
        }
    }

    public static void notifyStart(Context context, Map<Class<? extends IResModule>, ArrayList<IResDownloadListener>> listeners, IResModule module, String path) {
        for (IResDownloadListener listener : of(listeners, module, false)) {
            listener.onStart(module, path);
        }
    }

    public static void notifyFinished(Context context, Map<Class<? extends IResModule>, ArrayList<IResDownloadListener>> listeners, IResModule module, boolean success) {
        for (IResDownloadListener listener : of(listeners, module, true)) {
            listener.onFinished(module, success);
        }
    }
}
