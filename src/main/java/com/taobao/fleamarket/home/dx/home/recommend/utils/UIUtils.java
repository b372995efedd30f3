package com.taobao.fleamarket.home.dx.home.recommend.utils;

import android.content.Context;
import android.widget.ImageView;

import com.taobao.fleamarket.home.dx.home.ui.HomeTUrlImageView;
import com.taobao.idlefish.protocol.image.PImageLoader;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 首页图片加载：res://的本地资源直接设置，其余交给图片库
 */
public class UIUtils {

    private static final String RES_SCHEME = "res://";

    public static void loadImage(String url, Context context, ImageView imageView, boolean isStyle) {
        if (url == null || imageView == null) {
            return;
        }
        if (imageView instanceof HomeTUrlImageView) {
            ((HomeTUrlImageView) imageView).setImageUrl(url);
            ((HomeTUrlImageView) imageView).setStyled(isStyle);
        }
        if (url.startsWith(RES_SCHEME)) {
            String id = url.substring(url.lastIndexOf('/') + 1);
            try {
                imageView.setImageResource(Integer.parseInt(id));
            } catch (RuntimeException e) {
                imageView.setImageDrawable(null);
            }
            return;
        }
        XModuleCenter.moduleForProtocol(PImageLoader.class).<String>with(context).source(url).into(imageView);
    }
}
