package lorralor;

import java.util.Calendar;
import java.util.Date;

/**
 * Utilities for date formatting and NMEA string parsing.
 */
public final class Utils {

	/**
	 * Convenience method to add zeros at the beginning of a number to make a
	 * date with 2 numbers for month or day.
	 * 
	 * @param n
	 *            the number to pad
	 * @param width
	 *            the width of the number
	 * @return the number, prepended with zeroes up to the width given by the
	 *         width parameter.
	 */
	private static String zeroPad(int n, int width) {
		String sRet = "";
		int sWidth = 0;
		// Only 0..999 get a digit count; any other value counts as width 0. zeroPad(5, 2) is "05",
		// but zeroPad(1234, 2) is "001234".
		if (n < 10 && n >= 0) {
			sWidth = 1;
		}
		if (n < 100 && n >= 10) {
			sWidth = 2;
		}
		if (n < 1000 && n >= 100) {
			sWidth = 3;
		}

		sRet = sRet + n;
		for (int i = 0; i < width - sWidth; i++) {
			sRet = "0" + sRet;
		}

		return sRet;
	}

	/**
	 * Formats a date as year-month-day.
	 * 
	 * @param date
	 *            the java.util.Date to format.
	 * @return the string representation of java.util.Date.
	 */
	public static String formatDate(Date date) {
		Calendar tCalendar = Calendar.getInstance();
		tCalendar.setTime(date);
		String tDate = "";
		tDate += tCalendar.get(Calendar.YEAR);
		tDate += "-";
		// Calendar months are zero-based, hence the +1.
		tDate += zeroPad(tCalendar.get(Calendar.MONTH) + 1, 2);
		tDate += "-";
		tDate += zeroPad(tCalendar.get(Calendar.DAY_OF_MONTH), 2);

		return tDate;
	}

	/**
	 * Method to parse a given java.util.String representation of a date to a
	 * date object. This method supports strings that looks like this
	 * 2005-03-01.
	 * 
	 * @param date
	 *            the java.util.String representation of date
	 * @return the Date object representing the input String.
	 */
	public static Date parseDate(String date) {
		// Fixed positions: year at 0–3, month at 5–6, day at 8–9, and for longer input hh, mm and
		// ss at 11, 14 and 17. Separator characters are not checked.
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(5, 7));
		int day = Integer.parseInt(date.substring(8, 10));

		// Starts from the current time, so fields not set here come from now: milliseconds, and
		// the clock time for date-only input.
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.set(Calendar.YEAR, year);
		tempCalendar.set(Calendar.MONTH, month - 1);
		tempCalendar.set(Calendar.DAY_OF_MONTH, day);

		if (date.length() > 10) {
			int hour = Integer.parseInt(date.substring(11, 13));
			int minute = Integer.parseInt(date.substring(14, 16));
			int second = Integer.parseInt(date.substring(17, 19));
			tempCalendar.set(Calendar.HOUR_OF_DAY, hour);
			tempCalendar.set(Calendar.MINUTE, minute);
			tempCalendar.set(Calendar.SECOND, second);
		}

