/*
 * Activity that scans the device for local videos, shows them in a three-column grid and sends the
 * picked videos on to the clip page. init inflates the layout, wires the views and calls
 * loadVideos, which builds the grid adapter over videoList. The scan starts at once if storage
 * permission is already granted, and otherwise after onRequestPermissionsResult. Scan results are
 * appended to videoList in onVideoScannerFinish. A grid tap goes through itemclicked into checked,
 * which updates pickedList (shared with the picked-strip adapter) and, in single mode, calls
 * navigateToEdit. Each picked entry's defaultindex points back to its grid position. The upload
 * listener is added in onResume and removed in onStop.
 */
package com.taobao.taopai.business.record.videopicker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.module.upload.TaskListenerImpl;
import com.taobao.taopai.business.module.upload.UploadManagerClient;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.record.widget.FileManagerView;
import com.taobao.taopai.business.ut.VideoImportPageTracker;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.PermissionUtil;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.embed.NavSupport;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements both callback interfaces so that the grid adapter and the picked-strip adapter can
 * report taps, deletes and moves back here.
 */
public class VideoPickerActivity extends BaseActivity implements VideoPickerInterface,VideoPickeredInterface {
    private static final String TAG = "VideoPickeredActivity";

    /**
     * Grid data, created in setupVideoList and handed to VideoPickerAdapterV2 without a copy, so
     * appending here and notifying that adapter refreshes the grid.
     */
    private List<VideoInfo> videoList;
    /**
     * Current selection, shared with pickedAdapter. Index 0 is the video navigateToEdit prepares
     * first.
     */
    private List<VideoInfo> pickedList = new ArrayList<>();
    private RecyclerView videoRecyclerView;
    private VideoPickerAdapterV2 pickerAdapter;
    private VideoPickeredAdapter pickedAdapter;

    private RecyclerView pickedRecyclerView;
    private RelativeLayout chooseLayout;

    /**
     * Upper bound checked by checkPickLimit. init lowers it to 1 in single mode.
     */
    private int maxPickCount = 5;
    private Button nextStepButton;
    private TextView tipTextView;
    private TextView totalTimeTextView;
    private LocalVideoScanner mVideoScanner;

    private OnPermissionResultListener permissionResultListener;
    private FileUploadListener uploadListener;
    private ImageView backButton ;
    private TextView emptyTextView;
    /**
     * No code in this class reads or writes this field.
     */
    private String pendingTag;
    private FileManagerView fileManagerView;
    /**
     * Source count reported by the scanner, stored for the selection tracking call.
     */
    private int scanSource;
    private ImageView cameraButton;
    private TextView topbarTextView;

    /**
     * Does nothing, not even show progress, when the remote switch disables scanning.
     */
    private void startScan() {
        if (OrangeUtil.isVideoScanDisabled()) {
            return;
        }
        showProgress();

        // The scan runs on a background thread, but onPostExecute is delivered on the main thread,
        // so it runs after setupVideoList has assigned videoList and pickerAdapter.
        mVideoScanner = new LocalVideoScanner(VideoPickerActivity.this) {
            @Override
            protected void updateVideos(VideoInfo... videos) {

            }

            @Override
            protected void onPostExecute(List<VideoInfo> videos) {
                super.onPostExecute(videos);
                onVideoScannerFinish(videos,getAddedCount());
            }

            @Override
            protected void onProgressUpdate(VideoInfo... values) {
                updateVideos(values);
            }
        };

        // The shortest duration the scan accepts, in seconds. It is also shown in the tip text.
        int minScanDurationSec ;
        boolean fromTemplete = getIntent().getBooleanExtra("from_qn_templete_record_page",false);

        // When opened from the template record page, the template's max duration is used as the
        // minimum, so only clips at least that long are listed.
        if (fromTemplete) {
            minScanDurationSec = mTaopaiParams.getMaxDurationS();
        } else {
            minScanDurationSec = mTaopaiParams.getVideoImportMinDurationS();
        }

        mVideoScanner.setMinDuration(TimeUnit.SECONDS.toMillis(minScanDurationSec));

        // In degrade mode the scan also gets an upper bound, and the tip below shows both limits.
        if (mTaopaiParams.isDegradeTaopai) {
            mVideoScanner.setMaxDuration(TimeUnit.SECONDS.toMillis(mTaopaiParams.getMaxDurationS()));
        }

        mVideoScanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        String tipText ;

        if (mTaopaiParams.isDegradeTaopai) {
            tipText = getString(R.string.taopai_video_picker_filter_pattern_degrade, minScanDurationSec,mTaopaiParams.getMaxDurationS());
        } else {
            tipText = getString(R.string.taopai_video_picker_filter_pattern, minScanDurationSec);
        }

        tipTextView.setText(tipText);

    }

