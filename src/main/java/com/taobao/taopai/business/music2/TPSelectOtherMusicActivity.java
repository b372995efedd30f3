/*
 * Displays one music category as a paged list where tapping a row previews the track and
 * confirming returns or forwards it. onCreate injects the content catalog, builds views and
 * adapter, reads the category from the intent, then loads page 1; scrolling to the bottom loads
 * later pages while mIsRequesting keeps one list request in flight. Selecting a row fetches its
 * URL (cached per musicId), downloads the file through the catalog cache, then plays it via the
 * shared MusicPlayManager instance. The URL response and download callbacks compare their captured
 * MusicInfo with mSelectMusic, so a reply for an abandoned selection is dropped.
 */
package com.taobao.taopai.business.music2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.taopai.business.DaggerDownloadableContentComponent;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.ShareBaseActivity;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.music.IAudioPlayListener;
import com.taobao.taopai.business.music.MusicPlayManager;
import com.taobao.taopai.business.music2.adapter.MusicListAdapter;
import com.taobao.taopai.business.music2.adapter.OnLikeClickListener;
import com.taobao.taopai.business.music2.adapter.OnMusicSelectListener;
import com.taobao.taopai.business.music2.request.like.MusicLikeModel;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.music2.request.list.MusicListTagModel;
import com.taobao.taopai.business.music2.request.url.MusicUrlModel;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.base.MtopRequestListener;
import com.taobao.taopai.business.ut.CategoryMusicPageTracker;
import com.taobao.taopai.business.ut.MediaModuleTracker;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.TrackRecyclerViewHelper;
import com.taobao.taopai.dlc.DownloadableContentCatalog;

import java.io.File;
import java.util.HashMap;

import javax.inject.Inject;

import mtopsdk.mtop.domain.MtopResponse;

public class TPSelectOtherMusicActivity extends ShareBaseActivity {

    public static final String NAME = "name";
    public static final String CATEGORY_ID = "categoryId";

    private TextView mTvTitle;
    private ImageView mBtnClose;
    private RecyclerView mRecyclerView;

    private DataService mDataService;
    private MusicListAdapter mMusicAdapter;
    private LinearLayoutManager mListLayoutManager;

    /**
     * Overwritten in initIntent by the NAME extra, which may leave it null; the title is then not
     * set and the adapter is not given a name.
     */
    private String categoryName = "推荐";
    /**
     * Defaults to -1 when the intent carries no CATEGORY_ID; passed unchanged to every list
     * request.
     */
    private int mCategoryId = -1;
    /**
     * Set before each list request and cleared by both the success and failure handlers, so a
     * second request (e.g. a scroll while page 2 loads) is ignored.
     */
    private boolean mIsRequesting = false;
    /**
     * Both start at -1 so the scroll listener's mCurrentPage < mTotalPage check fails until the
     * first page arrives; afterwards they mirror the server's paging fields.
     */
    private int mCurrentPage = -1;
    private int mTotalPage = -1;

    /**
     * mSelectMusic and mSelectPosition are set and cleared together; -1 and null mean nothing is
     * selected, and async replies compare against them to decide whether they still apply.
     */
    private MusicInfo mSelectMusic;
    private int mSelectPosition = -1;
    /**
     * Maps musicId to the fetched play URL so reselecting a track skips the URL request and goes
     * straight to download.
     */
    private HashMap<String, String> mMusicUrlMap = new HashMap<>();

    private Activity getActivity() {
        return this;
    }

    private TaopaiParams params;

    @Inject
    DownloadableContentCatalog catalog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Injection must run before anything reads catalog, which downLoadMp3File does.
		DaggerDownloadableContentComponent.builder()
			.setContext(this)
			.setParams(new TaopaiParams())
			.get()
			.inject(this);

