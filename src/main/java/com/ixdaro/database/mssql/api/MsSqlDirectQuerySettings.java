package com.ixdaro.database.mssql.api;

import com.ixdaro.annotations.DeprecatedApi;
import com.ixdaro.database.commons.api.settings.IDirectQueryBaseSettings;
import com.ixdaro.database.commons.api.settings.IDirectQueryEmulatedVectorSettings;
import com.ixdaro.database.commons.internal.query.DatabaseQueryUtil;
import com.ixdaro.database.commons.internal.settings.DirectQueryBaseSettings;
import com.ixdaro.database.commons.internal.settings.DirectQueryEmulatedVectorSettings;
import com.ixdaro.database.mssql.internal.settings.SettingsUtil;
import com.ixdaro.database.transactsql.internal.ITransactSqlDirectQuerySettings;

import java.time.Duration;

/**
 * Settings of a DirectQuery that operates with a MS SQL Server database.
 */
public final class MsSqlDirectQuerySettings implements ITransactSqlDirectQuerySettings {

    private final Duration externalDatabaseQueryTimeout;

    private final int maxSubQueriesAllowedInMultiStepsQuery;

    private final IDirectQueryBaseSettings.GetByKeyBehavior getByKeyBehavior;

    private final boolean useAutoVectorizer;

    private final String autoVectorizerDelimiter;

    private final int minThresholdForAutoVectorizer;

    /**
     * Return settings with default values.
     *
     * @return default settings
     */
    public static MsSqlDirectQuerySettings defaults() {
        // Returns a new instance on each call, equal to any other defaults() result.
        return builder().build();
    }

    /**
     * Creates settings from old settings, solely for compatibility with legacy settings.
     *
     * @return settings
     */
    @Deprecated(since = "6.0.6", forRemoval = true)
    @DeprecatedApi(forRemoval = "6.1.0")
    public static MsSqlDirectQuerySettings createSettingsFromLegacy() {
        final DirectQueryBaseSettings baseSettings = DirectQueryBaseSettings.createSettingsFromLegacy();
        final DirectQueryEmulatedVectorSettings emulatedVectorSettings= DirectQueryEmulatedVectorSettings.createSettingsFromLegacy();
        // Starts from the defaults and then overlays the values read from the legacy base and
        // emulated vector settings, so any field those do not cover keeps its default.
        return SettingsUtil.updateSettings(MsSqlDirectQuerySettings.defaults(), baseSettings, emulatedVectorSettings);
    }

    private static Duration defaultExternalDatabaseQueryTimeout() {
        // Shared with the base settings, so an unset timeout matches the common default rather
        // than a SQL Server specific one.
        return IDirectQueryBaseSettings.DEFAULT_EXTERNAL_DATABASE_QUERY_TIMEOUT;
    }

    private static int defaultMaxSubQueriesAllowedInMultiStepsQuery() {
        // Used by build() whenever maxSubQueriesAllowedInMultiStepsQuery was not set.
        return DirectQueryBaseSettings.DEFAULT_MAX_SUB_QUERIES_ALLOWED_IN_MULTI_STEPS_QUERY;
    }

    private static IDirectQueryBaseSettings.GetByKeyBehavior defaultGetByKeyBehavior() {
        return IDirectQueryBaseSettings.DEFAULT_GET_BY_KEY_QUERY_BEHAVIOR;
    }

    private static boolean defaultUseAutoVectorizer() {
        return false;
    }

    private static String defaultAutoVectorizerDelimiter() {
        return "";
    }

    private static int defaultMinThresholdForAutoVectorizer() {
        // Used by build() whenever minThresholdForAutoVectorizer was not set.
        return IDirectQueryEmulatedVectorSettings.DEFAULT_MIN_THRESHOLD_FOR_AUTO_VECTORIZER;
    }

