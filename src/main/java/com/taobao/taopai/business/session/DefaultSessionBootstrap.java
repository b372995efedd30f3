/*
 * Builds the media components of a capture and editing session from a SessionConfiguration: camera
 * clients, compositors with their output extensions, exporters, recorders, transcoders,
 * thumbnailers, players and mission ids. Most factory methods cast the SessionClient to
 * DefaultSessionClient. Where rendering is needed, they obtain a single GraphicsDevice cached on
 * that client, so compositors, exporters, recorders and transcoders for one client share that
 * device and its command queues. Configuration keys choose the compositor implementation, encoder
 * options and render queue. An optional SessionTrackerFactory, supplied through setTrackerFactory
 * after construction, adds statistics collectors, and the mission is built lazily from the launch
 * intent and then reused.
 */
package com.taobao.taopai.business.session;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.taobao.retrovk.opengl.GraphicsDeviceDescription;
import com.taobao.taopai.business.edit.DefaultCompositingPlayer;
import com.taobao.taopai.business.edit.VideoCoverGenerator;
import com.taobao.taopai.business.media.DefaultCompositionExporter;
import com.taobao.taopai.business.media.VideoThumbnailer;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.media.DefaultEncoderFactory;
import com.taobao.taopai.media.DefaultTimelineThumbnailer;
import com.taobao.taopai.media.MediaCodecRecorderAdapter;
import com.taobao.taopai.media.android.DefaultAudioCaptureDevice;
import com.taobao.taopai.media.task.DefaultMediaJoinTaskBuilder;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.Driver;
import com.taobao.taopai.opengl.DriverEGL;
import com.taobao.taopai.opengl.GraphicsDevice;
import com.taobao.taopai.opengl.GraphicsDeviceFactory;
import com.taobao.taopai.opengl.LegacyDraw2D;
import com.taobao.taopai.stage.AbstractCompositor;
import com.taobao.taopai.stage.AlgorithOutputExtension;
import com.taobao.taopai.stage.BasicCompositorImpl;
import com.taobao.taopai.stage.BitmapExtension;
import com.taobao.taopai.stage.BitmapOutputExtension;
import com.taobao.taopai.stage.BitmapOutputExtension2;
import com.taobao.taopai.stage.Compositor;
import com.taobao.taopai.stage.DefaultVisionExtension;
import com.taobao.taopai.stage.ExtensionHost;
import com.taobao.taopai.stage.LegacyCompositorImpl;
import com.taobao.taopai.stage.LegacyCompositorRaceImpl;
import com.taobao.taopai.stage.NativeCompositorImpl;
import com.taobao.taopai.stage.RenderStateOutputExtension;
import com.taobao.taopai.stage.SurfaceOutputExtension;
import com.taobao.taopai.stage.SurfaceTextureExtension;
import com.taobao.taopai.stage.VideoOutputExtension;
import com.taobao.taopai.tracking.DefaultTixelMission;
import com.taobao.taopai.tracking.Mission;
import com.taobao.taopai.tracking.TixelMission;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.taopai.tracking.VideoExportStatisticsCollector;
import com.taobao.taopai.tracking.impl.CompositorTrackerImpl;
import com.taobao.tixel.android.graphics.DefaultTypefaceResolver;
import com.taobao.tixel.android.graphics.TypefaceResolver;
import com.taobao.tixel.android.media.DefaultDataLocator;
import com.taobao.tixel.android.media.DefaultMediaPlayer;
import com.taobao.tixel.android.media.MediaMetadataSupport;
import com.taobao.tixel.android.media.SimpleMediaPlayer;
import com.taobao.tixel.android.res.AssetUtil;
import com.taobao.tixel.api.android.Thumbnailer;
import com.taobao.tixel.api.android.TimelineThumbnailer;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.android.media.AudioCaptureDevice;
import com.taobao.tixel.api.config.Keys;
import com.taobao.tixel.api.media.CompositingPlayer;
import com.taobao.tixel.api.media.CompositionExporter;
import com.taobao.tixel.api.media.CompositionRecorder;
import com.taobao.tixel.api.media.task.MediaJoinTaskBuilder;
import com.taobao.tixel.configuration.BitSet32Key;
import com.taobao.tixel.dom.v1.VideoTrack;
import com.taobao.tixel.graphics.opengl.Draw2D;
import com.taobao.tixel.graphics.opengl.NativeDraw2D;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.media.MediaPolicySupport;
import com.taobao.tixel.nle.DefaultProject;
import com.taobao.tixel.nle.ProjectCompat;
import com.taobao.tixel.reactivex.AsyncTaskSchedulers;
import com.taobao.tixel.tracking.android.CameraReportSupport;
import com.taobao.tixel.tracking.android.GraphicsDeviceReportSupport;
import com.taobao.tixel.tracking.android.SystemReportSupport;
import com.taobao.tixel.vision.VisionWorker;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Executor;

