/*
 * Computes two weighted usage scores for each package in a comma-separated list of names, using
 * the usage_daily_transaction and package_info tables. The results come back as an in-memory
 * cursor with columns package_name, scoreInRunning and scoreInAll. queryPackageScores runs three
 * reads inside one transaction: totals over every joined row, totals over just the listed
 * packages, and a per-package breakdown of the listed packages. splitPackageNames turns the input
 * string into bind arguments for the IN clause. Each package's metrics become percentages of both
 * sets of totals and are then averaged with weights chosen from which running totals are positive
 * and which monitors are enabled.
 */
package com.priledor.style.picscollage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class PackageScores
{
    /**
     * Returns null for null or empty input and otherwise returns the MatrixCursor. That cursor
     * stays empty when the database cannot be opened. If a query throws, the exception is printed
     * and any rows already added are kept. The caller owns the returned cursor.
     */
    public static Cursor queryPackageScores(String pkgNames)
    {
        if (!TextUtils.isEmpty(pkgNames)) {
            Cursor cursor = null;
            // The column order set here must match the order of the three rowBuilder.add calls
            // inside the loop.
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"package_name", "scoreInRunning", "scoreInAll"});
            SQLiteDatabase database = null;
            try {
                database = com.priledor.style.picscollage.UsageDataHelper.getInstance().getReadableDatabase();
            } catch (Exception exception) {
                // database unavailable, an empty cursor is returned
            }
            if (database != null) {
                // All three reads share this transaction, which the finally block ends whether or
                // not a query throws.
                database.beginTransaction();
                // Without GROUP BY this aggregate yields one row of sums over every joined row.
                // The package_name in that row is not read.
                String sql = "SELECT package_name, SUM(memory_usage) AS MEMORY"
                        + ",SUM(cpu_time) AS CPU"
                        + ",SUM(traffic_data) AS TRAFFIC"
                        + ",SUM(wake_lock) AS WAKELOCK"
                        + " FROM usage_daily_transaction,package_info"
                        + " WHERE package_info.pid=usage_daily_transaction.pid";
                try {
                    cursor = database.rawQuery(sql, null);

                    float totalMemory;
                    long totalCPU;
                    long totalTraffic;
                    long totalWakelock;
                    // An aggregate with no GROUP BY returns one row even when nothing matches,
                    // with NULL sums that the getters read as 0. The else branch only guards the
                    // first-row move.
                    if (cursor.moveToFirst()) {
                        totalMemory = cursor.getFloat(cursor.getColumnIndex("MEMORY"));
                        totalCPU = cursor.getLong(cursor.getColumnIndex("CPU"));
                        totalTraffic = cursor.getLong(cursor.getColumnIndex("TRAFFIC"));
                        totalWakelock = cursor.getLong(cursor.getColumnIndex("WAKELOCK"));
                    } else {
                        totalMemory = 0f;
                        totalCPU = 0L;
                        totalTraffic = 0L;
                        totalWakelock = 0L;
                    }
                    cursor.close();

                    // For example, "'a''b', c" becomes ["a'b", "c"], which are bound as arguments
                    // rather than spliced into the SQL text.
                    String[] packageArgs = splitPackageNames(pkgNames);
                    StringBuilder placeholders = new StringBuilder();
                    // Builds one "?" per part, comma-separated, for example "?,?" for two names,
                    // so the count always equals packageArgs.length.
                    for (int i = 0; i < packageArgs.length; i++) {
                        if (i > 0) {
                            placeholders.append(',');
                        }
                        placeholders.append('?');
                    }
                    // This is the same aggregate restricted to the listed packages. Its sums
                    // become the "running" denominators used for scoreInRunning.
                    sql = "SELECT package_name, SUM(memory_usage) AS MEMORY"
                            + ",SUM(cpu_time) AS CPU"
                            + ",SUM(traffic_data) AS TRAFFIC"
                            + ",SUM(wake_lock) AS WAKELOCK"
                            + " FROM usage_daily_transaction,package_info"
                            + " WHERE package_info.pid=usage_daily_transaction.pid"
                            + " AND package_name in ("
                            + placeholders
                            + ")";
                    cursor = database.rawQuery(sql, packageArgs);

                    float usageInRunning;
                    long cpuTimeInRunning;
                    long trafficInRunning;
                    long wakelockInRunning;
                    if (cursor.moveToFirst()) {
                        usageInRunning = cursor.getFloat(cursor.getColumnIndex("MEMORY"));
                        cpuTimeInRunning = cursor.getLong(cursor.getColumnIndex("CPU"));
                        trafficInRunning = cursor.getLong(cursor.getColumnIndex("TRAFFIC"));
                        wakelockInRunning = cursor.getLong(cursor.getColumnIndex("WAKELOCK"));
                    } else {
                        usageInRunning = 0f;
                        cpuTimeInRunning = 0L;
                        trafficInRunning = 0L;
                        wakelockInRunning = 0L;
                    }
                    cursor.close();

                    // A metric gets a weight only when the listed packages have a positive total
                    // for it. Memory, CPU and traffic also need a positive multiplier. With a
                    // multiplier of 2 and both monitors on, the weights are memory 0.5, CPU 0.5
                    // and traffic 1.0. The getInstance() results are discarded.
                    float memoryWeight = 0.0f;
                    if (usageInRunning > 0.0f) {
                        com.priledor.style.picscollage.UsageDataHelper.getInstance();
                        memoryWeight = 1.0f / com.priledor.style.picscollage.UsageDataHelper.getUsageMultiplier();
                    }

                    float cpuWeight = 0.0f;
                    if (cpuTimeInRunning > 0L) {
                        com.priledor.style.picscollage.UsageDataHelper.getInstance();
                        if (MonitorConfig.cpuMonitor()) {
                            cpuWeight = 1.0f / com.priledor.style.picscollage.UsageDataHelper.getUsageMultiplier();
                        }
                    }

                    float trafficWeight = 0.0f;
                    if (trafficInRunning > 0L) {
                        com.priledor.style.picscollage.UsageDataHelper.getInstance();
                        if (MonitorConfig.trafficMonitor()) {
                            trafficWeight = 2.0f / com.priledor.style.picscollage.UsageDataHelper.getUsageMultiplier();
                        }
                    }

                    // wakelock usage carries no weight either way
                    float wakelockWeight = 0.0f;
                    if (wakelockInRunning > 0L) {
                        com.priledor.style.picscollage.UsageDataHelper.getInstance();
                        if (MonitorConfig.wakelockMonitor()) {
                            wakelockWeight = 0.0f;
                        }
                    }

                    // score is the sum of the weights and is used as the divisor, so each final
                    // score is a weighted average of percentages. When every weight is zero it
                    // becomes 1 to avoid dividing by zero, and both scores then come out 0.
                    float score = memoryWeight + cpuWeight + trafficWeight + wakelockWeight;
                    if (score <= 0.0f) {
                        score = 1.0f;
                    }

                    // Adding GROUP BY to the filtered query gives one row per listed package that
                    // has joined usage rows. Listed names with no rows produce no output row.
                    sql += " GROUP BY " + "package_name";
                    cursor = database.rawQuery(sql, packageArgs);

                    Logger.debug("libDevice", "sqlStr:" + sql);
                    Logger.debug("libDevice", "memoryWeight:" + memoryWeight + " cpuWeight:" + cpuWeight
                            + " trafficWeight:" + trafficWeight + " wakelockWeight:" + wakelockWeight);

                    // The fresh cursor starts before the first row, so moveToNext visits each
                    // grouped row in turn.
                    while (cursor.moveToNext()) {
                        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
                        float memory = cursor.getFloat(cursor.getColumnIndex("MEMORY"));
                        long cpuTime = cursor.getLong(cursor.getColumnIndex("CPU"));
                        long transData = cursor.getLong(cursor.getColumnIndex("TRAFFIC"));
                        long lockWake = cursor.getLong(cursor.getColumnIndex("WAKELOCK"));

                        // shares of the usage of the given packages (integer division for the long counters)
                        float memoryScoreInRunning;
                        if (usageInRunning > 0.0f) {
                            // Memory uses float division. For example, memory 30 against
                            // usageInRunning 120 gives 25.0.
                            memoryScoreInRunning = memory * 100.0f / usageInRunning;
                        } else {
                            memoryScoreInRunning = 0.0f;
                        }

                        float cpuScoreInRunning;
                        if (cpuTimeInRunning > 0L) {
                            // The long operands truncate before widening to float. For example,
                            // cpuTime 1 against cpuTimeInRunning 3 gives 100 / 3 = 33, stored as
                            // 33.0.
                            cpuScoreInRunning = cpuTime * 100L / cpuTimeInRunning;
                        } else {
                            cpuScoreInRunning = 0.0f;
                        }

                        float trafficScoreInRunning;
                        if (trafficInRunning > 0L) {
                            trafficScoreInRunning = transData * 100L / trafficInRunning;
                        } else {
                            trafficScoreInRunning = 0.0f;
                        }

                        float wakelockScoreInRunning;
                        if (wakelockInRunning > 0L) {
                            wakelockScoreInRunning = lockWake * 100L / wakelockInRunning;
                        } else {
                            wakelockScoreInRunning = 0.0f;
                        }
                        // With weights 0.5, 0.5 and 1.0 (score 2.0) and percentages 25, 33 and 50,
                        // the result is (12.5 + 16.5 + 50) / 2 = 39.5. The wakelock term adds
                        // nothing while its weight is 0.
                        float scoreInRunning = (memoryScoreInRunning * memoryWeight + cpuScoreInRunning * cpuWeight
                                + trafficScoreInRunning * trafficWeight + wakelockScoreInRunning * wakelockWeight) / score;

                        // shares of the usage of all packages
                        float memoryScoreInAll;
                        if (totalMemory > 0.0f) {
                            // The multiplication is done in float here, so fractional percentages
                            // survive, unlike the long counters below.
                            memoryScoreInAll = 100.0f * memory / totalMemory;
                        } else {
                            memoryScoreInAll = 0.0f;
                        }

                        float cpuScoreInAll;
                        if (totalCPU > 0L) {
                            // For example, cpuTime 5 against totalCPU 40 gives 500 / 40 = 12, not
                            // 12.5.
                            cpuScoreInAll = cpuTime * 100L / totalCPU;
                        } else {
                            cpuScoreInAll = 0.0f;
                        }

                        float trafficScoreInAll;
                        if (totalTraffic > 0L) {
                            trafficScoreInAll = transData * 100L / totalTraffic;
                        } else {
                            trafficScoreInAll = 0.0f;
                        }

                        float wakelockScoreInAll;
                        if (totalWakelock > 0L) {
                            wakelockScoreInAll = 100L * lockWake / totalWakelock;
                        } else {
                            wakelockScoreInAll = 0.0f;
                        }

                        // This uses the same weights and divisor as scoreInRunning, so the two
                        // scores differ only in their denominators: the whole table versus the
                        // listed packages.
                        float scoreInAll = (memoryScoreInAll * memoryWeight + cpuScoreInAll * cpuWeight
                                + trafficScoreInAll * trafficWeight + wakelockScoreInAll * wakelockWeight) / score;

                        Logger.debug("libDevice", "\npkg:" + packageName
                                + "\nmemory:" + memory + " ScoreInRunning:" + memoryScoreInRunning
                                + " ScoreInAll:" + memoryScoreInAll + " weight:" + memoryWeight
                                + "\ncpu:" + cpuTime + " ScoreInRunning:" + cpuScoreInRunning
                                + " ScoreInAll:" + cpuScoreInAll + " weight:" + cpuWeight
                                + "\ntraffic:" + transData + " ScoreInRunning:" + trafficScoreInRunning
                                + " ScoreInAll:" + trafficScoreInAll + " weight:" + trafficWeight
                                + "\nwakelock:" + lockWake + " ScoreInRunning:" + wakelockScoreInRunning
                                + " ScoreInAll:" + wakelockScoreInAll + " weight:0.0" + "\nscoreInRunning:"
                                + scoreInRunning + " scoreInAll:" + scoreInAll);
                        MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
                        rowBuilder.add(packageName);
                        // Negative results are clamped to 0. The values are added in the column
                        // order fixed when matrixCursor was created.
                        rowBuilder.add(Float.valueOf(scoreInRunning <= 0.0f ? 0.0f : scoreInRunning));
                        rowBuilder.add(Float.valueOf(scoreInAll <= 0.0f ? 0.0f : scoreInAll));
                    }
                    cursor.close();
                    // The transaction is marked successful only after every row has been added. If
                    // any step throws, endTransaction runs without this mark.
                    database.setTransactionSuccessful();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Closes whichever of the three cursors was still open when an exception cut
                    // the sequence short.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    database.endTransaction();
                }
            }
            return matrixCursor;
        }
        return null;
    }

    /**
     * Splits on commas, trims each part, and strips one matching pair of single or double quotes
     * around it. Inside a stripped part, doubled quote characters collapse to one, so "'a''b'"
     * becomes "a'b". Parts shorter than two characters or with unmatched quotes are only trimmed.
     * Empty parts between commas stay as empty strings, while String.split drops trailing ones.
     */
    private static String[] splitPackageNames(String pkgNames)
    {
        String[] parts = pkgNames.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() >= 2) {
                char quote = part.charAt(0);
                if ((quote == '\'' || quote == '"') && part.charAt(part.length() - 1) == quote) {
                    part = part.substring(1, part.length() - 1)
                            .replace(String.valueOf(quote) + quote, String.valueOf(quote));
                }
            }
            parts[i] = part;
        }
        return parts;
    }
}
