package com.taobao.taopai.business.request.inputRecommendTag;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tags suggested for what the user is typing.
 */
public class InputRecommendTagModel implements Serializable {
    public ArrayList<String> result;
}