public class DefaultSessionBootstrap implements SessionBootstrap {

    private static final String TAG = "Bootstrap";

    private final Bundle bundle;

    /**
     * Read on every factory call rather than cached, so each component reflects the configuration
     * values at the moment it is created.
     */
    private final SessionConfiguration configuration;

    private final Context context;

    /**
     * Launch intent, possibly null; it supplies the mission id and sequence extras and is passed
     * to each new session client's initialize.
     */
    private final Intent intent;

    /**
     * Instance tracker used for the system and graphics-device reports; camera info, typeface
     * resolution and missions use the global Trackers.TRACKER instead.
     */
    private final Tracker tracker;

    /**
     * Built on the first getMission call and reused for the life of this bootstrap.
     */
    private Mission mission;

    /**
     * Optional. When null, the compositor, recorder and importer trackers are skipped, but
     * createExporter takes its collector from this field directly, so it must be set before
     * exporting.
     */
    private SessionTrackerFactory trackerFactory;

    public DefaultSessionBootstrap(
            @NonNull Context context,
            @Nullable Intent intent,
            @Nullable Bundle bundle,
            @NonNull SessionConfiguration configuration,
            @NonNull Tracker tracker) {
        this.context = context;
        this.intent = intent;
        this.bundle = bundle;
        this.configuration = configuration;
        this.tracker = tracker;

        // The system report is sent once, as soon as the bootstrap exists, using the caller's
        // tracker.
        SystemReportSupport.reportSystem(context, tracker);
    }

    @Override
    public CameraClient newCameraClient(
            Context context,
            CameraClient.Callback callback,
            boolean defaultLegacyCameraFlag) {
        // The handler is bound to the main looper, so it does not depend on the calling thread
        // having a looper of its own.
        Handler handler = new Handler(Looper.getMainLooper());

        int configFlags = configFlags(configuration, defaultLegacyCameraFlag);

        // The listener passed here reports the active camera's characteristics through the global
        // tracker, not this instance's tracker.
        CameraClient cameraClient = new com.taobao.taopai.camera.CameraClient(context, handler, configFlags,
                (client -> {
                    reportCameraInfo(context, Trackers.TRACKER, client);
                }));
        cameraClient.setCallback(callback);
        return cameraClient;
    }

    /**
     * Packs three configuration booleans into the camera client's flag word: value 1 for
     * legacy-camera-only, 2 for the stable client and 8 for a broken recording hint; value 4 is
     * never set here. Example: legacy and broken hint true with stable false gives 1 | 8 = 9.
     */
    public static int configFlags(
            SessionConfiguration configuration,
            boolean defaultLegacyCameraFlag) {
        // Only this key falls back to the caller's default when absent; the other two use the
        // configuration's own default.
        boolean useLegacyCamera = configuration.getBoolean(Keys.CAPTURE_LEGACY_CAMERA_ONLY, defaultLegacyCameraFlag);
        boolean useStableClient = configuration.getBoolean(Keys.STABLE_CAMERA_CLIENT);
        boolean recordingHintBroken  = configuration.getBoolean(Keys.CAPTURE_RECORDING_HINT_BROKEN);

        int flags = 0;

        if (useLegacyCamera) {
            flags |= 1;
        }

        if (useStableClient) {
            flags |= 2;
        }

        if (recordingHintBroken) {
            flags |= 8;
        }

        return flags;
    }

    /**
     * Builds an encoder factory for a direction. Callers pass 1 for export and 0 for import; any
     * other value gets only the bit-set flags read from key. For export, the options are applied
     * in order, so a non-empty presetName replaces the media-codec format options set just before
     * it, while a null or empty presetName leaves them in place.
     */
    private DefaultEncoderFactory createEncoderFactory(
            int direction,
            BitSet32Key key,
            String presetName) {
        DefaultEncoderFactory factory = new DefaultEncoderFactory(direction, configuration.getBitSet(key));

        if (direction == 1) {
            String encoderOptions = configuration.getStringValue(Keys.EXPORTER_VIDEO_X264_OPTIONS);
            if (null != encoderOptions) {
                factory.setEncoderOptions(encoderOptions);
            }
            String formatOptions = configuration.getStringValue(Keys.EXPORTER_VIDEO_MEDIA_CODEC_OPTIONS);
            if (null != formatOptions) {
                factory.setFormatPreset(formatOptions);
            }
            if (null != presetName && !presetName.isEmpty()) {
                factory.setFormatPreset(presetName);
            }

            // The audio bitrate is set on every export factory, whatever value the key holds.
            factory.setAudioBitrate(configuration.getInt(Keys.EXPORTER_AUDIO_BITRATE));
        } else if (direction == 0) {
            // Import takes only the x264 options; no format preset or audio bitrate is applied.
            String encoderOptions = configuration.getStringValue(Keys.IMPORTER_VIDEO_X264_OPTIONS);
            if (null != encoderOptions) {
                factory.setEncoderOptions(encoderOptions);
            }
        }

        return factory;
    }

