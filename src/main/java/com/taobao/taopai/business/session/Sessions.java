/*
 * Builds the pieces of a capture-and-edit session: camera and composition clients, document
 * drawables, projects, a fastjson parser config for document types, and session bootstraps. Most
 * factories go through createConfiguration, which puts a caller-supplied or process-wide default
 * source (or an Orange-backed fallback) together with properties from a bundled asset, filtered by
 * scenario, device and device-id variables. The asset is read on a background pool and is only
 * awaited when a value is first requested. Loading the class runs a guarded engine setup in the
 * static block, and initialize offers an explicit call.
 */
package com.taobao.taopai.business.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.parser.ParserConfig;
import com.ta.utdid2.device.UTUtdid;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.engine.EngineModule;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.tixel.android.drawable.DefaultDocumentDrawable;
import com.taobao.tixel.android.graphics.DefaultTypefaceResolver;
import com.taobao.tixel.android.graphics.TypefaceResolver;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.android.drawable.DocumentDrawable;
import com.taobao.tixel.api.font.FontRegistrar;
import com.taobao.tixel.api.function.Consumer;
import com.taobao.tixel.api.function.Function;
import com.taobao.tixel.api.stage.compat.CompositionClient;
import com.taobao.tixel.configuration.android.ConfigurationSupport;
import com.taobao.tixel.configuration.filter.XPathPolicyFilter;
import com.taobao.tixel.configuration.source.PropertiesConfigurationSource;
import com.taobao.tixel.dom.animation.TimingFunction;
import com.taobao.tixel.dom.graphics.Drawing2D;
import com.taobao.tixel.dom.impl.Elements;
import com.taobao.tixel.dom.impl.graphics.AbstractDrawing2D;
import com.taobao.tixel.dom.nle.impl.AbstractTrack;
import com.taobao.tixel.dom.nle.impl.DefaultTimeRangeTimeEdit;
import com.taobao.tixel.dom.nle.impl.DefaultTixelDocument;
import com.taobao.tixel.dom.text.TextTransform;
import com.taobao.tixel.dom.v1.TimeRangeTimeEdit;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.dom.variable.ColorVariable;
import com.taobao.tixel.dom.variable.ObjectVariable;
import com.taobao.tixel.nle.DefaultProject;
import com.taobao.tixel.nle.TypedObjectDeserializer;
import com.taobao.tixel.nle.TypedStringToObjectDeserializer;
import com.taobao.tixel.session.SessionConfigurationSource;
import com.taobao.tixel.stage.android.DefaultCompositionClient;
import com.taobao.tixel.tracking.android.CameraReportSupport;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Sessions {

    /**
     * Asset path, relative to the app's assets root, of the properties read by loadProperties; if
     * the file is missing, the asset source fails when it is queried.
     */
    private static final String propertiesPath = "tixel/default.properties";


    public static CameraClient createCameraClient(Context context) {
        return newCameraClient(context, null, false);
    }


    public static CameraClient createCameraClient(Context context, CameraClient.Callback callback) {
        return newCameraClient(context, callback, false);
    }

    public static CameraClient createCameraClient(Context context, boolean useLegacyApi) {
        return newCameraClient(context, null, useLegacyApi);
    }

    /**
     * Builds a configuration with no source and no intent, so defaultSource (or the Orange
     * fallback) decides the flags and no scenario variables are set; the consumer reports the
     * active camera's characteristics to the shared tracker whenever the client is passed to it.
     */
    public static CameraClient newCameraClient(final Context context, CameraClient.Callback callback, boolean useLegacyApi) {
        final Tracker tracker = Trackers.TRACKER;

        // The client gets a handler bound to the main looper, whatever thread calls this method.
        final Handler handler = new Handler(Looper.getMainLooper());

        final Consumer<CameraClient> cameraConsumer = new Consumer<CameraClient>() {
            @Override
            public void accept(CameraClient cameraClient) {
                reportCameraCharacteristics(context, tracker, cameraClient);
            }
        };

        final SessionConfiguration configuration = createConfiguration(context, null, null, tracker);

        // useLegacyApi is combined with the configuration to produce the bit flags the camera
        // client is built with.
        final int flags = DefaultSessionBootstrap.configFlags(configuration, useLegacyApi);

        final com.taobao.taopai.camera.CameraClient cameraClient = new com.taobao.taopai.camera.CameraClient(context, handler, flags,
            cameraConsumer
        );

        // The callback is set after construction; a null callback, as passed by two of the
        // overloads, is handed on as is.
        cameraClient.setCallback(callback);

        return cameraClient;
    }


    /**
     * Explicit engine setup; the static block at the end already runs a guarded variant when the
     * class loads.
     */
    public static void initialize() {
        EngineModule.initialize();
    }

    static final void reportCameraCharacteristics(Context context, Tracker tracker, CameraClient client) {
        CameraReportSupport.reportCameraDevice(context, tracker, client.getActiveCameraCharacteristicSet());
    }

    public static CompositionClient createCompositionClient(Context context) {
        return new DefaultCompositionClient(new DefaultTypefaceResolver(context, Trackers.TRACKER));
    }

    /**
     * 恢复保存的项目参数
     */
    public static void fillIntent(Intent intent, Project project) {
        ((DefaultProject) project).fillSessionData(intent);
    }

    /**
     * 初始化项目参数
     */
    public static Project createProject() {
        // A null argument gives a fresh project with no restored session data.
        return new DefaultProject(null);
    }

    /**
     * @Deprecated 无效的API, 不要使用
     */
    @Deprecated
    public static TixelDocument createTixelDocument() {
        return new DefaultTixelDocument(null);
    }

    /**
     * @Deprecated 无效的API, 不要使用
     */
    @Deprecated
    public static DocumentDrawable createDocumentDrawable() {
        return new DefaultDocumentDrawable();
    }

    public static DocumentDrawable createDocumentDrawable(Context context) {
        return new DefaultDocumentDrawable();
    }

    public static DocumentDrawable createDocumentDrawable(Context context, @Nullable FontRegistrar fontSubstitutor) {
        final DefaultDocumentDrawable drawable = new DefaultDocumentDrawable();
        // The registrar must also be a TypefaceResolver or the cast throws ClassCastException; a
        // null registrar passes the cast and is set as null.
        drawable.setTypefaceResolver((TypefaceResolver)fontSubstitutor);
        return drawable;
    }

    public static ParserConfig createParserConfig() {
        // Pairs each interface type with the implementation type handed to
        // TypedObjectDeserializer, so fields declared as Track or Drawing2D can be read into
        // concrete objects.
        final Map<Class<?>, Class<?>> objectTypes = new HashMap<>(3);
        objectTypes.put(Track.class, AbstractTrack.class);
        objectTypes.put(Drawing2D.class, AbstractDrawing2D.class);

        final TypedObjectDeserializer objectDeserializer = new TypedObjectDeserializer(objectTypes);

        // Types whose JSON form is a plain string; each function turns that string into the typed
        // value through the matching Elements parser.
        final Map<Class<?>, Function<String,Object>> stringTypes = new HashMap<>(4);
        stringTypes.put(TimingFunction.class, new Function<String,Object>() {
            @Override
            public Object apply(String input) {
                return Elements.parseTimingFunction(input);
            }
        });
        stringTypes.put(ColorVariable.class, new Function<String,Object>() {
            @Override
            public Object apply(String input) {
                return Elements.parseColorVariable(input);
            }
        });
        stringTypes.put(ObjectVariable.class, new Function<String,Object>() {
            @Override
            public Object apply(String input) {
                return Elements.parseObjectVariable(input);
            }
        });
        stringTypes.put(TextTransform.class, new Function<String,Object>() {
            @Override
            public Object apply(String input) {
                return Elements.parseTextTransform(input);
            }
        });

        final TypedStringToObjectDeserializer stringDeserializer = new TypedStringToObjectDeserializer(stringTypes);

        final ParserConfig config = new ParserConfig();
        // Both deserializers register on the same newly created ParserConfig, so the returned
        // config carries the typed-object and string mappings together.
        objectDeserializer.registerFor(config);
        stringDeserializer.registerFor(config);

        return config;

    }

    public static SessionBootstrap createBootstrap(@NonNull Activity activity, @Nullable Bundle state) {
        // Uses the activity's own launch intent, so scenario variables come from whatever started
        // the activity.
        return createBootstrap(activity, activity.getIntent(), state);
    }

    public static SessionBootstrap createBootstrap(@NonNull Context context, @NonNull Intent intent, @Nullable Bundle state) {
        return createBootstrap(context, intent, state, null);
    }

    public static SessionBootstrap createBootstrap(@NonNull Context context, @NonNull Intent intent, @Nullable Bundle state, @Nullable SessionConfigurationSource source) {
        return createBootstrap(context, intent, state, source, null);
    }

    /**
     * A null tracker falls back to the shared Trackers.TRACKER; the same tracker receives
     * configuration errors and is passed to the bootstrap.
     */
    public static SessionBootstrap createBootstrap(@NonNull Context context, @NonNull Intent intent, @Nullable Bundle state, @Nullable SessionConfigurationSource source, @Nullable Tracker tracker) {
        if (null == tracker) {
            tracker = Trackers.TRACKER;
        }

        final SessionConfiguration configuration = createConfiguration(context, source, intent, tracker);

        return new DefaultSessionBootstrap(context, intent, state, configuration, tracker);
    }

    /**
     * Picks the primary lookup in three steps: the given source, else defaultSource, else an
     * OrangeSourceBase when both are null; the asset properties form the second source. Failures
     * while collecting variables are reported to the tracker and skipped, so the filter may see a
     * partial variable map.
     */
    public static SessionConfiguration createConfiguration(Context context, @Nullable SessionConfigurationSource source, @Nullable Intent intent, @NonNull Tracker tracker) {
        if (null == source) {
            source = defaultSource;
        }

        Function<String, String> source1 = null;

        if (null != source) {
            // A final copy is needed because source is reassigned above, and the anonymous
            // function can only capture a variable that never changes.
            final SessionConfigurationSource configurationSource = source;
            source1 = new Function<String, String>() {
                @Override
                public String apply(String key) {
                    return lookupString(configurationSource, key);
                }
            };
        }

        // Reached only when both the argument and defaultSource were null.
        if (null == source1) {
            source1 = new OrangeSourceBase();
        }

        final Function<String,String> source2 = loadAssetSource(context);

        final Map<String, Object> variables = new HashMap<>();

        // putScenario and putDeviceInfo share one try, so a throw from putScenario also skips the
        // device info; intent is null here when called from newCameraClient.
        try {
            ConfigurationSupport.putScenario(variables, intent);

            ConfigurationSupport.putDeviceInfo(variables);
        } catch (Throwable e) {
            tracker.reportThrowable(e);
        }
        try {
            // Kept in its own try so that a failure while reading the device id still leaves the
            // scenario and device variables in place.
            ConfigurationSupport.putDidHash(variables, UTUtdid.instance(context).getValue());
        } catch (Throwable e) {
            tracker.reportThrowable(e);
        }

        // The filter resolves keys through the two sources and evaluates its policies against the
        // variables set on the next line.
        final XPathPolicyFilter policyFilter = XPathPolicyFilter.create(source1, source2);
        policyFilter.setVariables(variables);

        return new SessionConfiguration(policyFilter);
    }

    static final String lookupString(SessionConfigurationSource source, String key) {
        return source.getString(key);
    }

    /**
     * Starts reading the asset properties on AsyncTask's shared thread pool at once and returns a
     * source whose loader blocks on task.get(). The first lookup therefore waits for the read, and
     * any load failure surfaces as an ExecutionException from that loader.
     */
    private static Function<String, String> loadAssetSource(Context context) {
        final AssetManager assets = context.getAssets();

        final FutureTask<Properties> task = new FutureTask<>(new Callable<Properties>() {
            @Override
            public Properties call() throws Exception {
                return loadProperties(assets);
            }
        });

        // Submitting here rather than on first lookup lets the asset read overlap the rest of the
        // configuration setup.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);

        return new PropertiesConfigurationSource(new Callable<Properties>() {
            @Override
            public Properties call() throws InterruptedException, ExecutionException {
                return task.get();
            }
        });
    }

    static final Properties loadProperties(AssetManager assetManager) throws Exception {
        final Properties properties = new Properties();

        // try-with-resources closes the stream even if load fails; open throws when the asset is
        // absent, and that exception propagates out of the task.
        try (final InputStream source = assetManager.open(propertiesPath)) {
            properties.load(source);
        }

        return properties;
    }

    /**
     * Process-wide fallback that createConfiguration uses whenever no source is passed, including
     * for every camera client built here; it stays null until a caller assigns it.
     */
    public static SessionConfigurationSource defaultSource;

    /**
     * Only TimeRangeTimeEdit is supported and yields a new DefaultTimeRangeTimeEdit; any other
     * type, including null, returns null, so callers must check the result.
     */
    public static <T> T newInstance(Class<T> type) {
        if (TimeRangeTimeEdit.class == type) {
            return (T)new DefaultTimeRangeTimeEdit();
        }
        else
        {
            return null;
        }
    }

    static {
        // Runs once when the class is first loaded, so the engine setup happens before any factory
        // here is used.
        EngineModule.initializeSafely();
    }
}
