/*
 * Runs the video capture screen. It builds a camera compositor, camera client, audio capture
 * device and recorder from the session, then hands them to a generated component that injects
 * RecorderModel, the view bindings, and the filter, face and clip managers. Most UI reactions flow
 * through one property-changed callback, registered on RecorderModel and on its catalog
 * navigation, which fans out to the flashlight, sticker, aspect-ratio, workflow, speed and tag
 * handlers. Recording moves from toggleRecorder to startRecord or stopRecord, and clips are saved
 * into the clip manager. recordComplete then sets mMergeVideoing, and onRecordComplete checks each
 * clip file before opening the edit page. Dialogs and child pages report back through request
 * codes in onActivityResult.
 */
package com.taobao.taopai.business;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.databinding.Observable;
import android.hardware.camera2.CameraCharacteristics;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.android.widget.DelegateLayout;
import com.taobao.taopai.beautysdk.BeautyData;
import com.taobao.taopai.beautysdk.ShapeData;
import com.taobao.taopai.business.beautyfilter.BeautyFilterManager;
import com.taobao.taopai.business.beautyfilter.FaceTemplateManager;
import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.beautyfilter.WindowDismissListener;
import com.taobao.taopai.business.beautysticker.JsonParse;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.media.MusicPlayerManager;
import com.taobao.taopai.business.media.ShiftSpeedManager;
import com.taobao.taopai.business.module.capture.GoodsDialogFragment;
import com.taobao.taopai.business.module.capture.PasterManager;
import com.taobao.taopai.business.module.music.TPMusicDialogFragment;
import com.taobao.taopai.business.module.topic.RecordTemplateParser;
import com.taobao.taopai.business.module.topic.TopicMediaAction;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.record.CameraOverlayBinding;
import com.taobao.taopai.business.record.RecordButtonBinding;
import com.taobao.taopai.business.record.RecordTagBinding;
import com.taobao.taopai.business.record.RecorderBinding;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.record.SelfTimerBinding;
import com.taobao.taopai.business.record.SettingsBinding;
import com.taobao.taopai.business.record.StickerUsageBinding;
import com.taobao.taopai.business.record.TimelineBinding;
import com.taobao.taopai.business.record.ViewfinderBinding;
import com.taobao.taopai.business.record.recordline.TPRecorderTimeline;
import com.taobao.taopai.business.record.setting.TPRecordSettingsChangeListener;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.base.MtopRequestListener;
import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.business.request.recordtag.TagListModel;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.session.SubMission;
import com.taobao.taopai.business.template.mlt.MLTDocumentElement;
import com.taobao.taopai.business.ui.common.AlertDialogFragment;
import com.taobao.taopai.business.ui.common.OnActivityResult;
import com.taobao.taopai.business.ut.RecordPageTracker;
import com.taobao.taopai.business.util.FileUtil;
import com.taobao.taopai.business.util.KitKatCompat;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.PermissionUtil;
import com.taobao.taopai.business.util.TPScreenOrientationListenerImpl;
import com.taobao.taopai.business.util.TPSupportDisplayCutout;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.business.view.ContentAreaLayoutBinding;
import com.taobao.taopai.business.view.TPPlayer;
import com.taobao.taopai.camera.DefaultVideoStrategy;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.clip.TPVideoBean;
import com.taobao.taopai.common.TPAdapterInstance;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.taopai.embed.NavSupport;
import com.taobao.taopai.embed.UserSessionSupport;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.stage.Compositor;
import com.taobao.taopai.stage.SurfaceOutputExtension;
import com.taobao.taopai.stage.SurfaceTextureExtension;
import com.taobao.taopai.thread.UIPoster;
import com.taobao.taopai.utils.TPAppMonitorUtil;
import com.taobao.taopai.utils.TPLogUtils;
import com.taobao.taopai.utils.TPVideoUtil;
import com.taobao.taopai.utils.TPViewUtil;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.android.media.AudioCaptureDevice;
import com.taobao.tixel.api.content.StickerDocument1;
import com.taobao.tixel.api.content.StickerDocuments;
import com.taobao.tixel.api.media.CompositionRecorder;
import com.taobao.tixel.api.media.MediaRecorder2;
import com.taobao.tixel.api.session.SessionUsage;
import com.taobao.tixel.api.stage.VisionExtension;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import mtopsdk.mtop.domain.MtopResponse;

