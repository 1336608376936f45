package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the task service uses to report the outcome of one forceStopApp call.
 */
public interface ManualListener extends IInterface {

    void onSucceeded() throws RemoteException;

    void onFailed(int err, String msg) throws RemoteException;

    abstract class Stub extends Binder implements ManualListener {
        /**
         * Must equal the string TaskService.Stub passes to queryLocalInterface when it unwraps
         * this listener.
         */
        private static final String DESCRIPTOR = "com.tormerio.device.clean.accessibility.IManualAccessibilityListener";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Code 1 is onSucceeded and code 2 is onFailed. Proxy sends the same literal
                // values.
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSucceeded();
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    final int _arg0;
                    // Read int first, then string, matching the order Proxy.onFailed writes them.
                    _arg0 = data.readInt();
                    final String _arg1;
                    _arg1 = data.readString();
                    this.onFailed(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The result is reported synchronously: transact uses flags 0, so the service blocks until
         * the listener returns.
         */
        static final class Proxy implements ManualListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSucceeded() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFailed(int err, String errMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(err);
                    _data.writeString(errMsg);
                    mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
