/*
 * Stand-in for the Phenix image library's listener (com.taobao.phenix.intf.event): told of one
 * request event; the result says whether it was handled.
 */
package com.taobao.phenix.intf.event;

public interface IPhenixListener<T> {
    boolean onHappen(T event);
}
