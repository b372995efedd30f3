package com.taobao.taopai.business.bizrouter.linkList.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One scene's list workflow: its paths "fromPage_toPage" in order.
 */
public class WorkflowModel {
    public String sceneName;
    public List<String> path = new ArrayList<>();
}
