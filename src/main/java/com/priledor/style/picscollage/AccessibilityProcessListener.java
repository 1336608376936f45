package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for task progress: onStart, then onEvent for each step, then onEnd or onError.
 */
public interface AccessibilityProcessListener extends IInterface {
    // 开始
    void onStart() throws RemoteException;
    // 事件
    void onEvent(int action, int accEvent, String packageName) throws RemoteException;
    // 错误信息
    void onError(int errorCode, String errorMessage) throws RemoteException;
    // 结束
    void onEnd() throws RemoteException;

    abstract class AccessibilityProcessListenerStub extends Binder implements AccessibilityProcessListener {
        private static final String DESCRIPTOR = "com.tormerio.device.clean.accessibility.IAccessibilityProcessListener";

        /**
         * These codes do not follow declaration order: onEnd is 3 and onError is 4. The stub
         * switch and the proxy must keep exactly this pairing.
         */
        static final int TRANSACTION_onEnd = 3;
        static final int TRANSACTION_onEvent = 2;
        static final int TRANSACTION_onStart = 1;
        static final int TRANSACTION_onError = 4;

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onStart();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads action, accEvent and packageName in the order the proxy writes them.
                    onEvent(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    onEnd();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads errorCode first and then errorMessage, matching the proxy.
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
         * Calling side: every call is synchronous (flags 0), and readException rethrows any
         * exception from the remote side.
         */
        static final class AccessibilityProcessListenerProxy implements AccessibilityProcessListener {
            private IBinder remote;

            AccessibilityProcessListenerProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public final void onStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                // Parcels are recycled in finally, even when transact throws.
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onStart, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onEvent(int action, int accEvent, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(action);
                    data.writeInt(accEvent);
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_onEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onEnd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onError(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    remote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
