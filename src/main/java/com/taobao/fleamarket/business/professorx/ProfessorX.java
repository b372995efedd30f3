/*
 * A single shared switch that marks UT collection as started or stopped, sending start and stop
 * events to the UT collector module.
 */
package com.taobao.fleamarket.business.professorx;

import com.taobao.idlefish.protocol.tbs.PUtCollector;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 首页生命周期内的UT事件采集开关：首页初始化后开始，首页销毁时结束
 */
public class ProfessorX {

    private static final ProfessorX sInstance = new ProfessorX();

    private volatile boolean mStarted;

    public static ProfessorX getInstance() {
        return sInstance;
    }

    public void init() {
        if (mStarted) {
            return;
        }
        // init does nothing once started. If the collector isn't ready it stays stopped, so a
        // later init call can try again.
        mStarted = XModuleCenter.moduleReady(PUtCollector.class);
        if (mStarted) {
            XModuleCenter.moduleForProtocol(PUtCollector.class).sendOmegaEvent("professorx", "start", null, null);
        }
    }

    public void destroy() {
        if (mStarted && XModuleCenter.moduleReady(PUtCollector.class)) {
            XModuleCenter.moduleForProtocol(PUtCollector.class).sendOmegaEvent("professorx", "stop", null, null);
        }
        // The flag is always cleared; stop is sent only when collection was started and the
        // collector is still ready.
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }
}
