/*
 * A guide at one page position: whether it may show, its name and its position.
 */
package com.taobao.idlefish.guide.interf;

/**
 * 一个页面位置上的引导
 */
public interface IGuide {

    /** 远端数据是否允许展示此引导 */
    boolean isValid();

    String getName();

    String getPosition();
}
