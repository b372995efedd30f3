package com.taobao.taopai.container.plugin;

/**
 * A named command channel of a MediaEditorSession; found by getName and run with excute.
 */
public interface IPlugin {

    void excute(Object data, PluginCallback callback);

    String getName();

    interface PluginCallback {
        void callback(Object result);
    }
}
