/*
 * Shows one page of selectable music in a RecyclerView, either a category's list or the user's
 * liked list, and loads the next page when the user scrolls to the end. Tapping a row selects it,
 * gets its stream URL (kept per music id in memory), downloads the file through the content
 * catalog's cache and plays it; confirming a row hands it to the biz router or returns it to the
 * activity as a result. The scroll listener, the response handlers and the click listeners all
 * share mIsRequesting, mCurrentPage/mTotalPage and the selection pair
 * mSelectPosition/mSelectMusic. lazyInitView must run before any request, and list requests start
 * in initData or, once mIsInit is set, from setCategory and refreshData.
 */
package com.taobao.taopai.business.music2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.taobao.taopai.business.DaggerDownloadableContentComponent;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.music.MusicPlayManager;
import com.taobao.taopai.business.music2.adapter.MusicListAdapter;
import com.taobao.taopai.business.music2.adapter.OnLikeClickListener;
import com.taobao.taopai.business.music2.adapter.OnMusicSelectListener;
import com.taobao.taopai.business.music2.fragment.LazyFragment;
import com.taobao.taopai.business.music2.request.like.MusicLikeModel;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.music2.request.list.MusicListLikeModel;
import com.taobao.taopai.business.music2.request.list.MusicListTagModel;
import com.taobao.taopai.business.music2.request.url.MusicUrlModel;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.base.MtopRequestListener;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.TrackRecyclerViewHelper;
import com.taobao.taopai.dlc.DownloadableContentCatalog;

import java.io.File;
import java.util.HashMap;

import javax.inject.Inject;

import mtopsdk.mtop.domain.MtopResponse;

public class TPSelectMusicFragment extends LazyFragment {

    /**
     * Read from the fragment arguments in lazyInitView; used for the channel id, tracking and the
     * router check.
     */
    private TaopaiParams params;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private MusicListAdapter mMusicAdapter;
    private OnMusicSelectListener mMusicSelectListener;
    private LinearLayoutManager mListLayoutManager;
    private DataService mDataService;
    private boolean mIsInit = false;
    /**
     * -1 means no category has been set; in category mode no list is requested until setCategory
     * supplies one.
     */
    private int mCategoryId = -1;
    /**
     * Guards against overlapping list requests: set in requestMusicList and cleared by every list
     * success and failure handler.
     */
    private boolean mIsRequesting = false;
    /**
     * Both page counters start at -1, so the scroll check -1 < -1 is false and no next page is
     * asked for before the first response arrives.
     */
    private int mCurrentPage = -1;
    private int mTotalPage = -1;
    /**
     * Adapter index of the selected row, or -1 when nothing is selected; kept in step with
     * mSelectMusic.
     */
    private int mSelectPosition = -1;
    private String categoryName = "推荐";
    /**
     * Chooses the liked list over the category list, and makes an unlike remove the row instead of
     * redrawing it.
     */
    private boolean mIsLike = false;
    private OnLikeClickListener mLikeClickListener;
    private TrackRecyclerViewHelper helper;

    /**
     * Injected in onCreate; its cache downloads the selected music file.
     */
    @Inject
    DownloadableContentCatalog catalog;



    private MusicInfo mSelectMusic;

