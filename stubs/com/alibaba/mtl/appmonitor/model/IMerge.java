// Stand-in for the AppMonitor SDK's merge contract (com.alibaba.mtl.appmonitor.model.IMerge).
package com.alibaba.mtl.appmonitor.model;

public interface IMerge<T> {
    void merge(T other);
}
