/*
 * Fills the given map with fixed page-name to spm-cnt entries, overwriting any values already held
 * for these three page names.
 */
package com.taobao.idlefish.ut;

import java.util.Map;

/**
 * 页面名到页面 spm（spm-cnt）的索引，SpmCache 初始化时整体载入
 */
public class TbsIndex {

    public static void fillSpmMap(Map<String, String> spm) {
        spm.put("Page_xyOpenLive", "a2170.13331325.0.0");
        spm.put("Page_xyMyFollow", "a2170.14016465.0.0");
        spm.put("Page_xyLocalTab", "a2170.14016119.0.0");
    }
}
