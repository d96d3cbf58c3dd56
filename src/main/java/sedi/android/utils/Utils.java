package sedi.android.utils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.joda.time.DateTime;

import sedi.android.ui.ToastHelper;

public class Utils {

	public static String AppLoggerTAG = "SeDiDriverClient";

	public static final DateFormat DefaultFromat = DateFormat
			.getDateInstance(DateFormat.LONG);

	private Utils() {
	}

	public final static Object SENDING_SYNC = new Object();
	public final static Object SOCKET_SYNC = new Object();
	public final static Object CONNECT_SYNC = new Object();

	/**
	 * Splits on a literal delimiter, not a regex, and keeps empty parts. "a||b" split on "|" gives
	 * ["a", "", "b"], and "" gives [""].
	 */
	public final static String[] split(String s, String delim) {
		Vector<String> parts = new Vector<String>();
		int index = s.indexOf(delim);
		String restString = s;
		while (index >= 0) {
			parts.addElement(restString.substring(0, index));
			restString = restString.substring(index + delim.length());
			index = restString.indexOf(delim);
		}
		parts.addElement(restString);
		String[] result = new String[parts.size()];
		if (parts.size() > 0) {
            for (int ii = 0; ii < parts.size(); ii++) {
                result[ii] = parts.elementAt(ii);
            }
        }
		return result;
	}

	public static String TrimEnd(String s, String suffix) {
		// Removes the suffix once only.
		if (s.endsWith(suffix))
			return s.substring(0, s.length() - suffix.length());
		else {
			return s;
		}
	}

	public static boolean isNullOrEmpty(String s) {
		return ((s == null) || (s.length() == 0));
	}

	public static double Round(double value, int digits) {
		double result;
		try {
			// BigDecimal(double) uses the exact binary value, so 2.675 rounded to 2 digits gives
			// 2.67. NaN or infinity throws, and 0 is returned.
			BigDecimal d = new BigDecimal(value);
			result =  d.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
            result = 0;
            LogUtil.log(2,e.getMessage());
		}
		return result;
	}

	public static double Max(double x, double y) {
		return Math.max(x, y);
	}

	public static double Min(double x, double y) {
		return Math.min(x, y);
	}

	// Returns the part at the 1-based position of a "|"-separated string
	public static String GetTextByKey(String text, int i) {
		String resultText = "";
		String[] textArray = split(text, "|");
		// A position beyond the number of parts yields "".
		if (textArray.length >= i)
			resultText = textArray[i - 1];
		return resultText;
	}

	public static String GetTime(String dateTime) {
		String result = "";
		try {
			// Removing dots, colons and spaces turns "dd.MM.yyyy HH:mm" into ddMMyyyyHHmm.
			// Characters 8-10 are the hour and 10-12 the minute.
			String dateTimeDigits = dateTime.replaceAll("[\\.:]", "")
					.replace(" ", "");
			String timeHH = dateTimeDigits.substring(8, 10);
			String timeMM = dateTimeDigits.substring(10, 12);
			result = String.format("%s:%s", timeHH, timeMM);
		} catch (NumberFormatException e) {
			ToastHelper.ShowError(149, e.getMessage());
		}
		return result;
	}

	public static double GetDecimalInFormate(double value, char delimeter, String format) {
		double result = 0;
        try {
            DecimalFormatSymbols decimalFormatSymbol = new DecimalFormatSymbols();
            decimalFormatSymbol.setDecimalSeparator(delimeter);
			DecimalFormat decimalFormat = new DecimalFormat(format);
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbol);
            // Formats and then parses back. Double.parseDouble accepts only '.', so any other
            // delimiter yields 0 after the error toast.
            result = Double.parseDouble(decimalFormat.format(value));
        }
        catch (NumberFormatException e)
        {
            ToastHelper.showError(148, e);
        }
		return result;
	}
	
	public static String GetDate(String dateTime) {
		String result = "";
		try {
			String dateTimeDigits = dateTime.replaceAll("[\\.:]", "")
					.replace(" ", "");
			// The first 8 digits are day, month and year.
			String date_dd = dateTimeDigits.substring(0, 2);
			String date_mm = dateTimeDigits.substring(2, 4);
			String date_yyyy = dateTimeDigits.substring(4, 8);
			result = String.format("%s.%s.%s", date_dd, date_mm, date_yyyy);
		} catch (NumberFormatException e) {
			ToastHelper.ShowError(146, e.getMessage());
		}
		return result;
	}

    public static DateTime GetDateTimeFromString(String dateTimeString) {
        DateTime result;
        try {
            String dateTime = dateTimeString.toString().replaceAll("[\\.:]", "")
                    .replace(" ", "");
            int date_dd = Integer.parseInt(dateTime.substring(0, 2));
            int date_mm = Integer.parseInt(dateTime.substring(2, 4));
            int date_yyyy = Integer.parseInt(dateTime.substring(4, 8));
            int date_HH = Integer.parseInt(dateTime.substring(8, 10));
            int date_MM = Integer.parseInt(dateTime.substring(10, 12));
            // Seconds are always 0, and the default time zone applies. Any failure shows an error
            // and returns the current time.
            result = new DateTime(date_yyyy, date_mm, date_dd, date_HH, date_MM, 0);
        } catch (Exception e) {
            ToastHelper.ShowError(147, e.toString());
            result = DateTime.now();
        }
        return result;
    }

    public static String join(Collection<?> s, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> iter = s.iterator();
        // The delimiter goes only between elements. An empty collection gives "".
        while (iter.hasNext()) {
            builder.append(iter.next());
            if (!iter.hasNext()) {
                break;
            }
            builder.append(delimiter);
        }
        return builder.toString();
    }

    public static double Floor(double v) {
        return Math.floor(v);
    }

    public static double Ceiling(double v) {
        return Math.ceil(v);
    }

}
