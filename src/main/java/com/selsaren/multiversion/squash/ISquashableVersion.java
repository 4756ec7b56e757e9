package com.selsaren.multiversion.squash;

/**
 * A version that can be squashed.
 *
 * @param <V> the type of the versions
 */
public interface ISquashableVersion<V extends ISquashableVersion<V>> {
}
