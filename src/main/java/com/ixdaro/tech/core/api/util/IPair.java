package com.ixdaro.tech.core.api.util;

/**
 * Two values held together.
 *
 * @param <L> type of the left value
 * @param <R> type of the right value
 */
public interface IPair<L, R> {
}
