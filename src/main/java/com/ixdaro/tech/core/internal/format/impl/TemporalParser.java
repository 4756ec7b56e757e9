/*
 * Parses dates and times with a DateTimeFormatter built from a pattern, then turns the parsed
 * fields into the target type through a per-subclass query. The registry creates each subclass
 * with its no-arg constructor and the default pattern. For a key {type.pattern},
 * VariableExtendedPlugin calls the String constructor where there is one and caches one parser per
 * pattern. Errors from both the formatter and the query become IxdaRoParsingException carrying the
 * pattern.
 */
package com.ixdaro.tech.core.internal.format.impl;

import com.ixdaro.tech.core.api.exceptions.IxdaRoParsingException;
import com.ixdaro.tech.core.api.exceptions.IxdaRoParsingException.ParsingExceptionType;
import com.ixdaro.tech.core.api.format.IParser;
import com.ixdaro.tech.core.internal.registry.impl.VariableExtendedPlugin;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.Date;
import java.util.function.Function;

/**
 * Parser of a date or time with a pattern, one subclass per key. A missing time is midnight; a
 * missing zone is UTC, or the JVM's zone for {@link Date}.
 *
 * @param <T> type of the parsed value
 */
public class TemporalParser<T> implements IParser<T> {

  private final String key;

  private final String pattern;

  private final DateTimeFormatter formatter;

  private final Function<TemporalAccessor, T> query;

  /**
   * @param pattern the pattern of the key, or null for the default one
   */
  protected TemporalParser(final String type, final String defaultPattern,
      final String pattern, final Function<TemporalAccessor, T> query) {
    // The key uses the given pattern rather than the default one. The default instance thus gets
    // the bare type key, and a variant gets the same {type.pattern} key it was looked up with.
    this.key = VariableExtendedPlugin.createVariablePluginKey(type, pattern);
    this.pattern = pattern == null ? defaultPattern : pattern;
    // Defaulting the hour to 0 lets a pattern without hours, such as yyyy-MM-dd, still resolve a
    // time of midnight, so LocalDateTime.from and zoned work on date-only text.
    this.formatter = new DateTimeFormatterBuilder().appendPattern(this.pattern)
        .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
        .toFormatter();
    this.query = query;
  }

  @Override
  public String key() {
    return this.key;
  }

  @Override
  public T parse(final CharSequence input) {
    try {
      // DateTimeParseException extends DateTimeException, so two cases are reported alike: a text
      // that does not match, and a match that lacks a field the query needs, such as a time-only
      // pattern for LocalDate.
      return this.query.apply(this.formatter.parse(input));
    } catch (final DateTimeException e) {
      throw new IxdaRoParsingException(
          "Cannot parse '" + input + "' with the pattern " + this.pattern, e,
          ParsingExceptionType.DATE_FORMAT, this.pattern);
    }
  }

  /**
   * TemporalQueries.zone() falls back to the offset, so text with only +02:00 still sets the zone.
   * The parsed offset is passed as the preferred one, which ofLocal uses only to choose between
   * the two local times of an overlap. The text must give a full date and time, otherwise
   * LocalDateTime.from throws.
   */
  private static ZonedDateTime zoned(final TemporalAccessor parsed, final ZoneId defaultZone) {
    final ZoneId zone = parsed.query(TemporalQueries.zone());
    return ZonedDateTime.ofLocal(LocalDateTime.from(parsed), zone == null ? defaultZone : zone,
        parsed.query(TemporalQueries.offset()));
  }

  public static final class DateParser extends TemporalParser<Date> {
    public DateParser() {
      this(null);
    }

    public DateParser(final String pattern) {
      // Date carries no zone, so text without one is read in the JVM's default zone, and the same
      // text can give different instants on machines with different zones.
      super(DATE, DATE_DEFAULT_PATTERN, pattern,
          t -> Date.from(zoned(t, ZoneId.systemDefault()).toInstant()));
    }
  }

  public static final class LocalDateParser extends TemporalParser<LocalDate> {
    public LocalDateParser() {
      this(null);
    }

    public LocalDateParser(final String pattern) {
      super(LOCAL_DATE, LOCAL_DATE_DEFAULT_PATTERN, pattern, LocalDate::from);
    }
  }

  public static final class FastLocalDateParser extends TemporalParser<LocalDate> {
    public FastLocalDateParser() {
      // There is only a no-arg constructor, so a key with a pattern based on this one finds no
      // variant.
      super(FAST_LOCAL_DATE, FAST_LOCAL_DATE_DEFAULT_PATTERN, null, LocalDate::from);
    }
  }

  public static final class LocalTimeParser extends TemporalParser<LocalTime> {
    public LocalTimeParser() {
      this(null);
    }

    public LocalTimeParser(final String pattern) {
      super(LOCAL_TIME, LOCAL_TIME_DEFAULT_PATTERN, pattern, LocalTime::from);
    }
  }

  public static final class LocalDateTimeParser extends TemporalParser<LocalDateTime> {
    public LocalDateTimeParser() {
      this(null);
    }

    public LocalDateTimeParser(final String pattern) {
      super(LOCAL_DATE_TIME, LOCAL_DATE_TIME_DEFAULT_PATTERN, pattern, LocalDateTime::from);
    }
  }

  public static final class ZonedDateTimeParser extends TemporalParser<ZonedDateTime> {
    public ZonedDateTimeParser() {
      this(null);
    }

    public ZonedDateTimeParser(final String pattern) {
      // Text parsed without a zone or offset is read as UTC, so a local 10:00 becomes 10:00Z.
      super(ZONED_DATE_TIME, ZONED_DATE_TIME_DEFAULT_PATTERN, pattern, t -> zoned(t, ZoneOffset.UTC));
    }
  }

  public static final class InstantParser extends TemporalParser<Instant> {
    public InstantParser() {
      this(null);
    }

    public InstantParser(final String pattern) {
      // Text without a zone or offset is taken as UTC before it is converted to an instant.
      super(INSTANT, INSTANT_DEFAULT_PATTERN, pattern, t -> zoned(t, ZoneOffset.UTC).toInstant());
    }
  }
}
