package com.taobao.taopai.business.beautyfilter;

/**
 * One tab of the beauty panel: its title and its kind ("filter", "beauty" or "face").
 */
public class BeautyFilterType {

    public String name;

    public String type;
}
