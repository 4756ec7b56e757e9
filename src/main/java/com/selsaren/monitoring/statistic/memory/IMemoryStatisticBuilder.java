/*
 * Declares a fluent builder: each with-method returns the builder so calls chain, and build turns
 * the gathered name, attributes, creator classes and children into a statistic.
 */
package com.selsaren.monitoring.statistic.memory;

/**
 * Builder of {@link IMemoryStatistic}.
 */
public interface IMemoryStatisticBuilder {

	IMemoryStatisticBuilder withName(String name);

	IMemoryStatisticBuilder withAttribute(String name, Object value);

	IMemoryStatisticBuilder withCreatorClasses(Class<?>... creatorClasses);

	IMemoryStatisticBuilder withChild(IMemoryStatistic child);

	IMemoryStatisticBuilder withChildren(IMemoryStatistic... children);

	IMemoryStatistic build();
}
