/*
 * Stores per-app usage counters in one SQLite database. package_info maps each lowercased package
 * name to an autoincrement pid and holds the latest absolute counters. usage_daily_transaction and
 * mobile_daily_transaction hold per-pid rows keyed by the local start-of-day timestamp. Both save
 * methods call savePackageInfo, which writes each usage's pid into its lastTimeUsed field, then
 * query today's rows for those pids to split the list into inserts and additive updates.
 * fillMobileTraffic subtracts the stored absolute value, which saveMobileUsage overwrites, so it
 * must run first.
 */
package com.priledor.style.picscollage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.tormerio.device.common.HSAppUsageInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQLite storage for per-app usage and mobile data records.
 */
public final class UsageDataHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "libDevice";

    private static final String PACKAGE_INFO_TABLE = "package_info";
    private static final String USAGE_TABLE = "usage_daily_transaction";
    private static final String MOBILE_USAGE_TABLE = "mobile_daily_transaction";

    private static final String INDEX = "_index";
    private static final String INDEX_ON = " ON ";
    private static final String CREATE_INDEX_IF_NOT_EXISTS = "CREATE INDEX IF NOT EXISTS ";
    private static final String PACKAGE_NAME_FIELD = "package_name";
    private static final String PACKAGE_NAME_UNIQUE = " CONSTRAINT package_name_unique UNIQUE (" + PACKAGE_NAME_FIELD + ")";
    private static final String PID_FIELD = "pid";
    private static final String MID_FIELD = "mid";
    /**
     * Each constant holds the real column name, which differs from the constant's own name;
     * STARTTIME, for example, is written to the abs_cpu_time column, so SQL built from these
     * constants must be read by the string values.
     */
    private static final String STARTTIME = "abs_cpu_time";
    private static final String RESUME_TIME = "abs_wake_lock";
    private static final String ENDTIME = "memory_usage";
    private static final String LAUNCH_TIME = "wake_lock";
    private static final String FOREGROUND_TIME = "cpu_time";
    private static final String LAST_TIME_USED = "traffic_data";
    private static final String MOBILE_TIME_USED = "mobile_data";
    private static final String TOTAL_USAGE_TIME = "abs_traffic_data";

    private static final String LAST_TIME_USED_COMPLETION = "abs_mobile_data";
    private static final String UID = "uid";
    private static final String BACKGROUND = "is_background";
    private static final String DATETIME = "datetime";

    /**
     * Mobile rows are keyed by pid, day and is_background, so one package can have two rows per
     * day, one for each background flag value.
     */
    private static final String PENDING_USAGE_INSERT_SQL_TEMPLATE = "INSERT INTO " + MOBILE_USAGE_TABLE +
            "(" + MOBILE_TIME_USED + "," + PID_FIELD + "," + DATETIME + "," + BACKGROUND + ") VALUES (?,?,?,?)";

    /**
     * Adds the bound delta to the stored mobile_data instead of replacing it; the parameters are
     * delta, pid, day start and background flag, in that order.
     */
    private static final String PENDING_USAGE_UPDATE_SQL_TEMPLATE = "UPDATE " + MOBILE_USAGE_TABLE +
            " SET " + MOBILE_TIME_USED + "=" + MOBILE_TIME_USED + "+ ?" + " WHERE " + PID_FIELD + "=? AND " +
            DATETIME + "=? AND " + BACKGROUND + "=?";

    /**
     * Binding order is memory_usage, cpu_time, wake_lock, traffic_data, pid, datetime; the update
     * template below uses the same order with pid and datetime in its WHERE clause, so both are
     * bound by identical code.
     */
    private static final String PACKAGE_USAGE_INSERT_SQL_TEMPLATE = "INSERT INTO " + USAGE_TABLE +
            " (" + ENDTIME + "," + FOREGROUND_TIME + "," + LAUNCH_TIME + "," + LAST_TIME_USED + "," + PID_FIELD + "," +
            DATETIME + ") VALUES" + " (?,?,?,?,?,?)";

    private static final String PACKAGE_USAGE_UPDATE_SQL_TEMPLATE = "UPDATE " + USAGE_TABLE +
            " SET " + ENDTIME + "=" + ENDTIME + "+ ?" + "," + FOREGROUND_TIME + "=" + FOREGROUND_TIME + "+ ?" +
            "," + LAUNCH_TIME + "=" + LAUNCH_TIME + "+ ?" + "," + LAST_TIME_USED + "=" + LAST_TIME_USED +
            "+ ? WHERE " + PID_FIELD + "=? AND " + DATETIME + "=?";

    /**
     * These prefixes are completed by concatenating a millisecond cutoff, which is compared with
     * the start-of-day value stored in each row.
     */
    private static final String DELETE_MOBILE_USAGE_SQL = "DELETE FROM " + MOBILE_USAGE_TABLE + " WHERE " + DATETIME + "<";
    private static final String DELETE_USAGE_SQL = "DELETE FROM " + USAGE_TABLE + " WHERE " + DATETIME + "<";

    /**
     * Completed in queryMobileUsage with "start AND end"; BETWEEN includes both bounds, so a row
     * dated exactly endTimeStamp is counted.
     */
    private static final String MOBILE_USAGE_QUERY_SQL_TEMPLATE = "SELECT SUM(" + MOBILE_TIME_USED + ") AS SUM_" +
            MOBILE_TIME_USED + " FROM " + MOBILE_USAGE_TABLE + " WHERE " + DATETIME + " BETWEEN ";

    public static UsageDataHelper getInstance() {
        return InstanceHolder.instance;
    }

    /*
     * Adds the memory, cpu time, wake lock and traffic deltas of the given usages
     * to today's records of usage_daily_transaction.
     */
    public final void saveAppUsage(List<HSAppUsageInfo> usages) {

        // The caller's list is changed in place: entries whose seven counters are all zero are
        // removed from it.
        if (usages == null || usages.size() == 0) {
            return;
        }

        for (int i = 0; i < usages.size(); i++) {
            HSAppUsageInfo usage = usages.get(i);
            if (usage.resumeTime == 0 && usage.wakeLock == 0 && usage.startTime == 0 && usage.cpuTime == 0
                    && usage.lastUsedTime == 0 && usage.totalUsageTime == 0 && usage.memoryUsage == 0) {
                usages.remove(i);
                // Stepping back one index after remove keeps the element that shifted into
                // position i from being skipped.
                i--;
            }
        }

        if (usages.size() == 0) {
            return;
        }

        // Every daily row written in this call uses the same key, midnight of the current local
        // day, so repeated saves on one day add to the same row.
        final long todayUTCTimestamp = getTodayStartMillis();
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            // After this call each usage's lastTimeUsed holds its package_info pid, which the rest
            // of the method uses to key the daily rows.
            savePackageInfo(usages, false);

            if (usages != null && usages.size() != 0) {
                List<HSAppUsageInfo> pendingInsertUsages = new ArrayList<>();
                List<HSAppUsageInfo> pendingUpdateUsages = new ArrayList<>();
                String package_pids = "";
                for (HSAppUsageInfo usage : usages) {
                    // Usages with only startTime, resumeTime or totalUsageTime nonzero stop here:
                    // they have updated package_info but add no daily row.
                    if (usage.memoryUsage == 0 && usage.cpuTime == 0 && usage.wakeLock == 0 && usage.lastUsedTime == 0) {
                        continue;
                    }
                    // Builds a comma list of pids, e.g. pids 3 and 7 give "3,7,", which is cut
                    // below to "3,7"; the pids are numbers taken from the database, so they are
                    // concatenated rather than bound.
                    package_pids += usage.lastTimeUsed + ",";
                    pendingInsertUsages.add(usage);
                }

                if (!TextUtils.isEmpty(package_pids)) {
                    package_pids = package_pids.substring(0, package_pids.length() - 1);

                    String queryTodayUsage = "SELECT " + PID_FIELD + " FROM " + USAGE_TABLE + " WHERE " +
                            PID_FIELD + " IN (" + package_pids + ") AND " + DATETIME + "=" + todayUTCTimestamp;

                    // SQLiteOpenHelper hands back the same database object, so this query runs
                    // inside the open transaction and sees the package_info rows just written.
                    SQLiteDatabase dbReadable = this.getWritableDatabase();
                    // Only pids that already have a row dated today come back; every other pending
                    // usage stays in the insert list.
                    Cursor cursor = dbReadable.rawQuery(queryTodayUsage, null);

                    try {
                        while (cursor.moveToNext()) {
                            long pid = cursor.getLong(0);
                            for (HSAppUsageInfo usage : pendingInsertUsages) {
                                if (usage.lastTimeUsed == pid) {
                                    // Removing from the list being iterated is followed at once by
                                    // break, so the for-each never advances over the changed list
                                    // and raises no ConcurrentModificationException.
                                    pendingInsertUsages.remove(usage);
                                    pendingUpdateUsages.add(usage);
                                    break;
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (pendingInsertUsages.size() > 0) {
                        // One compiled statement is reused for every row, with clearBindings
                        // between executions.
                        SQLiteStatement statement = dbReadable.compileStatement(PACKAGE_USAGE_INSERT_SQL_TEMPLATE);
                        try {
                            for (HSAppUsageInfo usage : pendingInsertUsages) {
                                if (usage.memoryUsage == 0 && usage.cpuTime == 0 && usage.wakeLock == 0 && usage.lastUsedTime == 0) {
                                    continue;
                                }
                                statement.bindLong(1, usage.memoryUsage);
                                statement.bindLong(2, usage.cpuTime);
                                statement.bindLong(3, usage.wakeLock);
                                statement.bindLong(4, usage.lastUsedTime);
                                statement.bindLong(5, usage.lastTimeUsed);
                                statement.bindLong(6, todayUTCTimestamp);
                                statement.execute();
                                statement.clearBindings();
                            }
                        } finally {
                            if (statement != null) {
                                statement.close();
                            }
                        }
                    }

                    if (pendingUpdateUsages.size() > 0) {
                        // The update adds each bound delta to the stored value; for example, a
                        // stored cpu_time of 40 plus a delta of 15 leaves 55.
                        SQLiteStatement statement = dbReadable.compileStatement(PACKAGE_USAGE_UPDATE_SQL_TEMPLATE);
                        try {
                            for (HSAppUsageInfo usage : pendingUpdateUsages) {
                                if (usage.memoryUsage == 0 && usage.cpuTime == 0 && usage.wakeLock == 0 && usage.lastUsedTime == 0) {
                                    continue;
                                }
                                statement.bindLong(1, usage.memoryUsage);
                                statement.bindLong(2, usage.cpuTime);
                                statement.bindLong(3, usage.wakeLock);
                                statement.bindLong(4, usage.lastUsedTime);
                                statement.bindLong(5, usage.lastTimeUsed);
                                statement.bindLong(6, todayUTCTimestamp);
                                statement.execute();
                                statement.clearBindings();
                            }
                        } finally {
                            if (statement != null) {
                                statement.close();
                            }
                        }
                    }
                }
            }

            // This is reached only if no exception escaped; otherwise endTransaction rolls back
            // the package_info and daily writes together.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /*
     * Adds the mobile data deltas of the given usages to today's records
     * of mobile_daily_transaction.
     */
    public final void saveMobileUsage(List<HSAppUsageInfo> mobileUsages, UsageOptions options) {

        // mobileUsages must be non-null. It is also changed in place: entries whose lastUsedTime
        // and totalUsageTime are both zero are removed.
        if (mobileUsages.size() == 0) {
            return;
        }

        for (int i = 0; i < mobileUsages.size(); i++) {
            HSAppUsageInfo mobileInfo = mobileUsages.get(i);
            if (mobileInfo.lastUsedTime == 0 && mobileInfo.totalUsageTime == 0) {
                mobileUsages.remove(i);
                i--;
            }
        }

        if (mobileUsages.size() == 0) {
            return;
        }

        final long todayUTCTimestamp = getTodayStartMillis();
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try {
            // Writes totalUsageTime into abs_mobile_data and sets each lastTimeUsed to its pid,
            // even when the options below turn off the daily mobile rows.
            savePackageInfo(mobileUsages, true);

            // With mobileEnabled false, only package_info is written and the daily mobile table is
            // left untouched.
            if (options.mobileEnabled && mobileUsages.size() != 0 && options != null) {
                List<HSAppUsageInfo> pendingInsertUsages = new ArrayList<>();
                List<HSAppUsageInfo> pendingUpdateUsages = new ArrayList<>();
                String package_pids = "";
                for (HSAppUsageInfo usage : mobileUsages) {
                    package_pids += usage.lastTimeUsed + ",";
                    pendingInsertUsages.add(usage);
                }

                if (TextUtils.isEmpty(package_pids)) {
                    // Marking success before returning keeps the package_info writes when
                    // endTransaction runs in the finally block.
                    db.setTransactionSuccessful();
                    return;
                }

                package_pids = package_pids.substring(0, package_pids.length() - 1);

                String queryTodayUsage = "SELECT " + PID_FIELD + " FROM " + MOBILE_USAGE_TABLE + " WHERE " +
                        PID_FIELD + " IN (" + package_pids + ") AND " + DATETIME + "=" + todayUTCTimestamp +
                        " AND " + BACKGROUND + "=" + (options.background ? 1 : 0);

                SQLiteDatabase dbReadable = this.getWritableDatabase();
                Cursor cursor = dbReadable.rawQuery(queryTodayUsage, null);

                try {
                    while (cursor.moveToNext()) {
                        long pid = cursor.getLong(0);
                        for (HSAppUsageInfo usage : pendingInsertUsages) {
                            if (usage.lastTimeUsed == pid) {
                                pendingInsertUsages.remove(usage);
                                pendingUpdateUsages.add(usage);
                                break;
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (pendingInsertUsages.size() > 0) {
                    SQLiteStatement statement = dbReadable.compileStatement(PENDING_USAGE_INSERT_SQL_TEMPLATE);
                    try {
                        for (HSAppUsageInfo usage : pendingInsertUsages) {
                            // A usage kept only for its totalUsageTime has a delta of 0, so it
                            // updates package_info but gets no daily row.
                            if (usage.lastUsedTime != 0) {
                                statement.bindLong(1, usage.lastUsedTime);
                                statement.bindLong(2, usage.lastTimeUsed);
                                statement.bindLong(3, todayUTCTimestamp);
                                statement.bindLong(4, options.background ? 1 : 0);
                                statement.executeInsert();
                                statement.clearBindings();
                            }
                        }
                    } finally {
                        if (statement != null) {
                            statement.close();
                        }
                    }
                }

                if (pendingUpdateUsages.size() > 0) {
                    SQLiteStatement statement = dbReadable.compileStatement(PENDING_USAGE_UPDATE_SQL_TEMPLATE);
                    try {
                        for (HSAppUsageInfo usage : pendingUpdateUsages) {
                            if (usage.lastUsedTime != 0) {
                                // Binding follows the placeholder order of
                                // PENDING_USAGE_UPDATE_SQL_TEMPLATE: delta, pid, day, flag; for
                                // example, a stored 2000 and a delta of 500 leave 2500.
                                statement.bindLong(1, usage.lastUsedTime);
                                statement.bindLong(2, usage.lastTimeUsed);
                                statement.bindLong(3, todayUTCTimestamp);
                                statement.bindLong(4, options.background ? 1 : 0);
                                statement.executeInsert();
                                statement.clearBindings();
                            }
                        }
                    } finally {
                        if (statement != null) {
                            statement.close();
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /*
     *  Delete outdated usage data 
     */
    public final void cleanOldRecords() {
        final SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Mobile records are kept for 120 days, usage records for 7 days.
            long lastHoursOld = System.currentTimeMillis() - 10368000000L;
            // Because datetime holds the start of each day, a row is removed once its day's
            // midnight falls before the cutoff, whatever time the row was last written.
            db.execSQL(DELETE_MOBILE_USAGE_SQL + lastHoursOld);
            lastHoursOld = System.currentTimeMillis() - 604800000L;
            db.execSQL(DELETE_USAGE_SQL + lastHoursOld);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            
        } finally {
            // If either DELETE throws, the exception is swallowed before setTransactionSuccessful,
            // so endTransaction rolls back both deletes.
            db.endTransaction();
        }
    }

    /*
     * Get mobile usage within the given range
     */
    public final long queryMobileUsage(long startTimeStamp, long endTimeStamp) {
        // The sum covers all packages and both background flags for rows whose day key lies in the
        // range. The aggregate without GROUP BY always yields exactly one row, and totalUsage
        // stays 0 if reading it fails.
        String query = MOBILE_USAGE_QUERY_SQL_TEMPLATE + startTimeStamp + " AND " + (endTimeStamp);
        final SQLiteDatabase dbReadableMobile = this.getReadableDatabase();
        Cursor cursor = dbReadableMobile.rawQuery(query, null);

        long totalUsage = 0;
        try {
            if (cursor.moveToFirst()) {
                totalUsage = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return totalUsage;
    }

    /**
     * Sets each usage's mobile data delta (lastUsedTime) from its current absolute value
     * (totalUsageTime) and the absolute value stored in package_info.
     *
     * @param usages
     */
    public final void fillMobileTraffic(List<HSAppUsageInfo> usages) {
        if (usages.size() == 0) {
            return;
        }
        String packageFilter = "";
        List<String> packageArgs = new ArrayList<>();
        for (HSAppUsageInfo usage : usages) {
            packageFilter += "?,";
            // Names are lowercased to match how savePackageInfo stores them; each name gets its
            // own placeholder, so two packages give "?,?" once the trailing comma is cut.
            packageArgs.add(usage.getPackageName().toLowerCase());
        }

        if (TextUtils.isEmpty(packageFilter)) {
            return;
        }

        packageFilter = packageFilter.substring(0, packageFilter.length() - 1);

        String queryTotal = "SELECT " + PACKAGE_NAME_FIELD + "," + LAST_TIME_USED_COMPLETION + " FROM " +
                PACKAGE_INFO_TABLE + " WHERE " + PACKAGE_NAME_FIELD + " IN" + "(" + packageFilter + ")";

        SQLiteDatabase dbReadable = this.getReadableDatabase();
        Cursor cursor = dbReadable.rawQuery(queryTotal, packageArgs.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                String package_name = cursor.getString(cursor.getColumnIndex(PACKAGE_NAME_FIELD));
                long totalLastTimeUsed = cursor.getLong(cursor.getColumnIndex(LAST_TIME_USED_COMPLETION));
                // A usage whose package has no package_info row is never matched and keeps its
                // lastUsedTime unchanged.
                for (HSAppUsageInfo usage : usages) {
                    if (usage.getPackageName().equalsIgnoreCase(package_name)) {
                        // Example: a stored abs_mobile_data of 5000 and a current totalUsageTime
                        // of 8000 give lastUsedTime 3000. A fresh row keeps the default -1, and a
                        // current value at or below the stored one leaves lastUsedTime as it was.
                        if (usage.totalUsageTime > totalLastTimeUsed && totalLastTimeUsed >= 0) {
                            usage.lastUsedTime = usage.totalUsageTime - totalLastTimeUsed;
                        }
                        break;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }


    /**
     * Looks up the package_info rows of the given usages by package name and stores the pid
     * in lastTimeUsed, then updates the existing rows and inserts the missing ones.
     *
     * @param usages   the usages that need update, lastTimeUsed is the pid
     * @param isMobile if true, write abs_mobile_data, else write abs_traffic_data
     */
    private void savePackageInfo(List<HSAppUsageInfo> usages, boolean isMobile) {
        if (usages == null || usages.size() == 0) {
            return;
        }
        List<HSAppUsageInfo> pendingInsertUsages = new ArrayList<>();
        List<HSAppUsageInfo> pendingUpdateUsages = new ArrayList<>();
        String packageNameFilter = "";
        List<String> packageNameArgs = new ArrayList<>();
        for (HSAppUsageInfo usage : usages) {
            packageNameFilter += "?,";
            packageNameArgs.add(usage.getPackageName().toLowerCase());
            // Every usage starts as an insert, and those found in package_info move to the update
            // list below.
            pendingInsertUsages.add(usage);
        }

        if (TextUtils.isEmpty(packageNameFilter)) {
            return;
        }

        packageNameFilter = packageNameFilter.substring(0, packageNameFilter.length() - 1);

        String queryTodayUsage = "SELECT " + PID_FIELD + "," + PACKAGE_NAME_FIELD + " FROM " +
                PACKAGE_INFO_TABLE + " WHERE " + PACKAGE_NAME_FIELD + " IN" + "(" + packageNameFilter + ")";

        SQLiteDatabase readableDatabase = this.getWritableDatabase();

        Cursor cursor = readableDatabase.rawQuery(queryTodayUsage, packageNameArgs.toArray(new String[0]));

        try {
            while (cursor.moveToNext()) {
                long pid = cursor.getLong(0);
                String packagename = cursor.getString(1);
                for (HSAppUsageInfo usage : pendingInsertUsages) {
                    // Matching ignores case because stored names are lowercase, while the usages
                    // may carry mixed case.
                    if (usage.getPackageName().equalsIgnoreCase(packagename)) {
                        // The pid is handed back to callers through lastTimeUsed, which both save
                        // methods then bind as the pid column.
                        usage.lastTimeUsed = pid;
                        pendingInsertUsages.remove(usage);
                        pendingUpdateUsages.add(usage);
                        break;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String updateSQL;
        if (pendingUpdateUsages.size() > 0) {
            if (isMobile) {
                // Only the absolute column chosen by isMobile is overwritten, which keeps a
                // package's mobile and traffic values apart; abs_cpu_time and abs_wake_lock are
                // written in both cases.
                updateSQL = "UPDATE " + PACKAGE_INFO_TABLE + " SET " + STARTTIME + "=?," + RESUME_TIME + "=?," + LAST_TIME_USED_COMPLETION + "=?";
            } else {
                updateSQL = "UPDATE " + PACKAGE_INFO_TABLE + " SET " + STARTTIME + "=?," + RESUME_TIME + "=?," + TOTAL_USAGE_TIME + "=?";
            }
            updateSQL += "  WHERE " + PID_FIELD + "=?";
            SQLiteStatement statement = readableDatabase.compileStatement(updateSQL);
            try {
                for (HSAppUsageInfo usage : pendingUpdateUsages) {
                    statement.bindLong(1, usage.startTime);
                    statement.bindLong(2, usage.resumeTime);
                    // These columns are overwritten, not added to, unlike the counters in the
                    // daily tables.
                    statement.bindLong(3, usage.totalUsageTime);
                    statement.bindLong(4, usage.lastTimeUsed);
                    statement.execute();
                    statement.clearBindings();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }


        if (pendingInsertUsages.size() > 0) {
            if (isMobile) {
                updateSQL = "INSERT INTO " + PACKAGE_INFO_TABLE + "(" + STARTTIME + "," + RESUME_TIME + "," + LAST_TIME_USED_COMPLETION + ",";
            } else {
                updateSQL = "INSERT INTO " + PACKAGE_INFO_TABLE + "(" + STARTTIME + "," + RESUME_TIME + "," + TOTAL_USAGE_TIME + ",";
            }
            updateSQL += PACKAGE_NAME_FIELD + ") values(?,?,?,?)";

            SQLiteStatement statement = readableDatabase.compileStatement(updateSQL);
            try {
                for (HSAppUsageInfo usage : pendingInsertUsages) {
                    statement.bindLong(1, usage.startTime);
                    statement.bindLong(2, usage.resumeTime);
                    statement.bindLong(3, usage.totalUsageTime);
                    statement.bindString(4, usage.getPackageName().toLowerCase());
                    // executeInsert returns the new row id, which for the INTEGER PRIMARY KEY pid
                    // column is the pid itself, so new packages get their pid without another
                    // query.
                    usage.lastTimeUsed = statement.executeInsert();
                    statement.clearBindings();
                }
            } catch (Exception e) {
                
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Reads one column of a package's package_info row, looked up by lowercased name. The column
     * name is concatenated into the SQL. Returns 0 when no row exists or the read fails, and a
     * stored default of -1 is returned as -1.
     */
    public final long queryPackageValue(String packagename, String columnname) {
        final SQLiteDatabase dbReadable = getReadableDatabase();

        final String selectSql = "SELECT " + columnname + " FROM " + PACKAGE_INFO_TABLE + " WHERE " +
                PACKAGE_NAME_FIELD + "=?";
        Cursor cursor = dbReadable.rawQuery(selectSql, new String[]{packagename.toLowerCase()});

        long value = 0;
        try {
            if (cursor.moveToFirst()) {
                value = cursor.getLong(0);
            }
        } catch (Exception e) {
            Logger.info(LOG_TAG, "err:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Creates an index named {table}_{column}_index on the given column.
     */
    private static void createIndex(SQLiteDatabase database, String tableName, String indexName) {
        // Example: package_info and package_name produce "CREATE INDEX IF NOT EXISTS
        // package_info_package_name_index ON package_info(package_name);".
        final String indexUsage = CREATE_INDEX_IF_NOT_EXISTS + tableName + "_" + indexName + INDEX + INDEX_ON + tableName + "(" + indexName + ");";
        database.execSQL(indexUsage);
    }

    private UsageDataHelper(){
        // Uses "UsageData.db" at schema version 1 with the context from AppContext;
        // SQLiteOpenHelper opens or creates the file on the first getReadableDatabase or
        // getWritableDatabase call, running onCreate for a new file.
        super(AppContext.getContext(), "UsageData.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Absolute columns default to -1, which fillMobileTraffic treats as no stored value, and
        // the unique package_name gives each package exactly one pid.
        String createPackageInfo = "CREATE TABLE IF NOT EXISTS " + PACKAGE_INFO_TABLE + " ("
                + PID_FIELD + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PACKAGE_NAME_FIELD + " TEXT , "
                + STARTTIME + " INTEGER DEFAULT " + -1 + ", "
                + TOTAL_USAGE_TIME + " INTEGER DEFAULT " + -1 + ", "
                + LAST_TIME_USED_COMPLETION + " INTEGER DEFAULT " + -1 + ", "
                + RESUME_TIME + " INTEGER DEFAULT " + -1 + ", "
                + PACKAGE_NAME_UNIQUE + ")";
        db.execSQL(createPackageInfo);
        createIndex(db, PACKAGE_INFO_TABLE, PACKAGE_NAME_FIELD);

        // Daily tables link to package_info only through the pid value, with no foreign key, and
        // their counters start at 0 so additive updates work from the first insert.
        String createUsageSql = "CREATE TABLE IF NOT EXISTS " + USAGE_TABLE + " ("
                + UID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PID_FIELD + " INTEGER, "
                + ENDTIME + " INTEGER DEFAULT 0, "
                + FOREGROUND_TIME + " INTEGER DEFAULT 0, "
                + LAUNCH_TIME + " INTEGER DEFAULT 0, "
                + LAST_TIME_USED + " INTEGER DEFAULT 0, "
                + DATETIME + " LONG)";
        db.execSQL(createUsageSql);
        createIndex(db, USAGE_TABLE, PID_FIELD);

        String createMobileSql = "CREATE TABLE IF NOT EXISTS " + MOBILE_USAGE_TABLE + " ("
                + MID_FIELD + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PID_FIELD + " INTEGER, "
                + MOBILE_TIME_USED + " INTEGER DEFAULT 0, "
                + BACKGROUND + " INTEGER DEFAULT 0, "
                + DATETIME + " LONG)";
        db.execSQL(createMobileSql);
        createIndex(db, MOBILE_USAGE_TABLE, PID_FIELD);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * background selects the is_background value 1 or 0, and mobileEnabled gates the daily mobile
     * rows in saveMobileUsage; the two-argument constructor leaves trafficEnabled false.
     */
    public static final class UsageOptions {
        public boolean mobileEnabled = false;
        public boolean trafficEnabled = false;
        public boolean background = false;

        public UsageOptions(){}

        public UsageOptions(boolean bg,boolean isMobile) {
            background = bg;
            mobileEnabled = isMobile;
        }
    }

    /*
     * Weight between 1 and 4 derived from the PowerState flags.
     */
    static float getUsageMultiplier() {
        // Starts at 1, adds 2 when the strong factor is active and 1 when the weak factor is
        // active: neither gives 1, weak alone 2, strong alone 3, both 4.
        float usageMultiplier = 1.f;

        if (PowerState.isStrongFactorActive()) usageMultiplier += 2.f;
        if (PowerState.isWeakFactorActive()) usageMultiplier += 1.f;
        // refresh runs after both flags are read, so the returned value reflects the state from
        // before this refresh.
        PowerState.refresh();

        return usageMultiplier;
    }

    /**
     * Simple thread-safe singleton.
     */
    static final class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, on the first getInstance call; Java
         * class initialization runs once, so only one helper exists.
         */
        private static final UsageDataHelper instance = new UsageDataHelper();
    }

    private static long getTodayStartMillis() {
        // The deprecated year, month and day constructor builds midnight of today in the default
        // time zone, so any moment during a day maps to that day's single key.
        Date date = new Date();
        Date dateOnly = new Date(date.getYear(), date.getMonth(), date.getDate());
        return dateOnly.getTime();
    }
}
