package com.taobao.taopai.business.beautysticker.json;

import java.io.Serializable;

/**
 * A filter resource as the filter list and drafts describe it.
 */
public class FilterRes1 implements Serializable {

    public String name;
}
