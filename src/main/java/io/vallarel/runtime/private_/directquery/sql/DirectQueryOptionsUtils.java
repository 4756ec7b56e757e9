package io.vallarel.runtime.private_.directquery.sql;

import com.ixdaro.database.api.settings.DiscovererSettings;
import com.ixdaro.database.api.settings.EmulatedTimeTravelDescription;
import com.ixdaro.database.commons.api.settings.IDirectQueryBaseSettings;
import com.ixdaro.database.commons.api.settings.IDirectQueryBaseSettings.GetByKeyBehavior;
import com.ixdaro.database.commons.api.settings.IDirectQueryEmulatedVectorSettings;
import com.ixdaro.database.commons.internal.settings.DirectQueryBaseSettings;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The options of a DirectQuery connection: each option is a constant of one of the nested enums,
 * its key being the constant's name. A parse method gives the default of an absent option.
 */
public final class DirectQueryOptionsUtils {

  private DirectQueryOptionsUtils() {}

  /** @throws IllegalArgumentException if a key is not the name of a constant of the given enums */
  @SafeVarargs
  public static void validateOptions(
      Map<String, String> options, Class<? extends Enum<?>>... optionEnums) {
    final Set<String> known =
        Arrays.stream(optionEnums)
            .flatMap(optionEnum -> Arrays.stream(optionEnum.getEnumConstants()))
            .map(Enum::name)
            .collect(Collectors.toCollection(TreeSet::new));
    final Set<String> unknown = new TreeSet<>(options.keySet());
    unknown.removeAll(known);
    if (!unknown.isEmpty()) {
      throw new IllegalArgumentException("Unknown options " + unknown + ". Known options: " + known);
    }
  }

  private static <T> T parse(
      Map<String, String> options, Enum<?> option, Function<String, T> parser, T defaultValue) {
    final String value = options.get(option.name());
    return value == null ? defaultValue : parser.apply(value);
  }

  /** Options of every DirectQuery connection; timeouts are ISO-8601 durations such as PT30S. */
  public enum BaseOptions {
    EXTERNAL_DATABASE_QUERY_TIMEOUT,
    EXTERNAL_DATABASE_FEEDING_QUERY_TIMEOUT,
    MAX_SUB_QUERIES_ALLOWED_IN_MULTI_STEP_QUERY,
    GET_BY_KEY_BEHAVIOR,
    USE_CLUSTERING_FIELDS;

    public static Duration parseExternalDatabaseQueryTimeout(Map<String, String> options) {
      return parseTimeout(options, EXTERNAL_DATABASE_QUERY_TIMEOUT);
    }

    public static Duration parseExternalDatabaseFeedingQueryTimeout(Map<String, String> options) {
      return parseTimeout(options, EXTERNAL_DATABASE_FEEDING_QUERY_TIMEOUT);
    }

    private static Duration parseTimeout(Map<String, String> options, BaseOptions option) {
      return parse(options, option, Duration::parse, IDirectQueryBaseSettings.DEFAULT_EXTERNAL_DATABASE_QUERY_TIMEOUT);
    }

    public static int parseMaxSubQueriesAllowedInMultiStepQuery(Map<String, String> options) {
      return parse(
          options,
          MAX_SUB_QUERIES_ALLOWED_IN_MULTI_STEP_QUERY,
          Integer::valueOf,
          DirectQueryBaseSettings.DEFAULT_MAX_SUB_QUERIES_ALLOWED_IN_MULTI_STEPS_QUERY);
    }

    public static int parseMaxSubQueriesAllowedInMultiStepsQuery(Map<String, String> options) {
      return parseMaxSubQueriesAllowedInMultiStepQuery(options);
    }

    public static GetByKeyBehavior parseGetByKeyBehavior(Map<String, String> options) {
      return parse(
          options,
          GET_BY_KEY_BEHAVIOR,
          GetByKeyBehavior::valueOf,
          IDirectQueryBaseSettings.DEFAULT_GET_BY_KEY_QUERY_BEHAVIOR);
    }

    public static boolean parseUseClusteringFields(Map<String, String> options) {
      return parse(options, USE_CLUSTERING_FIELDS, Boolean::parseBoolean, false);
    }
  }

  /** Options of the vectors emulated over databases that have no array type. */
  public enum EmulatedVectorsOptions {
    USE_AUTO_VECTORIZER,
    AUTO_VECTORIZER_DELIMITER,
    MIN_THRESHOLD_FOR_AUTO_VECTORIZER;

    public static boolean parseUseAutoVectorizer(Map<String, String> options) {
      return parse(options, USE_AUTO_VECTORIZER, Boolean::parseBoolean, false);
    }

    public static String parseAutoVectorizerDelimiter(Map<String, String> options) {
      return parse(options, AUTO_VECTORIZER_DELIMITER, Function.identity(), "");
    }

    public static int parseMinThresholdForAutoVectorizer(Map<String, String> options) {
      return parse(options, MIN_THRESHOLD_FOR_AUTO_VECTORIZER, Integer::valueOf,
          IDirectQueryEmulatedVectorSettings.DEFAULT_MIN_THRESHOLD_FOR_AUTO_VECTORIZER);
    }
  }

  /** Options of the discovery of tables; there is none yet. */
  public enum DiscovererOptions {
    ;

    public static DiscovererSettings parseDiscovererOptions(Map<String, String> options) {
      return new DiscovererSettings();
    }
  }

  /** Options of the emulated time travel; there is none yet. */
  public enum EmulatedTimeTravelOptions {
    ;

    public static EmulatedTimeTravelDescription parseEmulatedTimeTravel(Map<String, String> options) {
      return new EmulatedTimeTravelDescription();
    }
  }
}
