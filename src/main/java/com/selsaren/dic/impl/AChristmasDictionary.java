package com.selsaren.dic.impl;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkAllocator;
import com.selsaren.chunk.impl.Chunks;
import com.selsaren.dic.IConcurrentDictionary;
import com.selsaren.jmx.JmxAttribute;
import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;
import com.selsaren.pool.ATasksPerNumaNode;
import com.selsaren.util.impl.UnsafeUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Abstract base class for Christmas dictionaries.
 * 
 * For the implementation details about these dictionaries, see Javadoc for {@link InnerChristmasDictionary}.
 *
 * @param <K> type of keys stored in this dictionary
 * @see InnerChristmasDictionary
 */
public abstract class AChristmasDictionary<K> implements IConcurrentDictionary<K>, Externalizable {

	private static final long serialVersionUID = 50800L;

	/** Unique identifier of this dictionary. */
	protected final long dictionaryId;

	// We add a padding on both ends to ensure the "size" field does not
	// share a cache line with another heavily accessed field
	protected volatile int paddingP0, paddingP1, paddingP2, paddingP3, paddingP4, paddingP5, paddingP6, paddingP7,
			paddingP8, paddingP9, paddingP10, paddingP11, paddingP12, paddingP13, paddingP14, paddingP15;

	/**
	 * tryIncrementSize updates this field by compare-and-swap through sizeOffset, which is looked
	 * up by the name "size". Renaming or retyping it breaks that lookup.
	 */
	protected volatile int size;

	protected volatile int paddingQ0, paddingQ1, paddingQ2, paddingQ3, paddingQ4, paddingQ5, paddingQ6, paddingQ7,
			paddingQ8, paddingQ9, paddingQ10, paddingQ11, paddingQ12, paddingQ13, paddingQ14, paddingQ15;

	protected volatile int paddingR0, paddingR1, paddingR2, paddingR3, paddingR4, paddingR5, paddingR6, paddingR7,
			paddingR8, paddingR9, paddingR10, paddingR11, paddingR12, paddingR13, paddingR14, paddingR15;

	/** The current inner dictionary. */
	protected volatile InnerChristmasDictionary<K> dictionary;

	/** @see #performOrCreateResizeAction(InnerChristmasDictionary) */
	protected volatile ChristmasDictionaryResizeAction<K> resizeAction;

	/** Allocator for the inner chunks of the inner dictionary. */
	protected IChunkAllocator allocator;

	/**
	 * Creates an instance.
	 */
	protected AChristmasDictionary() {
		// The default is an initial capacity of 16 and a null NULL value.
		this(16, null);
	}

	/**
	 * Creates an instance with the given initial capacity and NULL value.
	 *
	 * @param initialCapacity the initial capacity a positive integer
	 * @param nullValue a nullable element, the NULL value in the dictionary
	 */
	protected AChristmasDictionary(final int initialCapacity, final K nullValue) {
		this(initialCapacity, nullValue, Chunks.allocator(/* defaultToTransient */ false));
	}

	/**
	 * Creates an instance.
	 *
	 * @param initialCapacity the initial capacity of the dictionary
	 * @param nullValue the NULL value
	 * @param allocator the allocator to use to index the values
	 */
	protected AChristmasDictionary(final int initialCapacity, final K nullValue, final IChunkAllocator allocator) {
		this.allocator = allocator;
		this.resizeAction = null;
		// Capacity is turned into an order; resize later treats the dictionary as full once size
		// reaches 1 << order.
		this.dictionary = createInnerDictionary(UnsafeUtil.getOrder(initialCapacity), nullValue);
		this.dictionaryId = ID_GENERATOR.getAsLong();
	}

	/**
	 * Creates an inner dictionary
	 *
	 * @param order the order of the new dictionary to create
	 * @param nullValue the NULL value
	 * @return a new inner dictionary
	 */
	protected abstract InnerChristmasDictionary<K> createInnerDictionary(final int order, final K nullValue);

	/**
	 * clear and performOrCreateResizeAction build new inner dictionaries with this value, so any
	 * other NULL value given to the constructor is not carried past a clear or a resize.
	 */
	public K getNullValue() {
		// The NULL value of this dictionary is always null.
		return null;
	}

	@Override
	public int size() {
		return this.size;
	}

	@Override
	public synchronized void clear() {
		// Size is reset before the running resize is cancelled and the inner dictionary replaced.
		// This method holds the same lock that resize takes to create an action.
		this.size = 0;
		final ChristmasDictionaryResizeAction<K> resizeAction = this.resizeAction;
		if (resizeAction != null) {
			resizeAction.cancel();
		}
		this.resizeAction = null;
		// After a clear the order is always recomputed from 16, whatever the initial capacity was.
		this.dictionary = createInnerDictionary(UnsafeUtil.getOrder(16), getNullValue());
	}

