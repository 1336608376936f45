/*
 * Defines a Binder callback interface through which a memory scan or clean reports back across
 * processes: started, a per-item update, finished with a list and a free-memory figure, and error.
 * Stub.asInterface turns an IBinder into a listener: it returns the local Stub when the binder
 * lives in the same process and otherwise wraps it in Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel and calls transact with a numeric code. On the
 * receiving side, Stub.onTransact checks the token, reads the arguments in the same order and
 * calls the matching abstract method. Codes 1 to 4 and the argument order must stay identical in
 * Proxy and Stub.
 */
package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.List;

public interface AppMemoryProcessListener extends IInterface
{

    /**
     * Base class for receivers: subclasses implement the four callbacks, and the Binder machinery
     * routes incoming transactions to them.
     */
    public static abstract class Stub extends Binder implements AppMemoryProcessListener
    {

        /**
         * The Stub is its own Binder, so this object is what a caller writes into a Parcel when it
         * hands the listener to another process.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * When called from another process this runs on a Binder thread, so the abstract callbacks
         * are invoked off the main thread unless the implementation reposts them.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch(code)
            {
                // Codes not listed here go to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);

                // For this code the stub replies with its descriptor string instead of invoking a
                // callback.
                case 1598968902:
                    reply.writeString("com.tormerio.device.clean.memory.IAppMemoryProcessListener");
                    return true;

                case 1: // '\001'
                    // enforceInterface throws if the token that Proxy wrote does not match this
                    // descriptor, so a call meant for another interface is rejected.
                    data.enforceInterface("com.tormerio.device.clean.memory.IAppMemoryProcessListener");
                    onProcessStarted();
                    reply.writeNoException();
                    return true;

                case 2: // '\002'
                    data.enforceInterface("com.tormerio.device.clean.memory.IAppMemoryProcessListener");
                    int index = data.readInt();
                    int count = data.readInt();
                    HSAppMemory appMemory;
                    // A leading int flags whether an HSAppMemory follows: 0 means null was sent,
                    // and any other value means the object is unparcelled from the next bytes,
                    // matching what Proxy.onProcessUpdate writes.
                    if(data.readInt() != 0)
                        appMemory = HSAppMemory.CREATOR.createFromParcel(data);
                    else
                        appMemory = null;
                    onProcessUpdate(index, count, appMemory);
                    reply.writeNoException();
                    return true;

                case 3: // '\003'
                    data.enforceInterface("com.tormerio.device.clean.memory.IAppMemoryProcessListener");
                    // The list is read first and then the long, in the order Proxy.onFinished
                    // writes them; if either side changed the order, the parcel would be misread.
                    List list = data.createTypedArrayList(HSAppMemory.CREATOR);
                    long freeMem = data.readLong();
                    onFinished(list, freeMem);
                    reply.writeNoException();
                    return true;

                case 4: // '\004'
                    data.enforceInterface("com.tormerio.device.clean.memory.IAppMemoryProcessListener");
                    int errorCode = data.readInt();
                    String errorMsg = data.readString();
                    onError(errorCode, errorMsg);
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * attachInterface registers this object under the descriptor, so that queryLocalInterface
         * in asInterface finds it within the same process.
         */
        public Stub()
        {
        	attachInterface(this, "com.tormerio.device.clean.memory.IAppMemoryProcessListener");
        }
        
        /**
         * Cast an IBinder object into an IAppMemoryProcessListener interface,
         * generating a proxy if needed.
         */
        public static AppMemoryProcessListener asInterface(IBinder obj)
        {
            // A null binder gives a null listener, which is how a caller that passed no listener
            // reaches the implementation.
            if(obj == null)
                return null;
            IInterface iInterface = obj.queryLocalInterface("com.tormerio.device.clean.memory.IAppMemoryProcessListener");
            // In the same process the Stub itself is returned and calls are plain Java calls;
            // otherwise a Proxy marshals each call through transact.
            if (iInterface != null && (iInterface instanceof AppMemoryProcessListener))
            	return (AppMemoryProcessListener)iInterface;
            else
                return new Proxy(obj);
        }

        static final class Proxy implements AppMemoryProcessListener
        {
            /**
             * Binder of the receiving Stub; every method below transacts on it.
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

            public final void onProcessStarted()
                throws RemoteException
            {
                // Both parcels come from the pool and are recycled in the finally block, so they
                // are returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
	                data.writeInterfaceToken("com.tormerio.device.clean.memory.IAppMemoryProcessListener");
	                // Flags 0 makes this a two-way call: the caller blocks until the remote
	                // callback has returned and the reply is filled.
	                remote.transact(1, data, reply, 0);
	                // Rethrows in this process any exception that the remote onTransact wrote into
	                // the reply.
	                reply.readException();
                }
                finally
                {
	                reply.recycle();
	                data.recycle();
                }
            }

            public final void onProcessUpdate(int index, int count, HSAppMemory appMemory)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
	                data.writeInterfaceToken("com.tormerio.device.clean.memory.IAppMemoryProcessListener");
	                data.writeInt(index);
	                data.writeInt(count);
	                // A presence flag precedes the object: 1 followed by its fields, or 0 alone
	                // for null. The Stub reads this same int to decide whether to unparcel.
	                if(appMemory != null)
	                {
	                    data.writeInt(1);
	                    appMemory.writeToParcel(data, 0);
	                } else
	                {
	                    data.writeInt(0);
	                }
	                remote.transact(2, data, reply, 0);
	                reply.readException();
                }
                finally
                {
	                reply.recycle();
	                data.recycle();
                }
            }

            public final void onFinished(List<HSAppMemory> memories, long freeMem)
            	throws RemoteException
            {
            	Parcel data = Parcel.obtain();
            	Parcel reply = Parcel.obtain();
                try
                {
	                data.writeInterfaceToken("com.tormerio.device.clean.memory.IAppMemoryProcessListener");
	                // writeTypedList records the size, or a null marker, before the items, so the
	                // Stub's createTypedArrayList rebuilds a list of the same length, or null.
	                data.writeTypedList(memories);
	                data.writeLong(freeMem);
	                remote.transact(3, data, reply, 0);
	                reply.readException();
                }
                finally
                {
	                reply.recycle();
	                data.recycle();
                }
            }

            public final void onError(int errorCode, String errorMsg) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
	                data.writeInterfaceToken("com.tormerio.device.clean.memory.IAppMemoryProcessListener");
	                data.writeInt(errorCode);
	                data.writeString(errorMsg);
	                remote.transact(4, data, reply, 0);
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

    public abstract void onProcessStarted()
    	throws RemoteException;

    public abstract void onProcessUpdate(int index, int count, HSAppMemory appMemory)
    	throws RemoteException;

    public abstract void onFinished(List<HSAppMemory> memories, long freeMem)
    	throws RemoteException;

    public abstract void onError(int errorCode, String errorMsg)
    	throws RemoteException;
}
