/*
 * Stores a directed graph of named vertices, each holding a singly linked chain of labelled edges
 * that name their target vertex. Vertices live in an insertion-ordered map keyed by name.
 * sortVertices copies them into a list, and every lookup by position, including the breadth-first
 * search, reads only that list, so it must run after all vertices are added. Edge-following
 * lookups resolve target names through the map when they run, so an edge may name a vertex that
 * was never added.
 */
package com.taobao.taopai.business.bizrouter.grap;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Graph<E> {

    /**
     * Insertion-ordered, so the list built by sortVertices keeps the order in which each name was
     * first put, even if the name is put again later.
     */
    Map<String, Vertex> vertexMap=new LinkedHashMap<>();
    /**
     * Empty until sortVertices runs; until then the positional lookups return null or -1.
     */
    List<Vertex> vertices;
    public Graph() {

        vertices = new LinkedList<>();
    }



    public void sortVertices(){
        for(Map.Entry<String,Vertex> entry:this.vertexMap.entrySet()){
            vertices.add(entry.getValue());
        }
        for(Vertex item:vertices){
            Log.e("graphlog","sort--->"+item.name);
        }
        print();
    }

    /**
     * Scans every vertex's edge chain; a vertex with several edges to the same name is added once
     * per such edge.
     */
    public List<Vertex> findVerticesWithEdgeTo(String vertexName){
        List<Vertex> vertexs=new ArrayList<>();
        for(Map.Entry<String,Vertex> entry:vertexMap.entrySet())
        {
            Vertex vertex=entry.getValue();
            Edge edge=vertex.edges;
            while (edge!=null){
                if(edge.name.equals(vertexName)){
                    vertexs.add(vertex);
                }
                edge=edge.next;
            }
        }
        return vertexs;
    }

    /**
     * A missing source vertex is created with null data. The target's inDegree rises only if that
     * target already exists, so edges added before their target vertex are not counted. New edges
     * are appended at the tail, which keeps insertion order for getNeighbor.
     */
    public void addEdge(String from, String to, String weight) {
        Vertex fv = vertexMap.get(from);
        if (fv == null) {
            fv = new Vertex(from,null);
            vertexMap.put(from, fv);
        }
        Vertex tv = vertexMap.get(to);
        if(tv!=null){
            tv.inDegree++;
        }

        Edge newEdge = new Edge(to, weight, null);
        if (fv.edges == null) {
            fv.edges = newEdge;
            return;
        }

        Edge ptr = fv.edges;
        while (ptr.next != null) {
            ptr = ptr.next;
        }
        ptr.next = newEdge;
    }

    public Vertex getSecond(){
        if(vertices.size()>1){
            return vertices.get(1);
        }
        return null;
    }

    /**
     * If name is not in the list, i ends at size and null is returned, the same as when the name
     * is the last vertex.
     */
    public  Vertex getNextVertex(String name){
        int i=0;
        for (;i<vertices.size();i++){
            if(name.equals(vertices.get(i).name)){
                break;
            }
        }
        if(i+1>=vertices.size()){
            return null;
        }
        return vertices.get(i+1);
    }

    /**
     * Returns the target of the first edge, in insertion order, whose weight equals the given
     * weight; an empty weight matches the first edge. The source name must already be in the map.
     */
    public Vertex getNeighbor(String from,String weight){
        Vertex v= vertexMap.get(from);
        Edge edge=v.edges;
        while (edge!=null){
            if(weight.equals("")||edge.weight.equals(weight)){
                return vertexMap.get(edge.name);
            }
            edge=edge.next;
        }
        return null;
    }

    public int indexOf(String vertexName) {

        boolean find=false;
        int i=0;
        for (;i<vertices.size();i++){
            if(vertexName.equals(vertices.get(i).name)){
                find=true;
                break;
            }
        }
        if(find){
            return i;
        }
        return -1;
    }
    public Vertex getLast(){
        if(vertices.size()>0){
            return vertices.get(vertices.size()-1);
        }
        return null;
    }


    // Breadth-first search from "from"; returns the visited vertices, or an empty list if "to" is never reached.
    public List<Vertex> findPath(String from,String to){

        // Indices match positions in vertices, so the array covers only the vertices listed by
        // sortVertices.
        boolean[] visited = new boolean[vertices.size()];
        List<Vertex> path=new ArrayList<>();
        boolean find=false;
        LinkedList<Integer> queue = new LinkedList<>();

        for (int i = 0; i < vertices.size(); i++) {
            visited[i] = false;
        }

        int index=indexOf(from);
        if(index!=-1){
            if(!visited[index]){
                visited[index]=true;
                path.add(vertices.get(index));
                queue.addLast(index);
                while (queue.size()!=0){
                    int w = queue.removeFirst();
                    Edge edge=vertices.get(w).edges;
                    while (edge!=null){
                        // An edge to a name missing from "vertices" is skipped, and the scan goes
                        // on with this vertex's remaining edges.
                        int i = this.indexOf(edge.name);
                        if(i==-1){
                            edge=edge.next;
                            continue;
                        }
                        if (!visited[i]) {
                            visited[i] = true;
                            path.add(vertices.get(i));
                            queue.addLast(i);
                        }
                        // The target is checked only after it is marked, so it is the last entry
                        // of the list. Example: with edges A to B and B to C, findPath("A","C")
                        // gives [A, B, C], and reaching C clears the queue to stop the search.
                        if(to.equals(edge.name)){
                            find=true;
                            queue.clear();
                            break;
                        }
                        edge=edge.next;
                    }



                }
            }
            // An unknown start name skips this block and also returns the empty list.
            if(!find){
                path.clear();
                return path;
            }

        }
        return path;
    }

    public void print() {

        for(Map.Entry<String,Vertex> entry:this.vertexMap.entrySet()){
            Vertex v=entry.getValue();
            Edge edge=v.edges;
            while (edge!=null){
                Log.d("graphlog", entry.getKey() +" 指向 "+edge.name+" 权值为："+edge.weight);
                edge = edge.next;
            }

        }
    }

    /**
     * Replaces any vertex already stored under this name, dropping its edges and inDegree, so
     * vertices must be added before the edges that start from them.
     */
    public void addVertex(String name,E data) {
        Vertex vertex = new Vertex( name,data,null);
        vertexMap.put(name,vertex);
    }

    /**
     * Holds a payload, the head of its outgoing edge chain, and a count of incoming edges recorded
     * by addEdge.
     */
    public final static class Vertex<ET> {


        public ET data;
        public String name;
        public Edge edges;

        public int inDegree = 0;
        public Vertex(String name,Edge edges) {
            this.name = name;
            this.edges = edges;
        }
        Vertex(String name,ET data, Edge edges) {
            this.name = name;
            this.data=data;
            this.edges = edges;
        }

    }

    /**
     * Node of a singly linked edge chain: name is the target vertex name, and weight is the label
     * that getNeighbor matches.
     */
    private final static class Edge {
        private String name;
        private String weight;
        private Edge next;

        Edge(String name, String weight, Edge next) {
            this.name = name;
            this.weight = weight;
            this.next = next;
        }

    }

}
