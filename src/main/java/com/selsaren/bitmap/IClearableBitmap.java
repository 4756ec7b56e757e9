package com.selsaren.bitmap;

/**
 * A bitmap that can be emptied, to be filled again.
 */
public interface IClearableBitmap extends IBitmap {
}
