package syvidor;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Locale;

/**
 * Shows a simulation time (seconds since 1970 on the TimeSource.now() scale) as a calendar date and
 * time in one of the TimeScale scales, with java.time patterns, and reads such text back.
 */
public class TimeFormat extends UnitConverter
{
	/** The TimeScale the date is shown in. */
	public final int scale;
	private final String datePattern;
	private final String timePattern;
	private final DateTimeFormatter formatter;
	private final DateTimeFormatter parser;

	public TimeFormat(int scale, String datePattern, String timePattern)
	{
		// The symbol is "UT" for universal time, empty for local time and "TT" for every other
		// scale.
		super(scale == TimeScale.UNIVERSAL_TIME ? "UT" : scale == TimeScale.LOCAL_TIME ? "" : "TT", 86400.0, 0);
		this.scale = scale;
		this.datePattern = datePattern;
		this.timePattern = timePattern;
		// The trim leaves no stray space when the date or time pattern is empty.
		String pattern = (datePattern + " " + timePattern).trim();
		// Locale.US keeps month and day names independent of the default locale.
		formatter = DateTimeFormatter.ofPattern(pattern, Locale.US);
		// Reads the date with or without its time of day (missing fields are 0).
		DateTimeFormatterBuilder b = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(datePattern.isEmpty() ? "u.MM.dd" : datePattern);
		// Reading uses a fixed time form, hours then optional minutes, seconds and milliseconds,
		// whatever timePattern is. Example: "13:05" reads as 13:05:00. The time is read only when
		// a time pattern is set.
		if (!timePattern.isEmpty()) b.optionalStart().appendLiteral(' ').appendPattern("HH[:mm[:ss[.SSS]]]").optionalEnd();
		// Missing time fields default to 0, so a date alone means midnight.
		parser = b.parseDefaulting(ChronoField.HOUR_OF_DAY, 0).parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
			.parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0).toFormatter(Locale.US);
	}

	/** A format in the scale of base with other patterns. */
	public TimeFormat(TimeFormat base, String datePattern, String timePattern) {this(base.scale, datePattern, timePattern);}

	/** @return the date and time of the simulation time t. */
	@Override
	public String format(double t) {return formatter.format(toLocal(t));}

	/** @return the date and time of t; the digits are given by the patterns. */
	@Override
	public String format(double t, int decimals) {return format(t);}

	@Override
	public String convert(double t) {return format(t);}

	/** @return the simulation time of a date text, or NaN if it does not parse. */
	@Override
	public double parse(String text)
	{
		try
		{
			// Any RuntimeException, a parse error or null text alike, is caught below and gives
			// NaN.
			LocalDateTime local = LocalDateTime.parse(text.trim(), parser);
			double seconds;
			// Local time is read in the system zone with the offset of that date. Every other
			// scale is read as UTC.
			if (scale == TimeScale.LOCAL_TIME) seconds = local.atZone(ZoneId.systemDefault()).toEpochSecond();
			else seconds = local.toEpochSecond(ZoneOffset.UTC);
			// toEpochSecond drops the fraction, so the nanoseconds are added back here.
			seconds += local.getNano() * 1e-9;
			// Barycentric time is used as it stands. The other scales are turned from UTC seconds
			// into scene seconds.
			return scale == TimeScale.BARYCENTRIC_TIME ? seconds : TimeSource.fromUtc(seconds);
		}
		catch (RuntimeException e) {return Double.NaN;}
	}

	private LocalDateTime toLocal(double t)
	{
		// The scene keeps TT-like seconds; universal and local time drop the leap seconds and 32.184 s.
		double seconds = scale == TimeScale.BARYCENTRIC_TIME ? t : TimeSource.toUtc(t);
		// Floor rather than a cast, so times before 1970 keep their nanos in 0..999999999.
		// Example: -1.25 gives whole -2 and nanos 750000000.
		long whole = (long) Math.floor(seconds);
		int nanos = (int) Math.round((seconds - whole) * 1e9);
		// Rounding can reach a full second; it is carried into whole.
		if (nanos >= 1000000000) {whole++; nanos -= 1000000000;}
		Instant instant = Instant.ofEpochSecond(whole, nanos);
		// Local time uses the system zone; the other scales are shown in UTC.
		return LocalDateTime.ofInstant(instant, scale == TimeScale.LOCAL_TIME ? ZoneId.systemDefault() : ZoneOffset.UTC);
	}

	@Override
	public String toString() {return "TimeFormat " + scale + " \"" + datePattern + " " + timePattern + "\"";}
}
