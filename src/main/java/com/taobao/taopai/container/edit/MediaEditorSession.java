/*
 * Runs the editing session for one project. It builds media editors according to the compositor
 * context's condition: video, record or image. Their data-binding property changes, the recorder
 * or image state and the player callbacks become string events for the registered observers. Named
 * plugins also run through it, and their results go to observers too. The project passed in is
 * edited in place, and a deep copy taken at construction is kept as the rollback snapshot. commit
 * asks each editor to commit and then hands over the working project, while rollback hands over
 * the snapshot; destroy removes every callback the constructor registered.
 */
package com.taobao.taopai.container.edit;

import android.databinding.BaseObservable;
import android.databinding.Observable;

import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.image.edit.ImageEditCompat;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.container.edit.comprovider.CompositorContext;
import com.taobao.taopai.container.edit.comprovider.ProviderCondition;
import com.taobao.taopai.container.edit.control.PlayerController;
import com.taobao.taopai.container.edit.mediaeditor.AudioEditor;
import com.taobao.taopai.container.edit.mediaeditor.CameraEditor;
import com.taobao.taopai.container.edit.mediaeditor.DecorationEditor;
import com.taobao.taopai.container.edit.mediaeditor.EffectEditor;
import com.taobao.taopai.container.edit.mediaeditor.IMediaEditor;
import com.taobao.taopai.container.edit.mediaeditor.ImageEditor;
import com.taobao.taopai.container.edit.mediaeditor.RecordEditor;
import com.taobao.taopai.container.edit.mediaeditor.VideoEditor;
import com.taobao.taopai.container.edit.util.CloneUtils;
import com.taobao.taopai.container.plugin.IPlugin;
import com.taobao.taopai.container.record.RecorderModelCompat;
import com.taobao.taopai.media.MediaPlayer2;
import com.taobao.tixel.api.media.CompositingPlayer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频草稿编辑类，所有编辑项都通过此Editor提交。
 * 1、在编辑中涉及的数据变更均通过mediaEditor处理
 * 2、播放器的控制信息由playerController发起，播放器状态通过IObserver.onPlayStateChanged回调
 * 3、页面编辑结果由commit方法提交，编辑取消由rollback方法回滚
 * 4、页面销毁是需调用destroy来清楚缓存
 *
 * 接入该Editor的组件间不能直接进行逻辑或界面交互，交互均通过iObserver方法传递回来，交互命令均通过plugin管道传递
 */

public class MediaEditorSession extends BaseObservable {

    /**
     * Receives the working project on commit and the snapshot on rollback. When it is unset,
     * commit only runs the editors and rollback does nothing at all.
     */
    IDataOperationCallback dataOperationCallback;
    /**
     * The working project is shared by reference with every editor built here, so their edits land
     * in this same object.
     */
    private Project project;
    /**
     * Deep copy taken once, before any editor exists, and never refreshed by commit. Every
     * rollback therefore reports the state at session start.
     */
    private Project originalProject;
    private AudioEditor audioEditor;
    private VideoEditor videoEditor;
    private EffectEditor effectEditor;
    private DecorationEditor decorationEditor;
    /**
     * findPlugin searches this list by name and iterates it as given, so it must be non-null
     * before either execute method is called.
     */
    private List<IPlugin> plugins;
    private CompositorContext compositorContext;

    private CameraEditor cameraEditor;
    private RecordEditor recordEditor;
    private ImageEditor imageEditor;

    private SessionClient sessionClient;
    private List<IObserver> observers;
    /**
     * Editors in creation order, which is the order commit walks. Effect and decoration always
     * come first, then the editors specific to the condition.
     */
    private List<IMediaEditor> mediaEditors;

