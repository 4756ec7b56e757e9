/*
 * Lists the parser classes for the IParser plugin. When Registry loads this contributor through
 * ServiceLoader, it creates each class through its no-arg constructor and adds it under its key().
 * Because the plugin keeps the first value for a key, each class here needs a distinct key.
 */
package com.ixdaro.tech.core.internal.format.impl;

import com.ixdaro.tech.core.api.format.IParser;
import com.ixdaro.tech.core.internal.contributions.IPluginValueContribution;
import com.ixdaro.tech.core.internal.contributions.IRegistryContributor;
import com.ixdaro.tech.core.internal.contributions.impl.PluginValueContribution;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Contributes the parsers to the {@link IParser} plugin.
 */
public class ParserContributions implements IRegistryContributor {

  @Override
  public Set<IPluginValueContribution> getPluginValueContributions() {
    // Each class needs a public no-arg constructor, because a failed reflective creation aborts
    // the whole registry load. These instances are the base values from which
    // VariableExtendedPlugin derives patterned variants through their String constructors. If two
    // classes gave the same key, which one is kept would depend on the set's iteration order.
    return Stream.of(
            ScalarParser.StringParser.class, ScalarParser.IntParser.class,
            ScalarParser.ShortParser.class, ScalarParser.LongParser.class,
            ScalarParser.DoubleParser.class, ScalarParser.FloatParser.class,
            ScalarParser.BooleanParser.class,
            TemporalParser.DateParser.class, TemporalParser.FastLocalDateParser.class,
            TemporalParser.LocalDateParser.class, TemporalParser.LocalTimeParser.class,
            TemporalParser.LocalDateTimeParser.class, TemporalParser.ZonedDateTimeParser.class,
            TemporalParser.InstantParser.class,
            VectorParsers.DoubleVectorParser.class, VectorParsers.FloatVectorParser.class,
            VectorParsers.IntVectorParser.class, VectorParsers.LongVectorParser.class,
            VectorParsers.StringVectorParser.class, VectorParsers.BooleanVectorParser.class,
            VectorParsers.VectorParser.class)
        .map(parser -> new PluginValueContribution(IParser.class, parser))
        .collect(Collectors.toSet());
  }
}
