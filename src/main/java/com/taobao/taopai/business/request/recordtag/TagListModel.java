package com.taobao.taopai.business.request.recordtag;

import java.util.ArrayList;

/**
 * The record tags the server offers.
 */
public class TagListModel {

    public ArrayList<TagInfo> result;
}
