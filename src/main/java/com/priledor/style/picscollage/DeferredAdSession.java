package com.priledor.style.picscollage;

/**
 * Deferred part of an {@link AdSession} that becomes ready only when {@link #recordReady()} is called.
 */
public final class DeferredAdSession extends DeferredSessionBase implements DeferredReadyListener
{
	public DeferredAdSession(AdSession session, WebBridge bridge)
	{
		super(session, bridge);
	}

	/**
	 * Marks the session as ready; may only be called once.
	 */
	@Override
	public final void recordReady()
	{
		// Throws if already ready, including sessions that were never deferred, since those start
		// with immediate set.
		super.checkSessionActive();
		if (this.session.immediate)
		{
			throw new IllegalStateException("The AVID ad session is already ready. "
					+ "Please ensure you are only calling recordReadyEvent once for the deferred AVID ad session.");
		}
		// The bridge is marked ready and told first, so visibility is computed after it has been
		// informed.
		this.bridge.ready = true;
		this.bridge.publishReady();
		this.session.immediate = true;
		this.session.updateVisibility();
	}
}
