package com.priledor.style.picscollage;

/**
 * Configuration for an ad session: a name and whether the session is deferred.
 */
public final class AdSessionConfig
{
	public String name;

	/**
	 * Flag to indicate whether the session is deferred.
	 */
	public boolean deferred;

	/**
	 * Deferred sessions start not ready and stay hidden until recordReady is called.
	 */
	public AdSessionConfig(String name, boolean deferred)
	{
		this.name = name;
		this.deferred = deferred;
	}
}
