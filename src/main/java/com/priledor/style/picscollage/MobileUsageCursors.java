/*
 * Builds an in-memory cursor of per-package mobile data totals, with the columns package_name,
 * mobileUsage and isSystemApp, by running an aggregate query on the database held by
 * UsageDataHelper and copying each result row into it. The caller supplies the tail of the query.
 * An empty tail yields null, and an unavailable database yields an empty cursor. A failing query
 * yields whatever rows were copied before the failure.
 */
package com.priledor.style.picscollage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class MobileUsageCursors {
    public static Cursor queryMobileUsageCursor(String packagenameFilter) {
        if (TextUtils.isEmpty(packagenameFilter)) {
            return null;
        }
        final String[] COLUMN_NAMES = new String[]{"package_name", "mobileUsage", "isSystemApp"};
        MatrixCursor cursor = new MatrixCursor(COLUMN_NAMES);
        SQLiteDatabase dbReadable = null;
        try {
            // Any failure while opening the database is swallowed here, which leaves dbReadable
            // null so that the empty cursor is returned below.
            dbReadable = UsageDataHelper.getInstance().getReadableDatabase();
        } catch (Exception e) {
            
        }

        if (dbReadable == null) {
            return cursor;
        }
        dbReadable.beginTransaction();
        Cursor totalWithPid = null;
        try {
            // The caller's filter is appended as-is and completes the statement.
            String query = "SELECT * FROM (" +
                    "SELECT package_name, SUM(mobile_data) AS mobileUsage FROM mobile_daily_transaction,package_info"
                    + " WHERE package_info.pid=mobile_daily_transaction.pid" + packagenameFilter;
            totalWithPid = dbReadable.rawQuery(query, null);
            while (totalWithPid.moveToNext()) {
                // Columns are looked up by name, so the caller's tail must keep package_name and
                // mobileUsage in the outer SELECT * result.
                String package_name = totalWithPid.getString(totalWithPid.getColumnIndex("package_name"));
                long total = totalWithPid.getLong(totalWithPid.getColumnIndex("mobileUsage"));
                // isSystemApp is stored as 1 or 0 because MatrixCursor rows carry plain objects,
                // and readers fetch it with getInt.
                cursor.addRow(new Object[]{package_name, total, PackageUtils2.isSystemPackage(package_name) ? 1 : 0});
            }
            dbReadable.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (totalWithPid != null && !totalWithPid.isClosed()) {
                totalWithPid.close();
            }
            // This runs even after a failed query, so the transaction begun above is always
            // closed; without setTransactionSuccessful it is rolled back, which changes nothing
            // for a read.
            dbReadable.endTransaction();
        }
        return cursor;
    }

}
