// Stand-in for the SecurityGuard SDK's static data store: the values an app ships to it, by key.
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {
    String getExtraData(String key);
}
