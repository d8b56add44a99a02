package pt.bratevex.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as text in one pattern, to the second, in the default time zone.
 */
public class DateUtils {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String dateToString(Date date) {
		return new SimpleDateFormat(PATTERN).format(date);
	}

	public static Date stringToDate(String text) throws ParseException {
		return new SimpleDateFormat(PATTERN).parse(text);
	}
}
