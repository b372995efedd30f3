package com.taobao.taopai.business.draft;

import java.io.Serializable;

/**
 * One draft as the list shows it: its folder name, the key parsed from it and its cover.
 */
public class DraftDisplayInfo implements Serializable {

    public String draftKey;

    public long ikey;

    public String coverPath;
}
