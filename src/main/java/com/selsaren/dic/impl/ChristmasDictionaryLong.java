package com.selsaren.dic.impl;

import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkLong;
import com.selsaren.dic.IConcurrentDictionary;
import com.selsaren.dic.IWritableDictionary;
import com.selsaren.store.Types;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Dictionary for longs
 */
public class ChristmasDictionaryLong extends AChristmasDictionary<Long> implements IWritableDictionary.ILongDictionary {

	/**
	 * Long.MIN_VALUE marks empty key slots unless another null value is given, so by default that
	 * value can never be stored.
	 */
	public static final long DEFAULT_NULL_VALUE = Long.MIN_VALUE;

	protected long nullValue;

	/**
	 * Creates a ChristmasDictionaryLong of default size and null value.
	 */
	public ChristmasDictionaryLong() {
		this(16);
	}

	/**
	 * Creates a ChristmasDictionaryLong of specified size, with default
	 * null value.
	 *
	 * @param initialCapacity the initial size of the dictionary
	 */
	public ChristmasDictionaryLong(int initialCapacity) {
		this(initialCapacity, DEFAULT_NULL_VALUE);
	}

	/**
	 * Creates a ChristmasDictionaryLong of given size, with given null value.
	 *
	 * @param initialCapacity the initial size of the dictionary, can grow
	 * @param nullValue the chosen null value that cannot be added to the dictionary
	 */
	public ChristmasDictionaryLong(int initialCapacity, long nullValue) {
		super(initialCapacity, nullValue);
		// Kept as a primitive so the checks on each map and lookup need no unboxing. It must equal
		// the value handed to the superclass, which fills the key chunks with it.
		this.nullValue = nullValue;
	}

	@Override
	public Long getNullValue() {
		return nullValue;
	}

	@Override
	protected void initializeKeyChunk(IChunk<Long> keyChunk, Long nullValue) {
		IChunkLong chunk = (IChunkLong) keyChunk;
		// Every slot starts as the null value, which is how an empty slot is told apart. This is
		// why mapping the null value is rejected below.
		chunk.fill(nullValue);
	}

	@Override
	public long map(Long key, IConcurrentDictionary.IDictionaryAction<Long> mappingAction,
			IConcurrentDictionary.IDictionaryAction<Long> existingKeyAction) {
		// Unboxing a null key throws NullPointerException before the null-value check is reached.
		final long k = key;
		if (k == this.nullValue) {
			throw new IllegalArgumentException("Cannot map the null value: " + key);
		}
		final int h = regularizeHash(hashLong(k));
		return dictionary.mapLong(k, h, mappingAction, existingKeyAction);
	}

	@Override
	public int map(Long object) {
		final long k = object;
		if (k == this.nullValue) {
			throw new IllegalArgumentException("Cannot map the null value: " + object);
		}
		final int h = regularizeHash(hashLong(k));
		return (int) dictionary.mapLong(k, h, null, null);
	}

	@Override
	public int mapLong(long k) {
		if (k == this.nullValue) {
			throw new IllegalArgumentException("Cannot map the null value: " + String.valueOf(k));
		}
		final int h = regularizeHash(hashLong(k));
		return (int) dictionary.mapLong(k, h, null, null);
	}

	@Override
	public Long read(int i) {
		assert i >= 0 : "Position must not be a negative integer";
		return dictionary.readLong(i, this.nullValue);
	}

	/**
	 * Returns the object in the dictionary at position i, or the null value if there is no object associated.
	 * Faster than regular {@link #read(int)} as this method will not perform any type conversion.
	 *
	 * @param i The position of the key
	 * @return The key associated to i.
	 */
	@Override
	public long readLong(int i) {
		assert i >= 0 : "Position must not be a negative integer";
		return dictionary.readLong(i, this.nullValue);
	}

	@Override
	public int getPosition(Long key) {
		// A null Long cannot be unboxed, so it is reported as absent (-1) instead of throwing.
		if (key == null) {
			return -1;
		}
		final long k = key;
		final int h = regularizeHash(hashLong(k));
		return dictionary.getLongPosition(k, h);
	}

	/**
	 * Returns the position of the unique long given as input.
	 * Faster than regular #getPosition as this method will not perform any type conversion.
	 *
	 * @param k The long to lookup
	 * @return The position of the long as a positive integer, -1 otherwise
	 */
	@Override
	public int getLongPosition(long k) {
		// The null value is never stored, so the hash lookup can be skipped.
		if (k == this.nullValue) {
			return -1;
		}
		final int h = regularizeHash(hashLong(k));
		return dictionary.getLongPosition(k, h);
	}

	@Override
	protected InnerChristmasDictionary<Long> createInnerDictionary(final int order, final Long nullValue) {
		return new InnerChristmasDictionary<>(this, order, Types.TYPE_LONG, nullValue);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The null value is written before the superclass state. readExternal reads it back first
		// because the superclass read needs it, so both orders must stay in step.
		out.writeLong(this.nullValue);
		super.writeExternal(out);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.nullValue = in.readLong();
		super.readExternal(in, this.nullValue);
	}

	@Override
	protected void readAndMapSerializedKeys(ObjectInput in, InnerChristmasDictionary<Long> innerDic, int numKeys) throws IOException, ClassNotFoundException {
		innerDic.readAndMapSerializedLongKeys(in, numKeys);
	}

}
