package sedi.android.utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateHelper {
	public final static String DATE = "dd.MM.yyyy";
	public final static String TIME = "HH:mm";
	public final static String DATE_TIME = DATE + " " + TIME;
	public final static String FULL_DATE_TIME = DATE_TIME + ":ss";
	public final static String DATE_WITH_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ss";
	public final static String WEB_DATE = DATE_WITH_TIMEZONE;
	public final static String WEB_DATE_FULL = DATE_WITH_TIMEZONE + ".SSS";

    public final static long SECOND = 1000;
    public final static long MINUTE = SECOND * 60;
    public final static long HOUR = MINUTE * 60;
    public final static long DAY = HOUR * 24;


	/**
	 * Compares only the day and month of the leading "dd.MM.yyyy" part; the year is ignored.
	 * Leading zeros are stripped so "05" matches the unpadded value 5. Any parse failure returns
	 * false.
	 */
	public static boolean isToday(String date) {
		try {

			String[] splitDate = date.split(" ")[0].split("\\.");
			final DateTime now = DateTime.now();
			if (Integer.parseInt(splitDate[0]) < 10) {
				splitDate[0] = splitDate[0].replace("0", "");
			}

			if (Integer.parseInt(splitDate[1]) < 10) {
				splitDate[1] = splitDate[1].replace("0", "");
			}
			return String.valueOf((now.getDayOfMonth())).equals(splitDate[0]) &&
					String.valueOf(now.getMonthOfYear()).equals(splitDate[1]);

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Parses a web date string, with or without milliseconds.
	 */
	public static DateTime getFromWeb(String value) {
		DateTime date;
		try {
			// Tries the pattern with milliseconds first. If that fails, it falls back to whole
			// seconds, and a failure there propagates to the caller.
			date = DateTime.parse(value, DateTimeFormat.forPattern(WEB_DATE_FULL));
		} catch (Exception e) {
			date = DateTime.parse(value, DateTimeFormat.forPattern(WEB_DATE));
		}

		return date;
	}
}
