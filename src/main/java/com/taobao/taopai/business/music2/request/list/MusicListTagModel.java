package com.taobao.taopai.business.music2.request.list;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a category's music list.
 */
public class MusicListTagModel implements Serializable {
    public int currentPage;
    public int totalPage;
    public List<MusicInfo> module;
}
