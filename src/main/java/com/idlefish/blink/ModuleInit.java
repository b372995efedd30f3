/*
 * Method annotation with the same members and defaults as ExecInit: a required phase, processes
 * defaulting to main, dependency names, thread any and prefer 10, kept in class files only.
 */
package com.idlefish.blink;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ModuleInit {

    String phase();

    String[] process() default {"main"};

    String[] initDepends() default {};

    String thread() default "any";

    int prefer() default 10;
}