    /**
     * Creates the settings. Through the builder, all fields are optional and will assume a
     * default value if unspecified:
     * <dl>
     * <dt>{@code externalDatabaseQueryTimeout}</dt>
     * <dd>
     *   Maximum time given to execute queries on the database. If a value is not specified,
     *   then the value is set to
     *   {@link IDirectQueryBaseSettings#DEFAULT_EXTERNAL_DATABASE_QUERY_TIMEOUT DEFAULT_EXTERNAL_DATABASE_QUERY_TIMEOUT}.
     * </dd>
     *
     * <dt>{@code maxSubQueriesAllowedInMultiStepsQuery}</dt>
     * <dd>
     *   Maximum number of allowed steps in a multi-step query.
     * </dd>
     *
     * <dt>{@code getByKeyBehavior}</dt>
     * <dd>
     *   The specific behavior to adopt when performing a getByKey query.
     * </dd>
     *
     * <dt>{@code useAutoVectorizer}</dt>
     * <dd>
     *   Whether to enable the auto vectorizer.
     * </dd>
     *
     * <dt>autoVectorizerDelimiter</dt>
     * <dd>
     *   A suffix which determines if a branch is eligible for vectorization.
     * </dd>
     *
     * <dt>{@code minThresholdForAutoVectorizer}</dt>
     * <dd>
     *   Minimum number of branches to which applying auto-vectorization is beneficial.
     * </dd>
     * </dl>
     *
     * @param externalDatabaseQueryTimeout the timeout on a database query
     * @param maxSubQueriesAllowedInMultiStepsQuery maximum number of allowed steps in a multi-step
     * query
     * @param getByKeyBehavior the behavior to adopt for getByKey queries
     * @param useAutoVectorizer whether to use the auto vectorizer or not
     * @param autoVectorizerDelimiter which branches to include in the auto vectorizer
     * @param minThresholdForAutoVectorizer minimum number of branches to which auto vectorizing could
     * be beneficial
     */
    MsSqlDirectQuerySettings(
        Duration externalDatabaseQueryTimeout,
        int maxSubQueriesAllowedInMultiStepsQuery,
        IDirectQueryBaseSettings.GetByKeyBehavior getByKeyBehavior,
        boolean useAutoVectorizer,
        String autoVectorizerDelimiter,
        int minThresholdForAutoVectorizer
    ) {
        this.externalDatabaseQueryTimeout = externalDatabaseQueryTimeout;
        this.maxSubQueriesAllowedInMultiStepsQuery = maxSubQueriesAllowedInMultiStepsQuery;
        this.getByKeyBehavior = getByKeyBehavior;
        this.useAutoVectorizer = useAutoVectorizer;
        this.autoVectorizerDelimiter = autoVectorizerDelimiter;
        this.minThresholdForAutoVectorizer = minThresholdForAutoVectorizer;
    }

    /**
     * Creates a new builder with all default values set. Note that use of
     * {@link MsSqlDirectQuerySettingsBuilder#build() build} immediately
     * after creating the builder is equivalent to {@link #defaults()}.
     *
     * @return a new builder with default values
     */
    public static MsSqlDirectQuerySettingsBuilder builder() {
        return new MsSqlDirectQuerySettingsBuilder();
    }

