/*
 * Defines a Binder IPC contract for a service that scans and cleans several kinds of caches, such
 * as app system caches, app junk caches, files matched by common rules and files matched by path
 * rules, with pause, resume and cancel controls. On the service side, Stub.onTransact reads a
 * transaction code and its arguments from the incoming Parcel and calls the matching abstract
 * method. On the client side, Proxy writes the same arguments in the same order and sends them
 * through transact. asInterface chooses between a direct in-process object and a Proxy. Results
 * come back only through listener binders passed into the scan and clean calls, since every method
 * returns void.
 */
package com.priledor.style.picscollage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.common.HSAppFilter;

import java.util.List;

/**
 * Every method is a blocking binder call. A RemoteException means the call failed at the transport
 * level or the service reported an error that reply.readException rethrew on the client side.
 */
public interface JunkService2 extends IInterface {

	/**
	 * The filter may be null; on the wire it is sent as a presence flag followed by the filter's
	 * own parcel body.
	 */
	void startAppInfoProcess(boolean withSize, HSAppFilter hsAppFilter, AppInfoProcessListener
			appInfoProcessListener) throws RemoteException;

	void stopAll() throws RemoteException;

	/**
	 * Uses the same wire layout as scanAppSysCacheForClean: a boolean as an int, an optional
	 * filter, then the listener binder. Only the transaction code tells the two calls apart.
	 */
	void scanAppSysCache(boolean withSystemApps, HSAppFilter hsAppFilter, AppSysCacheListener
			appSysCacheListener) throws RemoteException;

	void pauseScan() throws RemoteException;

	void scanAppSysCacheForClean(boolean withSystemApps, HSAppFilter hsAppFilter, AppSysCacheListener
			appSysCacheListener) throws RemoteException;

	void resumeScan() throws RemoteException;

	void registerSysCacheListener(AppInternalSysCacheCleanProcessListener
			appInternalSysCacheCleanProcessListener) throws RemoteException;

	void cancelClean() throws RemoteException;

	/**
	 * The list is sent whole as a typed list, so every element's parcel body goes into one
	 * transaction.
	 */
	void cleanAppSysCache(List<HSAppSysCache> hsAppSysCaches, AppSysCacheListener
			appSysCacheListener) throws RemoteException;

	void pauseClean() throws RemoteException;

	void scanAppJunkCache(boolean b1, AppJunkCacheScanListener appJunkCacheScanListener)
			throws RemoteException;

	void resumeClean() throws RemoteException;

	void cleanAppJunkCache(List<HSAppJunkCache> hsAppJunkCacheList, AppJunkCacheCleanListener
			appJunkCacheCleanListener) throws RemoteException;

	void cancelScan() throws RemoteException;

	/**
	 * Arguments are marshalled as int, string list, long, listener binder, and onTransact reads
	 * them back in that exact order.
	 */
	void scanCommonFileCache(boolean b1, List<String> extensions, long minSize, CommonFileCacheScanListener
			commonFileCacheScanListener) throws RemoteException;

	void pauseScanning() throws RemoteException;

	void cleanCommonFileCache(List<HSCommonFileCache> hsCommonFileCacheList, CommonFileCacheCleanListener
			commonFileCacheCleanListener) throws RemoteException;

	void resumeScanning() throws RemoteException;

	void scanPathFileCache(boolean b1, PathFileCacheScanListener pathFileCacheScanListener)
			throws RemoteException;

	void cancelCommonScan() throws RemoteException;

	void cleanPathFileCache(List<HSPathFileCache> hsPathFileCaches, PathFileCacheCleanListener
			pathFileCacheCleanListener) throws RemoteException;

	void cancelPathScan() throws RemoteException;

	/**
	 * Takes a raw IBinder rather than a typed listener, so a caller passes the asBinder() of
	 * whichever listener it registered earlier.
	 */
	void removeListener(IBinder iBinder) throws RemoteException;

