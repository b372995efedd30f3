package com.taobao.taopai.business.request.paster;

import java.io.Serializable;

/**
 * The kind of materials a paged list asks for; filters by default.
 */
public class PasterType implements Serializable {

    public String type = "filter";
}
