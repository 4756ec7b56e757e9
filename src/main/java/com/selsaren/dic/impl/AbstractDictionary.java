package com.selsaren.dic.impl;

import com.selsaren.dic.IDictionary;
import com.selsaren.monitoring.statistic.memory.IMemoryStatisticBuilder;
import com.selsaren.monitoring.statistic.memory.impl.DefaultMemoryStatistic;

/**
 * Base of the dictionaries.
 */
public abstract class AbstractDictionary {

	protected AbstractDictionary() {}

	/** @return a builder of the statistic of the dictionary, holding its type and size */
	public static IMemoryStatisticBuilder createDefaultMemoryStatistics(final IDictionary<?> dictionary) {
		return new DefaultMemoryStatistic.Builder().withName("Dictionary")
				.withAttribute("type", dictionary.getType())
				.withAttribute("size", dictionary.size())
				.withCreatorClasses(dictionary.getClass());
	}
}