    /**
     * Returns the single GraphicsDevice for a session client. The first call builds it with two
     * command queues and registers it on the client, and later calls get the same instance back
     * from findCloseable. Compositors use queue 0, and the recorder uses queue 1 when
     * multi-threaded rendering is allowed. Because of the cast, only a DefaultSessionClient is
     * accepted; any other type fails with ClassCastException.
     */
    private GraphicsDevice obtainGraphicsDevice(SessionClient client) {
        DefaultSessionClient defaultClient = (DefaultSessionClient)client;

        GraphicsDevice graphicsDevice = defaultClient.findCloseable(GraphicsDevice.class);

        if (null == graphicsDevice) {
            graphicsDevice = new GraphicsDeviceFactory()
                    .setQueueCount(2)
                    .setChooser(GraphicsDeviceFactory.createDefaultChooser())
                    .setReadyCallback(device -> onGraphicsDeviceReady(device))
                    .build();

            // Registering here is what lets later calls reuse the device; without it, every
            // component would build its own device.
            defaultClient.registerCloseable(graphicsDevice);
        }

        return graphicsDevice;
    }

    /**
     * Chooses the compositor for a queue supplied by the exporter. Basic wins over native when
     * both keys are true, and the legacy renderer is the fallback. Every result is built in
     * exporter mode and, unlike the client path, without statistics or a compositor tracker.
     */
    private AbstractCompositor createBasicOrNativeCompositor(DefaultSessionClient client, DefaultCommandQueue queue, TypefaceResolver resolver) {
        if (configuration.getBoolean(Keys.USE_BASIC_COMPOSITOR_IMPL)) {
            return createBasicCompositor(queue, resolver);
        }
        if (configuration.getBoolean(Keys.USE_NATIVE_COMPOSITOR_IMPL)) {
            return createNativeCompositor(queue, resolver);
        }
        return createLegacyRenderCompositor(client, queue, resolver);
    }

    /**
     * Legacy path for client-facing compositors. It renders on queue 0 of the client's device,
     * with the client's compositor statistics and, when a tracker factory is set, a compositor
     * tracker. USE_RACE_RENDER picks the race implementation over the older one.
     */
    private AbstractCompositor createLegacyCompositor(DefaultSessionClient client, boolean exporter) {
        GraphicsDevice graphicsDevice = obtainGraphicsDevice(client);

        DefaultCommandQueue queue = graphicsDevice.getQueue(0);

        TypefaceResolver resolver = client.getTypefaceResolver();
        CompositorTrackerImpl tracker = null;
        if (this.trackerFactory != null) {
            tracker = new CompositorTrackerImpl(client);
        }
        if (configuration.getBoolean(Keys.USE_RACE_RENDER)) {
            Log.e(TAG,"--------> race Render");
            return new LegacyCompositorRaceImpl(context, queue, resolver, exporter, client.getCompositorCollector(),tracker);
        } else {
            Log.e(TAG,"--------> old Render");
            return new LegacyCompositorImpl(context, queue, resolver, exporter, client.getCompositorCollector(),tracker);
        }
    }

    /**
     * Uses the same precedence as createBasicOrNativeCompositor (basic, then native, then legacy),
     * but each branch obtains the client's graphics device itself and passes the exporter flag
     * through. Example: basic false and native true gives a NativeCompositorImpl on queue 0.
     */
    private AbstractCompositor createClientCompositor(SessionClient client, boolean exporter) {
        DefaultSessionClient defaultClient = (DefaultSessionClient) client;

        if (configuration.getBoolean(Keys.USE_BASIC_COMPOSITOR_IMPL)) {
            return createBasicClientCompositor(defaultClient, exporter);
        }
        if (configuration.getBoolean(Keys.USE_NATIVE_COMPOSITOR_IMPL)) {
            return createNativeClientCompositor(defaultClient, exporter);
        }
        return createLegacyCompositor(defaultClient, exporter);
    }

    /**
     * Native compositor wired to the client's statistics; the compositor tracker is attached only
     * when a tracker factory exists.
     */
    private AbstractCompositor createNativeClientCompositor(DefaultSessionClient client, boolean exporter) {
        GraphicsDevice graphicsDevice = obtainGraphicsDevice(client);

        DefaultCommandQueue queue = graphicsDevice.getQueue(0);
        TypefaceResolver resolver = client.getTypefaceResolver();
        NativeCompositorImpl compositorImpl = new NativeCompositorImpl(context, queue, resolver, exporter);
        compositorImpl.setStatistics(client.getCompositorCollector());
        if (this.trackerFactory != null) {
            compositorImpl.setCompositorTracker(new CompositorTrackerImpl(client));
        }
        return compositorImpl;
    }

