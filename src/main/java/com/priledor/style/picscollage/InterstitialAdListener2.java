/*
 * Binder callback interface through which an interstitial ad reports that it was shown, clicked,
 * closed or failed, with a stub that dispatches incoming transactions and a proxy that sends them.
 * The stub side is the receiving listener; ListenerProxy is what InterstitialAd2.AdStub builds
 * when the listener lives in another process. Each proxy call writes the interface token,
 * transacts with its code and waits for the reply before recycling both parcels. Only the failure
 * callback carries data, a nullable ParcelableAcbError.
 */
package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.IInterface;
import android.os.RemoteException;

import com.bridazo.test.interstitialproxy.ParcelableAcbError;

public interface InterstitialAdListener2 extends IInterface {
    abstract class ListenerStub extends Binder implements InterstitialAdListener2 {
        /**
         * Must match the name that InterstitialAd2.AdStub passes to queryLocalInterface; otherwise
         * same-process listeners are wrapped in a ListenerProxy instead of being used directly.
         */
        private static final String DESCRIPTOR =
                "com.bridazo.test.interstitialproxy.IAcbInterstitialAdListener";

        /**
         * Codes shared with the sending side, in the order shown, clicked, closed, failed; both
         * ends must agree on them.
         */
        static final int CODE_ON_SHOWN = IBinder.FIRST_CALL_TRANSACTION;
        static final int CODE_ON_CLICKED = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int CODE_ON_CLOSED = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int CODE_ON_FAILED = IBinder.FIRST_CALL_TRANSACTION + 3;


        /**
         * Registers this object under the descriptor so same-process lookups return it directly.
         */
        public ListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(final int code, final Parcel data,
                                  final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case CODE_ON_SHOWN:
                    data.enforceInterface(DESCRIPTOR);
                    onShown();
                    reply.writeNoException();
                    return true;

                case CODE_ON_CLICKED:
                    data.enforceInterface(DESCRIPTOR);
                    onClicked();
                    reply.writeNoException();
                    return true;
                case CODE_ON_CLOSED:
                    data.enforceInterface(DESCRIPTOR);
                    onClosed();
                    reply.writeNoException();
                    return true;
                case CODE_ON_FAILED: {
                    data.enforceInterface(DESCRIPTOR);
                    // A nullable parcelable travels as a leading int: nonzero means its fields
                    // follow, and zero means null with nothing after it.
                    ParcelableAcbError error = data.readInt() != 0
                            ? ParcelableAcbError.CREATOR.createFromParcel(data) : null;
                    onFailed(error);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not handled here fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Forwards each callback to a listener in another process and blocks until that listener's
         * reply arrives.
         */
        static final class ListenerProxy implements InterstitialAdListener2 {
            private IBinder remote;

            ListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void onShown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(CODE_ON_SHOWN, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onClicked() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(CODE_ON_CLICKED, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onClosed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(CODE_ON_CLOSED, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onFailed(final ParcelableAcbError error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Example: a non-null error writes 1 followed by its fields, and null writes 0
                    // alone, which is what the stub's readInt check expects.
                    if (null != error) {
                        data.writeInt(1);
                        error.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(CODE_ON_FAILED, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * When called through ListenerProxy, each method can throw RemoteException if the remote side
     * fails.
     */
    void onShown() throws RemoteException;

    void onFailed(final ParcelableAcbError error) throws RemoteException;

    void onClicked() throws RemoteException;

    void onClosed() throws RemoteException;
}
