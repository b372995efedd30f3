/*
 * Protocol service for process-wide app tasks: startup with the Application, launch with a device
 * id, a login check, shared app info, device text, exit and storage paths.
 */
package com.taobao.idlefish.protocol.appinfo;

import android.app.Application;

import com.taobao.idlefish.protocol.Protocol;

public interface PApplicationUtil extends Protocol {

    //Application onCreate()
    public void initApplication(Application application);

    public void launcherApplication(String deviceId);

    public boolean isLogin();

    /**
     * Returns the raw IFishApplicationInfo type, so its location type is unchecked.
     */
    public IFishApplicationInfo getFishApplicationInfo();

    public String getDeviceDesc();

    public void exitApp();

    public String getFilesDir();

    public String getCacheDir();

}
