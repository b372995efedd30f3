package com.taobao.idlefish.storage.datacenter.bean;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedDB;
import com.taobao.idlefish.storage.datacenter.PDataCenter;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * The databases the beans live in; null while the data center has not opened them.
 */
class Dbs {
    static JEncryptedDB userDb() {
        return XModuleCenter.moduleForProtocol(PDataCenter.class).userDb();
    }

    static JEncryptedDB appDb() {
        return XModuleCenter.moduleForProtocol(PDataCenter.class).appDb();
    }
}
