// Stand-in for the audid SDK's ORM annotation Ingore (com.ta.audid.db.annotation): field not stored.
package com.ta.audid.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ingore {
}
