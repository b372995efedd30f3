/*
 * The upload reply carries no typed data; its body is left as a plain Object.
 */
package com.taobao.fleamarket.business.omega.protocol;

import com.taobao.idlefish.protocol.net.ResponseParameter;

public class ApiPostUtListResponse extends ResponseParameter<Object> {
}
