/*
 * Binder interface for an interstitial ad that can be shown, given a listener, destroyed and asked
 * for its id, with a stub and proxy pair that carry those calls across processes.
 * AdStub.asInterface turns an IBinder into this interface: it returns the local object when the
 * binder lives in the same process and an AdProxy otherwise. An AdProxy call writes the interface
 * token and transacts with a fixed code; AdStub.onTransact checks the token, runs the matching
 * method on the implementation and writes the reply. Listener binders passed to setListener are
 * unwrapped the same way into InterstitialAdListener2 objects.
 */
package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InterstitialAd2 extends IInterface {
    abstract class AdStub extends Binder implements InterstitialAd2 {
        /**
         * Both sides must use the same descriptor: enforceInterface rejects parcels carrying
         * another token, and queryLocalInterface looks objects up by it.
         */
        private static final String DESCRIPTOR =
                "com.bridazo.test.interstitialproxy.IAcbInterstitialAd";

        /**
         * These codes are the wire protocol shared with the remote side; renumbering them on one
         * side only sends calls to the wrong method.
         */
        static final int CODE_SHOW = IBinder.FIRST_CALL_TRANSACTION;
        static final int CODE_SET_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int CODE_DESTROY = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int CODE_GET_AD_ID = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * Registers this object under the descriptor, so queryLocalInterface on it returns the
         * object itself.
         */
        public AdStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process binder yields the implementation directly, so
         * its calls skip parceling.
         */
        public static InterstitialAd2 asInterface(final IBinder source) {
            if (null == source) {
                return null;
            }
            IInterface iInterface = source.queryLocalInterface(DESCRIPTOR);
            if (null != iInterface && iInterface instanceof InterstitialAd2) {
                return (InterstitialAd2) iInterface;
            }
            return new AdProxy(source);
        }

        @Override
        public boolean onTransact(final int code, final Parcel data,
                                  final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                // Answers descriptor queries from the framework.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case CODE_SHOW: {
                    data.enforceInterface(DESCRIPTOR);
                    show();
                    reply.writeNoException();
                    return true;
                }
                case CODE_SET_LISTENER: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder clears the listener; a same-process listener is used directly;
                    // any other listener is wrapped in a ListenerProxy.
                    IBinder binder = data.readStrongBinder();
                    InterstitialAdListener2 listener;
                    if (binder == null) {
                        listener = null;
                    } else {
                        IInterface localInterface = binder.queryLocalInterface(
                                "com.bridazo.test.interstitialproxy.IAcbInterstitialAdListener");
                        listener = null != localInterface
                                && localInterface instanceof InterstitialAdListener2
                                ? (InterstitialAdListener2) localInterface
                                : new InterstitialAdListener2.ListenerStub.ListenerProxy(binder);
                    }
                    setListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case CODE_DESTROY:
                    data.enforceInterface(DESCRIPTOR);
                    destroy();
                    reply.writeNoException();
                    return true;
                // The reply holds the exception header first and the string second, the same order
                // AdProxy.getAdId reads them in.
                case CODE_GET_AD_ID:
                    data.enforceInterface(DESCRIPTOR);
                    String id = getAdId();
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                // Codes not handled here fall back to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each call obtains two parcels, transacts synchronously because flags are 0, lets
         * readException rethrow any exception reported by the remote side, and recycles both
         * parcels in finally even when the call fails.
         */
        static final class AdProxy implements InterstitialAd2 {
            private IBinder remote;

            AdProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void show() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(CODE_SHOW, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void setListener(final InterstitialAdListener2 listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener travels as a null binder, which the stub turns back into
                    // null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.remote.transact(CODE_SET_LISTENER, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void destroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(CODE_DESTROY, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final String getAdId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(CODE_GET_AD_ID, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * When called through AdProxy, each method can throw RemoteException if the remote side fails.
     */
    void show() throws RemoteException;

    void setListener(final InterstitialAdListener2 listener) throws RemoteException;

    void destroy() throws RemoteException;

    String getAdId() throws RemoteException;
}
