package com.taobao.tixel.api.tracking;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int holding a unified error code: 20004 a codec failure, 50000 unknown, 50001 no space
 * left, 50003 a missing or unreadable file.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface UnifiedErrorCode {
}
