/*
 * Holds the per-session state of an editing session: mission, project, usage hint, sub-mission and
 * statistics. The compositor and face-detection collectors both delegate to one
 * StatisticsCollector, so every rendering and detection callback also reaches it. The constructor
 * starts a vision HandlerThread that backs each created face-detection worker and the lazily built
 * executor; close() closes every registered Closeable and then quits that thread. The project is
 * created on demand by ensureProject, or from an Intent by initialize(Intent). Lifecycle calls
 * drive tracking: onStart advances the mission and starts the first-frame tracker, and onResume
 * and onPause start and stop statistics.
 */
package com.taobao.taopai.business.session;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.util.StatisticsCollector;
import com.taobao.taopai.tracking.FirstFrameRenderTracker;
import com.taobao.taopai.tracking.Mission;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.taopai.tracking.impl.FirstFrameRenderTrackerImpl;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.android.graphics.TypefaceResolver;
import com.taobao.tixel.api.font.FontRegistrar;
import com.taobao.tixel.api.session.SessionUsage;
import com.taobao.tixel.dom.nle.impl.DefaultTixelDocument;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.nle.DefaultProject;
import com.taobao.tixel.vision.VisionWorker;
import com.taobao.tixel.vision.android.DefaultFaceDetectionWorker;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;

public class DefaultSessionClient implements SessionClient {

    private static final String TAG = "SessionClient";
    
    /**
     * Extra keys that fillSessionData uses to carry the mission id and sequence to the next page.
     */
    static final String KEY_MISSION_ID = "taopai-mission-id";
    
    static final String KEY_MISSION_SEQ = "taopai-mission-seq";
    
    private static final String MODULE_DIR_NAME = "taopai";

    private final SessionBootstrap bootstrap;

    private SessionUsage usage = SessionUsage.UNSPECIFIED;

    private SubMission subMission;
    
    private final Mission mission;

    private final TypefaceResolver typefaceResolver;

    private final StatisticsCollector statistics;
    
    private final CompositorCollector compositorCollector;
    
    private final FaceDetectCollector faceDetectCollector;
    
    private DefaultProject project;

    private final HandlerThread visionThread;

    private final ArrayList<Closeable> closeables = new ArrayList<>();

    private final Tracker tracker;
    private FirstFrameRenderTracker firstFrameTracker;
    private Context context;
    private Map<String, String> mBizInfo;

    /**
     * Used by createVisionWorker so that worker creation is checked against the main looper.
     */
    private void assertMainThread() {
        ThreadCompat.checkLooper(Looper.getMainLooper());
    }

    /**
     * Prefers external cache storage and falls back to the internal cache directory when
     * getExternalCacheDir returns null.
     */
    private static File getCacheDir(Context context)
    {
            File cacheDir = context.getExternalCacheDir();
            if (null != cacheDir) {
                return cacheDir;
            }
            return context.getCacheDir();
    }

    private static File getModuleDir(Context context)
    {
        return new File(getCacheDir(context), MODULE_DIR_NAME);
    }

    /**
     * The work directory is the module directory itself, i.e. "taopai" under the chosen cache
     * directory.
     */
    private static File getWorkDir(Context context)
    {
        return getModuleDir(context);
    }

    public DefaultSessionClient(Context context, Mission mission, TypefaceResolver typefaceResolver, SessionBootstrap bootstrap) {
        final Mission missionInstance = mission;

        this.mission = missionInstance;
        this.context = context;
        this.bootstrap = bootstrap;
        this.typefaceResolver = typefaceResolver;
        // Statistics are keyed by the mission id. The compositor and face collectors below wrap it
        // as their delegate, so it sees every callback even when no collector listener is
        // registered.
        this.statistics = new StatisticsCollector(missionInstance.id);
        // The tracker is shared with compositorCollector, which stops it on the first ended frame;
        // onStart starts it.
        this.firstFrameTracker = new FirstFrameRenderTrackerImpl(this);
        this.compositorCollector = new CompositorCollector(statistics);
        this.compositorCollector.setFirstFrameTracker(firstFrameTracker);
        this.faceDetectCollector = new FaceDetectCollector(statistics);

        this.tracker = Trackers.TRACKER;

        // Started at construction so its looper is ready for createVisionWorker and getExecutor;
        // close() quits it.
        visionThread = new HandlerThread("Tixel/Vision", 1);
        visionThread.start();
    }
    
    public CompositorCollector getCompositorCollector() {
    	return compositorCollector;
    }

    public FaceDetectCollector getFaceDetectCollector() {
        return faceDetectCollector;
    }

    public SubMission getSubMission() {
    	return subMission;
    }
    
    public Mission getMission() {
		return mission;
	}

    public TypefaceResolver getTypefaceResolver() {
        return typefaceResolver;
    }

    public @NonNull SessionUsage getUsage() {
        return usage;
    }
    

    /**
     * If no project exists yet, a new empty one is created. The work directory is set on every
     * call, including for a project supplied by setProject or initialize(Intent). A project set to
     * null is silently replaced.
     */
    public DefaultProject ensureProject() {
        if (null == project) {
            initialize();
        }
        {
            final File dir = getWorkDir(context);
            project.setProjectDir(dir);
        }
        return project;
    }

    public DefaultProject wrapDocument(TixelDocument document) {
        // The document must be a DefaultTixelDocument, or the cast throws ClassCastException.
        final DefaultProject project = new DefaultProject((DefaultTixelDocument) document);

        return project;
    }

