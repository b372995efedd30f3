/*
 * Shows the bottom row of editor tool buttons, reveals only the ones the shared Pissarro config
 * enables, and turns each tap into one of six int type codes for a single listener. onViewCreated
 * wires every button to this fragment's onClick. onClick records a statistics event for filter,
 * sticker, edit and tag, tagged with the config's business scene and type, and then forwards the
 * code. Nothing happens on a tap until setOnBottomClickListener has been called.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.ArrayMap;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.util.TPUTUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * 底部吸附按钮列表
 */

public class BottomAdsorbFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Codes passed to OnBottomClickListener. BottomAdsorbWhiteFragment reuses the same values 1 to
     * 6 and the same listener type.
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

    @IntDef({TYPE_FILTER, TYPE_STICKER, TYPE_EDIT, TYPE_TAG, TYPE_GOODS, TYPE_CUT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    private OnBottomClickListener mOnBottomClickListener;
    /**
     * Read once when the fragment object is constructed. onClick re-reads the config from the
     * singleton on every tap instead.
     */
    private Config mConfig = Pissarro.getInstance().getConfig();

    @Override
    public int getLayoutResId() {
        return R.layout.taopai_bottom_adsorb_fragment;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // With no listener the tap is ignored entirely, including the statistics event.
        if (null != mOnBottomClickListener) {
            // Built fresh for each tap. It holds only biz_scene and biz_type and is flattened to
            // key-value form for the statistics call.
            Map<String, String> pageProperties = new ArrayMap<>();
            pageProperties.put("biz_scene", Pissarro.getInstance().getConfig().getBizScene());
            pageProperties.put("biz_type", Pissarro.getInstance().getConfig().getBizType());
            int id = v.getId();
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
                // Goods and cut only reach the listener; no click statistic is recorded for them.
                mOnBottomClickListener.onBottomClick(TYPE_GOODS);
            } else if (id == R.id.bottom_cut) {
                mOnBottomClickListener.onBottomClick(TYPE_CUT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every button gets the click listener even when hidden. A button is made visible only
        // when its config flag is on; otherwise it keeps the visibility given in the layout.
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

    public void setOnBottomClickListener(OnBottomClickListener onBottomClickListener) {
        mOnBottomClickListener = onBottomClickListener;
    }

    /**
     * Receives one of the TYPE_ codes. The same interface also serves BottomAdsorbWhiteFragment.
     */
    public interface OnBottomClickListener {
        void onBottomClick(@Type int type);
    }
}
