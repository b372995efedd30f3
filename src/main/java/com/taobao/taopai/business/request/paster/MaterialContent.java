package com.taobao.taopai.business.request.paster;

import java.io.Serializable;

/**
 * The content of one material: where its archive is downloaded from.
 */
public class MaterialContent implements Serializable {

    public String tid;

    public String downloadUrl;
}
