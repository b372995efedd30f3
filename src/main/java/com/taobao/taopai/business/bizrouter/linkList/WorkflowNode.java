package com.taobao.taopai.business.bizrouter.linkList;

/**
 * One page of a list workflow: its short name and its page URL.
 */
public class WorkflowNode {
    public String pageName = "";

    public String pageUrl = "";
}