    /**
     * The basic compositor gets no typeface resolver, statistics or tracker.
     */
    private AbstractCompositor createBasicClientCompositor(DefaultSessionClient client, boolean exporter) {
        GraphicsDevice graphicsDevice = obtainGraphicsDevice(client);

        DefaultCommandQueue queue = graphicsDevice.getQueue(0);

        return new BasicCompositorImpl(context, queue, exporter);
    }

    private AbstractCompositor createBasicCompositor(DefaultCommandQueue queue, TypefaceResolver resolver) {
        return new BasicCompositorImpl(context, queue, true);
    }

    private AbstractCompositor createNativeCompositor(DefaultCommandQueue queue, TypefaceResolver resolver) {
        return new NativeCompositorImpl(context, queue, resolver, true);
    }

    private AbstractCompositor createLegacyRenderCompositor(DefaultSessionClient client, DefaultCommandQueue queue, TypefaceResolver resolver) {
        if (configuration.getBoolean(Keys.USE_RACE_RENDER)) {
            Log.e(TAG,"--------> race Render");
            return new LegacyCompositorRaceImpl(context, queue, resolver, true, null, null);
        } else {
            Log.e(TAG,"--------> old Render");
            return new LegacyCompositorImpl(context, queue, resolver, true, null, null);
        }
    }

    /**
     * Passed to DefaultCompositionExporter as a factory that takes a command queue, so the queue
     * comes from the exporter rather than from obtainGraphicsDevice.
     */
    final AbstractCompositor createCompositorFor(DefaultSessionClient client, TypefaceResolver resolver, DefaultCommandQueue queue) {
        return createBasicOrNativeCompositor(client, queue, resolver);
    }

    /**
     * The shader is not read here: a supplier defers the asset read until NativeDraw2D invokes it.
     * The render version and flags are fixed.
     */
    private Draw2D createDraw2D(AssetManager assetManager) {
        final int renderVersion = 1;
        final int flags = 0;
        return new NativeDraw2D(() -> loadDraw2dShader(assetManager), renderVersion, flags, tracker);
    }

    @NonNull
    private VisionWorker createVisionWorker(@NonNull DefaultSessionClient client, int mode, @Nullable String authToken) {
        if (isVisionEnabled(authToken)) {
            VisionWorker.CreateInfo createInfo = new VisionWorker.CreateInfo();
            createInfo.authCode = authToken;
            createInfo.mode = mode;
            createInfo.mlEnabled = client.getBizInfo() != null &&
                    configuration.getBoolean(Keys.USE_RACE_RENDER);
            return client.createVisionWorker(createInfo);
        }
        return null;
    }

    @Nullable
    private DefaultVisionExtension attachVisionExtension(DefaultSessionClient client, AbstractCompositor compositor, String authCode) {
        VisionWorker visionWorker = createVisionWorker(client, 2, authCode);
        if (visionWorker != null) {
            Executor mainExecutor = client.getExecutor();
            return compositor.createExtension(
                    (host) -> DefaultSessionBootstrap.createDefaultVisionExtension(visionWorker, mainExecutor, host));
        }
        return null;
    }

    /**
     * Live camera compositor, not in exporter mode, with surface, surface-texture, bitmap,
     * algorithm, render-state and video outputs. The vision extension is added last, and only when
     * an auth code is given and the basic compositor is not in use.
     */
    @Override
    public Compositor createCameraCompositor(SessionClient client, @Nullable String authCode) {
        DefaultSessionClient defaultClient = (DefaultSessionClient) client;

        AbstractCompositor compositor = createClientCompositor(client, false);
        compositor.createExtension((host) -> DefaultSessionBootstrap.createCameraSurfaceOutputExtension(host));
        compositor.createExtension((host) -> DefaultSessionBootstrap.createCameraSurfaceTextureExtension(host));
        compositor.createExtension((host) -> DefaultSessionBootstrap.createCameraBitmapOutputExtension(host));
        compositor.createExtension((host) -> DefaultSessionBootstrap.createAlgorithOutputExtension(host));
        compositor.createExtension((host) -> DefaultSessionBootstrap.createCameraRenderStateOutputExtension(host));
        compositor.createExtension((host) -> new VideoOutputExtension(host));
        attachVisionExtension(defaultClient, compositor, authCode);
        return compositor;
    }

    /**
     * Vision needs a non-null auth code and a non-basic compositor.
     */
    private boolean isVisionEnabled(@Nullable String authCode) {
        return authCode != null && !configuration.getBoolean(Keys.USE_BASIC_COMPOSITOR_IMPL);
    }

    @Override
    public CompositionExporter createExporter(SessionClient client) {
        // An empty preset keeps the configured media-codec format options, since
        // createEncoderFactory replaces them only for a non-empty name.
        return createExporter(client, "");
    }

