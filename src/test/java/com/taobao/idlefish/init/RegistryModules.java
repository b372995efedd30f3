package com.taobao.idlefish.init;

import android.app.Application;

import com.taobao.idlefish.startup.blink.NodeExecutor;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.Set;

/**
 * Lets a test reach modules the way the app does, XModuleCenter.moduleForProtocol(P.class): each
 * module is built and initialized from the boot registry (NodeExecutor) on first use, for the main
 * process.
 */
public final class RegistryModules {

    private RegistryModules() {
    }

    public static void setUp(final Application app) {
        if (XModuleCenter.getApplication() != null) {
            return;
        }
        XModuleCenter.init(app, app.getPackageName(), new XModuleCenter.ModuleFactory() {
            @Override
            public void preInteractive() {
            }

            @Override
            public boolean nodesInited(Set<String> tags) {
                return true;
            }

            @Override
            public boolean isNodeLazy(String tag) {
                return true;
            }

            @Override
            public String getModuleImplClass(String tag) {
                return NodeExecutor.INFOS.mModules.get(tag);
            }

            @Override
            public Object tryBuildModuleUnsafe(String tag) {
                try {
                    return NodeExecutor.execNodeByName(app, "main", tag);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
