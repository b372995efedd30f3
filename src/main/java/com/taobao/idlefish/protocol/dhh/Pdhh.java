/*
 * Declares a Protocol with one method that takes an Android Context and an Intent.
 */
package com.taobao.idlefish.protocol.dhh;

import android.content.Context;
import android.content.Intent;

import com.taobao.idlefish.protocol.Protocol;

public interface Pdhh extends Protocol {

	void handleUrl(Context ctx,Intent intent);
}
