// Stand-in for the file uploader SDK's portal (com.uploader.portal), which can't be had:
// its log switch.
package com.uploader.portal;

public class UploaderLogImpl {

    private boolean enableTLog = true;

    public void setEnableTLog(boolean enableTLog) {
        this.enableTLog = enableTLog;
    }
}
