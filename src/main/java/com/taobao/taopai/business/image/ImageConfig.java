/*
 * Turns the caller's TaopaiParams into a Config for the image picker and editor, and installs it
 * in the Pissarro singleton. Some features are fixed regardless of params: multiple selection,
 * clip and graffiti are on, mosaic is off, and tags are capped at 6. It also installs the UT
 * statistic and TB downloader in Environment, which Pissarro's getters read from.
 */
package com.taobao.taopai.business.image;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.adaptive.TBDownloader;
import com.taobao.taopai.business.image.adaptive.UTStatistic;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.image.external.Environment;

public class ImageConfig {

    /**
     * maxSize becomes the selection limit, and params.photoMin the minimum count.
     */
    public static void applyConfig(TaopaiParams params, int maxSize) {
        Config config = new Config.Builder()
                .setMultiple(true)
                .setEnableFilter(params.enableImageFilter)
                .setEnableClip(true)
                .setEnableGraffiti(true)
                .setEnableSticker(params.enableImageSticker)
                .setEnableMosaic(false)
                .setEnableEdit(params.enableImageEdit)
                .setEnableTag(params.enableImageTag)
                .setEnableCut(params.enableImageCut)
                .setEnableGoods(params.enableImageGoods)
                .setMaxSelectCount(maxSize)
                .setMinSelectCount(params.photoMin)
                .setBizScene(params.bizScene)
                .setBizType(params.bizType)
                .setMaxTagCount(6)
                .build();
        Pissarro.getInstance().setConfig(config);
        Environment.getInstance().setStatistic(new UTStatistic()).setDownloader(new TBDownloader());
    }
}
