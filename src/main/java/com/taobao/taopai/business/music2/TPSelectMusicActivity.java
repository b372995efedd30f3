/*
 * Runs the music selection screen. onCreate reads TaopaiParams from the intent, builds the views
 * and requests music categories for the channel id. The first category returned drives the
 * recommend tab, and the remaining categories fill a four-column grid. Tapping a category opens a
 * detail page with request code 5, and a successful result from that page is passed back to this
 * activity's caller before the activity finishes. A ViewPager holds the recommend and favorite
 * fragments, and the shared MusicPlayManager listener is registered only between onResume and
 * onPause.
 */
package com.taobao.taopai.business.music2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.ShareBaseActivity;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.music.IAudioPlayListener;
import com.taobao.taopai.business.music.MusicPlayManager;
import com.taobao.taopai.business.music2.adapter.MusicCategoryAdapter;
import com.taobao.taopai.business.music2.adapter.MusicFragmentAdapter;
import com.taobao.taopai.business.music2.adapter.OnCategorySelectListener;
import com.taobao.taopai.business.music2.request.category.MusicCategoryModel;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.ut.MusicPageTracker;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.ScreenUtils;
import com.taobao.taopai.business.util.TPUTUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class TPSelectMusicActivity extends ShareBaseActivity {
    /**
     * Reads the chosen track from a result intent under the "music_info" key; data must not be
     * null.
     */
    public static MusicInfo getMusicInfo(Intent data) {
        return (MusicInfo) data.getSerializableExtra("music_info");
    }

    private TabLayout     tabLayout;
    private ImageView closeButton;
    /**
     * 推荐与收藏页tab切换的viewpager
     */
    private ViewPager     mViewPager;
    /**
     * Both fragments receive the same intent extras and differ only in the flag passed to setLike.
     */
    private TPSelectMusicFragment recommendFragment, favoriteFragment;
    private TaopaiParams params;

    /**
     * Updated in onPageSelected so that onResume refreshes whichever page is showing.
     */
    private int currentPageIndex = 0;

    private Context mContext;

    private DataService mDataService;

    private CompositeDisposable disposable;

    private RecyclerView categoryList;
    private TextView typeTipView;

    /**
     * Sends the category name, tag and launch params to the detail page. Request code 5 is the one
     * onActivityResult matches, so a pick made there comes back through this activity.
     */
    private OnCategorySelectListener categorySelectListener = new OnCategorySelectListener() {
        @Override
        public void categorySelected(int position, MusicCategoryModel.CategoryInfo category) {
            // 跳转到子类详情页
            Bundle bundle = new Bundle();
            bundle.putString("name", category.name);
            bundle.putSerializable("categoryId", category.tag);
            bundle.putSerializable("taopai_enter_param",params);TPControllerInstance.getAdapter(TPSelectMusicActivity.this).nextTo(PageUrlConstants.otherMusicUrl, bundle, 5, "musicDetail");
            TPUTUtil.SelectMusic.trackMusicClass(category.name, params);
        }
    };

    /**
     * Reads the "selected_category_name" extra from a result intent.
     */
    public static String getSelectedCategoryName(Intent data) {
        return (String) data.getSerializableExtra("selected_category_name");
    }

    private MusicCategoryAdapter categoryAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The service and the disposable container are created before any request, so requestData
        // can add to the container and onDestroy can dispose it.
        mDataService = DataService.getInstance(this);
        disposable = new CompositeDisposable();
        mContext = this;
        super.onCreate(savedInstanceState);
        // When params stays null, ChannelCodeUtil falls back to channel 1.
        if (getIntent() != null) {
            params = (TaopaiParams) getIntent().getSerializableExtra("taopai_enter_param");

        }
        // The layout must be set before initViews looks up views. initViews must run before
        // requestData, because the result handler uses categoryAdapter, recommendFragment and
        // tabLayout.
        setContentView(R.layout.taopai_select_music_activity);
        initViews();
        initListeners();
        requestData();
    }

    private void requestData() {
        // The subscription is kept in the composite so onDestroy can cancel a request that is
        // still pending.
        Disposable categoryRequest = mDataService.requestMusicCategories(ChannelCodeUtil.getMusicSelectChannelId(params))
                     .subscribe(res -> onCategoryResult(res), err -> onCategoryError(err));
        disposable.add(categoryRequest);
    }

    final void onCategoryResult(MusicCategoryModel result) {
        onCategoriesLoaded(result);
    }

    final void onCategoryError(Throwable err) {
        onLoadFailed(err);
    }

    private void onLoadFailed(Throwable err) {
        onRequestFailure();
    }

    private void onCategoriesLoaded(MusicCategoryModel result) {
        // A result that arrives after onDestroy has disposed the composite is dropped.
        if (disposable.isDisposed()) {
            return;
        }
        // An empty category list counts as a failure. For categories [A, B, C], A's tag goes to
        // the recommend fragment, tab 0 is titled with A's name plus a suffix, and the grid shows
        // [B, C].
        if (result.result.size() > 0) {
            int category = result.result.get(0)
                                   .tag;
            String name = result.result.get(0).name;
            List<MusicCategoryModel.CategoryInfo> datas = result.result;
            // datas is the same list object as result.result, so this removal changes what the
            // grid receives. A single category is kept, so it is both recommended and shown in the
            // grid.
            if (datas.size() > 1) {
                datas.remove(0);
            }
            categoryAdapter.updateCategories(result.result);
            recommendFragment.setCategory(category);
            tabLayout.getTabAt(0).setText(name+"歌曲");
        }
        else {
            // The null throwable is never read, because onLoadFailed only shows the toast.
            onLoadFailed(null);
        }
    }

    private void onRequestFailure() {
        Toast.makeText(TPSelectMusicActivity.this, R.string.tp_loaddata_error_tip, Toast.LENGTH_SHORT).show();
    }

    private void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.btnClose);

        categoryList = (RecyclerView) findViewById(R.id.music_category);
        tabLayout = (TabLayout) findViewById(R.id.music_tabs);
        // Category cells sit four per row, with 5 dp of spacing converted to pixels for the
        // device.
        GridLayoutManager layoutManager = new GridLayoutManager(TPSelectMusicActivity.this, 4);
        categoryList.setLayoutManager(layoutManager);
        categoryList.addItemDecoration(new CategoryDecoration(ScreenUtils.dip2px(this, 5.0F)));
        typeTipView = (TextView) findViewById(R.id.music_type_tip);
        typeTipView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        categoryAdapter = new MusicCategoryAdapter();
        categoryAdapter.setCategorySelectListener(categorySelectListener);
        categoryList.setAdapter(categoryAdapter);


        mViewPager = (ViewPager) findViewById(R.id.music_viewpager);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        MusicFragmentAdapter pagerAdapter = new MusicFragmentAdapter(getSupportFragmentManager());
        recommendFragment = new TPSelectMusicFragment();
        recommendFragment.setArguments(getIntent().getExtras());
        recommendFragment.setLike(false);
        favoriteFragment = new TPSelectMusicFragment();
        favoriteFragment.setArguments(getIntent().getExtras());
        favoriteFragment.setLike(true);
        pagerAdapter.addFragment(recommendFragment);
        pagerAdapter.addFragment(favoriteFragment);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages attached, so switching tabs does not recreate either
        // fragment.
        mViewPager.setOffscreenPageLimit(2);
        // setupWithViewPager creates the tabs from the adapter, so the tab texts can only be set
        // afterwards. Tab 0's text is replaced once categories load.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setSelectedTabIndicatorHeight(4);
        tabLayout.setTabTextColors(Color.parseColor("#80ffffff"), Color.parseColor("#ffffffff"));
        tabLayout.getTabAt(0).setText("推荐歌曲");
        tabLayout.getTabAt(1).setText("我的收藏");
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Playback started on the previous page is stopped, then the newly shown page reloads
            // its list.
            stopPlayer();
            if (position == 0) {
                recommendFragment.refreshData();
            } else {
                favoriteFragment.refreshData();
            }
            currentPageIndex = position;
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The detail page's intent is forwarded unchanged, so callers read it with
            // getMusicInfo.
            case 5:

                TPSelectMusicActivity.this.setResult(RESULT_OK, data);
                TPSelectMusicActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicPageTracker.TRACKER.onActivityResume(this, params);
        // The null checks cover a resume that happens before the fragments exist.
        if (currentPageIndex == 0) {
            if (recommendFragment != null) {
                recommendFragment.refreshData();
            }
        } else {
            if (favoriteFragment != null) {
                favoriteFragment.refreshData();
            }
        }
        // The player is a shared singleton, so the listener is set only while this screen is in
        // front and is cleared in onPause.
        MusicPlayManager.getInstance()
                          .setListener(audioPlayListener);
    }


    @Override
    protected void onPause() {
        MusicPlayManager.getInstance()
                          .setListener(null);
        MusicPageTracker.TRACKER.onActivityPause(this);
        super.onPause();
    }

    private void stopPlayer() {
        if (MusicPlayManager.getInstance()
                              .isPlaying()) {
            MusicPlayManager.getInstance().stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the shared player is released.
        disposable.dispose();
        MusicPlayManager.getInstance()
                          .release();
        super.onDestroy();
    }

    /**
     * Of all the callbacks, only audioComplete acts.
     */
    private IAudioPlayListener audioPlayListener = new IAudioPlayListener() {

        @Override
        public void audioReset(int location) {

        }

        @Override
        public void audioReleased(int location) {

        }

        @Override
        public void audioProgress(int progress, int totalDuration) {

        }

        @Override
        public void audioPrepared(int location) {

        }

        @Override
        public void audioPlay(int location) {
        }

        @Override
        public void audioPause(int location) {


        }

        @Override
        public void audioComplete(int location) {
            // Both fragments clear their play state whichever page is showing.
            recommendFragment.resetPlayState();
            favoriteFragment.resetPlayState();
        }

    };
}
