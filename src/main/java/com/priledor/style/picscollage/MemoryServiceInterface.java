/*
 * Defines the Binder interface of the memory service: start or cancel a scan, start or cancel a
 * clean, and hand over a client binder to watch. Stub.asInterface turns a service IBinder into
 * either the local Stub or a Proxy. Proxy methods marshal their arguments into a Parcel under one
 * of the codes 1 to 5 and call transact. In the service process, Stub.onTransact reads the
 * arguments back in the same order and calls the abstract method, which MemoryServiceImpl
 * implements. Listeners travel as strong binders and are rebuilt with
 * AppMemoryProcessListener.Stub.asInterface, so progress flows back over that second interface.
 */
package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppFilter;

import java.util.List;

public interface MemoryServiceInterface extends IInterface
{

    /**
     * Service-side base class; MemoryServiceImpl extends it and supplies the five operations.
     */
    public static abstract class Stub extends Binder implements MemoryServiceInterface
    {

        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Each case mirrors one Proxy method; the code numbers and the read order must match
            // what Proxy writes.
            switch(code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);

                // For this code the reply carries the descriptor string and no service method is
                // called.
                case 1598968902:
                    reply.writeString("com.tormerio.device.clean.memory.IMemoryService");
                    return true;

                case 1: // '\001'
                    data.enforceInterface("com.tormerio.device.clean.memory.IMemoryService");
                    // Booleans travel as ints: Proxy writes 1 for true and 0 for false, and any
                    // non-zero value reads as true.
                    boolean systemInclude = data.readInt() != 0;
                    boolean forceScan = data.readInt() != 0;
                    HSAppFilter filter;
                    // Filter presence flag: 0 means the caller passed null; otherwise the
                    // HSAppFilter is unparcelled from the following bytes.
                    if(data.readInt() != 0)
                        filter = HSAppFilter.CREATOR.createFromParcel(data);
                    else
                        filter = null;
                    IBinder iBinder = data.readStrongBinder();
                    // The listener binder is wrapped back into an AppMemoryProcessListener; a null
                    // binder gives a null listener, and startScan receives it as is.
                    AppMemoryProcessListener listener = AppMemoryProcessListener.Stub.asInterface(iBinder);
                    startScan(systemInclude, forceScan, filter, listener);
                    reply.writeNoException();
                    return true;

                case 2: // '\002'
                    data.enforceInterface("com.tormerio.device.clean.memory.IMemoryService");
                    cancelScan();
                    reply.writeNoException();
                    return true;

                case 3: // '\003'
                    data.enforceInterface("com.tormerio.device.clean.memory.IMemoryService");
                    // A null list written by Proxy arrives here as null, and
                    // MemoryServiceImpl.startClean then leaves its memory list empty.
                    List list = data.createTypedArrayList(HSAppMemory.CREATOR);
                    iBinder = data.readStrongBinder();
                    AppMemoryProcessListener cleanListener = AppMemoryProcessListener.Stub.asInterface(iBinder);
                    startClean(list, cleanListener);
                    reply.writeNoException();
                    return true;

                case 4: // '\004'
                    data.enforceInterface("com.tormerio.device.clean.memory.IMemoryService");
                    cancelClean();
                    reply.writeNoException();
                    return true;

