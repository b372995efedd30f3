/*
 * Hands out the device IMEI from Utils, but only on API levels 23 to 28 and only after init has
 * completed there without throwing. In every other case getImei returns null. The AtomicBoolean is
 * the only state that init and getImei share.
 */
package com.taobao.android.remoteobject.imei;

import android.app.Application;
import android.os.Build;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.imei.PImei;
import com.taobao.idlefish.xmc.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

@FishModule(protocol = "com.taobao.idlefish.protocol.imei.PImei")
public class PImeiImpl implements PImei {

    /**
     * Set only after Utils.initImei returns normally, so a failed or skipped init keeps getImei
     * returning null for the life of this instance.
     */
    AtomicBoolean mIsInit = new AtomicBoolean(false);

    @Override
    public String getImei() {

        // The API check is repeated here, so even a set flag gives null on level 29 and above.
        if (mIsInit.get() && Build.VERSION.SDK_INT < 29) {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    return Utils.getImei();
                } catch (Throwable throwable) {
                }
            }
            return null;
        }
        return null;
    }

    @Override
    @ModuleInit(process = {"main", "channel", "recoveryModel", "triver"}, phase = "common", initDepends = {"com.taobao.idlefish.protocol.xexecutor.PExecutor"})
    public void init(Application application) {
        if (Build.VERSION.SDK_INT < 29) {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    Utils.initImei();
                    mIsInit.set(true);
                } catch (Throwable throwable) {
                }
            }

        }
    }
}
