package com.taobao.fleamarket.home.dx.home.recommend.repo;

/**
 * 首页请求的时机
 */
public enum RequestTypeEnum {
    COLD_START,
    HOT_START
}
