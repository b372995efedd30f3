/*
 * Protocol that hands out the app-wide and current-user encrypted databases and selects the user
 * database from the login.
 */
package com.taobao.idlefish.storage.datacenter;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedDB;
import com.taobao.idlefish.protocol.Protocol;

public interface PDataCenter  extends Protocol {

    JEncryptedDB userDb();

    boolean checkUserDb(long userId);

    void setUserDb();

    JEncryptedDB appDb();

    void clearDataBase();
}