    @Override
    public CompositionExporter createExporter(SessionClient client, String presetName) {
        DefaultSessionClient defaultClient = (DefaultSessionClient)client;
        DefaultProject project = defaultClient.ensureProject();
        VideoExportStatisticsCollector collector = this.trackerFactory.createExporterTracker(defaultClient);
        // Direction 1 selects the export branch: x264 and media-codec options, the preset override
        // and the audio bitrate.
        DefaultEncoderFactory factory = createEncoderFactory(1, Keys.KEY_O_EXPORTER_DEFAULT_ENCODER_FACTORY_FLAGS, presetName);
        int exporterFlags = configuration.getInt(Keys.EXPORTER_FLAGS);
        GraphicsDevice graphicsDevice = obtainGraphicsDevice(defaultClient);
        TypefaceResolver resolver = defaultClient.getTypefaceResolver();
        return new DefaultCompositionExporter(graphicsDevice, project, (q) -> createCompositorFor(defaultClient, resolver, q), collector, factory, exporterFlags);
    }

    @Override
    public CompositionRecorder createRecorder(SessionClient client) {
        return createRecorderAdapter(client);
    }

    /**
     * Chooses the command queue. Queue 1 is used for multi-threaded rendering only when it is
     * configured and the device reports a description of version 3 or higher with at least two
     * queues; otherwise queue 0 is used. Example: the key is true but awaitDescription returns
     * null, so rendering stays on queue 0.
     */
    public MediaCodecRecorderAdapter createRecorderAdapter(SessionClient client) {
        GraphicsDevice graphicsDevice = obtainGraphicsDevice(client);

        // Bounded wait for the device to describe itself; a null result is treated as unknown
        // capability and disables the second queue.
        GraphicsDeviceDescription description = graphicsDevice.awaitDescription(100);

        boolean multiQueue = configuration.getBoolean(Keys.RECORDER_MULTI_THREAD_RENDER);

        if (null == description) {
            Log.w(TAG, "no graphics device desc");
            multiQueue = false;
        } else if (!description.isVersion3OrHigher() ||
                    graphicsDevice.getQueueCount() < 2) {
            Log.w(TAG, "the device does not support mt rendering");
            multiQueue = false;
        }

        Log.infoFormat(TAG, "recorder multi-threaded rendering: %b", multiQueue);

        DefaultCommandQueue commandQueue = graphicsDevice.getQueue(multiQueue ? 1 : 0);

        // Encoder flags start at 1 and gain 2 when the real frame rate is to be used, giving 3 in
        // that case; the factory direction here is 2.
        int flags = 1;
        if (configuration.getBoolean(Keys.RECORDER_VIDEO_ENCODER_USE_REAL_FRAME_RATE)) {
            flags |= 2;
        }
        DefaultEncoderFactory factory = new DefaultEncoderFactory(2, flags);
        String formatOptions = configuration.getStringValue(Keys.RECORDER_VIDEO_MEDIA_CODEC_OPTIONS);
        if (null != formatOptions) {
            factory.setFormatPreset(formatOptions);
        }
        // The recorder renders on the chosen queue, and a recorder tracker is attached only when a
        // tracker factory was set.
        MediaCodecRecorderAdapter adapter = new MediaCodecRecorderAdapter(commandQueue, context, factory);
        if (this.trackerFactory != null) {
            adapter.setTracker(this.trackerFactory.createRecorderTracker(client));
        }
        return adapter;
    }

    @Override
    public SessionClient createSessionClient() {
        Mission mission = getMission();

        DefaultTypefaceResolver resolver = new DefaultTypefaceResolver(context, Trackers.TRACKER);

        DefaultSessionClient sessionClient = new DefaultSessionClient(context, mission, resolver, this);
        sessionClient.initialize(intent);

        return sessionClient;
    }

    @Override
    public Project createProject() {
        return new DefaultProject(null);
    }

    /**
     * The client is not used; the thumbnailer only needs a source that yields a data locator.
     */
    private TimelineThumbnailer createTimelineThumbnailerFor(
            SessionClient client, Single<DefaultDataLocator> locatorSource) {

        return new DefaultTimelineThumbnailer()
                .setLocatorSource(locatorSource);

    }

    @Override
    public TimelineThumbnailer createTimelineThumbnailer(SessionClient client) {
        DefaultSessionClient sessionClient = (DefaultSessionClient) client;
        Project project = sessionClient.ensureProject();

        // The locator follows the path of the project's snapshot video track, mapped for each
        // track the observable emits, rather than a fixed path.
        return createTimelineThumbnailerFor(
                sessionClient,
                ProjectCompat.observeSnapshotVideoTrack(project).map((track) -> {
                    return new DefaultDataLocator(track.getPath());
                }));
    }

    @Override
    public TimelineThumbnailer createTimelineThumbnailer(SessionClient client, String path) {
        // A fixed path is wrapped in Single.just so that every variant hands the same kind of
        // locator source to createTimelineThumbnailerFor.
        return createTimelineThumbnailerFor(
                client,
                Single.just(new DefaultDataLocator(path)));

    }

