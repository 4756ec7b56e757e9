package com.selsaren.multiversion.squash;

/**
 * The changes of a long array from its base.
 */
public interface ILongArrayTransition {
}
