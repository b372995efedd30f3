package com.taobao.taopai.business.request.paster;

import java.io.Serializable;

/**
 * A category of materials of a template.
 */
public class MaterialType implements Serializable {

    public long categoryId;

    public String name;
}
