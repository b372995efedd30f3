/*
 * Serialises a method-trace reply. The build method makes reply headers from the request id and
 * base info, then gathers the non-null public fields into a data object. It wraps headers and data
 * with the version and type in an envelope and passes the envelope's JSON text to
 * UploadDataBuilder. Callers set the public fields before calling build, and the type is always
 * REPLY.
 */
package com.taobao.android.tlog.protocol.model.reply;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.tlog.protocol.Constants;
import com.taobao.android.tlog.protocol.builder.HeaderBuilder;
import com.taobao.android.tlog.protocol.builder.UploadDataBuilder;
import com.taobao.android.tlog.protocol.model.CommandInfo;
import com.taobao.android.tlog.protocol.model.reply.base.LogReplyBaseInfo;
import com.taobao.android.tlog.protocol.model.reply.base.PerformanceInfo;
import com.taobao.android.tlog.protocol.model.reply.base.RemoteFileInfo;
import com.taobao.android.tlog.protocol.model.reply.base.UploadTokenInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class MethodTraceReply {
    private String TAG = "TLOG.Protocol.MethodTraceReply";
    private String replyType = "REPLY";
    public String uploadId;
    public RemoteFileInfo[] remoteFileInfos;
    public PerformanceInfo performanceInfo;
    public Map<String, String> extraInfo;
    public UploadTokenInfo tokenInfo;
    public String tokenType;


    public String build(String requestId, LogReplyBaseInfo base) throws Exception {
        // A null base returns null instead of throwing, so callers must check the result.
        if (base == null) {
            return null;
        }
        // The fresh CommandInfo only needs the request id, since that is the one field
        // buildReplyHeaders reads from it.
        CommandInfo commandInfo = new CommandInfo();
        commandInfo.requestId = requestId;
        Map<String, String> headers = HeaderBuilder.buildReplyHeaders(commandInfo, base);
        JSONObject data = new JSONObject();
        // Only fields that are set go into data, so unset ones are absent from the JSON rather
        // than written as null.
        if (uploadId != null) {
            data.put("uploadId", uploadId);
        }
        if (remoteFileInfos != null) {
            data.put("remoteFileInfos", remoteFileInfos);
        }
        if (tokenType != null) {
            data.put("tokenType", tokenType);
        }
        if (tokenInfo != null) {
            data.put("tokenInfo", tokenInfo);
        }
        if (extraInfo != null) {
            data.put("extraInfo", extraInfo);
        }
        if (performanceInfo != null) {
            data.put("performanceInfo", performanceInfo);
        }

        JSONObject object = new JSONObject();
        // When forward is set, its bytes are decoded as UTF-8 and nested under a content key.
        if (commandInfo.forward != null) {
            Map<String, String> forwardMap = new LinkedHashMap<>();
            forwardMap.put("content", new String(commandInfo.forward, "utf-8"));
            object.put("forward", forwardMap);
        }
        object.put("version", Constants.version);
        object.put("type", replyType);
        object.put("headers", headers);
        object.put("data", data);
        // The envelope is turned into a JSON string before being handed on, and the built upload
        // content is returned.
        return UploadDataBuilder.buildLogUploadContent(object.toString());
    }
}
