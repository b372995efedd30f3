/*
 * Stores the user's settings under fixed keys in the fish_setting preferences file, which every
 * instance of this class and of its subclasses opens, so all of them see the same values. Each
 * getter reads its key with a built-in default and each setter builds a one-key edit and hands it
 * to save, which commits synchronously here and which NewSettingDO_Opt1 overrides to write in the
 * background. Instances come from a lazily created singleton.
 */
package com.taobao.idlefish.envconfig.newsetting_impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.idlefish.protocol.appinfo.ISettingDO;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * User settings kept in the app's preferences. Every getter reads the preferences and every
 * setter writes them through at once.
 */
public class NewSettingDO_Org implements ISettingDO {
    static final String PREFS = "fish_setting";

    private static NewSettingDO_Org sInstance;

    /**
     * Opened once in the constructor, which needs XModuleCenter to already hold the application.
     */
    protected final SharedPreferences prefs;

    protected NewSettingDO_Org() {
        prefs = XModuleCenter.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads asking at once cannot create two instances; the instance is
     * built on first use.
     */
    public static synchronized NewSettingDO_Org getInstance() {
        if (sInstance == null) {
            sInstance = new NewSettingDO_Org();
        }
        return sInstance;
    }

    /** Writes synchronously. */
    protected void save(SharedPreferences.Editor editor) {
        // commit blocks until the value is on disk; subclasses change only this step, so keys and
        // defaults stay the same for both.
        editor.commit();
    }

    @Override
    public boolean getFirstInstanced() {
        // Defaults to true, so a fresh install reports a first launch until updateFitstInstance
        // stores false.
        return prefs.getBoolean("firstInstanced", true);
    }

    @Override
    public void setFirstInstanced(boolean firstInstanced) {
        save(prefs.edit().putBoolean("firstInstanced", firstInstanced));
    }

    /** The first launch after install is over. */
    @Override
    public void updateFitstInstance() {
        setFirstInstanced(false);
    }

    @Override
    public boolean getReceivermode() {
        return prefs.getBoolean("receivermode", false);
    }

    @Override
    public void setReceivermode(boolean receivermode) {
        save(prefs.edit().putBoolean("receivermode", receivermode));
    }

    @Override
    public int getOpenCount() {
        // Stores whatever count the caller passes; incrementing is left to the caller, which
        // reads, adds and writes in two separate calls.
        return prefs.getInt("openCount", 0);
    }

    @Override
    public void setOpenCount(int openCount) {
        save(prefs.edit().putInt("openCount", openCount));
    }

    @Override
    public int getImmerseSwitch() {
        return prefs.getInt("immerseSwitch", 0);
    }

    @Override
    public void setImmerseSwitch(int immerseSwitch) {
        save(prefs.edit().putInt("immerseSwitch", immerseSwitch));
    }

    @Override
    public int getVideoPlayEnvironment() {
        return prefs.getInt("videoPlayEnvironment", 0);
    }

    @Override
    public void setVideoPlayEnvironment(int videoPlayEnvironment) {
        save(prefs.edit().putInt("videoPlayEnvironment", videoPlayEnvironment));
    }

    @Override
    public int getDownLoadPic() {
        return prefs.getInt("downLoadPic", 0);
    }

    @Override
    public void setDownLoadPic(int downLoadPic) {
        save(prefs.edit().putInt("downLoadPic", downLoadPic));
    }

    @Override
    public boolean isShowCardType() {
        // Card type display, home guide and compressed publishing default to true; the other flags
        // default to false, the ints to 0 and the id to null.
        return prefs.getBoolean("showCardType", true);
    }

    @Override
    public void setShowCardType(boolean showCardType) {
        save(prefs.edit().putBoolean("showCardType", showCardType));
    }

    @Override
    public boolean getFeedback() {
        return prefs.getBoolean("feedback", false);
    }

    @Override
    public void setFeedback(boolean needfeedback) {
        save(prefs.edit().putBoolean("feedback", needfeedback));
    }

    @Override
    public boolean needFeedBack() {
        // Same stored value as getFeedback under another name.
        return getFeedback();
    }

    @Override
    public boolean getShowHomeGuide() {
        return prefs.getBoolean("showHomeGuide", true);
    }

    @Override
    public void setShowHomeGuide(boolean exhibitGuide) {
        save(prefs.edit().putBoolean("showHomeGuide", exhibitGuide));
    }

    @Override
    public String getId() {
        return prefs.getString("id", null);
    }

    @Override
    public void setId(String id) {
        save(prefs.edit().putString("id", id));
    }

    @Override
    public boolean isNeedKillProcess() {
        return prefs.getBoolean("needKillProcess", false);
    }

    @Override
    public void setNeedKillProcess(boolean needKillProcess) {
        save(prefs.edit().putBoolean("needKillProcess", needKillProcess));
    }

    @Override
    public boolean getCompresspublish() {
        return prefs.getBoolean("compresspublish", true);
    }

    @Override
    public void setCompresspublish(boolean compresspublish) {
        save(prefs.edit().putBoolean("compresspublish", compresspublish));
    }

    /** The preferences are read on every call, so there is nothing to reload. */
    @Override
    public void updateData() {
    }
}
