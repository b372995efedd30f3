package com.taobao.android.remoteobject.push;

import java.util.HashMap;

/**
 * The push channel's data services, by service id, with the class that handles each one's data.
 * The channel here is a stand-in that delivers no data, so no service is registered.
 */
final class PushConfiger$1 extends HashMap<String, String> {
}
