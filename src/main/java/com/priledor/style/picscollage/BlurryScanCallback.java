/*
 * Defines a four-call Binder callback contract that reports progress of a clarity computation, and
 * both of its sides. A receiver subclasses the Stub, which gets each call through onTransact. A
 * sender wraps a remote IBinder in the Proxy to make those calls. Each Proxy method writes the
 * interface token and arguments into a pooled Parcel, runs a synchronous transact with a fixed
 * code, and rethrows any exception the receiver wrote back. The Stub checks the token, reads the
 * same fields in the same order, calls the matching abstract method and writes a no-exception
 * reply, so DESCRIPTOR, the codes and the field order must match on both sides.
 */
package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.feature.photomanager.model.ImageInfo;

public interface BlurryScanCallback extends IInterface {

    void onClarityStart() throws RemoteException;

    /**
     * Over the wire the first int arrives as the Stub's first argument and the second int as its
     * second. A null imageInfo is sent as a 0 marker with no body.
     */
    void onClarityResult(int total, int count, final ImageInfo imageInfo) throws RemoteException;

    void onClarityError(int error, String msg) throws RemoteException;

    void onClarityFinish() throws RemoteException;

    abstract class ImageClarityListenerStub extends Binder implements BlurryScanCallback {

        /**
         * Every Proxy call writes this interface token and every Stub call checks it; it is also
         * the answer to INTERFACE_TRANSACTION. Changing it breaks calls with any peer that still
         * uses the old value.
         */
        private static final String DESCRIPTOR = "com.tormerio.feature.photomanager.worker.task.IImageClarityCalcListener";

        private static final int TRANSACTION_onClarityStart = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_onClarityResult = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * Finish takes code +2 and Error +3, which differs from the declaration order above. Only
         * these numbers matter, and they must be the same in Stub and Proxy.
         */
        private static final int TRANSACTION_onClarityFinish = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_onClarityError = IBinder.FIRST_CALL_TRANSACTION + 3;

        public ImageClarityListenerStub() {
            // Registers this object under DESCRIPTOR, so a same-process caller that queries the
            // binder for this descriptor gets this object directly instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onClarityStart: {
                    // enforceInterface throws if the caller's token differs, so a mismatched peer
                    // never reaches the handler.
                    data.enforceInterface(DESCRIPTOR);
                    this.onClarityStart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClarityResult: {
                    data.enforceInterface(DESCRIPTOR);
                    int currentProgress = data.readInt();
                    int totalCount = data.readInt();
                    final ImageInfo imageInfo;
                    // Reads the presence marker written by the Proxy: nonzero means an ImageInfo
                    // body follows, and 0 means null with no body.
                    if (data.readInt() != 0) {
                        imageInfo = ImageInfo.CREATOR.createFromParcel(data);
                    } else {
                        imageInfo = null;
                    }
                    this.onClarityResult(currentProgress, totalCount, imageInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClarityFinish: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onClarityFinish();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClarityError: {
                    data.enforceInterface(DESCRIPTOR);
                    int error = data.readInt();
                    String msg = data.readString();
                    this.onClarityError(error, msg);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which returns false for codes it does
            // not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static final class ImageClarityListenerProxy implements BlurryScanCallback {

            private IBinder remote;

            public ImageClarityListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void onClarityStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so this thread blocks until the
                    // receiver's onTransact returns.
                    remote.transact(TRANSACTION_onClarityStart, data, reply, 0);
                    // Rethrows an exception that the receiver wrote into the reply. On success the
                    // reply holds only the no-exception header.
                    reply.readException();
                } finally {
                    // Both parcels come from a pool, so they are returned in finally even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onClarityResult(int total, int count, final ImageInfo imageInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(total);
                    data.writeInt(count);
                    // Writes 1 followed by the body, or a lone 0 for null, and the Stub reads them
                    // in the same order. Example: with imageInfo null the payload is token, total,
                    // count, 0.
                    if (imageInfo != null) {
                        data.writeInt(1);
                        imageInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onClarityResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onClarityFinish() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onClarityFinish, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onClarityError(int error, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(error);
                    data.writeString(msg);
                    remote.transact(TRANSACTION_onClarityError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
