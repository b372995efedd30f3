package com.taobao.taopai.business.request.paster;

import java.io.Serializable;
import java.util.List;

/**
 * One page of materials from the content server.
 */
public class PasterData implements Serializable {

    public List<PasterItemBean> items;
}
