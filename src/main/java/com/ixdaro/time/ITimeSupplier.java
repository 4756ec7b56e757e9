package com.ixdaro.time;

/**
 * Supplies the current time.
 */
public interface ITimeSupplier {

	/**
	 * @return the current time, in milliseconds since the epoch
	 */
	long currentTimeMillis();
}
