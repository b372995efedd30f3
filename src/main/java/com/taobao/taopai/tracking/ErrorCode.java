package com.taobao.taopai.tracking;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a string that names an error reported to the tracker.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface ErrorCode {
}
