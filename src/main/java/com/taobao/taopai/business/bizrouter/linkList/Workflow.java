package com.taobao.taopai.business.bizrouter.linkList;

/**
 * A scene's pages in order, built from "from_to" paths: each path appends its target after its
 * source, which must be the last page so far (the first path also adds its source).
 */
public class Workflow {
    private final TPLinkedList<WorkflowNode> links = new TPLinkedList<>();

    public TPLinkedList.Link<WorkflowNode> peekLink() {
        return links.getFirst();
    }

    public TPLinkedList.Link<WorkflowNode> getLastLink() {
        return links.getLast();
    }

    public WorkflowNode getStartNode() {
        TPLinkedList.Link<WorkflowNode> first = links.getFirst();
        return first != null ? first.data : new WorkflowNode();
    }

    public static final class Builder {
        private final Workflow workflow = new Workflow();

        public Builder addPath(WorkflowNode from, WorkflowNode to) {
            TPLinkedList.Link<WorkflowNode> last = workflow.links.getLast();
            if (last == null || !last.data.pageName.equals(from.pageName)) {
                workflow.links.add(from);
            }
            workflow.links.add(to);
            return this;
        }

        public Workflow build() {
            return workflow;
        }
    }
}
