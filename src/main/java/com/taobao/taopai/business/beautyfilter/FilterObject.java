package com.taobao.taopai.business.beautyfilter;

import com.taobao.tixel.api.content.FilterDocument2;

import java.io.Serializable;

/**
 * The config.json of a filter package: its title and the color table file in the package.
 */
public class FilterObject implements FilterDocument2, Serializable {
    public String title;
    public String table;
}
