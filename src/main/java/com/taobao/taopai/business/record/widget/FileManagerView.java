/*
 * Shows a file-manage entry that switches between two looks depending on a count. Every
 * constructor calls init, which inflates the layout, finds the logo, the tip text and the badge,
 * and gives the badge an amber background. updateUI then shows either the "unfinished" text in
 * amber with a count badge, or the normal manage text in white with the logo.
 */
package com.taobao.taopai.business.record.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.view.BadgeView;

public class FileManagerView extends LinearLayout {

    private ImageView imgFileLogo;
    private TextView tvFileTips;
    private BadgeView bvFileNum;

    public FileManagerView(Context context) {
        super(context);
        init(context);
    }

    public FileManagerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FileManagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        inflate(context, R.layout.taopai_picker_file_manger, this);

        imgFileLogo = (ImageView) findViewById(R.id.img_picker_file_manage);
        tvFileTips = (TextView) findViewById(R.id.tv_picker_file_manage);
        bvFileNum = (BadgeView) findViewById(R.id.bv_piker_file_num);

        // The background colour matches the amber used for the unfinished text in updateUI, so the
        // badge and the label look the same in that state.
        bvFileNum.setBackground(9, Color.parseColor("#FFB700"));

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
    }

    public void updateUI(int num){
        // The three views stay null if the inflated layout lacks their ids. In that case this
        // method does nothing.
        if(tvFileTips != null && bvFileNum != null && imgFileLogo != null) {
            // Only zero selects the idle look, so negative counts also show the badge, with the
            // value passed to setBadgeCount.
            if (num != 0) {
                tvFileTips.setText(getResources().getText(R.string.taopai_picker_unfinished));
                tvFileTips.setTextColor(Color.parseColor("#FFB700"));
                bvFileNum.setBadgeCount(num);
                bvFileNum.setVisibility(View.VISIBLE);
                imgFileLogo.setVisibility(View.GONE);
            } else {
                tvFileTips.setText(getResources().getText(R.string.taopai_picker_file_manage));
                tvFileTips.setTextColor(Color.parseColor("#FFFFFF"));
                bvFileNum.setVisibility(View.GONE);
                imgFileLogo.setVisibility(View.VISIBLE);
            }
        }
    }

}
