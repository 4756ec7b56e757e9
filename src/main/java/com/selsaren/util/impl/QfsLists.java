package com.selsaren.util.impl;

import java.util.List;

/**
 * Utilities on lists.
 */
public final class QfsLists {

	private QfsLists() {}

	/**
	 * @return the last element of the list, null if it is empty
	 */
	public static <T> T getLast(final List<T> list) {
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