    @Override
    public TimelineThumbnailer createTimelineThumbnailer(SessionClient client, Uri uri) {
        DefaultSessionClient sessionClient = (DefaultSessionClient) client;

        // The Uri locator is built with the client's context.
        Single<DefaultDataLocator> locatorSource = Single.just(new DefaultDataLocator(sessionClient.getContext(), uri));
        return createTimelineThumbnailerFor(sessionClient, locatorSource);
    }

    @Override
    public TimelineThumbnailer createTimelineThumbnailer(SessionClient client, String path, Uri uri) {
        DefaultSessionClient sessionClient = (DefaultSessionClient) client;

        // Both the path and the Uri are given to the locator; DefaultDataLocator decides how they
        // are used.
        Single<DefaultDataLocator> locatorSource = Single.just(new DefaultDataLocator(path, sessionClient.getContext(), uri));
        return createTimelineThumbnailerFor(sessionClient, locatorSource);
    }

    @Override
    public Thumbnailer createThumbnailer(SessionClient client) {
        DefaultSessionClient sessionClient = (DefaultSessionClient) client;
        Project project = sessionClient.ensureProject();

        // Frame thumbnailer whose path source is the path of the project's snapshot video track.
        VideoThumbnailer thumbnailer = new VideoThumbnailer();
        thumbnailer.setPathSource(ProjectCompat.observeSnapshotVideoTrack(project).map((track) -> {
            return track.getPath();
        }));

        return thumbnailer;
    }

    @Override
    public MediaJoinTaskBuilder createMediaTranscoder(SessionClient client) {
        DefaultSessionClient defaultClient = (DefaultSessionClient) client;

        DefaultEncoderFactory factory = createEncoderFactory(0, Keys.KEY_O_IMPORTER_DEFAULT_ENCODER_FACTORY_FLAGS, "");

        int mediaPolicyFlags = configuration.getInt(Keys.KEY_IMPORTER_MEDIA_POLICIES);

        DefaultMediaJoinTaskBuilder taskBuilder = new DefaultMediaJoinTaskBuilder(factory, mediaPolicyFlags);

        GraphicsDevice graphicsDevice = obtainGraphicsDevice(defaultClient);
        taskBuilder.setGraphicsDevice(graphicsDevice);

        AssetManager assetManager = defaultClient.getContext().getAssets();
        Draw2D draw2D;
        if (MediaPolicySupport.isMediaPolicyFlagSet(mediaPolicyFlags)) {
            draw2D = createDraw2D(assetManager);
        } else {
            draw2D = new LegacyDraw2D(assetManager);
        }
        taskBuilder.setDraw2D(draw2D);

        // Importer statistics are attached only when a tracker factory exists.
        if (this.trackerFactory != null) {
            taskBuilder.setStatisticsCollector(this.trackerFactory.createImporterTracker(defaultClient));
        }

        return taskBuilder;
    }

    /**
     * Lazily creates and caches the mission. The id and sequence come from the launch intent's
     * extras: a missing intent gives sequence 0, and a missing id is replaced by a generated one.
     * Example: an intent with sequence 3 but no id gives a generated id with sequence 3.
     */
    public Mission getMission() {
        if (null == mission) {
            String missionId = null != intent ? intent.getStringExtra("taopai-mission-id") : null;
            int missionSequence = null != intent ? intent.getIntExtra("taopai-mission-seq", 0) : 0;

            if (null == missionId) {
                missionId = createMissionId();
            }

            this.mission = new Mission(missionId, missionSequence);
        }
        return mission;
    }

    /**
     * Runs from the ready callback set on the graphics device in obtainGraphicsDevice.
     */
    final void onGraphicsDeviceReady(GraphicsDevice device) {
        reportGraphicsDeviceInfo(device);
    }

    private void reportGraphicsDeviceInfo(GraphicsDevice device) {
        // Both reports are off unless the graphics-device report key is true. The device report
        // needs a non-null description, and the EGL report needs a DriverEGL driver.
        if (configuration.getBoolean(Keys.KEY_B_ENABLE_GRAPHICS_DEVICE_REPORT)) {
            GraphicsDeviceDescription desc = device.getDescription();
            if (desc != null) {
                GraphicsDeviceReportSupport.reportGraphicsDevice(context, tracker, desc);
            }

            Driver driver = device.getDriver();
            if (driver instanceof DriverEGL) {
                DriverEGL driverEGL = (DriverEGL) driver;
                GraphicsDeviceReportSupport.reportEgl(context, tracker, driverEGL.getDescription());
            }
        }
    }

    @Override
    public AudioCaptureDevice createAudioCaptureDevice(SessionClient client, Handler handler) {
        // The client is ignored; capture uses the caller's handler.
        return new DefaultAudioCaptureDevice(handler);
    }

