// Stand-in for the downloader SDK's request parameters (com.taobao.downloader), which can't be
// had: the directory files land in (Ut) and the business id.
package com.taobao.downloader.request;

public class Param {
    public String Ut;
    public String bizId;
}
