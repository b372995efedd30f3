/*
 * Shape of the rule config reply: a list of rules, each with an enable flag, a numeric type and
 * the rule body as a JSON string, plus the filter shape that type 2 bodies take.
 */
package com.taobao.fleamarket.business.behavir.protocol;

import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.io.Serializable;
import java.util.List;

public class ApiGetRuleConfigResponse extends ResponseParameter<ApiGetRuleConfigResponse.Data> {

    public static class Data implements Serializable {
        /**
         * Each rule body is a plain string, so a receiver must parse it according to ruleType
         * before using it.
         */
        public List<RuleDO> ruleList;

        public static class RuleDO implements Serializable {
            /**
             * 1 为启用
             */
            public int enable;
            /**
             * 1：埋点规则（JSON）；2：MTOP 过滤规则（FilterDO 的 JSON）
             */
            public int ruleType;
            public String rule;
        }

        /**
         * MTOP 过滤规则：匹配 apiName@apiVersion，按路径取请求参数与返回 data 中的字段上报
         */
        public static class FilterDO implements Serializable {
            public String apiName;
            public String apiVersion;
            public List<String> reqParamsFilter;
            public List<String> resDataFilter;
        }
    }
}
