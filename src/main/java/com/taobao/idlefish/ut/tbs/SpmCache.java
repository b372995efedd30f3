/*
 * A singleton cache from page names to SPM strings, filled once from TbsIndex.fillSpmMap on the
 * first ensureInit. That first call comes from the ExecInit hook or from any accessor. putSpm adds
 * entries at runtime. getSpmOrUnknown and getSpm read the cache, substituting a fixed unknown SPM
 * for blank page names. getSpm also has two hard-coded page fallbacks behind HomeTbsSwitch.
 */
package com.taobao.idlefish.ut.tbs;

import android.app.Application;
import android.text.TextUtils;

import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.ut.TbsIndex;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;

public class SpmCache {
    private static SpmCache instance = new SpmCache();

    // pageName -> SPM
    private HashMap<String, String> spmMap;

    /**
     * Guards the one-time load; it is checked and set without locking.
     */
    private boolean mHasInit = false;

    public SpmCache() {
        spmMap = new HashMap<>();
    }

    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.tbs.PTBS", "com.taobao.idlefish.protocol.env.PEnv"}, phase = "interactive")
    public static void init(Application context) {
        getInstance().ensureInit();
    }

    private void ensureInit() {
        if(mHasInit) {
            return;
        }
        // The flag is set before loading, so a failed load is logged once and never retried;
        // accessors then work with whatever the map holds.
        mHasInit = true;

        createSpmInfo();
    }


    private void createSpmInfo() {
        try {
            HashMap<String, String> spm = new HashMap<String, String>();
            TbsIndex.fillSpmMap(spm);
            loadSpmMap(spm);
        } catch (Exception e) {
            // Only the exception message is logged; the cache stays empty apart from later putSpm
            // entries.
            XModuleCenter.moduleForProtocol(PTBS.class).errorLog("SPM.createSpmInfo", e.getMessage());
        }
    }

    /** 初始化 SPM 缓存 */
    private void loadSpmMap(HashMap<String, String> spm){
        // A null or empty source leaves the cache untouched, while a non-empty one replaces it
        // entirely.
        if(spm != null && spm.size() > 0){
            this.spmMap.clear();
            this.spmMap.putAll(spm);
        }
    }

    public static SpmCache getInstance(){
        synchronized(SpmCache.class){
            return instance;
        }
    }

    /** 目前为简单的透传 */
    public static String passThrough(String spm){
        return spm;
    }

    void putSpm(String pageName, String spmInfo){
        // Initializing first keeps the later clear() in loadSpmMap from wiping this entry.
        ensureInit();

        spmMap.put(pageName, spmInfo);
    }

    @Deprecated
    String getSpmOrUnknown(String pageName){
        // Page names that StringUtil.isEmptyOrNullStr rejects skip the lookup.
        if(StringUtil.isEmptyOrNullStr(pageName)){
            return "a2170.unknown.0.0";
        }
        ensureInit();

        String spm = spmMap.get(pageName);
        // A stored empty string also falls back to the unknown SPM.
        if(TextUtils.isEmpty(spm)){
            spm = "a2170.unknown.0.0";
        }
        return spm;
    }

    String getSpm(String pageName) {
        if (StringUtil.isEmptyOrNullStr(pageName)) {
            return "a2170.unknown.0.0";
        }
        ensureInit();

        String spm = spmMap.get(pageName);
        // The two page names match case-insensitively and only while the switch is enabled.
        // Otherwise the raw map value is returned, which is null for pages never stored.
        if (TextUtils.isEmpty(spm) && HomeTbsSwitch.isEnabled()&& TextUtils.isEmpty(spm)) {
            if ("Page_xyMyFollow".equalsIgnoreCase(pageName)) {
                return "a2170.14016465.0.0";
            } else if ("Page_xyLocalTab".equalsIgnoreCase(pageName)) {
                return "a2170.14016119.0.0";
            }
        }

        return spm;
    }
}
