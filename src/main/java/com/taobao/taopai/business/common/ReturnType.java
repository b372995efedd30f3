/*
 * Maps return-type keys to the activity class for each return target; EDIT and PUBLISH both use
 * TPMergeVideoActivity, and UPLOAD_MANAGER takes its class from BuildConfig.
 */
package com.taobao.taopai.business.common;

import android.app.Activity;

import com.taobao.taopai.business.BuildConfig;
import com.taobao.taopai.business.TPEditVideoActivity;
import com.taobao.taopai.business.TPMergeVideoActivity;
import com.taobao.taopai.business.record.videopicker.ClipLocalVideoActivity;

public enum ReturnType {
    CLIP(Value.CLIP, ClipLocalVideoActivity.class),
    EDIT(Value.EDIT, TPMergeVideoActivity.class),
    EDIT_NO_MERGE(Value.EDIT_NO_MERGE, TPEditVideoActivity.class),
    PUBLISH(Value.PUBLISH, TPMergeVideoActivity.class),
    UPLOAD_MANAGER(Value.UPLOAD_MANAGER, BuildConfig.USER_HOME_PAGE_ACTIVITY);

    public final String desc;
    public final Class<? extends Activity> activityClass;

    ReturnType(String desc, Class<? extends Activity> activityClass) {
        this.desc = desc;
        this.activityClass = activityClass;
    }

    /**
     * Matches the key exactly, case included, and falls back to defaultValue for null or an
     * unmatched key: parse("Edit", PUBLISH) gives PUBLISH, and parse("draft", CLIP) gives CLIP
     * because DRAFT has no constant.
     */
    public static ReturnType parse(String key, ReturnType defaultValue) {
        if (null == key) {
            return defaultValue;
        }
        switch (key) {
            case Value.CLIP:
                return CLIP;
            case Value.EDIT:
                return EDIT;
            case Value.PUBLISH:
                return PUBLISH;
            case Value.UPLOAD_MANAGER:
                return UPLOAD_MANAGER;
            case Value.EDIT_NO_MERGE:
                return EDIT_NO_MERGE;
            default:
                return defaultValue;
        }
    }

    /**
     * Key strings accepted by parse; DRAFT is defined here, but parse does not match it.
     */
    public static final class Value {
        public static final String CLIP = "clip";
        public static final String EDIT = "edit";
        public static final String EDIT_NO_MERGE = "edit_no_merge";
        public static final String PUBLISH = "publish";
        public static final String DRAFT = "draft";
        public static final String UPLOAD_MANAGER = "uploadManager";
    }
}
