package com.selsaren.dic.impl;

import com.selsaren.chunk.IChunk;
import com.selsaren.dic.IConcurrentDictionary.IDictionaryAction;
import com.selsaren.memory.impl.ActiveCollector;
import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;
import com.selsaren.monitoring.statistic.memory.impl.DefaultMemoryStatistic;
import com.selsaren.pool.ATasksPerNumaNode;
import com.selsaren.store.Types;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

/**
 * The keys of a Christmas dictionary at one order, and their hash index.
 * <p>
 * The dictionary holds up to {@code 1 << order} keys, at positions given in mapping order by incrementing the size of
 * its owner. The keys are kept in a key chunk, by position, that starts full of the null value. The index is an
 * open-addressing table ({@code 2 << order} slots, linear probing) of longs: the hash of a key in the high 32 bits
 * and its position in the low 32 bits. A slot is {@link #EMPTY}, reserved by a thread mapping a new key (position
 * {@link #PENDING}), published, or abandoned (position {@link #ABANDONED}) by a thread that found the dictionary
 * full. Slots never go back to empty, and the hash stored in each slot lets a larger dictionary rebuild its index
 * without reading the keys.
 * <p>
 * A new key: reserve an empty slot, claim the next position, write the key at that position, publish the slot.
 * Readers that meet a reserved slot of the same hash wait until it is published or abandoned.
 *
 * @param <K> type of the keys
 */
public class InnerChristmasDictionary<K> {

	static final long EMPTY = -1L;
	static final int PENDING = -2;
	static final int ABANDONED = -3;
	/** Position returned when the dictionary is full. */
	private static final int FULL = -1;

	protected final AChristmasDictionary<K> owner;
	protected final int order;
	protected final int type;
	protected final IChunk<K> keys;
	protected final AtomicLongArray index;

	@SuppressWarnings("unchecked")
	public InnerChristmasDictionary(final AChristmasDictionary<K> owner, final int order, final int type,
			final K nullValue) {
		this.owner = owner;
		this.order = order;
		this.type = type;
		this.keys = (IChunk<K>) owner.allocator.allocateChunk(type, 1 << order);
		owner.initializeKeyChunk(this.keys, nullValue);
		this.index = new AtomicLongArray(2 << order);
		for (int i = 0; i < index.length(); ++i) {
			index.set(i, EMPTY);
		}
	}

	/** @return the hash part of a slot */
	public static int getHash(final long slotVal) {
		return (int) (slotVal >>> 32);
	}

	private static long slot(final int h, final int position) {
		return ((long) h << 32) | (position & 0xFFFFFFFFL);
	}

	/** @return the slot, once it is not reserved for a key of the hash anymore */
	private long awaitSlot(final int i, final int h) {
		long slot = index.get(i);
		while ((int) slot == PENDING && (h == 0 || getHash(slot) == h)) {
			Thread.onSpinWait();
			slot = index.get(i);
		}
		return slot;
	}

	/** @return the position of the key found by {@code matches}, -1 if absent */
	private int find(final int h, final IntPredicate matches) {
		final int mask = index.length() - 1;
		for (int i = h & mask;; i = (i + 1) & mask) {
			final long slot = awaitSlot(i, h);
			if (slot == EMPTY) {
				return -1;
			}
			final int position = (int) slot;
			if (position >= 0 && getHash(slot) == h && matches.test(position)) {
				return position;
			}
		}
	}

	/**
	 * Maps a key.
	 *
	 * @return the position of the key, {@link #FULL} if it is new and the dictionary is full
	 */
	private <T> int map(final int h, final IntPredicate matches, final IntConsumer writeKey, final T key,
			final IDictionaryAction<T> onNew, final IDictionaryAction<T> onExisting) {
		final int mask = index.length() - 1;
		final int capacity = 1 << order;
		for (int i = h & mask;; i = (i + 1) & mask) {
			final long slot = awaitSlot(i, h);
			if (slot == EMPTY) {
				if (!index.compareAndSet(i, EMPTY, slot(h, PENDING))) {
					i = (i - 1) & mask; // taken meanwhile: look at it again
					continue;
				}
				int position;
				do {
					position = owner.size;
					if (position >= capacity) {
						index.set(i, slot(h, ABANDONED));
						return FULL;
					}
				} while (!AChristmasDictionary.tryIncrementSize(owner, position));
				writeKey.accept(position);
				index.set(i, slot(h, position));
				if (onNew != null) {
					onNew.apply(key, position);
				}
				return position;
			}
			final int position = (int) slot;
			if (position >= 0 && getHash(slot) == h && matches.test(position)) {
				if (onExisting != null) {
					onExisting.apply(key, position);
				}
				return position;
			}
		}
	}

