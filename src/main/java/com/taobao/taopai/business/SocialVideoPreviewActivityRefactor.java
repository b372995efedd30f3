/*
 * Hosts the video preview screen of a recording session and routes onward to merge, edit and cover
 * pages. init builds a Dagger EditorComponent, handed out through locate, and a PublishModel, then
 * creates BaseEditorContainerV2, whose callbacks lead back to gotoMergeActivity, cover selection
 * or finish. The activity forwards start, resume, pause, stop, destroy and orientation changes to
 * that container. Every navigation packs session data and mTaopaiParams into a bundle and goes
 * through the TPControllerInstance adapter; moving on to merge also commits an "Editing_Done"
 * tracking event that summarizes the project. onNewIntent swaps in new params and reinitializes
 * the session when returning from edit, and isParamsAvailable can build a project from the first
 * element listed in the params.
 */
package com.taobao.taopai.business;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSONObject;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.edit.entities.Elements;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.session.SessionResult;
import com.taobao.taopai.business.share.PublishModel;
import com.taobao.taopai.business.share.model.PublishInfoBuilder;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.business.ut.PreviewPageTracker;
import com.taobao.taopai.business.util.CompletionUtils;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.container.edit.BaseEditorContainerV2;
import com.taobao.taopai.social.SocialRecordTracker;
import com.taobao.tixel.api.session.SessionUsage;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.FilterTrack;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.dom.v1.VideoTrack;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialVideoPreviewActivityRefactor extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ObjectLocator<Void> {

	/**
	 * Ties the cover page's result back to onActivityResult.
	 */
	private static final int ACTION_REQUEST_CODE_SELECT_COVER = 0x6f;

	private PublishModel model;
	private BaseEditorContainerV2 mContainer;
	/**
	 * Set by onNewIntent; while it is false, gotoMergeActivity clears the extra params before
	 * passing them on.
	 */
	private boolean mIsFromEdit = false;
	private EditorComponent component;

	@Override
	protected void beforeSuperCreate(Bundle savedInstanceState) {
		super.beforeSuperCreate(savedInstanceState);
		// Clearing the bundle here means the base create sees no saved entries, so the screen is
		// rebuilt from the intent rather than restored.
		if (savedInstanceState != null){
			savedInstanceState.clear();
		}
	}

	@Override
	protected Bundle createResult() {
		// The result bundle carries the current params and session.
		return new SessionResult.Builder().setParams(mTaopaiParams).setSession(session).build();
	}

	@Override
	protected void goToNormalNext() {
		gotoMergeActivity();
	}

	private Intent initIntent() {
		Intent mergeIntent = new Intent(this, TPEditVideoActivity.class);
		session.fillSessionData(mergeIntent);
		return mergeIntent;
	}

	/**
	 * Session data and params always go into the bundle; unless the merge page is forced, the
	 * adapter's next gets the first chance, and if it declines or the page is forced, nextTo opens
	 * the merge URL. The complete event is committed on every path.
	 */
	protected void gotoMergeActivity() {
		if (!mIsFromEdit) {
			mTaopaiParams.clearExtraParam();
		}

		Bundle bundle = new Bundle();
		session.fillSessionData(bundle);
		bundle.putSerializable("taopai_enter_param",mTaopaiParams);
		boolean forceMergePage = OrangeUtil.isMergePageForced();
		boolean handledByParam=false;
		if(!forceMergePage){
			handledByParam=TPControllerInstance.getAdapter(this).next(bundle,"");
		}
		if(!handledByParam||forceMergePage){
			TPControllerInstance.getAdapter(this).nextTo(PageUrlConstants.mergeVideoUrl,bundle);
		}
		commitCompleteEvent();
	}

	private void gotoEditPage() {
		Bundle bundle = new Bundle();
		session.fillSessionData(bundle);
		bundle.putSerializable("taopai_enter_param", mTaopaiParams);
		TPControllerInstance.getAdapter(this).nextTo(PageUrlConstants.videoEditUrl,bundle);
	}

	@Override
	protected void init() {
		// Kept so the anonymous container callback can finish this activity.
		thiz = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();

		// These three extras default to 0 or null and feed only commitCompleteEvent.
		mSegmentCount = intent.getIntExtra("SEGMENT_COUNT", 0);
		mPasterId = intent.getStringExtra("PASTER_ID");
		mLevel = intent.getIntExtra("SPEED_LEVEL", 0);

		// The component is built before the container so locate can serve it while the container
		// sets up.
		component = DaggerEditorComponent.builder()
			.setSessionClient(session)
			.setParams(mTaopaiParams)
			.setActivity(this)
			.get();

		DataService dataService = DataService.getInstance(SocialVideoPreviewActivityRefactor.this);
		model = new PublishModel(this, mTaopaiParams, dataService);
		// The usage hint is set before the container is given the session.
		session.setUsageHint(SessionUsage.VIDEO_PREVIEW);

		mContainer = new BaseEditorContainerV2(
			this,
			getSupportFragmentManager(),
			session, mTaopaiParams, bootstrap,
			new BaseEditorContainerV2.ActivityCallback() {
				@Override
				public void finish() {
					thiz.finish();
				}

				@Override
				public void gotoMergeActivity() {
					SocialVideoPreviewActivityRefactor.this.gotoMergeActivity();
					TPUTUtil.VideoPreview.trackPreviewNext(mTaopaiParams,session.getProject());
				}

				@Override
				public void openSelectCover() {
					SocialVideoPreviewActivityRefactor.this.startSelectCoverIntent();
					TPUTUtil.VideoPreview.trackPreviewCoverClick(mTaopaiParams);
				}
			}
		);
		// The container's view is installed before create(), and it starts with the current
		// configuration's orientation.
		setContentView(mContainer.getView());
		mContainer.create();
		mContainer.setOrientation(
			getResources().getConfiguration().orientation);
	}

	private void startSelectCoverIntent() {
		Bundle bundle = new Bundle();
		session.fillSessionData(bundle);
		// Launched with a request code so the chosen cover comes back through onActivityResult.
		TPControllerInstance.getAdapter(this).nextTo(PageUrlConstants.shareVideoCoverUrl,bundle,ACTION_REQUEST_CODE_SELECT_COVER);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mContainer is null if init never ran, so the call is guarded.
		if (null != mContainer) {
			mContainer.destroy();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		// Only the save toggle is handled; its state goes to the model.
		if(id == R.id.share_save_textview){
			TPUTUtil.VideoShare.trackStorageClick();
			model.setSaveEnabled(isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id== R.id.img_share_back){
			finish();
		}else if(id== R.id.share_to_edit_cut){
			SocialRecordTracker.trackPreviewCut(mTaopaiParams);
			// Each edit entry stores a "to_edit_type" value in the params, which gotoEditPage then
			// serializes into the bundle for the edit page.
			mTaopaiParams.put("to_edit_type","cut");
			gotoEditPage();
		}else if(id== R.id.share_to_edit_filter){
			SocialRecordTracker.trackPreviewFilterEntry(mTaopaiParams);
			mTaopaiParams.put("to_edit_type","filter");
			gotoEditPage();
		}else if(id== R.id.share_to_edit_selectmusic){
			SocialRecordTracker.trackPreviewMusic(mTaopaiParams);
			mTaopaiParams.put("to_edit_type","music");
			gotoEditPage();
		}else if(id== R.id.share_to_edit_effect){
			SocialRecordTracker.trackPreviewDuang(mTaopaiParams);
			mTaopaiParams.put("to_edit_type","effect");
			gotoEditPage();
		}else if(id== R.id.btn_share_publish){
			gotoMergeActivity();
		}else if(id== R.id.share_to_select_cover){
			startSelectCoverIntent();
			SocialRecordTracker.trackPreviewCover(mTaopaiParams);
		}
	}

	private void commitCompleteEvent() {
		Project project = session.getProject();
		Map<String, String> params = new HashMap<>();

		params.put("biz_type", mTaopaiParams.bizType);
		params.put("time", String.valueOf(ProjectCompat.getDuration(project))); //总时长
		params.put("template_id", mTaopaiParams.materialId); //模板ID
		params.put("missionID", mTaopaiParams.missionId);//活动id

		// Exact float comparison: 1.7777778 gives 0, 0.5625 gives 1, 0.75 gives 2, 1.0 gives 3;
		// any other ratio keeps the default 0.
		int switchRatio = 0;
		float ratio = ProjectCompat.getAspectRatio(project);
		if (ratio == 1.7777778F) {
			switchRatio = 0;
		} else if (ratio == 0.5625F) {
			switchRatio = 1;
		} else if (ratio == 0.75F) {
			switchRatio = 2;
		} else if (ratio == 1.0F) {
			switchRatio = 3;
		}
		params.put("frame_switch", String.valueOf(switchRatio)); // 画面裁剪

		// Speed levels -2 to 2 map to 0 to 4, i.e. level plus 2; for example -1 gives 1. Any level
		// outside that range keeps 2, the same as level 0.
		int timeSwitch = 2;
		switch (mLevel) {
			case -2:
				timeSwitch = 0;
				break;
			case -1:
				timeSwitch = 1;
				break;
			case 0:
				timeSwitch = 2;
				break;
			case 1:
				timeSwitch = 3;
				break;
			case 2:
				timeSwitch = 4;
				break;
		}
		params.put("speed_switch", String.valueOf(timeSwitch)); // 画面变速

		AudioTrack audio = ProjectCompat.getAudioTrack(project);
		// music_id and filter_id are added only when the matching track exists; magicTool_id is
		// put even when no paster id arrived.
		if (audio != null) {
			params.put("music_id", ProjectCompat.getMaterialId((Track) audio));
		}

		FilterTrack filter = ProjectCompat.getFilterTrack(project);
		if (filter != null) {
			params.put("filter_id", ProjectCompat.getMaterialId(filter));
		}
		params.put("magicTool_id", mPasterId); //魔法工具id
		// The segment count is omitted when it is 0, the default when the extra is missing.
		if (mSegmentCount != 0) {
			params.put("segment", String.valueOf(mSegmentCount)); //段落个数
		}
		TPUTUtil.commit("Page_VideoPreview",
			"Button",
			"Editing_Done",
			params);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Marks the return from edit so the next gotoMergeActivity keeps the extra params; the new
		// params reach the model before the session is reinitialized from the same intent.
		mIsFromEdit = true;
		mTaopaiParams = (TaopaiParams) intent.getSerializableExtra("taopai_enter_param");
		model.updateParams(mTaopaiParams);
		session.initialize(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreviewPageTracker.TRACKER.onActivityPause(this);
		if (null != mContainer) {
			mContainer.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PreviewPageTracker.TRACKER.onActivityResume(this,mTaopaiParams);
		if (null != mContainer) {
			mContainer.resume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (null != mContainer) {
			mContainer.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (null != mContainer) {
			mContainer.stop();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTION_REQUEST_CODE_SELECT_COVER:
			if (RESULT_OK == resultCode) {
				// A cover is accepted only on RESULT_OK with a non-empty path to a readable file,
				// and is then stored both in the model and in the params.
				String coverPath = data.getStringExtra("coverPath");
				if (!TextUtils.isEmpty(coverPath) && new File(coverPath).canRead()) {
					model.setCoverImagePath(coverPath);
					mTaopaiParams.coverImagePath = coverPath;
				}
			}
			break;
		}
	}

	private SocialVideoPreviewActivityRefactor thiz;
	private int mSegmentCount;
	private String mPasterId;
	private int mLevel;

	private ShareVideoInfo collectShareInfo(){
		return new PublishInfoBuilder().applyParams(mTaopaiParams).applySession(session).build();
	}


	@Override
	public <T> T locate(Void rootKey, Class<T> type) {
		// Only EditorComponent is resolvable; every other type yields null.
		if (EditorComponent.class == type) {
			return type.cast(component);
		}
		return null;
	}

	@Override
	public boolean isParamsAvailable(Intent intent) {
		// A non-empty project is accepted as is; otherwise one is built from the params, and any
		// missing piece along the way returns false.
		if (!ProjectCompat.isEmpty(this.session.getProject())) {
			return true;
		}


		if (mTaopaiParams.elements == null || mTaopaiParams.elements.equals("")) {
			return false;
		} else {
			// Only the first parsed element is used; its file must be readable as local video
			// information.
			List<Elements> element = JSONObject.parseArray(mTaopaiParams.elements, Elements.class);
			if (element.isEmpty()) {
				return false;
			}
			VideoInfo info = CompletionUtils.readLocalVideoInfo(element.get(0).getFileUrl());
			if (info == null) {
				return false;
			} else {
				Project project = this.session.getProject();
				ProjectCompat.getAspectRatio(project);
				// The project takes the clip's width, height and ratio type, then gets a video
				// track for the clip starting at 0.
				ProjectCompat.setResolution(project, info.getWidth(), info.getHeight());
				ProjectCompat.setRatioType(project, info.getRatioType());

				VideoTrack video = ProjectCompat.addVideoTrack(project, info.getPath(), 0.0F);

				// The document duration is set to the track's out point, so it matches the single
				// clip.
				project.getDocument().setDuration(video.getOutPoint());
				return true;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Relies on init having created mContainer before any configuration change arrives.
		mContainer.setOrientation(newConfig.orientation);
	}
}
