package com.taobao.fleamarket.home.dx.home.container.repo;

/**
 * 首页内容的数据源
 */
public class ContentDataSource {

    /** 首页数据的缓存配置，默认使用缓存 */
    public abstract static class HomeMtopCacheConfigCallback {

        public boolean useCache() {
            return true;
        }
    }
}