	/**
	 * Service-side base class: a subclass implements the interface methods, and the Binder
	 * machinery delivers incoming calls to onTransact on a binder thread.
	 */
	abstract class Stub extends Binder implements JunkService2 {
		/**
		 * Written as the interface token by every Proxy call and checked by enforceInterface in
		 * every onTransact case. Both processes must use the identical string, or enforceInterface
		 * throws SecurityException before any argument is read.
		 */
		private static final String DESCRIPTOR = "com.tormerio.device.clean.junk.IJunkService";

		/**
		 * Transaction codes identify the method inside a parcel. Proxy and onTransact share these
		 * constants, so each value must stay unique and be the same in the client and the service
		 * process. Value 1 equals IBinder.FIRST_CALL_TRANSACTION, the lowest code available to
		 * user calls.
		 */
		static final int TRANSACTION_startAppInfoProcess = 1;
		static final int TRANSACTION_stopAll = 2;
		static final int TRANSACTION_scanAppSysCache = 3;
		static final int TRANSACTION_pauseScan = 4;
		static final int TRANSACTION_scanAppSysCacheForClean = 5;
		static final int TRANSACTION_resumeScan = 6;
		static final int TRANSACTION_registerSysCacheListener = 7;
		static final int TRANSACTION_cancelClean = 8;
		static final int TRANSACTION_cleanAppSysCache = 9;
		static final int TRANSACTION_pauseClean = 10;
		static final int TRANSACTION_scanAppJunkCache = 11;
		static final int TRANSACTION_resumeClean = 12;
		static final int TRANSACTION_cleanAppJunkCache = 13;
		static final int TRANSACTION_cancelScan = 14;
		static final int TRANSACTION_scanCommonFileCache = 15;
		static final int TRANSACTION_pauseScanning = 16;
		static final int TRANSACTION_cleanCommonFileCache = 17;
		static final int TRANSACTION_resumeScanning = 18;
		static final int TRANSACTION_scanPathFileCache = 19;
		static final int TRANSACTION_cancelCommonScan = 20;
		static final int TRANSACTION_cleanPathFileCache = 21;
		static final int TRANSACTION_cancelPathScan = 22;
		static final int TRANSACTION_removeListener = 23;

