/*
 * Holds call parameters in two places: strings and primitives in a public Bundle, and arbitrary
 * objects in a separate map.
 */
package com.priledor.style.picscollage;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.util.Map;

public class Params
{

	public final Bundle bundle;

	/**
	 * Values stored by putObject live only here and never enter the bundle, so getString cannot
	 * see them.
	 */
	private final Map<String, Object> extras;

	public Params()
	{
		this.bundle = new Bundle();
		this.extras = new ArrayMap<String, Object>();
	}

	public final String getString(String key)
	{
		return bundle.getString(key);
	}

	public final void putBoolean(String key, boolean value)
	{
		bundle.putBoolean(key, value);
	}

	public final void putInt(String key, int value)
	{
		bundle.putInt(key, value);
	}

	public final void putString(String key, String value)
	{
		bundle.putString(key, value);
	}

	public final void putObject(String key, Object value)
	{
		extras.put(key, value);
	}

}
