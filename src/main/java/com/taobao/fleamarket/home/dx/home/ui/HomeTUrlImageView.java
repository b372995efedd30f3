package com.taobao.fleamarket.home.dx.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 首页的图片View：记住加载的图片地址；加载过下发样式的图片后isStyled为true
 */
public class HomeTUrlImageView extends ImageView {

    private String mImageUrl;
    private boolean mStyled;

    public HomeTUrlImageView(Context context) {
        super(context);
    }

    public HomeTUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        mImageUrl = url;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public boolean isStyled() {
        return mStyled;
    }

    public void setStyled(boolean styled) {
        mStyled = styled;
    }
}
