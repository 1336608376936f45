package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityEvent;

/**
 * Binder callback contract for accessibility events. The descriptor and the codes 1 to 3 must
 * match on both sides of the call.
 */
public interface AccEventListener extends IInterface {
    // 准备
    void onReady() throws RemoteException;
    // 事件
    void onEvent(AccessibilityEvent accessibilityEvent) throws RemoteException;
    // 错误信息
    void onError(int errorCode, String errorMessage) throws RemoteException;

    /**
     * Receiving side: it turns incoming transactions into onReady, onEvent and onError calls on
     * this object.
     */
    abstract class AccEventListenerStub extends Binder implements AccEventListener {
        private static final String DESCRIPTOR = "com.tormerio.device.accessibility.service.IAccEventListener";
        static final int TRANSACTION_onReady = 1;
        static final int TRANSACTION_onError = 3;
        static final int TRANSACTION_onEvent = 2;
        public AccEventListenerStub() {
            attachInterface(this, "com.tormerio.device.accessibility.service.IAccEventListener");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            AccessibilityEvent event;
            switch(code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onReady();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int flags presence: 0 means a null event, and anything else means
                    // the event parcel follows. The proxy writes this same flag.
                    if(0 != data.readInt()) {
                        event = AccessibilityEvent.CREATOR.createFromParcel(data);
                    } else {
                        event = null;
                    }

                    onEvent(event);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads errorCode first and then errorMessage, the order the proxy writes
                    // them.
                    onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION replies with the descriptor, with no
                // enforceInterface check.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Calling side: each call is synchronous (flags 0), and readException rethrows any
         * exception reported by the remote side.
         */
        static final class AccEventListenerProxy implements AccEventListener{
            private IBinder remote;

            AccEventListenerProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public final void onReady() throws RemoteException {
                // Pooled parcels are recycled in finally, even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_onReady, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onEvent(AccessibilityEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(TRANSACTION_onEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public final void onError(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    this.remote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }

}
