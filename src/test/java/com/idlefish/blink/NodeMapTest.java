/*
 * Tests how NodeMap.Builder orders exec-init records into per-phase node lists, and the three ways
 * it refuses records. exec builds every record with class N, so each node is named N.<method> and
 * dependencies use that form. build feeds the records in order, stops at the first addRecord
 * error, and otherwise returns the result of builder.build().
 */
package com.idlefish.blink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class NodeMapTest {

    private static AnnotationRecord exec(String name, String phase, int prefer, String... depends) {
        AnnotationRecord record = new AnnotationRecord();
        record.type = AnnotationRecord.TYPE_EXEC_INIT;
        record.className = "N";
        record.methodName = name;
        record.process = "main";
        record.phase = phase;
        record.thread = ExecThread.ANY.name;
        record.prefer = prefer;
        record.depends = depends;
        return record;
    }

    private static NodeMap.Error build(NodeMap.Builder builder, AnnotationRecord... records) {
        for (AnnotationRecord record : records) {
            NodeMap.Error error = builder.addRecord(record);
            if (error != null) {
                return error;
            }
        }
        return builder.build();
    }

    @Test
    public void dependenciesRunFirstWithinAndAcrossPhases() {
        NodeMap.Builder builder = new NodeMap.Builder();
        // c outranks b by prefer, but depends on it; d is idle and depends on a common node
        assertNull(build(builder,
                exec("d", "idle", 50, "N.c"),
                exec("c", "common", 90, "N.b"),
                exec("b", "common", 10, "N.a"),
                exec("a", "common", 10),
                exec("e", "common", 20)));
        NodeMap map = builder.getNodeMap();
        // The chain a, b, c comes before e, even though e's prefer of 20 is above the 10 of a and
        // b. d stays in idle although it depends on the common node c.
        assertEquals(Arrays.asList("N.a", "N.b", "N.c", "N.e"), map.mPhaseNodes.get(Phase.COMMON.name));
        assertEquals(Arrays.asList("N.d"), map.mPhaseNodes.get(Phase.IDLE.name));
    }

    @Test
    public void refusesCycleMissingDependencyAndEarlierPhaseOnLater() {
        // a, b and c depend on one another in a loop, so the build reports CIRC_DEP.
        assertEquals(NodeMap.Error.CIRC_DEP, build(new NodeMap.Builder(),
                exec("a", "common", 10, "N.c"),
                exec("b", "common", 10, "N.a"),
                exec("c", "common", 10, "N.b")).code);
        // N.initGone names no added record, which gives DEP_NOT_EXIST.
        assertEquals(NodeMap.Error.DEP_NOT_EXIST, build(new NodeMap.Builder(),
                exec("a", "common", 10, "N.initGone")).code);
        // A common node depending on an idle node, a later phase, is refused with PROP_NOT_FIT.
        assertEquals(NodeMap.Error.PROP_NOT_FIT, build(new NodeMap.Builder(),
                exec("a", "idle", 10),
                exec("b", "common", 10, "N.a")).code);
    }
}
