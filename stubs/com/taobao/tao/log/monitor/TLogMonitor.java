// Stand-in for TLog's monitor contract: stage errors and infos of the log pipeline.
package com.taobao.tao.log.monitor;

public interface TLogMonitor {
    void stageError(String type, String subType, String errType);

    void stageError(String type, String subType, Throwable throwable);

    void stageInfo(String type, String subType, String errMsg);
}
