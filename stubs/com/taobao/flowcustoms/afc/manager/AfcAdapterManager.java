// Stand-in for the AFC (flow customs) deep-link SDK, which can't be had: a() is the one set of
// adapters and switches the app gives it (navigation, login, launch and stage data, link info).
package com.taobao.flowcustoms.afc.manager;

import android.content.Context;

public class AfcAdapterManager {

    private static final AfcAdapterManager INSTANCE = new AfcAdapterManager();

    /** Opens an url inside the app. */
    public interface NavAdapter {
        void navTo(Context context, String url);
    }

    public boolean xg;
    public boolean xh;
    public boolean xi;
    public boolean xj;
    public String YN;
    public NavAdapter a_4;
    public Object a_3;
    public Object a;
    public Object a_5;
    public Object a_7;

    public static AfcAdapterManager a() {
        return INSTANCE;
    }
}
