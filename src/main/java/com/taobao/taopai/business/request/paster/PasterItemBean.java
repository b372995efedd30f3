package com.taobao.taopai.business.request.paster;

import java.io.File;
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

    /** the goods item the material is bound to, if any: its id, picture and name */
    public String itemId;

    public String itemMainUrl;

    public String itemName;

    /** the kind of material, e.g. "9" for a face sticker */
    public String materialType;

    /** the download URL the archive came from */
    public String url;

    /** 1 once the archive is there */
    public int status;

    /** the face action the sticker asks for (StickerDocuments.getAction) */
    public int action;

    /**
     * The unpacked sticker, or null while there is none.
     */
    public File getPath() {
        return zipPath == null ? null : new File(zipPath);
    }

    public String getContentId() {
        return tid;
    }

    public String getName() {
        return name;
    }
}
