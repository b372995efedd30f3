/*
 * Holds the options for picking and editing images, and only the nested Builder can create or
 * change one. By default it allows multiple selection (selectMode 2) with 1 to 9 picks, up to 9
 * stickers and 6 tags, and turns on filter, clip, graffiti, sticker, edit and the edit panel. The
 * Builder writes straight into the one Config it owns and hands that same object out from build().
 * Setter calls made after build() therefore still change the returned config. Fields that have no
 * Builder setter keep their defaults, so aspectRatio and pasterMaterialTypes stay null.
 */
package com.taobao.taopai.business.image.external;

import java.util.List;

/**
 * Pissarro 图片选择/编辑的配置项, built with {@link Builder}.
 */
public class Config {
    private boolean multiple = true;
    /**
     * Always 2 when multiple is true and 1 when it is false, because setMultiple writes both
     * fields together.
     */
    private int selectMode = 2;
    private int pickMode = 1;
    private int showOriginalMode = 1;
    private boolean enableFilter = true;
    private boolean enableClip = true;
    private boolean enableGraffiti = true;
    private boolean enableSticker = true;
    private boolean enableMosaic;
    private boolean enableEdit = true;
    private boolean enableTag;
    private boolean enableCut;
    private boolean enableGoods;
    private boolean enableOnion;
    private boolean enableEditPanel = true;
    private boolean imageGallery = true;
    private boolean keepOriginalFormat;
    /**
     * A value of 0 or less is read by FlowUtils.isFlowLimited as meaning nothing may be picked.
     */
    private int maxSelectCount = 9;
    private int minSelectCount = 1;
    private int maxStickerCount = 9;
    private int maxTagCount = 6;
    private String bizScene;
    private String bizType;
    private AspectRatio aspectRatio;
    private List<String> pasterMaterialTypes;

    /**
     * Private, so a Config can only come from Config.Builder.
     */
    private Config() {
    }

    public boolean isMultiple() {
        return multiple;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public int getPickMode() {
        return pickMode;
    }

    public int getShowOriginalMode() {
        return showOriginalMode;
    }

    public boolean isFilterEnabled() {
        return enableFilter;
    }

    public boolean isClipEnabled() {
        return enableClip;
    }

    /** 单选模式下且已有固定比例时才能裁剪; 否则总能裁剪 */
    public boolean isClipSupported() {
        // Returns the same enableClip flag as isClipEnabled, so the two always agree.
        return enableClip;
    }

    public boolean isGraffitiEnabled() {
        return enableGraffiti;
    }

    public boolean isStickerEnabled() {
        return enableSticker;
    }

    public boolean isMosaicEnabled() {
        return enableMosaic;
    }

    public boolean isEditEnabled() {
        return enableEdit;
    }

    public boolean isTagEnabled() {
        return enableTag;
    }

    public boolean isCutEnabled() {
        return enableCut;
    }

    public boolean isGoodsEnabled() {
        return enableGoods;
    }

    public boolean isOnionEnabled() {
        return enableOnion;
    }

    public boolean isEditPanelEnabled() {
        return enableEditPanel;
    }

    public boolean isImageGalleryEnabled() {
        return imageGallery;
    }

    public boolean isKeepOriginalFormat() {
        return keepOriginalFormat;
    }

    /**
     * Returns maxSelectCount, which is 9 unless setMaxSelectCount changed it.
     */
    public int getMaxCount() {
        return maxSelectCount;
    }

    public int getMinCount() {
        return minSelectCount;
    }

    public int getMaxStickerCount() {
        return maxStickerCount;
    }

    public int getMaxTagCount() {
        return maxTagCount;
    }

    public String getBizScene() {
        return bizScene;
    }

    public String getBizType() {
        return bizType;
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public List<String> getPasterMaterialTypes() {
        return pasterMaterialTypes;
    }

    public static class Builder {
        /**
         * One instance is made per Builder, and every setter writes into it.
         */
        private final Config config = new Config();

        public Builder setMultiple(boolean multiple) {
            config.multiple = multiple;
            // Keeps selectMode in step with multiple: setMultiple(false) gives selectMode 1, and
            // setMultiple(true) gives 2.
            config.selectMode = multiple ? 2 : 1;
            return this;
        }

        public Builder setEnableFilter(boolean enable) {
            config.enableFilter = enable;
            return this;
        }

        public Builder setEnableClip(boolean enable) {
            config.enableClip = enable;
            return this;
        }

        public Builder setEnableGraffiti(boolean enable) {
            config.enableGraffiti = enable;
            return this;
        }

        public Builder setEnableSticker(boolean enable) {
            config.enableSticker = enable;
            return this;
        }

        public Builder setEnableMosaic(boolean enable) {
            config.enableMosaic = enable;
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            config.enableEdit = enable;
            return this;
        }

        public Builder setEnableTag(boolean enable) {
            config.enableTag = enable;
            return this;
        }

        public Builder setEnableCut(boolean enable) {
            config.enableCut = enable;
            return this;
        }

        public Builder setEnableGoods(boolean enable) {
            config.enableGoods = enable;
            return this;
        }

        public Builder setMaxSelectCount(int count) {
            // No range check is done, and the value is not compared with minSelectCount.
            config.maxSelectCount = count;
            return this;
        }

        public Builder setMinSelectCount(int count) {
            config.minSelectCount = count;
            return this;
        }

        public Builder setBizScene(String bizScene) {
            config.bizScene = bizScene;
            return this;
        }

        public Builder setBizType(String bizType) {
            config.bizType = bizType;
            return this;
        }

        public Builder setMaxTagCount(int count) {
            config.maxTagCount = count;
            return this;
        }

        public Config build() {
            // Returns the builder's own instance, not a copy, so calling build twice gives the
            // same object.
            return config;
        }
    }
}
