package com.taobao.taopai.business.music2.adapter;

import com.taobao.taopai.business.music2.request.list.MusicInfo;

/**
 * 音乐列表的回调: a row tapped (preview) and a row confirmed.
 */
public interface OnMusicSelectListener {
    void itemSelected(int position, MusicInfo musicInfo);

    void musicSelected(int position, MusicInfo musicInfo);
}
