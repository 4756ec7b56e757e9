package com.ixdaro.chunks.cells;

/**
 * A cursor over the values of an array.
 */
public interface IArrayCursor {
}
