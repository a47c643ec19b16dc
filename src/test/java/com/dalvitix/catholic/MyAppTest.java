/*
 * Tests MyApp's date helpers on strings in the yyyy - MM - dd form. Day and month steps give null
 * rather than leave the current year or parse a bad date. getDate pads month and day to two
 * digits, and convertDateFormat gives an empty string for input that does not match the pattern.
 */
package com.dalvitix.catholic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {
    private static final String DAY = "yyyy - MM - dd";

    @Test
    public void dayAndMonthStepsStopAtTheYearsEnds() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertNull(app.getPrevDay(year + " - 01 - 01", DAY));
        assertNull(app.getNextDay(year + " - 12 - 31", DAY));
        assertNull(app.getPrevMonth(year + " - 01 - 31", DAY));
        assertNull(app.getNextMonth(year + " - 12 - 01", DAY));
        assertEquals(year + " - 03 - 01", app.getPrevDay(year + " - 03 - 02", DAY));
        assertEquals(year + " - 07 - 01", app.getNextDay(year + " - 06 - 30", DAY));
        // A month step keeps the day of the month when the target month has it and otherwise
        // clamps to that month's last day: March 31 plus one month gives April 30.
        assertEquals(year + " - 04 - 30", app.getNextMonth(year + " - 03 - 31", DAY));
        assertEquals(year + " - 11 - 30", app.getPrevMonth(year + " - 12 - 30", DAY));
        assertNull(app.getNextDay("not a date", DAY));
    }

    @Test
    public void getDatePadsAndConvertDateFormatGivesEmptyOnABadDate() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // getDate takes a zero-based month, as Calendar does: 0 gives 01, 8 gives 09 and 11 gives
        // 12.
        assertEquals("2024 - 01 - 05", app.getDate(2024, 0, 5));
        assertEquals("2024 - 09 - 15", app.getDate(2024, 8, 15));
        assertEquals("2024 - 10 - 05", app.getDate(2024, 9, 5));
        assertEquals("2024 - 12 - 25", app.getDate(2024, 11, 25));
        assertEquals("2024-12-25", app.convertDateFormat("2024 - 12 - 25", DAY, "yyyy-MM-dd"));
        assertEquals("", app.convertDateFormat("25.12.2024", DAY, "yyyy-MM-dd"));
    }
}
