// Stand-in for the TLog protocol's RemoteFileInfo: a log file to upload or uploaded.
package com.taobao.android.tlog.protocol.model.reply.base;

public class RemoteFileInfo {
    public String fileName;
    public String absolutePath;
    public Long contentLength;
    public String contentType;
    public String contentEncoding;
    public String storageType;
    public Long lastModified;
}
