package com.taobao.taopai.business.session;

import android.support.annotation.IntDef;

import com.taobao.taopai.business.project.Project;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * What a compositor shows of a project. A caller that changes the project tells which content
 * changed, as a mask of Content bits.
 */
public interface Composition0 {

    /**
     * 1 filter, 2 skin beautifier, 4 face shaper, 8 sticker, 0x40 text, 0x80 effect group,
     * 0x100 images, 0x400 drawing track; the other bits are passed on unread.
     */
    @IntDef(flag = true, value = {1, 2, 4, 8, 16, 0x40, 0x80, 0x100, 0x400, 0x800})
    @Retention(RetentionPolicy.SOURCE)
    @interface Content {
    }

    void notifyContentChanged(Project project, @Content int mask);
}
