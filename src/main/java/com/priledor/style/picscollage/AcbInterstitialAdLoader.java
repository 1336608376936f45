/*
 * Defines a Binder interface for a remote interstitial loader, driven by setListener to register a
 * load listener and loadAd to start a load. The Proxy turns each call into a Parcel transaction on
 * the remote binder, code 1 for setListener and code 2 for loadAd. Stub.onTransact on the
 * receiving side checks the interface token and calls the concrete loader. The listener travels as
 * a binder and is rebuilt with AcbInterstitialAdLoadListener's Stub.Proxy, so results can flow
 * back by the same mechanism. No call order between the two methods is checked here.
 */
package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AcbInterstitialAdLoader extends IInterface
{
    void loadAd() throws RemoteException;
    
    void setListener(final AcbInterstitialAdLoadListener listener) throws RemoteException;
    
    public static abstract class Stub extends Binder implements AcbInterstitialAdLoader
    {
        public Stub() {
            this.attachInterface(this, "com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoader");
        }
        
        /**
         * Returns null for a null binder, the object itself when the binder lives in this process
         * and was registered by the Stub constructor, and a marshalling Proxy otherwise, so
         * callers use one interface either way.
         */
        public static AcbInterstitialAdLoader asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoader");
            // The instanceof check guards against a local object that was registered under this
            // descriptor but has another type.
            if (queryLocalInterface != null && queryLocalInterface instanceof AcbInterstitialAdLoader) {
                return (AcbInterstitialAdLoader)queryLocalInterface;
            }
            return new Proxy(binder);
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        public boolean onTransact(final int code, Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoader");
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoader");
                    // The listener arrives as a binder; the lookup below repeats the asInterface
                    // pattern inline, using the listener's descriptor.
                    final IBinder binder = data.readStrongBinder();
                    AcbInterstitialAdLoadListener listener;
                    if (binder == null) {
                        listener = null;
                    }
                    else {
                        final IInterface queryLocalInterface = binder.queryLocalInterface("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
                        // A listener in the same process is used directly, and a remote one is
                        // wrapped in the listener Proxy so the loader's callbacks become
                        // transactions back to the sender.
                        listener = queryLocalInterface != null && queryLocalInterface instanceof AcbInterstitialAdLoadListener
                                ? (AcbInterstitialAdLoadListener)queryLocalInterface
                                : new AcbInterstitialAdLoadListener.Stub.Proxy(binder);
                    }
                    // A null binder yields a null listener, which is passed on unchanged.
                    this.setListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoader");
                    // loadAd takes no arguments, so only the token is read before the call.
                    this.loadAd();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        
        static final class Proxy implements AcbInterstitialAdLoader
        {
            private IBinder remote;
            
            Proxy(final IBinder remote) {
                this.remote = remote;
            }
            
            public final IBinder asBinder() {
                return this.remote;
            }

            public final void setListener(final AcbInterstitialAdLoadListener listener) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoader");
                    IBinder asBinder;
                    // A null listener is sent as a null binder, and Stub case 1 turns it back into
                    // null.
                    if (listener != null) {
                        asBinder = listener.asBinder();
                    }
                    else {
                        asBinder = null;
                    }

                    data.writeStrongBinder(asBinder);
                    // Code 1 must match the case 1 branch of Stub.onTransact.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void loadAd() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoader");
                    // Code 2 must match case 2; the reply is still read so that remote exceptions
                    // surface here.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
