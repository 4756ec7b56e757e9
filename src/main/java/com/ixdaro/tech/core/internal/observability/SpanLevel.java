package com.ixdaro.tech.core.internal.observability;

import java.util.function.Predicate;

import lombok.RequiredArgsConstructor;

/**
 * Decides, per caller, whether a span is created.
 */
@RequiredArgsConstructor
public final class SpanLevel {

	/** Tells the callers that create spans. */
	private final Predicate<Object> filter;

	/**
	 * @return the level under which no span is created
	 */
	public static SpanLevel createNone() {
		return new SpanLevel(caller -> false);
	}

	/**
	 * @param caller the object that would create the span
	 * @return whether it creates it
	 */
	public boolean shouldCreateSpan(final Object caller) {
		return this.filter.test(caller);
	}
}
