// Stand-in for the TLog protocol's CommandInfo: the envelope of a server command (who sent it,
// the request/reply/session ids, op code and its data).
package com.taobao.android.tlog.protocol.model;

import com.alibaba.fastjson.JSON;

public class CommandInfo {
    public String appKey;
    public String appId;
    public String userId;
    public String serviceId;
    public String requestId;
    public String replyId;
    public String sessionId;
    public String replyCode;
    public String replyMessage;
    public String opCode;
    public JSON data;
    /** The raw command, when it came forwarded by another channel. */
    public byte[] forward;
}
