package com.ixdaro.tech.core.api.query;

/**
 * A query.
 *
 * @param <T> type of the query result
 */
public interface IQuery<T> {
}
