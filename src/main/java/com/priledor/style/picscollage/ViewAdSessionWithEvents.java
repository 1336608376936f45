package com.priledor.style.picscollage;

/**
 * View ad session wrapper that gives access to the session's ad events.
 */
public final class ViewAdSessionWithEvents extends ViewAdSession
{
	/**
	 * Returns the {@link AdEventController} of the session, or null if there is no session.
	 *
	 * @return an ads event controller
	 */
	public final AdEventController getEvents()
	{
		// Returns null when no session is registered under this id.
		SessionRegistry.ensureStarted();
		final EventAdSession session = (EventAdSession) SessionRegistry.findSession(this.sessionId);
		if (session != null)
		{
			return session.events;
		}
		return null;
	}
}
