/*
 * Stores one counter reading as a row of counter_temp: the counter name in arg and its numeric
 * value in value. Module, page, dimension key and transaction id go to the TempEvent parent
 * constructor.
 */
package com.alibaba.appmonitor.offline;

import com.alibaba.analytics.core.db.annotation.Column;
import com.alibaba.analytics.core.db.annotation.TableName;

@TableName("counter_temp")
public class TempCounter extends TempEvent {
    /**
     * 值
     */
    @Column("value")
    public double value;

    @Column("arg")
    public String arg;

    public TempCounter() {
        super();
    }

    public TempCounter(String moduleName, String pageName, String counterName, double counterValue, String dimensionKey,
                       String transactionId) {
        super(moduleName, pageName, dimensionKey, transactionId);
        this.arg = counterName;
        this.value = counterValue;
    }

    @Override
    public String toString() {
        // Prints only arg and value; fields held by the parent are left out.
        final StringBuilder sb = new StringBuilder("TempCounter{");
        sb.append("arg='").append(arg).append('\'');
        sb.append(", value=").append(value);
        sb.append('}');
        return sb.toString();
    }

}
