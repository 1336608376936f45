package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

import java.util.List;

/**
 * Reports a scan or clean of the apps' system caches.
 * Binder callback interface of JunkService2: a Stub is the receiving side, its Proxy the
 * sending side. Within one process asInterface hands back the Stub itself.
 */
public interface AppSysCacheListener extends IInterface {
    void onStarted() throws RemoteException;

    void onProgressUpdated(int processedCount, int totalCount, HSAppSysCache item) throws RemoteException;

    void onSucceeded(List<HSAppSysCache> items, long totalSize) throws RemoteException;

    void onFailed(int failCode, String failMsg) throws RemoteException;

    abstract class Stub extends Binder implements AppSysCacheListener {
        private static final String DESCRIPTOR = "com.tormerio.device.clean.junk.cache.app.sys.IAppSysCacheListener";

        static final int TRANSACTION_onStarted = 1;
        static final int TRANSACTION_onProgressUpdated = 2;
        static final int TRANSACTION_onSucceeded = 3;
        static final int TRANSACTION_onFailed = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AppSysCacheListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AppSysCacheListener) {
                return (AppSysCacheListener) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    onStarted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProgressUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    int processedCount = data.readInt();
                    int totalCount = data.readInt();
                    HSAppSysCache item = data.readInt() != 0 ? HSAppSysCache.CREATOR.createFromParcel(data) : null;
                    onProgressUpdated(processedCount, totalCount, item);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSucceeded: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSAppSysCache> items = data.createTypedArrayList(HSAppSysCache.CREATOR);
                    long totalSize = data.readLong();
                    onSucceeded(items, totalSize);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int failCode = data.readInt();
                    String failMsg = data.readString();
                    onFailed(failCode, failMsg);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements AppSysCacheListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStarted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onStarted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgressUpdated(int processedCount, int totalCount, HSAppSysCache item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(processedCount);
                    data.writeInt(totalCount);
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onProgressUpdated, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSucceeded(List<HSAppSysCache> items, long totalSize) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(items);
                    data.writeLong(totalSize);
                    remote.transact(TRANSACTION_onSucceeded, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailed(int failCode, String failMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(failCode);
                    data.writeString(failMsg);
                    remote.transact(TRANSACTION_onFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
