/*
 * Fills an upload-token reply from a parsed JSON object. Each of uploadId, tokenType and
 * tokenInfos is set only when its key is present, so missing keys leave those fields as they were,
 * which is null on a new instance.
 */
package com.taobao.android.tlog.protocol.model.reply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.tlog.protocol.model.CommandInfo;
import com.taobao.android.tlog.protocol.model.reply.base.UploadTokenInfo;

public class ApplyTokenReply {
    private String TAG = "TLOG.Protocol.ApplyTokenReplyParser";
    public String uploadId;
    public String tokenType;
    public UploadTokenInfo[] tokenInfos;

    public void parse(JSON data, CommandInfo commandInfo) throws Exception {
        // The input must be a JSON object: a JSONArray here raises ClassCastException, which
        // reaches the caller through parse's throws clause.
        JSONObject applyToken = (JSONObject) data;
        if (applyToken.containsKey("uploadId")) {
            this.uploadId = applyToken.getString("uploadId");
        }
        if (applyToken.containsKey("tokenType")) {
            this.tokenType = applyToken.getString("tokenType");
        }
        if (applyToken.containsKey("tokenInfos")) {
            JSONArray array = applyToken.getJSONArray("tokenInfos");
            // A null or empty array leaves tokenInfos untouched, so callers can see null rather
            // than an empty array.
            if (array != null && array.size() > 0) {
                tokenInfos = ParseHelper.parseUploadInfos(array);
            }
        }
    }
}
