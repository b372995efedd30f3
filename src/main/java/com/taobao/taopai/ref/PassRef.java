package com.taobao.taopai.ref;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a reference that changes hands: the receiver of the parameter, or the caller of the
 * method, owns it and must release it.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface PassRef {
}
