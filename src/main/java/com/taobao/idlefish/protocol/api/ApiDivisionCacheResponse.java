/*
 * Answer to the full-tree request: data.result is the root SubDivisionVO, and each node keeps its
 * name in na and its children in ch, nesting to any depth.
 */
package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.io.Serializable;
import java.util.List;

public class ApiDivisionCacheResponse extends ResponseParameter<ApiDivisionCacheResponse.Data> {

    public static class Data implements Serializable {
        /** 行政区划树的根 */
        public SubDivisionVO result;
    }

    public static class SubDivisionVO implements Serializable {
        /**
         * A numeric id here, while DivisionItem.id is a String.
         */
        public long id;
        public String pinyinAbb;
        /** 名称 */
        public String na;
        public int level;
        public boolean hasChild;
        /** 下一级 */
        public List<SubDivisionVO> ch;
    }
}
