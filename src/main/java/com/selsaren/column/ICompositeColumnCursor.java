package com.selsaren.column;

/**
 * A cursor over the rows of a {@link ICompositeColumn}.
 */
public interface ICompositeColumnCursor {
}
