/*
 * Builds the statistics collectors a session reports to, each made from the page's params and the
 * given session client. Export and import statistics go to their own tracker classes. The recorder
 * tracker is an anonymous class that forwards to a mission from the session's bootstrap: starting
 * a recording names the "record" stage, and stopping commits it or an error fails it.
 */
package com.taobao.taopai.business.session;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.ut.VideoExportTracker;
import com.taobao.taopai.business.ut.VideoImportTracker;
import com.taobao.taopai.tracking.MediaRecorderTracker;
import com.taobao.taopai.tracking.TixelMission;
import com.taobao.taopai.tracking.VideoExportStatisticsCollector;
import com.taobao.taopai.tracking.VideoImportStatisticsCollector;

/**
 * The trackers of the page's params: export and import statistics, and the recording outcome as a
 * mission of the session.
 */
public class DefaultTrackerFactory implements SessionTrackerFactory {

    private final TaopaiParams params;

    public DefaultTrackerFactory(TaopaiParams params) {
        this.params = params;
    }

    @Override
    public VideoExportStatisticsCollector createExporterTracker(SessionClient client) {
        return new VideoExportTracker(params, client);
    }

    @Override
    public VideoImportStatisticsCollector createImporterTracker(SessionClient client) {
        return new VideoImportTracker(params, client);
    }

    @Override
    public MediaRecorderTracker createRecorderTracker(SessionClient client) {
        // The mission is fetched once, when the tracker is made, and all three callbacks below
        // report to that same mission.
        final TixelMission mission = client.getBootstrap().createMission(client);
        return new MediaRecorderTracker() {
            @Override
            public void startRecord() {
                mission.setStageName("record");
            }

            @Override
            public void stopRecord() {
                mission.commit("record");
            }

            @Override
            public void onError(Throwable error) {
                // The error is passed on to the mission under the same "record" stage name that
                // startRecord set and stopRecord commits.
                mission.fail("record", false, error);
            }
        };
    }
}
