// Stand-in for the TLog protocol's UploadDataBuilder: the text sent for a reply is the reply's
// JSON itself (no transport envelope here).
package com.taobao.android.tlog.protocol.builder;

public class UploadDataBuilder {
    public static String buildLogUploadContent(String json) {
        return json;
    }
}
