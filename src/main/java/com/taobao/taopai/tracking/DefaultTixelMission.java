/*
 * Turns stage and status events from an editing session into usability records and sends each one
 * to a Tracker twice. publishUsability builds a TrackerModel from the session's document, mission
 * and business info, sends it at once as JSON, and posts it on the main thread into a debounced
 * subject. Three seconds after the last published model, that model is joined with a performance
 * sample, face-detection timing and compositor timing, then sent again without its usability part.
 * setStageName stores per-action start times, which failWithParams later turns into elapsed
 * seconds. When debug statistics are on, every JSON send is also broadcast locally.
 */
package com.taobao.taopai.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ali.alihadeviceevaluator.AliHAHardware;
import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.bean.tracker.Batteries;
import com.taobao.taopai.business.bean.tracker.Cpu;
import com.taobao.taopai.business.bean.tracker.Memory;
import com.taobao.taopai.business.bean.tracker.Performance;
import com.taobao.taopai.business.bean.tracker.Render;
import com.taobao.taopai.business.bean.tracker.SubRender;
import com.taobao.taopai.business.bean.tracker.TrackerModel;
import com.taobao.taopai.business.bean.tracker.Usability;
import com.taobao.taopai.business.session.CompositorCollector;
import com.taobao.taopai.business.session.DefaultSessionClient;
import com.taobao.taopai.business.session.FaceDetectCollector;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.SubMission;
import com.taobao.tixel.api.session.SessionUsage;
import com.taobao.tixel.api.tracking.ExceptionSupport;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.VideoTrack;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.nle.ProjectCompat;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DefaultTixelMission extends TixelMission {
    public static final String TAG = "TixelMission";

    /**
     * Local broadcast action that carries each tracker JSON in EXTRA_TEXT while debug statistics
     * are on.
     */
    private static final String DEBUG_STATISTICS_ACTION = "com.taobao.taopai.ACTION_DEBUG_STATISTICS";
    private static final String START_STATUS = "start";
    private static final String SUCCEED_STATUS = "succeed";
    private static final String FAILED_STATUS = "failed";
    private static final String TIXEL_SOURCE = "Tixel";
    private static final String DATA_TYPE = "data";

    /*
     * 表示文件初始化的数据来源 拍摄or导入
     */
    static final String IMPORT_ACTION = "import";
    static final String RECORD_ACTION = "record";

    /**
     * tracker for transmission
     */
    private final Tracker tracker;

    private DefaultSessionClient sessionClient;
    /**
     * Elapsed-realtime start stamp per action, written by setStageName. A repeated setStageName
     * for the same action overwrites the stamp, and entries are never removed.
     */
    private Map<String, Long> actionStartTimes = new HashMap<>();
    private PerformanceCapturer performanceCapturer;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Starts true only for debuggable apps; setDebug can override it later.
     */
    private boolean debugStatistics;

    /*
     * 是否打开人脸检测收集
     */
    private boolean faceCollectEnabled = false;

    /*
     * 是否打开离线渲染收集
     */
    private boolean compositorCollectEnabled = false;
    /**
     * Fed only from the main thread. It is debounced, so only the last model of a burst gets
     * enriched and resent.
     */
    private final PublishSubject<TrackerModel> modelSubject;
    /**
     * Read once at construction; it is 0 when the hardware query throws.
     */
    private final int deviceLevel;
    private final Handler mainHandler;

    public DefaultTixelMission(SessionClient sessionClient, Tracker tracker) {
        this.tracker = tracker;
        // The cast makes any SessionClient that is not a DefaultSessionClient throw
        // ClassCastException here.
        this.sessionClient = (DefaultSessionClient) sessionClient;
        this.performanceCapturer = new PerformanceCapturer(this.sessionClient);
        final Context context = this.sessionClient.getContext();
        debugStatistics = isDebuggable(context);
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
        mainHandler = new Handler(Looper.getMainLooper());
        modelSubject = PublishSubject.create();
        // Debounce waits for 3 s of silence. Models published at t=0 s and t=1 s give one enriched
        // send, of the second model, at about t=4 s. flatMapSingle lets several enrichments run at
        // once. An error ends the chain through the error consumer, and no later model is enriched
        // after that.
        modelSubject.debounce(3, TimeUnit.SECONDS)
            .flatMapSingle(new Function<TrackerModel, SingleSource<? extends TrackerModel>>() {
                @Override
                public SingleSource<? extends TrackerModel> apply(TrackerModel model) throws Exception {
                    return createModelSingle(model);
                }
            }).subscribe(new Consumer<TrackerModel>() {
                @Override
                public void accept(TrackerModel trackerModel) throws Exception {
                    sendModel(tracker, trackerModel);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    logSubscribeError(throwable);
                }
            });
        deviceLevel = getDeviceLevel();
    }

    @Override
    public void commitWithParams(String action, Map<String, Object> params) {
        failWithParams(action, true, null, params);
    }

    @Override
    public void fail(String action, boolean sucess, Throwable throwable) {
        this.failWithParams(action, sucess, throwable, null);
    }

    @Override
    public void failWithParams(String action, boolean success, Throwable e, Map<String, Object> params) {
        Usability usability = new Usability();
        long startTime;
        // Without a prior setStageName for this action no time is reported.
        if (actionStartTimes.get(action) == null) {
            startTime = -1;
        } else {
            startTime = actionStartTimes.get(action);
        }
        long now = SystemClock.elapsedRealtime();
        usability.action = action;
        usability.status = success == true ? SUCCEED_STATUS : FAILED_STATUS;
        // 转换为秒
        if (startTime >= 0) {
            // For example, a start of 10000 ms and now of 12500 ms give the string "2.5".
            usability.time = ((float)(now - startTime) * 1.0f / 1000.f) + "";
        }
        // Error code, codec error code and description come from ExceptionSupport. They stay unset
        // when the throwable is null.
        if (e != null) {
            usability.errorCode = ExceptionSupport.toUnifiedErrorCode(e);
            usability.sErrorCode = ExceptionSupport.getCodecErrorCode(e);
            usability.errorDesc = ExceptionSupport.messageOf(e);
        }
        if (params != null) {
            // Caller params are merged into the record's result.
            usability.result.putAll(params);
        }
        publishUsability(usability);
    }

    @Override
    public void commit(String action) {
        commit(action, null);
    }

    /**
     * send value as the time value
     */
    @Override
    public void commit(String action, String value) {
        Usability usability = new Usability();
        usability.action = action;
        usability.time = value;
        publishUsability(usability);
    }

    /**
     * 设置用于本地调试
     */
    @Override
    public void setDebug(boolean on) {
        this.debugStatistics = on;
    }

    @Override
    public void setSampled(boolean b) {
        faceCollectEnabled = b;
    }

    @Override
    public void setOffline(boolean b) {
        compositorCollectEnabled = b;
    }

    @Override
    public void setStageName(String action) {
        actionStartTimes.put(action, SystemClock.elapsedRealtime());
        Usability usability = new Usability();
        usability.action = action;
        usability.status = START_STATUS;
        publishUsability(usability);
    }

    @Override
    public void setStatus(String status) {
        // The status string becomes the action of a succeed record.
        this.fail(status, true, null);
    }

    /*
     * 上报指标
     */
    private void publishUsability(@NonNull Usability usability) {
        synchronized (this) {
            final TrackerModel trackerModel = new TrackerModel();
            trackerModel.usability = usability;
            trackerModel.bizInfo = sessionClient.getBizInfo();

            // Drives the file source and media type, and is attached to the model only for export
            // and import actions.
            final TixelDocument xml = sessionClient.ensureProject().getDocument();

            trackerModel.fileSource = resolveFileSource(xml);
            trackerModel.mediaType = resolveMediaType(xml);
            trackerModel.missionId = sessionClient.getMission().id;
            SubMission subMission = sessionClient.getSubMission();
            if (subMission != null) {
                trackerModel.missionType = subMission.getType();
            }
            boolean needDocument = isExportOrImport(usability.action);
            // Holds the mission's sequence number as a string.
            trackerModel.subMissionId = String.valueOf(sessionClient.getMission().getSequence());
            trackerModel.deviceLevel = deviceLevel;
            trackerModel.document = needDocument ? xml : null;
            // This immediate send carries the usability record. The enriched resend comes later
            // from the debounced subject.
            final String json = JSON.toJSONString(trackerModel);
            Log.e(TAG, json);
            tracker.trackEvent(TIXEL_SOURCE, DATA_TYPE, json);
            // 广播上报
            broadcastDebugStatistics(json);
            // Posting onNext to the main thread means the subject is never fed from two threads at
            // once, whatever thread the report came from.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    modelSubject.onNext(trackerModel);
                }
            });

        }
    }

    /**
     * 性能采样
     */
    private Single<Performance> createPerformanceSingle() {
        // Succeeds only when the capturer calls back; no timeout is set here, so the zip waits as
        // long as the capture takes.
        return Single.create(new SingleOnSubscribe<Performance>() {
            @Override
            public void subscribe(SingleEmitter singleEmitter) throws Exception {
                collectPerformance(singleEmitter);
            }
        });
    }

    final void collectPerformance(final SingleEmitter singleEmitter) throws Exception {
        performanceCapturer.capture(new PerformanceCapturer.OnPerformanceListener() {
            @Override
            public void onComplete(PerformanceCapturer.PerformanceInfo performanceInfo) {
                emitPerformance(singleEmitter, performanceInfo);
            }
        });
    }

    static final void emitPerformance(SingleEmitter singleEmitter,
        PerformanceCapturer.PerformanceInfo performanceInfo) {
        Memory memory = new Memory();
        memory.appUsage = performanceInfo.memory;
        memory.increment = performanceInfo.memoryIncrement;
        Batteries batteries = new Batteries();
        batteries.remain = performanceInfo.batteryRemain;
        Cpu cpu = new Cpu();
        cpu.use = performanceInfo.cpuUsage;

        Performance performance = new Performance();
        performance.memory = memory;
        performance.batteries = batteries;
        performance.cpu = cpu;
        singleEmitter.onSuccess(performance);
    }

    /**
     * 人脸检测CollectInfo
     */
    private Single<FaceDetectCollector.FaceCollectorInfo> createFaceSingle() {
        return Single.create(new SingleOnSubscribe<FaceDetectCollector.FaceCollectorInfo>() {
            @Override
            public void subscribe(SingleEmitter<FaceDetectCollector.FaceCollectorInfo> singleEmitter)
                throws Exception {
                collectFaceInfo(singleEmitter);
            }
        });
    }

    /**
     * With face collection off, it succeeds at once with an empty info so the zip is not held up.
     * Otherwise it waits until the collector's listener reports.
     */
    final void collectFaceInfo(final SingleEmitter singleEmitter) throws Exception {
        if (!faceCollectEnabled) {
            singleEmitter.onSuccess(new FaceDetectCollector.FaceCollectorInfo());
            return;
        }
        sessionClient.getFaceDetectCollector()
            .addListener(new FaceDetectCollector.OnFaceCollectorListener() {
                @Override
                public void onCollectorComplete(FaceDetectCollector.FaceCollectorInfo collectorInfo) {
                    emitFaceInfo(singleEmitter, collectorInfo);
                }
            });
    }

    static final void emitFaceInfo(SingleEmitter singleEmitter, FaceDetectCollector.FaceCollectorInfo faceCollectorInfo) {
        singleEmitter.onSuccess(faceCollectorInfo);
    }

    /**
     * 渲染collect
     */
    private Single<CompositorCollector.CompositorInfo> createCompositorSingle() {
        return Single.create(new SingleOnSubscribe<CompositorCollector.CompositorInfo>() {
            @Override
            public void subscribe(SingleEmitter<CompositorCollector.CompositorInfo> singleEmitter)
                throws Exception {
                collectCompositorInfo(singleEmitter);
            }
        });
    }

    /**
     * Works like collectFaceInfo: an empty info right away when offline collection is off, else
     * the collector's listener result.
     */
    final void collectCompositorInfo(final SingleEmitter singleEmitter) throws Exception {
        if (!compositorCollectEnabled) {
            singleEmitter.onSuccess(new CompositorCollector.CompositorInfo());
            return;
        }
        sessionClient.getCompositorCollector()
            .addListener(new CompositorCollector.OnCompositorCollectorListener() {

                @Override
                public void onCollectorComplete(CompositorCollector.CompositorInfo compositorInfo) {
                    emitCompositorInfo(singleEmitter, compositorInfo);
                }
            });
    }

    static final void emitCompositorInfo(SingleEmitter singleEmitter,
        CompositorCollector.CompositorInfo compositorInfo) {
        singleEmitter.onSuccess(compositorInfo);
    }

    /**
     * Sends the enriched model from buildTrackerModel, whose usability field is null.
     */
    final void sendModel(Tracker tracker, TrackerModel trackerModel) throws Exception {
        String json = JSON.toJSONString(trackerModel);
        Log.e(TAG, json);
        tracker.trackEvent(TIXEL_SOURCE, DATA_TYPE, json);
        broadcastDebugStatistics(json);
    }

    /**
     * Only the exact, case-sensitive actions "export" and "import" carry the document.
     */
    private static boolean isExportOrImport(String action) {
        if (action == null) {
            return false;
        }
        switch (action) {
            case "export":
            case "import":
                return true;
            default:
                return false;

        }
    }

    /**
     * Mutates and returns the published model. Usability is cleared so the enriched send carries
     * only performance and render data. Process, beauty and filter share the compositor frame
     * count: process is the whole frame (phase 4), beauty the beautifier pass (phase 0) and filter
     * the filter and output passes (phase 3).
     */
    static final TrackerModel buildTrackerModel(TrackerModel trackerModel, Performance performance,
        FaceDetectCollector.FaceCollectorInfo faceCollectorInfo,
        CompositorCollector.CompositorInfo compositorInfo) throws Exception {
        trackerModel.performance = performance;
        Render render = new Render();
        render.process = new SubRender(compositorInfo.frameCount, compositorInfo.phase4Time);
        render.beauty = new SubRender(compositorInfo.frameCount, compositorInfo.phase0Time);
        render.filter = new SubRender(compositorInfo.frameCount, compositorInfo.phase3Time);
        render.faceDetection = new SubRender(faceCollectorInfo.count, faceCollectorInfo.detectTime);
        trackerModel.render = render;
        trackerModel.usability = null;
        return trackerModel;
    }

    /*
     * 采样信息以及所有信息收集完成后发送反馈
     */
    final SingleSource createModelSingle(final TrackerModel trackerModel) throws Exception {
        return Single.zip(createPerformanceSingle(), createFaceSingle(), createCompositorSingle(),
            new Function3<Performance, FaceDetectCollector.FaceCollectorInfo, CompositorCollector.CompositorInfo, TrackerModel>() {
                @Override
                public TrackerModel apply(Performance performance,
                    FaceDetectCollector.FaceCollectorInfo faceCollectorInfo,
                    CompositorCollector.CompositorInfo compositorInfo) throws Exception {
                    return buildTrackerModel(trackerModel, performance, faceCollectorInfo, compositorInfo);
                }
            });
    }

    private void broadcastDebugStatistics(String eventjson) {
        // The broadcast stays within this app's process through LocalBroadcastManager.
        if (debugStatistics) {
            Intent intent = new Intent(DEBUG_STATISTICS_ACTION);
            intent.putExtra(Intent.EXTRA_TEXT, eventjson);
            mBroadcastManager.sendBroadcast(intent);
        }
    }

    static final void logSubscribeError(Throwable throwable) throws Exception {
        Log.errorWithThrowable(TAG, throwable, "");
    }

    /**
     * Any Throwable from the hardware query, errors included, gives level 0, so construction never
     * fails on it.
     */
    private static int getDeviceLevel() {
        try {
            return getDeviceLevelHA();

        } catch (Throwable e) {
            return 0;
        }
    }

    private static int getDeviceLevelHA() throws Throwable{
        AliHAHardware aliHAHardware = AliHAHardware.getInstance();
        return  aliHAHardware.getMemoryInfo().deviceLevel;
    }

    private static boolean isDebuggable(Context context) {
        // Checks the FLAG_DEBUGGABLE bit of the application's flags.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0) {
            return true;
        }
        return false;
    }

    @NonNull
    private String resolveMediaType(@NonNull Document document) {
        String type = resolveUsageHint();
        if (type != null) {
            return type;
        }
        Log.w(TAG, "unspecified usage hint");
        tracker.sendMessage("UNSPECIFIED_SESSION_USAGE");

        if (ProjectCompat.findVideoTrack(document) != null) {
            return "video";
        } else {
            return "image";
        }
    }

    @Nullable
    private String resolveFileSource(@NonNull Document document) {
        VideoTrack videoTrack = ProjectCompat.findVideoTrack(document);
        if (videoTrack != null) {
            if (TextUtils.isEmpty(videoTrack.getOriginalPath())) {
                return RECORD_ACTION;
            } else {
                return IMPORT_ACTION;
            }
        } else {
            ImageTrack imageTrack = ProjectCompat.findDescendantTrack(document.getDocumentElement(), ImageTrack.class);
            if (imageTrack != null) {
                if (TextUtils.isEmpty(imageTrack.getOriginalPath())) {
                    return RECORD_ACTION;
                }
            }
        }

        SubMission subMission = sessionClient.getSubMission();
        if (SubMission.RECORE == subMission) {
            return null;
        }

        return IMPORT_ACTION;
    }

    @Nullable
    private String resolveUsageHint() {
        SessionUsage sessionUsage = sessionClient.getUsage();
        switch (sessionUsage) {
        case UNSPECIFIED:
            // 不规范
            return null;
        case IMAGE_CAPTURE:
        case IMAGE_PREVIEW:
        case IMAGE_EDIT:
            return "image";
        case VIDEO_IMPORT:
        case VIDEO_CAPTURE:
        case VIDEO_EDIT:
        case VIDEO_PREVIEW:
        case VIDEO_EXPORT:
            return "video";
        default:
            return "unknown";
        }
    }
}