	@Override
	public boolean isNullable() {
		// See #getNullValue() which explain why we always return "false" here.
		return false;
	}

	@Override
	public void destroy() {
		this.dictionary.destroy();
	}

	@Override
	public ATasksPerNumaNode compress(final boolean destroyOnly) {
		return dictionary.compress(destroyOnly);
	}

	/**
	 * Reads the dictionary's from the given input.
	 *
	 * @param in the input in which the keys to read are to be found
	 * @param nullValue the NULL value of this dictionary
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void readExternal(final ObjectInput in, final K nullValue) throws IOException, ClassNotFoundException {
		// Global properties
		this.allocator = Chunks.allocator(in.readBoolean());
		// We must now modify the underlying dictionary
		final int size = in.readInt();
		final InnerChristmasDictionary<K> dic;
		// An empty input still gets a usable inner dictionary of the default size, and no keys are
		// read for it.
		if (size > 0) {
			// The dictionary is not empty: size the inner dictionary for the keys to read.
			dic = createInnerDictionary(UnsafeUtil.getOrder(size), nullValue);
		} else {
			// This dictionary is empty. We simply set dummy fields.
			dic = createInnerDictionary(UnsafeUtil.getOrder(16), nullValue);
		}

		if (size > 0) {
			readAndMapSerializedKeys(in, dic, size);
		}

		// Update the object instance at once.
		this.dictionary = dic;
		// Both fields are set only after all keys are read, and the dictionary is replaced before
		// the size.
		this.size = size;
	}

	/**
	 * Deserializes and maps keys from an input.
	 * 
	 * @param in the input to read keys from
	 * @param dictionary the dictionary that will hold the keys
	 * @param size numbers of keys to read
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	protected abstract void readAndMapSerializedKeys(
			final ObjectInput in,
			final InnerChristmasDictionary<K> dictionary,
			final int size) throws IOException, ClassNotFoundException;

	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		// Global properties
		out.writeBoolean(this.allocator.getTransientAllocator() == this.allocator);
		// We must now serialize the underlying dictionary
		final int size = this.size;
		// The layout is a transient flag, then the size, then the keys only if the size is
		// non-zero. readExternal reads the same order and skips the keys when the size is 0.
		out.writeInt(size);
		if (size != 0) {
			this.dictionary.writeSerializedKeys(out);
		}
	}

	/**
	 * Returns true if the two given keys are equal.
	 * <p>
	 * The default implementation is a <code>key1.equals(key2)</code> but it is valid to implement it faster with
	 * fields specific to a key type.
	 *
	 * @param key1 a key
	 * @param key2 another key
	 * @return true if both given keys are equal
	 */
	protected boolean equalsKeys(final K key1, final K key2) {
		// key1 must be non-null. map does not filter null, so a null key already fails in hash.
		return key1.equals(key2);
	}

	/**
	 * Computes the hash of the given key.
	 *
	 * @param key the key
	 * @return the hash of the key
	 */
	protected int hash(final K key) {
		return key.hashCode();
	}

	/**
	 * Computes the hash of a long as a int.
	 *
	 * @param key the long to hash
	 * @return the hash of the long
	 */
	protected int hashLong(long key) {
		// The high 32 bits are folded into the low 32 bits. Example: 1L << 32 hashes to 1.
		return (int) (key ^ (key >>> 32));
	}

	/**
	 * Computes and returns the hash of a double.
	 *
	 * @param key the key to hash
	 * @return the hash of the key
	 * @see #hash(Object)
	 */
	protected int hashDouble(double key) {
		// Double.hashCode works on the bit pattern, so 0.0 and -0.0 hash differently, while all
		// NaN values hash alike.
		return Double.valueOf(key).hashCode();
	}

	/**
	 * Computes and returns the hash of a float.
	 *
	 * @param key the key to hash
	 * @return the hash of the key
	 * @see #hash(Object)
	 */
	protected int hashFloat(float key) {
		return Float.valueOf(key).hashCode();
	}

	/**
	 * We use this method to reduce the likeliness of collisions due to clumping of the initial hash output.
	 *
	 * @param h an initial hash
	 * @return the regularized hash
	 */
	public static final int regularizeHash(int h) {
		// The shifts and multiplies spread high-bit differences into the low bits. A hash of 0
		// stays 0.
		h ^= h >>> 16;
		h *= 0x85ebca6b;
		h ^= h >>> 13;
		h *= 0xc2b2ae35;
		h ^= h >>> 16;

		return h;
	}

