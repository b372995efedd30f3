/*
 * Kept at runtime and put on classes, so it is read by reflection.
 */
package com.taobao.idlefish.protocol.tbs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 页面埋点注解：页面名（不带 Page_xy 前缀）和 spm 的 b 段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PageUt {
    String pageName();

    /**
     * Empty when no spm b segment is given.
     */
    String spmb() default "";
}
