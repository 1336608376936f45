/*
 * Declares one method that returns a Snapshot.
 */
package com.priledor.style.picscollage;

public interface SnapshotProvider {

    Snapshot getSnapshot();

}
