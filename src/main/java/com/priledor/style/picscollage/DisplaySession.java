package com.priledor.style.picscollage;

import android.content.Context;

/**
 * Ad session for a display ad shown in a WebView.
 */
public final class DisplaySession extends WebViewSession
{
	public DisplaySession(Context context, String partnerName, AdSessionConfig adSessionConfig)
	{
		super(context, partnerName, adSessionConfig);
	}

	/**
	 * Called from the AdSession constructor, so it must not depend on instance fields.
	 */
	@Override
	public final SessionType getSessionType()
	{
		return SessionType.DISPLAY;
	}

	@Override
	public final OwnerType getOwnerType() {
		return OwnerType.DISPLAY;
	}
}
