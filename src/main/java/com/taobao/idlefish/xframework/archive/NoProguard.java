/*
 * Declares an empty marker interface with no methods, so implementing it adds only the type.
 */
package com.taobao.idlefish.xframework.archive;

public interface NoProguard {
}
