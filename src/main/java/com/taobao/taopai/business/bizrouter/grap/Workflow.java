/*
 * Specialises the graph to workflow pages and adds a stack of the pages the controller has landed
 * on. Builder adds one vertex per page name with its resolved url, then edges from [from, to,
 * weight] arrays, then fills the ordered vertex list. Pages must come before edges, since
 * addVertex replaces a vertex along with its edges. The stack kept by pushVertex and the
 * definition set through setData drive the unwind pop count and the action-kind lookups.
 */
package com.taobao.taopai.business.bizrouter.grap;

import android.app.Activity;
import android.text.TextUtils;

import com.taobao.taopai.business.bizrouter.grap.model.WorkFlowData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class Workflow extends Graph<WorkflowNode> {


    private WorkFlowData.WorkflowsBean data;
    private List<Vertex<WorkflowNode>> visitedStack=new LinkedList<>();


    public static final class Builder {
        private Workflow workflow;

        public Builder() {

            workflow = new Workflow();
        }

        public Builder addPages(HashSet<String> pages) {
            for (String page : pages) {
                WorkflowNode node = new WorkflowNode();
                node.pageName = page;
                node.pageUrl = WorkflowParser.getPageUrlOrEmpty(page);
                workflow.addVertex(page, node);
            }
            return this;
        }

        public Builder addEdges(List<String[]> edges) {
            for (String[] edge : edges) {
                // Each array needs at least three entries: source, target and weight.
                workflow.addEdge(edge[0], edge[1], edge[2]);
            }
            return this;
        }

        public Workflow build(){
            workflow.sortVertices();
            return workflow;
        }
    }


    // Number of stack entries to pop until "type" is no longer on the visited stack.
    public int countPopsBetween(Vertex current,Vertex type){

        // Counts only when type is on the stack and a breadth-first search from type reaches
        // current, and works on a copy of the stack. Example: stack [A, B, C] with type B pops C
        // then B and returns 2.
        if(visitedStack.contains(type)&&(findPath(type.name,current.name).size()>0)){
            List<Vertex<WorkflowNode>> tempStack=new ArrayList<>();
            tempStack.addAll(visitedStack);
            int count=0;
            while (tempStack.contains(type)){
                tempStack.remove(tempStack.size()-1);
                count++;
            }
            return count;
        }
        return 0;
    }


    /**
     * Returns the first vertex with an edge into current whose page resolves to the activity, or
     * null if none does.
     */
    public Vertex<WorkflowNode> findReachableVertex(Vertex current, Activity activity){

        List<Vertex> vertices=findVerticesWithEdgeTo(current.name);
        Vertex v=null;
        if(vertices!=null){
            for (Vertex vertex:vertices){
                Vertex<WorkflowNode> vert=  vertex;
                if(vert.data!=null&& !TextUtils.isEmpty(vert.data.pageUrl)){
                    if(WorkUtils.canOpenPage(vert.data.pageUrl,activity)){
                        v=vert;
                        break;

                    }
                }
            }
        }
        return v;
    }




    public Vertex<WorkflowNode> findNext(Vertex<WorkflowNode> current, String destination) {
        return this.getNeighbor(current.name, destination);
    }

    public void pushVertex(Vertex<WorkflowNode> vertex){
        // Revisiting a vertex trims the stack back to just below it before it is pushed again.
        // Example: [A, B, C] with B gives [A, B].
        if(visitedStack.contains(vertex)){
            while (visitedStack.contains(vertex)){
                visitedStack.remove(visitedStack.size()-1);
            }
        }
        visitedStack.add(vertex);
    }

    public void setData(WorkFlowData.WorkflowsBean workFlowData) {
        this.data=workFlowData;
    }

    /**
     * The first action on the named page whose destination matches wins, and an empty string means
     * no action matched. setData must have run first.
     */
    public String getActionKind(String pageName,String destinationName){
        String kind="";
        for(WorkFlowData.WorkflowsBean.PagesBean pagesBean:this.data.getPages()){
            if(pagesBean.getName().equals(pageName)){
                for(WorkFlowData.WorkflowsBean.PagesBean.ActionsBean actionsBean:pagesBean.getActions()){
                    if(destinationName.equals(actionsBean.getDestination())){
                        return   actionsBean.getKind();
                    }
                }
            }
        }

        return kind;
    }
}
