// Stand-in for the downloader SDK's request (com.taobao.downloader), which can't be had: its
// parameters (a) and the items to fetch (eg).
package com.taobao.downloader.request;

import java.util.ArrayList;
import java.util.List;

public class DownloadRequest {
    public Param a = new Param();
    public List<Item> eg = new ArrayList<>();
}
