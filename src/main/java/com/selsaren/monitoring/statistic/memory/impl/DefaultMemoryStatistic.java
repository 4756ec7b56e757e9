/*
 * Holds one node of a memory report as plain fields filled from its builder; Lombok's Getter
 * generates the accessors the interface asks for, and ToString prints all four fields. The builder
 * gathers the name, ordered attributes, children and creator classes, then build hands them over.
 */
package com.selsaren.monitoring.statistic.memory.impl;

import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;
import com.selsaren.monitoring.statistic.memory.IMemoryStatisticBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;

/**
 * Default {@link IMemoryStatistic}.
 */
@Getter
@ToString
public class DefaultMemoryStatistic implements IMemoryStatistic {

	protected String name;
	protected final Map<String, Object> attributes;
	protected final List<IMemoryStatistic> children;
	protected final List<Class<?>> creatorClasses;

	/**
	 * Takes the builder's map and lists themselves, not copies: with-calls on the same builder
	 * after build change statistics already built, and several builds from one builder share the
	 * same collections.
	 */
	protected DefaultMemoryStatistic(final Builder builder) {
		this.name = builder.name;
		this.attributes = builder.attributes;
		this.children = builder.children;
		this.creatorClasses = builder.creatorClasses;
	}

	@Override
	public IMemoryStatistic setName(final String name) {
		this.name = name;
		return this;
	}

	/** Builder of {@link DefaultMemoryStatistic}. */
	public static class Builder implements IMemoryStatisticBuilder {

		protected String name;
		/**
		 * Keeps insertion order: a repeated name replaces the value but keeps its first place.
		 */
		protected final Map<String, Object> attributes = new LinkedHashMap<>();
		protected final List<IMemoryStatistic> children = new ArrayList<>();
		protected final List<Class<?>> creatorClasses = new ArrayList<>();

		@Override
		public Builder withName(final String name) {
			this.name = name;
			return this;
		}

		@Override
		public Builder withAttribute(final String name, final Object value) {
			this.attributes.put(name, value);
			return this;
		}

		@Override
		public Builder withCreatorClasses(final Class<?>... creatorClasses) {
			// Appends, so repeated calls add up and duplicates stay.
			this.creatorClasses.addAll(Arrays.asList(creatorClasses));
			return this;
		}

		@Override
		public Builder withChild(final IMemoryStatistic child) {
			this.children.add(child);
			return this;
		}

		@Override
		public Builder withChildren(final IMemoryStatistic... children) {
			this.children.addAll(Arrays.asList(children));
			return this;
		}

		@Override
		public IMemoryStatistic build() {
			return new DefaultMemoryStatistic(this);
		}
	}
}
