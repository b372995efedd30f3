package com.taobao.taopai.business.beautysticker.json;

import java.io.File;
import java.io.Serializable;

/**
 * A filter resource as the filter list and drafts describe it.
 */
public class FilterRes1 implements Serializable {

    public int id;

    /** the material id on the content server; empty for "no filter" */
    public String tid;

    public String name;

    /** cover URL */
    public String logo;

    /** local cover, for entries without a URL */
    public int drawableId;

    /** the archive of the filter's files */
    public String zipUrl;

    /** 1 once the filter's files are ready */
    public int status;

    public boolean choosed;

    public int position;

    /** where the filter's files were unpacked */
    public String dirPath;

    public File dir;

    /** position of the filter in the filter list */
    public int filterIndex;
}
