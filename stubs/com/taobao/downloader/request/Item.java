// Stand-in for the downloader SDK's download item (com.taobao.downloader), which can't be had:
// one url and the file name it is saved under.
package com.taobao.downloader.request;

public class Item {
    public String url;
    public String name;
}
