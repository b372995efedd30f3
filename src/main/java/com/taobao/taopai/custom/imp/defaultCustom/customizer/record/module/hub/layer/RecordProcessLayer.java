/*
 * Drives the record screen's controls: the record button, the done, preview, import and
 * delete-last-clip views, the timeline and the self-timer. Touches and clicks become record-state
 * strings on the session's RecordEditor or plugin calls on the MediaEditorSession. The constructor
 * takes both editors from the session, wires the self-timer to start recording and binds the views
 * in initView. Record-button behaviour depends on two flags set by outside calls: pressHoldEnabled
 * (enableLongPress and disableLongPress) and clipLimitReached (onRecordLimitReached and
 * onClipListChanged). updateImportIcon loads and caches a gallery thumbnail in the background, and
 * onDestroy cancels the pending start and both loaders.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.record.module.hub.layer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.album.loader.ImageCursorHelper;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.util.Utils;
import com.taobao.taopai.business.image.util.permission.Manifest;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.record.SelfTimerBinding;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.record.recordline.SocialRecorderTimeline;
import com.taobao.taopai.business.record.videopicker.LocalVideoScanner;
import com.taobao.taopai.business.ui.common.AlertDialogFragment;
import com.taobao.taopai.business.ut.RecordPageTracker;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.mediaeditor.RecordEditor;
import com.taobao.taopai.container.edit.mediaeditor.VideoEditor;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.taopai.social.SocialRecordTracker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RecordProcessLayer
  extends BasicViewLayer
  implements View.OnClickListener
{
  /**
   * The delete-clip dialog is created with this request code, and onActivityResult matches on it.
   */
  public static final int REQUEST_CODE_DELETE_CLIP_BACK = 3;

  /**
   * Set by onRecordLimitReached and cleared by onClipListChanged. While it is true, a tap on the
   * record button asks for completion instead of starting.
   */
  private boolean clipLimitReached = false;

  private Context mContext;

  private ImageCursorHelper mImageCursorHelper;

  private TaopaiParams mParams;

  private RecordEditor recordEditor;

  /**
   * Cached thumbnail of the first gallery image. Once non-null, updateImportIcon reuses it without
   * querying again.
   */
  private Uri mImagePathFromGallery;

  /**
   * Cached thumbnail of the first qualifying local video, reused the same way as the image Uri.
   */
  private Uri mVideoThumbnailUri;

  private RecorderModel recorderModel;

  private Fragment mFragment;

  /**
   * When true, recording starts only after the button has been held for 1000 ms and pauses on
   * release. When false, each press toggles.
   */
  private boolean pressHoldEnabled;

  private SelfTimerBinding selfTimerBinding;

  private MediaEditorSession editorSession;

  private VideoEditor mVideoEditor;

  private SocialRecorderTimeline timeline;

  private View timelineContainer;

  /**
   * With press-hold on and not recording, a down press schedules delayedStartRecord. Without
   * press-hold, a down press completes the recording if the limit is reached, starts it if idle
   * and pauses it otherwise.
   */
  private final View.OnTouchListener touchListener = new View.OnTouchListener()
  {
    public boolean onTouch(View view, MotionEvent event)
    {
      // Every event is consumed, including moves, so the button never receives a click.
      switch (event.getActionMasked())
      {
      default:
        return true;
      // The press-hold check runs before the limit check. So with press-hold on and the limit
      // reached, a down press still schedules a start instead of completing.
      case MotionEvent.ACTION_DOWN:
        // disableRecordButton makes down presses do nothing. Up and cancel are not gated by this
        // check, so their cleanup below still runs.
        if (!view.isClickable()) {
          return true;
        }
        if ((RecordProcessLayer.this.pressHoldEnabled) && (!RecordProcessLayer.this.recordEditor.isRecording()))
        {
          RecordProcessLayer.this.handler.postDelayed(RecordProcessLayer.this.delayedStartRecord, 1000L);
          return true;
        }
        if (RecordProcessLayer.this.clipLimitReached)
        {
          RecordProcessLayer.this.recordEditor.setRecordState("record_cap_complate");
          return true;
        }
        if (!RecordProcessLayer.this.recordEditor.isRecording())
        {
          RecordProcessLayer.this.startRecordOrFinish();
          return true;
        }
        RecordProcessLayer.this.recordEditor.setRecordState("record_cap_pause");
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        break;
      }
      // Only press-hold mode acts on release. Removing the callback drops a start that has not
      // fired yet (held under one second), and a recording already started is paused.
      if (RecordProcessLayer.this.pressHoldEnabled)
      {
        RecordProcessLayer.this.handler.removeCallbacks(RecordProcessLayer.this.delayedStartRecord);
        if (RecordProcessLayer.this.recordEditor.isRecording()) {
          RecordProcessLayer.this.recordEditor.setRecordState("record_cap_pause");
        }
      }
      return true;
    }
  };

  private TextView deleteLastClipView;

  private Handler handler;

  private ImageView viewImportedIcon;

  /**
   * Set in updateImportIcon before either loader starts, so the loader callbacks can call equals
   * on it. They compare it to show an image thumbnail only in picture mode and a video thumbnail
   * only in video mode.
   */
  private String recordMode;

  private View viewImported;

  private View previewView;

  private View mRecordOKImg;

  private LocalVideoScanner mVideoScanner;

  /**
   * Re-checks isRecording when it fires, so it does nothing if recording is already running by
   * then.
   */
  private final Runnable delayedStartRecord = new Runnable()
  {
    public void run()
    {
      if (!RecordProcessLayer.this.recordEditor.isRecording()) {
        RecordProcessLayer.this.startRecordOrFinish();
      }
    }
  };

  private CheckedTextView mRecordImg;

  public RecordProcessLayer(View view, TaopaiParams params, Fragment mFragment, RecorderModel recorderModel, MediaEditorSession editorSession)
  {
    super(view.getContext(), view);
    this.mContext = view.getContext();
    this.mParams = params;
    this.recorderModel = recorderModel;
    this.mFragment = mFragment;
    this.editorSession = editorSession;
    // Both editors are fetched once here and kept for the layer's lifetime.
    this.recordEditor = editorSession.getRecordEditor();
    this.mVideoEditor = editorSession.getVideoEditor();
    this.selfTimerBinding = new SelfTimerBinding(recorderModel, view);
    // The self-timer reports the end of its countdown here, which starts recording.
    this.selfTimerBinding.setCallback(new SelfTimerBinding.SelfTimerBindingCallback()
    {
      public void onSelfTimerReady()
      {
        RecordProcessLayer.this.recordEditor.setRecordState("record_cap_start");
      }
    });
    // The no-argument Handler binds to the constructing thread's Looper, so delayedStartRecord
    // runs on that thread.
    this.handler = new Handler();
    initView();
  }

  // Starts the self-timer when its conditions hold, otherwise starts recording directly
  private void startRecordOrFinish()
  {
    // The self-timer is used only when every condition holds: not recording, speed panel visible,
    // canRedoClip false and video mode. If any one fails, recording starts at once. For example, a
    // tap in picture mode (isVideoMode false) starts immediately.
    if ((this.recordEditor.isRecording()) || (!this.recorderModel.isSpeedPanelVisible()) || (this.recorderModel.canRedoClip()) || (!this.recordEditor.isVideoMode()))
    {
      this.recordEditor.setRecordState("record_cap_start");
      return;
    }
    startSelfTimer();
  }

  private void setViewVisible(View view, boolean visible)
  {
    int visibility;
    // Hidden views are GONE, so they take up no layout space.
    if (visible) {
      visibility = View.VISIBLE;
    } else {
      visibility = View.GONE;
    }
    view.setVisibility(visibility);
  }

  private boolean hasReadExternalStoragePermission()
  {
    // From API 23 the runtime grant is checked. APIs 18 to 22 use
    // the helper. Below 18 the result is always true.
    if (Build.VERSION.SDK_INT >= 23)
    {
      // Only a denial returns false here; a grant falls through to the final true.
      if (ActivityCompat.checkSelfPermission(this.mContext, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    else if (Build.VERSION.SDK_INT >= 18)
    {
      return Manifest.Permission.isPermissionGranted(this.mContext, new String[] { "android.permission.READ_EXTERNAL_STORAGE" });
    }
    return true;
  }

  private void initView()
  {
    this.viewImported = findViewById(R.id.v_add_local_video);
    this.previewView = findViewById(R.id.taopai_recorder_preview);
    this.mRecordOKImg = findViewById(R.id.taopai_record_video_ok_img);
    this.timelineContainer = findViewById(R.id.taopai_social_timeline_container);
    this.viewImportedIcon = ((ImageView)findViewById(R.id.v_add_local_video_icon));
    this.mRecordImg = ((CheckedTextView)findViewById(R.id.btn_record));
    this.mRecordImg.setOnTouchListener(this.touchListener);
    this.deleteLastClipView = ((TextView)findViewById(R.id.taopai_recorder_video_delete_last_clip_cb));
    this.deleteLastClipView.setActivated(true);
    this.timeline = new SocialRecorderTimeline(findViewById(R.id.taopai_record_video_timeline), this.recorderModel);
    this.viewImported.setOnClickListener(this);
    this.previewView.setOnClickListener(this);
    this.mRecordOKImg.setOnClickListener(this);
    this.deleteLastClipView.setOnClickListener(this);
  }

  /**
   * Shows the placeholder when the permission is missing. Destroys any earlier helper so that only
   * one load's callbacks remain, then asks for at most one image.
   */
  private void loadFirstImageFromGallery()
  {
    if (!hasReadExternalStoragePermission())
    {
      updateImportedIcon(null);
      return;
    }
    if (this.mImageCursorHelper != null) {
      this.mImageCursorHelper.destory();
    }
    this.mImageCursorHelper = new ImageCursorHelper((FragmentActivity)this.mContext, new ImageCursorHelper.LoaderCallback()
    {
      public void onLoadFinished(List<MediaImage> list)
      {
        // A null or empty result leaves the cache null and the icon unchanged, so the next
        // picture-mode call queries again.
        if ((list != null) && (list.size() > 0))
        {
          RecordProcessLayer.this.mImagePathFromGallery = ImageSupport.getDefaultImageThumbnailUri(RecordProcessLayer.this.mContext, list.get(0).getId());
          // The Uri is cached even if the mode has changed meanwhile, but the icon is updated only
          // while still in picture mode.
          if (RecordProcessLayer.this.recordMode.equals("record_mode_pic")) {
            RecordProcessLayer.this.updateImportedIcon(RecordProcessLayer.this.mImagePathFromGallery);
          }
        }
      }

      public void onLoaderReset()
      {
        if (RecordProcessLayer.this.recordMode.equals("record_mode_pic")) {
          RecordProcessLayer.this.updateImportedIcon(null);
        }
      }
    });
    this.mImageCursorHelper.setMaxImageSize(1);
    this.mImageCursorHelper.loadImages(null);
  }

  @SuppressLint({"StaticFieldLeak"})
  private void loadFirstVideoThumbnailFromGallery()
  {
    if (!hasReadExternalStoragePermission())
    {
      updateImportedIcon(null);
      return;
    }
    if (this.mVideoScanner != null) {
      this.mVideoScanner.cancel(true);
    }
    this.mVideoScanner = new LocalVideoScanner(this.mContext)
    {
      // onPostExecute runs on the main thread, so the icon update that follows touches views
      // safely from the UI side.
      protected void onPostExecute(List<VideoInfo> list)
      {
        super.onPostExecute(list);
        RecordProcessLayer.this.onVideoScannerFinish(list, getAddedCount());
      }

      protected void onProgressUpdate(VideoInfo... infos) {}
    };
    int videoImportMinDurationS = this.mParams.getVideoImportMinDurationS();
    this.mVideoScanner.setLimit(1);
    this.mVideoScanner.setMinDuration(TimeUnit.SECONDS.toMillis(videoImportMinDurationS));
    this.mVideoScanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  /**
   * Caches the first video's thumbnail Uri but shows it only in video mode. A null or empty list
   * shows the placeholder in video mode and leaves the cache null, so the next video-mode call
   * rescans.
   */
  private void onVideoScannerFinish(List<VideoInfo> list, int addedCount)
  {
    if ((list != null) && (!list.isEmpty()))
    {
      this.mVideoThumbnailUri = ImageSupport.getDefaultVideoThumbnailUri(this.mContext, list.get(0).videoId);
      if (this.recordMode.equals("record_mode_video")) {
        updateImportedIcon(this.mVideoThumbnailUri);
      }
      return;
    }
    if (this.recordMode.equals("record_mode_video")) {
      updateImportedIcon(null);
    }
  }

  private void updateImportedIcon(@Nullable Uri uri)
  {
    // Does nothing if the layout had no icon view.
    if (this.viewImportedIcon != null)
    {
      // Limits the icon to 30 dp on each side and scales it to fit. When the Uri is null, only the
      // options' placeholderResId is used.
      ImageOptions options = new ImageOptions.Builder().setScaleToFit().setMaxSizeCompat(Utils.dp2px(this.mContext, 30.0F), Utils.dp2px(this.mContext, 30.0F)).build();
      if (uri == null)
      {
        ImageSupport.setImageResource(this.viewImportedIcon, options.placeholderResId);
        return;
      }
      ImageSupport.setImageUri(this.viewImportedIcon, uri);
    }
  }

  public void disableRecordButton()
  {
    // The touch listener still receives events; its isClickable check turns down presses into
    // no-ops.
    this.mRecordImg.setClickable(false);
  }

  public void enableRecordButton()
  {
    this.mRecordImg.setClickable(true);
  }

  public void refreshRecordButton()
  {
    updateRecordButtonState();
  }

  public void setSelfTimerCallback(SelfTimerBinding.SelfTimerBindingCallback callback) {}

  public void setImportedVisible(boolean visible)
  {
    setViewVisible(this.viewImported, visible);
  }

  public void setPreviewVisible(boolean visible)
  {
    setViewVisible(this.previewView, visible);
  }

  public void setRecordOkVisible(boolean visible)
  {
    // The done button is shown only if visible is true and recordMaxLimited is false. For example,
    // visible true with recordMaxLimited true leaves it GONE.
    View view = this.mRecordOKImg;
    boolean show;
    if ((visible) && (!this.mParams.recordMaxLimited)) {
      show = true;
    } else {
      show = false;
    }
    setViewVisible(view, show);
  }

  public void setTimelineVisible(boolean visible)
  {
    // The container follows visible alone, while the inner timeline view also needs
    // enableTimeLine.
    setViewVisible(this.timelineContainer, visible);
    View view = findViewById(R.id.taopai_record_video_timeline);
    boolean show;
    if ((visible) && (this.mParams.enableTimeLine)) {
      show = true;
    } else {
      show = false;
    }
    setViewVisible(view, show);
  }

  protected void updateActivatedState()
  {
    // The activated look mirrors the press-hold flag. updateRecordButtonState sets it to false and
    // onStateChange sets it to true, so the last call decides what is shown.
    this.mRecordImg.setActivated(this.pressHoldEnabled);
  }

  public void updateRecordButtonState()
  {
    boolean recording = this.recordEditor.isRecording();
    // Clearing selected drops the limit-reached look set by onRecordLimitReached, while checked
    // follows the recording state.
    this.mRecordImg.setSelected(false);
    this.mRecordImg.setChecked(recording);
    this.mRecordImg.setActivated(false);
  }

  public void setDeleteLastClipVisible(boolean visible)
  {
    setViewVisible(this.deleteLastClipView, visible);
  }

  public void setDeleteLastClipEnabled(boolean enabled)
  {
    this.deleteLastClipView.setEnabled(enabled);
  }

  public void setSelfTimerEnabled(boolean enabled)
  {
    this.selfTimerBinding.setSelfTimerChecked(enabled);
  }

  public void startSelfTimer()
  {
    this.selfTimerBinding.startRecording();
  }

  public void enableLongPress()
  {
    this.pressHoldEnabled = true;
    updateActivatedState();
  }

  public void disableLongPress()
  {
    this.pressHoldEnabled = false;
    updateActivatedState();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only the delete-clip request code is handled; all other codes return without action.
    switch (requestCode)
    {
    default:
      return;
    case REQUEST_CODE_DELETE_CLIP_BACK:
      break;
    }
    // RESULT_OK: the user confirmed deleting the last clip.
    if (Activity.RESULT_OK == resultCode)
    {
      // The last clip is deleted before the click is tracked.
      this.mVideoEditor.deleteLastRecordClip();
      RecordPageTracker.TRACKER.trackDeleteClick();
    }
  }

  /**
   * Preview and import both go through the plugin_callactivity plugin, with a class key naming the
   * target. The done button requests completion, and delete-last-clip opens a confirmation dialog.
   * View ids differ, so at most one branch runs even though the last check is a separate if.
   */
  public void onClick(View view)
  {
    Map map;
    if (view.getId() == R.id.taopai_recorder_preview)
    {
      SocialRecordTracker.trackRecordPreview(this.mParams);
      map = new ArrayMap();
      map.put("class", "activity_preview");
      this.editorSession.executePlugin("plugin_callactivity", map);
    }
    else if (view.getId() == R.id.v_add_local_video)
    {
      map = new ArrayMap();
      map.put("class", "activity_upload");
      this.editorSession.executePlugin("plugin_callactivity", map);
    }
    else if (view.getId() == R.id.taopai_record_video_ok_img)
    {
      this.recordEditor.setRecordState("record_cap_complate");
    }
    if (view.getId() == R.id.taopai_recorder_video_delete_last_clip_cb) {
      // The dialog targets mFragment with the delete request code, so its answer comes back
      // through onActivityResult. showAllowingStateLoss lets it appear even after the fragment's
      // state has been saved.
      new AlertDialogFragment.Builder().setMessage(R.string.taopai_delete_last_clip_query).setPositiveButton(R.string.taopai_delete_last_confirm).setNegativeButton(R.string.taopai_delete_last_cancel).setCancelable(true).setStyle(AlertDialogFragment.STYLE_LIGHT).create(this.mFragment, REQUEST_CODE_DELETE_CLIP_BACK).showAllowingStateLoss(this.mFragment.getFragmentManager(), null);
    }
  }

  public void onClipListChanged()
  {
    // Reopens recording after the clip list changes, so the next tap starts again instead of
    // completing.
    this.clipLimitReached = false;
    this.mRecordImg.setSelected(false);
  }

  public void onDestroy()
  {
    // Removing the pending start keeps it from firing after destroy. The loaders are stopped and
    // set to null so that later checks see no live loader.
    this.handler.removeCallbacks(this.delayedStartRecord);
    if (this.mImageCursorHelper != null)
    {
      this.mImageCursorHelper.destory();
      this.mImageCursorHelper = null;
    }
    if (this.mVideoScanner != null)
    {
      this.mVideoScanner.cancel(true);
      this.mVideoScanner = null;
    }
  }

  public void onPause()
  {
    this.selfTimerBinding.onPause();
  }

  public void onRecordLimitReached()
  {
    // The selected look marks the button, and the next tap completes instead of starting.
    this.clipLimitReached = true;
    this.mRecordImg.setSelected(true);
  }

  public void onRecordStart()
  {
    updateRecordButtonState();
  }

  public void onStateChange()
  {
    this.mRecordImg.setActivated(true);
  }

  /**
   * Acts only when params exist and isOnionOrRate is true; otherwise recordMode stays unset. A
   * cached Uri for the mode is shown at once, and a missing one starts a background load. Any
   * other mode shows the placeholder. For example, the first switch to video mode with no cache
   * scans, and a later switch back reuses mVideoThumbnailUri.
   */
  public void updateImportIcon(String mode)
  {
    if ((this.mParams != null) && (this.mParams.isOnionOrRate()))
    {
      this.recordMode = mode;
      if (mode.equals("record_mode_pic"))
      {
        if (this.mImagePathFromGallery == null)
        {
          loadFirstImageFromGallery();
          return;
        }
        updateImportedIcon(this.mImagePathFromGallery);
        return;
      }
      if (mode.equals("record_mode_video"))
      {
        if (this.mVideoThumbnailUri == null)
        {
          loadFirstVideoThumbnailFromGallery();
          return;
        }
        updateImportedIcon(this.mVideoThumbnailUri);
        return;
      }
      updateImportedIcon(null);
    }
  }
}
