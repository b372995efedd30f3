package com.taobao.taopai.business.request.paster;

import java.io.Serializable;

/**
 * One material of the content server (a filter, sticker or template): its id, name, cover and
 * archive.
 */
public class PasterItemBean implements Serializable {

    public String tid;

    public String name;

    public String coverUrl;

    /** the archive of the material's files */
    public String zipUrl;

    /** where the archive was stored once downloaded */
    public String zipPath;

    /** the goods item the material is bound to, if any */
    public String itemId;
}
