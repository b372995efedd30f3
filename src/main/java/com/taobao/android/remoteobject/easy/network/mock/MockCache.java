/*
 * Keeps one process-wide set of mock switches and mock answers for the API gateway. In readCache,
 * a mock set by API name wins; only when none is set, or it is empty, is the asset file
 * mock/<api>.json read as UTF-8. The map of set mocks is guarded by the instance's lock, while the
 * switches and the p2p string are plain fields read and written without locking.
 */
package com.taobao.android.remoteobject.easy.network.mock;

import android.text.TextUtils;

import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Debug mock state of the API gateway: the switches, mocks set by api name, the p2p mock string,
 * and mock answers read from the app's assets (mock/&lt;api&gt;.json).
 */
public class MockCache {

    private static final MockCache INSTANCE = new MockCache();

    private boolean enable;
    private boolean mockFirst;
    private boolean p2pEnable;
    private String p2pString;
    private final Map<String, String> debugMocking = new HashMap<>();

    public static MockCache getInstance() {
        return INSTANCE;
    }

    public void enable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Replaces every set mock at once; null just clears them. The entries are copied in, so later
     * changes to the caller's map have no effect here.
     */
    public synchronized void setDebugMocking(Map<String, String> mocks) {
        debugMocking.clear();
        if (mocks != null) {
            debugMocking.putAll(mocks);
        }
    }

    public synchronized String getDebugMocking(String api) {
        return debugMocking.get(api);
    }

    public void enableMockFirst(boolean enable) {
        this.mockFirst = enable;
    }

    public boolean isUseMockFrist() {
        return mockFirst;
    }

    public void enableP2p(boolean enable) {
        this.p2pEnable = enable;
    }

    public boolean isP2pEnable() {
        return p2pEnable;
    }

    public String getP2pString() {
        return p2pString;
    }

    public void setP2pString(String p2pString) {
        this.p2pString = p2pString;
    }

    /**
     * The mock set for the api, else its asset file; null when there is neither.
     */
    public String readCache(String api) {
        String mock = getDebugMocking(api);
        // An empty mock string counts as unset and falls through to the asset file.
        if (!TextUtils.isEmpty(mock)) {
            return mock;
        }
        InputStream in = null;
        try {
            in = XModuleCenter.getApplication().getAssets().open("mock/" + api + ".json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies the asset in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Throwable e) {
            return null;
        } finally {
            // The stream is closed on every path, and an error while closing is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
