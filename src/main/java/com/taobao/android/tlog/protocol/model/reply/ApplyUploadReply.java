/*
 * Reads an upload-apply reply out of a JSON object into public fields. Each field is copied only
 * when its key exists, and the token list is delegated to ParseHelper.
 */
package com.taobao.android.tlog.protocol.model.reply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.tlog.protocol.model.CommandInfo;
import com.taobao.android.tlog.protocol.model.reply.base.UploadTokenInfo;

public class ApplyUploadReply {
    private String TAG = "TLOG.Protocol.ApplyUploadReplyParser";
    public String tokenType;
    public UploadTokenInfo[] tokenInfos;
    public String uploadId;

    public void parse(JSON data, CommandInfo commandInfo) throws Exception {
        // The cast assumes a JSON object; any other JSON type fails here with ClassCastException
        // before any field is read.
        JSONObject applyUpload = (JSONObject) data;
        if (applyUpload.containsKey("tokenType")) {
            this.tokenType = applyUpload.getString("tokenType");
        }

        if (applyUpload.containsKey("uploadId")) {
            this.uploadId = applyUpload.getString("uploadId");
        }

        if (applyUpload.containsKey("tokenInfos")) {
            JSONArray array = applyUpload.getJSONArray("tokenInfos");
            // An empty array is treated the same as a missing one, so tokenInfos stays null on a
            // fresh instance.
            if (array != null && array.size() > 0) {
                tokenInfos = ParseHelper.parseUploadInfos(array);
            }
        }
    }
}
