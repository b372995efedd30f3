/*
 * Response shared by the all-cities, by-id and by-GPS requests: a list query fills data.result
 * with flat DivisionItems, while a GPS query fills data.division with a tree node.
 */
package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiDivisionResponse extends ResponseParameter<ApiDivisionResponse.Data> {

    public static class Data implements Serializable {
        /** 下一级行政区 */
        public ArrayList<DivisionItem> result;
        /** 按经纬度查询时：根节点及其逐级子节点（省、市、区） */
        public ApiDivisionCacheResponse.SubDivisionVO division;
    }

    public static class DivisionItem implements Serializable {
        public String id;
        public String pinyinAbb;
        /** 名称 */
        public String na;
        public int level;
        public boolean hasChild;

        @Override
        public String toString() {
            // Debug text shows only id, name and level; pinyinAbb and hasChild are left out.
            return "DivisionItem{id=" + id + ", na=" + na + ", level=" + level + "}";
        }
    }
}
