package com.taobao.taopai.container.edit.comprovider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the kind of compositor a supply serves; CompositorContext reads it from the delegate's
 * class (inherited from the abstract supplies).
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderCondition {
    Condition conditon();

    enum Condition {
        VIDEO,
        RECORD,
        IMAGE
    }
}
