/*
 * Stops any Bluetooth discovery running on the default adapter; a device without Bluetooth gives a
 * null adapter and is skipped.
 */
package com.taobao.idlefish.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙设备搜索；首页退出时取消进行中的搜索
 */
public class IdlefishBluetooth {

    private static final IdlefishBluetooth sInstance = new IdlefishBluetooth();

    public static IdlefishBluetooth getInstance() {
        return sInstance;
    }

    public void cancel() {
        // Any Throwable, such as a missing permission, is swallowed here.
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (Throwable e) {
            // 没有蓝牙权限时不处理
        }
    }
}
