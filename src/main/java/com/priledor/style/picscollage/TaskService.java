package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface to the task service. asInterface returns the local object when the service is
 * in the same process, and a Stub.Proxy otherwise.
 */
public interface TaskService extends IInterface {

    void processPackages(int action, List<String> toProcessList, int timeout, AccessibilityProcessListener callback) throws RemoteException;

    void cancelTask() throws RemoteException;

    void forceStopApp(int action, String pkg, int timeout, ManualListener callback) throws RemoteException;

    void finishSettingDetail() throws RemoteException;

    /**
     * Server side. The descriptor and transaction codes must match the ones Proxy writes, or every
     * remote call fails the interface check or dispatches to the wrong method.
     */
    abstract class Stub extends Binder implements TaskService {
        private static final String DESCRIPTOR = "com.tormerio.device.clean.accessibility.IAccessibilityTaskService";
        /**
         * Dispatch goes by these values, not by the order they are declared in: processPackages is
         * 1 and finishSettingDetail is 4.
         */
        private static final int TRANSACTION_cancelTask = 2;
        private static final int TRANSACTION_finishSettingDetail = 4;
        private static final int TRANSACTION_forceStopApp = 3;
        private static final int TRANSACTION_processPackages = 1;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tormerio.device.clean.accessibility.IAccessibilityTaskService interface,
         * generating a proxy if needed.
         */
        public static TaskService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before using it.
            if ((obj == null)) {
                return null;
            }
            // A binder from the same process returns the stub itself, so calls skip parceling
            // entirely.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof TaskService))) {
                return ((TaskService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Fields are read in exactly the order Proxy.processPackages writes them: int,
                // string list, int, binder. Reordering either side shifts every later field.
                case TRANSACTION_processPackages: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    List<String> _arg1;
                    _arg1 = data.createStringArrayList();
                    int _arg2;
                    _arg2 = data.readInt();
                    // A null callback binder stays null, so processPackages implementations must
                    // cope with a missing listener.
                    AccessibilityProcessListener _arg3 = null;
                    IBinder _binder3 = data.readStrongBinder();
                    if (_binder3 != null) {
                        // This string must equal the listener stub's own descriptor. Otherwise a
                        // local listener is wrapped in a proxy instead of being used directly.
                        IInterface iin = _binder3.queryLocalInterface("com.tormerio.device.clean.accessibility.IAccessibilityProcessListener");
                        _arg3 = iin != null && iin instanceof AccessibilityProcessListener
                                ? (AccessibilityProcessListener) iin
                                : new AccessibilityProcessListener.AccessibilityProcessListenerStub.AccessibilityProcessListenerProxy(_binder3);
                    }
                    this.processPackages(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelTask: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelTask();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_forceStopApp: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    ManualListener _arg3 = null;
                    IBinder _binder3 = data.readStrongBinder();
                    if (_binder3 != null) {
                        // Must equal ManualListener.Stub's descriptor for the same reason.
                        IInterface iin = _binder3.queryLocalInterface("com.tormerio.device.clean.accessibility.IManualAccessibilityListener");
                        _arg3 = iin != null && iin instanceof ManualListener
                                ? (ManualListener) iin
                                : new ManualListener.Stub.Proxy(_binder3);
                    }
                    this.forceStopApp(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_finishSettingDetail: {
                    data.enforceInterface(DESCRIPTOR);
                    this.finishSettingDetail();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side. transact is called with flags 0, so each call blocks until the service
         * returns.
         */
        static final class Proxy implements TaskService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void processPackages(int action, List<String> toProcessList, int timeout, AccessibilityProcessListener callback) throws RemoteException {
                // Parcels come from a pool and are recycled in finally, even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(action);
                    _data.writeStringList(toProcessList);
                    _data.writeInt(timeout);
                    // A null callback is sent as a null binder, and the stub reads it back as
                    // null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_processPackages, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelTask() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_cancelTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void forceStopApp(int action, String packageName, int timeouts, ManualListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(action);
                    _data.writeString(packageName);
                    _data.writeInt(timeouts);
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_forceStopApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void finishSettingDetail() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_finishSettingDetail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
