/*
 * Encrypts a string with the security guard SDK's static data encryption component and returns the
 * result. It returns null when the manager or the component is unavailable, or when the component
 * itself returns null. A non-null result is also printed to standard output.
 */
package com.taobao.idlefish.share;

import android.content.Context;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdataencrypt.IStaticDataEncryptComponent;

/**
 * 本地数据加密
 * dataToEncrypt为String类型的待加密数据
 */
public class StaticSafeEncrypt {
    public static String getDataEncrypt(Context context, String dataToEncrypt) {
        // Stays null unless every lookup succeeds, so callers must handle a null return.
        String encrypted = null;
        SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
        if (securityGuardManager != null) {
            IStaticDataEncryptComponent staticDataEncryptComponent =
                    securityGuardManager.getStaticDataEncryptComp();
            if (staticDataEncryptComponent != null) {
                encrypted = staticDataEncryptComponent.staticSafeEncrypt(
                        16, "user_id_encrypt_key", dataToEncrypt);
                if (encrypted != null) {
                    System.out.println("encrypted data: " + encrypted);
                }
            }
        }
        return encrypted;
    }
}
