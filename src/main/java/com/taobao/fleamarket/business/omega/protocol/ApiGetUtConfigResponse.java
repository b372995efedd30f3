/*
 * Shape of the UT collection config reply. The digest, the upload interval, the batch size and
 * each eventId all arrive as strings, so a receiver must parse the numbers itself before use.
 */
package com.taobao.fleamarket.business.omega.protocol;

import com.taobao.idlefish.protocol.net.ResponseParameter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * UT 采集配置：每条配置按 eventId 与 arg1..arg3/args 的前缀模式（'*' 结尾）匹配 UT 事件
 */
public class ApiGetUtConfigResponse extends ResponseParameter<ApiGetUtConfigResponse.Data> {

    public static class Data implements Serializable {
        /**
         * 配置内容摘要，相同则不重复应用
         */
        public String md5;
        /**
         * 上传间隔（毫秒）
         */
        public String interval;
        /**
         * 每批最多条数
         */
        public String maxEventCnt;
        public List<UtConfig> configs;

        public static class UtConfig implements Serializable {
            /**
             * eventIdInt is transient, so Java serialization skips it, and it must be filled again
             * from eventId after the object is read back.
             */
            public String eventId;
            /**
             * eventId 解析后的值，客户端填写
             */
            public transient int eventIdInt;
            public String arg1;
            public String arg2;
            public String arg3;
            public Map<String, String> args;
            public String desc;
        }
    }
}
