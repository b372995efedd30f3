/*
 * An IGuide that is always invalid, with null name and position, so callers that check isValid
 * first never read them.
 */
package com.taobao.idlefish.guide.impl;

import com.taobao.idlefish.guide.interf.IGuide;

/**
 * 不展示的引导：远端数据未允许时返回它，而不是null
 */
public class InvalidGuide implements IGuide {

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getPosition() {
        return null;
    }
}
