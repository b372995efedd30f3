// Stand-in for the TLog protocol's UploadTokenInfo: the file an upload token is for, and the
// token's values as the server gave them.
package com.taobao.android.tlog.protocol.model.reply.base;

import java.util.Map;

public class UploadTokenInfo {
    public RemoteFileInfo fileInfo;
    public Map<String, String> token;
}
