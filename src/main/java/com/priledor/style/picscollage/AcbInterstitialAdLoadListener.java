package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.bridazo.test.interstitialproxy.ParcelableAcbError;

/**
 * Binder interface through which a loader reports the outcome of an ad load. Stub receives the
 * calls and Proxy sends them.
 */
public interface AcbInterstitialAdLoadListener extends IInterface
{
    public static abstract class Stub extends Binder implements AcbInterstitialAdLoadListener
    {
        public Stub()
        {
            // Registering under the descriptor lets queryLocalInterface return this object
            // directly to callers in the same process, so no parceling is needed.
            this.attachInterface((IInterface)this, "com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
        }
        
        public IBinder asBinder() {
            return (IBinder)this;
        }
        
        /**
         * Transaction codes must match Proxy: 1 is onAdLoaded and 2 is onAdLoadFailed. Each case
         * must read fields in the same order Proxy writes them.
         */
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            switch (n) {
                // INTERFACE_TRANSACTION
                case 1598968902: {
                    parcel2.writeString("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
                    return true;
                }
                case 1: {
                    // Rejects a parcel whose interface token differs, so a call meant for another
                    // interface is never decoded as this one.
                    parcel.enforceInterface("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
                    this.onAdLoaded(InterstitialAd2.AdStub.asInterface(parcel.readStrongBinder()));
                    parcel2.writeNoException();
                    return true;
                }
                case 2: {
                    parcel.enforceInterface("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
                    ParcelableAcbError parcelableAcbError = null;
                    // A leading int flag marks presence. 0 means the sender passed null, so
                    // onAdLoadFailed can receive null.
                    if (parcel.readInt() != 0) {
                        parcelableAcbError = ParcelableAcbError.CREATOR.createFromParcel(parcel);
                    }
                    this.onAdLoadFailed(parcelableAcbError);
                    parcel2.writeNoException();
                    return true;
                }
                default: {
                    // Binder handles unknown codes and returns false for them.
                    return super.onTransact(n, parcel, parcel2, n2);
                }
            }
        }
        
        /**
         * Client side. It wraps a remote binder and turns each call into a synchronous transaction
         * (flags 0, not one-way).
         */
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
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
                    IBinder asBinder;
                    if (interstitialAd2 != null) {
                        asBinder = interstitialAd2.asBinder();
                    }
                    else {
                        asBinder = null;
                    }
                    obtain.writeStrongBinder(asBinder);
                    this.remote.transact(1, obtain, obtain2, 0);
                    // Rethrows any exception the remote side wrote into the reply, so the call
                    // does not return as if it had succeeded.
                    obtain2.readException();
                }
                finally {
                    // Both parcels go back to the pool even when transact throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public final void onAdLoadFailed(final ParcelableAcbError parcelableAcbError) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.bridazo.test.interstitialproxy.IAcbInterstitialAdLoadListener");
                    if (parcelableAcbError != null) {
                        obtain.writeInt(1);
                        parcelableAcbError.writeToParcel(obtain, 0);
                    }
                    else {
                        obtain.writeInt(0);
                    }
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
    
    void onAdLoadFailed(final ParcelableAcbError p0) throws RemoteException;
    
    void onAdLoaded(final InterstitialAd2 p0) throws RemoteException;
}
