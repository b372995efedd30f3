// Stand-in for the analytics SDK's LogField: the fields of a UT log line.
package com.alibaba.analytics.core.model;

public enum LogField {
    PAGE,
    EVENTID,
    ARG1,
    ARG2,
    ARG3,
    ARGS,
    RECORD_TIMESTAMP
}
