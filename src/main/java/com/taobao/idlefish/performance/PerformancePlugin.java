/*
 * Lets native code push performance data to Flutter over a method channel. The channel is kept in
 * a static field while the plugin is attached to an engine. sendPerformance sends its map to Dart
 * as a "sendPerformance" call on the main thread. Calls coming from Dart get no reply.
 */
package com.taobao.idlefish.performance;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.Map;

public class PerformancePlugin implements FlutterPlugin, MethodCallHandler {

    /**
     * Static, so when several engines attach, only the most recently attached one receives data,
     * and detaching any of them clears it.
     */
    private static MethodChannel channel = null;

    /**
     * Posting to the main looper puts invokeMethod on the platform thread, whichever thread called
     * sendPerformance.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * The channel is checked twice. The first check skips posting when nothing is attached. Inside
     * the runnable the field is read again, because a detach can null it between the post and the
     * run.
     */
    public static void sendPerformance(final Map<String, String> params) {
        if (channel != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    MethodChannel current = channel;
                    if (current != null) {
                        current.invokeMethod("sendPerformance", params);
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "idlefish/performance_method_channel");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {

    }
}
