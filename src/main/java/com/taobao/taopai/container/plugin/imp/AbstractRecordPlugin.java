/*
 * Shared base for recorder plugins. It defines the plugin names and message keys they exchange and
 * holds the recorder context that setup injects for subclasses to use in excute.
 */
package com.taobao.taopai.container.plugin.imp;

import android.content.Context;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.container.plugin.IPlugin;
import com.taobao.taopai.container.record.CustomModuleManager;

import java.lang.ref.WeakReference;

public abstract class AbstractRecordPlugin implements IPlugin {

    /**
     * The plugin names are returned by the subclasses' getName; the remaining constants are keys
     * and action values read from message maps.
     */
    public static final String PLUGIN_CALLACTIVITY = "plugin_callactivity";
    public static final String PLUGIN_CHECKPERMISION = "plugin_checkpermision";
    public static final String PLUGIN_MODULE = "plugin_module";
    public static final String ACTION = "action";
    public static final String MODULE_NAME = "module_name";
    public static final String MODULE_BUNDLE = "module_bundle";
    public static final String CLOSECUSTOMMODULE = "closeCustomModule";
    public static final String SHOWCUSTOMMODULE = "showCustomModule";

    /**
     * Held weakly so the plugin does not keep the activity alive. get() can return null once the
     * context has been collected.
     */
    protected WeakReference<Context> mContext;
    protected RecorderModel recorderModel;
    protected CustomModuleManager moduleManager;
    protected TaopaiParams mParams;
    protected SessionClient sessionClient;

    /**
     * Must run before excute, because subclasses dereference these fields without null checks.
     */
    public void setup(Context context, RecorderModel model,TaopaiParams params, SessionClient client,CustomModuleManager manager){
        mContext = new WeakReference<Context>(context);
        recorderModel = model;
        mParams = params;
        sessionClient = client;
        moduleManager = manager;
    }
}