    /**
     * Set only in the VIDEO condition. A null value here is how destroy knows that no player
     * listeners were registered.
     */
    private CompositingPlayerWrap playerWrap;
    private PlayerController playerController;
    /**
     * These two are created only in the RECORD and IMAGE conditions respectively. They are kept so
     * destroy can unregister the exact same instances.
     */
    private Observable.OnPropertyChangedCallback onModelPropertyChanged;
    private Observable.OnPropertyChangedCallback imageStateCallback;
    /**
     * Player listener instances are stored because the player removes them by identity in destroy.
     */
    private MediaPlayer2.OnStateChangedCallback playerStateCallback;
    private MediaPlayer2.OnCompletionCallback playerCompletionCallback;
    private MediaPlayer2.OnProgressCalback playerProgressCallback;
    // 按数据绑定属性id分发编辑数据变更事件
    private Observable.OnPropertyChangedCallback onPropertyChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Property ids without a case are ignored silently. A new bindable property on an
            // editor produces no observer event until a case is added here.
            switch (propertyId) {
                case BR.fontTrackChange:
                    notifyDataChanged("state_data_fontchange");
                    break;
                // For example, when an editor notifies BR.videoCut, each observer receives
                // onEditorDataChanged("state_data_videocut").
                case BR.videoCut:
                    notifyDataChanged("state_data_videocut");
                    break;
                case BR.imageTrackChange:
                    notifyDataChanged("state_data_imagechange");
                    break;
                case BR.stickerTrackChange:
                    notifyDataChanged("state_data_stickerchange");
                    break;
                case BR.beautyTrackChange:
                    notifyDataChanged("state_data_beautychange");
                    break;
                case BR.beautyShapeTrackChange:
                    notifyDataChanged("state_data_beautyshapechange");
                    break;
                // The audio-track property is reported as an external-source change rather than
                // under a name of its own.
                case BR.audioTrack:
                    notifyDataChanged("state_data_externalsource");
                    break;
                case BR.filterTrackChange:
                    notifyDataChanged("state_data_filterchange");
                    break;
                case BR.spEffectTrackChange:
                    notifyDataChanged("state_data_speffectchange");
                    break;
                case BR.primaryTrackAudioVolume:
                    notifyDataChanged("state_data_internalvolume");
                    break;
                case BR.externalTrackAudioVolume:
                    notifyDataChanged("state_data_externalvolume");
                    break;
            }
        }
    };

    /**
     * Builds effect and decoration editors in every case. In VIDEO it adds video and audio editors
     * plus the player; in RECORD it adds video, audio, camera and record editors; in IMAGE it adds
     * only an image editor. The conditions are tested independently, so any other condition leaves
     * just the effect and decoration editors.
     */
    public MediaEditorSession(SessionClient sessionClient, Project project, CompositorContext compositorContext, List<IPlugin> plugins) {
        this.compositorContext = compositorContext;
        this.sessionClient = sessionClient;
        this.plugins = plugins;

        this.observers = new ArrayList<>();
        this.mediaEditors = new ArrayList<>();

        this.project = project;
        // The copy is taken before any editor is constructed, so changes made during editor setup
        // are not in the snapshot.
        this.originalProject = CloneUtils.deepCopy(this.project);

        // onPropertyChanged is initialised at its declaration, which Java runs before the
        // constructor body. It is therefore already non-null when these init methods subscribe it.
        initEffectEditor();
        initDecorationEditor();

        // VIDEO requires the compositor to be a CompositingPlayerWrap, because initPlayer casts it
        // to that type.
        if (this.compositorContext.getCondition() == ProviderCondition.Condition.VIDEO) {
            initVideoEditor();
            initAudioEditor();
            initPlayer();
        }
        // RECORD creates no player. The camera and record editors are not subscribed to
        // onPropertyChanged, so recorder state arrives through the model callback created below,
        // and the compositor must be a RecorderModelCompat.
        if (this.compositorContext.getCondition() == ProviderCondition.Condition.RECORD) {
            initVideoEditor();
            initAudioEditor();
            initCameraEditor();
            initRecordEditor();
            // Translates recorder-model property ids into record-state events. For example,
            // BR.flashlightOn becomes "state_data_flashlightStateChange"; unknown ids are dropped.
            onModelPropertyChanged = new Observable.OnPropertyChangedCallback() {

                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    switch (propertyId) {
                        case BR.recordStateChange:
                            notifyDataChanged("state_data_recordStateChange");
                            break;
                        case BR.recordListChange:
                            notifyDataChanged("state_data_recordListChange");
                            break;
                        case BR.recordMaxTimeChange:
                            notifyDataChanged("state_data_recordMaxTimeChange");
                            break;
                        case BR.videoSpeed:
                            notifyDataChanged("state_data_videoSpeedChange");
                            break;
                        case BR.videoAspectRatio:
                            notifyDataChanged("state_data_videoAspectratiochange");
                            break;
                        case BR.timerModeChange:
                            notifyDataChanged("state_data_timerModeChange");
                            break;
                        case BR.recordModeChange:
                            notifyDataChanged("state_data_recordModeChange");
                            break;
                        case BR.cameraFacingChange:
                            notifyDataChanged("state_data_cameraFacingChange");
                            break;
                        case BR.hasFontCameraFacing:
                            notifyDataChanged("state_data_hasFontCameraFacing");
                            break;
                        case BR.flashlightEnable:
                            notifyDataChanged("state_data_flashlightEnableChange");
                            break;
                        case BR.flashlightOn:
                            notifyDataChanged("state_data_flashlightStateChange");
                            break;
                        case BR.cameraStateChange:
                            notifyDataChanged("state_data_cameraStateChange");
                            break;
                    }
                }
            };
            ((RecorderModelCompat) this.compositorContext.getComposotor()).getRecorderModel().addOnPropertyChangedCallback(onModelPropertyChanged);
        }

        // IMAGE requires the compositor to be an ImageEditCompat. Only page and state changes are
        // forwarded to observers.
        if (this.compositorContext.getCondition() == ProviderCondition.Condition.IMAGE) {
            initImageEditor();
            imageStateCallback = new Observable.OnPropertyChangedCallback() {

                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    switch (propertyId) {
                        case BR.imagePageChange:
                            notifyDataChanged("state_data_image_page_change");
                            break;

                        case BR.imageStateChange:
                            notifyDataChanged("state_data_image_state_change");
                            break;
                    }
                }
            };
            ((ImageEditCompat)this.compositorContext.getComposotor()).addOnPropertyChangedCallback(imageStateCallback);
        }
    }

    /**
     * Each of these editors is built on the shared project and compositor and appended to
     * mediaEditors so that it takes part in commit. Each is also subscribed to onPropertyChanged,
     * which destroy removes again.
     */
    private void initAudioEditor() {
        audioEditor = new AudioEditor(project, compositorContext);
        mediaEditors.add(audioEditor);
        audioEditor.addOnPropertyChangedCallback(onPropertyChanged);
    }

    /**
     * The video editor is the only one that also receives the session client.
     */
    private void initVideoEditor() {
        videoEditor = new VideoEditor(sessionClient, project, compositorContext);
        mediaEditors.add(videoEditor);
        videoEditor.addOnPropertyChangedCallback(onPropertyChanged);
    }

    private void initEffectEditor() {
        effectEditor = new EffectEditor(project, compositorContext);
        mediaEditors.add(effectEditor);
        effectEditor.addOnPropertyChangedCallback(onPropertyChanged);
    }

    private void initDecorationEditor() {
        decorationEditor = new DecorationEditor(project, compositorContext);
        mediaEditors.add(decorationEditor);
        decorationEditor.addOnPropertyChangedCallback(onPropertyChanged);
    }

    /**
     * Builds the player controller on the wrapped player and the working project. It then
     * registers three listeners that forward to the package-level onPlayer methods, storing each
     * one so destroy can remove it.
     */
    private void initPlayer() {
        playerWrap = (CompositingPlayerWrap) compositorContext.getComposotor();
        playerController = new PlayerController(playerWrap.getPlayer(), project);
        playerWrap.addStateChangedCallback(playerStateCallback = new MediaPlayer2.OnStateChangedCallback() {
            @Override
            public void onStateChanged(MediaPlayer2 mp, int what, int extra) {
                onPlayerStateChanged(mp, what, extra);
            }
        });
        playerWrap.addCompletionCallback(playerCompletionCallback = new MediaPlayer2.OnCompletionCallback() {
            @Override
            public void onCompletion(MediaPlayer2 mp) {
                onPlayerCompletion(mp);
            }
        });

        playerWrap.addProgressCallback(playerProgressCallback = new MediaPlayer2.OnProgressCalback() {
            @Override
            public void onProgress(MediaPlayer2 mp, int percent) {
                onPlayerProgress(mp, percent);
            }
        });
    }

    /**
     * Camera, record and image editors join commit but get no onPropertyChanged subscription.
     * Their events come from the compositor callbacks set up in the constructor.
     */
    private void initCameraEditor() {
        cameraEditor = new CameraEditor(compositorContext);
        mediaEditors.add(cameraEditor);
    }

    private void initRecordEditor() {
        recordEditor = new RecordEditor(compositorContext);
        mediaEditors.add(recordEditor);
    }

    private void initImageEditor(){
        imageEditor = new ImageEditor(compositorContext);
        mediaEditors.add(imageEditor);
    }

    /**
     * Linear scan with no early exit, so when several plugins share a name the last one in the
     * list wins. It returns null when nothing matches, and both execute methods then do nothing.
     */
    private IPlugin findPlugin(String name) {
        IPlugin iPlugin = null;
        for (IPlugin iPlugin1 : plugins) {
            if (iPlugin1.getName().equals(name)) {
                iPlugin = iPlugin1;
            }
        }
        return iPlugin;
    }

    /**
     * Observers are notified in registration order. Adding the same observer twice makes it
     * receive every event twice.
     */
    public void addObserver(IObserver iObserver) {
        observers.add(iObserver);
    }

    public void setDataOperationCallback(IDataOperationCallback dataOperationCallback) {
        this.dataOperationCallback = dataOperationCallback;
    }

    /**
     * ArrayList.remove drops only the first occurrence of a duplicated observer.
     */
    public void removeObserver(IObserver iObserver) {
        observers.remove(iObserver);
    }

    /**
     * 为所有数据编辑类提交编辑行为
     */
    public void commit() {
        // All editor commits run, in creation order, before the callback receives the project.
        for (IMediaEditor iMediaEditor : mediaEditors) {
            iMediaEditor.commit();
        }
        if (dataOperationCallback != null) {
            dataOperationCallback.onDataOperationChange(project);
        }
    }

    /**
     * Only hands the start-of-session snapshot to the callback. The editors are not told, and the
     * working project keeps its edits, so using the snapshot is left entirely to the callback.
     */
    public void rollback() {
        if (dataOperationCallback != null) {
            dataOperationCallback.onDataOperationChange(originalProject);
        }
    }

    /**
     * 清空观察者并注销各编辑类与播放器的回调
     */
    public void destroy() {
        // Once observers is null, every notify method becomes a no-op. Late editor, player or
        // plugin events are then dropped instead of delivered.
        if (observers != null) {
            observers.clear();
        }
        observers = null;
        if (onPropertyChanged != null && videoEditor != null)
            videoEditor.removeOnPropertyChangedCallback(onPropertyChanged);
        if (onPropertyChanged != null && audioEditor != null)
            audioEditor.removeOnPropertyChangedCallback(onPropertyChanged);
        if (onPropertyChanged != null && decorationEditor != null)
            decorationEditor.removeOnPropertyChangedCallback(onPropertyChanged);
        if (onPropertyChanged != null && effectEditor != null)
            effectEditor.removeOnPropertyChangedCallback(onPropertyChanged);
        // These casts mirror the constructor's, so the compositor must still be the same type it
        // had when the session was created.
        if (compositorContext.getCondition() == ProviderCondition.Condition.RECORD) {
            ((RecorderModelCompat) compositorContext.getComposotor()).getRecorderModel().removeOnPropertyChangedCallback(onModelPropertyChanged);
        }
        if (compositorContext.getCondition() == ProviderCondition.Condition.IMAGE) {
            ((ImageEditCompat)compositorContext.getComposotor()).removeOnPropertyChangedCallback(imageStateCallback);
        }
        // 播放器只在视频模式下创建
        if (playerWrap == null) {
            return;
        }
        // Removes the same listener instances that initPlayer registered.
        playerWrap.removeStateChangedCallback(playerStateCallback);
        playerWrap.removeCompletionCallback(playerCompletionCallback);
        playerWrap.removeProgressCallback(playerProgressCallback);

    }

    /**
     * Runs the plugin on the RxJava io scheduler and delivers its results to observers on the
     * Android main thread. A plugin may call back several times, and each call becomes one
     * onCommandResponse. An unknown name sends no response at all.
     */
    public void executePluginAsync(final String pluginName, final Object input) {
        final IPlugin iPlugin = findPlugin(pluginName);
        if (iPlugin != null) {
            io.reactivex.Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                    runPlugin(iPlugin, input, emitter);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            notifyCommandResponse(pluginName, o);
                        }
                    });
        }
    }

    /**
     * Bridges the plugin callback to the emitter, pushing every reported result as one onNext
     * item.
     */
    static final void runPlugin(IPlugin iPlugin, Object input, final ObservableEmitter emitter) throws Exception {
        iPlugin.excute(input, new IPlugin.PluginCallback() {
            @Override
            public void callback(Object result) {
                emitValue(emitter, result);
            }
        });
    }

    /**
     * Pushes a single plugin result downstream; it is called once per plugin callback.
     */
    static final void emitValue(ObservableEmitter emitter, Object input) {
        emitter.onNext(input);
    }

    /**
     * Synchronous variant: the plugin runs on the caller's thread. Observers are notified on
     * whichever thread the plugin invokes its callback from, and null results are skipped.
     */
    public void executePlugin(final String pluginName, Object input) {
        final IPlugin iPlugin = findPlugin(pluginName);
        if (iPlugin != null) {
            iPlugin.excute(input, new IPlugin.PluginCallback() {
                @Override
                public void callback(Object result) {
                    if (result != null) {
                        notifyCommandResponse(pluginName, result);
                    }
                }
            });
        }
    }

    /**
     * Null unless the session was created in the VIDEO condition.
     */
    public PlayerController getPlayerController() {
        return playerController;
    }

    /**
     * Sends the prepare event with a null value.
     */
    private void onPlayerPrepare(MediaPlayer2 mp) {
        notifyPlayStateChanged("state_player_prepare", null);
    }

    /**
     * Playback completion reaches observers as the prepare event, not as a separate completion
     * event.
     */
    final void onPlayerCompletion(MediaPlayer2 mp) {
        onPlayerPrepare(mp);
    }

    /**
     * The int percent from the progress callback is widened into currentPosition but never used.
     * Positions are read from the player instead.
     */
    final void onPlayerProgress(MediaPlayer2 mp, long currentPosition) {
        onPlayerProgressUpdate(mp, currentPosition);
    }

    final void onPlayerStateChanged(MediaPlayer2 mp, int what, int extra) {
        onPlayStateToggle(mp, what, extra);
    }

    /**
     * Requires the player to be a CompositingPlayer. Each tick sends two events: track 0's
     * position as video progress, then track 1's as audio progress.
     */
    private void onPlayerProgressUpdate(MediaPlayer2 mp, long currentPosition) {
        CompositingPlayer compositingPlayer = (CompositingPlayer) mp;
        notifyPlayStateChanged("state_player_video_progress", compositingPlayer.getTrackPosition(0));
        notifyPlayStateChanged("state_player_audio_progress", compositingPlayer.getTrackPosition(1));
    }

    /**
     * The what and extra codes are ignored, and the event comes only from isPlaying at callback
     * time. Any state change while playing reports play, and any other change reports pause.
     */
    private void onPlayStateToggle(MediaPlayer2 mp, int what, int extra) {
        String eventStr;
        if (mp.isPlaying()) {
            eventStr = "state_player_play";
        } else {
            eventStr = "state_player_pause";
        }
        notifyPlayStateChanged(eventStr, null);
    }


    /**
     * The null check covers calls made after destroy. Events go synchronously to each observer, in
     * list order, on the calling thread.
     */
    private void notifyDataChanged(String event) {
        if (observers != null && observers.size() > 0) {
            for (IObserver iObserver : observers) {
                iObserver.onEditorDataChanged(event);
            }
        }
    }

    /**
     * Shared by both plugin paths, so it runs on the main thread for async plugins and on the
     * callback's thread for sync ones.
     */
    private void notifyCommandResponse(String pluginName, Object value) {
        if (observers != null && observers.size() > 0) {
            for (IObserver iObserver : observers) {
                iObserver.onCommandResponse(pluginName, value);
            }
        }
    }

    /**
     * The value is null for play, pause and prepare, and a track position for progress events.
     */
    private void notifyPlayStateChanged(String event, Object value) {
        if (observers != null && observers.size() > 0) {
            for (IObserver iObserver : observers) {
                iObserver.onPlayStateChanged(event, value);
            }
        }

    }


    /**
     * Like the other editor getters, this returns null when the session's condition did not create
     * the editor. The audio editor exists only in VIDEO and RECORD.
     */
    public AudioEditor getAudioEditor() {
        return audioEditor;
    }

    /**
     * Non-null only in the IMAGE condition.
     */
    public ImageEditor getImageEditor() {
        return imageEditor;
    }

    /**
     * Non-null only in the VIDEO and RECORD conditions.
     */
    public VideoEditor getVideoEditor() {
        return videoEditor;
    }

    /**
     * Always created, so non-null in every condition, and the same holds for the decoration
     * editor.
     */
    public EffectEditor getEffectEditor() {
        return effectEditor;
    }

    public DecorationEditor getDecorationEditor() {
        return decorationEditor;
    }

    /**
     * Non-null only in the RECORD condition, and the same holds for the record editor.
     */
    public CameraEditor getCameraEditor() {
        return cameraEditor;
    }

    public RecordEditor getRecordEditor() {
        return recordEditor;
    }

    /**
     * Implemented by the host. It receives the working project on commit and the snapshot on
     * rollback, and the same snapshot instance is passed on every rollback.
     */
    public interface IDataOperationCallback {
        void onDataOperationChange(Project project);
    }


}