    /**
     * Sums the picked durations and shows them as minutes:seconds. For example, 125000 ms gives
     * minutes 2 and second 125 - 120 = 5, shown as " 2:05". "%2d" pads one-digit minutes with a
     * space.
     */
    private void updateTotalTime() {
        long totalMilliSeconds = 0;
        for (VideoInfo videoInfo : pickedList) {
            totalMilliSeconds += videoInfo.getDuration();
        }
        long minutes = TimeUnit.MILLISECONDS.toMinutes(totalMilliSeconds);
        long second = TimeUnit.MILLISECONDS.toSeconds(totalMilliSeconds) - TimeUnit.MINUTES.toSeconds(minutes);
        totalTimeTextView.setText("总时长 " + String.format("%2d", minutes) + ":" + (second < 10 ? ("0" + second) : second));
    }

    /**
     * Opens the file manager page, forwarding the enter params, with request code 110.
     */
    private class FileManagerClickImp implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("taopai_enter_param", mTaopaiParams);
            NavSupport.navigation(VideoPickerActivity.this).forResult(110).putExtra(bundle).start(PageUrlConstants.FILE_MANAGER_PAGE);
            TPUTUtil.VideoSelect.trackManageClick();
        }
    }

    /**
     * Opens the record page with request code 110. The from_pick_page flag tells that page it was
     * started from here.
     */
    private class CameraClickImpl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle data = new Bundle();
            data.putSerializable("taopai_enter_param", mTaopaiParams);
            data.putBoolean("from_pick_page",true);
            NavSupport.navigation(VideoPickerActivity.this).forResult(110).putExtra(data).start(PageUrlConstants.RECORD_PAGE);
            TPUTUtil.VideoSelect.trackRecordClick();
        }
    }

    /**
     * Reads the picked item's defaultindex to uncheck its grid entry before the item is removed
     * from pickedList. Reversing the order would index the wrong item.
     */
    @Override
    public void delete(int position) {
        TPUTUtil.VideoImport.trackImportDelete(mTaopaiParams);
        videoList.get(pickedList.get(position).defaultindex).checked = false ;
        pickerAdapter.notifyDataSetChanged();
        pickedList.remove(position);

        notifyItemRemoved(position);

        updateTotalTime();

        updateEmptyView();
    }

    /**
     * Swaps the two entries in pickedList so that the data order matches the strip, since index 0
     * is what navigateToEdit uses.
     */
    @Override
    public void moved(int fromPosition, int toPosition) {
        Collections.swap(pickedList,fromPosition,toPosition);
        pickedAdapter.notifyItemMoved(fromPosition,toPosition);

    }

    /**
     * With nothing picked, the empty hint appears and the ratio filter is reset to -1, so no grid
     * cell is covered.
     */
    private void updateEmptyView(){
        if(pickedList.size()>0){
            emptyTextView.setVisibility(View.GONE);
        }else{
            emptyTextView.setVisibility(View.VISIBLE);
            pickerAdapter.setRatioType(-1);
        }
    }

    /**
     * Finds a picked entry by grid position (defaultindex) rather than by object, and returns -1
     * when the video is not picked.
     */
    private int indexOfVideo(VideoInfo videoInfo){

        for (int i = 0; i < pickedList.size(); i++) {
            int index =   pickedList.get(i).defaultindex ;
            if(index == videoInfo.defaultindex ){
                return i ;
            }
        }
        return -1;
    }

    /**
     * @return 0 : 可以添加 ; -1 : 超多最大数  ; -2 : 总时长超过 180s
     * */
    private int checkPickLimit(VideoInfo video){

        if(pickedList.size() >= maxPickCount){
            return -1 ;
        }
        long duration =0L;
        for (VideoInfo videoInfo : pickedList) {
            duration += videoInfo.getDuration();
        }
        if((duration + video.getDuration() ) < 180000){
            return 0 ;
        }
        return -2 ;
    }


    /**
     * Flips the tapped cell's current checked state and passes it to checked.
     */
    @Override
    public void itemclicked(int position) {
        boolean state = pickerAdapter.getItem(position).checked;
        checked(position, !state);
    }

    protected void setupVideoList() {
        // True only when the permission is already held. Otherwise the scan starts from
        // onRequestPermissionsResult.
        if (PermissionUtil.requestStoragePermission(this)) {
            startScan();
        }

        videoList = new ArrayList<>();
        // A corner radius of 0 for the onion business type and 6 for the others.
        pickerAdapter = new VideoPickerAdapterV2(VideoPickerActivity.this, videoList,mTaopaiParams.isOnionBizType()? 0 : 6);       // 设置圆角
        videoRecyclerView.setAdapter(pickerAdapter);
    }

    protected void loadVideos(){
        setupVideoList();
    }

    /**
     * The onion business type uses its own layout, so every view id looked up in init must exist
     * in both layouts.
     */
    public int getLayoutId() {
        return mTaopaiParams.isOnionBizType() ? R.layout.taopai_activity_onion_video_picker : R.layout.taopai_activity_video_picker ;
    }

    @Override
    protected void init() {
        // The theme has to be set before setContentView, or it does not apply to the inflated
        // views.
        if(mTaopaiParams.isOnionBizType()){
            setTheme(R.style.Theme_AppBase_Light);
        }
        setContentView(getLayoutId());
        fileManagerView = (FileManagerView) findViewById(R.id.ll_picker_file_manage);
        if (mTaopaiParams.isUploadManagerOff()) {
            fileManagerView.setVisibility(View.GONE);
        }
        cameraButton = (ImageView) findViewById(R.id.img_picker_camera);

        boolean fromRecordPage = getIntent().getBooleanExtra("from_record_page",false);

        // Coming from the record page, the camera shortcut is hidden.
        if(fromRecordPage){
            cameraButton.setVisibility(View.GONE);
        }

        fileManagerView.setOnClickListener(new FileManagerClickImp());
        cameraButton.setOnClickListener(new CameraClickImpl());

        backButton = (ImageView) findViewById(R.id.img_picker_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPickerActivity.this.finish();
            }
        });

        videoRecyclerView = (RecyclerView) findViewById(R.id.gv_taopai_video_picker_videos);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(VideoPickerActivity.this, 3);
        videoRecyclerView.setLayoutManager(gridLayoutManager);
        videoRecyclerView.addItemDecoration(new VideoPickerItemDecoration(this));

        tipTextView = (TextView) findViewById(R.id.tv_taopai_video_picker_video_tip);
        topbarTextView = (TextView) findViewById(R.id.tv_topbar_text);
        topbarTextView.setText(mTaopaiParams.getPickerTopbarTips());
        pickedRecyclerView = (RecyclerView) findViewById(R.id.gv_taopai_picked_video_recycleview);
        totalTimeTextView = (TextView) findViewById(R.id.gv_taopai_video_total_time_textview);
        nextStepButton = (Button) findViewById(R.id.gv_taopai_video_nextstep_textview);
        emptyTextView = (TextView) findViewById(R.id.gv_taopai_picked_empty_textview);

        pickedAdapter = new VideoPickeredAdapter(this,pickedList);
        pickedRecyclerView.addItemDecoration(new VideoPickedItemDeraction(this));
        pickedRecyclerView.setAdapter(pickedAdapter);
        // Drag gestures on the picked strip go through the callback built on pickedAdapter.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new VideoPickedItemTouchHelperCallback(pickedAdapter));
        itemTouchHelper.attachToRecyclerView(pickedRecyclerView);
        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while no video is picked.
                if (pickedList.size() > 0) {
                    TPUTUtil.VideoImport.trackImportNext(mTaopaiParams);
                    navigateToEdit(pickedList.get(0));
                }
            }
        });

        chooseLayout = (RelativeLayout) findViewById(R.id.gv_taopai_video_choose_layout);

        // Single mode hides the picked strip and allows one pick.
        if (isSingleMode()) {
            chooseLayout.setVisibility(View.GONE);
            maxPickCount = 1;
        }

        if (mTaopaiParams.isOnionBizType()) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            ViewCompat.setElevation(toolbar, 2.0F);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setTitle(getString(R.string.taopai_pissarro_uploade_video));
        }

        // Must run last, because setupVideoList and the scan use views found above.
        loadVideos();
    }

    @Override
    public boolean isParamsAvailable(Intent data) {
        return true;
    }

    /**
     * Returns true only when every permission is granted. An empty array returns true. If the
     * package lookup fails, the target SDK is treated as LOLLIPOP, which selects the
     * PermissionChecker path.
     */
    public boolean checkPermissions(String[] permissions, final OnPermissionResultListener callback) {
        boolean ok = true;
        int targetSdkVersion;

        try {
            targetSdkVersion = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            targetSdkVersion = Build.VERSION_CODES.LOLLIPOP;
        }

        for (String permission : permissions) {
            // Runtime permissions apply only when both the device and the target SDK are M or
            // newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
                ok = (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
            } else {
                ok = (PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED);
            }

            if (!ok) {
                break;
            }
        }
        // The callback is stored for a later result. On runtime-permission systems a request with
        // code 0 is made. On older ones the denial is reported immediately, because no dialog can
        // grant it.
        if (!ok) {
            this.permissionResultListener = callback;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, permissions, 0);
                return false;
            }
            this.permissionResultListener.onPermissionDenied();
            return false;
        }
        return true;
    }

    private void onTaskCountChanged(int count) {
        // Skipped before init has found the view.
        if (fileManagerView != null) {
            // the upload's task manager tells its listeners from its worker thread
            runOnUiThread(() -> fileManagerView.updateUI(count));
        }
    }

    @Override
    public void checked(int position, boolean state) {
        // isSingleMode returns true, so each call replaces the selection with the tapped video and
        // navigates. The code after this block runs only when it returns false.
        if(isSingleMode()){
            pickedList.clear();
            pickedList.add(videoList.get(position));
            if (pickedList.size() > 0) {
                TPUTUtil.VideoImport.trackImportNext(mTaopaiParams);
                navigateToEdit(pickedList.get(0));
            }
            return ;
        }

        // Checking a video is refused with a toast when a limit is hit. Its defaultindex records
        // the grid position for indexOfVideo and delete.
        if(state){
            int mode = checkPickLimit( videoList.get(position));
            if (mode == -2){
                Toast.makeText(this,"总时长不能超过180秒",Toast.LENGTH_SHORT).show();
                return ;
            }else if(mode == -1 ){
                Toast.makeText(this,"最多可选"+maxPickCount+"个视频文件",Toast.LENGTH_SHORT).show();
                return ;
            }
            videoList.get(position).checked = state ;
            videoList.get(position).defaultindex = position ;
            pickedList.add(videoList.get(position));
            pickedAdapter.notifyItemInserted(pickedList.size());
        }else{
            videoList.get(position).checked = state ;
            int index = indexOfVideo(videoList.get(position));
            if(index !=-1 ){
                // Removes by object equality, while index, found through defaultindex, is the
                // position used to notify the strip.
                pickedList.remove(videoList.get(position));
                notifyItemRemoved(index);
            }
        }

        // The first picked video's ratio type becomes the grid filter, and cells of other ratios
        // get covered. The full refresh is needed because any cell's cover may change.
        if (pickedList.size() >= 1) {
            pickerAdapter.setRatioType(pickedList.get(0).getRatioType());
        } else {
            pickerAdapter.setRatioType(-1);
        }
        pickerAdapter.notifyDataSetChanged();

        updateTotalTime();

        updateEmptyView();

    }


    @Override
    public void finish() {
        // The transition must be overridden right after super.finish to replace the default exit
        // animation. The null check covers finish being called before the params are set.
        super.finish();
        if (mTaopaiParams != null && mTaopaiParams.isOnionBizType()) {
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom);
        }
    }

    public interface OnPermissionResultListener {
        void onPermissionGrant();

        void onPermissionDenied();
    }

    /**
     * Only the first video gets fillMetadata. The whole pickedList (an ArrayList, hence the
     * Serializable cast) goes in the bundle.
     */
    private void navigateToEdit(VideoInfo first) {
        LocalVideoScanner.fillMetadata(first);
        mTaopaiParams.srcScene = "localVideo";
        Bundle data = new Bundle();
        data.putSerializable("taopai_clip_local_video_info", (Serializable) pickedList);
        data.putSerializable("taopai_enter_param", mTaopaiParams);
        data.putBoolean("from_qn_templete_record_page",getIntent().getBooleanExtra("from_qn_templete_record_page",false));
        String pageUrl = PageUrlConstants.VIDEO_CLIP_PAGE;

        // In degrade mode the degraded clip page opens for a result with code 110. Otherwise the
        // controller adapter's nextTo moves on to the regular clip page.
        if (mTaopaiParams.isDegradeTaopai) {
            pageUrl = PageUrlConstants.DEGRADE_VIDEO_CLIP_PAGE;
            NavSupport.navigation(this)
                    .forResult(110)
                    .putExtra(data)
                    .start(pageUrl);
            return;
        }

        TPControllerInstance.getAdapter(VideoPickerActivity.this).nextTo(pageUrl, data, "");
    }

    /**
     * Call after removing from pickedList. If the removed index was not the last, the following
     * rows are rebound. For example, removing index 1 of 3 leaves a size of 2, so range (1, 1) is
     * refreshed.
     */
    private void notifyItemRemoved(int index){
        pickedAdapter.notifyItemRemoved(index);

        if(index != pickedList.size()){
            pickedAdapter.notifyItemRangeChanged(index, pickedList.size() - index);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts the scan only when PermissionUtil reports the storage request as granted.
        if (PermissionUtil.handlePermissionResult(this, requestCode, permissions, grantResults)) {
            startScan();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Appends, and does not replace, so a second scan would add duplicates. A null list is treated
     * as empty: it shows the no-match tip but still ends the progress and reports the selection.
     */
    private void onVideoScannerFinish(List<VideoInfo> videos, int source) {
        scanSource = source;
        if (videos == null || videos.isEmpty()) {
            tipTextView.setText("亲，您的相册没有符合要求的视频哦~");
        }
        if (videos != null) {
            videoList.addAll(videos);
        }
        pickerAdapter.notifyDataSetChanged();
        dismissProgress();
        TPUTUtil.VideoSelect.onSelectionChanged(this, scanSource, videoList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoScanner != null) {
            // Cancels with interrupt so that a running scan does not deliver results after the
            // activity is destroyed.
            mVideoScanner.cancel(true);
            mVideoScanner = null;
        }
    }

    @Override
    protected void onStop() {

        // Pairs with addListener in onResume so that the client does not call into a stopped
        // activity.
        getUploadClient().removeListener(uploadListener);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        VideoImportPageTracker.TRACKER.onActivityResume(VideoPickerActivity.this, mTaopaiParams);

        // Created once and reused, so removeListener in onStop removes the same instance that was
        // added.
        if (uploadListener == null) {
            uploadListener = new FileUploadListener(this);
        }

        UploadManagerClient client = getUploadClient();
        client.addListener(uploadListener);
        // Seeds the file-manager badge with the client's getMaxConcurrent value before any
        // callback arrives.
        onTaskCountChanged(client.getMaxConcurrent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, set up for the onion type, closes the page.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, holding only a weak reference, so the upload client keeping this listener does not
     * keep a destroyed activity alive. Callbacks are ignored once the activity has been collected.
     */
    private static class FileUploadListener extends TaskListenerImpl {

        WeakReference<VideoPickerActivity> activityRef;

        public FileUploadListener(VideoPickerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTaskCountChanged(int count) {
            super.onTaskCountChanged(count);
            VideoPickerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onTaskCountChanged(count);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        VideoImportPageTracker.TRACKER.onActivityPause(this);
    }

    /**
     * Always true here, so single mode, with its hidden strip and one pick, is the behaviour that
     * runs.
     */
    private boolean isSingleMode() {
        return true ;
    }

}