    /**
     * Creates a builder initialized with the contents of this object.
     * The builder may be used to return a copy with a number of fields modified.
     *
     * @return a builder with the same values by default
     */
    public MsSqlDirectQuerySettingsBuilder toBuilder() {
        // Every value passes through its setter, so the copy marks all fields as set and never
        // falls back to a default, and the timeout is validated again.
        return new MsSqlDirectQuerySettingsBuilder()
            .externalDatabaseQueryTimeout(this.externalDatabaseQueryTimeout)
            .maxSubQueriesAllowedInMultiStepsQuery(this.maxSubQueriesAllowedInMultiStepsQuery)
            .getByKeyBehavior(this.getByKeyBehavior)
            .useAutoVectorizer(this.useAutoVectorizer)
            .autoVectorizerDelimiter(this.autoVectorizerDelimiter)
            .minThresholdForAutoVectorizer(this.minThresholdForAutoVectorizer);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MsSqlDirectQuerySettings other)) {
            return false;
        }
        // Primitive fields are compared first since they are the cheapest checks. The class is
        // final, so instanceof also means the exact same class.
        if (maxSubQueriesAllowedInMultiStepsQuery() != other.maxSubQueriesAllowedInMultiStepsQuery()) {
            return false;
        }
        if (useAutoVectorizer() != other.useAutoVectorizer()) {
            return false;
        }
        if (minThresholdForAutoVectorizer() != other.minThresholdForAutoVectorizer()) {
            return false;
        }
        final Object thisTimeout = externalDatabaseQueryTimeout();
        final Object otherTimeout = other.externalDatabaseQueryTimeout();
        // Timeout, behavior and delimiter may be null when set explicitly to null, so these
        // comparisons treat two nulls as equal.
        if (thisTimeout == null ? otherTimeout != null : !thisTimeout.equals(otherTimeout)) {
            return false;
        }
        final Object thisBehavior = getByKeyBehavior();
        final Object otherBehavior = other.getByKeyBehavior();
        if (thisBehavior == null ? otherBehavior != null : !thisBehavior.equals(otherBehavior)) {
            return false;
        }
        final Object thisDelimiter = autoVectorizerDelimiter();
        final Object otherDelimiter = other.autoVectorizerDelimiter();
        if (thisDelimiter == null ? otherDelimiter != null : !thisDelimiter.equals(otherDelimiter)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal settings hash alike. With defaults, the
        // first two steps give 1 * 59 + 500 = 559, then 559 * 59 + 97 = 33078 for false. Int
        // overflow in later steps wraps around, which keeps the result deterministic.
        final int prime = 59;
        int result = 1;
        result = result * prime + maxSubQueriesAllowedInMultiStepsQuery();
        // True and false map to distinct constants so the flag changes the hash.
        result = result * prime + (useAutoVectorizer() ? 79 : 97);
        result = result * prime + minThresholdForAutoVectorizer();
        final Object timeout = externalDatabaseQueryTimeout();
        // Null fields contribute 43 rather than throwing.
        result = result * prime + (timeout == null ? 43 : timeout.hashCode());
        final Object behavior = getByKeyBehavior();
        result = result * prime + (behavior == null ? 43 : behavior.hashCode());
        final Object delimiter = autoVectorizerDelimiter();
        result = result * prime + (delimiter == null ? 43 : delimiter.hashCode());
        return result;
    }

    @Override
    public Duration externalDatabaseQueryTimeout() {
        return this.externalDatabaseQueryTimeout;
    }

    @Override
    public int maxSubQueriesAllowedInMultiStepsQuery() {
        return this.maxSubQueriesAllowedInMultiStepsQuery;
    }

    @Override
    public IDirectQueryBaseSettings.GetByKeyBehavior getByKeyBehavior() {
        return this.getByKeyBehavior;
    }

    @Override
    public boolean useAutoVectorizer() {
        return this.useAutoVectorizer;
    }

    @Override
    public String autoVectorizerDelimiter() {
        return this.autoVectorizerDelimiter;
    }

    @Override
    public int minThresholdForAutoVectorizer() {
        return this.minThresholdForAutoVectorizer;
    }

    /**
     * Builder for objects of type {@link MsSqlDirectQuerySettings}.
     */
    public static class MsSqlDirectQuerySettingsBuilder {
        /**
         * Each field has a "Set" flag so that an explicit value equal to the Java default (0,
         * false or null) is kept by build() instead of being replaced by the class default. For
         * example, maxSubQueriesAllowedInMultiStepsQuery(0) builds with 0, not 500.
         */
        private boolean maxSubQueriesAllowedInMultiStepsQuerySet;
        private int maxSubQueriesAllowedInMultiStepsQueryValue;
        private boolean getByKeyBehaviorSet;
        private IDirectQueryBaseSettings.GetByKeyBehavior getByKeyBehaviorValue;
        private boolean useAutoVectorizerSet;
        private boolean useAutoVectorizerValue;
        private boolean autoVectorizerDelimiterSet;
        private String autoVectorizerDelimiterValue;
        private boolean minThresholdForAutoVectorizerSet;
        private int minThresholdForAutoVectorizerValue;
        /**
         * Only toString shows this initial value; build() uses
         * defaultExternalDatabaseQueryTimeout() instead whenever the timeout setter was never
         * called.
         */
        private Duration externalDatabaseQueryTimeoutValue = DatabaseQueryUtil.DEFAULT_EXTERNAL_DATABASE_QUERY_TIMEOUT_LIMIT;
        private boolean externalDatabaseQueryTimeoutSet = false;

        /**
         * Sets the timeout on a database query, after validating it.
         *
         * @param externalDatabaseQueryTimeout the timeout
         * @return this builder
         */
        public MsSqlDirectQuerySettingsBuilder externalDatabaseQueryTimeout(
                Duration externalDatabaseQueryTimeout) {
            // Validation runs before any field changes, so if it throws, the builder keeps its
            // previous timeout and flag. This is the only setter that checks its argument.
            DirectQueryBaseSettings.DirectQueryBaseSettingsBuilder.validateExternalDatabaseQueryTimeout(externalDatabaseQueryTimeout);
            this.externalDatabaseQueryTimeoutValue = externalDatabaseQueryTimeout;
            this.externalDatabaseQueryTimeoutSet = true;
            return this;
        }

        /**
         * Package-private, so callers outside the package obtain builders only through builder()
         * or toBuilder().
         */
        MsSqlDirectQuerySettingsBuilder() {}

        public MsSqlDirectQuerySettingsBuilder maxSubQueriesAllowedInMultiStepsQuery(
                int maxSubQueriesAllowedInMultiStepsQuery) {
            this.maxSubQueriesAllowedInMultiStepsQueryValue = maxSubQueriesAllowedInMultiStepsQuery;
            this.maxSubQueriesAllowedInMultiStepsQuerySet = true;
            return this;
        }

        public MsSqlDirectQuerySettingsBuilder getByKeyBehavior(
                IDirectQueryBaseSettings.GetByKeyBehavior getByKeyBehavior) {
            this.getByKeyBehaviorValue = getByKeyBehavior;
            this.getByKeyBehaviorSet = true;
            return this;
        }

        public MsSqlDirectQuerySettingsBuilder useAutoVectorizer(boolean useAutoVectorizer) {
            this.useAutoVectorizerValue = useAutoVectorizer;
            this.useAutoVectorizerSet = true;
            return this;
        }

        public MsSqlDirectQuerySettingsBuilder autoVectorizerDelimiter(String autoVectorizerDelimiter) {
            this.autoVectorizerDelimiterValue = autoVectorizerDelimiter;
            this.autoVectorizerDelimiterSet = true;
            return this;
        }

        public MsSqlDirectQuerySettingsBuilder minThresholdForAutoVectorizer(int minThresholdForAutoVectorizer) {
            this.minThresholdForAutoVectorizerValue = minThresholdForAutoVectorizer;
            this.minThresholdForAutoVectorizerSet = true;
            return this;
        }

        /**
         * Builds the settings, using the default value of every field that was not set.
         *
         * @return the settings
         */
        public MsSqlDirectQuerySettings build() {
            // Each field takes the stored value only if its setter was called. A null passed
            // explicitly to an object setter therefore reaches the settings as null.
            Duration externalDatabaseQueryTimeout = this.externalDatabaseQueryTimeoutValue;
            if (!this.externalDatabaseQueryTimeoutSet) {
                externalDatabaseQueryTimeout = MsSqlDirectQuerySettings.defaultExternalDatabaseQueryTimeout();
            }
            int maxSubQueriesAllowedInMultiStepsQuery = this.maxSubQueriesAllowedInMultiStepsQueryValue;
            if (!this.maxSubQueriesAllowedInMultiStepsQuerySet) {
                maxSubQueriesAllowedInMultiStepsQuery = MsSqlDirectQuerySettings.defaultMaxSubQueriesAllowedInMultiStepsQuery();
            }
            IDirectQueryBaseSettings.GetByKeyBehavior getByKeyBehavior = this.getByKeyBehaviorValue;
            if (!this.getByKeyBehaviorSet) {
                getByKeyBehavior = MsSqlDirectQuerySettings.defaultGetByKeyBehavior();
            }
            boolean useAutoVectorizer = this.useAutoVectorizerValue;
            if (!this.useAutoVectorizerSet) {
                useAutoVectorizer = MsSqlDirectQuerySettings.defaultUseAutoVectorizer();
            }
            String autoVectorizerDelimiter = this.autoVectorizerDelimiterValue;
            if (!this.autoVectorizerDelimiterSet) {
                autoVectorizerDelimiter = MsSqlDirectQuerySettings.defaultAutoVectorizerDelimiter();
            }
            int minThresholdForAutoVectorizer = this.minThresholdForAutoVectorizerValue;
            if (!this.minThresholdForAutoVectorizerSet) {
                minThresholdForAutoVectorizer = MsSqlDirectQuerySettings.defaultMinThresholdForAutoVectorizer();
            }
            return new MsSqlDirectQuerySettings(
                externalDatabaseQueryTimeout,
                maxSubQueriesAllowedInMultiStepsQuery,
                getByKeyBehavior,
                useAutoVectorizer,
                autoVectorizerDelimiter,
                minThresholdForAutoVectorizer);
        }

        @Override
        public String toString() {
            // Prints the raw stored values, including those that build() would replace with
            // defaults because their flag is unset.
            return "MsSqlDirectQuerySettings.MsSqlDirectQuerySettingsBuilder(externalDatabaseQueryTimeout$value="
                + this.externalDatabaseQueryTimeoutValue + ", maxSubQueriesAllowedInMultiStepsQuery$value="
                + this.maxSubQueriesAllowedInMultiStepsQueryValue + ", getByKeyBehavior$value="
                + this.getByKeyBehaviorValue + ", useAutoVectorizer$value=" + this.useAutoVectorizerValue
                + ", autoVectorizerDelimiter$value=" + this.autoVectorizerDelimiterValue
                + ", minThresholdForAutoVectorizer$value=" + this.minThresholdForAutoVectorizerValue + ")";
        }
    }

}
