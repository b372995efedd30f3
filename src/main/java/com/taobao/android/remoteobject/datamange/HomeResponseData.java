/*
 * Holds the home API's parsed data: one container whose sections stay raw fastjson objects,
 * serializable along with it.
 */
package com.taobao.android.remoteobject.datamange;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * 首页接口的数据：容器及其各区块（区块带DinamicX模板和数据）
 */
public class HomeResponseData implements Serializable {

    public Container container;

    public static class Container implements Serializable {
        public List<JSONObject> sections;
    }
}
