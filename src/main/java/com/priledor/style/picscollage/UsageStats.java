/*
 * Mutable data holder of an activity flag, timestamps, counters and a byte count.
 */
package com.priledor.style.picscollage;

public final class UsageStats {

	public boolean active;
	public long firstUsed;
	public long lastUsed;
	public int sessionCount;
	public long totalDuration;
	public int priority;
	public int retries;
	public long bytesUsed;
}
