/*
 * Calls Initialize.init with the application during the interactive phase, once the PEnv protocol
 * has been initialized.
 */
package com.taobao.idlefish.init;

import android.app.Application;

import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.xframework.fishxcomponent.Initialize;

/**
 * XComponent初始化
 */
public class XComponentInitConfig {
    @ExecInit(
        initDepends = {
            "com.taobao.idlefish.protocol.env.PEnv"
        },
        phase = "interactive")
    public static void initXComponent(Application app) {
        Initialize.init(app);
    }
}