    private MtopRequestListener<MusicListLikeModel> mLikeListRequestListener = new MtopRequestListener<MusicListLikeModel>() {
        @Override
        public void onSuccess(MusicListLikeModel response) {
            onLikeListSuccess(response);
        }

        @Override
        public void onFailure(MtopResponse response) {
            onRequestFailure();
            mIsRequesting = false;
        }

        @Override
        public void onSystemFailure(MtopResponse response) {
            onRequestFailure();
            mIsRequesting = false;
        }

        // Page 1 replaces the whole list, so the old selection and playback are dropped and the
        // list scrolls to the top; later pages are appended.
        public void onLikeListSuccess(MusicListLikeModel response) {
            mCurrentPage = response.pageNo;
            mTotalPage = response.maxPage;
            if (mCurrentPage == 1) {
                stopPlayer();
                mSelectMusic = null;
                mSelectPosition = -1;
                mRecyclerView.scrollToPosition(0);
                mMusicAdapter.setMusics(response.model);
            } else {
                mMusicAdapter.addMusics(response.model);
            }
            mIsRequesting = false;
            refreshEmptyView();
        }
    };
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (helper != null) {
                        helper.onScrollIdle();
                    }
                    // load the next page once the last item is visible
                    int lastVisibleItemPosition = mListLayoutManager.findLastVisibleItemPosition();
                    // Example: 20 rows, last visible index 19 == 20 - 1, no request pending, page
                    // 1 < total 3, so page 2 is requested.
                    if (lastVisibleItemPosition == mListLayoutManager.getItemCount() - 1 && !mIsRequesting && mCurrentPage < mTotalPage) {
                        requestMusicList(mCurrentPage + 1);
                    }
                    break;
            }
        }
    };
    /**
     * Maps music id to stream URL; filled only from non-empty responses and lives as long as this
     * fragment.
     */
    private HashMap<String, String> mMusicUrlMap = new HashMap<>();

    public TPSelectMusicFragment() {
        // State is set to 1 on selection, 2 once the file is downloaded and 0 when the row is
        // deselected.
        mMusicSelectListener = new OnMusicSelectListener() {
            @Override
            public void itemSelected(int position, MusicInfo musicInfo) {
                // The player is stopped first, so the previous track stops even when the same row
                // is toggled off.
                stopPlayer();
                if (mSelectPosition == position) {
                    mSelectPosition = -1;
                    mSelectMusic = null;
                    musicInfo.selected = false;
                    musicInfo.state = 0;
                    mMusicAdapter.notifyItemChanged(position);
                    return;
                } else if (mSelectPosition != -1) {
                    mMusicAdapter.getMusicInfo(mSelectPosition).selected = false;
                    mMusicAdapter.getMusicInfo(mSelectPosition).state = 0;
                    mMusicAdapter.notifyItemChanged(mSelectPosition);
                }
                musicInfo.selected = true;
                musicInfo.state = 1;
                mMusicAdapter.notifyItemChanged(position);
                mSelectPosition = position;
                mSelectMusic = musicInfo;
                // Must come after mSelectMusic is set, since getMusicUrl reads the current
                // selection.
                getMusicUrl();
            }

            @Override
            public void musicSelected(int position, MusicInfo musicInfo) {
                // Goes to the "musicRecord" step through the router when it is enabled for this
                // scene; otherwise sets the activity result and finishes the activity.
                if (OrangeUtil.isBizRouterEnabled(params.bizScene, getContext().getApplicationContext())
                        && ((TPControllerInstance.getAdapter(getActivity()).hasScene()))) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("music_info", musicInfo);
                    bundle.putString("selected_category_name", categoryName);
                    TPControllerInstance.getAdapter(getActivity()).next(bundle, "musicRecord");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("music_info", musicInfo);
                    intent.putExtra("selected_category_name", categoryName);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        };
        mLikeClickListener = new OnLikeClickListener() {

            @Override
            public void onLikeClick(int position, MusicInfo musicInfo) {
                // The listener keeps the row and position from click time, so the result updates
                // that row.
                LikeRequestListener listener = new LikeRequestListener(musicInfo, position);
                if (musicInfo.hasLike) {
                    mDataService.unlikeMusic(listener, musicInfo.musicId, musicInfo.type);
                } else {
                    mDataService.likeMusic(listener, musicInfo.musicId, musicInfo.type);
                }

                // Sends "1" for a like and "0" for an unlike; hasLike still holds its old value
                // here because it flips only in onLikeSuccess.
                TPUTUtil.SelectMusic.trackCollection(musicInfo.musicId, categoryName, musicInfo.hasLike ? "0" : "1" , params);
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.taopai_music_page;
    }

    @Override
    protected void initData() {
        // The liked list loads at once; a category list loads only if a category was already set,
        // otherwise setCategory will load it later.
        if (mIsLike) {
            requestMusicList(1);
        } else {
            if (mCategoryId != -1) {
                requestMusicList(1);
            }
        }
        mIsInit = true;
    }

    @Override
    public void lazyInitView(View rootView, Bundle savedInstanceState) {
        // Expects the TaopaiParams under "taopai_enter_param"; the cast below needs the layout to
        // give the RecyclerView a LinearLayoutManager.
        params = (TaopaiParams) getArguments().getSerializable("taopai_enter_param");
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.music_page_recycleview);
        mEmptyView = rootView.findViewById(R.id.empty_view);
        mMusicAdapter = new MusicListAdapter(params, MusicListAdapter.TYPE_MUSIC);
        mMusicAdapter.setMusicSelectListener(mMusicSelectListener);
        mMusicAdapter.setLikeClickListener(mLikeClickListener);
        mListLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.setAdapter(mMusicAdapter);
        mRecyclerView.addOnScrollListener(mScrollListener);
        // Turns off item animations, so notifyItemChanged redraws rows at once.
        mRecyclerView.setItemAnimator(null);
        mDataService = DataService.getInstance(getContext());

        // Created after the scroll listener is added, which is why the listener checks helper for
        // null.
        helper = new TrackRecyclerViewHelper(mMusicAdapter, mListLayoutManager, mRecyclerView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects catalog; this must happen before any download in downLoadMp3File.
        DaggerDownloadableContentComponent.builder()
                .setContext(getContext())
                .setParams(new TaopaiParams())
                .get()
                .inject(this);
    }

    @Override
    public void onPause() {
        // Clears the selection before stopping playback, so no row shows as selected when the page
        // comes back.
        resetPlayState();
        stopPlayer();
        super.onPause();
    }

    public void resetPlayState() {
        // Acts only when a row is selected; otherwise it changes nothing.
        if (mSelectMusic != null && mSelectPosition != -1 && mSelectMusic.selected) {
            mSelectMusic.selected = false;
            mSelectMusic.state = 0;
            mMusicAdapter.notifyItemChanged(mSelectPosition);
            mSelectPosition = -1;
            mSelectMusic = null;
        }
    }

    /**
     * Reloads page 1 only after initData has run; before that, initData does the first load.
     */
    public void refreshData() {
        if (mIsInit) {
            if (mIsLike) {
                requestMusicList(1);
            } else {
                if (mCategoryId != -1) {
                    requestMusicList(1);
                }
            }
        }
    }

    private void stopPlayer() {
        if (MusicPlayManager.getInstance().isPlaying()) {
            MusicPlayManager.getInstance().stop();
        }
    }

    /**
     * Before init this only stores the id for initData; after init it loads page 1 of the new
     * category.
     */
    public void setCategory(int categoryId) {
        mCategoryId = categoryId;
        if (mIsInit) {
            requestMusicList(1);
        }
    }

    /**
     * Only stored; it takes effect on the next request, so it must be set before initData to load
     * the liked list.
     */
    public void setLike(boolean like) {
        mIsLike = like;
    }

    /**
     * A call made while another request is pending is dropped, including a page-1 reload.
     */
    private void requestMusicList(int page) {
        if (mIsRequesting) {
            return;
        }
        mIsRequesting = true;
        if (mIsLike) {
            mDataService.requestLikeMusicList(mLikeListRequestListener, page, ChannelCodeUtil.getMusicSelectChannelId(params));
        } else {
            mDataService.getMusicList(mCategoryId, page, ChannelCodeUtil.getMusicSelectChannelId(params)).subscribe(this::onMusicListResponse, this::onMusicListFailure);
        }
    }

    private void onMusicListResponse(MusicListTagModel response) {
        // Same page handling as onLikeListSuccess, with the category response's field names.
        mCurrentPage = response.currentPage;
        mTotalPage = response.totalPage;
        if (mCurrentPage == 1) {
            stopPlayer();
            mSelectMusic = null;
            mSelectPosition = -1;
            mRecyclerView.scrollToPosition(0);
            mMusicAdapter.setMusics(response.module);
        } else {
            mMusicAdapter.addMusics(response.module);
        }
        mIsRequesting = false;
        refreshEmptyView();
    }


    /**
     * The page counters are left unchanged, so the next idle scroll at the end asks for the same
     * page again.
     */
    private void onMusicListFailure(Throwable throwable) {
        onRequestFailure();
        mIsRequesting = false;
    }

    private void refreshEmptyView() {
        if (mMusicAdapter.getItemCount() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * A cached URL goes straight to download; otherwise the URL is fetched, and the current
     * selection is captured so that a late response can be checked against it.
     */
    private void getMusicUrl() {
        if (mSelectMusic == null) {
            return;
        }
        if (mMusicUrlMap.containsKey(mSelectMusic.musicId)) {
            mSelectMusic.url = mMusicUrlMap.get(mSelectMusic.musicId);
            downLoadMp3File();
        } else {
            MusicInfo musicInfo = mSelectMusic;
            mDataService.getMusicUrl(mSelectMusic.musicId, mSelectMusic.type).subscribe(response -> onMusicUrlResponse(musicInfo, response), this::onMusicUrlFailure);
        }
    }

    private void downLoadMp3File() {
        MusicInfo musicInfo = mSelectMusic;
        // The callback gets either a file or an error; a null file is treated as failure.
        catalog.getCache().addFileToCache(7, musicInfo.musicId, musicInfo.url)
                .subscribe((file, throwable) -> {
                    if (file != null) {
                        onMusicDownloadSuccess(musicInfo, file);
                    } else {
                        onMusicDownloadFailure(musicInfo, throwable);
                    }
                });
    }

    private void onMusicDownloadSuccess(MusicInfo musicInfo, File file) {
        // ignore results for a music that is no longer selected
        if (mSelectMusic == null || mSelectPosition == -1 || musicInfo != mSelectMusic) {
            return;
        }
        // State 2 and filePath are set before the redraw, so the row shows the loaded state; the
        // file then plays with this row's position.
        mSelectMusic.state = 2;
        mSelectMusic.filePath = file.getAbsolutePath();

        mMusicAdapter.notifyItemChanged(mSelectPosition);
        MusicPlayManager.getInstance().play(mSelectMusic.filePath, false, mSelectPosition);
    }

    private void onMusicDownloadFailure(MusicInfo musicInfo, Throwable throwable) {
        // The toast shows only if this music is still the selected one.
        if (musicInfo == mSelectMusic) {
            Toast.makeText(getContext(), R.string.tp_loaddata_error_tip, Toast.LENGTH_SHORT).show();
        }
    }

    private void onMusicUrlResponse(MusicInfo musicInfo, MusicUrlModel response) {
        // If the selection was cleared or changed while the request was pending, the URL is
        // neither used nor cached.
        if (mSelectMusic == null || mSelectPosition == -1 || musicInfo != mSelectMusic) {
            return;
        }
        // A blank URL or music id neither caches nor downloads anything; only an error toast is
        // shown.
        if (!TextUtils.isEmpty(response.url) && !TextUtils.isEmpty(mSelectMusic.musicId)) {
            mSelectMusic.url = response.url;
            mMusicUrlMap.put(mSelectMusic.musicId, response.url);
            downLoadMp3File();
        } else {
            Toast.makeText(getContext(), R.string.tp_loaddata_error_tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the success path, this does not check whether the music is still selected.
     */
    private void onMusicUrlFailure(Throwable throwable) {
        onRequestFailure();
    }

    /**
     * getContext can be null once the fragment is detached; the empty view is refreshed either
     * way.
     */
    private void onRequestFailure() {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, R.string.tp_loaddata_error_tip, Toast.LENGTH_SHORT).show();
        }
        refreshEmptyView();
    }

    /**
     * Handles one like or unlike request for the row and position captured at click time.
     */
    private class LikeRequestListener implements MtopRequestListener<MusicLikeModel> {

        private MusicInfo musicInfo;
        private int position;

        public LikeRequestListener(MusicInfo musicInfo, int position) {
            this.musicInfo = musicInfo;
            this.position = position;
        }

        @Override
        public void onSuccess(MusicLikeModel response) {
            onLikeSuccess(response);
        }

        @Override
        public void onFailure(MtopResponse response) {
            onRequestFailure();
        }

        @Override
        public void onSystemFailure(MtopResponse response) {
            onRequestFailure();
        }

        public void onLikeSuccess(MusicLikeModel response) {
            // A false result counts as failure and leaves hasLike unchanged.
            if (response.result) {
                musicInfo.hasLike = !musicInfo.hasLike;
                if (!mIsLike) {
                    mMusicAdapter.notifyItemChanged(position);
                } else {
                    // In the liked list an unlike removes the row, and rows after it move up by
                    // one.
                    if (!musicInfo.hasLike) {
                        mMusicAdapter.removeMusic(musicInfo);
                        // Example: selection at 5, row 2 removed, the selected music now sits at
                        // 4, so mSelectPosition becomes 4; only the slot just before is checked.
                        if (mSelectPosition > 0 && mMusicAdapter.getMusicInfo(mSelectPosition - 1) == mSelectMusic) {
                            mSelectPosition--;
                        }
                    }
                }
            } else {
                onRequestFailure();
            }
            // Shows the empty view once the last liked row has been removed.
            refreshEmptyView();
        }
    }

}
