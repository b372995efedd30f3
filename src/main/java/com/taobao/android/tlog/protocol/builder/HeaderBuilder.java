/*
 * Builds the header map for a reply from the command's request id and the reply's base info.
 * Because it is a LinkedHashMap, headers are emitted in the order they are put.
 */
package com.taobao.android.tlog.protocol.builder;

import com.taobao.android.tlog.protocol.model.CommandInfo;
import com.taobao.android.tlog.protocol.model.reply.base.LogReplyBaseInfo;
import com.taobao.android.tlog.protocol.utils.RandomIdUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class HeaderBuilder {

    public static Map<String, String> buildReplyHeaders(CommandInfo commandInfo, LogReplyBaseInfo info) {
        Map<String, String> headers = new LinkedHashMap<>();
        // The optional identity and request fields are skipped when null, so they are left out of
        // the map rather than stored with null values.
        if (info.appKey != null) {
            headers.put("X-Rdwp-App-Key", info.appKey);
        }
        if (info.appId != null) {
            headers.put("X-Rdwp-App-Id", info.appId);
        }
        if (info.utdid != null) {
            headers.put("X-Rdwp-Device-Id", info.utdid);
        }
        if (commandInfo.requestId != null) {
            headers.put("X-Rdwp-Request-Id", commandInfo.requestId);
        }
        // Reply and session ids are generated fresh on every call, so two replies to the same
        // command get different ids.
        headers.put("X-Rdwp-Reply-Id", RandomIdUtils.getRandomId());
        headers.put("X-Rdwp-Session-Id", RandomIdUtils.getRandomId());
        headers.put("X-Rdwp-Op-Code", info.replyOpCode);
        if (info.replyCode != null) {
            headers.put("X-Rdwp-Reply-Code", info.replyCode);
        }
        if (info.replyMsg != null) {
            headers.put("X-Rdwp-Reply-Message", info.replyMsg);
        }

        return headers;
    }
}
