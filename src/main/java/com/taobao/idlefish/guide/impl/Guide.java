/*
 * An IGuide that is always valid and returns the name and position it was built with.
 */
package com.taobao.idlefish.guide.impl;

import com.taobao.idlefish.guide.interf.IGuide;

/**
 * 远端数据允许展示的引导
 */
public class Guide implements IGuide {

    private final String mName;
    private final String mPosition;

    public Guide(String name, String position) {
        mName = name;
        mPosition = position;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPosition() {
        return mPosition;
    }
}
