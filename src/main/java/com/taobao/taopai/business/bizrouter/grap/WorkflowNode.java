/*
 * Holds a workflow page's name and URL as a mutable node, with equality decided only by pageName.
 */
package com.taobao.taopai.business.bizrouter.grap;

public class WorkflowNode{
    public String name;

    public String pageName = "";

    public String pageUrl = "";

    public WorkflowNode() {
        this.name = "";
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof WorkflowNode)){
            return false;
        }
        WorkflowNode node = (WorkflowNode) o;
        if (node.pageName != null){
            return node.pageName.equals(this.pageName);
        }
        if (this.pageName != null){
            return this.pageName.equals(node.pageName);
        }
        return true;
    }
}
