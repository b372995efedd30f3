/*
 * Describes one capture-tool entrance: its id, the module it opens and the set of placement types
 * it appears in.
 */
package com.taobao.taopai.custom.api.record.descriptor;

import java.util.HashSet;

public final class EntranceDescriptor {

    public @interface EntranceType {
    }

    public static final int ENTRANCE_VIDEO_RECORD_BTN_SIDE = 0;
    public static final int ENTRANCE_IMAGE_CAPTURE_BTN_SIDE = 1;
    public static final int ENTRANCE_VIDEO_RECORD_TOOLSET_TOP = 2;
    public static final int ENTRANCE_IMAGE_CAPTURE_TOOLSET_TOP = 3;

    public final HashSet<Integer> entranceTypes = new HashSet<>();

    //定义每个工具的ID
    public String entranceId;

    //定义所属工具归属的模块名
    public String moduleName;

    /**
     * Scans the set and skips null elements, so a null entry never matches; unboxing happens only
     * after the null check.
     */
    public final boolean hasEntranceType(@EntranceType int type) {
        for (Integer entranceType : entranceTypes) {
            if (entranceType != null && entranceType == type) {
                return true;
            }
        }
        return false;
    }
}
