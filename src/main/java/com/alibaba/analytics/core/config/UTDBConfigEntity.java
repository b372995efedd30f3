package com.alibaba.analytics.core.config;

import com.alibaba.analytics.core.db.Entity;
import com.alibaba.analytics.core.db.annotation.Column;
import com.alibaba.analytics.core.db.annotation.Ingore;
import com.alibaba.analytics.core.db.annotation.TableName;

/**
 * Row of the onlineconfig table holding one config group's name, its content flattened to a
 * string, and a timestamp, plus an in-memory gc flag.
 */
@TableName("onlineconfig")
public class UTDBConfigEntity extends Entity {

    @Column("groupname")
    private String groupName = null;
    @Column("content")
    private String mContent = null;
    @Column("timestamp")
    private long timestamp = 0;

    @Ingore
    private boolean gcMarked = false;

    public boolean isGcMarked() {
        return gcMarked;
    }

    public void markGcMarked() {
        this.gcMarked = true;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

}
