/*
 * Checks DateUtil.dateAsString in its two forms: from a Date, and from a number of days back from
 * now. START_DATE sets the time to 00:00:00 and END_DATE sets it to 23:59:59. FORMAT_TYPE_STANDART
 * gives yyyy-MM-dd+HH:mm:ss and FORMAT_TYPE_WITHOUT_SEPERATOR gives yyyyMMddHHmmss, and a date
 * type of 3 gives null.
 */
package tr.com.obvatra.infomobil.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest
{
    @Test
    public void bothFormatsFixTheTimeOfDay()
    {
        // A time of 15:30:12 differs from both 00:00:00 and 23:59:59, so the results show that the
        // time is replaced rather than kept.
        Calendar afternoon = new GregorianCalendar(2024, Calendar.MARCH, 5, 15, 30, 12);
        assertEquals("2024-03-05+00:00:00", DateUtil.dateAsString(afternoon.getTime(),
                DateUtil.START_DATE, DateUtil.FORMAT_TYPE_STANDART));
        assertEquals("2024-03-05+23:59:59", DateUtil.dateAsString(afternoon.getTime(),
                DateUtil.END_DATE, DateUtil.FORMAT_TYPE_STANDART));
        assertEquals("20240305000000", DateUtil.dateAsString(afternoon.getTime(),
                DateUtil.START_DATE, DateUtil.FORMAT_TYPE_WITHOUT_SEPERATOR));
        assertEquals("20240305235959", DateUtil.dateAsString(afternoon.getTime(),
                DateUtil.END_DATE, DateUtil.FORMAT_TYPE_WITHOUT_SEPERATOR));
        assertNull(DateUtil.dateAsString(afternoon.getTime(), 3, DateUtil.FORMAT_TYPE_STANDART));

        // The service reads Western digits whatever language the app shows.
        Locale.setDefault(new Locale("ar"));
        try
        {
            assertEquals("2024-03-05+00:00:00", DateUtil.dateAsString(afternoon.getTime(),
                    DateUtil.START_DATE, DateUtil.FORMAT_TYPE_STANDART));
        } finally
        {
            // The default locale is set back to US in finally, so later tests get Western digits
            // even when the assert fails.
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void aDayDifferenceShiftsOnlyTheStart()
    {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // today is formatted before the same Calendar is moved back seven days, so both expected
        // dates come from one reading of the clock.
        Calendar weekAgo = Calendar.getInstance();
        String today = day.format(weekAgo.getTime());
        weekAgo.add(Calendar.DATE, -7);
        // For 7 days, START_DATE gives the date seven days back at 00:00:00, while END_DATE stays
        // on today at 23:59:59.
        assertEquals(day.format(weekAgo.getTime()) + "+00:00:00",
                DateUtil.dateAsString(7, DateUtil.START_DATE, DateUtil.FORMAT_TYPE_STANDART));
        assertEquals(today + "+23:59:59",
                DateUtil.dateAsString(7, DateUtil.END_DATE, DateUtil.FORMAT_TYPE_STANDART));
        assertEquals(today.replace("-", "") + "235959",
                DateUtil.dateAsString(7, DateUtil.END_DATE, DateUtil.FORMAT_TYPE_WITHOUT_SEPERATOR));
    }
}
