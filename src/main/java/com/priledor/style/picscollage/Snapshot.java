/*
 * Mutable container grouping a header, arrays of bundles, pairs and records, stats and a
 * timestamp.
 */
package com.priledor.style.picscollage;

public final class Snapshot {

	public Header header;
	public Bundle2[] bundles;
	public NameValuePair[] pairs;
	public Record[] records;
	public UsageStats stats;
	public long timestamp;

}
