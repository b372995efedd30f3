// Stand-in for the SecurityGuard SDK (com.taobao.wireless.security.sdk), which can't be had: its
// initializer only records that the app's context was handed to it.
package com.taobao.wireless.security.sdk;

import android.content.Context;

import com.taobao.wireless.security.sdk.initialize.IInitializeComponent;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import java.security.SecureRandom;

public class SecurityGuardManager {

    private static final Initializer INITIALIZER = new Initializer();

    public static IInitializeComponent getInitializer() {
        return INITIALIZER;
    }

    private final Context context;

    private SecurityGuardManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SecurityGuardManager getInstance(Context context) {
        // Each call builds a new instance in this stub, whereas the SecurityGuard SDK's
        // getInstance hands back one shared instance.
        return new SecurityGuardManager(context);
    }

    /**
     * The store's values are made once per install, at random, and kept in the app's private
     * preferences: what the SDK would read from the app's security image.
     */
    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getExtraData(String key) {
                android.content.SharedPreferences prefs = context.getSharedPreferences("security_guard_static_data", Context.MODE_PRIVATE);
                String value = prefs.getString(key, null);
                if (value == null) {
                    byte[] bytes = new byte[16];
                    new SecureRandom().nextBytes(bytes);
                    StringBuilder sb = new StringBuilder();
                    for (byte b : bytes) {
                        sb.append(String.format("%02x", b));
                    }
                    value = sb.toString();
                    prefs.edit().putString(key, value).apply();
                }
                return value;
            }
        };
    }

    private static final class Initializer implements IInitializeComponent {
        private volatile Context context;

        @Override
        public int initialize(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return 0;
        }
    }

    /**
     * AES-128 with the key of that name from the static data store; the result in Base64.
     */
    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new IStaticDataEncryptComponent() {
            @Override
            public String staticSafeEncrypt(int mode, String keyName, String data) {
                if (mode != 16 || data == null) {
                    return null;
                }
                String hexKey = getStaticDataStoreComp().getExtraData(keyName);
                byte[] key = new byte[16];
                for (int i = 0; i < 16; i++) {
                    key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
                }
                try {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                    return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }
}
