package com.taobao.idlefish.live.activity;

import android.widget.ImageView;

import com.taobao.idlefish.protocol.image.IImageLoaderBuilder;
import com.taobao.idlefish.protocol.image.PImageLoader;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.tblive_opensdk.liveframework.adapter.IImageAdapter;
import com.taobao.tblive_opensdk.liveframework.adapter.uikit.PushRoundCornerdConfig;

/**
 * 直播SDK的图片交给应用的图片库加载，圆角配置按ImageConfigConvert转换
 */
final class LivePushActivity$3 implements IImageAdapter {

    private final LivePushActivity activity;

    LivePushActivity$3(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void loadImage(String url, ImageView view, PushRoundCornerdConfig config) {
        IImageLoaderBuilder builder = XModuleCenter.moduleForProtocol(PImageLoader.class).<String>with(activity).source(url);
        if (config != null) {
            builder.roundCornered(LivePushActivity.ImageConfigConvert(config));
        }
        builder.into(view);
    }
}
