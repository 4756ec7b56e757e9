package com.selsaren.monitoring.statistic.memory;

import java.util.List;
import java.util.Map;

/**
 * A node of a memory report: a name, attributes and child statistics.
 */
public interface IMemoryStatistic {

	String getName();

	/** @return this statistic, renamed */
	IMemoryStatistic setName(String name);

	Map<String, Object> getAttributes();

	List<IMemoryStatistic> getChildren();
}
