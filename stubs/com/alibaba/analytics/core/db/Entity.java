// Stand-in for the analytics SDK's ORM base class: a row of its @TableName table, kept by DbMgr.
package com.alibaba.analytics.core.db;

import com.alibaba.analytics.core.db.annotation.Column;

public class Entity {
    /** -1 until the row is stored. */
    @Column("_id")
    public long _id = -1;
}
