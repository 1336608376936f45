package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the accessibility service. Transaction codes 1 to 4 follow the method order
 * below, and both sides must agree on them.
 */
public interface AccService extends IInterface {
    // 是否权限可用
    boolean isAccessibilityAvailable() throws RemoteException;

    // 注册监听
    int registerListener(AccEventListener listener) throws RemoteException;

    // 注销监听
    void unregisterListener(int listenKey) throws RemoteException;

    // 监听是否执行中
    boolean isListenerActive(int listenKey) throws RemoteException;

    abstract class AccServiceStub extends Binder implements AccService {
        /**
         * A null binder gives null. A binder in the same process returns the local object with no
         * parceling; any other binder gets a proxy.
         */
        public static AccService asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                IInterface interfaceIBinder = binder.queryLocalInterface("com.tormerio.device.accessibility.service.IAccService");
                if(interfaceIBinder != null && interfaceIBinder instanceof AccService) {
                    return (AccService)interfaceIBinder;
                } else {
                    return new AccServiceProxy(binder);
                }
            }
        }

        public AccServiceStub() {
            this.attachInterface(this, "com.tormerio.device.accessibility.service.IAccService");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.tormerio.device.accessibility.service.IAccService");
                    boolean available = this.isAccessibilityAvailable();
                    reply.writeNoException();
                    // writeNoException must come before the value, because the proxy calls
                    // readException before readInt. Booleans travel as 1 or 0.
                    reply.writeInt(available ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("com.tormerio.device.accessibility.service.IAccService");
                    // The listener arrives as a binder and is wrapped the same way asInterface
                    // does it. A null binder becomes a null listener.
                    IBinder listenerBinder = data.readStrongBinder();
                    AccEventListener listener;
                    if (listenerBinder == null) {
                        listener = null;
                    } else {
                        IInterface localListener = listenerBinder.queryLocalInterface("com.tormerio.device.accessibility.service.IAccEventListener");
                        listener = localListener != null && localListener instanceof AccEventListener ? (AccEventListener) localListener : new AccEventListener.AccEventListenerStub.AccEventListenerProxy(listenerBinder);
                    }
                    // The returned key identifies this registration to unregisterListener and
                    // isListenerActive.
                    int listenerKey = this.registerListener(listener);
                    reply.writeNoException();
                    reply.writeInt(listenerKey);
                    return true;
                case 3:
                    data.enforceInterface("com.tormerio.device.accessibility.service.IAccService");
                    this.unregisterListener(data.readInt());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.tormerio.device.accessibility.service.IAccService");
                    boolean active = this.isListenerActive(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(active ? 1 : 0);
                    return true;
                // Returns the descriptor without enforcing it.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.tormerio.device.accessibility.service.IAccService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each call is synchronous and rethrows any remote exception. The parcels are recycled in
         * finally whatever happens.
         */
        static final class AccServiceProxy implements AccService{
            private IBinder remote;

            AccServiceProxy(IBinder binder){
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public final boolean isAccessibilityAvailable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean available = false;

                try {
                    data.writeInterfaceToken("com.tormerio.device.accessibility.service.IAccService");
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    // Any non-zero value reads as true.
                    available = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return available;
            }

            public final int registerListener(AccEventListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int listenerKey;
                try {
                    data.writeInterfaceToken("com.tormerio.device.accessibility.service.IAccService");
                    // A null listener is sent as a null binder, which the stub turns back into
                    // null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    listenerKey = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return listenerKey;
            }

            public final void unregisterListener(int listenerKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.tormerio.device.accessibility.service.IAccService");
                    data.writeInt(listenerKey);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final boolean isListenerActive(int listenerKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean active = false;

                try {
                    data.writeInterfaceToken("com.tormerio.device.accessibility.service.IAccService");
                    data.writeInt(listenerKey);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    active = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return active;
            }
        }
    }
}
