/*
 * Handles the "ut_bussiness" config group by storing its "tpk" value in Variables and then posting
 * Variables' tpk_md5 value through UTConfigMgr.
 */
package com.alibaba.analytics.core.config;

import com.alibaba.analytics.core.Variables;

import java.util.Map;

public class UTBussinessConfBiz extends UTOrangeConfBiz{

    @Override
    public String[] getConfigGroups() {
        return new String[] {
            "ut_bussiness"
        };
    }

    @Override
    public void onConfigUpdate(String group) {
        super.onConfigUpdate(group);
    }

    @Override
    public void applyConfig(String group, Map<String, String> config) {
        // Nothing happens when the map lacks "tpk" or maps it to null.
        if (config.containsKey("tpk")) {
            String tpk = config.get("tpk");

            if (null != tpk) {
                Variables.getInstance().setTpk(tpk);
                // Read after setTpk, so the posted value reflects the tpk just stored.
                UTConfigMgr.postConfig("tpk_md5", Variables.getInstance().getTpkMd5());
            }
        }
    }

}
