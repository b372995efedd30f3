/*
 * Stand-in for the message server's protocol model (com.alibaba.idlefish.msgproto), written from
 * the app's callers: plain serializable beans whose JSON names are their field names.
 */
package com.alibaba.idlefish.msgproto.domain.region;

import com.alibaba.idlefish.msgproto.domain.push.PushIncrement;
import com.alibaba.idlefish.msgproto.domain.session.summary.SessionSummaryInfo;

import java.io.Serializable;
import java.util.List;

public class RegionSyncResult implements Serializable {
    public RegionInfo regionInfo;
    /** The increments since the asked version; when null, summary is the region's full state. */
    public Increment increment;
    public Summary summary;

    public static class Increment implements Serializable {
        public List<PushIncrement> increments;
    }

    public static class Summary implements Serializable {
        public List<SessionSummaryInfo> sessions;
        public List<SessionSummaryInfo> topSessions;
    }
}
