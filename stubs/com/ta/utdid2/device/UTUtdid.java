// Stand-in for the utdid SDK's UTUtdid: makes the device's utdid once and keeps it in the app's
// preferences. The id is 18 bytes in Base64 (24 chars): creation time (4, seconds), random (4),
// version (1), random (5), then 4 check bytes from calcHmac over the first 14.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.ta.utdid2.android.utils.Base64;
import com.ta.utdid2.android.utils.IntUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UTUtdid {
    private static final String PREFS = "ut_utdid";
    private static final String KEY = "utdid";
    private static final byte VERSION = 3;
    /** Key of the check bytes; only this stand-in makes and reads ids. */
    private static final byte[] HMAC_KEY = "utdid-stand-in".getBytes();

    private static UTUtdid instance;

    private final Context context;
    private String value;

    private UTUtdid(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UTUtdid instance(Context context) {
        if (instance == null) {
            instance = new UTUtdid(context);
        }
        return instance;
    }

    public synchronized String getValue() {
        if (value == null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            value = sp.getString(KEY, null);
            if (value == null) {
                value = generate(System.currentTimeMillis());
                sp.edit().putString(KEY, value).apply();
            }
        }
        return value;
    }

    static String generate(long nowMillis) {
        byte[] buf = new byte[14];
        new SecureRandom().nextBytes(buf);
        System.arraycopy(IntUtils.getBytes((int) (nowMillis / 1000)), 0, buf, 0, 4);
        buf[8] = VERSION;
        byte[] out = new byte[18];
        System.arraycopy(buf, 0, out, 0, 14);
        try {
            System.arraycopy(IntUtils.getBytes(StringUtils.hashCode(calcHmac(buf))), 0, out, 14, 4);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** HmacSHA1 of the payload, Base64 encoded. */
    public static String calcHmac(byte[] payload) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(HMAC_KEY, "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(payload), Base64.NO_WRAP);
    }
}
