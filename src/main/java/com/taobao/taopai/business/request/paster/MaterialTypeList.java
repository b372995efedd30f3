package com.taobao.taopai.business.request.paster;

import java.io.Serializable;
import java.util.List;

/**
 * The material categories of a template, as the content server answers them.
 */
public class MaterialTypeList implements Serializable {

    public List<MaterialType> result;
}
