/*
 * A single process-wide holder for the image module's Statistic and Downloader. The setters return
 * the same instance so calls can be chained, and each getter returns null until its setter has
 * run.
 */
package com.taobao.taopai.business.image.external;

import com.taobao.taopai.business.image.adaptive.download.Downloader;
import com.taobao.taopai.business.image.adaptive.stat.Statistic;

/**
 * Process-wide services of the image module: the statistic and the downloader.
 */
public class Environment {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final Environment INSTANCE = new Environment();

    private Statistic statistic;
    private Downloader downloader;

    public static Environment getInstance() {
        return INSTANCE;
    }

    public Environment setStatistic(Statistic statistic) {
        this.statistic = statistic;
        return this;
    }

    public Environment setDownloader(Downloader downloader) {
        this.downloader = downloader;
        return this;
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public Downloader getDownloader() {
        return downloader;
    }
}
