/*
 * Asks the ip2country service for the country of the device's IP address and hands the returned
 * country_code to a CountryCallback. As a ServerRequest it uses one constant cache key, so all
 * CountryRequests share one cached reply and one call in flight. Errors are dropped, so the
 * callback hears only of success.
 */
package com.priledor.style.picscollage;

import org.json.JSONObject;

public final class CountryRequest extends ServerRequest {
    private CountryCallback callback;
    public CountryRequest(CountryCallback callback2){callback = callback2;}
    @Override
	protected final String cacheKey() {
		return "iplocale/";
	}

	public interface CountryCallback {

		void onCountryCode(String countryCode);
	}

	@Override
	public final String getUrl() {
		return "https://service.vallara.net/ip2country/get";

	}

	@Override
	public final JSONObject buildParams() {
		JSONObject params = new JSONObject();

		try {
			// If reading the address throws, the trace is printed and the request still goes out,
			// without an ip field.
			params.put("ip", IpUtils.getIpAddress(AppContextHolder2.getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return params;
	}

	@Override
	protected final Response parseResponse(JSONObject data) {
		CountryResponse response = new CountryResponse();
		// A missing field yields an empty string, which CountryCodeListener ignores apart from
		// re-saving its current code.
		response.countryCode = data.optString("country_code");
		return response;
	}

	@Override
	protected final void onResponse(Response data) {
		if (callback != null) {
			callback.onCountryCode(((CountryResponse) data).countryCode);
		}
	}

    @Override
    protected final void onError(AdResult error) {
    }

	static final class CountryResponse implements Response {

		String countryCode;

	}
}
