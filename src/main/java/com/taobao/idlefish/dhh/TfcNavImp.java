package com.taobao.idlefish.dhh;

import android.content.Context;

import com.taobao.flowcustoms.afc.manager.AfcAdapterManager;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * Opens the url of an incoming link through the app's router.
 */
public class TfcNavImp implements AfcAdapterManager.NavAdapter {

    @Override
    public void navTo(Context context, String url) {
        XModuleCenter.moduleForProtocol(PRouter.class).build(url).open(context);
    }
}
