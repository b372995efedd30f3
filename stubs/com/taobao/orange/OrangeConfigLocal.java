// Stand-in for the Orange SDK's OrangeConfigLocal, the OrangeConfig of the app's own process: reads the
// local settings file (see OrangeConfig) again whenever it changes, and tells the listeners of each
// namespace whose configs it loaded. Nothing is fetched from a server.
package com.taobao.orange;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one parsed snapshot of the settings file, along with the path, modification time and size
 * it came from. getConfigs and enterForeground check those three values and reread the file only
 * when one has changed; a missing or unreadable file gives an empty snapshot. After each reread,
 * every listener of a namespace in the new snapshot hears fromCache=false. A listener that
 * registers for a namespace that is already loaded hears fromCache=true once. The user id and
 * background flag are only stored and never change which configs are returned.
 */
public class OrangeConfigLocal extends OrangeConfig {
    private static final String TAG = "OrangeConfig";
    private static final OrangeConfigLocal instance = new OrangeConfigLocal();

    private final Map<String, List<OConfigListener>> listeners = new HashMap<>();
    private Map<String, Map<String, String>> configs = Collections.emptyMap();
    private String loadedPath;
    private long loadedModified = -1;
    private long loadedLength = -1;
    private volatile OConfig config;
    private volatile String userId;
    private volatile boolean background;

    public static OrangeConfigLocal getInstance() {
        return instance;
    }

    @Override
    public void init(Context context, OConfig config) {
        this.config = config;
        reload();
    }

    @Override
    public String getConfig(String namespace, String key, String defaultValue) {
        Map<String, String> values = getConfigs(namespace);
        if (values == null || key == null) {
            return defaultValue;
        }
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }

    @Override
    public Map<String, String> getConfigs(String namespace) {
        reload();
        synchronized (this) {
            Map<String, String> values = configs.get(namespace);
            return values == null ? null : new HashMap<>(values);
        }
    }

    @Override
    public void registerListener(String[] namespaces, OConfigListener listener, boolean append) {
        if (namespaces == null || listener == null) {
            return;
        }
        List<String> loaded = new ArrayList<>();
        synchronized (this) {
            for (String namespace : namespaces) {
                List<OConfigListener> list = listeners.get(namespace);
                if (list == null) {
                    list = new ArrayList<>();
                    listeners.put(namespace, list);
                }
                if (!append) {
                    list.clear();
                }
                if (!list.contains(listener)) {
                    list.add(listener);
                }
                if (configs.containsKey(namespace)) {
                    loaded.add(namespace);
                }
            }
        }
        // a namespace already loaded is announced to its new listener, as the SDK does from its cache
        for (String namespace : loaded) {
            listener.onConfigUpdate(namespace, updateArgs(true));
        }
    }

    @Override
    public synchronized void unregisterListener(String[] namespaces, OConfigListener listener) {
        if (namespaces == null) {
            return;
        }
        for (String namespace : namespaces) {
            List<OConfigListener> list = listeners.get(namespace);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void enterBackground() {
        background = true;
    }

    @Override
    public void enterForeground() {
        background = false;
        reload();
    }

    private static Map<String, String> updateArgs(boolean fromCache) {
        Map<String, String> args = new HashMap<>();
        args.put("fromCache", String.valueOf(fromCache));
        return args;
    }

    /** Reads the settings file again when its name, modification time or size changed, then tells the listeners. */
    private void reload() {
        String path = System.getProperty(SETTINGS_PROPERTY, System.getenv(SETTINGS_ENV));
        File file = path == null || path.isEmpty() ? null : new File(path);
        long modified = file != null && file.isFile() ? file.lastModified() : -1;
        long length = modified < 0 ? -1 : file.length();
        Map<String, Map<String, String>> loaded;
        synchronized (this) {
            if (equal(path, loadedPath) && modified == loadedModified && length == loadedLength) {
                return;
            }
            loadedPath = path;
            loadedModified = modified;
            loadedLength = length;
            loaded = modified < 0 ? Collections.<String, Map<String, String>>emptyMap() : read(file);
            configs = loaded;
        }
        for (String namespace : loaded.keySet()) {
            List<OConfigListener> targets;
            synchronized (this) {
                List<OConfigListener> list = listeners.get(namespace);
                targets = list == null ? Collections.<OConfigListener>emptyList() : new ArrayList<>(list);
            }
            for (OConfigListener listener : targets) {
                listener.onConfigUpdate(namespace, updateArgs(false));
            }
        }
    }

    private static Map<String, Map<String, String>> read(File file) {
        Map<String, Map<String, String>> result = new HashMap<>();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> namespace : root.entrySet()) {
                Map<String, String> values = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : namespace.getValue().getAsJsonObject().entrySet()) {
                    JsonElement value = entry.getValue();
                    values.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
                result.put(namespace.getKey(), values);
            }
        } catch (Exception e) {
            Log.w(TAG, "can't read the settings file " + file, e);
        }
        return result;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
