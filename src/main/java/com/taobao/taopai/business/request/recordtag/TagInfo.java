package com.taobao.taopai.business.request.recordtag;

import java.io.Serializable;

/**
 * A tag a recording can be filed under: its id and the text shown for it.
 */
public class TagInfo implements Serializable {

    public String tag;

    public String desc;
}
