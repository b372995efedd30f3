package com.taobao.taopai.business.template.mlt;

/**
 * The face sticker filter of a template (service "face_filter").
 */
public class MLTGLFaceFilterElement extends MLTFilterElement {

    public static final String SERVICE = "face_filter";
}
