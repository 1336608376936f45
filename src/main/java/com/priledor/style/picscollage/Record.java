/*
 * Mutable data holder for a start and end time, a label and a path.
 */
package com.priledor.style.picscollage;

public final class Record {

	public long startTime;
	public long endTime;
	public String label;
	public String path;

}
