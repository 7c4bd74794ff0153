/*
 * Converts between UTC epoch seconds and a scale offset by TT−UTC, using a table of leap-second
 * steps. The static block fills the table in date order when the class loads. addLeapSecond
 * requires each new threshold to exceed the previous one, and leapSecondsAt scans the table from
 * newest to oldest. now, toUtc and fromUtc each add or subtract the offset found for the time they
 * are given.
 */
package syvidor;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Time conversions between UTC and a leap-second-adjusted time scale.
 */
public class TimeSource
{
    private static final
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("u MMM d", Locale.US); 

    /**
     * This list must be declared above the static block, because static initializers run in
     * textual order; otherwise addLeapSecond would find it null.
     */
    private static final List  leapTable =
        new ArrayList();


    ////
    //// Construction.
    ////
    
    private
    TimeSource()
    {
    }
    
    
    ////
    //// Operations.
    ////
    
    public static final double
    now()
    {
        double tUTC = 0.001 * System.currentTimeMillis();
        return tUTC + leapSecondsAt(tUTC);
    }

    // Remove the leap-second offset, giving UTC.
    public static final double
    toUtc(double t)
    {
        // The offset is looked up at t itself, not at the resulting UTC value.
        return t - leapSecondsAt(t);
    }

    public static final double
    fromUtc(double utc)
    {
        return utc + leapSecondsAt(utc);
    }

    // Convert a Julian date to seconds since 1/1/1970.
    public static final double
    jdToSeconds(double jd)
    {
        // The offset 2440587.5 is the Julian date at the 1970 epoch. Example: jd 2440588.5 gives
        // 86400 seconds.
        return (jd - 2440587.5) * 24.0 * 60.0 * 60.0;
    }

    // Convert a modified Julian date (mjd = JD - 2400000.5) to seconds
    // since 1/1/1970.
    public static final double
    mjdToSeconds(double mjd)
    {
        // Example: mjd 40587 is jd 2440587.5, which gives 0 seconds.
        return jdToSeconds(mjd + 2400000.5);
    }
    
    
    ////
    //// Utilities.
    ////
    
    private static void
    addLeapSecond(String dateString, double taiMinusUtc)
    {
        // Adding 32.184 turns the given TAI−UTC value into the TT−UTC offset stored in the table.
        double ttMinusUtc = taiMinusUtc + 32.184;
        LocalDate localDate =  LocalDate.parse(dateString, formatter);
        double t2 = localDate.toEpochSecond(LocalTime.MIDNIGHT, ZoneOffset.UTC);
        // For the first entry, t1 is ttMinusUtc − 1, so the threshold becomes midnight +
        // ttMinusUtc. Example: 1972 Jan 1 gives 63072000 + 42.184. Each later threshold adds the
        // previous offset + 1 instead: 1972 Jul 1 gives 78796800 + 43.184.
        double t1 = leapTable.size() > 0 ? ((LeapEntry) leapTable.get(leapTable.size() - 1)).offset : ttMinusUtc - 1.0;
        t2 += (t1 + 1.0);
        // The assertion is checked only when assertions are enabled. It requires the thresholds to
        // rise strictly.
        assert leapTable.isEmpty() || t2 > ((LeapEntry) leapTable.get(leapTable.size() - 1)).threshold;
        leapTable.add(new LeapEntry(t2, ttMinusUtc));
    }
    
    private static double
    leapSecondsAt(double timeUTC)
    {
        // Returns the offset of the latest entry whose threshold is not after the given time.
        for (int i = leapTable.size(); --i >= 0;)
            if (timeUTC >= ((LeapEntry) leapTable.get(i)).threshold)
                return ((LeapEntry) leapTable.get(i)).offset;
        // Times before the first threshold get one second less than the first entry's offset.
        return ((LeapEntry) leapTable.get(0)).offset - 1.0;
    }

    
    ////
    //// Leap Table.
    ////

    static {
        addLeapSecond("1972 Jan 1", 10.0);
        addLeapSecond("1972 Jul 1", 11.0);
        addLeapSecond("1973 Jan 1", 12.0);
        addLeapSecond("1974 Jan 1", 13.0);
        addLeapSecond("1975 Jan 1", 14.0);
        addLeapSecond("1976 Jan 1", 15.0);
        addLeapSecond("1977 Jan 1", 16.0);
        addLeapSecond("1978 Jan 1", 17.0);
        addLeapSecond("1979 Jan 1", 18.0);
        addLeapSecond("1980 Jan 1", 19.0);
        addLeapSecond("1981 Jul 1", 20.0);
        addLeapSecond("1982 Jul 1", 21.0);
        addLeapSecond("1983 Jul 1", 22.0);
        addLeapSecond("1985 Jul 1", 23.0);
        addLeapSecond("1988 Jan 1", 24.0);
        addLeapSecond("1990 Jan 1", 25.0);
        addLeapSecond("1991 Jan 1", 26.0);
        addLeapSecond("1992 Jul 1", 27.0);
        addLeapSecond("1993 Jul 1", 28.0);
        addLeapSecond("1994 Jul 1", 29.0);
        addLeapSecond("1996 Jan 1", 30.0);
        addLeapSecond("1997 Jul 1", 31.0);
        addLeapSecond("1999 Jan 1", 32.0);
        addLeapSecond("2006 Jan 1", 33.0);
        addLeapSecond("2009 Jan 1", 34.0);
        addLeapSecond("2012 Jul 1", 35.0);
        addLeapSecond("2015 Jul 1", 36.0);
        addLeapSecond("2017 Jan 1", 37.0);
    }
    
}
