/*
 * Defines a Binder interface of eight calls carrying string, int and boolean values, along with
 * the Stub and Proxy that carry it between processes. A client calls Stub.asInterface on an
 * IBinder and uses the result. A Proxy writes the descriptor and arguments into a Parcel, sends a
 * numbered transaction and reads the reply. On the serving side a Stub subclass implements the
 * methods, and onTransact maps each number back to its call. Proxy and onTransact must agree on
 * every code and on the order of values in each parcel.
 */
package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomizeInterface extends IInterface {

    public abstract boolean isEnabled() throws RemoteException;

    public abstract void setWallpaper(String wallpaperPath) throws RemoteException;

    public abstract String getItemName(int index) throws RemoteException;

    public abstract String getWallpaper() throws RemoteException;

    public abstract void reset() throws RemoteException;

    public abstract String getLayout() throws RemoteException;

    public abstract void refresh() throws RemoteException;

    public abstract void setLayout(String layoutName) throws RemoteException;

    /**
     * Server-side base: a subclass supplies the eight methods, and onTransact calls them for
     * incoming transactions.
     */
    public abstract static class Stub extends Binder implements CustomizeInterface {

        /**
         * Client-side implementation that forwards each call over the wrapped binder and waits for
         * the reply.
         */
        static final class Proxy implements CustomizeInterface {

            /**
             * Binder of the remote object; every call goes through its transact method, and
             * asBinder returns it.
             */
            private IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            /**
             * Each proxy method follows the same steps: obtain two parcels, write the descriptor
             * then the arguments, and transact with the method's code. It then calls readException
             * so an exception thrown by the server is rethrown here, and reads the result. The
             * finally block recycles both parcels even when the call fails.
             */
            @Override
            public final boolean isEnabled() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.fasttrack.lockscreen.ICustomizeInterface");
                    // Flags 0 makes this a two-way call that blocks until the reply arrives.
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    // The server encodes the boolean as 1 or 0; any non-zero int reads as true.
                    final boolean result = reply.readInt() != 0 ? true : false;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setWallpaper(final String wallpaperPath) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.fasttrack.lockscreen.ICustomizeInterface");
                    data.writeString(wallpaperPath);
                    // Codes run from 1 for setLayout to 8 for isEnabled; this one, 7, must match
                    // the case in onTransact that calls setWallpaper.
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getItemName(final int index) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.fasttrack.lockscreen.ICustomizeInterface");
                    data.writeInt(index);
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    final String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getWallpaper() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.fasttrack.lockscreen.ICustomizeInterface");
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    final String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void reset() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.fasttrack.lockscreen.ICustomizeInterface");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getLayout() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.fasttrack.lockscreen.ICustomizeInterface");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    final String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void refresh() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.fasttrack.lockscreen.ICustomizeInterface");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setLayout(final String layoutName) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.fasttrack.lockscreen.ICustomizeInterface");
                    data.writeString(layoutName);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. If queryLocalInterface yields a CustomizeInterface for
         * this descriptor, that local object is returned, so same-process calls skip parceling. In
         * every other case the binder is wrapped in a Proxy.
         */
        public static CustomizeInterface asInterface(final IBinder remote) {
            if (remote == null) {
                return null;
            }
            final IInterface orig = remote.queryLocalInterface("com.fasttrack.lockscreen.ICustomizeInterface");
            return (orig == null || !(orig instanceof CustomizeInterface)) ? new Proxy(remote) : (CustomizeInterface) orig;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                // This code is answered with the descriptor string alone, without checking an
                // interface token, so a caller can ask which interface the binder implements.
                case 1598968902:
                    reply.writeString("com.fasttrack.lockscreen.ICustomizeInterface");
                    return true;
                case 1:
                    // enforceInterface checks that the caller wrote this descriptor first and
                    // throws a SecurityException otherwise.
                    data.enforceInterface("com.fasttrack.lockscreen.ICustomizeInterface");
                    this.setLayout(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.fasttrack.lockscreen.ICustomizeInterface");
                    this.refresh();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.fasttrack.lockscreen.ICustomizeInterface");
                    final String layout = this.getLayout();
                    // writeNoException must come before the result, because the proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    reply.writeString(layout);
                    return true;
                case 4:
                    data.enforceInterface("com.fasttrack.lockscreen.ICustomizeInterface");
                    this.reset();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.fasttrack.lockscreen.ICustomizeInterface");
                    final String wallpaper = this.getWallpaper();
                    reply.writeNoException();
                    reply.writeString(wallpaper);
                    return true;
                case 6:
                    data.enforceInterface("com.fasttrack.lockscreen.ICustomizeInterface");
                    // The index is passed through unchecked; the implementation decides how to
                    // treat out-of-range values.
                    final String itemName = this.getItemName(data.readInt());
                    reply.writeNoException();
                    reply.writeString(itemName);
                    return true;
                case 7:
                    data.enforceInterface("com.fasttrack.lockscreen.ICustomizeInterface");
                    this.setWallpaper(data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.fasttrack.lockscreen.ICustomizeInterface");
                    final boolean enabled = this.isEnabled();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false, matching the proxy's
                    // non-zero test.
                    reply.writeInt((enabled ? 1 : 0));
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
