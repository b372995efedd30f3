/*
 * Builds and holds a dependency graph of named init nodes, each storing the names it depends on
 * (befores) and the names depending on it (afters). Builder collects AnnotationRecords; build
 * checks that every named node was recorded, rejects cycles, later-phase dependencies and
 * unreachable nodes, drops redundant edges, and links roots and leaves to begin and end sentinels.
 * calculatePriority then ranks every dependency above its dependents, orders mNodes by falling
 * priority and groups names by phase. Failures come back as Error values, with null meaning
 * success.
 */
package com.idlefish.blink;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class NodeMap implements Serializable {

    /**
     * Shared by all instances through log and exception; while it is null, messages are dropped.
     */
    public static LogAble sLogger = null;
    /**
     * Scales prefer so that +1 raises fit between prefer steps: prefer 9 starts at 900 and prefer
     * 10 at 1000, leaving room for 99 raises.
     */
    private static final int WEIGHT_FACTOR = 100;

    public static final int NODE_TYPE_NORMAL = 0;
    public static final int NODE_TYPE_BEGIN = 1;
    public static final int NODE_TYPE_END = 2;
    public static final int NODE_TYPE_EMPTY = 3;

    /**
     * A failure as a numeric code plus readable text; methods return null rather than an Error on
     * success.
     */
    public static class Error {
        public static final int UNDEFINED = 0;
        public static final int INVALID_ARG = 1;
        public static final int CIRC_DEP = 2;
        public static final int DUP_NODE = 3;
        public static final int DEP_SELF = 4;
        public static final int DEP_NOT_EXIST = 5;
        public static final int EMPTY_NODES = 6;
        public static final int INVALID_NODE = 7;
        public static final int UNREACH_ABLE_NODES = 8;
        public static final int PROP_NOT_FIT = 9;

        public int code;
        public String info;

        public Error() {
            this.code = UNDEFINED;
            this.info = null;
        }

        public static Error withCode(int code, String info) {
            Error error = new Error();
            error.code = code;
            error.info = info;
            return error;
        }

        public static Error invalidArgument(String name) {
            return withCode(INVALID_ARG, "无效参数:" + name);
        }

        public static Error dependsSelf(String name) {
            return withCode(DEP_SELF, "依赖自己:" + name);
        }

        public static Error dependsNotExist(String nodeName, String name) {
            return withCode(DEP_NOT_EXIST, "节点:" + nodeName + " 所依赖的节点:" + name + " 不存在");
        }

        public static Error duplicateNode(String name) {
            return withCode(DUP_NODE, "重复节点:" + name);
        }

        public static Error invalidNode(String name) {
            return withCode(INVALID_NODE, "无效节点:" + name);
        }

        public static Error emptyNodeMap(String info) {
            return withCode(EMPTY_NODES, "节点数为空:" + info);
        }

        /**
         * Joins names with arrows in list order, so A, B, C, A reads A -> B -> C -> A; null or
         * empty input leaves just the label.
         */
        public static Error circularDepends(List<String> nodeNames) {
            StringBuilder msg = new StringBuilder("循环依赖=>");
            if (nodeNames != null && !nodeNames.isEmpty()) {
                msg.append("节点:").append(nodeNames.get(0));
                if (nodeNames.size() > 1) {
                    for (int i = 1; i < nodeNames.size(); i++) {
                        msg.append(" -> ").append(nodeNames.get(i));
                    }
                }
            }
            return withCode(CIRC_DEP, msg.toString());
        }

        public static Error unreachableNodes(String... nodeNames) {
            StringBuilder msg = new StringBuilder("有无法触达的节点:");
            if (nodeNames != null && nodeNames.length > 0) {
                for (int i = 0; i < nodeNames.length; i++) {
                    msg.append(nodeNames[i]).append("  ");
                }
            }
            return withCode(UNREACH_ABLE_NODES, msg.toString());
        }

        public static Error phaseUnsatisfied(Node node, Node depends) {
            StringBuilder msg = new StringBuilder("阶段设置不满足依赖:");
            msg.append("节点:" + node.name + " phase=" + node.phase +
                    " 依赖节点:" + depends.name + " phase=" + depends.phase);
            return withCode(PROP_NOT_FIT, msg.toString());
        }

        public static Error priorityUnsatisfied(Node node, Node depends) {
            StringBuilder msg = new StringBuilder("优先级不满足依赖:");
            msg.append("节点:" + node.name + " priority=" + node.priority +
                    " 依赖节点:" + depends.name + " priority=" + depends.priority);
            return withCode(PROP_NOT_FIT, msg.toString());
        }

        /**
         * Leaves code at UNDEFINED, so only info tells this failure apart.
         */
        public static Error sortFailed(String info) {
            Error error = new Error();
            error.info = info;
            return error;
        }
    }

    /**
     * One graph vertex; edges are kept by name at both ends, so each link must go into the
     * dependent's befores and the dependency's afters together.
     */
    public static class Node implements Serializable {

        public String name;
        public int priority = 0;
        public int prefer = 0;
        public String thread = ExecThread.ANY.name;
        public int type = NODE_TYPE_NORMAL;
        public String phase;
        public Set<String> befores;
        public Set<String> afters;
        /**
         * Set only by record(); a Builder placeholder for a dependency name stays false until its
         * own record arrives, and copy leaves it false.
         */
        private transient boolean recorded = false;

        public Node() {
            befores = new HashSet<>();
            afters = new HashSet<>();
        }

        public Node(String name) {
            befores = new HashSet<>();
            afters = new HashSet<>();
            this.name = name;
        }

        public Node(String name, AnnotationRecord record) {
            befores = new HashSet<>();
            afters = new HashSet<>();
            this.name = name;
            record(record);
        }

        /**
         * Copies thread, prefer and phase but not depends; the caller wires the edges.
         */
        public void record(AnnotationRecord record) {
            this.thread = record.thread;
            this.prefer = record.prefer;
            this.phase = record.phase;
            this.recorded = true;
        }

        /**
         * MAX_VALUE is the highest a priority can be, so checkPriorityAt fails only for a root
         * that has also reached it.
         */
        public static Node beginNode() {
            Node beginNode = new Node("0-Begin");
            beginNode.priority = Integer.MAX_VALUE;
            beginNode.type = NODE_TYPE_BEGIN;
            beginNode.thread = ExecThread.ANY.name;
            return beginNode;
        }

        /**
         * With MIN_VALUE, calculatePriorityAt raises a leaf only if the leaf is itself at
         * MIN_VALUE, and the +1 cannot overflow.
         */
        public static Node endNode() {
            Node endNode = new Node("0-End");
            endNode.priority = Integer.MIN_VALUE;
            endNode.thread = ExecThread.ANY.name;
            endNode.type = NODE_TYPE_END;
            return endNode;
        }

        public static Node emptyNode() {
            Node endNode = new Node("0-Empty");
            endNode.priority = Integer.MIN_VALUE;
            endNode.thread = ExecThread.ANY.name;
            endNode.type = NODE_TYPE_EMPTY;
            return endNode;
        }

        /**
         * The new node gets fresh sets, so editing its edges leaves this node's edges alone;
         * recorded is not carried over.
         */
        public Node copy() {
            Node newNode = new Node(name);
            newNode.priority = priority;
            newNode.prefer = prefer;
            newNode.thread = thread;
            newNode.type = type;
            newNode.phase = phase;
            newNode.befores.addAll(befores);
            newNode.afters.addAll(afters);
            return newNode;
        }

        @Override
        public int hashCode() {
            return this.name.hashCode() + super.hashCode();
        }
    }

    /**
     * True means unusable: null, empty or whitespace-only.
     */
    public static boolean checkName(String name) {
        return name == null || "".equals(name.trim());
    }

    public static void log(String log) {
        if (sLogger != null) {
            sLogger.log(log);
        }
    }

    public static void exception(String log) {
        if (sLogger != null) {
            sLogger.exception(log);
        }
    }
    
    /**
     * Null after the no-argument constructor until set, as build's private constructor does; add
     * and ranking need it non-null.
     */
    public LinkedHashMap<String, Node> mNodes;
    /**
     * Rebuilt by sortMapByPriority, with phases in first-seen order and each list in falling
     * priority.
     */
    public Map<String, List<String>> mPhaseNodes = new LinkedHashMap<>();
    /**
     * The sentinels stay outside mNodes: mBeginNode.afters lists the roots and mEndNode.befores
     * lists the leaves.
     */
    public Node mBeginNode;
    public Node mEndNode;
    
    public NodeMap() {
    }

    private NodeMap(Node beginNode, Node endNode, LinkedHashMap<String, Node> nodes) {
        this.mBeginNode = beginNode;
        this.mEndNode = endNode;
        this.mNodes = nodes;
    }

    public static NodeMap obtain(String json) {
        return JSON.parseObject(json, NodeMap.class);
    }

    public boolean isEmpty() {
        return mBeginNode.afters.isEmpty() || mNodes.isEmpty();
    }

    public String desc() {
        if (mBeginNode.afters.isEmpty()) {
            return "empty";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("size ").append(mNodes.size() + "").append(":\n");
        for (Node node : mNodes.values()) {
            builder.append("Node:").append(node.name).append(" priority=")
                    .append(node.priority);
            if (node.befores.isEmpty()) {
                builder.append(" no depends");
            } else {
                builder.append(" depends:");
                for (String depend : node.befores) {
                    builder.append(" ").append(depend);
                }
            }
            builder.append(" & ");
            if (node.afters.isEmpty()) {
                builder.append(" no beDepends");
            } else {
                builder.append(" beDepends:");
                for (String beDepend : node.afters) {
                    builder.append(" ").append(beDepend);
                }
            }
            builder.append("\n");
        }
        return builder.toString();
    }

    public Node get(String name) {
        return mNodes.get(name);
    }

    private Node nodeOf(String name) {
        return mNodes.get(name);
    }

    /**
     * Extends an existing map; unlike Builder, every dependency must already be present.
     * Priorities and mNodes order are left stale until setPrefer recalculates them.
     */
    public Error add(String name, AnnotationRecord record, String... depends) {
        if (NodeMap.checkName(name) || record == null) {
            return Error.invalidArgument(name);
        }
        if (mNodes.containsKey(name)) {
            return Error.duplicateNode(name);
        }
        Node newNode = new Node(name, record);
        if (depends != null && depends.length > 0) {
            Set<String> nodeDepends = new HashSet<>(Arrays.asList(depends));
            if (nodeDepends.contains(name)) {
                return Error.dependsSelf(name);
            }
            for (String depend : nodeDepends) {
                if (!mNodes.containsKey(depend)) {
                    return Error.dependsNotExist(name, depend);
                }
            }
            for (String depend : nodeDepends) {
                Node beDepend = nodeOf(depend);
                beDepend.afters.add(newNode.name);
                newNode.befores.add(beDepend.name);
                // A node that gains a dependent is no longer a leaf, so it leaves the end list.
                mEndNode.befores.remove(beDepend.name);
            }
            mEndNode.befores.add(newNode.name);
            // Drops direct edges implied through another dependency: if C depends on A and B, and
            // B on A, then A lands in allBeDepends and the C to A link is removed.
            Set<String> allBeDepends = new HashSet<>();
            for (String after : newNode.befores) {
                getAllDepends(allBeDepends, nodeOf(after));
            }
            Set<String> toRemove = new HashSet<>();
            for (String depend : newNode.befores) {
                if (allBeDepends.contains(depend)) {
                    toRemove.add(depend);
                }
            }
            for (String removeDepend : toRemove) {
                newNode.befores.remove(removeDepend);
                nodeOf(removeDepend).afters.remove(newNode.name);
            }
        } else {
            mBeginNode.afters.add(name);
            mEndNode.befores.add(name);
        }
        mNodes.put(name, newNode);
        return null;
    }

    /**
     * Collects every transitive dependency into result; it assumes no cycles, since a cycle would
     * recurse without end.
     */
    public void getAllDepends(Set<String> result, Node node) {
        if (node.befores.isEmpty()) {
            return;
        }
        result.addAll(node.befores);
        for (String depend : node.befores) {
            getAllDepends(result, nodeOf(depend));
        }
    }

    /**
     * An unknown name returns null, like success, and changes nothing; otherwise the whole graph
     * is reranked.
     */
    public Error setPrefer(String name, int newPrefer) {
        Node node = mNodes.get(name);
        if (node == null) {
            return null;
        }
        node.prefer = newPrefer;
        return calculatePriority();
    }

    /**
     * Resets priorities, raises dependencies backward from the end sentinel, checks the roots,
     * then reorders; afterwards each node outranks every node listing it in befores, so falling
     * order puts dependencies first.
     */
    private Error calculatePriority() {
        log("calculatePriority...");
        if (mEndNode.befores.isEmpty()) {
            return null;
        }
        // Starting from prefer discards the raises of earlier runs.
        for (Node node : mNodes.values()) {
            node.priority = node.prefer * WEIGHT_FACTOR;
        }
        // Example: A and B with prefer 10 both start at 1000; B depends on A, so visiting B lifts
        // A to 1001.
        calculatePriorityAt(mEndNode);
        Error checkRet = checkPriorityAt(mBeginNode);
        if (checkRet != null) {
            return checkRet;
        }
        return sortMapByPriority();
    }

    /**
     * Lifts each dependency to at least one above node, then recurses into them; a node reached by
     * several paths is visited again, so its own dependencies follow each later lift.
     */
    private void calculatePriorityAt(Node node) {
        log("calculatePriorityAt:" + node.name);
        if (node.befores.isEmpty()) {
            return;
        }
        int priority = node.priority;
        for (String name : node.befores) {
            log("calculatePriority check At:" + name);
            Node before = nodeOf(name);
            if (before.priority <= priority) {
                before.priority = priority + 1;
            }
        }
        for (String name : node.befores) {
            calculatePriorityAt(nodeOf(name));
        }
    }

    /**
     * Reports priorityUnsatisfied, naming the successor first, when a successor is not strictly
     * below node, then reruns calculatePriorityAt from that successor instead of recursing into
     * this check.
     */
    private Error checkPriorityAt(Node node) {
        log("checkPriorityAt:" + node.name);
        if (node.afters.isEmpty()) {
            return null;
        }
        for (String name : node.afters) {
            Node after = nodeOf(name);
            if (node.priority <= after.priority) {
                return Error.priorityUnsatisfied(after, node);
            }
            calculatePriorityAt(after);
        }
        return null;
    }

    private Error sortMapByPriority() {
        log("sortMapByPriority...");
        List<Node> nodes = new LinkedList<>(mNodes.values());
        // Collections.sort is stable, so equal priorities keep their previous mNodes order.
        Collections.sort(nodes, new Comparator<Node>() {
            @Override
            public int compare(Node o1, Node o2) {
                return compareByPriorityDesc(o1, o2);
            }
            public int compareByPriorityDesc(Node node1, Node node2) {
                return node2.priority - node1.priority;
            }
        });
        // Clearing before re-inserting is what reorders the LinkedHashMap; put on an existing key
        // keeps its old place.
        mNodes.clear();
        for (Node node : nodes) {
            mNodes.put(node.name, node);
        }

        // Confirms that priorities never rise along mNodes, otherwise returns sortFailed.
        int lastPriority = Integer.MAX_VALUE;
        for (Map.Entry<String, Node> entry : mNodes.entrySet()) {
            if (entry.getValue().priority > lastPriority) {
                return Error.sortFailed("按照优先级排序校验不过!");
            }
            lastPriority = entry.getValue().priority;
        }

        // Filled from the sorted list, so names within a phase run highest first; a null phase
        // becomes its own key.
        mPhaseNodes.clear();
        for (Node node : nodes) {
            List<String> list = mPhaseNodes.get(node.phase);
            if (list == null) {
                list = new LinkedList<>();
                mPhaseNodes.put(node.phase, list);
            }
            list.add(node.name);
        }
        return null;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    /**
     * Takes records in any order; getNodeMap stays null until build passes validation.
     */
    public static class Builder {

        private NodeMap nodeMap = null;
        /**
         * Every name seen, whether recorded or only named as a dependency; each name in any
         * befores or afters has an entry.
         */
        private final Map<String, Node> nodesByName = new HashMap<>();

        public NodeMap getNodeMap() {
            return nodeMap;
        }

        public Builder() {
        }

        /**
         * A dependency not yet recorded gets a placeholder that its own record later fills in, so
         * the order of records does not matter.
         */
        public Error addRecord(AnnotationRecord record) {
            String name = record.getName();
            if (NodeMap.checkName(name)) {
                return Error.invalidArgument(name);
            }
            Node existNode = nodesByName.get(name);
            if (existNode != null && existNode.recorded) {
                return Error.duplicateNode(name);
            }
            if (record.depends == null || record.depends.length == 0) {
                if (existNode == null) {
                    existNode = new Node(name, record);
                    nodesByName.put(name, existNode);
                } else {
                    existNode.record(record);
                }
                return null;
            }

            // The set drops repeated names, so each edge is added once; the self check runs before
            // anything is stored, so a rejected record leaves no trace.
            Set<String> dependsNodes = new HashSet<>(Arrays.asList(record.depends));
            if (dependsNodes.contains(name)) {
                return Error.dependsSelf(name);
            }
            if (existNode == null) {
                existNode = new Node(name, record);
                nodesByName.put(name, existNode);
            } else {
                existNode.record(record);
            }
            for (String depend : dependsNodes) {
                Node dependNode = nodesByName.get(depend);
                if (dependNode == null) {
                    dependNode = new Node(depend);
                    nodesByName.put(depend, dependNode);
                }
                dependNode.afters.add(existNode.name);
                existNode.befores.add(dependNode.name);
            }
            return null;
        }

        /**
         * Depth-first walk along befores, with stack holding the path from the start node; meeting
         * a dependency already on the path means a cycle. Nodes without dependencies are never
         * pushed, since no cycle passes through them.
         */
        private Error checkCircularDepends(Node node, Stack<Node> stack) {
            if (node.befores.isEmpty()) {
                return null;
            }
            stack.push(node);
            log("checkCircDep anchor:" + node.name);
            for (String depend : node.befores) {
                if (stack.contains(nodesByName.get(depend))) {
                    // nodes gets depend, then the path popped from top to bottom; reading back
                    // from the bottom, starting at depend's first match, gives the cycle. Example:
                    // path A, B, C with C depending on A gives nodes A, C, B, A and the message A
                    // -> B -> C -> A.
                    List<String> nodes = new LinkedList<>();
                    nodes.add(depend);
                    final StringBuilder dependsStack = new StringBuilder(depend);
                    while (!stack.isEmpty()) {
                        final String logName = stack.pop().name;
                        nodes.add(logName);
                        dependsStack.append(" ").append(logName);
                    }
                    log("circDep stack:" + dependsStack.toString());
                    final List<String> circDepends = new LinkedList<>();
                    for (int i = nodes.size() - 1; i > 0; i--) {
                        if (circDepends.isEmpty()) {
                            if (nodes.get(i).equals(depend)) {
                                circDepends.add(depend);
                            }
                        } else {
                            circDepends.add(nodes.get(i));
                        }
                    }
                    circDepends.add(depend);
                    return Error.circularDepends(circDepends);
                }
                Error error = checkCircularDepends(nodesByName.get(depend), stack);
                if (error != null) {
                    return error;
                }
            }
            stack.pop();
            return null;
        }

        /**
         * Fails if any transitive dependency of anchor has a phase that Phase.indexOfName ranks
         * after anchor's; it has no cycle guard and relies on the cycle check running first.
         */
        private Error checkPhaseDepends(Node anchor, Node node) {
            if (node.befores.isEmpty()) {
                return null;
            }
            for (String depend : node.befores) {
                Node dependNode = nodesByName.get(depend);
                if (dependNode.type == NODE_TYPE_BEGIN) {
                    continue;
                }
                if (Phase.indexOfName(dependNode.phase) > Phase.indexOfName(anchor.phase)) {
                    return Error.phaseUnsatisfied(anchor, dependNode);
                }
                Error error = checkPhaseDepends(anchor, dependNode);
                if (error != null) {
                    return error;
                }
            }
            return null;
        }

        /**
         * Removes node and every node reachable through afters; the begin sentinel's name is
         * absent from the map, so removing it does nothing.
         */
        private void markReachable(Node node, Map<String, Node> remainNodes) {
            remainNodes.remove(node.name);
            if (node.afters.isEmpty()) {
                return;
            }
            for (String reachable : node.afters) {
                markReachable(nodesByName.get(reachable), remainNodes);
            }
        }

        /**
         * Walks below one direct dependency of anchor and collects any node it meets that is also
         * a direct dependency, whose direct edge is then redundant; it does not descend past such
         * a node. Example: C depends on A and B, and B on A; walking from B finds A, so C keeps
         * only B.
         */
        private void collectTransitiveDepends(Node anchor, Node node, Set<String> transitiveDepends) {
            if (node.befores.isEmpty()) {
                return;
            }
            for (String depend : node.befores) {
                if (anchor.befores.contains(depend)) {
                    transitiveDepends.add(depend);
                } else {
                    collectTransitiveDepends(anchor, nodesByName.get(depend), transitiveDepends);
                }
            }
        }

        public Error build() {
            if(nodesByName.isEmpty()) {
                return Error.emptyNodeMap("无法创建NodeMap");
            }
            Node beginNode = Node.beginNode();
            Node endNode = Node.endNode();
            log("begin build nodemap...");

            // An unrecorded node was only named as a dependency; if it has dependents, the first
            // in set order is reported as missing it, otherwise the node is invalid.
            for (Node node : nodesByName.values()) {
                log("check node valid for:" + node.name);
                if (node.recorded) {
                    continue;
                }
                if (!node.afters.isEmpty()) {
                    Object[] dependents = node.afters.toArray();
                    return Error.dependsNotExist(nodesByName.get(dependents[0]).name, node.name);
                }
                return Error.invalidNode(node.name);
            }

            for (Node node : nodesByName.values()) {
                log("check circle depends for:" + node.name);
                // The cycle check precedes the phase check because checkPhaseDepends walks the
                // same dependencies without a cycle guard.
                Error error = checkCircularDepends(node, new Stack<Node>());
                if (error != null) {
                    return error;
                }
                log("check phase for:" + node.name);
                error = checkPhaseDepends(node, node);
                if (error != null) {
                    return error;
                }
                // These root and leaf lists are where markReachable and calculatePriority start.
                if (node.befores.isEmpty()) {
                    beginNode.afters.add(node.name);
                }
                if (node.afters.isEmpty()) {
                    endNode.befores.add(node.name);
                }
            }

            log("traversal check...");
            // Names left after walking forward from the roots are unreachable.
            Map<String, Node> remainNodes = new HashMap<>(nodesByName);
            markReachable(beginNode, remainNodes);
            if (!remainNodes.isEmpty()) {
                String[] nodeNames = new String[remainNodes.size()];
                return Error.unreachableNodes(remainNodes.keySet().toArray(nodeNames));
            }

            log("optimize depends...");
            // Removes each direct edge that another dependency of the same node already implies,
            // from both ends.
            Set<String> transitiveDepends = new HashSet<>();
            for (Node node : nodesByName.values()) {
                if(node.befores.isEmpty()) {
                    continue;
                }
                transitiveDepends.clear();
                for (String depend : node.befores) {
                    collectTransitiveDepends(node, nodesByName.get(depend), transitiveDepends);
                }
                for (String transitiveDepend : transitiveDepends) {
                    node.befores.remove(transitiveDepend);
                    nodesByName.get(transitiveDepend).afters.remove(node.name);
                }
            }
            log("nodemap generated!");
            // nodeMap is set before ranking, so getNodeMap returns it even if calculatePriority
            // then fails; ties in the stable sort keep this copy's order.
            nodeMap = new NodeMap(beginNode, endNode, new LinkedHashMap<>(nodesByName));
            return nodeMap.calculatePriority();
        }

    }
}
