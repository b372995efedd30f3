// Stand-in for the TLog protocol's LogReplyBaseInfo: who replies, and the reply's op code and result.
package com.taobao.android.tlog.protocol.model.reply.base;

public class LogReplyBaseInfo {
    public String appKey;
    public String appId;
    public String utdid;
    public String replyOpCode;
    public String replyCode;
    public String replyMsg;
}
