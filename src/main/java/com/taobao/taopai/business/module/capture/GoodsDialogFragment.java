/*
 * A dialog fragment that shows one product card, an image and a name, taken from a serialized
 * PasterItemBean in its arguments. Tapping the card opens a web page built from the item id.
 * newArguments builds the Bundle, onCreateView reads the bean back into goodsDetailModel,
 * onViewCreated fills the views and sets the click handler, and onStart sizes and places the
 * window. The bean has to be read in onCreateView because onViewCreated, which runs after it,
 * depends on it.
 */
package com.taobao.taopai.business.module.capture;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.common.TPAdapterInstance;
import com.taobao.taopai.embed.NavSupport;

/**
 * 点拍弹窗
 */

public class GoodsDialogFragment extends DialogFragment {
    /**
     * Format template; onClick substitutes the item id for %s.
     */
    public static String ADDCARD_URL = "http://a.m.mall.example/sku%s.htm";
    public static final String GOODS_ITEM = "goods_item";
    public static final String GOODS_ITEM_ID = "item_id";
    private ImageView logoImage;
    private TextView goodsDes;
    private PasterItemBean goodsDetailModel;
    private LinearLayout goodsItem;

    /**
     * The bean is stored as Serializable under GOODS_ITEM and an id string under GOODS_ITEM_ID; a
     * null ids array stores a null id.
     */
    public static Bundle newArguments(PasterItemBean goodsDetailModel, String[] ids) {
        Bundle args = new Bundle();
        args.putSerializable(GOODS_ITEM, goodsDetailModel);
        args.putString(GOODS_ITEM_ID, ids != null && ids.length > 1 ? ids[0] : null);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true); //点击外部消失
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments goodsDetailModel stays null, and both onViewCreated and the click
            // handler check for that.
            goodsDetailModel = (PasterItemBean) bundle.getSerializable(GOODS_ITEM);
        }
        View view = inflater.inflate(R.layout.taopai_dialog_paster_goodsdetail, container, false);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("GoodsDialogFragment", "GoodsDialogFragment onDestroyView");
    }


    /**
     * Lays out the window each time the dialog starts. It is aligned left, offset by one twentieth
     * of the screen width and half the screen wide, and its height wraps the content. On a 1080 px
     * wide screen that gives x = 54 and width = 540.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        lp.gravity = Gravity.LEFT;  // 设置左边
        lp.x = dm.widthPixels / 20;
        lp.width = (dm.widthPixels / 2) * 1;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("GoodsDialogFragment", "GoodsDialogFragment onStop");

    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        goodsItem = v.findViewById(R.id.tp_goods);
        logoImage = v.findViewById(R.id.tp_goods_logo);
        goodsDes = v.findViewById(R.id.tp_goods_des);
        // The image and name are filled only when the bean and its main URL are present; otherwise
        // the views keep their layout defaults.
        if (goodsDetailModel != null && goodsDetailModel.itemMainUrl != null) {
            TPAdapterInstance.imageAdapter.setImage(goodsDetailModel.itemMainUrl, logoImage);
            goodsDes.setText(goodsDetailModel.itemName);
        }

        goodsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when there is no bean or its itemId is empty. Otherwise the id is
                // put into ADDCARD_URL and the page is opened through NavSupport.
                if (goodsDetailModel != null) {
                    String id = goodsDetailModel.itemId;
                    if (!TextUtils.isEmpty(id)) {
                        String itemAddUrl = String.format(ADDCARD_URL, id);
                        NavSupport.openH5Page(getContext(), itemAddUrl);
                    }
                }
            }
        });
    }
}
