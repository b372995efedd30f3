/*
 * Reads the device's advertising identifier by binding to a system identifier service and making a
 * raw Binder call. getOAID binds with an explicit intent and then waits in
 * AdvertisingConnection.getBinder. It resumes once onServiceConnected hands over the binder
 * through a one-slot queue. AdvertisingInterface then sends the transaction and reads the reply
 * string. Once bindService has succeeded, the binding is released on every path, and any exception
 * yields null.
 */
package com.alibaba.openid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

class HuaweiDeviceIdSupplier implements IDeviceIdSupplier {
    private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";
    private static final int TRANSACTION_GET_OAID = 1;
    private static final int TRANSACTION_IS_SUPPORTED = 2;

    @Override
    public String getOAID(Context context) {
        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");

        String oaid = null;
        // When binding fails nothing was bound, so no unbind is done and null is returned.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                // getBinder blocks this thread until the service connects; an InterruptedException
                // or RemoteException from here on is turned into a null result.
                AdvertisingInterface adInterface = new AdvertisingInterface(connection.getBinder());
                oaid = adInterface.getOaid();
            } catch (Exception e) {
                return null;
            } finally {
                context.unbindService(connection);
            }
        }
        return oaid;
    }


    private static final class AdvertisingConnection implements ServiceConnection {
        boolean connected = false;
        /**
         * Capacity one: the connection callback puts the binder here and getBinder takes it,
         * passing it from the callback thread to the waiting caller.
         */
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (InterruptedException ignored) {
            }

        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * Blocks until onServiceConnected delivers the binder, and because that callback runs on
         * the main thread, calling this on the main thread would wait forever; a second call
         * throws IllegalStateException, so each connection object serves a single request.
         */
        public IBinder getBinder() throws InterruptedException {
            if (this.connected) {
                throw new IllegalStateException();
            } else {
                this.connected = true;
                return this.queue.take();
            }
        }
    }

    private static final class AdvertisingInterface implements IInterface {
        private IBinder binder;

        public AdvertisingInterface(IBinder pBinder) {
            this.binder = pBinder;
        }

        @Override
        public IBinder asBinder() {
            return this.binder;
        }

        public boolean isTrackingLimited() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean isLimited;
            try {
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                isLimited = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return isLimited;
        }

        public String getOaid() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String oaid;
            try {
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                // The descriptor goes in as interface token, and code 1 requests the identifier;
                // readException rethrows a remote failure before the string is read.
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                oaid = reply.readString();
            } finally {
                // Both parcels are recycled even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }

            return oaid;
        }
    }
}
