package com.taobao.taopai.business.bizrouter.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The page names (or "?") between which an {@link IRouterInterceptor} applies.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PathCondition {
    String from();

    String to();
}
