/*
 * Carries a numeric reasonType and a message for a failed upload; TaskManager's subscriber only
 * checks the type to log.
 */
package com.taobao.taopai.business.module.upload;

public class TaskThrowable extends Throwable {

    /**
     * 本地文件不存在
     */
    public static final int NO_FILE = 1;

    public int reasonType;
    private static final long serialVersionUID = -1440734638240776223L;

    public String msg;

    public TaskThrowable(int reasonType, String msg) {
        this.reasonType = reasonType;
        this.msg = msg;
    }


}