    public @NonNull VisionWorker createVisionWorker(VisionWorker.CreateInfo info) {
        assertMainThread();

        final Context context = this.context.getApplicationContext();

        final FaceDetectCollector faceDetectCollector = getFaceDetectCollector();
        // Every worker runs on the same vision thread and reports its timing through
        // faceDetectCollector.
        final DefaultFaceDetectionWorker worker = new DefaultFaceDetectionWorker(info, context, visionThread, tracker, faceDetectCollector);

        return worker;
    }

    @SuppressWarnings("unchecked")
    <T extends Closeable> T findCloseable(Class<T> clazz) {
        for(Closeable closeable : closeables) {
            if( clazz.isInstance(closeable) )
                return (clazz.cast(closeable));
        }
        return null;
    }

    public Map<String, String> getBizInfo(){
        return mBizInfo;
    }

    public void registerCloseable(Closeable closeable) {
        closeables.add(closeable);
    }

    @Override
    public void close()
    {
        // Each Closeable is closed even if an earlier one throws; failures are logged and
        // reported, not rethrown.
        for(Closeable closeable : closeables) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.e(TAG, "", e);
                Trackers.reportException(0,e);
            }
        }
        // Clearing keeps a second close() from closing the same objects again. The vision thread
        // is quit afterwards, so the executor and existing workers can no longer run work.
        closeables.clear();

        ThreadCompat.quit(visionThread);
    }

    @Override
    public Project createProject(TixelDocument document) {
        return wrapDocument(document);
    }

    private Executor executor;

    public Executor getExecutor() {
        // Built once on first use. Each runnable is posted to the vision thread's looper, so it
        // runs on that thread in posting order.
        if (null == executor) {
            final Handler handler = new Handler(visionThread.getLooper());

            executor = runnable -> handler.post(runnable);
        }
        return executor;
    }

    @Override
    public void fillSessionData(Intent intent) {
        // ensureProject creates a project if needed, so the intent always carries project data
        // along with the mission id and sequence.
        ensureProject().fillSessionData(intent);
        intent.putExtra(KEY_MISSION_ID, mission.id);
        intent.putExtra(KEY_MISSION_SEQ, mission.getSequence());
    }

    @Override
    public void fillSessionData(Bundle bundle) {
        ensureProject().fillSessionData(bundle);
        bundle.putString(KEY_MISSION_ID, mission.id);
        bundle.putInt(KEY_MISSION_SEQ, mission.getSequence());
    }

    @Override
    public SessionBootstrap getBootstrap() {
        return bootstrap;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public FontRegistrar getFontRegistrar() {
        return typefaceResolver;
    }

    @Override
    public String getId() {
        return getMission().id;
    }

    @Override
    public Project getProject() {
        return ensureProject();
    }

    @Override
    public void initialize() {
        // Replaces any existing project with an empty one built on a null document.
        this.project = new DefaultProject(null);
    }

    @Override
    public void initialize(Intent intent) {
        // Reads the serialized document from the "taopai_document" extra. If the extra is absent,
        // null is passed, just as initialize() does.
        this.project = new DefaultProject((DefaultTixelDocument) intent.getSerializableExtra("taopai_document"));
    }

    @Override
    public boolean isBroken() {
        return false;
    }

    @Override
    public void notifyTimelineChanged() {
    }

    @Override
    public void onPause() {
        statistics.stop();
    }

    @Override
    public void onResume() {
        statistics.start();
    }

    @Override
    public void onStart() {
        mission.advance();
        firstFrameTracker.onStart();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void setBizInfo(Map<String, String> info){
        mBizInfo = info;
    }

    @Override
    public void setProject(Project project) {
        this.project = (DefaultProject) project;
    }
    
    @Override
    public void setSubMission(SubMission subMission) {
    	// Usage is derived only while it is still UNSPECIFIED, so an earlier setUsageHint or
    	// sub-mission wins. Example: PUBLISH gives VIDEO_EDIT; a later RECORE still updates
    	// subMission but leaves usage at VIDEO_EDIT. A null sub-mission is stored without touching
    	// usage.
    	if(null != subMission && SessionUsage.UNSPECIFIED == usage) {
    		switch(subMission) {
	    		case VIDEOEDIT: 
    			case PUBLISH:	
    			case VIDEOMERGE:		setUsageHint(SessionUsage.VIDEO_EDIT); break;
    			case CLIPLOCAL:			setUsageHint(SessionUsage.VIDEO_IMPORT); break;
    			case IMAGEEDIT: 
    			case IMAGEMERGE:		setUsageHint(SessionUsage.IMAGE_EDIT); break;
    			case RECORE:			setUsageHint(SessionUsage.VIDEO_CAPTURE); break;
    			case IMPORT:			setUsageHint(SessionUsage.VIDEO_IMPORT); break;
    			default:				break;
    		}
    	}
    	
    	this.subMission = subMission;
    }
    
    @Override
    public void setUsageHint(SessionUsage hint) {
        // Null is normalised to UNSPECIFIED, which also lets a later setSubMission derive the
        // usage again.
        if (null == hint) {
            hint = SessionUsage.UNSPECIFIED;
        }
        this.usage = hint;
    }

    @Override
    public void setVideoInfo(int videoWidth, int videoHeight, int videoRotation) {
        statistics.setVideoInfo(videoWidth, videoHeight, videoRotation);
    }
}
