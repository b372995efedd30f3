// Stand-in for retrovk's ShaderCapability: marks an int that carries the shader capability level
// handed to the native 2D renderer.
package com.taobao.retrovk.opengl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
public @interface ShaderCapability {
}
