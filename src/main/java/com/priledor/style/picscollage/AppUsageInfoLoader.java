package com.priledor.style.picscollage;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.tormerio.device.common.AppInfoProvider;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.monitor.usage.query.AppUsageProvider;

import java.util.List;

/**
 * Loads app usage entries, fills l and m from the usage content provider, and reports each match
 * as a progress step.
 */
public final class AppUsageInfoLoader extends BackgroundTask {

    private boolean fromUsageProvider = false;

    public AppUsageInfoLoader(Listener objectListener) {
        super(objectListener);

        // CancellationSignal and the query overload that takes it need API 16. Older versions
        // query without it and cannot stop mid-query.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            this.cancellationSignal =  new CancellationSignal();
        }

        // As built here this is always true, so loadUsageInfo takes the first branch.
        this.fromUsageProvider = true;
    }

    private CancellationSignal cancellationSignal;
    private List<HSAppUsageInfo> loadUsageInfo(final HSAppFilter... filters) {
        HSAppFilter filter = null;
        // Only the first filter is used. A null or empty array gives a default HSAppFilter.
        if (filters != null && filters.length > 0) {
            filter = filters[0];
        }

        if (filter == null) {
            filter = new HSAppFilter();
        }

        final List<HSAppUsageInfo> result;
        if (this.fromUsageProvider) {
            result = AppInfoProvider.queryInstalledAppInfos(HSAppUsageInfo.class, filter);
        } else {
            result = AppInfoProvider.queryInstalledAppInfos(HSAppUsageInfo.class, filter);
        }

        // If cancelled before the query, the list is returned without provider scores.
        if (!isRunning()) {
            return result;
        }

        Logger.debug("libDevice", "appUsageInfoList:" + result.size());

        if (result.size() > 0) {
            // Builds the selection as a quoted, lower-cased, comma-separated package list, e.g.
            // 'a.b','c.d'. The trailing comma is trimmed.
            StringBuilder pkg = new StringBuilder();
            for (HSAppUsageInfo info : result) {
                AppUsageHelper.prepare(info);
                pkg.append("'");
                pkg.append(info.getPackageName().toLowerCase());
                pkg.append("',");
            }

            if (pkg.length() > 0) {
                pkg = pkg.deleteCharAt(pkg.length() - 1);
            }

            final String where = pkg.toString();
            Logger.debug("libDevice", "selection:" + where);
            Cursor cursor = null;
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    cursor = AppContext.getContext().getContentResolver()
                            .query(ProviderUris.buildProviderUriWithPath(
                                    AppUsageProvider.class, new String[]{"query_app_usage"}),
                                    null, where, null, null, cancellationSignal);
                } else {
                    cursor = AppContext.getContext().getContentResolver()
                            .query(ProviderUris.buildProviderUriWithPath(
                                    AppUsageProvider.class, new String[]{"query_app_usage"}),
                                    null, where, null, null);
                }

                if (cursor != null) {
                    final int total = cursor.getCount();
                    int index = 0;
                    while (cursor.moveToNext()) {
                        // If cancelled mid-cursor, the partly scored list is returned and the
                        // finally block still closes the cursor.
                        if (!isRunning()) {
                            return result;
                        }

                        final String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                        final float usageScoreInRunningApps = cursor.getFloat(cursor.getColumnIndex("scoreInRunning"));
                        final float usageScoreInAll = cursor.getFloat(cursor.getColumnIndex("scoreInAll"));
                        for (HSAppUsageInfo info : result) {
                            if (info.getPackageName().equalsIgnoreCase(packageName)) {
                                // Negative scores are clamped to 0.
                                info.batteryUsage = usageScoreInRunningApps <= 0 ? 0 : usageScoreInRunningApps;
                                info.batteryPercent = (usageScoreInAll <= 0 ? 0 : usageScoreInAll);
                                // index counts matched rows only, so it can end below total, which
                                // is the cursor's row count.
                                final ProgressInfo progressInfo = new ProgressInfo(++index, total, info);
                                postOnProgressUpdated(new ProgressInfo[]{progressInfo});
                                break;
                            }
                        }
                    }
                }

            } catch (Exception ignored) {
                // Query errors are logged, and the list comes back with whatever scores were
                // already set.
                ignored.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // execute() on this raw task hands over an Object[], so the filters are copied into their own array type.
        return loadUsageInfo(java.util.Arrays.copyOf(params, params.length, HSAppFilter[].class));
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The running query is aborted through the signal only when interruption is allowed.
        if (mayInterruptIfRunning) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                if (this.cancellationSignal != null) {
                    this.cancellationSignal.cancel();
                }
            }

        }

        return super.cancel(mayInterruptIfRunning);
    }
}
