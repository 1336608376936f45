package com.priledor.style.picscollage;

/**
 * Signals a deferred ad session that it is ready.
 */
public interface DeferredReadyListener
{
	/**
	 * Marks the deferred session as ready.
	 */
	void recordReady();
}
