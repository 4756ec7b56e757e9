package com.ixdaro.tech.core.api.util;

import lombok.Value;

/**
 * Immutable {@link IPair}, equal to any pair holding equal values.
 *
 * @param <L> type of the left value
 * @param <R> type of the right value
 */
@Value
public class Pair<L, R> implements IPair<L, R> {

  L left;
  R right;
}
