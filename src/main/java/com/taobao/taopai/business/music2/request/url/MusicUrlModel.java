package com.taobao.taopai.business.music2.request.url;

import java.io.Serializable;

/**
 * The download address of one track.
 */
public class MusicUrlModel implements Serializable {
    public String url;
}