		return tempCalendar.getTime();
	}

	/**
	 * Date parsing utility for NMEA strings. Returns the current date if the
	 * values cannot be parsed.
	 * 
	 * @param date
	 *            the date in NMEA string line as String value.
	 * @param time
	 *            the time in NMEA string line as String value.
	 */
	public static Date parseNmeaDateTime(String date, String time) {
		try {
			int intDate = Integer.parseInt(date);
			int intTime = Integer.parseInt(time.substring(0, 6));

			// Date is ddmmyy, with the year taken as 2000 + yy; time is hhmmss, so "123519" gives
			// 12:35:19. Characters after the sixth, such as fractional seconds, are dropped.
			int year = 2000 + intDate % 100;
			int month = (intDate / 100) % 100;
			int day = (intDate / 100) / 100;
			int second = intTime % 100;
			int minute = (intTime / 100) % 100;
			int hour = (intTime / 100) / 100;

			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.set(Calendar.YEAR, year);
			tempCalendar.set(Calendar.MONTH, month - 1);
			tempCalendar.set(Calendar.DAY_OF_MONTH, day);
			tempCalendar.set(Calendar.HOUR_OF_DAY, hour);
			tempCalendar.set(Calendar.MINUTE, minute);
			tempCalendar.set(Calendar.SECOND, second);
			return tempCalendar.getTime();
		} catch (Exception e) {
			// Any parse failure, including null input, returns the current time.
			return new Date();
		}
	}

	/**
	 * Split utility method for spliting lines based on a single character.
	 * 
	 * @param str
	 *            the string to be splitted
	 * @param splitStr
	 *            the charachter to be splitted
	 * @return the list of splitting strings.
	 */
	public static String[] split(String str, String splitStr) {
		int count = 0;
		int index = 0;
		int currentIndex = 0;
		// First pass to calculate the count of splitting character
		while ((index = str.indexOf(splitStr, currentIndex)) != -1) {
			count++;
			currentIndex = index + 1;
		}

		if (currentIndex < str.length()) {
			count = count + 1;
			// A '*' after the first character of the last field reserves a slot for the checksum
			// split off below: "a,b*5C" gives "a", "b", "5C". A trailing separator yields no empty
			// last token, and an empty string gives an empty array.
			if (str.substring(currentIndex).indexOf("*") > 0) {
				count = count + 1;
			}
		}

		currentIndex = 0;
		int token = 0;
		// get the token starting after the string. lastIndex
		String[] tokens = new String[count];
		while ((index = str.indexOf(splitStr, currentIndex)) != -1) {
			tokens[token++] = str.substring(currentIndex, index);
			currentIndex = index + 1;
		}
		if (currentIndex < str.length()) {
			tokens[token++] = str.substring(currentIndex);
		}

		// Only the last field is split at '*'; a '*' in an earlier field stays in place.
		if (str.substring(currentIndex).indexOf("*") > 0) {
		    int pos = tokens[token - 1].indexOf("*");
			String lastToken = tokens[token - 1];
			tokens[token-1]  = lastToken.substring(0, pos);
			tokens[token]    = lastToken.substring(pos + 1);
		}

		return tokens;
	}

	/**
	 * Parse a string into a double type.
	 * 
	 * @param val
	 *            the string to be parsed
	 */
	public static double toDouble(String val) {
		// Null, empty and unparsable input all return 0, so a real zero cannot be told from a
		// failure. The same holds for toFloat, toInt and toLong; toInt and toLong catch only
		// NumberFormatException.
		double value = 0;
		if (null != val && !"".equals(val)) {
			try {
				value = Double.parseDouble(val);
			} catch (Exception e) {
				System.out
					.println("com.lorralor.sdk.utils.Utils:getDouble():Exception:"
						+ e);
			}
		}
		return value;
	}

	/**
	 * Parse a string into a float type.
	 * 
	 * @param val
	 *            the string to be parsed
	 */
	public static float toFloat(String val) {
		float fValue = 0;
		if (null != val && !"".equals(val)) {
			try {
				fValue = Float.parseFloat(val);
			} catch (Exception e) {
				System.out
					.println("com.lorralor.sdk.utils.Utils:getFloat():Exception:"
						+ e);
			}
		}
		return fValue;
	}

	/**
	 * Parse a string into an int type.
	 * 
	 * @param val
	 *            the string to be parsed
	 */
	public static int toInt(String val) {
		int iValue = 0;
		if (val != null && !val.equals("")) {
			try {
				iValue = Integer.parseInt(val);
			} catch (NumberFormatException e) {
				System.out
					.println("com.lorralor.sdk.utils.Utils:getInteger():Exception:"
						+ e);
			}
		}
		return iValue;
	}

	/**
	 * Parse a string into a long type.
	 * 
	 * @param val
	 *            the string to be parsed
	 */
	public static long toLong(String val) {
		long lValue = 0;
		if (val != null && !val.equals("")) {
			try {
				lValue = Long.parseLong(val);
			} catch (NumberFormatException e) {
				System.out
					.println("com.lorralor.sdk.utils.Utils:getLong():Exception:"
						+ e);
			}
		}
		return lValue;
	}

	/**
	 * Converts the Latitude and Longitude values in NMEA as String to double
	 * representing the value in degrees.
	 * 
	 * @param nmea
	 *            the latitude/longitude information in NMEA as String.
	 * @param extra
	 *            the extra information about the hemisphere.
	 */
	public static double nmeaToDecimal(String nmea, char extra) {
		double decimal = 0;
		if (!nmea.equals("")) {
			double nmeaValue = Double.parseDouble(nmea);
			// ddmm.mmmm to degrees: "4807.038" gives 48 + 7.038 / 60 = 48.1173, and 'W' or 'S'
			// negates it. Empty input gives 0, while unparsable input throws NumberFormatException
			// out of this method.
			int deg = (int) (nmeaValue / 100);
			double mins = (nmeaValue / 100 - deg) * 100;

			if (extra == 'W' || extra == 'S') {
				decimal = -(deg + mins / 60);
			} else {
				decimal = (deg + mins / 60);
			}
		}
		return decimal;
	}
}
