/*
 * Serializable request parameter carrying a readable and writable gps string.
 */
package com.taobao.idlefish.protocol.net.api;

import java.io.Serializable;

public interface ApiInterface extends Serializable {

    String getGps();

    void setGps(String gps);
}
