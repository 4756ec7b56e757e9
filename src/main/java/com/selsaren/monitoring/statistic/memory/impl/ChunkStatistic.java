/*
 * Reuses the default builder and statistic unchanged, except that build yields a ChunkStatistic,
 * so chunk reports keep their own type with the same name, attributes and children.
 */
package com.selsaren.monitoring.statistic.memory.impl;

import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;

/**
 * Memory statistic of a chunk.
 */
public class ChunkStatistic extends DefaultMemoryStatistic {

	protected ChunkStatistic(final Builder builder) {
		super(builder);
	}

	/** Builder of {@link ChunkStatistic}. */
	public static class Builder extends DefaultMemoryStatistic.Builder {

		@Override
		public IMemoryStatistic build() {
			return new ChunkStatistic(this);
		}
	}
}
