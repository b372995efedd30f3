package com.taobao.taopai.business.request.share;

/**
 * What saving a material gives back: the new material's id.
 */
public class MaterialSaveResult {

    public String result;
}
