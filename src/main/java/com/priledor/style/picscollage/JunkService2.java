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
 * Binder interface for junk scanning and cleaning. No method returns a value; results come back
 * through the listener arguments. Through a Proxy, every method can throw RemoteException when the
 * binder call fails.
 */
public interface JunkService2 extends IInterface {

	void startAppInfoProcess(boolean b1, HSAppFilter hsAppFilter, AppInfoProcessListener
			appInfoProcessListener) throws RemoteException;

	void stopAll() throws RemoteException;

	void scanAppSysCache(boolean b1, HSAppFilter hsAppFilter, AppSysCacheListener
			appSysCacheListener) throws RemoteException;

	void pauseScan() throws RemoteException;

	void scanAppSysCacheForClean(boolean b1, HSAppFilter hsAppFilter, AppSysCacheListener
			appSysCacheListener) throws RemoteException;

	void resumeScan() throws RemoteException;

	void registerSysCacheListener(AppInternalSysCacheCleanProcessListener
			appInternalSysCacheCleanProcessListener) throws RemoteException;

	void cancelClean() throws RemoteException;

	void cleanAppSysCache(List<HSAppSysCache> hsAppSysCaches, AppSysCacheListener
			appSysCacheListener) throws RemoteException;

	void pauseClean() throws RemoteException;

	void scanAppJunkCache(boolean b1, AppJunkCacheScanListener appJunkCacheScanListener)
			throws RemoteException;

	void resumeClean() throws RemoteException;

	void cleanAppJunkCache(List<HSAppJunkCache> hsAppJunkCacheList, AppJunkCacheCleanListener
			appJunkCacheCleanListener) throws RemoteException;

	void cancelScan() throws RemoteException;

	void scanCommonFileCache(boolean b1, List<String> stringList, long l, CommonFileCacheScanListener
			commonFileCacheScanListener) throws RemoteException;

	/**
	 * pauseScanning and resumeScanning use codes 16 and 18. They are separate transactions from
	 * pauseScan and resumeScan (4 and 6), not aliases of them.
	 */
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

	void removeListener(IBinder iBinder) throws RemoteException;

	/**
	 * Server-side base class. The service implements the methods, and onTransact unpacks each
	 * request in the order Proxy wrote it and calls the matching method on this object.
	 */
	abstract class Stub extends Binder implements JunkService2 {
		/**
		 * Interface token that every Proxy call writes first and that onTransact checks with
		 * enforceInterface. It does not depend on this Java class's name or package. Both ends
		 * must carry the identical string, or every call except INTERFACE_TRANSACTION is rejected
		 * before dispatch.
		 */
		private static final String DESCRIPTOR = "com.tormerio.device.clean.junk.IJunkService";

		/**
		 * These codes are the wire contract. A peer built with a different numbering dispatches
		 * requests to the wrong method, so new codes go at the end instead of renumbering.
		 * Numbering starts at 1, which is IBinder.FIRST_CALL_TRANSACTION.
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

		public Stub() {
			// Registers this object under DESCRIPTOR so that asInterface, in the same process,
			// gets this Stub back from queryLocalInterface.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder from the same process returns the Stub itself, and
		 * calls on it are plain method calls with no parceling. Any other binder is wrapped in a
		 * Proxy.
		 */
		public static com.priledor.style.picscollage.JunkService2 asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface ii = binder.queryLocalInterface(DESCRIPTOR);
			if (ii != null && ii instanceof com.priledor.style.picscollage.JunkService2) {
				return (com.priledor.style.picscollage.JunkService2) ii;
			}
			return new Proxy(binder);
		}

