// Stand-in for the audid SDK's ORM annotation Column (com.ta.audid.db.annotation).
package com.ta.audid.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface Column {
    String value();
}
