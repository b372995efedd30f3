/*
 * Serializable data for an item-selection page: a title and a list of tabs. Each tab carries a
 * key, a name, a type, request details for loading its data and optional filter tabs.
 */
package com.taobao.taopai.business.pagemodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 选择item的数据结构
 */
public class ItemSelectModel implements Serializable {
    public String title;
    public ArrayList<ItemSelectTab> tabs;
    //选择item的tab
    public static class ItemSelectTab{
        public String tabKey;//标签tab的key
        public String name;// 名称
        public String type;// 类型。
        /**
         * Names the API, its version and the parameter map used to fetch this tab's items.
         */
        public BusinessModel businessModel;
        public ArrayList<FilterTab> filterTabs;//筛选条件
    }
    //筛选条件的tab
    public static class FilterTab{
        /**
         * A filter option as a display name, a type and the value it applies.
         */
        public String name;
        public String type;
        public String value;
    }
    public static class BusinessModel{
        public String apiName;//接口名
        public String apiVersion;//接口版本号
        public Map<String,String> params;//参数集合
    }
}
