/*
 * Fetches a horoscope for one sign and date and passes the resulting Zodiac, or an error, to a
 * Callback. As a ServerRequest it sends the date as yyyyMMdd under date and the sign's index under
 * horo, each only when set. It keys the cache by sign and date, so repeated requests for one pair
 * reuse a cached reply or share one call.
 */
package com.priledor.style.picscollage;

import java.util.Date;

import org.json.JSONObject;

public final class FortuneLoader extends ServerRequest {

	public interface Callback {

		void onHoroscope(Zodiac data);

		void onError(AdResult error);
	}

	private final Zodiac.ZodiacSign sign;
	private final Date date;
	/**
	 * Public and checked for null at delivery, so it can be replaced or cleared before the reply
	 * arrives.
	 */
	public Callback callback;

	public FortuneLoader(Zodiac.ZodiacSign sign, Date date, Callback callback) {
		this.sign = sign;
		this.date = date;
		this.callback = callback;
	}

	/**
	 * The horoscope service, as the app config's Application / Servers / Horoscope names it (the
	 * shipped config names this machine).
	 */
	@Override
	public final String getUrl() {
		return ConfigManager.getString("", "Application", "Servers", "Horoscope");
	}

	@Override
	public final JSONObject buildParams() {
		JSONObject params = new JSONObject();

		try {
			if (date != null) {
				params.put("date", Zodiac.DATE_FORMAT.format(date));
			}
			if (sign != null) {
				params.put("horo", sign.index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return params;
	}

	@Override
	protected final Response parseResponse(JSONObject json) {
		// The Zodiac takes its sign and date from this request, not from the reply.
		return new Zodiac(sign, date, json);
	}

	@Override
	protected final void onResponse(Response data) {
		if (callback != null) {
			callback.onHoroscope((Zodiac) data);
		}
	}

	@Override
	protected final void onError(AdResult error) {
		if (callback != null) {
			callback.onError(error);
		}
	}

	@Override
	protected final String cacheKey() {
		// The key joins the enum name and the formatted date with no separator. For example, LEO
		// with a date that formats to eight digits gives horoscope/LEO followed by those digits.
		return "horoscope/" + sign + Zodiac.DATE_FORMAT.format(date);
	}
}
