/*
 * Request that uploads matched UT events: each event is a ReportDO turned into JSON and
 * URL-encoded, and all of them are joined into utLogs with the separator.
 */
package com.taobao.fleamarket.business.omega.protocol;

import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;

import java.io.Serializable;
import java.util.Map;

/**
 * 上传匹配指定配置的 UT
 */
@ApiConfig(api = Api.com_taobao_idle_post_ut_list)
public class ApiPostUtListRequest extends ApiProtocol<ApiPostUtListResponse> {
    /**
     * URL 编码后的 ReportDO JSON，以 "#####" 分隔
     */
    public String utLogs;

    public static class ReportDO implements Serializable {
        public String eventId;
        public String arg1;
        public String arg2;
        public String arg3;
        public Map<String, String> args;
        public long timeStamp;
    }
}
