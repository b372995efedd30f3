/*
 * Class annotation kept at runtime so request classes can declare their remote call and flags,
 * which are read back by reflection. Every element has a default, so a bare @ApiConfig is allowed,
 * and the flags stay off unless set.
 */
package com.taobao.idlefish.protocol.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiConfig {
    @Deprecated
    Api api() default Api.empty_api;

    String apiName() default "";

    String apiVersion() default "";

    boolean needLogin() default false;

    boolean needJsonReq() default false;

    boolean needWua() default false;

}
