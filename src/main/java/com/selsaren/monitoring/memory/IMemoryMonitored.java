package com.selsaren.monitoring.memory;

import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;

/**
 * An object reporting the memory it uses.
 */
public interface IMemoryMonitored {

	IMemoryStatistic getMemoryStatistic();
}
