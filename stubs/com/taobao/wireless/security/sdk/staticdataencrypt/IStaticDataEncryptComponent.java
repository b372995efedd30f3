// Stand-in for the SecurityGuard SDK's static data encryption: data encrypted with a key the app
// keeps in the SDK's static data store, by name.
package com.taobao.wireless.security.sdk.staticdataencrypt;

public interface IStaticDataEncryptComponent {
    /** Mode 16: AES-128. Null when the data can't be encrypted. */
    String staticSafeEncrypt(int mode, String keyName, String data);
}