		/**
		 * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in
		 * asInterface can return it directly when the caller lives in the same process.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local implementation when the binder lives in this
		 * process, and otherwise a new Proxy that marshals every call.
		 */
		public static com.priledor.style.picscollage.JunkService2 asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// queryLocalInterface returns non-null only for a binder object in this process that
			// was attached with the same descriptor. A remote binder yields null here and falls
			// through to the Proxy.
			IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
			if (ii != null && ii instanceof com.priledor.style.picscollage.JunkService2) {
				return (com.priledor.style.picscollage.JunkService2) ii;
			}
			return new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query without calling enforceInterface, because
			// that request carries no interface token.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_startAppInfoProcess:
				// Must come first: it consumes the interface token the Proxy wrote before the
				// arguments. Skipping it would shift every later read.
				data.enforceInterface(DESCRIPTOR);
				// Booleans travel as ints. Any non-zero value reads as true, and the Proxy writes
				// 1 or 0.
				boolean z1 = data.readInt() != 0;
				HSAppFilter hsAppFilter3;
				// Reads the presence flag the Proxy wrote. With 0, no filter body follows, so the
				// next read is the listener binder.
				if (data.readInt() != 0) {
					hsAppFilter3 = HSAppFilter.CREATOR.createFromParcel(data);
				} else {
					hsAppFilter3 = null;
				}
				AppInfoProcessListener appInfoProcessListener;
				// The listener arrives as a binder. It is turned back into a typed listener the
				// same way asInterface does it: the local object if in-process, otherwise a proxy.
				// A null binder becomes a null listener and is passed on unchanged.
				IBinder iBinder7 = data.readStrongBinder();
				if (iBinder7 != null) {
					IInterface iInterface7 = iBinder7.queryLocalInterface("com.tormerio.device.clean.junk.appinfo.IAppInfoProcessListener");
					if (iInterface7 != null && iInterface7 instanceof AppInfoProcessListener) {
						appInfoProcessListener = (AppInfoProcessListener) iInterface7;
					} else {
						appInfoProcessListener = new AppInfoProcessListener.Stub.Proxy(iBinder7);
					}
				} else {
					appInfoProcessListener = null;
				}
				// Runs on the binder thread that received the transaction. The calling client
				// stays blocked until this returns, because the Proxy sends with flags 0.
				startAppInfoProcess(z1, hsAppFilter3, appInfoProcessListener);
				// Reached only when the implementation returns normally. It writes the no-error
				// marker that reply.readException on the client checks.
				reply.writeNoException();
				return true;
			case TRANSACTION_stopAll:
				data.enforceInterface(DESCRIPTOR);
				stopAll();
				reply.writeNoException();
				return true;
			case TRANSACTION_scanAppSysCache:
				data.enforceInterface(DESCRIPTOR);
				boolean z2 = data.readInt() != 0;
				HSAppFilter hsAppFilter2;
				if (data.readInt() != 0) {
					hsAppFilter2 = HSAppFilter.CREATOR.createFromParcel(data);
				} else {
					hsAppFilter2 = null;
				}
				// AppSysCacheListener.Stub.asInterface performs the same local-or-proxy resolution
				// that other cases spell out inline, including mapping a null binder to null.
				scanAppSysCache(z2, hsAppFilter2, AppSysCacheListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_pauseScan:
				data.enforceInterface(DESCRIPTOR);
				pauseScan();
				reply.writeNoException();
				return true;
			case TRANSACTION_scanAppSysCacheForClean:
				data.enforceInterface(DESCRIPTOR);
				boolean z3 = data.readInt() != 0;
				HSAppFilter hsAppFilter1;
				if (data.readInt() != 0) {
					hsAppFilter1 = HSAppFilter.CREATOR.createFromParcel(data);
				} else {
					hsAppFilter1 = null;
				}
				scanAppSysCacheForClean(z3, hsAppFilter1, AppSysCacheListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_resumeScan:
				data.enforceInterface(DESCRIPTOR);
				resumeScan();
				reply.writeNoException();
				return true;
			case TRANSACTION_registerSysCacheListener:
				data.enforceInterface(DESCRIPTOR);
				AppInternalSysCacheCleanProcessListener appInternalSysCacheCleanProcessListener;
				IBinder iBinder6 = data.readStrongBinder();
				if (iBinder6 != null) {
					IInterface iInterface6 = iBinder6.queryLocalInterface("com.tormerio.device.clean.junk.cache.app.sys.IAppInternalSysCacheCleanProcessListener");
					if (iInterface6 != null && iInterface6 instanceof AppInternalSysCacheCleanProcessListener) {
						appInternalSysCacheCleanProcessListener = (AppInternalSysCacheCleanProcessListener) iInterface6;
					} else {
						appInternalSysCacheCleanProcessListener = new AppInternalSysCacheCleanProcessListener.Stub.Proxy(iBinder6);
					}
				} else {
					appInternalSysCacheCleanProcessListener = null;
				}
				registerSysCacheListener(appInternalSysCacheCleanProcessListener);
				reply.writeNoException();
				return true;
			case TRANSACTION_cancelClean:
				data.enforceInterface(DESCRIPTOR);
				cancelClean();
				reply.writeNoException();
				return true;
			case TRANSACTION_cleanAppSysCache:
				data.enforceInterface(DESCRIPTOR);
				// Rebuilds the list with the element type's CREATOR. A list that the Proxy wrote
				// as null comes back as null, and an empty list comes back as an empty list.
				List<HSAppSysCache> hsAppSysCaches = data.createTypedArrayList(HSAppSysCache.CREATOR);
				cleanAppSysCache(hsAppSysCaches, AppSysCacheListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_pauseClean:
				data.enforceInterface(DESCRIPTOR);
				pauseClean();
				reply.writeNoException();
				return true;
			case TRANSACTION_scanAppJunkCache:
				data.enforceInterface(DESCRIPTOR);
				boolean z4 = data.readInt() != 0;
				AppJunkCacheScanListener appJunkCacheScanListener;
				IBinder iBinder5 = data.readStrongBinder();
				if (iBinder5 != null) {
					IInterface iInterface5 = iBinder5.queryLocalInterface("com.tormerio.device.clean.junk.cache.app.nonsys.junk.IAppJunkCacheScanListener");
					if (iInterface5 != null && iInterface5 instanceof AppJunkCacheScanListener) {
						appJunkCacheScanListener = (AppJunkCacheScanListener) iInterface5;
					} else {
						appJunkCacheScanListener = new AppJunkCacheScanListener.Stub.Proxy(iBinder5);
					}
				} else {
					appJunkCacheScanListener = null;
				}
				scanAppJunkCache(z4, appJunkCacheScanListener);
				reply.writeNoException();
				return true;
			case TRANSACTION_resumeClean:
				data.enforceInterface(DESCRIPTOR);
				resumeClean();
				reply.writeNoException();
				return true;
			case TRANSACTION_cleanAppJunkCache:
				data.enforceInterface(DESCRIPTOR);
				List<HSAppJunkCache> appJunkCaches = data.createTypedArrayList(HSAppJunkCache.CREATOR);
				AppJunkCacheCleanListener appJunkCacheCleanListener;
				IBinder iBinder4 = data.readStrongBinder();
				if (iBinder4 != null) {
					IInterface iInterface4 = iBinder4.queryLocalInterface("com.tormerio.device.clean.junk.cache.app.nonsys.junk.IAppJunkCacheCleanListener");
					if (iInterface4 != null && iInterface4 instanceof AppJunkCacheCleanListener) {
						appJunkCacheCleanListener = (AppJunkCacheCleanListener) iInterface4;
					} else {
						appJunkCacheCleanListener = new AppJunkCacheCleanListener.Stub.Proxy(iBinder4);
					}
				} else {
					appJunkCacheCleanListener = null;
				}
				cleanAppJunkCache(appJunkCaches, appJunkCacheCleanListener);
				reply.writeNoException();
				return true;
			case TRANSACTION_cancelScan:
				data.enforceInterface(DESCRIPTOR);
				cancelScan();
				reply.writeNoException();
				return true;
			case TRANSACTION_scanCommonFileCache:
				data.enforceInterface(DESCRIPTOR);
				boolean z5 = data.readInt() != 0;
				// Reads the extensions, then the long minSize, in the order scanCommonFileCache in
				// Proxy writes them. Swapping these reads would misparse the rest of the parcel.
				List<String> strings = data.createStringArrayList();
				long long1 = data.readLong();
				CommonFileCacheScanListener commonFileCacheScanListener;
				IBinder iBinder3 = data.readStrongBinder();
				if (iBinder3 != null) {
					IInterface iInterface3 = iBinder3.queryLocalInterface("com.tormerio.device.clean.junk.cache.nonapp.commonrule.ICommonFileCacheScanListener");
					if (iInterface3 != null && iInterface3 instanceof CommonFileCacheScanListener) {
						commonFileCacheScanListener = (CommonFileCacheScanListener) iInterface3;
					} else {
						commonFileCacheScanListener = new CommonFileCacheScanListener.Stub.Proxy(iBinder3);
					}
				} else {
					commonFileCacheScanListener = null;
				}
				scanCommonFileCache(z5, strings, long1, commonFileCacheScanListener);
				reply.writeNoException();
				return true;
			case TRANSACTION_pauseScanning:
				data.enforceInterface(DESCRIPTOR);
				pauseScanning();
				reply.writeNoException();
				return true;
			case TRANSACTION_cleanCommonFileCache:
				data.enforceInterface(DESCRIPTOR);
				List<HSCommonFileCache> commonFileCaches = data.createTypedArrayList(HSCommonFileCache.CREATOR);
				CommonFileCacheCleanListener commonFileCacheCleanListener;
				IBinder iBinder2 = data.readStrongBinder();
				if (iBinder2 != null) {
					IInterface iInterface2 = iBinder2.queryLocalInterface("com.tormerio.device.clean.junk.cache.nonapp.commonrule.ICommonFileCacheCleanListener");
					if (iInterface2 != null && iInterface2 instanceof CommonFileCacheCleanListener) {
						commonFileCacheCleanListener = (CommonFileCacheCleanListener) iInterface2;
					} else {
						commonFileCacheCleanListener = new CommonFileCacheCleanListener.Stub.Proxy(iBinder2);
					}
				} else {
					commonFileCacheCleanListener = null;
				}
				cleanCommonFileCache(commonFileCaches, commonFileCacheCleanListener);
				reply.writeNoException();
				return true;
			case TRANSACTION_resumeScanning:
				data.enforceInterface(DESCRIPTOR);
				resumeScanning();
				reply.writeNoException();
				return true;
			case TRANSACTION_scanPathFileCache:
				data.enforceInterface(DESCRIPTOR);
				boolean z6 = data.readInt() != 0;
				PathFileCacheScanListener pathFileCacheScanListener;
				IBinder iBinder1 = data.readStrongBinder();
				if (iBinder1 != null) {
					IInterface iInterface1 = iBinder1.queryLocalInterface("com.tormerio.device.clean.junk.cache.nonapp.pathrule.IPathFileCacheScanListener");
					if (iInterface1 != null && iInterface1 instanceof PathFileCacheScanListener) {
						pathFileCacheScanListener = (PathFileCacheScanListener) iInterface1;
					} else {
						pathFileCacheScanListener = new PathFileCacheScanListener.Stub.Proxy(iBinder1);
					}
				} else {
					pathFileCacheScanListener = null;
				}
				scanPathFileCache(z6, pathFileCacheScanListener);
				reply.writeNoException();
				return true;
			case TRANSACTION_cancelCommonScan:
				data.enforceInterface(DESCRIPTOR);
				cancelCommonScan();
				reply.writeNoException();
				return true;
			case TRANSACTION_cleanPathFileCache:
				data.enforceInterface(DESCRIPTOR);
				List<HSPathFileCache> pathFileCaches = data.createTypedArrayList(HSPathFileCache.CREATOR);
				PathFileCacheCleanListener pathFileCacheCleanListener;
				IBinder iBinder = data.readStrongBinder();
				if (iBinder != null) {
					IInterface iInterface = iBinder.queryLocalInterface("com.tormerio.device.clean.junk.cache.nonapp.pathrule.IPathFileCacheCleanListener");
					if (iInterface != null && iInterface instanceof PathFileCacheCleanListener) {
						pathFileCacheCleanListener = (PathFileCacheCleanListener) iInterface;
					} else {
						pathFileCacheCleanListener = new PathFileCacheCleanListener.Stub.Proxy(iBinder);
					}
				} else {
					pathFileCacheCleanListener = null;
				}
				cleanPathFileCache(pathFileCaches, pathFileCacheCleanListener);
				reply.writeNoException();
				return true;
			case TRANSACTION_cancelPathScan:
				data.enforceInterface(DESCRIPTOR);
				cancelPathScan();
				reply.writeNoException();
				return true;
			case TRANSACTION_removeListener:
				data.enforceInterface(DESCRIPTOR);
				// Passes the raw binder through without resolving it to a listener type, matching
				// the IBinder parameter of removeListener.
				removeListener(data.readStrongBinder());
				reply.writeNoException();
				return true;
		}
			// Lets Binder handle codes outside 1 to 23 and the system-defined ones not listed
			// above, such as dump and ping.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Client-side implementation. Each method writes the token, then its arguments, sends them
		 * with its TRANSACTION_ code, and rethrows any service-side exception found in the reply.
		 */
		static final class Proxy implements com.priledor.style.picscollage.JunkService2 {
			/**
			 * The binder for the service, possibly in another process. The Proxy never checks it
			 * for null, so asInterface is the path that guarantees a non-null value.
			 */
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				// Returns the wrapped remote binder rather than this, so passing the Proxy onward
				// hands over the real service binder.
				return remote;
			}

			@Override
			public final void startAppInfoProcess(boolean withSize, HSAppFilter hsAppFilter, AppInfoProcessListener
					appInfoProcessListener) throws RemoteException {
				// Parcels come from a shared pool and must be recycled once. The finally block
				// below does that whether transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// Writes the same string as DESCRIPTOR, here given as a literal. The Stub's
					// enforceInterface requires an exact match.
					data.writeInterfaceToken("com.tormerio.device.clean.junk.IJunkService");
					// The boolean is sent as an int, 1 for true and 0 for false, which the Stub
					// reads back as readInt() != 0.
					data.writeInt(withSize ? 1 : 0);
					// A presence flag goes before the filter body. For example, a null filter
					// writes just 0, and the Stub then reads the listener binder right after it.
					if (hsAppFilter != null) {
						data.writeInt(1);
						hsAppFilter.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// The listener is sent as its binder so the service can call back into this
					// process. A null listener sends a null binder, which the Stub maps back to a
					// null listener.
					data.writeStrongBinder(appInfoProcessListener != null ? appInfoProcessListener.asBinder() : null);
					// Flags 0 make this a synchronous call that waits for the service to finish.
					// With FLAG_ONEWAY no reply would be filled in, and readException would have
					// nothing to read.
					remote.transact(TRANSACTION_startAppInfoProcess, data, reply, 0);
					// If the service wrote an exception into the reply, it is rethrown here in the
					// client. Otherwise it consumes the no-exception marker.
					reply.readException();
				} finally {
					// Both parcels go back to the pool here. Using data or reply after this point
					// is not allowed.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void stopAll() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_stopAll, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Same layout as startAppInfoProcess: a boolean as an int, an optional filter, then
			 * the listener binder.
			 */
			@Override
			public final void scanAppSysCache(boolean withSystemApps, HSAppFilter hsAppFilter, AppSysCacheListener
					appSysCacheListener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(withSystemApps ? 1 : 0);
					if (hsAppFilter != null) {
						data.writeInt(1);
						hsAppFilter.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeStrongBinder(appSysCacheListener != null ? appSysCacheListener.asBinder() : null);
					remote.transact(TRANSACTION_scanAppSysCache, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void pauseScan() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_pauseScan, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Identical marshalling to scanAppSysCache. Only TRANSACTION_scanAppSysCacheForClean
			 * lets the Stub route it to a different method.
			 */
			@Override
			public final void scanAppSysCacheForClean(boolean withSystemApps, HSAppFilter hsAppFilter, AppSysCacheListener
					appSysCacheListener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(withSystemApps ? 1 : 0);
					if (hsAppFilter != null) {
						data.writeInt(1);
						hsAppFilter.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeStrongBinder(appSysCacheListener != null ? appSysCacheListener.asBinder() : null);
					remote.transact(TRANSACTION_scanAppSysCacheForClean, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void resumeScan() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_resumeScan, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Sends only the listener binder. A null listener reaches registerSysCacheListener on
			 * the service as null.
			 */
			@Override
			public final void registerSysCacheListener(AppInternalSysCacheCleanProcessListener
					appInternalSysCacheCleanProcessListener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(appInternalSysCacheCleanProcessListener != null ? appInternalSysCacheCleanProcessListener.asBinder() : null);
					remote.transact(TRANSACTION_registerSysCacheListener, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void cancelClean() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_cancelClean, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void cleanAppSysCache(List<HSAppSysCache> hsAppSysCaches, AppSysCacheListener
					appSysCacheListener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// writeTypedList writes a count and then each element's parcel body. A null
					// list writes -1, which createTypedArrayList on the Stub side turns back into
					// null.
					data.writeTypedList(hsAppSysCaches);
					data.writeStrongBinder(appSysCacheListener != null ? appSysCacheListener.asBinder() : null);
					remote.transact(TRANSACTION_cleanAppSysCache, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void pauseClean() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_pauseClean, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Here the boolean parameter is b, while the interface declares it as b1; on the wire
			 * it is still just 1 or 0.
			 */
			@Override
			public final void scanAppJunkCache(boolean b, AppJunkCacheScanListener appJunkCacheScanListener) throws
					RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(b ? 1 : 0);
					data.writeStrongBinder(appJunkCacheScanListener != null ? appJunkCacheScanListener.asBinder() : null);
					remote.transact(TRANSACTION_scanAppJunkCache, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void resumeClean() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_resumeClean, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Same list-then-listener order as cleanAppSysCache, with elements rebuilt on the
			 * service side by HSAppJunkCache.CREATOR.
			 */
			@Override
			public final void cleanAppJunkCache(List<HSAppJunkCache> hsAppJunkCacheList, AppJunkCacheCleanListener
					appJunkCacheCleanListener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeTypedList(hsAppJunkCacheList);
					data.writeStrongBinder(appJunkCacheCleanListener != null ? appJunkCacheCleanListener.asBinder() : null);
					remote.transact(TRANSACTION_cleanAppJunkCache, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void cancelScan() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_cancelScan, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Writes four values: boolean, string list, long and binder. Changing this order
			 * requires the same change in the matching onTransact case.
			 */
			@Override
			public final void scanCommonFileCache(boolean b, List<String> extensions, long minSize, CommonFileCacheScanListener
					commonFileCacheScanListener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(b ? 1 : 0);
					// writeStringList handles a null list, and createStringArrayList on the Stub
					// side returns null for it.
					data.writeStringList(extensions);
					data.writeLong(minSize);
					data.writeStrongBinder(commonFileCacheScanListener != null ? commonFileCacheScanListener.asBinder() : null);
					remote.transact(TRANSACTION_scanCommonFileCache, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void pauseScanning() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_pauseScanning, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * The service gets a rebuilt copy of the list from the parcel, not the caller's
			 * objects, so changes it makes to elements are not seen by the client.
			 */
			@Override
			public final void cleanCommonFileCache(List<HSCommonFileCache> hsCommonFileCacheList,
												   CommonFileCacheCleanListener commonFileCacheCleanListener) throws
					RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeTypedList(hsCommonFileCacheList);
					data.writeStrongBinder(commonFileCacheCleanListener != null ? commonFileCacheCleanListener.asBinder() : null);
					remote.transact(TRANSACTION_cleanCommonFileCache, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void resumeScanning() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_resumeScanning, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Shares its layout with scanAppJunkCache: one int for the boolean, then the listener
			 * binder.
			 */
			@Override
			public final void scanPathFileCache(boolean b, PathFileCacheScanListener pathFileCacheScanListener) throws
					RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(b ? 1 : 0);
					data.writeStrongBinder(pathFileCacheScanListener != null ? pathFileCacheScanListener.asBinder() : null);
					remote.transact(TRANSACTION_scanPathFileCache, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void cancelCommonScan() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_cancelCommonScan, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Uses the list-then-listener layout of the other clean calls. An empty list still
			 * sends a count of 0 and results in a transaction.
			 */
			@Override
			public final void cleanPathFileCache(List<HSPathFileCache> hsPathFileCaches, PathFileCacheCleanListener
					pathFileCacheCleanListener) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeTypedList(hsPathFileCaches);
					data.writeStrongBinder(pathFileCacheCleanListener != null ? pathFileCacheCleanListener.asBinder() : null);
					remote.transact(TRANSACTION_cleanPathFileCache, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void cancelPathScan() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_cancelPathScan, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Sends the caller's binder unchanged. The Stub passes it to removeListener without
			 * converting it to any listener type.
			 */
			@Override
			public final void removeListener(IBinder iBinder) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null binder is written as a null reference and reaches the service's
					// removeListener as null.
					data.writeStrongBinder(iBinder);
					remote.transact(TRANSACTION_removeListener, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
