/*
 * Exposes the mock controls for network requests as a protocol module and keeps all their state in
 * the shared MockCache singleton. Each toggle, setter and getter except getMtopInterceptor and
 * getMockJson first asks the PEnv module whether the app is in debug mode. When it is not, setters
 * do nothing and getters return false or null, so cached mock state stays hidden. The debug flag
 * is read on every call rather than stored, so a change in PEnv applies to the next call.
 */
package com.taobao.android.remoteobject.easy.network.mock;

import android.app.Application;
import android.util.Log;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.mock.MockApi;
import com.taobao.idlefish.protocol.mock.PMtopMock;
import com.taobao.idlefish.protocol.net.Interceptor;
import com.taobao.idlefish.xframework.archive.NoProguard;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.Map;

@FishModule(protocol = "com.taobao.idlefish.protocol.mock.PMtopMock")
public class MotpMockModule implements PMtopMock, NoProguard {

    /**
     * Initialization is ordered after PEnv; the method itself only logs the application instance.
     */
    @ModuleInit(initDepends = "com.taobao.idlefish.protocol.env.PEnv", phase = "common", process = {"main", "channel", "recoveryModel", "triver"})
    public void init(Application application) {
        Log.e("MotpMockModule", "init " + application);
    }

    @Override
    public void enableMock(boolean enable) {
        // Outside debug the request is dropped silently, and the cache keeps whatever enable state
        // it already had.
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            MockCache.getInstance().enable(enable);
        }
    }

    @Override
    public boolean isEnableMock() {
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            return MockCache.getInstance().isEnable();
        }
        return false;
    }

    @Override
    public void setDebugMocking(Map<String, String> mocks) {
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            // Outside debug the call is ignored, so it neither stores nor clears any mocks.
            MockCache.getInstance().setDebugMocking(mocks);
        }
    }

    @Override
    public String getDebugMocking(String api) {
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            return MockCache.getInstance().getDebugMocking(api);
        }
        return null;
    }

    @Override
    public void enableAssetMockFirst(boolean enable) {
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            MockCache.getInstance().enableMockFirst(enable);
        }
    }

    @Override
    public boolean isUseAssetMockFirst() {
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            return MockCache.getInstance().isUseMockFrist();
        }
        return false;
    }

    @Override
    public Interceptor getMtopInterceptor() {
        // A new interceptor is built on each call, and this path is not gated on debug mode.
        return new MtopMockInterceptor();
    }

    @Override
    public String getMockJson(MockApi api) {
        // A null MockApi or an empty api name returns null before the cache is touched; the lookup
        // itself runs regardless of the debug flag.
        if (api == null || StringUtil.isEmptyOrNullStr(api.api)) {
            return null;
        }
        return MockCache.getInstance().readCache(api.api);
    }

    @Override
    public void enableP2pMock(boolean enable) {
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            MockCache.getInstance().enableP2p(enable);
        }
    }

    @Override
    public boolean isP2pMockEnable() {
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            return MockCache.getInstance().isP2pEnable();
        }
        return false;
    }

    @Override
    public String getP2pMockString() {
        // A null result can come from the debug check as well as from the cache, so null alone
        // does not show that no string was stored.
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            return MockCache.getInstance().getP2pString();
        }
        return null;
    }

    @Override
    public void setP2pMockString(String mock) {
        if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
            MockCache.getInstance().setP2pString(mock);
        }
    }
}
