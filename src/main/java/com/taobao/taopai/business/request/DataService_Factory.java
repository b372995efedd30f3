/*
 * Dagger factory that builds DataService objects: the shared singleton's get goes through
 * createService, and both that and the static newInstance build a new DataService on every call.
 */
package com.taobao.taopai.business.request;

import dagger.internal.Factory;

public final class DataService_Factory implements Factory<DataService> {
    private static final DataService_Factory instance = new DataService_Factory();

    public static DataService newInstance() {
        return new DataService();
    }

    public static DataService_Factory getInstance() {
        return instance;
    }

    public DataService createService() {
        return new DataService();
    }

    @Override
    public DataService get() {
        return createService();
    }
}
