/*
 * Implements ISettingDO as a thin forwarder. The constructor picks NewSettingDO_Opt1 or
 * NewSettingDO_Org, depending on whether MainFluencySwitch is on. Every getter, setter and update
 * method then passes its call unchanged to that delegate. The choice is made once per instance, so
 * all reads and writes through one NewSettingDO go to the same implementation.
 */
package com.taobao.idlefish.envconfig;

import com.idlefish.blink.FishModule;
import com.taobao.idlefish.envconfig.newsetting_impl.NewSettingDO_Opt1;
import com.taobao.idlefish.envconfig.newsetting_impl.NewSettingDO_Org;
import com.taobao.idlefish.protocol.appinfo.ISettingDO;
import com.taobao.idlefish.ui.switchs.MainFluencySwitch;

@FishModule(protocol = "com.taobao.idlefish.protocol.appinfo.ISettingDO")
public class NewSettingDO implements ISettingDO {
    /**
     * Set once in the constructor and never reassigned; every method of this class calls through
     * it.
     */
    private ISettingDO delegate;

    public NewSettingDO() {
        // The switch is read only here. Turning it on or off later does not move an existing
        // instance to the other implementation; only instances created afterwards see the new
        // state.
        if (MainFluencySwitch.getInstance().isSwitchOn()) {
            this.delegate = NewSettingDO_Opt1.getInstance();
        } else {
            this.delegate = NewSettingDO_Org.getInstance();
        }
    }

    @Override
    public boolean getCompresspublish() {
        return this.delegate.getCompresspublish();
    }

    @Override
    public int getDownLoadPic() {
        return this.delegate.getDownLoadPic();
    }

    @Override
    public boolean getFeedback() {
        return this.delegate.getFeedback();
    }

    @Override
    public boolean getFirstInstanced() {
        return this.delegate.getFirstInstanced();
    }

    @Override
    public String getId() {
        return this.delegate.getId();
    }

    @Override
    public int getImmerseSwitch() {
        return this.delegate.getImmerseSwitch();
    }

    @Override
    public int getOpenCount() {
        return this.delegate.getOpenCount();
    }

    @Override
    public boolean getReceivermode() {
        return this.delegate.getReceivermode();
    }

    @Override
    public boolean getShowHomeGuide() {
        return this.delegate.getShowHomeGuide();
    }

    @Override
    public int getVideoPlayEnvironment() {
        return this.delegate.getVideoPlayEnvironment();
    }

    @Override
    public boolean isNeedKillProcess() {
        return this.delegate.isNeedKillProcess();
    }

    @Override
    public boolean isShowCardType() {
        return this.delegate.isShowCardType();
    }

    @Override
    public boolean needFeedBack() {
        return this.delegate.needFeedBack();
    }

    /**
     * Setters add no checks or conversions; each argument reaches the delegate unchanged.
     */
    @Override
    public void setCompresspublish(boolean value) {
        this.delegate.setCompresspublish(value);
    }

    @Override
    public void setDownLoadPic(int downLoadPic) {
        this.delegate.setDownLoadPic(downLoadPic);
    }

    @Override
    public void setFeedback(boolean value) {
        this.delegate.setFeedback(value);
    }

    @Override
    public void setFirstInstanced(boolean value) {
        this.delegate.setFirstInstanced(value);
    }

    @Override
    public void setId(String id) {
        this.delegate.setId(id);
    }

    @Override
    public void setImmerseSwitch(int immerseSwitch) {
        this.delegate.setImmerseSwitch(immerseSwitch);
    }

    @Override
    public void setNeedKillProcess(boolean value) {
        this.delegate.setNeedKillProcess(value);
    }

    @Override
    public void setOpenCount(int openCount) {
        this.delegate.setOpenCount(openCount);
    }

    @Override
    public void setReceivermode(boolean value) {
        this.delegate.setReceivermode(value);
    }

    @Override
    public void setShowCardType(boolean value) {
        this.delegate.setShowCardType(value);
    }

    @Override
    public void setShowHomeGuide(boolean value) {
        this.delegate.setShowHomeGuide(value);
    }

    @Override
    public void setVideoPlayEnvironment(int videoPlayEnvironment) {
        this.delegate.setVideoPlayEnvironment(videoPlayEnvironment);
    }

    /**
     * updateData and updateFitstInstance are forwarded as well, so what they refresh depends on
     * the delegate chosen at construction.
     */
    @Override
    public void updateData() {
        this.delegate.updateData();
    }

    @Override
    public void updateFitstInstance() {
        this.delegate.updateFitstInstance();
    }
}