                case 5: // '\005'
                    data.enforceInterface("com.tormerio.device.clean.memory.IMemoryService");
                    // The raw client binder is passed to watchClient without wrapping, so the
                    // service can link to its death.
                    IBinder client = data.readStrongBinder();
                    watchClient(client);
                    reply.writeNoException();
                    return true;
            }
        }

        public Stub()
        {
        	// Registering under the descriptor lets asInterface hand this object straight back to
        	// callers in the same process.
        	attachInterface(this, "com.tormerio.device.clean.memory.IMemoryService");
        }
        
        /**
         * Cast an IBinder object into an IMemoryService interface,
         * generating a proxy if needed.
         */
        public static MemoryServiceInterface asInterface(IBinder binder)
        {
            if(binder == null)
                return null;
            IInterface iinterface = binder.queryLocalInterface("com.tormerio.device.clean.memory.IMemoryService");
            // If a local object is found, calls go straight to the implementation without
            // parcelling; otherwise a Proxy forwards them through transact.
            if(iinterface != null && (iinterface instanceof MemoryServiceInterface))
                return (MemoryServiceInterface)iinterface;
            else
                return new Proxy(binder);
        }

        static final class Proxy implements MemoryServiceInterface
        {
        	/**
        	 * Binder of the service; every method below transacts on it.
        	 */
        	private IBinder remote;
            
            Proxy(IBinder obj)
            {
                remote = obj;
            }

            public final IBinder asBinder()
            {
                return remote;
            }

            public final void startScan(boolean systemInclude, boolean forceScan, HSAppFilter filter, AppMemoryProcessListener listener)
            	throws RemoteException
            {
                // Both parcels come from the pool and are recycled in the finally block, even if
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
	                data.writeInterfaceToken("com.tormerio.device.clean.memory.IMemoryService");
	                // The write order here (systemInclude, forceScan, the filter flag and filter,
	                // then the listener binder) is the read order in onTransact case 1.
	                data.writeInt(((systemInclude) ? 1 : 0));
	                data.writeInt(((forceScan) ? 1 : 0));
	                if (filter != null)
	                {
	                    data.writeInt(1);
	                    filter.writeToParcel(data, 0);
	                } else
	                {
	                    data.writeInt(0);
	                }
	                // A null listener is sent as a null binder, so asBinder is never called on
	                // null.
	                IBinder binder = listener != null ? listener.asBinder() : null;
	                data.writeStrongBinder(binder);
	                // Flags 0 makes this a blocking call: the caller waits until the service's
	                // startScan returns and the reply is filled.
	                remote.transact(1, data, reply, 0);
	                // Rethrows here any exception that the service wrote into the reply.
	                reply.readException();
                }
                finally
                {
	                reply.recycle();
	                data.recycle();
                }
            }

            public final void cancelScan()
            	throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
	                data.writeInterfaceToken("com.tormerio.device.clean.memory.IMemoryService");
	                remote.transact(2, data, reply, 0);
	                reply.readException();
                }
                finally
                {
	                reply.recycle();
	                data.recycle();
                }
            }

            public final void startClean(List<HSAppMemory> list, AppMemoryProcessListener listener)
            	throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
	                data.writeInterfaceToken("com.tormerio.device.clean.memory.IMemoryService");
	                // writeTypedList writes the size, or a null marker, before the items, so the
	                // service rebuilds the same list, or null.
	                data.writeTypedList(list);
	                IBinder binder = listener != null ? listener.asBinder() : null;
	                data.writeStrongBinder(binder);
	                remote.transact(3, data, reply, 0);
	                reply.readException();
                }
                finally
                {
	                reply.recycle();
	                data.recycle();
                }
            }

            public final void cancelClean()
            	throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
	                data.writeInterfaceToken("com.tormerio.device.clean.memory.IMemoryService");
	                remote.transact(4, data, reply, 0);
	                reply.readException();
                }
                finally
                {
	                reply.recycle();
	                data.recycle();
                }
            }

            public final void watchClient(IBinder iBinder)
            	throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
	                data.writeInterfaceToken("com.tormerio.device.clean.memory.IMemoryService");
	                // The client's own binder is sent across so the service side can call
	                // linkToDeath on it.
	                data.writeStrongBinder(iBinder);
	                remote.transact(5, data, reply, 0);
	                reply.readException();
                }
                finally
                {
	                reply.recycle();
	                data.recycle();
                }
            }
        }
    }

    public abstract void startScan(boolean systemInclude, boolean forceScan, HSAppFilter filter, AppMemoryProcessListener listener)
    	throws RemoteException;

    public abstract void cancelScan()
    	throws RemoteException;

    public abstract void startClean(List<HSAppMemory> list, AppMemoryProcessListener listener)
    	throws RemoteException;

    public abstract void cancelClean()
    	throws RemoteException;

    public abstract void watchClient(IBinder iBinder)
    	throws RemoteException;
}
