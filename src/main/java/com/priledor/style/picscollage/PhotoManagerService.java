/*
 * Defines a Binder interface with six calls and the code that carries them between processes:
 * scanImages for a source, cancel, pause, resume, and calcPHash and calcClarity with a listener.
 * Proxy writes the interface token and arguments into a Parcel and sends a fixed transaction code.
 * Stub.onTransact checks the token, reads the same arguments in the same order and calls the
 * implementation. Listeners travel as binders and arrive either as the local object in the same
 * process or as a proxy. Each call waits for the reply and rethrows any exception the other side
 * recorded.
 */
package com.priledor.style.picscollage;

/**
 * Binder interface of the photo manager service.
 */
public interface PhotoManagerService extends android.os.IInterface {
    /**
     * Local-side IPC implementation
     */
    abstract class Stub extends android.os.Binder implements PhotoManagerService {
        /**
         * Construct the stub and attach it to the interface
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself and asInterface can skip the proxy within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an PhotoManagerService interface,
         * generating a proxy if needed.
         */
        public static PhotoManagerService asInterface(android.os.IBinder obj) {
            // A null binder yields a null interface rather than a proxy wrapped around null.
            if ((obj == null)) {
                return null;
            }
            // A binder from the same process returns the local object directly. Only a binder from
            // another process, for which queryLocalInterface gives null, is wrapped in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PhotoManagerService))) {
                return (PhotoManagerService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Replies with the descriptor without checking a token, so a caller can learn
                // which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_scanImages: {
                    // enforceInterface rejects a Parcel whose token does not match DESCRIPTOR. The
                    // arguments are then read in the exact order Proxy.scanImages writes them: the
                    // int first, then the binder.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    ImageScanListener _arg1 = null;
                    // A null binder leaves the listener null, so the implementation is called with
                    // a null listener.
                    android.os.IBinder _binder = data.readStrongBinder();
                    if (_binder != null) {
                        // Looks the listener up under its own descriptor: a binder from this
                        // process yields the local listener, and any other binder is wrapped in a
                        // listener proxy.
                        android.os.IInterface _iin = _binder.queryLocalInterface("com.tormerio.feature.photomanager.worker.task.IImageScanListener");
                        _arg1 = ((_iin != null) && (_iin instanceof ImageScanListener)) ? (ImageScanListener) _iin : new ImageScanListener.ImageScanListenerStub.ImageScanListenerProxy(_binder);
                    }
                    this.scanImages(_arg0, _arg1);
                    // Marks the reply as successful, so readException on the calling side returns
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_calcPHash: {
                    data.enforceInterface(DESCRIPTOR);
                    ImagePHashListener _arg0 = null;
                    android.os.IBinder _binder = data.readStrongBinder();
                    if (_binder != null) {
                        android.os.IInterface _iin = _binder.queryLocalInterface("com.tormerio.feature.photomanager.worker.task.IImagePHashCalcListener");
                        _arg0 = ((_iin != null) && (_iin instanceof ImagePHashListener)) ? (ImagePHashListener) _iin : new ImagePHashListener.ImagePHashListenerStub.ImagePHashListenerProxy(_binder);
                    }
                    this.calcPHash(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_calcClarity: {
                    data.enforceInterface(DESCRIPTOR);
                    BlurryScanCallback _arg0 = null;
                    android.os.IBinder _binder = data.readStrongBinder();
                    if (_binder != null) {
                        android.os.IInterface _iin = _binder.queryLocalInterface("com.tormerio.feature.photomanager.worker.task.IImageClarityCalcListener");
                        _arg0 = ((_iin != null) && (_iin instanceof BlurryScanCallback)) ? (BlurryScanCallback) _iin : new BlurryScanCallback.ImageClarityListenerStub.ImageClarityListenerProxy(_binder);
                    }
                    this.calcClarity(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resume: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resume();
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code not matched above, including platform-defined ones, is handled by
            // Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Must match the token that Proxy writes and the one the other process checks; if they
         * differ, enforceInterface fails and the call does not run.
         */
        private static final String DESCRIPTOR = "com.tormerio.feature.photomanager.worker.IPhotoManagerService";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow declaration order; for example resume
         * is FIRST_CALL_TRANSACTION + 5. Both sides must use the same numbering, or a call reaches
         * the wrong method.
         */
        static final int TRANSACTION_scanImages = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_cancel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_calcPHash = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_calcClarity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_resume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        /**
         * Client-side proxy
         */
        static final class Proxy implements PhotoManagerService {
            /**
             * Wraps a binder from another process; each method becomes exactly one transact call
             * on it.
             */
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            private android.os.IBinder mRemote;

            @Override
            public void scanImages(int source, ImageScanListener listener) throws android.os.RemoteException {
                // Both Parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(source);
                    // A null listener is sent as a null binder, and the receiving side turns it
                    // back into a null listener.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    // Flags of 0 make the call synchronous: this thread blocks until onTransact on
                    // the other side has returned.
                    mRemote.transact(Stub.TRANSACTION_scanImages, _data, _reply, 0);
                    // Rethrows any exception the other side recorded in the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancel() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void calcPHash(ImagePHashListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_calcPHash, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pause() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void calcClarity(BlurryScanCallback listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_calcClarity, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resume() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_resume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * When called through a Proxy from another process, implementations run on a Binder thread of
     * the receiving process. Called on the local object from asInterface, they run on the caller's
     * thread.
     */
    void scanImages(int source, ImageScanListener listener) throws android.os.RemoteException;

    void cancel() throws android.os.RemoteException;

    void calcPHash(ImagePHashListener listener) throws android.os.RemoteException;

    void pause() throws android.os.RemoteException;

    void calcClarity(BlurryScanCallback listener) throws android.os.RemoteException;

    void resume() throws android.os.RemoteException;
}
