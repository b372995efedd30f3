package com.taobao.taopai.business.music2.adapter;

import com.taobao.taopai.business.music2.request.list.MusicInfo;

/**
 * 收藏按钮的回调.
 */
public interface OnLikeClickListener {
    void onLikeClick(int position, MusicInfo musicInfo);
}
