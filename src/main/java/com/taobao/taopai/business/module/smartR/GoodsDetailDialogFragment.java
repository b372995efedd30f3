/*
 * Shows a bottom-anchored, title-less dialog that lists the goods details of a PublishModel. A
 * Builder puts an ObjectLocator into the fragment arguments. onActivityCreated reads it back,
 * locates the model, fills a RecyclerView through GoodsDetailListAdapter and then sizes the list
 * from its item count. The fragment sends EVENT_START from onStart and EVENT_STOP from onStop
 * through sendResult, so whoever receives those results can track when the dialog is showing.
 */
package com.taobao.taopai.business.module.smartR;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.share.PublishModel;
import com.taobao.taopai.business.ui.common.FragmentBuilder;
import com.taobao.taopai.business.ui.common.ResponseDialogFragment;
import com.taobao.taopai.business.view.NoLastDividerItemDecoration;

public class GoodsDetailDialogFragment extends ResponseDialogFragment {

    private static final String KEY_LOCATOR= "locator";

    /**
     * Caps how many rows the list's fixed height holds. When there are more items, the extra rows
     * sit below that height.
     */
    private static final int VISIBLE_COUNT_MAX = 3;

    /**
     * Result codes sent through sendResult from onStart and onStop, each with no data.
     */
    public static final int EVENT_START = 1;
    public static final int EVENT_STOP = 2;

    private PublishModel model;

    public static class Builder extends FragmentBuilder<GoodsDetailDialogFragment> {

        private ObjectLocator<Context> locator;

        public Builder setLocator(ObjectLocator<Context> locator) {
            this.locator = locator;
            return this;
        }

        @Override
        protected GoodsDetailDialogFragment newFragment() {
            return new GoodsDetailDialogFragment();
        }

        @Override
        protected void writeArguments(Bundle bundle) {
            super.writeArguments(bundle);
            // The locator is written as a Serializable. onActivityCreated casts it back and calls
            // it without a null check, so setLocator must be called before the fragment is built.
            bundle.putSerializable(KEY_LOCATOR, locator);
        }
    }

    /**
     * Must run after the adapter is attached, because it reads the item count. It also needs the
     * root view that onCreateView inflated, because it pads that view.
     */
    private void doConfigureViewHeight(RecyclerView rv) {
        View root = getView();

        Resources resources = root.getResources();
        int itemCount = rv.getAdapter().getItemCount();

        int visibleCount = Math.min(itemCount, VISIBLE_COUNT_MAX);

        int marginsPortrait = resources.getDimensionPixelSize(R.dimen.taopai_goods_detail_dialog_padding);
        int itemHeight = resources.getDimensionPixelSize(R.dimen.taopai_goods_detail_item_height);
        int itemMargins = resources.getDimensionPixelSize(R.dimen.taopai_goods_detail_dialog_padding);

        // With more items than fit, there is no bottom padding and the long background is used.
        // Otherwise the root keeps its bottom padding and the list gets the short background.
        int marginBottom = itemCount > VISIBLE_COUNT_MAX ? 0 : marginsPortrait;

        int background = itemCount > VISIBLE_COUNT_MAX ? R.drawable.taopai_goods_detail_list_background_long
                : R.drawable.taopai_goods_detail_list_background_short;

        root.setPadding(marginsPortrait, 0, marginsPortrait, marginBottom);
        rv.setBackgroundResource(background);

        ViewGroup.LayoutParams layoutParams = rv.getLayoutParams();
        // The height is the visible rows plus the gaps between them. Five items give visibleCount
        // 3, so the height is 3 item heights plus 2 paddings. Two items give 2 item heights plus 1
        // padding.
        layoutParams.height = itemHeight * visibleCount + itemMargins * (visibleCount - 1);
        rv.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Unchecked cast of the locator that Builder.writeArguments stored.
        ObjectLocator<Context> locator = (ObjectLocator<Context>) args.getSerializable(KEY_LOCATOR);

        Context context = getContext();
        Resources resources = context.getResources();

        // The located model is kept in a field and also handed to the adapter, which reads goods
        // from it by position.
        model = locator.locate(context, PublishModel.class);

        RecyclerView rv = getView().findViewById(R.id.rv_goods_detail);
        rv.setAdapter(new GoodsDetailListAdapter(resources, model));

        DividerItemDecoration itemDecoration = new NoLastDividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.taopai_goods_detail_item_divider));
        rv.addItemDecoration(itemDecoration);

        // Sizing comes last because it depends on the adapter's item count.
        doConfigureViewHeight(rv);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Taopai_Dialog_CardList);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the card dismisses the dialog. With dimAmount 0 below, the screen
        // behind it is not dimmed.
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0f;
        window.setAttributes(params);
        window.requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.taopai_dialog_fragment_goodsdetail, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width and height are applied here, after super.onStart has shown the dialog. The dialog
        // spans the full width and wraps its content height, and the gravity set in onCreateDialog
        // is applied again.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        sendResult(EVENT_START, null);
    }

    @Override
    public void onStop() {
        // The stop event is sent before super.onStop, while the fragment is still started.
        sendResult(EVENT_STOP, null);
        super.onStop();
    }
}
