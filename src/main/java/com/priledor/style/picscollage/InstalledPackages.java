/*
 * Process-wide cache of installed packages, held both as a PackageInfo list and as a name set that
 * isInstalled queries. Both are loaded once in the constructor, which then registers a receiver
 * for package add and remove broadcasts to keep them current. Updates, which the broadcasts mark
 * as replacing, leave the cache as it was, so a cached PackageInfo is not refreshed when its app
 * is updated.
 */
package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstalledPackages {

	private static volatile InstalledPackages INSTANCE = null;
	public List<PackageInfo> installedPackages;
	private Set<String> packageNames = new HashSet<String>();
	private List<Object> listeners;
	/**
	 * Field initializers run before the constructor body, so packageManager is ready when the
	 * constructor uses it.
	 */
	private PackageManager packageManager = AppContext.getContext().getPackageManager();


	public static InstalledPackages getInstance() {

		if (INSTANCE == null) {
			synchronized (InstalledPackages.class) {
				if (INSTANCE == null) {
					INSTANCE = new InstalledPackages();
				}
			}
		}
		return INSTANCE;
	}

	private InstalledPackages() {
		// If the query throws, the set stays empty and the list is whatever was assigned, possibly
		// null. If the list is null, later list updates throw inside their try blocks, and only
		// the name set changes.
		try {

			installedPackages = packageManager.getInstalledPackages(0);
			if (installedPackages != null && installedPackages.size() > 0) {
				for (PackageInfo pkg : installedPackages) {
					packageNames.add(pkg.packageName);
				}
			}
		} catch (Exception e) {

		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// These broadcasts carry package: URIs, and a filter without a matching data scheme would
		// receive none of them.
		intentFilter.addDataScheme("package");
		PackageReceiver packageReceiver = new PackageReceiver();
		// The receiver is registered on the application context and stays registered for the life
		// of the process.
		AppContext.getContext().registerReceiver(packageReceiver, intentFilter);
	}

	public final boolean isInstalled(String name) {
		return packageNames.contains(name);
	}

	final class PackageReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Uri packageUri = intent.getData();
			// For the URI package:com.example.app the scheme-specific part is com.example.app.
			String packageName = packageUri.getEncodedSchemeSpecificPart();

			if (packageName == null) {
				return;
			}

			boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// An update sends a replacing removal followed by a replacing add. Both return
				// early, so the package stays cached throughout.
				if (replacing) {

					if (listeners != null) {
						for (Object obj : listeners) {

						}
					}
					return;
				}
				// The name is recorded before the lookup, so isInstalled reports true even if
				// getPackageInfo then fails.
				packageNames.add(packageName);

				try {
					boolean found = false;
					// The scan keeps the list free of duplicates when a package is already
					// present.
					for (PackageInfo info : installedPackages) {
						if (packageName.equals(info.packageName)) {
							found = true;
							break;
						}
					}

					if (!found) {
						PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
						installedPackages.add(packageInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (listeners != null) {
					for (Object obj : listeners) {

					}
				}

			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {


				if (replacing) {
					return;
				}
				packageNames.remove(packageName);
				PackageInfo found = null;
				try {
					for (PackageInfo info : installedPackages) {
						if (packageName.equals(info.packageName)) {
							found = info;
							break;
						}
					}
					if (found != null) {
						installedPackages.remove(found);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (listeners != null) {
					for (Object obj : listeners) {

					}
				}
			}
		}
	}

}