		@Override
		public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int i1) throws RemoteException {
			switch (i) {
			// Answers getInterfaceDescriptor() queries. There is no token check here, because
			// callers use this to learn the token.
			case INTERFACE_TRANSACTION:
				parcel1.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_startAppInfoProcess:
				parcel.enforceInterface(DESCRIPTOR);
				// Booleans travel as an int. The Proxy writes 1 or 0, and any nonzero value reads
				// as true.
				boolean z1 = parcel.readInt() != 0;
				HSAppFilter hsAppFilter3;
				// This is a presence marker written by the Proxy. A 1 means an HSAppFilter follows
				// and a 0 means null with nothing after it. Dropping the marker on either side
				// misaligns the listener binder that follows.
				if (parcel.readInt() != 0) {
					hsAppFilter3 = HSAppFilter.CREATOR.createFromParcel(parcel);
				} else {
					hsAppFilter3 = null;
				}
				AppInfoProcessListener appInfoProcessListener;
				// A null binder yields a null listener, and the implementation receives that null.
				IBinder iBinder7 = parcel.readStrongBinder();
				if (iBinder7 != null) {
					// In the same process, queryLocalInterface returns the listener object itself,
					// so callbacks are direct calls. Otherwise the binder is wrapped in a Proxy
					// and each callback becomes a transaction. The string must equal the
					// listener's own descriptor, or even a local listener gets wrapped.
					IInterface iInterface7 = iBinder7.queryLocalInterface("com.tormerio.device.clean.junk.appinfo.IAppInfoProcessListener");
					if (iInterface7 != null && iInterface7 instanceof AppInfoProcessListener) {
						appInfoProcessListener = (AppInfoProcessListener) iInterface7;
					} else {
						appInfoProcessListener = new AppInfoProcessListener.Stub.Proxy(iBinder7);
					}
				} else {
					appInfoProcessListener = null;
				}
				startAppInfoProcess(z1, hsAppFilter3, appInfoProcessListener);
				// This runs only after the call returns normally, and the Proxy's readException
				// consumes this header. If the implementation throws, this line is skipped and
				// Binder's transaction handling writes the exception into the reply instead.
				parcel1.writeNoException();
				return true;
			case TRANSACTION_stopAll:
				parcel.enforceInterface(DESCRIPTOR);
				stopAll();
				parcel1.writeNoException();
				return true;
			case TRANSACTION_scanAppSysCache:
				parcel.enforceInterface(DESCRIPTOR);
				boolean z2 = parcel.readInt() != 0;
				HSAppFilter hsAppFilter2;
				if (parcel.readInt() != 0) {
					hsAppFilter2 = HSAppFilter.CREATOR.createFromParcel(parcel);
				} else {
					hsAppFilter2 = null;
				}
				scanAppSysCache(z2, hsAppFilter2, AppSysCacheListener.Stub.asInterface(parcel.readStrongBinder()));
				parcel1.writeNoException();
				return true;
			case TRANSACTION_pauseScan:
				parcel.enforceInterface(DESCRIPTOR);
				pauseScan();
				parcel1.writeNoException();
				return true;
			case TRANSACTION_scanAppSysCacheForClean:
				parcel.enforceInterface(DESCRIPTOR);
				boolean z3 = parcel.readInt() != 0;
				HSAppFilter hsAppFilter1;
				if (parcel.readInt() != 0) {
					hsAppFilter1 = HSAppFilter.CREATOR.createFromParcel(parcel);
				} else {
					hsAppFilter1 = null;
				}
				scanAppSysCacheForClean(z3, hsAppFilter1, AppSysCacheListener.Stub.asInterface(parcel.readStrongBinder()));
				parcel1.writeNoException();
				return true;
			case TRANSACTION_resumeScan:
				parcel.enforceInterface(DESCRIPTOR);
				resumeScan();
				parcel1.writeNoException();
				return true;
			case TRANSACTION_registerSysCacheListener:
				parcel.enforceInterface(DESCRIPTOR);
				AppInternalSysCacheCleanProcessListener appInternalSysCacheCleanProcessListener;
				IBinder iBinder6 = parcel.readStrongBinder();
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
				parcel1.writeNoException();
				return true;
			case TRANSACTION_cancelClean:
				parcel.enforceInterface(DESCRIPTOR);
				cancelClean();
				parcel1.writeNoException();
				return true;
			case TRANSACTION_cleanAppSysCache:
				parcel.enforceInterface(DESCRIPTOR);
				// createTypedArrayList gives null when the sender passed a null list, which
				// writeTypedList sends as length -1. It gives an empty list for an empty one, so
				// the implementation sees both cases.
				List<HSAppSysCache> hsAppSysCaches = parcel.createTypedArrayList(HSAppSysCache.CREATOR);
				cleanAppSysCache(hsAppSysCaches, AppSysCacheListener.Stub.asInterface(parcel.readStrongBinder()));
				parcel1.writeNoException();
				return true;
			case TRANSACTION_pauseClean:
				parcel.enforceInterface(DESCRIPTOR);
				pauseClean();
				parcel1.writeNoException();
				return true;
			case TRANSACTION_scanAppJunkCache:
				parcel.enforceInterface(DESCRIPTOR);
				boolean z4 = parcel.readInt() != 0;
				AppJunkCacheScanListener appJunkCacheScanListener;
				IBinder iBinder5 = parcel.readStrongBinder();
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
				parcel1.writeNoException();
				return true;
			case TRANSACTION_resumeClean:
				parcel.enforceInterface(DESCRIPTOR);
				resumeClean();
				parcel1.writeNoException();
				return true;
			case TRANSACTION_cleanAppJunkCache:
				parcel.enforceInterface(DESCRIPTOR);
				List<HSAppJunkCache> appJunkCaches = parcel.createTypedArrayList(HSAppJunkCache.CREATOR);
				AppJunkCacheCleanListener appJunkCacheCleanListener;
				IBinder iBinder4 = parcel.readStrongBinder();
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
				parcel1.writeNoException();
				return true;
			case TRANSACTION_cancelScan:
				parcel.enforceInterface(DESCRIPTOR);
				cancelScan();
				parcel1.writeNoException();
				return true;
			case TRANSACTION_scanCommonFileCache:
				parcel.enforceInterface(DESCRIPTOR);
				// Reads must mirror the writes in Proxy.scanCommonFileCache: flag int, string
				// list, long, then listener binder. Swapping any two reads shifts every later
				// field.
				boolean z5 = parcel.readInt() != 0;
				List<String> strings = parcel.createStringArrayList();
				long long1 = parcel.readLong();
				CommonFileCacheScanListener commonFileCacheScanListener;
				IBinder iBinder3 = parcel.readStrongBinder();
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
				parcel1.writeNoException();
				return true;
			case TRANSACTION_pauseScanning:
				parcel.enforceInterface(DESCRIPTOR);
				pauseScanning();
				parcel1.writeNoException();
				return true;
			case TRANSACTION_cleanCommonFileCache:
				parcel.enforceInterface(DESCRIPTOR);
				List<HSCommonFileCache> commonFileCaches = parcel.createTypedArrayList(HSCommonFileCache.CREATOR);
				CommonFileCacheCleanListener commonFileCacheCleanListener;
				IBinder iBinder2 = parcel.readStrongBinder();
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
				parcel1.writeNoException();
				return true;
			case TRANSACTION_resumeScanning:
				parcel.enforceInterface(DESCRIPTOR);
				resumeScanning();
				parcel1.writeNoException();
				return true;
			case TRANSACTION_scanPathFileCache:
				parcel.enforceInterface(DESCRIPTOR);
				boolean z6 = parcel.readInt() != 0;
				PathFileCacheScanListener pathFileCacheScanListener;
				IBinder iBinder1 = parcel.readStrongBinder();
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
				parcel1.writeNoException();
				return true;
			case TRANSACTION_cancelCommonScan:
				parcel.enforceInterface(DESCRIPTOR);
				cancelCommonScan();
				parcel1.writeNoException();
				return true;
			case TRANSACTION_cleanPathFileCache:
				parcel.enforceInterface(DESCRIPTOR);
				List<HSPathFileCache> pathFileCaches = parcel.createTypedArrayList(HSPathFileCache.CREATOR);
				PathFileCacheCleanListener pathFileCacheCleanListener;
				IBinder iBinder = parcel.readStrongBinder();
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
				parcel1.writeNoException();
				return true;
			case TRANSACTION_cancelPathScan:
				parcel.enforceInterface(DESCRIPTOR);
				cancelPathScan();
				parcel1.writeNoException();
				return true;
			case TRANSACTION_removeListener:
				parcel.enforceInterface(DESCRIPTOR);
				removeListener(parcel.readStrongBinder());
				parcel1.writeNoException();
				return true;
		}
			// Unknown codes fall through to Binder's default handling, which returns false for
			// codes it does not recognise.
			return super.onTransact(i, parcel, parcel1, i1);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Client side of the interface. Each method writes the token, then the arguments in the
		 * order onTransact reads them, sends the request and rethrows any reported exception.
		 */
		static final class Proxy implements com.priledor.style.picscollage.JunkService2 {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			/**
			 * Returns the remote binder, so passing this Proxy as an argument sends the service's
			 * binder rather than a wrapper around it.
			 */
			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final void startAppInfoProcess(boolean b, HSAppFilter hsAppFilter, AppInfoProcessListener
					appInfoProcessListener) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					// This is the same literal as DESCRIPTOR. Keep the two equal if either
					// changes, since the receiving side compares the token against DESCRIPTOR.
					parcel.writeInterfaceToken("com.tormerio.device.clean.junk.IJunkService");
					parcel.writeInt(b ? 1 : 0);
					// Pairs with the marker read in onTransact. A null filter sends only the 0.
					if (hsAppFilter != null) {
						parcel.writeInt(1);
						hsAppFilter.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					// The listener crosses as its binder, and a null listener is sent as a null
					// binder.
					parcel.writeStrongBinder(appInfoProcessListener != null ? appInfoProcessListener.asBinder() : null);
					// Flags of 0 make this a two-way call, so the calling thread blocks until the
					// service's onTransact returns. If the service process has died, this throws a
					// RemoteException.
					remote.transact(TRANSACTION_startAppInfoProcess, parcel, parcel1, 0);
					// Rethrows an exception reported by the service. Nothing else is read, since
					// every method here returns void.
					parcel1.readException();
				} finally {
					// Both parcels go back to the pool even when transact or readException throws.
					// Neither may be used after recycle.
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void stopAll() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_stopAll, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void scanAppSysCache(boolean b, HSAppFilter hsAppFilter, AppSysCacheListener
					appSysCacheListener) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeInt(b ? 1 : 0);
					if (hsAppFilter != null) {
						parcel.writeInt(1);
						hsAppFilter.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					parcel.writeStrongBinder(appSysCacheListener != null ? appSysCacheListener.asBinder() : null);
					remote.transact(TRANSACTION_scanAppSysCache, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void pauseScan() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_pauseScan, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void scanAppSysCacheForClean(boolean b, HSAppFilter hsAppFilter, AppSysCacheListener
					appSysCacheListener) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeInt(b ? 1 : 0);
					if (hsAppFilter != null) {
						parcel.writeInt(1);
						hsAppFilter.writeToParcel(parcel, 0);
					} else {
						parcel.writeInt(0);
					}
					parcel.writeStrongBinder(appSysCacheListener != null ? appSysCacheListener.asBinder() : null);
					remote.transact(TRANSACTION_scanAppSysCacheForClean, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void resumeScan() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_resumeScan, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void registerSysCacheListener(AppInternalSysCacheCleanProcessListener
					appInternalSysCacheCleanProcessListener) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeStrongBinder(appInternalSysCacheCleanProcessListener != null ? appInternalSysCacheCleanProcessListener.asBinder() : null);
					remote.transact(TRANSACTION_registerSysCacheListener, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void cancelClean() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_cancelClean, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void cleanAppSysCache(List<HSAppSysCache> hsAppSysCaches, AppSysCacheListener
					appSysCacheListener) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					// Writes the size, then each element through its writeToParcel. The element
					// order is kept on the receiving side.
					parcel.writeTypedList(hsAppSysCaches);
					parcel.writeStrongBinder(appSysCacheListener != null ? appSysCacheListener.asBinder() : null);
					remote.transact(TRANSACTION_cleanAppSysCache, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void pauseClean() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_pauseClean, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void scanAppJunkCache(boolean b, AppJunkCacheScanListener appJunkCacheScanListener) throws
					RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeInt(b ? 1 : 0);
					parcel.writeStrongBinder(appJunkCacheScanListener != null ? appJunkCacheScanListener.asBinder() : null);
					remote.transact(TRANSACTION_scanAppJunkCache, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void resumeClean() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_resumeClean, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void cleanAppJunkCache(List<HSAppJunkCache> hsAppJunkCacheList, AppJunkCacheCleanListener
					appJunkCacheCleanListener) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeTypedList(hsAppJunkCacheList);
					parcel.writeStrongBinder(appJunkCacheCleanListener != null ? appJunkCacheCleanListener.asBinder() : null);
					remote.transact(TRANSACTION_cleanAppJunkCache, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void cancelScan() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_cancelScan, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void scanCommonFileCache(boolean b, List<String> stringList, long l, CommonFileCacheScanListener
					commonFileCacheScanListener) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeInt(b ? 1 : 0);
					// A null list is sent as length -1, and createStringArrayList on the receiving
					// side turns it back into null.
					parcel.writeStringList(stringList);
					parcel.writeLong(l);
					parcel.writeStrongBinder(commonFileCacheScanListener != null ? commonFileCacheScanListener.asBinder() : null);
					remote.transact(TRANSACTION_scanCommonFileCache, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void pauseScanning() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_pauseScanning, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void cleanCommonFileCache(List<HSCommonFileCache> hsCommonFileCacheList,
												   CommonFileCacheCleanListener commonFileCacheCleanListener) throws
					RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeTypedList(hsCommonFileCacheList);
					parcel.writeStrongBinder(commonFileCacheCleanListener != null ? commonFileCacheCleanListener.asBinder() : null);
					remote.transact(TRANSACTION_cleanCommonFileCache, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void resumeScanning() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_resumeScanning, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void scanPathFileCache(boolean b, PathFileCacheScanListener pathFileCacheScanListener) throws
					RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeInt(b ? 1 : 0);
					parcel.writeStrongBinder(pathFileCacheScanListener != null ? pathFileCacheScanListener.asBinder() : null);
					remote.transact(TRANSACTION_scanPathFileCache, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void cancelCommonScan() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_cancelCommonScan, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void cleanPathFileCache(List<HSPathFileCache> hsPathFileCaches, PathFileCacheCleanListener
					pathFileCacheCleanListener) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					parcel.writeTypedList(hsPathFileCaches);
					parcel.writeStrongBinder(pathFileCacheCleanListener != null ? pathFileCacheCleanListener.asBinder() : null);
					remote.transact(TRANSACTION_cleanPathFileCache, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void cancelPathScan() throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_cancelPathScan, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			@Override
			public final void removeListener(IBinder iBinder) throws RemoteException {
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken(DESCRIPTOR);
					// A raw binder rather than a listener interface. onTransact hands it to
					// removeListener without converting it.
					parcel.writeStrongBinder(iBinder);
					remote.transact(TRANSACTION_removeListener, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}
		}
	}
}
