/*
 * Same bottom tool row as BottomAdsorbFragment, but inflated from a white-background layout, with
 * identical button ids, config checks, statistics names and type codes. onViewCreated reveals the
 * buttons per config flag. Taps are reported to a BottomAdsorbFragment.OnBottomClickListener, so
 * one listener implementation can serve both fragments. Until a listener is set, taps do nothing.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.util.TPUTUtil;

import java.util.Map;

/**
 * 底部吸附相应按钮，白色背景
 */

public class BottomAdsorbWhiteFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Same numbers as the BottomAdsorbFragment constants, so a shared listener receives identical
     * values from either fragment.
     */
    public static final int TYPE_FILTER = 1;
    //滤镜

    public static final int TYPE_STICKER = 2;
    //贴纸

    public static final int TYPE_EDIT = 3;
    //编辑

    public static final int TYPE_TAG = 4;
    //标签

    public static final int TYPE_GOODS = 5;
    //商品

    public static final int TYPE_CUT = 6;
    //裁剪

    private BottomAdsorbFragment.OnBottomClickListener mOnBottomClickListener;

    /**
     * Captured when the fragment is constructed and used only for the visibility flags. onClick
     * asks the Pissarro singleton again on each tap.
     */
    private Config mConfig = Pissarro.getInstance().getConfig();
    @Override
    public int getLayoutResId() {
        return R.layout.taopai_bottom_adsorb_white_fragment;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // A missing listener skips both the statistics event and the dispatch.
        if (null != mOnBottomClickListener) {
            // A fresh map for each tap, carrying only the business scene and type from the current
            // config.
            Map<String, String> pageProperties = new ArrayMap<>();
            pageProperties.put("biz_scene", Pissarro.getInstance().getConfig().getBizScene());
            pageProperties.put("biz_type", Pissarro.getInstance().getConfig().getBizType());
            int id = v.getId();
            // Filter, sticker, edit and tag each log a Page_TaoAlbumEdit button event before
            // forwarding. An id that matches none of the six buttons is ignored.
            if (id == R.id.bottom_filter) {
                Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Filter", TPUTUtil.toKeyValueArray(pageProperties));
                mOnBottomClickListener.onBottomClick(TYPE_FILTER);
            } else if (id == R.id.bottom_sticker) {
                Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Sticker", TPUTUtil.toKeyValueArray(pageProperties));
                mOnBottomClickListener.onBottomClick(TYPE_STICKER);
            } else if (id == R.id.bottom_edit) {
                Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Edit", TPUTUtil.toKeyValueArray(pageProperties));
                mOnBottomClickListener.onBottomClick(TYPE_EDIT);
            } else if (id == R.id.bottom_tag) {
                Pissarro.getInstance().getStatistic().buttonClicked("Page_TaoAlbumEdit", "Tag", TPUTUtil.toKeyValueArray(pageProperties));
                mOnBottomClickListener.onBottomClick(TYPE_TAG);
            } else if (id == R.id.bottom_goods) {
                // Goods and cut are forwarded without a statistics event.
                mOnBottomClickListener.onBottomClick(TYPE_GOODS);
            } else if (id == R.id.bottom_cut) {
                mOnBottomClickListener.onBottomClick(TYPE_CUT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each button is wired before its flag is checked, so a button the layout already shows
        // stays clickable when its flag is off. A true flag forces VISIBLE.
        View filter = view.findViewById(R.id.bottom_filter);
        filter.setOnClickListener(this);
        if (mConfig.isFilterEnabled()) {
            filter.setVisibility(View.VISIBLE);
        }
        View sticker = view.findViewById(R.id.bottom_sticker);
        sticker.setOnClickListener(this);
        if (mConfig.isStickerEnabled()) {
            sticker.setVisibility(View.VISIBLE);
        }
        View edit = view.findViewById(R.id.bottom_edit);
        edit.setOnClickListener(this);
        if (mConfig.isEditEnabled()) {
            edit.setVisibility(View.VISIBLE);
        }
        View tag = view.findViewById(R.id.bottom_tag);
        tag.setOnClickListener(this);
        if (mConfig.isTagEnabled()) {
            tag.setVisibility(View.VISIBLE);
        }
        View goods = view.findViewById(R.id.bottom_goods);
        goods.setOnClickListener(this);
        if (mConfig.isGoodsEnabled()) {
            goods.setVisibility(View.VISIBLE);
        }
        View cut = view.findViewById(R.id.bottom_cut);
        cut.setOnClickListener(this);
        if (mConfig.isCutEnabled()) {
            cut.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the interface declared in BottomAdsorbFragment and replaces any previous listener.
     */
    public void setOnBottomClickListener(BottomAdsorbFragment.OnBottomClickListener onBottomClickListener) {
        mOnBottomClickListener = onBottomClickListener;
    }
}