	public long mapObject(final K key, final int h, final IDictionaryAction<K> onNew,
			final IDictionaryAction<K> onExisting) {
		final int position = map(h, p -> owner.equalsKeys(key, keys.read(p)), p -> keys.write(p, key), key, onNew,
				onExisting);
		return position == FULL ? owner.resize(this).mapObject(key, h, onNew, onExisting) : position;
	}

	public long mapLong(final long key, final int h, final IDictionaryAction<Long> onNew,
			final IDictionaryAction<Long> onExisting) {
		final int position = map(h, p -> keys.readLong(p) == key, p -> keys.writeLong(p, key),
				onNew == null && onExisting == null ? null : key, onNew, onExisting);
		return position == FULL ? owner.resize(this).mapLong(key, h, onNew, onExisting) : position;
	}

	public int getObjectPosition(final K key, final int h) {
		return find(h, p -> owner.equalsKeys(key, keys.read(p)));
	}

	public int getLongPosition(final long key, final int h) {
		return find(h, p -> keys.readLong(p) == key);
	}

	/** @return the key at the position, null if there is none */
	public K readObject(final int position) {
		return position < 1 << order ? keys.read(position) : null;
	}

	/** @return the key at the position, the null value if there is none */
	public long readLong(final int position, final long nullValue) {
		return position < 1 << order ? keys.readLong(position) : nullValue;
	}

	/** Rebuilds this index from all the slots of the original one. */
	public void rehash(final InnerChristmasDictionary<K> original) {
		rehash(original, 0, original.index.length());
	}

	/** Copies the published slots of [from, to) of the original index into this one, waiting out reserved slots. */
	void rehash(final InnerChristmasDictionary<K> original, final int from, final int to) {
		final int mask = index.length() - 1;
		for (int s = from; s < to; ++s) {
			final long slot = original.awaitSlot(s, 0);
			if (slot != EMPTY && (int) slot >= 0) {
				int i = getHash(slot) & mask;
				while (!index.compareAndSet(i, EMPTY, slot)) {
					i = (i + 1) & mask;
				}
			}
		}
	}

	/** @return the number of slots of the index */
	int indexLength() {
		return index.length();
	}

	/** Copies the keys of the original, whose slots were all published by the rehash. */
	public void expandKeys(final InnerChristmasDictionary<K> original) {
		for (int p = 0; p < 1 << original.order; ++p) {
			if (Types.getContentType(type) == Types.getContentType(Types.TYPE_LONG)) {
				keys.writeLong(p, original.keys.readLong(p));
			} else {
				keys.write(p, original.keys.read(p));
			}
		}
	}

	/** Writes the keys of the positions below the size of the owner, in order. */
	public void writeSerializedKeys(final ObjectOutput out) throws IOException {
		final int size = Math.min(owner.size, 1 << order);
		for (int p = 0; p < size; ++p) {
			if (Types.getContentType(type) == Types.getContentType(Types.TYPE_LONG)) {
				out.writeLong(keys.readLong(p));
			} else {
				out.writeObject(keys.read(p));
			}
		}
	}

	/** Reads keys and maps the i-th at position i. */
	public void readAndMapSerializedLongKeys(final ObjectInput in, final int numKeys) throws IOException {
		final int mask = index.length() - 1;
		for (int p = 0; p < numKeys; ++p) {
			final long key = in.readLong();
			keys.writeLong(p, key);
			final int h = AChristmasDictionary.regularizeHash(owner.hashLong(key));
			int i = h & mask;
			while (index.get(i) != EMPTY) {
				i = (i + 1) & mask;
			}
			index.set(i, slot(h, p));
		}
	}

	/** Hands the release of the keys to the active collector, as readers may still use them. */
	public void destroy() {
		ActiveCollector.INSTANCE.register(keys.destroy());
	}

	/** @return null: heap keys have nothing to compress */
	public ATasksPerNumaNode compress(final boolean destroyOnly) {
		return null;
	}

	public IMemoryStatistic getMemoryStatistic() {
		return new DefaultMemoryStatistic.Builder().withName("InnerDictionary")
				.withAttribute("order", order)
				.withAttribute("indexSlots", index.length())
				.withChild(keys.getMemoryStatistic())
				.withCreatorClasses(getClass())
				.build();
	}
}