    @Override
    public CompositingPlayer createPlayer(SessionClient client, SurfaceHolder holder) {
        DefaultSessionClient defaultClient = (DefaultSessionClient) client;

        AbstractCompositor compositor = createClientCompositor(client, false);

        // The preview holder is bound to this first surface output.
        SurfaceOutputExtension mainSurfaceExtension =
                compositor.createExtension((host) -> DefaultSessionBootstrap.createPlayerSurfaceOutputExtension(host));
        mainSurfaceExtension.setMainHolder(holder);

        compositor.createExtension((host) -> DefaultSessionBootstrap.createSurfaceTextureExtension(host));

        compositor.createExtension((host) -> DefaultSessionBootstrap.createRenderStateOutputExtension(host));

        return new DefaultCompositingPlayer(defaultClient.getContext(), new Handler(), compositor);
    }

    @Override
    public Compositor createImageCompositor(SessionClient client) {
        return createImageCompositor(client, null);
    }

    @Override
    public Compositor createImageCompositor(SessionClient client, @Nullable String authCode) {
        DefaultSessionClient defaultClient = (DefaultSessionClient) client;

        VisionWorker worker = createVisionWorker(defaultClient, 1, authCode);
        AbstractCompositor compositor = createClientCompositor(client, false);

        compositor.createExtension((host) -> DefaultSessionBootstrap.createBitmapExtensionFromWorker(worker, host));
        compositor.createExtension((host) -> DefaultSessionBootstrap.createSurfaceOutputExtension(host));
        compositor.createExtension((host) -> DefaultSessionBootstrap.createBitmapOutputExtension(host));

        return compositor;
    }

    @Override
    public Compositor createImageExporter(SessionClient client, int width, int height) {
        return createImageExporter(client, width, height, null);
    }

    @NonNull
    @Override
    public Compositor createImageExporter(@NonNull SessionClient client, int width, int height, @Nullable String authCode) {
        DefaultSessionClient defaultClient = (DefaultSessionClient) client;

        AbstractCompositor compositor = createClientCompositor(client, true);
        VisionWorker worker = createVisionWorker(defaultClient, 1, authCode);

        compositor.createExtension((host) -> DefaultSessionBootstrap.createBitmapExtension(worker, host));
        compositor.createExtension((host) -> new BitmapOutputExtension2(host));

        return compositor;
    }

    @Override
    public SimpleMediaPlayer createMediaPlayer() {
        if (configuration.getBoolean(Keys.MEDIA_PLAYER_SEEK_MODE_SUPPORT)) {
            return new DefaultMediaPlayer();
        }
        return new com.taobao.taopai.media.SimpleMediaPlayer();
    }

    @Override
    public Completable createVideoPreview(Project project, VideoView videoView) {
        return null;
    }

    @Override
    public Single<File> createVideoCover(Project project, File file,
                                         int mode, boolean xDegree) {
        return ProjectCompat.observeSnapshotVideoTrack(project)
                .flatMap((track) -> generateVideoCover(file, mode, xDegree, track));
    }

