package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with a single keepAlive call. Both sides must use the same descriptor string,
 * or enforceInterface throws.
 */
public interface PermanentServiceInterface extends IInterface {

    abstract class Stub extends Binder implements PermanentServiceInterface {
        public Stub() {
            this.attachInterface(this, "com.tormerio.device.permanent.IPermanentService");
        }

        public static PermanentServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // A binder from the same process returns the local object directly. Any other goes
            // through Proxy.
            IInterface iface = binder.queryLocalInterface("com.tormerio.device.permanent.IPermanentService");
            return iface != null && iface instanceof PermanentServiceInterface
                    ? (PermanentServiceInterface) iface
                    : new PermanentServiceInterface.Stub.Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // INTERFACE_TRANSACTION is the framework's query for the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.tormerio.device.permanent.IPermanentService");
                    return true;
                case TRANSACTION_keepAlive:
                    // Rejects parcels whose interface token differs from the descriptor.
                    data.enforceInterface("com.tormerio.device.permanent.IPermanentService");
                    this.keepAlive();
                    // Lets readException on the proxy side return normally.
                    reply.writeNoException();
                    return true;
            }
        }

        static final class Proxy implements PermanentServiceInterface {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void keepAlive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tormerio.device.permanent.IPermanentService");
                    this.remote.transact(TRANSACTION_keepAlive, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool and are recycled even if transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Equals IBinder.FIRST_CALL_TRANSACTION. Stub and Proxy must agree on it.
         */
        static final int TRANSACTION_keepAlive = 1;
    }

    void keepAlive() throws RemoteException;
}