        setContentView(R.layout.taopai_select_other_music_activity);
        // Views and adapter must exist first because initIntent writes to the adapter and the
        // title view.
        initViews();
        initIntent();
        initListeners();
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters this activity's callback from the shared player instance it was set on in
        // initListeners.
        MusicPlayManager.getInstance().setListener(null);
    }

    private void initViews() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnClose = (ImageView) findViewById(R.id.btnClose);
        mRecyclerView = (RecyclerView) findViewById(R.id.music_page_recycleview);

        if (getIntent() != null) {
            // Read before the adapter is built because the adapter receives it; musicSelected and
            // the tracking calls also dereference it later.
            params = (TaopaiParams) getIntent().getSerializableExtra("taopai_enter_param");
        }
        mMusicAdapter = new MusicListAdapter(params, MusicListAdapter.TYPE_OTHER);
        mMusicAdapter.setMusicSelectListener(mMusicSelectListener);
        mMusicAdapter.setLikeClickListener(mLikeClickListener);

        mListLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mListLayoutManager);
        mRecyclerView.setAdapter(mMusicAdapter);
        mRecyclerView.addOnScrollListener(mScrollListener);
        mRecyclerView.setItemAnimator(null);

        mDataService = DataService.getInstance(getActivity());

        // Created here, after the layout manager and recycler it wraps; the scroll listener
        // null-checks it.
        helper = new TrackRecyclerViewHelper(trackCallback, mListLayoutManager, mRecyclerView);
    }

    private void initIntent() {
        if (getIntent() != null) {
            categoryName = getIntent().getStringExtra(NAME);
            if (!TextUtils.isEmpty(categoryName)) {
                mMusicAdapter.setCategoryName(categoryName);
            }
            if (categoryName != null) {
                mTvTitle.setText(categoryName);
            }
            mCategoryId = getIntent().getIntExtra(CATEGORY_ID, -1);
        }
    }

    private void initListeners() {
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        MusicPlayManager.getInstance().setListener(audioPlayListener);
    }

    private void requestData() {
        requestMusicList(1);
    }

    /**
     * Captures the selection in a local so the callback reports on the track that was downloaded
     * even if the user has since picked another.
     */
    private void downLoadMp3File() {
        final MusicInfo musicInfo = mSelectMusic;
        catalog.getCache().addFileToCache(7, musicInfo.musicId, musicInfo.url)
        .subscribe((file,throwable)->handleDownloadResult(musicInfo, file, throwable));
    }

    /**
     * Receives the subscription's value or error; a null file means the download failed and
     * throwable carries the cause.
     */
    final void handleDownloadResult(MusicInfo musicInfo, File file, Throwable throwable) throws Exception {
        if(file != null){
            onMusicDownloadSuccess(musicInfo, file);
        }else{
            onMusicDownloadFailure(musicInfo, throwable);
        }
    }

    public void onMusicDownloadSuccess(MusicInfo musicInfo, File file) {
        // Drops a download that finished after the user deselected or switched tracks, so an old
        // file never plays over the current choice.
        if (mSelectMusic == null || mSelectPosition == -1 || musicInfo != mSelectMusic) {
            return;
        }
        mSelectMusic.state = 2;
        mSelectMusic.filePath = file.getAbsolutePath();
        mMusicAdapter.notifyItemChanged(mSelectPosition);
        // The row position is passed to the player, which reports it back through
        // audioPlayListener.
        MusicPlayManager.getInstance().play(mSelectMusic.filePath, false, mSelectPosition);
    }

    public void onMusicDownloadFailure(MusicInfo musicInfo, Throwable throwable) {
    	// Failure is tracked for every download, including stale ones; only the toast is limited
    	// to the track still selected.
    	MediaModuleTracker.TRACKER.onMergeEvent(7, musicInfo.musicId, musicInfo.url, throwable);
        if (musicInfo != mSelectMusic) {
            return;
        }
        Toast.makeText(getActivity(), R.string.tp_loaddata_error_tip, Toast.LENGTH_SHORT).show();
    }

    private OnMusicSelectListener mMusicSelectListener = new OnMusicSelectListener() {
        @Override
        public void itemSelected(int position, MusicInfo musicInfo) {
            // Any current preview stops before the selection changes, whether toggling off or
            // switching.
            stopPlayer();
            // Tapping the selected row again clears the selection; e.g. rows 3 then 3 leaves
            // nothing selected, while rows 3 then 5 clears row 3 and starts loading row 5.
            if (mSelectPosition == position) {
                mSelectPosition = -1;
                mSelectMusic = null;

                musicInfo.selected = false;
                musicInfo.state = 0;
                mMusicAdapter.notifyItemChanged(position);
            } else {
                if (mSelectPosition != -1) {
                    mMusicAdapter.getMusicInfo(mSelectPosition).selected = false;
                    mMusicAdapter.getMusicInfo(mSelectPosition).state = 0;
                    mMusicAdapter.notifyItemChanged(mSelectPosition);
                }

                musicInfo.selected = true;
                musicInfo.state = 1;
                mMusicAdapter.notifyItemChanged(position);

                mSelectPosition = position;
                mSelectMusic = musicInfo;

                getMusicUrl();
            }
        }

        @Override
        public void musicSelected(int position, MusicInfo musicInfo) {
            // With the biz router enabled and a scene present, the choice is forwarded to the next
            // step instead of being returned as an activity result.
            if (OrangeUtil.isBizRouterEnabled(params.bizScene, getApplicationContext()) && TPControllerInstance.getAdapter(TPSelectOtherMusicActivity.this).hasScene()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("music_info", musicInfo);
                bundle.putString("selected_category_name", categoryName);
                TPControllerInstance.getAdapter(TPSelectOtherMusicActivity.this).next(bundle);
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("music_info", musicInfo);
            intent.putExtra("selected_category_name", categoryName);
            setResult(RESULT_OK, intent);
            finish();
        }
    };


    private OnLikeClickListener mLikeClickListener = new OnLikeClickListener() {
        @Override
        public void onLikeClick(int position, MusicInfo musicInfo) {
            // The listener keeps the row and its position so the like flag is flipped on that row
            // only after the server confirms.
            LikeRequestListener likeRequestListener = new LikeRequestListener(musicInfo, position);
            if (musicInfo.hasLike) {
                mDataService.unlikeMusic(likeRequestListener, musicInfo.musicId, musicInfo.type);
            } else {
                mDataService.likeMusic(likeRequestListener, musicInfo.musicId, musicInfo.type);
            }

            // hasLike still holds the pre-request value here, so "1" records a like action and "0"
            // an unlike.
            TPUTUtil.SelectOtherMusic.trackClassCollection(musicInfo.musicId, categoryName, musicInfo.hasLike ? "0" : "1", params);
        }
    };

    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (helper != null) {
                        helper.trackVisibleItems();
                    }

                    // Load more only when the last row is visible, no request is running and pages
                    // remain; e.g. at page 2 of 3 with the bottom row shown, page 3 is requested.
                    int lastVisibleItem = mListLayoutManager.findLastVisibleItemPosition();
                    int totalItemCount = mListLayoutManager.getItemCount();
                    // 判断是否滚动到底部
                    if (lastVisibleItem == (totalItemCount - 1) && !mIsRequesting && mCurrentPage < mTotalPage) {
                        //加载更多功能的代码
                        requestMusicList(mCurrentPage + 1);
                    }
                    break;
            }
        }
    };


    private void stopPlayer() {
        if (MusicPlayManager.getInstance().isPlaying()) {
            MusicPlayManager.getInstance().stop();
        }
    }

    private TrackRecyclerViewHelper helper;
    /**
     * Lets the helper count rows and report visibility by adapter position; a missing adapter is
     * reported as zero rows.
     */
    TrackRecyclerViewHelper.HelperCallback trackCallback = new TrackRecyclerViewHelper.HelperCallback() {
        @Override
        public int getDataSize() {
            if (mMusicAdapter == null) {
                return 0;
            }
            return mMusicAdapter.getItemCount();
        }

        @Override
        public void onTrack(int position) {
            if (mMusicAdapter != null) {
                mMusicAdapter.onTrack(position);
            }
        }
    };

    /**
     * Pages are 1-based: requestData starts at 1 and load-more asks for mCurrentPage + 1.
     */
    private void requestMusicList(int page) {
        if (mIsRequesting) {
            return;
        }
        mIsRequesting = true;
        mDataService.getMusicList(mCategoryId, page, ChannelCodeUtil.getMusicSelectChannelId(params))
                .subscribe(this::handleMusicListResult, this::handleMusicListError);
    }

    final void handleMusicListResult(MusicListTagModel listTagModel) {
        onMusicListResponse(listTagModel);
    }

    final void handleMusicListError(Throwable throwable) {
        onMusicListFailure(throwable);
    }

    private void getMusicUrl() {
        if (mSelectMusic == null) {
            return;
        }
        // Cached URL path skips the network and downloads straight away.
        if (mMusicUrlMap.containsKey(mSelectMusic.musicId)) {
            mSelectMusic.url = mMusicUrlMap.get(mSelectMusic.musicId);
            downLoadMp3File();
        } else {
            // Captured so onMusicUrlResponse can tell whether the reply still belongs to the
            // current selection.
            final MusicInfo musicInfo = mSelectMusic;
            mDataService.getMusicUrl(mSelectMusic.musicId, mSelectMusic.type)
                    .subscribe(result -> handleMusicUrlResult(musicInfo, result), this::handleMusicUrlError);
        }
    }

    final void handleMusicUrlResult(MusicInfo musicInfo, MusicUrlModel musicUrlModel) {
        onMusicUrlResponse(musicInfo, musicUrlModel);
    }

    final void handleMusicUrlError(Throwable throwable) {
        onMusicUrlFailure(throwable);
    }

    private void onMusicListResponse(MusicListTagModel musicListTagModel) {
        mCurrentPage = musicListTagModel.currentPage;
        mTotalPage = musicListTagModel.totalPage;
        // Page 1 means a fresh list, so any preview and selection are dropped, since their
        // positions would point into the old data.
        if (mCurrentPage == 1) {
            stopPlayer();
            mSelectMusic = null;
            mSelectPosition = -1;
            mRecyclerView.scrollToPosition(0);
            mMusicAdapter.setMusics(musicListTagModel.module);
        } else {
            mMusicAdapter.addMusics(musicListTagModel.module);
        }
        // Cleared last, after the adapter update, so load-more can fire again.
        mIsRequesting = false;
    }

    private void onMusicListFailure(Throwable throwable) {
        onRequestFailure();
        mIsRequesting = false;
    }

    private void onMusicUrlResponse(MusicInfo musicInfo, MusicUrlModel musicUrlModel) {
        // The selection was cleared or changed while the URL was loading.
        if (mSelectMusic == null || mSelectPosition == -1 || musicInfo != mSelectMusic) {
            return;
        }
        // An empty URL or musicId shows the error toast and leaves the row selected; musicId is
        // checked because it keys mMusicUrlMap.
        if (TextUtils.isEmpty(musicUrlModel.url) || TextUtils.isEmpty(mSelectMusic.musicId)) {
            Toast.makeText(getActivity(), R.string.tp_loaddata_error_tip, Toast.LENGTH_SHORT).show();
        } else {
            mSelectMusic.url = musicUrlModel.url;
            mMusicUrlMap.put(mSelectMusic.musicId, musicUrlModel.url);
            downLoadMp3File();
        }
    }

    private void onMusicUrlFailure(Throwable throwable) {
        onRequestFailure();
    }

    private void onRequestFailure() {
        Toast.makeText(getActivity(), R.string.tp_loaddata_error_tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        // Clears the selection before stopping playback so returning to the activity shows no
        // stale selected row.
        resetPlayState();
        stopPlayer();
        super.onPause();
        CategoryMusicPageTracker.TRACKER.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CategoryMusicPageTracker.TRACKER.onActivityResume(this, params);
    }

    /**
     * Only acts when the selected row's flag is still set, resetting it to unselected with state 0
     * and clearing both selection fields.
     */
    public void resetPlayState() {
        if (mSelectMusic != null && mSelectPosition != -1) {
            if (mSelectMusic.selected) {
                mSelectMusic.selected = false;
                mSelectMusic.state = 0;
                mMusicAdapter.notifyItemChanged(mSelectPosition);
                mSelectPosition = -1;
                mSelectMusic = null;
            }
        }
    }

    private IAudioPlayListener audioPlayListener = new IAudioPlayListener() {
        @Override
        public void audioPrepared(int position) {

        }

        @Override
        public void audioPlay(int position) {

        }

        @Override
        public void audioPause(int position) {

        }

        @Override
        public void audioComplete(int position) {
            // When a preview ends the row is deselected, so tapping it again starts a new
            // selection rather than toggling off.
            resetPlayState();
        }

        @Override
        public void audioReset(int position) {

        }

        @Override
        public void audioProgress(int position, int duration) {

        }

        @Override
        public void audioReleased(int position) {

        }
    };

    private class LikeRequestListener implements MtopRequestListener<MusicLikeModel> {
        private MusicInfo musicInfo;
        private int position;

        public LikeRequestListener(MusicInfo musicInfo, int position) {
            this.musicInfo = musicInfo;
            this.position = position;
        }

        @Override
        public void onSuccess(MusicLikeModel result) {
            onLikeResult(result);
        }

        @Override
        public void onFailure(MtopResponse response) {
            onRequestFailure();
        }

        @Override
        public void onSystemFailure(MtopResponse response) {
            onRequestFailure();
        }

        /**
         * A false result.result counts as a failure even though the request itself succeeded; on
         * true, hasLike toggles to match the request that was sent.
         */
        public void onLikeResult(MusicLikeModel result) {
            if (result.result) {
                musicInfo.hasLike = musicInfo.hasLike ? false : true;
                mMusicAdapter.notifyItemChanged(position);
            } else {
                onRequestFailure();
            }
        }
    }
}
