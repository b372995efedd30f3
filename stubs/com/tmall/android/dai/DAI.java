// Stand-in for the DAI on-device AI SDK, which can't be had (an engine). a(context) gives a config
// builder, a(context, config) initializes it and sends the INITIALIZE_COMPLETE broadcast; no model
// can be had here, so a compute of a model reports an IllegalArgumentException to its callback.
package com.tmall.android.dai;

import android.content.Context;
import android.content.Intent;

import com.ali.edgecomputing.DCDataProcesser;
import com.tmall.android.dai.internal.SdkContext;

import java.util.Map;

public class DAI {

    public static final String ACTION_INITIALIZE_COMPLETE = "com.tmall.android.dai.intent.action.INITIALIZE_COMPLETE";

    public interface NNCallback {
        void onSuccess(Map<String, Object> result);

        void onError(Throwable e);
    }

    public static class Config {
        DCDataProcesser processer;
        boolean debug;
    }

    public static class ConfigBuilder {
        private final Config config = new Config();

        public ConfigBuilder a(DCDataProcesser processer) {
            config.processer = processer;
            return this;
        }

        public ConfigBuilder a(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Config a() {
            return config;
        }
    }

    public static ConfigBuilder a(Context context) {
        return new ConfigBuilder();
    }

    public static void a(Context context, Config config) {
        SdkContext.a().setInitialized(true);
        context.sendBroadcast(new Intent(ACTION_INITIALIZE_COMPLETE).setPackage(context.getPackageName()));
    }

    public static void a(String modelName, Map<String, Object> inputs, NNCallback callback) {
        if (!SdkContext.a().wU()) {
            callback.onError(new IllegalStateException("DAI not initialized"));
            return;
        }
        callback.onError(new IllegalArgumentException("no model named " + modelName));
    }
}
