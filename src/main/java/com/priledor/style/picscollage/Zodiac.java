/*
 * Parsed horoscope reply for one sign and date: five area ratings, a sign for each of the career,
 * friendship and love matches, and a tip. The constructor reads a ratings object, a matches object
 * and tip from the JSON. Absent ratings stay 0, an absent matches object leaves the matches null,
 * and an absent tip becomes an empty string. ZodiacSign pairs each sign with an index from 0 to
 * 11, which is sent as horo and read back from matches.
 */
package com.priledor.style.picscollage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public final class Zodiac implements Response {

	/**
	 * Shared pattern that FortuneLoader also uses to format the request date and the cache key.
	 */
	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

	public enum ZodiacSign {
		ARIES(0),
		TAURUS(1),
		GEMINI(2),
		CANCER(3),
		LEO(4),
		VIRGO(5),
		LIBRA(6),
		SCORPIO(7),
		SAGITTARIUS(8),
		CAPRICORN(9),
		AQUARIUS(10),
		PISCES(11);

		public int index;

		ZodiacSign(int index) {
			this.index = index;
		}

		/**
		 * Any index outside 0 to 11 gives null, for example 12 or -1.
		 */
		public static ZodiacSign fromIndex(int index) {
			switch (index) {
				case 0:
					return ARIES;
				case 1:
					return TAURUS;
				case 2:
					return GEMINI;
				case 3:
					return CANCER;
				case 4:
					return LEO;
				case 5:
					return VIRGO;
				case 6:
					return LIBRA;
				case 7:
					return SCORPIO;
				case 8:
					return SAGITTARIUS;
				case 9:
					return CAPRICORN;
				case 10:
					return AQUARIUS;
				case 11:
					return PISCES;
				default:
					return null;
			}
		}
	}

	private final ZodiacSign sign;
	private final Date date;
	public int careerRatings;
	public int healthRatings;
	public int loveRatings;
	public int moneyRatings;
	public int overallRatings;
	public ZodiacSign careerMatches;
	public ZodiacSign friendshipMatches;
	public ZodiacSign loveMatches;
	public String tip;

	Zodiac(ZodiacSign sign, Date date, JSONObject json) {
		this.date = date;
		this.sign = sign;
		this.tip = json.optString("tip", "");

		// With no ratings object, all five ratings keep the int default 0, the same as an absent
		// key.
		JSONObject ratings = json.optJSONObject("ratings");
		if (ratings != null) {
			this.careerRatings = ratings.optInt("Career", 0);
			this.healthRatings = ratings.optInt("Health", 0);
			this.loveRatings = ratings.optInt("Love", 0);
			this.moneyRatings = ratings.optInt("Money", 0);
			this.overallRatings = ratings.optInt("Overall", 0);
		}

		JSONObject matches = json.optJSONObject("matches");
		if (matches != null) {
			// A missing match key reads as 0 and so becomes ARIES, while a number outside 0 to 11
			// becomes null.
			this.careerMatches = ZodiacSign.fromIndex(matches.optInt("Career", 0));
			this.friendshipMatches = ZodiacSign.fromIndex(matches.optInt("Friendship", 0));
			this.loveMatches = ZodiacSign.fromIndex(matches.optInt("Love", 0));
		}
	}

	@Override
	public final String toString() {
		// A null date prints as null, and signs print by enum name, which is the form
		// ServerRequest's debug log shows.
		return "AcbHoroscopeData: {"
				+ "type=" + sign
				+ ", date=" + (date == null ? null : DATE_FORMAT.format(date))
				+ ", careerRatings=" + careerRatings
				+ ", healthRatings=" + healthRatings
				+ ", loveRatings=" + loveRatings
				+ ", moneyRatings=" + moneyRatings
				+ ", overallRatings=" + overallRatings
				+ ", careerMatches=" + careerMatches
				+ ", friendshipMatches=" + friendshipMatches
				+ ", loveMatches=" + loveMatches
				+ ", tip=" + tip
				+ "}";
	}
}
