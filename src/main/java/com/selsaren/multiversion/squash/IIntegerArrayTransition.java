package com.selsaren.multiversion.squash;

/**
 * The changes of an integer array from its base.
 */
public interface IIntegerArrayTransition {
}