    /**
     * Builds length characters, each drawn uniformly from the 62 letters and digits in str; a
     * length of 0 yields an empty string.
     */
    public static String getRandomString(int length) {
        String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random=new Random();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<length;i++){
            int number=random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    public static String formatTimestamp() {
        // Local time to the second as 14 digits; a new formatter is made on each call, which
        // avoids sharing SimpleDateFormat, a class that is not thread-safe.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateTimeFormat.format(new Date());
    }

    /**
     * A mission id is the 14-digit timestamp, a hyphen and six random characters, 21 characters in
     * all; two ids made in the same second differ only in the random part.
     */
    public static String createMissionId() {
        final int maxIdLength = 6;
        StringBuffer sb = new StringBuffer(formatTimestamp());
        sb.append('-').append(getRandomString(maxIdLength));
        return sb.toString();
    }

    @Override
    public TixelMission createMission(SessionClient client) {
        return new DefaultTixelMission(client, Trackers.TRACKER);
    }

    @Override
    public void setTrackerFactory(SessionTrackerFactory trackerFactory) {
        this.trackerFactory = trackerFactory;
    }

    /**
     * The executor is the client's executor, captured in attachVisionExtension.
     */
    static final DefaultVisionExtension createDefaultVisionExtension(VisionWorker visionWorker, Executor mainExecutor, ExtensionHost host) {
        return new DefaultVisionExtension(host, visionWorker, mainExecutor);
    }

    static final BitmapOutputExtension createBitmapOutputExtension(ExtensionHost host) {
        return new BitmapOutputExtension(host,false);
    }

    static final BitmapOutputExtension createCameraBitmapOutputExtension(ExtensionHost host) {
        return new BitmapOutputExtension(host,false);
    }

    static final RenderStateOutputExtension createRenderStateOutputExtension(ExtensionHost host) {
        return new RenderStateOutputExtension(host);
    }

    static final RenderStateOutputExtension createCameraRenderStateOutputExtension(ExtensionHost host) {
        return new RenderStateOutputExtension(host);
    }

    static final BitmapExtension createBitmapExtension(VisionWorker visionWorker, ExtensionHost host) {
        // visionWorker may be null when vision is disabled for the image compositor or exporter.
        return new BitmapExtension(host, visionWorker);
    }

    static final BitmapExtension createBitmapExtensionFromWorker(VisionWorker worker, ExtensionHost host) {
        return new BitmapExtension(host, worker);
    }

    static final SurfaceOutputExtension createSurfaceOutputExtension(ExtensionHost host) {
        return new SurfaceOutputExtension(host);
    }

    static final SurfaceOutputExtension createPlayerSurfaceOutputExtension(ExtensionHost host) {
        return new SurfaceOutputExtension(host);
    }

    static final SurfaceOutputExtension createCameraSurfaceOutputExtension(ExtensionHost host) {
        return new SurfaceOutputExtension(host);
    }

    static final SurfaceTextureExtension createSurfaceTextureExtension(ExtensionHost host) {
        return new SurfaceTextureExtension(host);
    }

    static final SurfaceTextureExtension createCameraSurfaceTextureExtension(ExtensionHost host) {
        return new SurfaceTextureExtension(host);
    }

    static final AlgorithOutputExtension createAlgorithOutputExtension(ExtensionHost host) {
        return new AlgorithOutputExtension(host);
    }

    static final DefaultDataLocator createDataLocator(VideoTrack track) throws Exception {
        return new DefaultDataLocator(track.getPath());
    }

    static final ByteBuffer loadDraw2dShader(AssetManager assetManager) throws Exception {
        // Shader asset for the native Draw2D, read whole into a buffer from the app's assets.
        return AssetUtil.readAsByteBuffer(assetManager, "tixel/draw2d.txl1");
    }

    static final Bitmap loadVideoFrame(String path, int msec) throws Exception {
        // Extracts the frame at the given millisecond offset from the file at path.
        return MediaMetadataSupport.extractFrame(path, msec, -1);
    }

    static final String getTrackPath(VideoTrack track) throws Exception {
        return track.getPath();
    }

    /**
     * Returns the generator's Single so that createVideoCover's flatMap can chain on it.
     */
    static final SingleSource generateVideoCover(File file, int imageFormat, boolean squareGrid, VideoTrack track)
            throws Exception {
        return VideoCoverGenerator.createCoverSingle(track.getPath(), file, imageFormat, squareGrid);
    }

    /**
     * Writes a JPEG at quality 100. Try-with-resources closes the stream even if compress throws,
     * and the same file is returned so the map step in getThumbnail yields it.
     */
    static final File saveBitmapAsJpeg(File file, Bitmap bitmap) throws Exception {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        }
        return file;
    }

    /**
     * The project and track lookups happen synchronously when this is called, before any scheduler
     * applies; only the frame extraction is deferred into fromCallable. A project without a video
     * track yields an error Single instead of throwing.
     */
    private Single<Bitmap> fetchFrameBitmap(SessionClient client) {
        DefaultSessionClient defaultClient = (DefaultSessionClient)client;
        DefaultProject project = defaultClient.ensureProject();
        VideoTrack track = ProjectCompat.findVideoTrack(project.getDocument());
        if (null == track) {
            return Single.error(new NullPointerException("no video track"));
        }

        String path = track.getPath();
        // The in-point is in seconds; it is scaled to milliseconds and truncated, so 2.5 gives
        // 2500 and 0.0019 gives 1.
        int msec = (int) (track.getInPoint() * 1000.0F);
        return Single.fromCallable(() -> loadVideoFrame(path, msec));
    }

    @Override
    public Single<File> getThumbnail(SessionClient client, File targetFile) {
        // Frame extraction and the JPEG write run on the thread pool, and the file is delivered on
        // the main thread.
        return fetchFrameBitmap(client)
                .map((frameBitmap) -> DefaultSessionBootstrap.saveBitmapAsJpeg(targetFile, frameBitmap))
                .subscribeOn(AsyncTaskSchedulers.THREAD_POOL)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Bitmap> getPosterImage(SessionClient client) {
        // Same frame as getThumbnail, delivered on the main thread as a bitmap without writing a
        // file.
        return fetchFrameBitmap(client)
                .subscribeOn(AsyncTaskSchedulers.THREAD_POOL)
                .observeOn(AndroidSchedulers.mainThread());
    }

    static final void reportCameraInfo(Context context, Tracker tracker, CameraClient cameraClient) {
        // Reports the characteristic set of the camera currently active in the client.
        CameraReportSupport.reportCameraDevice(context, tracker, cameraClient.getActiveCameraCharacteristicSet());
    }
}
