package com.taobao.taopai.business.music2.request.list;

import java.io.Serializable;

/**
 * One track of the music server's lists. state: 0 idle, 1 loading, 2 playing; duration in
 * milliseconds; musicAttr holds the trimmed range once the track is used.
 */
public class MusicInfo implements Serializable {
    public String musicId;
    public int type;
    public String name;
    public String author;
    public String logo;
    public int duration;
    public String url;
    public String filePath;
    public boolean hasLike;
    public boolean selected;
    public int state;
    public MusicAttr musicAttr;

    public static class MusicAttr implements Serializable {
        /** start in the track, end in the track and scroll position, all in milliseconds */
        public long in;
        public long out;
        public long scroll;
    }
}
