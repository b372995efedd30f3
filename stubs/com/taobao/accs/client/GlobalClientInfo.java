// Stand-in for the ACCS push SDK's GlobalClientInfo (com.taobao.accs.client): the process-wide
// client state of the push channel. Only the members the app calls.
package com.taobao.accs.client;

import android.content.Context;

public class GlobalClientInfo {

    /** Application context, set by the app before the push channel starts. */
    public static Context mContext;
}
