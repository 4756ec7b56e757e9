package com.selsaren.dic;

import com.selsaren.pool.ATasksPerNumaNode;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;

/**
 * A dictionary that many threads map into at once.
 *
 * @param <K> type of the keys
 */
public interface IConcurrentDictionary<K> extends IWritableDictionary<K> {

	/** Generator of dictionary ids. */
	LongSupplier ID_GENERATOR = new AtomicLong()::incrementAndGet;

	/**
	 * Maps a key.
	 *
	 * @param mappingAction run when the key is new, may be null
	 * @param requestAction run when the key was already there, may be null
	 * @return the position of the key
	 */
	long map(K key, IDictionaryAction<K> mappingAction, IDictionaryAction<K> requestAction);

	void destroy();

	/** @return the tasks compressing the dictionary, or null if there is none */
	ATasksPerNumaNode compress(boolean destroyOnly);

	int getOrder();

	long getDictionaryId();

	/**
	 * Action run on a key when it is mapped.
	 *
	 * @param <K> type of the keys
	 */
	interface IDictionaryAction<K> {

		void apply(K key, int position);
	}
}
