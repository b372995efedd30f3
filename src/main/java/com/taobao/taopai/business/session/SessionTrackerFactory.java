package com.taobao.taopai.business.session;

import com.taobao.taopai.tracking.MediaRecorderTracker;
import com.taobao.taopai.tracking.VideoExportStatisticsCollector;
import com.taobao.taopai.tracking.VideoImportStatisticsCollector;

/**
 * Creates the statistics collectors a session's recorder, exporter and importer report to.
 */
public interface SessionTrackerFactory {

    VideoExportStatisticsCollector createExporterTracker(SessionClient client);

    VideoImportStatisticsCollector createImporterTracker(SessionClient client);

    MediaRecorderTracker createRecorderTracker(SessionClient client);
}
