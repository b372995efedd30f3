// Stand-in for the Pissarro image-picker SDK's Environment, which can't be had: a() is its
// singleton, holding the image loader and downloader it is given.
package com.taobao.android.pissarro.external;

import com.alibaba.ariver.pissarroimpl.FishDownloader;
import com.alibaba.ariver.pissarroimpl.FishPhenixImageLoader;

public class Environment {

    private static final Environment INSTANCE = new Environment();

    private FishPhenixImageLoader imageLoader;
    private FishDownloader downloader;

    public static Environment a() {
        return INSTANCE;
    }

    public Environment a(FishPhenixImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Environment a(FishDownloader downloader) {
        this.downloader = downloader;
        return this;
    }
}
