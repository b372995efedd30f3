/*
 * Supplies the ad SDK with a network adapter that makes a plain HttpURLConnection request,
 * blocking on the calling thread, and reports the result through the SDK callback. A single shared
 * factory instance exists. Each createNetAdapter call returns a new adapter, and the type argument
 * does not change what that adapter does.
 */
package com.taobao.fleamarket.business.ad;

import com.alimm.xadsdk.base.net.INetAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 广告SDK的网络请求：HttpURLConnection的GET
 */
public class NetAdapterFactory {

    private static final NetAdapterFactory sInstance = new NetAdapterFactory();

    public static NetAdapterFactory getInstance() {
        return sInstance;
    }

    /**
     * @param type 0：普通请求
     */
    public INetAdapter createNetAdapter(int type) {
        return new INetAdapter() {
            @Override
            public void request(String url, Map<String, String> headers, Callback callback) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each time out after 5 seconds, and a timeout ends in
                    // onFailed with code -1.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    int code = conn.getResponseCode();
                    // Codes below 400 read the body. Codes of 400 and above read the error stream,
                    // which may be null, and the body then stays empty.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                    }
                    // Example: 204 calls onSuccess with an empty array, and 404 calls onFailed
                    // with the server's reason phrase.
                    if (code < 400) {
                        callback.onSuccess(code, out.toByteArray());
                    } else {
                        callback.onFailed(code, conn.getResponseMessage());
                    }
                } catch (Throwable e) {
                    // Any exception, such as a malformed URL or a timeout, is passed on as code -1
                    // with its message. A callback that throws also lands here, so onFailed can
                    // follow onSuccess.
                    callback.onFailed(-1, e.getMessage());
                } finally {
                    if (conn != null) {
                        // Disconnecting on every path releases the connection, whatever the
                        // outcome.
                        conn.disconnect();
                    }
                }
            }
        };
    }
}
