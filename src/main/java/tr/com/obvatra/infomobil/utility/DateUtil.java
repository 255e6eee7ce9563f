/*
 * Formats a date as the start or end of its day, in a dashed form or a digits-only form. The time
 * is literal text in each pattern, so the output always reads midnight or 23:59:59 whatever the
 * clock time of the date.
 */
package tr.com.obvatra.infomobil.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	public static final int START_DATE = 1;
	public static final int END_DATE = 2;
	public static final int FORMAT_TYPE_STANDART = 1;
	public static final int FORMAT_TYPE_WITHOUT_SEPERATOR = 2;

	public static String dateAsString(Date date, int dateType, int formateType) {
		SimpleDateFormat startDateFormat;
		SimpleDateFormat endDateFormat;
		if (formateType == FORMAT_TYPE_STANDART) {
			startDateFormat = new SimpleDateFormat("yyyy-MM-dd+00:00:00", Locale.ENGLISH);
			endDateFormat = new SimpleDateFormat("yyyy-MM-dd+23:59:59", Locale.ENGLISH);
		} else {
			startDateFormat = new SimpleDateFormat("yyyyMMdd000000", Locale.ENGLISH);
			endDateFormat = new SimpleDateFormat("yyyyMMdd235959", Locale.ENGLISH);
		}

		if (dateType == START_DATE) {
			return startDateFormat.format(date);
		} else if (dateType == END_DATE) {
			return endDateFormat.format(date);
		} else {
			// Any type other than START_DATE or END_DATE gives null here, unlike the day-offset
			// overload, which treats it as an end date.
			return null;
		}
	}

	public static String dateAsString(int differenceInDay, int dateType,
			int formateType) {
		SimpleDateFormat dateFormat;
		if (formateType == FORMAT_TYPE_STANDART) {
			if (dateType == START_DATE) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd+00:00:00", Locale.ENGLISH);
			} else {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd+23:59:59", Locale.ENGLISH);
			}

		} else {
			if (dateType == START_DATE) {
				dateFormat = new SimpleDateFormat("yyyyMMdd000000", Locale.ENGLISH);
			} else {
				dateFormat = new SimpleDateFormat("yyyyMMdd235959", Locale.ENGLISH);
			}
		}
		Calendar cal = Calendar.getInstance();
		if (dateType == START_DATE) {
			// Only the start is moved back: differenceInDay 7 formats today minus seven days,
			// while any other type formats today with the end pattern.
			cal.add(Calendar.DATE, -differenceInDay);
		}
		String formattedDate = dateFormat.format(cal.getTime());
		return formattedDate;
	}
}
