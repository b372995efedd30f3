package com.taobao.taopai.business.template.mlt;

/**
 * The colour table (LUT) filter of a template (service "table_filter").
 */
public class MLTGLTableFilterElement extends MLTFilterElement {

    public static final String SERVICE = "table_filter";
}