	/**
	 * Extracts the hash part of a slot value read in the "index".
	 *
	 * @param slotVal the slot value
	 * @return the hash part of the slot value
	 */
	protected int getHash(final long slotVal) {
		return InnerChristmasDictionary.getHash(slotVal);
	}

	/**
	 * Initializes the key chunk items in a given chunk.
	 *
	 * @param keys the chunk to initialize
	 * @param nullValue the null element, if any
	 */
	protected abstract void initializeKeyChunk(IChunk<K> keys, K nullValue);

	@Override
	public long map(K key, IDictionaryAction<K> mappingAction, IDictionaryAction<K> requestAction) {
		// getPosition applies the same regularization, so a key mapped here is found again by
		// lookup.
		final int h = regularizeHash(hash(key));
		return this.dictionary.mapObject(key, h, mappingAction, requestAction);
	}

	@Override
	public int map(K key) {
		// The long result is cut down to an int, and both actions are null.
		return (int) map(key, null, null);
	}

	@Override
	public int mapDouble(final double key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int mapFloat(float key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int mapInt(int key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int mapLong(final long key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public K read(final int position) {
		// Negative positions are rejected only when assertions are on.
		assert position >= 0 : "Position must not be a negative integer";

		return this.dictionary.readObject(position);
	}

	@Override
	public double readDouble(final int position) {
		throw new UnsupportedOperationException();
	}

	@Override
	public float readFloat(final int position) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int readInt(final int position) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long readLong(final int position) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPosition(K key) {
		// NULL is mapped to "-1".
		if (key == null) {
			// Null is answered without touching the inner dictionary.
			return -1;
		}
		final int h = regularizeHash(hash(key));
		return this.dictionary.getObjectPosition(key, h);
	}

	@Override
	public int getDoublePosition(double key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getFloatPosition(float key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getIntPosition(int key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getLongPosition(final long key) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Resizes the dictionary if it is the given original one. If the current dictionary is a newer one, no change
	 * occurs (as it is assumed that the desired resize operation already occurred).
	 * <p>
	 * This method blocks until the new constructed dictionary is available in {@link #dictionary}.
	 * <p>
	 * When this method returns, {@link #dictionary} is always resolving to a dictionary that is not the given
	 * original instance.
	 * <p>
	 * Several concurrent threads may call this method in order to help resizing the dictionary.
	 * 
	 * @param originalDictionary the original dictionary that is too small
	 * @return the inner resized dictionary instance
	 */
	protected InnerChristmasDictionary<K> resize(final InnerChristmasDictionary<K> originalDictionary) {
		// The loop ends only by returning a larger dictionary or by throwing.
		while (true) {
			// If the original dictionary is not here anymore, the desired resize operation has occurred
			InnerChristmasDictionary<K> currentDictionary = this.dictionary;
			if (currentDictionary != originalDictionary) {
				// If the current dictionary has been resized, then everything is ok
				if (currentDictionary.order > originalDictionary.order) {
					return currentDictionary;
				} else {
					// The dictionary has been cleared meanwhile.
					throw new IllegalStateException(
							"The dictionary that you are attempting to resize has most likely"
									+ " been cleared meanwhile. We therefore stop here because mapping keys would"
									+ " corrupt the dictionary. Ensure you do not attempt to modify the dictionary"
									+ " while clearing it.");
				}
			}

			// The dictionary is not full: it has most likely been cleared meanwhile
			if (this.size < 1 << currentDictionary.order) {
				throw new IllegalStateException(
						"The dictionary that you are attempting to resize has most likely"
								+ " been cleared meanwhile. We therefore stop here because mapping keys would"
								+ " corrupt the dictionary. Ensure you do not attempt to modify the dictionary"
								+ " while clearing it.");
			}

			/*
			 * We increment the order of the current dictionary only, otherwise bad things can happen in case of
			 * concurrent resizes:
			 * 
			 * Let's consider the following without "if (this.resizeAction == null)". Let's say we have 2 threads,
			 * threadA and threadB. threadB is very fast and threadA is slow. Both wants to trigger a resize. threadA get
			 * the dictionaryA order 5. threadB get the same dictionaryA and it does not trigger any resize in 1 ms
			 * because the order is still 5. threadA then creates a dictionary of order 6. The attribute this.dictionary
			 * is set to this dictionary. threadB checks if the dictionary changed meanwhile, which is not the case. It
			 * then creates a dictionary of order 6 because this.dictionary.order has not been updated... So the inner
			 * dictionary has been created twice; the memory used is twice more than expected and the performance is
			 * hampered.
			 */
			if (this.resizeAction == null) {
				synchronized (this) {
					// The second check under the lock stops a second action when a newer, larger
					// dictionary was installed after this thread read originalDictionary.
					if (this.resizeAction == null && originalDictionary.order >= this.dictionary.order) {
						performOrCreateResizeAction(this.dictionary);
					}
				}
			}

			// The field is read once into a local because completeResizeAction may null it at any
			// time.
			final ChristmasDictionaryResizeAction<K> resizeAction = this.resizeAction;
			if (resizeAction != null) {
				// Every waiting thread helps finish the parallel resize, then loops to re-read the
				// dictionary.
				resizeAction.helpComplete();
			}
		}
	}

	/**
	 * Starts a resize operation based on the given original inner dictionary.
	 *
	 * @param dictionary the original dictionary that triggered a resize
	 */
	protected void performOrCreateResizeAction(final InnerChristmasDictionary<K> dictionary) {
		// Only called while holding this object's lock, from resize.
		final int originalOrder = dictionary.order;
		// There is for sure not a remaining previous action going on because of the lock we use to call this method.
		final int newOrder = originalOrder + 1;
		final InnerChristmasDictionary<K> resizedDictionary = createInnerDictionary(newOrder, getNullValue());
		// Small dictionaries are rehashed on the calling thread, and resizeAction stays null.
		if (ChristmasDictionaryResizeAction.useParallelResizing(originalOrder)) {
			// We launch the resize action and return.
			// It is very important not to relaunch concurrently a resize action as it would destroy the resized
			// underlying dictionary that is potentially shared.
			this.resizeAction = new ChristmasDictionaryResizeAction<>(
					dictionary,
					resizedDictionary,
					newOrder,
					this::completeResizeAction);
		} else {
			// Fast mode for small dictionaries.
			resizedDictionary.rehash(dictionary);
			// The small-dictionary path installs the new dictionary before the lock is released.
			completeResizeAction(resizedDictionary);
		}
	}

	/**
	 * Completes a resize operation by setting up the new dictionary.
	 *
	 * @param resizedDictionary the newly resized {@link #dictionary}
	 */
	protected void completeResizeAction(final InnerChristmasDictionary<K> resizedDictionary) {
		// Prior to changing the dictionary instance, the keys of the old dictionary are expanded into the new one.
		resizedDictionary.expandKeys(dictionary);
		// The new dictionary is published before resizeAction is cleared. In the other order, a
		// thread could see no action while the old dictionary is still installed, and start a
		// duplicate resize.
		this.dictionary = resizedDictionary;
		this.resizeAction = null;
	}

	/**
	 * Offset of the {@link #size} field, used to update it with compare-and-swap.
	 */
	protected static final long sizeOffset = UnsafeUtil.getFieldOffset(AChristmasDictionary.class, "size");

	/**
	 * Try to increment the size of the given dictionary.
	 * 
	 * @param dic Dictionary to increment
	 * @param expectedSize Size supposedly associated to the given dictionary
	 * @return False if the actual size of the dictionary was different from the given one
	 * @throws IxdaRoRuntimeException when the new (incremented) size is > Integer.MAX_VALUE.
	 */
	protected static final boolean tryIncrementSize(final AChristmasDictionary<?> dic, final int expectedSize) {
		// Overflow is caught here: an expectedSize of Integer.MAX_VALUE gives a negative newSize
		// and throws.
		final int newSize = expectedSize + 1;
		if (newSize < 0) {
			throw new IxdaRoRuntimeException(
					"The dictionary "
							+ dic
							+ " has reached it's maximum size. No more values can be added to it."
							+ " To prevent this from happening please split your high cardinality fields in several fields, or reuse their values.");
		}
		// Returns false and leaves the size unchanged when another thread changed it since
		// expectedSize was read.
		return UnsafeUtil.compareAndSwapInt(dic, sizeOffset, expectedSize, newSize);
	}

	@Override
	public IMemoryStatistic getMemoryStatistic() {
		return AbstractDictionary.createDefaultMemoryStatistics(this)
				.withChild(this.dictionary.getMemoryStatistic().setName("InnerDictionary"))
				.build();
	}

	@Override
	@JmxAttribute(desc = "The order of the dictionary.")
	public int getOrder() {
		return this.dictionary.order;
	}

	@Override
	@JmxAttribute(desc = "The unique identifier of the dictionary.")
	public long getDictionaryId() {
		return this.dictionaryId;
	}

	@Override
	public String toString() {
		return getType() + "[size:" + getSize() + ",order:" + getOrder() + "] " + getFirstElements();
	}
}