/** 录制视频的activity */
public class TPRecordVideoActivity extends BaseActivity implements View.OnClickListener,
	ObjectLocator<Activity>,
	RecorderModel.Callback,
	OnActivityResult,
	CameraClient.Callback {
	private final String TAG = "TPRecordVideoActivity";
	private LinearLayout mTopFunctionLayout;
	private SettingsBinding bindingSettings;
	@Inject
	RecorderBinding bindingRecorder;
	private ContentAreaLayoutBinding bindingCameraArea;

	private SurfaceView cameraPreviewView;
	private CameraOverlayBinding bindingCameraOverlay;

	private View mSettingLayout;
	private View mRotateCameraImg;
	private View mRecordOKImg;
	private CheckBox mDeleteLastClipCb; // 删除按钮

	private View mSettingImg; // 设置按钮
	private View imgAddMusic; // 添加音乐
	private View mRecordControllLayout; // 录制的controll布局
	private View imgPasterEntry;

	private TimelineBinding bindingTimeline;

	private RecordButtonBinding bindingRecordButton;
	private SelfTimerBinding bindingSelfTimer;

	private ImageView mUserSelfImageView; // 用户点击跳转到我的视频界面

	private CompositionRecorder mTPMediaRecorder;
	private CameraClient mTPCameraInstance; // 相机管理类
	// 大眼瘦脸
	private BeautyData beautyData;//磨皮滤镜数据
	private ShapeData shapeData;//瘦脸数据
	/**
	 * Top paddings for the viewfinder, filled by the window-insets listener in init and passed to
	 * the component builder. Slots 0 to 2 add cutOutHeight to their dimension and slot 3 does not;
	 * onVideoSizeChanged picks a slot from the aspect-ratio code.
	 */
	private final int[] mRatioPadding = new int[4];
	/**
	 * Stays 0 unless the insets report a cutout and the manufacturer string differs from the one
	 * excluded in init. It feeds mRatioPadding and the extra top margin of the function bar.
	 */
	private int cutOutHeight = 0; //凹槽区域高度

	private VisionExtension visionExtension;

	private RadioGroup mRadioGroupSelfTimer; //定时倒计时
	private RadioButton mSelfTtimeOpen;// 开
	private RadioButton mSelfTimeClose;// 关

	private TPPlayer player;
	private RecordTagBinding recordTagBinding;
	private TPRecorderTimeline recorderTimeline;

	/**
	 * Set by recordComplete and cleared when onRecordComplete finishes or finds a bad clip.
	 * onRecordComplete does nothing while it is false, and recordComplete refuses to begin a
	 * second merge while it is true.
	 */
	private volatile boolean mMergeVideoing; // 合并中

	@Inject
	RecorderModel modelRecorder;

	@Inject
	TPClipManager mClipManager;

	@Inject
	MusicPlayerManager pasterMusicManager;//贴纸的音乐播放器

	private ObjectAnimator animator;
	private RecorderComponent component;
	private Compositor compositor;

	@Inject
	BeautyFilterManager beautyFilterManager;
	@Inject
	FilterManager filterManger;
	@Inject
	FaceTemplateManager faceTemplateManager;

	private TextView mFilterTitleTxt;
	private TextView mFilterNameTxt;
	private TextView tvShiftFilterEntry;
	private TextView tvShiftSpeedEntry;
	/**
	 * Milliseconds between the last finger lift on the camera overlay and the UPDATE_FILTER
	 * message that hides the filter name.
	 */
	private static final long DISPLAY_TIME = 1500;
	private static final int UPDATE_FILTER = 0x1;
	/**
	 * Created in init. Any message it receives hides the filter-name layout; onDestroy drops its
	 * queue and sets it to null.
	 */
	private Handler handler;

	/**
	 * Shared by the quit dialog and the low-storage dialog; a RESULT_OK under this code runs
	 * confirmExit.
	 */
	private static final int REQUEST_QUIT = 258;
	// delete video file
	public static final int REQUEST_CODE_DELETE_CLIP_BACK = 3;
	/**
	 * The result for this code carries the clip selection that is passed to resetClipList.
	 */
	private static final int REQUEST_PREVIEW = 257;
	// upload manager
	private static final int REQUEST_UPLOAD_MANAGER = 260;

	/**
	 * Name of the SharedPreferences file in which initSettings and savaCheckState keep the
	 * self-timer choice under the key "needTimer".
	 */
	public static final String KEY_CHECKED_SETTINGS = "CHECKED_SETTINGS";

	private PasterItemBean topicItem;
	private PasterItemBean curPasterItem;
	/**
	 * Reused across showGoodsDialog calls, which only replace its arguments; onDestroy drops the
	 * reference.
	 */
	GoodsDialogFragment fragment;

	//广播监听打开相机错误
	public static final String BROADCAST_ACTION_OPEN_CAMERA_ERROR = "CameraController.BROADCAST_ACTION_OPEN_CAMERA_ERROR";
	/**
	 * Extra key of the onError broadcast; its value is one of the two TYPE_OPEN_CAMERA_ERROR_*
	 * codes below.
	 */
	public static final String TYPE_OPEN_CAMERA_ERROR_TYPE = "CameraController.TYPE_OPEN_CAMERA_ERROR_TYPE";
	//广播监听打开相机权限错误
	public static final int TYPE_OPEN_CAMERA_ERROR_UNKNOWN = 0;
	public static final int TYPE_OPEN_CAMERA_ERROR_PERMISSION_DISABLE = 1;

	public static final int REQUEST_QNA = 259;

	private TopicMediaAction topicMediaAction;

	private PasterManager pasterManager;

	/**
	 * Receives the topic loading results from the TopicMediaAction created in initTopic; each of
	 * its four paths dismisses the progress that initTopic showed.
	 */
	private final TopicMediaAction.TopicCallback topicCallback = new TopicMediaAction.TopicCallback() {
		@Override
		public void onFacePasterSucess(PasterItemBean pasterItemBean) {
			dismissProgress();
			if (mFilterNameTxt != null) {
				// The sticker's action tip replaces the filter-name text only when a tip exists;
				// afterwards the sticker is treated like a catalog pick and handed to the model.
				String actionTip = StickerUsageBinding.getActionTip(getResources(), pasterItemBean.action);
				if (!TextUtils.isEmpty(actionTip)) {
					mFilterNameTxt.setText(actionTip);
				}
			}
			onPasterIntemUpdate(pasterItemBean);
			modelRecorder.onPasterSelected(pasterItemBean);

		}

		@Override
		public void onMusicSucess(MusicInfo result) {
			dismissProgress();
			final Project project = session.getProject();
			ProjectCompat.setMusicInfo(project, result);
		}

		@Override
		public void templateParseFail(String errorInfo) {
			dismissProgress();
			ToastUtil.toastShow(TPRecordVideoActivity.this, errorInfo);
		}

		@Override
		public void templateParseReady(RecordTemplateParser.TemplateModel rt) {
			// The template's record attributes override the current state. The lens is toggled
			// only when its facing differs, and each switch object that is present overwrites the
			// matching TaopaiParams flag before the model and recorder binding are refreshed.
			dismissProgress();
			MLTDocumentElement.RecordAttr recordAttr = rt.recordAttr;
			if (null != recordAttr) {
				if (recordAttr.getFacing() != modelRecorder.getCameraFacing()) {
					toggleCamera();
				}
				shiftSpeedManager.setSpeedLevel(recordAttr.getSpeedLevel());
				bindingSelfTimer.setSelfTimerEnabled(recordAttr.isSelfTimerEnabled());

				if (recordAttr.musicSwitch != null) {
					mTaopaiParams.recordMusicOff = recordAttr.musicSwitch.off;
				}

				if (recordAttr.pasterSwitch != null) {
					mTaopaiParams.pasterEntryOff = recordAttr.pasterSwitch.off;
				}

				if (recordAttr.rateSwitch != null) {
					mTaopaiParams.rateOff = recordAttr.rateSwitch.off;
				}
				modelRecorder.setRecordAttr(recordAttr);
				bindingRecorder.update();
				// The speed entry follows rateOff at once rather than waiting for the next
				// clip-list change.
				tvShiftSpeedEntry.setVisibility(mTaopaiParams.rateOff ? View.GONE : View.VISIBLE);

			}
			// The audio track and paster item are applied even when the template carries no record
			// attributes.
			ProjectCompat.setAudioTrack(session.getProject(), rt.audioTrack);
			onPasterIntemUpdate(rt.pasterItem);
		}
	};

	/** 定时关闭商品弹窗 */
	private CountDownTimer timer = new CountDownTimer(5000L, 1000L) {
		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			// Runs five seconds after showGoodsDialog restarts the timer; the one-second ticks are
			// ignored.
			dismissGoodsDialog();
		}
	};

	/**
	 * When the countdown started from the record button ends, recording toggles just as a direct
	 * button press would.
	 */
	private final SelfTimerBinding.SelfTimerBindingCallback selfTimerCallback = new SelfTimerBinding.SelfTimerBindingCallback() {
		@Override
		public void onSelfTimerReady() {
			toggleRecorder();
		}
	};

	private ShiftSpeedManager shiftSpeedManager;

	/**
	 * Moves the view down while the guide player shrinks with it, over 300 ms. The target
	 * translation is the screen height, minus the view's window top, minus five quarters of its
	 * height, plus the status bar height: with a 2000 screen, top 400, height 600 and status bar
	 * 60, that is 2000 - 400 - 750 + 60 = 910.
	 */
	private void animateView(View view) {
		int[] p = new int[2];
		view.getLocationInWindow(p);
		float right = TPViewUtil.getScreenHeight(this) - p[1] - view.getHeight() * 5 / 4 + TPViewUtil.getStatusBarHeight(this);
		animator = ObjectAnimator.ofFloat(view,
			"translationY",
			view.getTranslationY(),
			right).setDuration(300);
		// Width and height are captured once before the animation starts, so each frame scales
		// from the starting size and the shrink does not compound.
		int w = player.getWidth();
		int h = player.getHeight();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float p = animation.getAnimatedFraction();
				Log.d(TAG, "onAnimationUpdate: " + p + ",w=" + w + ",h=" + h);

				ViewGroup.LayoutParams layoutParams = player.getLayoutParams();
				// At fraction p, each side loses p times 37 percent. A 300-pixel width ends at 300
				// - 111 = 189 when p reaches 1.
				layoutParams.width = w - (int) (w * p * 0.37);
				layoutParams.height = h - (int) (h * p * 0.37);
				player.setLayoutParams(layoutParams);
			}
		});
		// The animator is kept in a field so onDestroy can remove its listener and cancel it.
		animator.start();
	}

	/**
	 * Objects are created in dependency order. The compositor and its preview surface exist before
	 * the camera client targets them, and the recorder and audio device exist before the component
	 * is built. Content is set before injection, and injection happens before initData and
	 * initView.
	 */
	@Override
	protected void init() {
		boolean needPermission = true;
		// The listener recomputes the cutout height and all four padding slots each time insets
		// are applied, so later layouts use the latest values.
		KitKatCompat.applyWindowInsetsListener(getWindow().getDecorView(), new KitKatCompat.OnApplyWindowInsetsListenerCompat() {
			@Override
			public KitKatCompat.WindowInsetsCompat onApplyWindowInsets(View view, KitKatCompat.WindowInsetsCompat insets) {
				// The cutout height is taken only when a cutout is reported and the manufacturer
				// check passes; otherwise it keeps its previous value, which starts at 0.
				if (TPSupportDisplayCutout.hasCutout(getApplicationContext(), insets.getInsets())
					&& !Build.MANUFACTURER.equals("HUAWEI")) {
					cutOutHeight = TPSupportDisplayCutout.getCutoutHeight(getApplicationContext(), insets.getInsets());
				}

				mRatioPadding[0] = getResources().getDimensionPixelOffset(R.dimen.taopai_ratio_3_4) + cutOutHeight;
				mRatioPadding[1] = getResources().getDimensionPixelOffset(R.dimen.taopai_ratio_1_1) + cutOutHeight;
				mRatioPadding[2] = getResources().getDimensionPixelOffset(R.dimen.taopai_ratio_16_9) + cutOutHeight;
				mRatioPadding[3] = getResources().getDimensionPixelOffset(R.dimen.taopai_ratio_3_4);
				return insets;
			}
		});

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		session.setSubMission(SubMission.RECORE);
		session.setUsageHint(SessionUsage.VIDEO_CAPTURE);
		String authCode = null;
		// The face auth code is passed only when face detection is requested; otherwise the
		// compositor receives null.
		if (mTaopaiParams.hasFaceDetector()) {
			authCode = getString(R.string.taopai_alinn_face_auth_code);
		}
		compositor = bootstrap.createCameraCompositor(session, authCode);
		visionExtension = compositor.getExtension(VisionExtension.class);
		SurfaceHolder previewSurface = compositor.getExtension(SurfaceTextureExtension.class).getSurfaceHolder();
		final Project project = session.getProject();
		ProjectCompat.getAudioTrack(project);

		// The client reports back through the CameraClient.Callback methods below: onOpen,
		// onConfigure, onPreviewStart, onStop and onError.
		mTPCameraInstance = Sessions.newCameraClient(this, this, mTaopaiParams.isDegradationCamera1());
		mTPCameraInstance.addOutputTarget(previewSurface);

		// Preview buffers reach the vision extension only when the compositor provides one.
		if (visionExtension != null) {
			mTPCameraInstance.addCameraPreviewReceiver(visionExtension.getBufferConsumer());
		}

		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mFilterNameTxt != null) {
					findViewById(R.id.taopai_filter_name_layout).setVisibility(View.GONE);
				}
			}
		};

		AudioCaptureDevice mTPAudioCaptureDevice = bootstrap.createAudioCaptureDevice(session, new Handler());
		mTPMediaRecorder = bootstrap.createRecorder(session);
		// Completion goes to onRecordComplete, which acts only while a merge started by
		// recordComplete is pending.
		mTPMediaRecorder.setOnCompletionCallback(result -> {
			onRecordComplete(result);
		});

		component = DaggerRecorderComponent.builder().setActivity(this)
			.setAudioCaptureDevice(mTPAudioCaptureDevice)
			.setCameraClient(mTPCameraInstance)
			.setProject(project)
			.setViewfinderMarginTop(mRatioPadding)
			.setCompositor(compositor)
			.setMediaRecorder(mTPMediaRecorder)
			.get();

		//inject
		setContentView(R.layout.tp_recorder_video_activity);
		// Injection fills the @Inject fields. None of them is used above this line, and everything
		// below may rely on them.
		component.inject(this);
		modelRecorder.addOnPropertyChangedCallback(onPropertyChanged);
		initData();
		// A failed audio configuration goes to onConfigureFailed; a successful one passes its
		// format to the model.
		mTPAudioCaptureDevice.setOnConfigureFailed(this::onConfigureFailed);
		mTPAudioCaptureDevice.setOnConfigured(modelRecorder::onAudioFormatChanged);

		// Lens facing, maximum duration and progress interval are set before commit, and the
		// callback is attached only after commit.
		modelRecorder.setCameraFacing(mTaopaiParams.getDefaultLensFacing());
		modelRecorder.setMaxDurationS(mTaopaiParams.getMaxDurationS());
		modelRecorder.setRawProgressMillis(1000);
		modelRecorder.commit();
		modelRecorder.setCallback(this);

		modelRecorder.setAutoRotate(mTaopaiParams.autoRotate);
		// A QnA topic forces both the default aspect ratio and the ratio bitmask to 1 before
		// either reaches the model.
		if (mTaopaiParams.isQnaTopic()) {
			mTaopaiParams.defaultAspectRatio = 1;
			mTaopaiParams.aspectRatioBitmask = 1;
		}
		modelRecorder.setAspectRatioMode(mTaopaiParams.defaultAspectRatio, true);
		modelRecorder.setCycleModes(TaopaiParams.getRatioSupported(mTaopaiParams.aspectRatioBitmask));

		initView();

		screenOrientationListener = new TPScreenOrientationListenerImpl(this, new TPScreenOrientationListenerImpl.OrientationCustomListener() {

			@Override
			public void onOrientationChanged(int orientation) {
				// The preview is relaid out only when setDeviceOrientation reports a change, while
				// the vision extension receives every orientation.
				if (modelRecorder.setDeviceOrientation(orientation)) {
					onVideoSizeChanged();
				}

				if (visionExtension != null) {
					visionExtension.setDeviceOrientation(orientation);
				}
			}
		});

		// needPermission ends false when requestMediaPermissions returns true, and that value
		// becomes the model's beautify-applied flag. onConfigureFailed shows its audio toast only
		// while that flag is false.
		if (PermissionUtil.requestMediaPermissions(this)) {
			needPermission = false;
		}

		modelRecorder.setBeautifyApplied(needPermission);

		downLoadMp3File();

	}

	/**
	 * Runs from init after injection and needs mTaopaiParams, filterManger, mTPCameraInstance and
	 * mClipManager. Null parameters are logged and the rest is skipped.
	 */
	protected void initData() {
		if (mTaopaiParams == null) {
			TPLogUtils.d("TP Recorder initData,param null");
			return;
		}

		Project project = session.getProject();
		ProjectCompat.getAudioTrack(project);

		final ArrayList<FilterRes1> filterItems = new ArrayList<>();
		filterManger.initBeautyFilterRes(filterItems);

		// The camera's video strategy is sized from the desired video width in the entry
		// parameters.
		mTPCameraInstance.setVideoStrategy(new DefaultVideoStrategy(mTaopaiParams.desiredVideoWidth));

		// The clip count is capped at 10. A project without a directory ends the page with a
		// toast.
		mClipManager.setMaxClips(10);
		if (!project.hasProjectDir()) {
			ToastUtil.toastShow(this, getResources().getString(R.string.taopai_recorder_create_videodir_fail));
			finish();
			return;
		}
	}

	/**
	 * 初始化view
	 */
	protected void initView() {

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final Project project = session.getProject();

		mTopFunctionLayout = findViewById(R.id.taopai_recorder_video_topfunction_layout);
		// Posted to run later on the UI thread. Only half the cutout height is added, so an
		// 80-pixel cutout gives a 40-pixel extra top margin.
		mTopFunctionLayout.post(new Runnable() {
			@Override
			public void run() {
				if (cutOutHeight != 0) {
					ViewGroup.MarginLayoutParams topmarginParams = (ViewGroup.MarginLayoutParams) mTopFunctionLayout.getLayoutParams();
					topmarginParams.topMargin += (cutOutHeight / 2);
					mTopFunctionLayout.setLayoutParams(topmarginParams);
				}

			}
		});

		DelegateLayout cameraOverlayContainer = findViewById(R.id.taopai_record_video_mask_view);
		bindingCameraOverlay = new CameraOverlayBinding(this, cameraOverlayContainer.findViewById(R.id.camera_overlay), mTPCameraInstance);
		// Touch-driven filter switching on the overlay is locked when recordFilterOff is set.
		bindingCameraOverlay.setTouchLocked(mTaopaiParams.recordFilterOff);
		// 点击切换filter
		bindingCameraOverlay.setOverlayListener(new CameraOverlayBinding.ICameraOverlayListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				// Each finger lift restarts the hide delay: any pending UPDATE_FILTER is removed
				// and a new one is scheduled DISPLAY_TIME later. The name therefore stays visible
				// for 1.5 s after the last touch.
				switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						handler.removeMessages(UPDATE_FILTER);
						if (TPRecordVideoActivity.this.handler != null) {
							TPRecordVideoActivity.this.handler
								.sendEmptyMessageDelayed(UPDATE_FILTER, DISPLAY_TIME);
						}
						break;
				}
			}

			@Override
			public void updateFilter(int direction) {
				if (project == null) {
					return;
				}

				if (filterManger == null) {
					return;
				}
				if (modelRecorder.isRecording()) {
					return;
				}
				int index = ProjectCompat.getFilterIndex(project);
				FilterRes1 previous = filterManger.getResArrayList().get(index);
				// 0 左刷新
				if (0 == direction) {
					if (index < filterManger.getResArrayList().size() - 1) {
						updateCurrentFilter(previous, index + 1);
					} else if (index == filterManger.getResArrayList().size() - 1) {
						updateCurrentFilter(previous, 0);
					}
				} else {// 1 右刷新
					if (index > 0) {
						updateCurrentFilter(previous, index - 1);
					} else if (index == 0) {
						updateCurrentFilter(previous, filterManger.getResArrayList().size() - 1);
					}
				}
			}
		});

		bindingCameraArea = new ContentAreaLayoutBinding(cameraOverlayContainer);

		final ViewfinderBinding viewfinderBinding = new ViewfinderBinding(findViewById(R.id.viewfinder_curtain));
		bindingCameraArea.attachViewfinder(viewfinderBinding);
		mRecordControllLayout = findViewById(R.id.taopai_recorder_video_recorder_controller);

		ViewGroup rootView = findViewById(R.id.taopai_record_root_view);
		mDeleteLastClipCb = findViewById(R.id.taopai_recorder_video_delete_last_clip_cb);

		cameraPreviewView = findViewById(R.id.camera_view);

		// The overlay stays hidden until onConfigure shows it, which happens once the camera has
		// reported its preview size.
		findViewById(R.id.taopai_record_video_mask_view).setVisibility(View.GONE);

		// The compositor renders its main output into this SurfaceView's holder.
		compositor.getExtension(SurfaceOutputExtension.class).setMainHolder(cameraPreviewView.getHolder());

		bindingRecorder.setPreviewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TPUTUtil.trackRecordPreviewClick();

				startPreviewActivity();
			}
		});

		bindingRecorder.onClipListChanged();

		// Template projects keep the recorder binding hidden. onClipListChanged and stopRecord
		// repeat this check after each refresh.
		if (bindingRecorder != null && ProjectCompat.isTemplate(project)) {
			bindingRecorder.hide();
		}

		// face beauty shape
		initFaceBeautyShape();

		// filter
		initFilter();

		//paster
		initPaster();

		//topic
		initTopic();

		// setting
		mSettingLayout = findViewById(R.id.taopai_record_video_setting_container);
		mSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSetting();
			}
		});
		bindingSettings = new SettingsBinding(rootView, modelRecorder, mTPCameraInstance, mTaopaiParams);
		mRadioGroupSelfTimer = findViewById(R.id.radioGroup_recorder_self_timer);

		// One listener instance serves both the self-timer radio group and the settings binding.
		TPRecordSettingsChangeListener listener = new TPRecordSettingsChangeListener(this, modelRecorder);
		mRadioGroupSelfTimer.setOnCheckedChangeListener(listener);
		bindingSettings.setOnCheckedChangeListener(listener);

		initSettings();

		// 切换对焦
		mRotateCameraImg = findViewById(R.id.taopai_record_video_camera_rotate_img);
		mSettingImg = findViewById(R.id.taopai_record_video_setting_img);
		mRecordOKImg = findViewById(R.id.taopai_record_video_ok_img);

		bindingRecordButton = new RecordButtonBinding(findViewById(R.id.hud), modelRecorder, new RecordButtonBinding.RecordListener() {
			long of;
			@Override
			public void toRecord(boolean isHasSelfTimer) {
				of = System.currentTimeMillis();
				// With isHasSelfTimer set, the self timer is switched off first.
				// bindingSelfTimer.startRecording runs instead of a direct toggle only when not
				// recording, the speed panel is visible and the binding exists; its end returns
				// through selfTimerCallback.
				if (isHasSelfTimer) {
					bindingSelfTimer.setSelfTimerEnabled(false);
				}
				if (!modelRecorder.isRecording() && modelRecorder.isSpeedPanelVisible() && bindingSelfTimer != null) {
					bindingSelfTimer.startRecording();
				} else {
					toggleRecorder();
				}
			}

			@Override
			public void toStop() {
				toggleRecorder();
			}
		});
		findViewById(R.id.v_add_local_video).setOnClickListener(this);

		bindingTimeline = new TimelineBinding(rootView, modelRecorder);
		// When the timeline completes, recording is stopped and the merge starts through
		// onRecordLimitReached.
		bindingTimeline.setCompletionCallback(() -> onRecordLimitReached());

		mFilterTitleTxt = findViewById(R.id.taopai_filter_title_txt);
		mFilterNameTxt = findViewById(R.id.taopai_filter_name_txt);

		// Without a front camera the switch button is hidden and the back camera is used.
		if (!mTPCameraInstance.hasFrontFacingCamera()) {
			mRotateCameraImg.setVisibility(View.GONE);
			mTPCameraInstance.setFacing(CameraCharacteristics.LENS_FACING_BACK);
		} else {
			mTPCameraInstance.setFacing(modelRecorder.getCameraFacing());
		}
		bindingSettings.onCameraCharaChanged();

		recorderTimeline = new TPRecorderTimeline(findViewById(R.id.taopai_record_video_timeline), mClipManager);

		// This block runs only when a recording guide is given. It is also the only place that
		// makes player, templateTitle and templateDesc non-null, which doPlayerAnimation and
		// animateView rely on.
		TaopaiParams.RecordingGuide guide = mTaopaiParams.getRecordingGuide();
		if (null != guide) {
			int index = guide.index;
			String materialTitle = guide.title;
			String materialDesc = guide.description;
			float materialDuration = guide.duration;
			player = (TPPlayer) findViewById(R.id.record_player);
			player.setVisibility(View.VISIBLE);
			player.setVideoPath(guide.path);
			player.setLoop(true);
			player.setMute(true);
			player.setShowPlayWhenComplete(false);
			player.start();
			templateTitle = (TextView) findViewById(R.id.tv_title);
			// The guide index is zero-based, so index 0 is shown as number 1 in the title.
			String title = getString(R.string.taopai_recorder_guide_title, (index + 1), materialTitle, materialDuration);
			templateTitle.setText(title);
			templateTitle.setVisibility(View.VISIBLE);
			templateDesc = (TextView) findViewById(R.id.tv_desc);
			templateDesc.setText(materialDesc);
			templateDesc.setVisibility(View.VISIBLE);
		}
		initAddMusic();
		initShiftSpeedFeature();

		// Requires the delete box, rotate, OK and settings views looked up above to be assigned
		// already.
		setViewListeners();

		bindingSelfTimer = new SelfTimerBinding(modelRecorder, rootView);
		modelRecorder.setSelfTimerBinding(bindingSelfTimer);
		bindingSelfTimer.setCallback(selfTimerCallback);

		mUserSelfImageView = findViewById(R.id.taopai_record_self_imageview);
		if (mTaopaiParams.isUserProfileDisable()) {
			mUserSelfImageView.setVisibility(View.GONE);
		}
		String userLogo = UserSessionSupport.getAvatarUrl(this, mTaopaiParams);

		// The avatar is loaded with the memory cache skipped.
		final ImageOptions options = new ImageOptions.Builder().setSkipMemoryCache(true).build();
		ImageSupport.setImageOptions(mUserSelfImageView, options);
		ImageSupport.setImage(mUserSelfImageView, userLogo, options);

		mUserSelfImageView.setOnClickListener(this);

		findViewById(android.R.id.content);
		recordTagBinding = new RecordTagBinding(rootView, modelRecorder, mTaopaiParams);
		// The tag list is requested only for material record tags; a non-empty result reaches the
		// model through tagListModelListener.
		if (mTaopaiParams.isMaterialRecordTag()) {
			DataService.getInstance(this).requestTagList(tagListModelListener);
		}
	}

	private void setViewListeners() {
		mDeleteLastClipCb.setOnClickListener(this);
		mRotateCameraImg.setOnClickListener(this);
		mRecordOKImg.setOnClickListener(this);
		mSettingImg.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	/**
	 * Progress is shown only when the model returns a download. The subscriber dismisses it on
	 * success and on error alike and does not use the file.
	 */
	private void downLoadMp3File() {
		Single<File> download = modelRecorder.downloadMusic();
		if (download != null) {
			showProgress(R.string.taopai_recorder_loading_music);
			download.subscribe((file, throwable) -> {
				dismissProgress();
			});

		}
	}

	/**
	 * Both lookups read the id stored under "needTimer", each with its own default, and the button
	 * assigned to mSelfTimeClose is checked. A stored id restores that choice; with nothing
	 * stored, the stop button is checked. Errors are printed and ignored.
	 */
	private void initSettings() {
		try {
			Log.e(TAG, "initSettings sucess");
			SharedPreferences sharedPreferences = getSharedPreferences(KEY_CHECKED_SETTINGS, Context.MODE_PRIVATE);
			if (null != sharedPreferences) {
				mSelfTtimeOpen = mRadioGroupSelfTimer.findViewById(sharedPreferences.getInt("needTimer", R.id.radioButton_open_self_timer));
				mSelfTimeClose = mRadioGroupSelfTimer.findViewById(sharedPreferences.getInt("needTimer", R.id.radioButton_stop_self_timer));
				if (null != mSelfTimeClose) {
					mSelfTimeClose.setChecked(true);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The entry is hidden when the speed entry is switched off. The manager is created here, and
	 * the click handler creates it again only if the field has become null.
	 */
	private void initShiftSpeedFeature() {
		tvShiftSpeedEntry = (TextView) findViewById(R.id.taopai_recorder_shift_speed_text);
		final View speedRoot = findViewById(R.id.rl_shift_speed_root);
		shiftSpeedManager = new ShiftSpeedManager(speedRoot, modelRecorder);
		if (mTaopaiParams.isSpeedEntryOff()) {
			tvShiftSpeedEntry.setVisibility(View.GONE);
		}
		tvShiftSpeedEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shiftSpeedManager == null) {
					shiftSpeedManager = new ShiftSpeedManager(speedRoot, modelRecorder);
				}
				shiftSpeedManager.show();
			}
		});
	}

	/**
	 * The model's project is reset first. Then the session data and TaopaiParams are bundled for
	 * the post-recording page URL, opened with request code 110.
	 */
	protected void openEditActivity() {
		Project project = session.getProject();
		modelRecorder.resetProject(project);
		String path = mTaopaiParams.getPostRecordingPageUrl();

		Bundle bundle = new Bundle();
		session.fillSessionData(bundle);
		bundle.putSerializable("taopai_enter_param", mTaopaiParams);

		NavSupport.navigation(this)
			.forResult(110)
			.putExtra(bundle)
			.start(path);
	}

	/**
	 * The preview page is opened with its delete button hidden; its result returns under
	 * REQUEST_PREVIEW.
	 */
	private void startPreviewActivity() {
		Bundle bundle = new Bundle();
		session.fillSessionData(bundle);
		bundle.putBoolean("HIDE_DELETE_BUTTON", true);
		bundle.putSerializable("taopai_enter_param", mTaopaiParams);
		NavSupport.navigation(this)
			.putExtra(bundle)
			.forResult(REQUEST_PREVIEW)
			.start(PageUrlConstants.livePreviewUrl);
	}

	/**
	 * Each toggle saves the self-timer choice, then swaps the controller and settings layouts so
	 * that only one is visible. Only the opening direction is tracked.
	 */
	private void toggleSetting() {
		if (mSettingLayout == null) {
			mSettingLayout = findViewById(R.id.taopai_record_video_setting_container);
		}

		if (null != mSettingLayout) {
			savaCheckState();

			if (!mSettingLayout.isShown()) {
				mRecordControllLayout.setVisibility(View.GONE);
				mSettingLayout.setVisibility(View.VISIBLE);
				RecordPageTracker.TRACKER.trackMoreClick();

			} else {

				mRecordControllLayout.setVisibility(View.VISIBLE);
				mSettingLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stores the radio group's tag as an int under "needTimer". A tag that cannot be cast throws,
	 * the catch prints it, and nothing is committed that time.
	 */
	private void savaCheckState() {
		try {
			SharedPreferences.Editor editor = getSharedPreferences(KEY_CHECKED_SETTINGS, Context.MODE_PRIVATE).edit();
			if (null != mRadioGroupSelfTimer) {
				editor.putInt("needTimer", (int) mRadioGroupSelfTimer.getTag());
			}
			editor.commit();
			TPLogUtils.info("savaCheckState success");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * An item whose materialType is not "9" re-enables the speed and music entries unless they are
	 * switched off, and refreshes the recorder binding. A null item, or one of type "9", goes to
	 * setStickerRes instead.
	 */
	public void onPasterIntemUpdate(PasterItemBean pasterItem) {
		if (pasterItem != null && !"9".equals(pasterItem.materialType)) {
			if (null != tvShiftSpeedEntry && !mTaopaiParams.isSpeedEntryOff()) {
				tvShiftSpeedEntry.setVisibility(View.VISIBLE);
			}

			if (null != imgAddMusic && !mTaopaiParams.recordMusicOff) {
				imgAddMusic.setEnabled(true);
			}

			if (bindingRecorder != null) {
				bindingRecorder.update();
			}
		} else {
			setStickerRes(pasterItem);
		}
	}

	/**
	 * Recomputes entry visibility after a delete or reset. With no clips, the delete and OK
	 * controls hide, and the music, speed, paster and filter entries return subject to their
	 * switches; music and speed stay hidden for templates.
	 */
	private void onClipListChanged() {
		Project p = session.getProject();

		bindingRecorder.onClipListChanged();
		bindingSettings.update();
		if (bindingRecorder != null && ProjectCompat.isTemplate(p)) {
			bindingRecorder.hide();
		}

		if (mClipManager.isEmpty()) {
			mDeleteLastClipCb.setVisibility(View.INVISIBLE);
			mRecordOKImg.setVisibility(View.INVISIBLE);

			// The filter entry becomes visible here only when shouldShowRecordFilter is false,
			// matching initFilter, which hides it when that is true.
			if (tvShiftFilterEntry != null && !modelRecorder.shouldShowRecordFilter()) {
				tvShiftFilterEntry.setVisibility(View.VISIBLE);
			}
		} else {
			mRecordOKImg.setVisibility(View.VISIBLE);
		}

		bindingRecordButton.onClipListChanged();

		if (mClipManager != null && mClipManager.isEmpty()) {
			if (imgAddMusic != null && !mTaopaiParams.recordMusicOff && !ProjectCompat.isTemplate(p)) {
				imgAddMusic.setEnabled(true);
			}

			if (tvShiftSpeedEntry != null && !mTaopaiParams.isSpeedEntryOff() && !ProjectCompat.isTemplate(p)) {
				tvShiftSpeedEntry.setVisibility(View.VISIBLE);
			}

			if (imgPasterEntry != null && !mTaopaiParams.pasterEntryOff) {

				imgPasterEntry.setVisibility(View.VISIBLE);
				imgPasterEntry.setEnabled(true);
			}

			if (tvShiftFilterEntry != null) {
				tvShiftFilterEntry.setEnabled(true);
			}

			if (bindingRecorder != null && !ProjectCompat.isTemplate(p)) {
				bindingRecorder.update();
			}
			if (recordTagBinding != null) {
				recordTagBinding.updateVisibility();
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first switch handles results that must not reach super: delete and quit act only on
		// RESULT_OK, and upload-manager results are dropped. Preview and QnA results continue, and
		// the second switch handles them only with RESULT_OK and non-null data.
		switch (requestCode) {
			case REQUEST_CODE_DELETE_CLIP_BACK:
				if (Activity.RESULT_OK == resultCode) {
					deleteLastClip();
					RecordPageTracker.TRACKER.trackDeleteClick();
					return;
				} else {
					return;
				}
			case REQUEST_QUIT:
				if (Activity.RESULT_OK == resultCode) {
					RecordPageTracker.TRACKER.trackReturnClick();
					confirmExit();
					return;
				} else {
					return;
				}
			/** qna */
			case REQUEST_QNA:
				break;
			case REQUEST_UPLOAD_MANAGER:
				return;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (null == data) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_PREVIEW:
				resetClipList(LivePreviewActivity.getSelection(data));
				break;
			case REQUEST_QNA:
				qnaInfo = TPQNAActivity.getQnaModel(data);
				// A QnA model with a title makes the topic type 6 and stores the model's id and
				// title. Anything else returns the workflow to normal and clears the topic fields.
				if (qnaInfo != null && !TextUtils.isEmpty(qnaInfo.title)) {
					bindingRecorder.setQnaText(qnaInfo.title);
					mTaopaiParams.topicTitle = qnaInfo.title;
					mTaopaiParams.topicId = qnaInfo.id;
					mTaopaiParams.topicType = 6;
				} else {
					modelRecorder.setWorkflowType(RecorderModel.WORKFLOW_TYPE_NORMAL);
					bindingRecorder.update();
					mTaopaiParams.topicType = 0;
					mTaopaiParams.topicTitle = null;
					mTaopaiParams.topicId = null;
				}
				break;
			default:
				break;
		}
	}

	private void confirmExit() {
		// A running recording is stopped, and its clip saved through stopRecord, before the page
		// finishes.
		stopRecord();
		ProjectCompat.getAudioTrack(session.getProject());
		finish();
	}

	/**
	 * The clip manager keeps the selected clips, then the time text and the dependent controls are
	 * refreshed.
	 */
	private void resetClipList(int[] selection) {
		mClipManager.resetClips(selection);
		bindingTimeline.updateTimeText();
		onClipListChanged();
	}

	/**
	 * The answer returns under REQUEST_CODE_DELETE_CLIP_BACK, where RESULT_OK deletes the last
	 * clip and tracks the deletion.
	 */
	private void showCheckBackDialog() {
		((AlertDialogFragment) new AlertDialogFragment.Builder().setMessage(R.string.taopai_delete_last_clip_query)
			.setPositiveButton(R.string.taopai_delete_last_confirm)
			.setNegativeButton(R.string.taopai_delete_last_cancel)
			.setCancelable(true)
			.setButtonStyle(1)
			.create(this, REQUEST_CODE_DELETE_CLIP_BACK)).showAllowingStateLoss(getSupportFragmentManager(), null);
	}

	/**
	 * The arguments are rebuilt for each item, and cancel followed by start restarts the
	 * five-second auto-dismiss window. Exceptions from showing are printed and ignored.
	 */
	private void showGoodsDialog(PasterItemBean pasterItemBean) {
		try {
			if (fragment == null) {
				fragment = new GoodsDialogFragment();
			}
			Bundle params = GoodsDialogFragment.newArguments(pasterItemBean, mTaopaiParams.topicGoodsID);
			fragment.setArguments(params);
			fragment.show(getSupportFragmentManager(), "TP");
			if (timer != null) {
				timer.cancel();
				timer.start();
			}
		} catch (Exception let) {
			let.printStackTrace();
		}

	}

	private void dismissGoodsDialog() {
		try {
			// Dismisses only a dialog that is currently visible; calls with no fragment or a
			// hidden one do nothing.
			if (fragment != null && fragment.isVisible())
				fragment.dismiss();
		} catch (Exception let) {
			let.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (v.getId() == R.id.taopai_record_video_camera_rotate_img) {
			toggleCamera();
		} else if (v.getId() == R.id.btn_back) {
			processBack();
		} else if (v.getId() == R.id.taopai_recorder_video_delete_last_clip_cb) {
			clickDeleteLastClip();
		} else if (v.getId() == R.id.taopai_record_video_ok_img) {
			recordComplete();
		} else if (vId == R.id.v_add_local_video) {
			openPickLocalVideoActivity();
			RecordPageTracker.TRACKER.trackImportClick();
		} else if (vId == R.id.taopai_record_video_setting_img) {
			toggleSetting();
		} else if (vId == R.id.taopai_record_self_imageview) {
			// The avatar click first asks the login adapter, when one is set, then opens the
			// upload manager. Its result is ignored in onActivityResult.
			if (TPAdapterInstance.loginAdapter != null) {
				TPAdapterInstance.loginAdapter.login();
			}
			RecordPageTracker.trackHomeClick();
			Bundle bundle = new Bundle();
			bundle.putBoolean("force_back", true);
			bundle.putSerializable("taopai_enter_param", mTaopaiParams);
			bundle.putBoolean("taopai-is-workflow", false);
			NavSupport.navigation(this).forResult(REQUEST_UPLOAD_MANAGER).putExtra(bundle).start
				(PageUrlConstants.uploadManagerUrl);
		}
	}

	@Override
	public void onPreviewStart(CameraClient client) {
		// Each time the preview starts, the overlay focuses on the center.
		bindingCameraOverlay.autoFocusCenter();
	}

	@Override
	public void onOpen(CameraClient client) {
		Log.d(TAG, "TPRecord onOpen");
		// Storage is checked each time the camera opens.
		checkStorageAvailable();
	}

	/**
	 * 检测剩余空间，不足时弹出提示
	 */
	private void checkStorageAvailable() {
		OrangeConfig orangeConfig = OrangeConfig.getInstance();
		// Free storage at or below the disk threshold read through OrangeUtil shows a
		// non-cancelable dialog under REQUEST_QUIT, where RESULT_OK leaves the page through
		// confirmExit.
		if (FileUtil.getAvailableStorage() <= OrangeUtil.getVideoEditDiskCapacity(orangeConfig)) {
			((AlertDialogFragment) new AlertDialogFragment.Builder().setTitle(R.string.taopai_storage_aviable_title)
				.setMessage(R.string.taopai_storage_aviable_detail)
				.setPositiveButton(R.string.taopai_storage_aviable_cancel)
				.setNegativeButton(R.string.taopai_storage_aviable_confim)
				.setCancelable(false)
				.setButtonStyle(1)
				.create(this, REQUEST_QUIT)).showAllowingStateLoss(getSupportFragmentManager(), null);
		}
	}

	@Override
	public void onStop(CameraClient client) {

	}

	@Override
	public void onConfigure(CameraClient client) {

		// The client's preview display size sets the surface's fixed size, the compositor frame
		// and the model's preview size before the layout is recomputed. The rotate and record
		// buttons are then re-enabled, undoing the disabling done in toggleCamera.
		int previewWidth = client.getPreviewDisplayWidth();
		int previewHeight = client.getPreviewDisplayHeight();

		cameraPreviewView.getHolder().setFixedSize(previewWidth, previewHeight);

		findViewById(R.id.taopai_record_video_mask_view).setVisibility(View.VISIBLE);

		bindingSettings.onCameraCharaChanged();

		compositor.setVideoFrame(previewWidth, previewHeight);
		modelRecorder.setPreviewSize(previewWidth, previewHeight);
		onVideoSizeChanged();
		mRotateCameraImg.setClickable(true);
		bindingRecordButton.enableClick();
	}

	@Override
	public void onError(CameraClient client, int errorCode, Exception failure) {
		// 广播通知打开相机失败
		Intent intent = new Intent(BROADCAST_ACTION_OPEN_CAMERA_ERROR);
		String errMessage = failure.getMessage();

		// A failure message containing "permission" is reported as type 1 and anything else as
		// type 0, through a local broadcast.
		if (!TextUtils.isEmpty(errMessage) && errMessage.contains("permission")) {
			intent.putExtra(TYPE_OPEN_CAMERA_ERROR_TYPE, TYPE_OPEN_CAMERA_ERROR_PERMISSION_DISABLE);
		} else {
			intent.putExtra(TYPE_OPEN_CAMERA_ERROR_TYPE, TYPE_OPEN_CAMERA_ERROR_UNKNOWN);
		}

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void deleteLastClip() {
		final Project project = session.getProject();
		mClipManager.deleteLastClip();

		// The time text and the clip-dependent controls are refreshed after the removal.
		bindingTimeline.updateTimeText();
		onClipListChanged();
	}

	/**
	 * Called when the aspect ratio changes; it tracks the switch and relays out the preview for
	 * the new ratio.
	 */
	public void onSettingsCheckedChanged(int aspectRatioMode) {
		RecordPageTracker.TRACKER.trackFrameSwitch(aspectRatioMode);

		onVideoSizeChanged();
	}

	private void onVideoWorkflowTypeChanged() {
		// Workflow type 1 limits the cycle modes to bitmask 1, sets ratio 1 and opens the QnA
		// page. Any other type restores the configured modes and clears the QnA and topic fields.
		if (1 == modelRecorder.getWorkflowType()) {
			modelRecorder.setCycleModes(TaopaiParams.getRatioSupported(1));
			modelRecorder.setAspectRatio(1);
			jump2QAPage();
		} else {
			modelRecorder.setCycleModes(TaopaiParams.getRatioSupported(mTaopaiParams.aspectRatioBitmask));
			qnaInfo = null;
			mTaopaiParams.topicId = null;
			mTaopaiParams.topicTitle = null;
			mTaopaiParams.topicType = 0;
		}
	}

	@Override
	public void tochangeQna() {
		// A model callback that reopens the QnA page with the current selection.
		jump2QAPage();
	}

	private void onStickerChanged() {
		final PasterItemBean pasterItem = modelRecorder.getCatalogNavigation().getCurrentItem();
		onPasterIntemUpdate(pasterItem);

		if (pasterItem != null && pasterItem.itemId != null) {

			RecordPageTracker.TRACKER.trackEmojiItemClick(pasterItem.tid, pasterItem.itemId, mTaopaiParams);
		}
	}

	/**
	 * The toast and the format-failure tracking happen only while the beautify-applied flag set in
	 * init is false.
	 */
	private void onConfigureFailed(AudioCaptureDevice device, MediaFormat audioFormat, Throwable failure) {
		if (!modelRecorder.isBeautifyApplied()) {
			ToastUtil.toastShowRes(this, R.string.taopai_recorder_audio_fail);
			RecordPageTracker.TRACKER.mediaFormatFailure(audioFormat, failure);
		}
	}

	private void onVideoAspectRatioChanged() {
		onSettingsCheckedChanged(modelRecorder.getAspectRatio());
	}

	private void onVideoSizeChanged() {
		final int drawableWidth = modelRecorder.getPreviewDisplayWidth();
		final int drawableHeight = modelRecorder.getPreviewDisplayHeight();
		final int canvasWidth = modelRecorder.getOutputWidth();
		final int canvasHeight = modelRecorder.getOutputHeight();
		final int padding;

		// Codes 3, 5, 6, 7 and any unknown code get no padding. Code 1 uses slot 3, the one
		// without the cutout; 2 uses slot 1, 4 uses slot 2 and 8 uses slot 0.
		switch (modelRecorder.getAspectRatio()) {
			case 3:
			case 5:
			case 6:
			case 7:
				padding = 0;
				break;
			case 1:
				padding = mRatioPadding[3];
				break;
			case 2:
				padding = mRatioPadding[1];
				break;
			case 4:
				padding = mRatioPadding[2];
				break;
			case 8:
				padding = mRatioPadding[0];
				break;
			default:
				padding = 0;
				break;
		}

		bindingCameraArea.updateLayout(canvasWidth, canvasHeight, drawableWidth, drawableHeight, padding);

		// 画面高宽比大于1.5时填充显示，否则居中
		float p = (float) canvasHeight / canvasWidth;
		if (p > 1.5f) {
			bindingCameraArea.setGravity(Gravity.FILL);
		} else {
			bindingCameraArea.setGravity(Gravity.CENTER);
		}

		bindingRecorder.update();
	}

	private void onVideoSpeedChanged() {
		// Levels outside -2 to 2 leave the text unchanged. The time text is refreshed for every
		// speed change.
		switch (modelRecorder.getSpeedLevel()) {
			case -2:
				tvShiftSpeedEntry.setText(getString(R.string.tp_recorder_speed_slowest));
				break;
			case -1:
				tvShiftSpeedEntry.setText(getString(R.string.tp_recorder_speed_slow));
				break;
			case 0:
				tvShiftSpeedEntry.setText(getString(R.string.tp_recorder_speed_normal));
				break;
			case 1:
				tvShiftSpeedEntry.setText(getString(R.string.tp_recorder_speed_fast));
				break;
			case 2:
				tvShiftSpeedEntry.setText(getString(R.string.tp_recorder_speed_fastest));
				break;
		}
		if (bindingTimeline != null) {
			bindingTimeline.updateTimeText();
		}
	}

	private void onFlashlightStateChanged() {
		if (mTPCameraInstance != null) {
			final boolean enable = modelRecorder.isGridEnabled();

			mTPCameraInstance.setFlashlight(enable);
		}
		bindingSettings.onFlashlightStateChanged();
	}

	private void onRecordComplete(MediaRecorder2 recorder) {
		// Reached from the recorder's completion callback or directly from recordComplete with
		// null, and it acts only while mMergeVideoing is set. Each clip needs a non-empty, valid
		// path. The first bad clip is tracked and reported, and the merge state is reset through
		// UIPoster, leaving the clips untouched.
		if (!mMergeVideoing || mClipManager == null) {
			return;
		}

		final Project project = session.getProject();

		List<TPVideoBean> clips = mClipManager.getClips();
		for (TPVideoBean pair : clips) {
			if (TextUtils.isEmpty(pair.videoPath) || !TPVideoUtil.isValidVideo(pair.videoPath)) {
				RecordPageTracker.TRACKER.newCorruptedTrack(pair);

				ToastUtil.toastShow(this, getResources().getString(R.string.taopai_recorder_videofile_fail));
				UIPoster.post(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						mMergeVideoing = false;
					}
				});
				return;
			}

		}
		// Only when all clips pass does the edit page open, after which the progress is dismissed
		// and the merge flag cleared.
		openEditActivity();
		RecordPageTracker.TRACKER.trackRecordingConfirm(mClipManager, project, mTaopaiParams);

		dismissProgress();
		mMergeVideoing = false;
	}

	private long mVideoSliceStartTime;
	private TextView templateTitle;
	private TextView templateDesc;

	private TPScreenOrientationListenerImpl screenOrientationListener;
	/**
	 * The current QnA selection, passed to the QnA page and cleared when the workflow leaves type
	 * 1.
	 */
	TPQNAActivity.QNAModel qnaInfo;

	public void startRecord() {
		// Returns early when the model cannot start, or when material record tags require music
		// and the project has none.
		if (!modelRecorder.canStartRecording()) {
			return;
		}
		if (mTaopaiParams.isMaterialRecordTag() && modelRecorder.isProjectMusicEmpty()) {
			ToastUtil.toastShowRes(this, R.string.tp_record_tag_select_tips);
			return;
		}
		if (mTPMediaRecorder == null || mClipManager == null) {
			Log.e(TAG, "media recorder not initialized");
		}

		RecordPageTracker.TRACKER.trackRecordingPaused(mTaopaiParams);

		// When the manager is full, the remaining time is short, or canAddClip returns true, the
		// page finishes instead of recording. The remaining-time and clip-count toasts appear for
		// their own conditions before recordComplete.
		if (mClipManager.isFull() || mClipManager.isRemainingShort() || mClipManager.canAddClip()) {

			if (mClipManager.isRemainingShort()) {
				// The remaining time is shown in seconds: a 2500 ms limit is shown as 2.5.
				float remainS = mClipManager.getDurationLimitMs() / 1000f;
				ToastUtil.toastShowFormat(this, R.string.taopai_recorder_video_remain_time_limit, remainS);
			}

			if (mClipManager.canAddClip()) {
				ToastUtil.toastShow(this, getResources().getString(R.string.taopai_recorder_video_clip_number_limit));
			}

			recordComplete();
			return;
		}
		final Project project = session.getProject();
		// The bindings are refreshed, the OK and delete controls hidden, and the music player
		// moved to the total recorded duration only after the model has actually started
		// recording.
		if (!modelRecorder.startRecording()) {
			Log.e(TAG, "failed to start recording");
			return;
		}

		bindingRecorder.update();
		bindingSettings.update();
		recordTagBinding.updateVisibility();
		/**reset record state*/
		resetRecordState();
		bindingRecordButton.onRecordStart();
		bindingTimeline.onRecordStart();

		pasterMusicManager.setSeekPosition(mClipManager.getDuration());
		pasterMusicManager.activateRate();
	}

	/**
	 * 录制结束
	 */
	private void recordComplete() {
		Log.e(TAG, "recordComplete");
		// An empty clip list or a merge already in progress is rejected and reported as a failure
		// metric. While the model is still recording or paused, the merge waits for the recorder's
		// completion callback; otherwise onRecordComplete runs at once.
		if (mClipManager != null && mClipManager.isEmpty() || mClipManager.getClips() == null || mClipManager.getClips().size() == 0 || mMergeVideoing) {
			TPAppMonitorUtil.commitFail("", "4", "recordComplete but video info error");
			TPLogUtils.e("recordComplete but video info error");
			return;
		}
		mMergeVideoing = true;
		showProgress();
		if (!modelRecorder.isRecordingOrPaused()) {
			onRecordComplete(null);
		} else {
			Log.e(TAG, "mTPMediaRecorder is starting");
		}

	}

	/**
	 * A non-cancelable quit dialog whose result returns under REQUEST_QUIT.
	 */
	protected void processBack() {
		((AlertDialogFragment) new AlertDialogFragment
			.Builder()
			.setMessage(R.string.taopai_recorder_dlg_record_quit_message)
			.setPositiveButton(R.string.taopai_recorder_dlg_record_quit_confirm)
			.setNegativeButton(R.string.taopai_cancel)
			.setCancelable(false)
			.setButtonStyle(1)
			.create(this, REQUEST_QUIT))
			.showAllowingStateLoss(getSupportFragmentManager(), null);
	}

	@Override
	public <T> T locate(Activity requester, Class<T> type) {
		// Only TaopaiParams can be located here; any other type yields null.
		if (TaopaiParams.class == type) {
			return type.cast(mTaopaiParams);
		}
		return null;
	}

	//======================= 美颜 start =======================
	// 美颜
	private void initFaceBeautyShape() {
		// Beauty and shape data come from the face template manager. The enable flags are set on
		// the model before the data itself.
		beautyData = faceTemplateManager.getBeautyData();
		shapeData = faceTemplateManager.getShapeData();

		modelRecorder.setFaceBeautifierEnabled(mTaopaiParams.hasFaceBeautifier());
		modelRecorder.setFaceReshaperEnabled(mTaopaiParams.hasFaceReshaper());

		modelRecorder.setFaceShape(shapeData);
		modelRecorder.setFaceBeautifier(beautyData);
	}

	//======================= 美颜 end =======================

	//======================= filter start =======================

	// 滤镜
	private void initFilter() {
		// The entry is hidden when shouldShowRecordFilter is true. Opening the filter window hides
		// the recorder controls, and its dismissal shows them again.
		tvShiftFilterEntry = (TextView) findViewById(R.id.taopai_recorder_filter_text);

		if (modelRecorder.shouldShowRecordFilter()) {
			tvShiftFilterEntry.setVisibility(View.INVISIBLE);
		}

		beautyFilterManager.setDismissListener(new WindowDismissListener() {

			@Override
			public void windowDismiss() {
				bindingRecorder.setControlsHidden(false);
			}
		});

		tvShiftFilterEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TPRecordVideoActivity.this.beautyFilterManager.show();
				bindingRecorder.setControlsHidden(true);
				RecordPageTracker.TRACKER.trackFilterEntryClick();
			}
		});

	}

	/**
	 * Clears the previous filter's chosen flag, applies the new filter to the model, marks it
	 * chosen and notifies the manager, then shows its name until the handler hides it. Any
	 * exception, such as an index out of range, is printed; the previous filter has already been
	 * deselected by then.
	 */
	public void updateCurrentFilter(FilterRes1 previous, int index) {
		try {
			previous.choosed = false;

			FilterRes1 filterRes = filterManger.getResArrayList().get(index);

			modelRecorder.setFilter(filterRes);
			filterRes.choosed = true;
			filterManger.onItemOnClick(filterRes, index);

			if (mFilterNameTxt != null) {
				findViewById(R.id.taopai_filter_name_layout).setVisibility(View.VISIBLE);
				mFilterNameTxt.setText(filterRes.name);
			}
		} catch (Exception le) {
			le.printStackTrace();
		}
	}
	//======================= filter end =======================

	//======================= paster start =======================

	private void initPaster() {
		imgPasterEntry = findViewById(R.id.img_add_paster);
		imgPasterEntry.setEnabled(true);

		// The catalog navigation shares onPropertyChanged with the model, so sticker picks arrive
		// as property-change events.
		modelRecorder.getCatalogNavigation().addOnPropertyChangedCallback(onPropertyChanged);
		imgPasterEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The manager is built on the first click only. Opening is posted to a later turn
				// of the UI thread, and the controls stay hidden until the pane is dismissed.
				if (pasterManager == null) {
					final View paneSticker = findViewById(R.id.pane_sticker);
					pasterManager = new PasterManager(paneSticker, modelRecorder.getCatalogNavigation(), mTaopaiParams);
					pasterManager.setDismissListener(new WindowDismissListener() {
						@Override
						public void windowDismiss() {
							bindingRecorder.setControlsHidden(false);
						}
					});
				}
				imgPasterEntry.post(new Runnable() {
					@Override
					public void run() {
						pasterManager.open();
					}
				});
				bindingRecorder.setControlsHidden(true);
			}
		});
	}
	//======================= paster end =======================

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy");

		// The handler queue is dropped first, so a delayed UPDATE_FILTER cannot touch the views
		// after destruction.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		if (pasterManager != null) {
			pasterManager.destroy();
		}

		if (visionExtension != null) {
			visionExtension.close();
			visionExtension = null;
		}

		if (player != null) {
			player.release();
			player = null;
		}

		if (null != bindingRecordButton) {
			bindingRecordButton.onDestroy();
		}
		if (null != animator) {
			animator.removeAllUpdateListeners();
			animator.cancel();
		}
		if (modelRecorder != null) {
			modelRecorder.onDestroy();
		}

		if (mTPMediaRecorder != null) {
			mTPMediaRecorder.close();
		}
		// The recorder and the shared UI poster are shut down before the compositor that fed them
		// is closed.
		UIPoster.destory();

		if (topicMediaAction != null) {
			topicMediaAction.destory();
		}
		if (fragment != null) {
			fragment = null;
		}

		if (compositor != null) {
			compositor.close();
		}

		if (pasterMusicManager != null) {

			pasterMusicManager.release();
			pasterMusicManager = null;
		}

		super.onDestroy();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Requests for the audio service are answered from the application context; every other
		// service comes from the activity's base context.
		super.attachBaseContext(new ContextWrapper(newBase) {
			@Override
			public Object getSystemService(String name) {
				if (Context.AUDIO_SERVICE.equals(name)) {
					return getApplicationContext().getSystemService(name);
				}
				return super.getSystemService(name);
			}
		});
	}

	private final Observable.OnPropertyChangedCallback onPropertyChanged = new Observable.OnPropertyChangedCallback() {
		@Override
		public void onPropertyChanged(Observable observable, int propertyId) {
			// Registered on both the model and its catalog navigation; any id not listed is
			// ignored.
			switch (propertyId) {
				case 22: //flashlightState
					onFlashlightStateChanged();
					break;
				case 15: //pasterItem
					onStickerChanged();
					break;
				case BR.videoAspectRatio: //videoAspectRatio
					onVideoAspectRatioChanged();
					break;
				case BR.workflowType: //workfow state
					onVideoWorkflowTypeChanged();
					break;
				case BR.videoSpeed:
					onVideoSpeedChanged();
					break;
				case BR.activeTag:
					recordTagBinding.bindTagInfo();
					break;
				case BR.tagList:
					recordTagBinding.updateVisibility();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back, when supported, first closes an open settings panel and otherwise asks to quit;
		// the event is consumed in both cases. Other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && supported) {
			if (null != mSettingLayout && mSettingLayout.isShown()) {
				mRecordControllLayout.setVisibility(View.VISIBLE);
				mSettingLayout.setVisibility(View.GONE);
			} else {
				processBack();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void toggleCamera() {
		// The record and rotate buttons stay disabled until onConfigure re-enables them for the
		// new lens. The model toggles first, and its facing is then applied to the camera.
		bindingRecordButton.disableClick();
		mRotateCameraImg.setClickable(false);
		modelRecorder.toggleCameraFacing();
		mTPCameraInstance.setFacing(modelRecorder.getCameraFacing());

		bindingSettings.onCameraChanged();

		RecordPageTracker.TRACKER.trackCameraLensSwitch(modelRecorder.getCameraFacing());
	}

	public void toggleRecorder() {
		// The first toggle also starts the one-time guide animation.
		doPlayerAnimation();
		toggleRecord();
	}

	private void toggleRecord() {
		if (!modelRecorder.isRecording()) {
			// Recording starts only when a recorder exists; stopping needs no such check.
			if (!(mTPMediaRecorder == null)) {
				startRecord();
			}
		} else {
			stopRecord();
		}
	}

	public void stopRecord() {
		// Does its work only while the model reports recording, so repeated calls from onPause,
		// confirmExit or onRecordLimitReached are harmless once stopped.
		if (modelRecorder.isRecording()) {
			mDeleteLastClipCb.setEnabled(true);

			// The within-limit check is taken before saveClip. If it was true and the manager is
			// not full afterwards, the duration limit in seconds is shown and the saved clip is
			// deleted again, which also skips the tracking below.
			boolean remainShort = mClipManager.isPendingWithinLimit();
			mClipManager.saveClip();
			if (remainShort && !mClipManager.isFull()) {
				float l = mClipManager.getDurationLimitSeconds();
				ToastUtil.toastShowFormat(this, R.string.taopai_recorder_video_time_limit, l);
				deleteLastClip();
			}

			bindingTimeline.stopTimelineUpdates();
			modelRecorder.stopRecording();

			showIcon();

			bindingRecorder.update();
			bindingSettings.update();
			recordTagBinding.updateVisibility();
			bindingRecordButton.refreshState();

			// track record complete
			if (!remainShort || mClipManager.isFull()) {
				RecordPageTracker.TRACKER.trackRecordingStart(mClipManager, mTaopaiParams);
			}

			bindingRecorder.onClipListChanged();

			Project project = session.getProject();
			if (bindingRecorder != null && ProjectCompat.isTemplate(project)) {
				bindingRecorder.hide();
			}

			if (pasterMusicManager != null) {
				pasterMusicManager.deactivateRate();
			}
			// When canAddClip or isRemainingShort holds after stopping, onRecordLimitReached runs.
			// Its nested stopRecord call does nothing unless the model still reports recording,
			// and its recordComplete starts the merge.
			boolean isClipFull = mClipManager.canAddClip() || mClipManager.isRemainingShort();
			if (isClipFull) {
				onRecordLimitReached();
			}
		}
	}

	/**
	 * Reached from stopRecord and from timeline completion; it stops, begins the merge, and
	 * updates the record button for the limit.
	 */
	private void onRecordLimitReached() {
		stopRecord();
		recordComplete();
		bindingRecordButton.onRecordLimitReached();
	}

	// 存在片段时显示确认和删除按钮
	private void showIcon() {
		if (!mClipManager.isEmpty()) {
			mRecordOKImg.setVisibility(View.VISIBLE);
			mDeleteLastClipCb.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * At the start of recording, the OK and delete controls are hidden and the delete box is
	 * unchecked and disabled. stopRecord enables the box again, and showIcon shows both controls
	 * once clips exist.
	 */
	private void resetRecordState() {
		mRecordOKImg.setVisibility(View.INVISIBLE);
		mDeleteLastClipCb.setVisibility(View.INVISIBLE);
		mDeleteLastClipCb.setChecked(false);
		mDeleteLastClipCb.setEnabled(false);
		mClipManager.setSelected(false);

		bindingSettings.onRecorderStateChange();
	}

	private void clickDeleteLastClip() {
		showCheckBackDialog();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The model resets its permission state before the permission utility handles the result.
		if (modelRecorder != null) {
			modelRecorder.resetPermission(this);
		}
		PermissionUtil.handlePermissionResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {

			// Skipped entirely unless supported. The compositor resumes before the camera starts,
			// and any exception is logged rather than thrown.
			if (!supported) {
				return;
			}

			if (compositor != null) {
				compositor.onResume();
			}
			if (mTPCameraInstance != null) {
				mTPCameraInstance.start();
			}
			modelRecorder.onResume();
			bindingSettings.onFlashlightStateChanged();

			RecordPageTracker.TRACKER.trackPage(this, mTaopaiParams);

			if (player != null) {
				player.resume();
			}
			if (screenOrientationListener != null && screenOrientationListener.canDetectOrientation()) {
				screenOrientationListener.enable();
			}
		} catch (Exception exception) {
			Log.e(TAG, "onResume", exception);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// The orientation listener is disabled before the supported check, so it stops even on
		// unsupported devices.
		if (screenOrientationListener != null) {
			screenOrientationListener.disable();
		}

		super.onPause();
		Log.e(TAG, "onPause");
		if (!supported) {
			return;
		}

		if (bindingRecorder != null) {
			bindingSelfTimer.onPause();
		}
		// An active recording is stopped and its clip saved before the camera stops and the model
		// and compositor pause.
		stopRecord();

		if (mTPCameraInstance != null) {
			mTPCameraInstance.stop();
		}
		modelRecorder.onPause();
		if (compositor != null) {
			compositor.onPause();
		}
		if (pasterMusicManager != null) {
			pasterMusicManager.deactivateRate();
		}

		RecordPageTracker.TRACKER.onActivityPause(this);
		if (player != null) {
			player.pause();
		}

	}

	private void doPlayerAnimation() {
		// Runs at most once per activity and only when a guide player exists. It relies on
		// templateTitle and templateDesc, which are set together with the player in initView.
		if (player == null)
			return;
		if (isPlayerAnimated) {
			return;
		}
		isPlayerAnimated = true;
		templateDesc.setVisibility(View.INVISIBLE);
		templateTitle.setVisibility(View.INVISIBLE);

		animateView((View) player.getParent());
	}

	private boolean isPlayerAnimated = false; //是否播放过动画

	private void initTopic() {
		// The progress shown here is dismissed by whichever topicCallback method the loader calls.
		if (mTaopaiParams != null && mTaopaiParams.hasTopicMaterial()) {
			showProgress(R.string.taopai_recorder_loading_template);
			topicMediaAction = component.getTopicMediaActionFactory().apply(topicCallback);
			topicMediaAction.loadTopic(mTaopaiParams.materialId);
		}

	}

	//======================= record tag start =======================

	private final MtopRequestListener<TagListModel> tagListModelListener = new MtopRequestListener<TagListModel>() {
		@Override
		public void onSuccess(TagListModel result) {
			// Null or empty tag results are ignored. Request failures are ignored too, and a
			// system failure is routed to onFailure.
			if (result == null || result.result == null || result.result.size() == 0) {
				return;
			}
			RecordPageTracker.TRACKER.trackShowTagClick();
			modelRecorder.setTagList(result.result);

		}

		@Override
		public void onFailure(MtopResponse error) {
		}

		@Override
		public void onSystemFailure(MtopResponse error) {
			onFailure(error);
		}
	};

	//======================= record tag end =======================

	public void setStickerRes(@Nullable PasterItemBean pasterItem) {

		// All four values stay null for a null item, and those nulls are what attachFileToProject
		// receives. A sticker that fails to parse is logged and leaves pasterItem.action
		// unchanged. The goods dialog appears only when itemMainUrl is set.
		File path = null;
		String contentId = null;
		String name = null;
		StickerDocument1 sticker = null;

		if (pasterItem != null) {
			path = pasterItem.getPath();
			contentId = pasterItem.getContentId();
			name = pasterItem.getName();

			try {
				sticker = JsonParse.parseSticker(path, false);
			} catch (Throwable throwable) {
				Log.errorFormat(TAG, throwable, "failed to load sticker: %s", pasterItem.tid);
			}
			if (sticker != null) {
				pasterItem.action = StickerDocuments.getAction(sticker);
			}
		}
		if (modelRecorder != null) {
			modelRecorder.attachFileToProject(path, contentId, name);
		}

		if (pasterItem != null && pasterItem.itemMainUrl != null) {
			showGoodsDialog(pasterItem);
		}

	}

	/**
	 * 初始化添加音乐入口
	 */
	private void initAddMusic() {

		imgAddMusic = findViewById(R.id.img_add_music);
		// Hidden when recordMusicOff is set. A click opens the dialog prefilled with the project's
		// current music, or with null when the project has none.
		if (mTaopaiParams.recordMusicOff) {
			imgAddMusic.setVisibility(View.INVISIBLE);
		}
		final Project project = session.getProject();
		imgAddMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				RecordPageTracker.TRACKER.trackMusicClick();

				if (ProjectCompat.hasMusic(project)) {
					showMusicDialog(project);

				} else {
					showMusicDialog(null, "no_category");
				}

			}
		});
	}

	private void openPickLocalVideoActivity() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("from_record_page", true);
		bundle.putSerializable("taopai_enter_param", mTaopaiParams);
		// The picker is opened with request code 110 and a flag marking that it came from this
		// page.
		NavSupport.navigation(this)
			.forResult(110)
			.putExtra(bundle)
			.start(PageUrlConstants.selectUrl);
	}

	private void jump2QAPage() {
		Bundle bundle = new Bundle();
		// The current selection, possibly null, is passed so the QnA page can show it; the result
		// returns under REQUEST_QNA.
		bundle.putSerializable("qna_info", qnaInfo);
		NavSupport.navigation(this)
			.putExtra(bundle)
			.forResult(REQUEST_QNA)
			.start(PageUrlConstants.qnaUrl);
	}

	/**
	 * 将字符串解析为整数，为空或解析失败时返回0
	 */
	private int obtainQuality(String value) {
		int amount = 0;
		if (!TextUtils.isEmpty(value)) {
			try {
				// For example, "12" gives 12 and "1.5" gives 0.
				amount = Integer.parseInt(value);
			} catch (Exception l) {
				return 0;
			}
		}
		return amount;
	}

	private void showMusicDialog(Project project) {
		showMusicDialog(ProjectCompat.toMusicInfo(ProjectCompat.getAudioTrack(project)), "no_category");
	}

	private void showMusicDialog(MusicInfo musicInfo, String categoryName) {
		final Project project = session.getProject();
		final TPMusicDialogFragment musicDialogFragment = new TPMusicDialogFragment();
		musicDialogFragment.show(getSupportFragmentManager(), "tp");
		// The model's music-dialog flag is set when the dialog is shown and cleared in save.
		modelRecorder.setMusicDialogShowing(true);
		musicDialogFragment.setCategoryName(categoryName);
		Bundle bundle = new Bundle();
		bundle.putSerializable(TPMusicDialogFragment.TP_MUSIC_MUSIC_INFO, musicInfo);
		bundle.putSerializable("taopai_enter_param", mTaopaiParams);
		musicDialogFragment.setArguments(bundle);
		musicDialogFragment.registerTpMusicFragment(new TPMusicDialogFragment.TPMusicInterface() {
			@Override
			public void save(MusicInfo musicInfo, String categoryName) {
				modelRecorder.setMusicDialogShowing(false);
				if (musicInfo != null && musicInfo.musicAttr != null) {
					// Range values are milliseconds divided into seconds: an in point of 15000
					// becomes 15.0. Without musicAttr, the music info is stored without a range.
					ProjectCompat.setMusicWithRange(project, musicInfo, (float) musicInfo.musicAttr.in / 1000f, (float) musicInfo.musicAttr.out / 1000f, (float)musicInfo.musicAttr.scroll / 1000f);
				} else {
					ProjectCompat.setMusicInfo(project, musicInfo);
				}
				// The composition is told that the project's content changed so the new music
				// takes effect.
				compositor.getComposition().notifyContentChanged(project, 16);
			}
		});
	}
}
