package com.selsaren.chunk;

import com.ixdaro.util.cells.IReadableCell;
import com.ixdaro.util.cells.IWritableCell;
import com.selsaren.bitmap.IBitmap;
import com.selsaren.bitmap.IIntIterator;
import com.selsaren.monitoring.memory.IMemoryMonitored;
import com.selsaren.store.IChunkFactory;

import java.util.Set;

/**
 * A fixed-size block of values of one column.
 *
 * <p>The find methods set in {@code result} the bit {@code chunkBase + row} of each row in
 * {@code [0, chunkLimit)} whose value matches, and stop after {@code limit} matches (a negative limit means no
 * limit). The version-aware forms only keep rows whose version is at most the epoch (or, in a transaction, rows not
 * in {@code deletions}).
 *
 * @param <K> type of the values
 */
public interface IChunk<K> extends IArray, IMemoryMonitored {

	long getChunkId();

	/** @return the data type of the values (see {@code Types}) */
	int getBindingType();

	int capacity();

	@Override
	K read(int position);

	void copyInto(int row, IWritableCell cell);

	/**
	 * Writes rows into a column of a table.
	 *
	 * @param rowsMapping {@code numRows} pairs (row in this chunk, row in the destination)
	 */
	void transfer(IWritableTable destination, int destinationColumn, int[] rowsMapping, int numRows);

	/** @return the action releasing this chunk, for the active collector */
	Runnable destroy();

	/** @return the action releasing this chunk once replaced by the given one */
	Runnable replaceBy(IChunk<?> replacement);

	boolean isPrimitive();

	boolean isDead();

	void reset();

	void writeFromCell(int row, IReadableCell cell);

	void addLong(int position, long value);

	void addInt(int position, int value);

	void addDouble(int position, double value);

	void addFloat(int position, float value);

	void findRowsEqualTo(Object value, long epoch, IChunkLong version, int chunkBase, int chunkLimit,
			IRowMapping mapping, int limit, IBitmap result);

	void findRowsEqualTo(Object value, int chunkBase, int chunkLimit, IRowMapping mapping, int limit, IBitmap result);

	void findRowsEqualTo(Object value, IIntIterator iterator, int chunkBase, IRowMapping mapping, int limit,
			IBitmap result);

	void findRowsInTransactionEqualTo(Object value, IChunkLong version, int chunkBase, int chunkLimit,
			IRowMapping mapping, int limit, IBitmap result);

	void findRowsInTransactionEqualTo(Object value, IChunkLong version, IBitmap deletions, int chunkBase,
			int chunkLimit, IRowMapping mapping, int limit, IBitmap result);

	void findRowsInTransactionEqualTo(Object value, IIntIterator iterator, IBitmap deletions, int chunkBase,
			IRowMapping mapping, int limit, IBitmap result);

	void findRowsInSet(Set<Object> values, long epoch, IChunkLong version, int chunkBase, int chunkLimit,
			IRowMapping mapping, int limit, IBitmap result);

	void findRowsInSet(Set<Object> values, int chunkBase, int chunkLimit, IRowMapping mapping, int limit,
			IBitmap result);

	void findRowsInSet(Set<Object> values, IIntIterator iterator, int chunkBase, IRowMapping mapping, int limit,
			IBitmap result);

	void findRowsInTransactionInSet(Set<Object> values, IChunkLong version, int chunkBase, int chunkLimit,
			IRowMapping mapping, int limit, IBitmap result);

	void findRowsInTransactionInSet(Set<Object> values, IChunkLong version, IBitmap deletions, int chunkBase,
			int chunkLimit, IRowMapping mapping, int limit, IBitmap result);

	void findRowsInTransactionInSet(Set<Object> values, IIntIterator iterator, IBitmap deletions, int chunkBase,
			IRowMapping mapping, int limit, IBitmap result);

	/**
	 * Compresses this chunk.
	 *
	 * @param mapping the mapping of the rows kept
	 * @param arrayMapping pairs (row in this chunk, row in the new chunk)
	 * @param newChunkSize size of the new chunk
	 * @param chunkFactory factory of the new chunk
	 * @return the compressed chunk, this one if the mapping is the identity
	 */
	IChunk<K> compress(IRowMapping mapping, int[] arrayMapping, int newChunkSize, IChunkFactory<K> chunkFactory);

	default String getChunkType() {
		return getClass().getSimpleName();
	}
}
