/*
 * Converts a Calendar's Gregorian day to the Islamic calendar with Joda-Time and names the month
 * from MONTHS.
 */
package mad.rr.hijricalendar;

import java.util.Calendar;

import org.joda.time.LocalDate;
import org.joda.time.chrono.IslamicChronology;

/** Turns a Gregorian day into its Hijri date text, "day-MonthName-year" (e.g. "5-Rajab-1446"). */
public class HijriCalendarDate {

	static final String[] MONTHS = { "Muharram", "Safar", "Rabiul Awwal", "Rabiul Akhir",
			"Jumadal Ula", "Jumadal Akhira", "Rajab", "Shaaban", "Ramadhan", "Shawwal",
			"Dhulqaada", "Dhulhijja" };

	public static String getDate(Calendar calendar) {
		// Calendar months count from 0 and Joda's from 1, hence the +1; only the date is taken,
		// and the time of day is dropped.
		LocalDate gregorian = new LocalDate(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		LocalDate hijri = new LocalDate(gregorian.toDateTimeAtStartOfDay(), IslamicChronology.getInstance());
		// Joda's Islamic months run 1 to 12, so month 7 reads MONTHS[6], "Rajab".
		return hijri.getDayOfMonth() + "-" + MONTHS[hijri.getMonthOfYear() - 1] + "-"
				+ hijri.getYear();
	}
}
