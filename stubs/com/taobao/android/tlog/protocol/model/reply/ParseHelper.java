// Stand-in for the TLog protocol's ParseHelper: the upload tokens of an apply reply.
package com.taobao.android.tlog.protocol.model.reply;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.tlog.protocol.model.reply.base.RemoteFileInfo;
import com.taobao.android.tlog.protocol.model.reply.base.UploadTokenInfo;

import java.util.LinkedHashMap;
import java.util.Map;

class ParseHelper {
    /** Each element {fileInfo: {...}, token: {...}}; a non-object element gives a null entry. */
    static UploadTokenInfo[] parseUploadInfos(JSONArray array) {
        UploadTokenInfo[] infos = new UploadTokenInfo[array.size()];
        for (int i = 0; i < array.size(); i++) {
            Object item = array.get(i);
            if (!(item instanceof JSONObject)) {
                continue;
            }
            JSONObject obj = (JSONObject) item;
            UploadTokenInfo info = new UploadTokenInfo();
            JSONObject file = obj.getJSONObject("fileInfo");
            if (file != null) {
                info.fileInfo = file.toJavaObject(RemoteFileInfo.class);
            }
            JSONObject token = obj.getJSONObject("token");
            if (token != null) {
                Map<String, String> values = new LinkedHashMap<String, String>();
                for (String key : token.keySet()) {
                    values.put(key, token.getString(key));
                }
                info.token = values;
            }
            infos[i] = info;
        }
        return infos;
    }
}
