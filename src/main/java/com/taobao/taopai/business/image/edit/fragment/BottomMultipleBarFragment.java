/*
 * Shows a bottom tab bar (filter, sticker, edit) above one shared container in which at most one
 * of three child panels is shown at a time. Tapping a tab logs a click statistic and runs one
 * transaction that adds the panel if needed, hides the other two and shows it. Each tab's selected
 * state follows the panels' hidden-change callbacks. The panel to open first is chosen by mFlag:
 * onViewCreated, or setShowFlag once the view exists, posts a message to FragmentHandler, which
 * reads the flag when it handles the message. The params read in onViewCreated are used by
 * setupView and the show methods, so these depend on the view having been created.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.ArrayMap;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.image.external.FlowUtils;
import com.taobao.taopai.business.util.TPUTUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.Map;

public class BottomMultipleBarFragment extends BaseFragment implements
        View.OnClickListener, BaseFragment.OnHiddenChangedListener {
    private TextView mTextFilter;
    private TextView mTextSticker;
    private TextView mTextEdit;

    /**
     * The child panels are created along with this fragment, so callers can use the getters to
     * configure them (for example their listeners) before any of them is added.
     */
    private BottomEditPanelFragment mBottomEditPanelFragment = new BottomEditPanelFragment();
    private BottomFilterFragment mBottomFilterFragment = new BottomFilterFragment();
    private BottomPasterFragment mBottomPasterFragment = new BottomPasterFragment();

    private View.OnClickListener mOnCloseClickListener;

    public static final int FLAG_NONE = -1;
    public static final int FLAG_FILTER = 1;
    public static final int FLAG_STICKER = 2;
    public static final int FLAG_EDIT = 3;

    /**
     * With the default FLAG_NONE the handler matches no case, so no panel opens on its own.
     */
    private int mFlag = FLAG_NONE;

    /**
     * Lets setShowFlag know whether it can post a switch now. Before the view exists, it only
     * stores the flag, and onViewCreated posts the switch later.
     */
    private boolean mIsViewCreated = false;

    private Config mConfig;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FLAG_NONE, FLAG_FILTER, FLAG_STICKER, FLAG_EDIT})
    public @interface Flag {

    }

    /**
     * Handler() binds to the looper of the thread that constructs this fragment, so switches run
     * on that thread.
     */
    private Handler mHandler = new FragmentHandler(this);

    private LinearLayout mMultiplelayout;
    private TaopaiParams params;

    public BottomMultipleBarFragment() {
        // The config is read once, when the fragment is constructed, and then decides which tabs
        // setupView reveals.
        mConfig = Pissarro.getInstance().getConfig();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.taopai_bottom_multiple_bar;
    }

    /**
     * Hands this fragment's arguments to the filter and sticker panels; the sticker panel reads
     * its params from them. The close listener is copied into the children here, so
     * setOnCloseClickListener must be called before the view is created to take effect.
     */
    private void setup(View view) {
        setupView(view);

        mBottomFilterFragment.setOnHiddenChangedListener(this);
        mBottomEditPanelFragment.setOnHiddenChangedListener(this);
        mBottomPasterFragment.setOnHiddenChangedListener(this);

        mBottomFilterFragment.setArguments(getArguments());
        mBottomPasterFragment.setArguments(getArguments());

        mBottomFilterFragment.setOnCloseClickListener(mOnCloseClickListener);
        mBottomEditPanelFragment.setOnCloseClickListener(mOnCloseClickListener);
        mBottomPasterFragment.setOnCloseClickListener(mOnCloseClickListener);
    }

    private void setupView(View view) {
        View filterLayout = view.findViewById(R.id.filter);
        filterLayout.setOnClickListener(this);
        // Tabs are only ever made visible here, never hidden, so a disabled tab keeps whatever
        // visibility the layout gives it.
        if (mConfig.isFilterEnabled()) {
            filterLayout.setVisibility(View.VISIBLE);
        }

        View stickerLayout = view.findViewById(R.id.sticker);
        stickerLayout.setOnClickListener(this);
        if (mConfig.isStickerEnabled()) {
            stickerLayout.setVisibility(View.VISIBLE);
        }

        View editLayout = view.findViewById(R.id.edit);
        editLayout.setOnClickListener(this);
        mMultiplelayout = (LinearLayout) view.findViewById(R.id.multiple_layout);
        if (params.isOnionBizType()) {
            mMultiplelayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.taopai_onion_top_corner));
        }
        if (mConfig.isEditPanelEnabled()) {
            // The edit tab appears only when the edit panel is enabled and either the onion option
            // is on in an onion flow, or the current flow is an edit flow.
            if (mConfig.isOnionEnabled() && FlowUtils.isOnionFlow()) {
                editLayout.setVisibility(View.VISIBLE);
            } else if (FlowUtils.isEditFlow()) {
                editLayout.setVisibility(View.VISIBLE);
            }
        }

        mTextFilter = (TextView) view.findViewById(R.id.text_filter);
        mTextSticker = (TextView) view.findViewById(R.id.text_sticker);
        mTextEdit = (TextView) view.findViewById(R.id.text_edit);

    }

    public BottomEditPanelFragment getEditPanelFragment() {
        return mBottomEditPanelFragment;
    }

    public BottomFilterFragment getFilterFragment() {
        return mBottomFilterFragment;
    }

    public BottomPasterFragment getPasterFragment() {
        return mBottomPasterFragment;
    }


    @SuppressLint("CommitTransaction")
    private FragmentTransaction getTransaction() {
        // Returns null while detached from an activity; the show methods then return without
        // changing anything.
        if (getActivity() != null) {
            return getActivity().getSupportFragmentManager().beginTransaction();
        }
        return null;
    }

    /**
     * 前往添加或显示{@link BottomFilterFragment}界面
     */
    public void showOrHideFilterFragment() {
        // For the onion business type, the bar height changes with the panel: the filter and edit
        // panels use the normal height and the sticker panel uses the taller onion height.
        if (params.isOnionBizType()) {
            LayoutParams layoutParams = (LayoutParams) mMultiplelayout.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.taopai_paster_height_normal);
            mMultiplelayout.setLayoutParams(layoutParams);
        }
        FragmentTransaction tx = getTransaction();
        if (tx == null)
            return;
        // When the panel is already visible, nothing is queued, and the commit below applies an
        // empty transaction.
        if (!mBottomFilterFragment.isVisible()) {
            if (!mBottomFilterFragment.isAdded()) {
                tx.add(R.id.fragment_container, mBottomFilterFragment);
            }
            tx.hide(mBottomEditPanelFragment)
                    .hide(mBottomPasterFragment)
                    .show(mBottomFilterFragment);
        }

        // Allowing state loss lets this run even after the activity has saved its state; such a
        // change may not survive a restore.
        tx.commitAllowingStateLoss();
    }


    /**
     * 前往添加或显示{@link BottomPasterFragment}界面
     */
    private void showOrHideStickerFragment() {
        if (params.isOnionBizType()) {
            LayoutParams layoutParams = (LayoutParams) mMultiplelayout.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.taopai_paster_height_onion);
            mMultiplelayout.setLayoutParams(layoutParams);
        }
        FragmentTransaction tx = getTransaction();
        if (tx == null)
            return;

        if (!mBottomPasterFragment.isVisible()) {
            if (!mBottomPasterFragment.isAdded()) {
                tx.add(R.id.fragment_container, mBottomPasterFragment);
            }
            tx.hide(mBottomFilterFragment)
                    .hide(mBottomEditPanelFragment)
                    .show(mBottomPasterFragment);
        }

        tx.commitAllowingStateLoss();
    }

    /**
     * 前往添加或显示{@link BottomEditPanelFragment}界面
     */
    private void showOrHideEditPanelFragment() {
        if (params.isOnionBizType()) {
            LayoutParams layoutParams = (LayoutParams) mMultiplelayout.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.taopai_paster_height_normal);
            mMultiplelayout.setLayoutParams(layoutParams);
        }
        FragmentTransaction tx = getTransaction();
        if (tx == null)
            return;
        if (!mBottomEditPanelFragment.isVisible()) {
            if (!mBottomEditPanelFragment.isAdded()) {
                tx.add(R.id.fragment_container, mBottomEditPanelFragment);
            }
            tx.hide(mBottomFilterFragment)
                    .hide(mBottomPasterFragment)
                    .show(mBottomEditPanelFragment);
        }

        tx.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The same business scene and type pairs go with each of the three tab clicks.
        Map<String, String> args = new ArrayMap<>();
        args.put("biz_scene", Pissarro.getInstance().getConfig().getBizScene());
        args.put("biz_type", Pissarro.getInstance().getConfig().getBizType());
        if (i == R.id.filter) {
            Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Filter", TPUTUtil.toKeyValueArray(args));
            showOrHideFilterFragment();
        } else if (i == R.id.sticker) {
            Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Sticker", TPUTUtil.toKeyValueArray(args));
            showOrHideStickerFragment();
        } else if (i == R.id.edit) {
            Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Edit", TPUTUtil.toKeyValueArray(args));
            showOrHideEditPanelFragment();
        }
    }

    @Override
    public void onHiddenChanged(Fragment fragment, boolean hidden) {
        // Finds which child changed by identity and selects its tab text while that child is
        // shown, for example hiding the filter panel clears the filter tab's selected state.
        if (fragment == mBottomFilterFragment) {
            mTextFilter.setSelected(!hidden);
        } else if (fragment == mBottomEditPanelFragment) {
            mTextEdit.setSelected(!hidden);
        } else if (fragment == mBottomPasterFragment) {
            mTextSticker.setSelected(!hidden);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setup, because setupView reads params straight away.
        params = (TaopaiParams) getArguments().getSerializable("pissaro_taopai_param");
        setup(view);
        mIsViewCreated = true;
        // Posting instead of calling directly defers the first panel switch until after
        // onViewCreated has returned.
        Message msg = Message.obtain();
        msg.what = FragmentHandler.SWITCHOVER_FRAGMENT;
        mHandler.sendMessage(msg);
    }

    /**
     * set click listener
     */
    public void setOnCloseClickListener(View.OnClickListener onClickListener) {
        mOnCloseClickListener = onClickListener;
    }

    /**
     * Calling this several times before the message is handled still opens only the last flag's
     * panel, because the handler reads mFlag at handling time.
     */
    public void setShowFlag(@Flag int flag) {
        this.mFlag = flag;
        if (mIsViewCreated) {
            Message msg = Message.obtain();
            msg.what = FragmentHandler.SWITCHOVER_FRAGMENT;
            mHandler.sendMessage(msg);
        }
    }

    public static class FragmentHandler extends Handler {
        public static final int SWITCHOVER_FRAGMENT = 100;

        /**
         * A weak reference keeps a queued message from holding the fragment in memory; if the
         * fragment has been collected, the message is dropped.
         */
        private WeakReference<BottomMultipleBarFragment> fragmentRef;

        public FragmentHandler(BottomMultipleBarFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BottomMultipleBarFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            switch (msg.what) {
                case SWITCHOVER_FRAGMENT:
                    switch (fragment.mFlag) {
                        case FLAG_FILTER:
                            fragment.showOrHideFilterFragment();
                            break;

                        case FLAG_STICKER:
                            fragment.showOrHideStickerFragment();
                            break;

                        case FLAG_EDIT:
                            fragment.showOrHideEditPanelFragment();
                            break;
                    }
            }
        }
    }
}
