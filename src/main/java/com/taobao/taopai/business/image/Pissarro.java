/*
 * Process-wide holder for the image picker's settings: the current Config plus mode flags for
 * single-image, video and original-image selection. Environment supplies the downloader and
 * statistic, and ImageLoader supplies the shared display implementation. The flags can be changed
 * from any caller, so they hold the last value set.
 */
package com.taobao.taopai.business.image;

import com.taobao.taopai.business.image.adaptive.download.Downloader;
import com.taobao.taopai.business.image.adaptive.image.ImageLoader;
import com.taobao.taopai.business.image.adaptive.impl.DefaultStatistic;
import com.taobao.taopai.business.image.adaptive.stat.Statistic;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.image.external.Environment;

public class Pissarro {
    public static final String TAG = Pissarro.class.getSimpleName();

    private boolean singleImageMode = false;

    private boolean videoMode = false;

    /** the user asked for the original image, uncompressed */
    private boolean orignal = false;

    private Pissarro() {
    }

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        public static Pissarro instance = new Pissarro();
    }

    public static Pissarro getInstance() {
        return SingletonHolder.instance;
    }

    private Config mConfig;

    public static Downloader getDownloader() {
        return Environment.getInstance().getDownloader();
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.INSTANCE;
    }

    /**
     * <p/>
     * 设置配置项
     *
     * @param config 配置
     * @return 当前实例
     */
    public Pissarro setConfig(Config config) {
        mConfig = config;
        // A config with select mode 1 switches single-image mode on, but no config ever switches
        // it off; only setSingleImageMode(false) does that.
        if (config != null && config.getSelectMode() == 1) {
            singleImageMode = true;
        }
        return this;
    }

    /**
     * 功能埋点统计
     */
    public Statistic getStatistic() {
        Statistic stat = Environment.getInstance().getStatistic();
        // Without an installed statistic, a new DefaultStatistic is returned on each call and is
        // not stored.
        if (stat == null) {
            stat = new DefaultStatistic();
        }
        return stat;
    }

    public Config getConfig() {
        // Lazily falls back to a builder-default Config, so getConfig never returns null, even
        // before applyConfig.
        if (mConfig == null) {
            mConfig = new Config.Builder().build();
        }
        return mConfig;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    public void setSingleImageMode(boolean singleImageMode) {
        this.singleImageMode = singleImageMode;
    }

    public boolean isSingleImageMode() {
        return this.singleImageMode;
    }

    public boolean isVideoMode() {
        return this.videoMode;
    }

    public void setOrignal(boolean orignal) {
        this.orignal = orignal;
    }

    public boolean isOrignal() {
        return this.orignal;
    }
}
