/*
 * Defines a Binder listener that carries interstitial load results from one process to another.
 * The Stub receives incoming transactions and the Proxy sends outgoing calls. A holder of a Proxy
 * calls onAdLoaded or onAdLoadFailed, and the Proxy writes the interface token and the arguments
 * into a Parcel and sends transaction 1 or 2 through the remote binder. On the other side,
 * Stub.onTransact checks the token, rebuilds the arguments and calls the concrete implementation.
 * Both sides must use the same descriptor string, transaction codes and argument layout, or
 * dispatch and unmarshalling go wrong.
 */
package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bridazo.test.interstitialproxy.ParcelableAcbError;

public interface AcbInterstitialAdLoadListener extends IInterface
{
    public static abstract class Stub extends Binder implements AcbInterstitialAdLoadListener
    {
        public Stub()
        {
            // attachInterface registers this object under the descriptor, so queryLocalInterface
            // on this binder in the same process returns the object itself and no Parcel
            // marshalling happens.
            this.attachInterface(this, "com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's own descriptor query; replying with the
                // descriptor lets the caller check which interface this binder implements.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
                    return true;
                }
                case 1: {
                    // enforceInterface reads the token that the Proxy wrote first and throws
                    // SecurityException on a mismatch, so the argument reads that follow line up
                    // with what the Proxy wrote.
                    data.enforceInterface("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
                    // The ad arrives as a strong binder and InterstitialAd2.AdStub.asInterface
                    // turns it back into an InterstitialAd2 before the implementation sees it.
                    this.onAdLoaded(InterstitialAd2.AdStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
                    ParcelableAcbError parcelableAcbError = null;
                    // The leading int is a presence flag written by the Proxy: 0 means a null
                    // error with nothing after it, and any other value means the error's fields
                    // follow, which createFromParcel then reads.
                    if (data.readInt() != 0) {
                        parcelableAcbError = ParcelableAcbError.CREATOR.createFromParcel(data);
                    }
                    this.onAdLoadFailed(parcelableAcbError);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Any other code goes to Binder's default handling, which deals with the
                    // framework's own codes and reports the rest as unhandled.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        
        static final class Proxy implements AcbInterstitialAdLoadListener
        {
            private IBinder remote;
            
            Proxy(final IBinder remote) {
                this.remote = remote;
            }
            
            public final IBinder asBinder() {
                return this.remote;
            }
            
            public final void onAdLoaded(final InterstitialAd2 interstitialAd2) throws RemoteException {
                // Both Parcels come from the framework pool and are recycled in finally, so they
                // are returned even when transact or readException throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
                    IBinder binder;
                    // A null ad is sent as a null binder instead of calling asBinder on null.
                    if (interstitialAd2 != null) {
                        binder = interstitialAd2.asBinder();
                    }
                    else {
                        binder = null;
                    }
                    data.writeStrongBinder(binder);
                    // Code 1 must match the case 1 branch of Stub.onTransact.
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows an exception that the remote side wrote into the
                    // reply; on success it only consumes the marker written by writeNoException.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onAdLoadFailed(final ParcelableAcbError parcelableAcbError) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
                    // Writes the same presence flag that Stub case 2 reads: 1 followed by the
                    // error's fields, or 0 alone for null.
                    if (parcelableAcbError != null) {
                        data.writeInt(1);
                        parcelableAcbError.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Code 2 must match the case 2 branch of Stub.onTransact.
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
    
    /**
     * The error is null when the sender passed null, because the Stub builds one only when the
     * presence flag is non-zero.
     */
    void onAdLoadFailed(final ParcelableAcbError error) throws RemoteException;
    
    void onAdLoaded(final InterstitialAd2 ad) throws RemoteException;
}
