/*
 * Typed response for the share-to-earn call, wrapping a Serializable result.
 */
package com.taobao.idlefish.protocol.api;

import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.io.Serializable;

public class ApiShareToEarnPointResponse extends ResponseParameter<ApiShareToEarnPointResponse.ResultData> {


    public static class ResultData implements Serializable{
        /**
         * Boxed Long, so it can be null when no award is present, and unboxing it then would
         * throw.
         */
        public Long shareAward;//Y	分享奖励
        public String desc;//Y	描述
        public String scoreIcon;
        public String shareMsg;//分享后的提示语


    }
}
