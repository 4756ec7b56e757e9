/*
 * Presents a subset of a shared AggregateStore's columns under their own dense indexes 0..n-1, so
 * a caller sees only the selected measures plus the count column. Every row is passed through
 * unchanged, and every column index is translated through filterToStore before the call is
 * delegated. Writes, capacity changes and measure clearing act on the shared store itself. Name
 * lookups go the other way, through storeToFilter. Table-wide bindings, combining and re-filtering
 * work on the whole store rather than the view. Serialization writes only the view's columns and
 * reads them back as a plain AggregateStore.
 */
package com.selsaren.pivot.agg.impl;

import com.selsaren.agg.IAggregationBinding;
import com.selsaren.agg.IGenericAggregation;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.column.IColumn;
import com.selsaren.column.IColumnarTable;
import com.selsaren.pivot.agg.IAggregateStore;
import com.selsaren.pivot.agg.IAggregateStoreBinding;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;
import gnu.trove.map.TObjectIntMap;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serial;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

/**
 * A view on some columns of an {@link AggregateStore}, always with its count column. The view
 * shares the rows of the store. Read back after serialization, it is an {@link AggregateStore}
 * with only these columns.
 */
public class FilteredAggregateStoreView implements IAggregateStore {

	@Serial
	private static final long serialVersionUID = 1L;

	/**
	 * Shared with every other user of the store; the view holds no values of its own.
	 */
	protected AggregateStore store;
	/** The column of each measure of the view, among the columns of the view. */
	protected TObjectIntMap<String> filterMeasureToColumnIndex;
	/** The store column of each column of the view. */
	protected int[] filterToStore;
	/** The view column of each store column, -1 if not in the view. */
	protected int[] storeToFilter;

	/** Constructor for serialization only. */
	public FilteredAggregateStoreView() {}

	/**
	 * The arrays are kept as given, not copied, so the caller must pass inverse mappings: for each
	 * view column c, storeToFilter[filterToStore[c]] == c, and storeToFilter needs one entry per
	 * store column.
	 */
	public FilteredAggregateStoreView(final AggregateStore store,
			final TObjectIntMap<String> filterMeasureToColumnIndex,
			final int[] filterToStore,
			final int[] storeToFilter) {
		this.store = store;
		this.filterMeasureToColumnIndex = filterMeasureToColumnIndex;
		this.filterToStore = filterToStore;
		this.storeToFilter = storeToFilter;
	}

	@Override
	public boolean isTransient() {
		return this.store.isTransient();
	}

	@Override
	public TIntList getOffHeapVectorFields() {
		final TIntList fields = new TIntArrayList();
		// Returning false from a Trove procedure stops forEach, so the short-circuit both skips
		// store fields outside the view and keeps iterating, since add on a list returns true;
		// e.g. store fields [2, 5] with storeToFilter[2] = 0 and storeToFilter[5] = -1 give [0].
		this.store.getOffHeapVectorFields().forEach(f -> this.storeToFilter[f] < 0 || fields.add(this.storeToFilter[f]));
		return fields;
	}

	@Override
	public IAggregateStore spawn(final int chunkSize, final boolean isTransient) {
		// Passes the view's column mapping and measure mapping to the AggregateStore constructor,
		// together with the requested chunk size.
		return new AggregateStore(this.store, chunkSize, this.filterToStore, this.filterMeasureToColumnIndex, isTransient);
	}

	@Override
	public IAggregateStore spawn(final boolean isTransient) {
		// Same as the sized spawn, with the store's default chunk size.
		return spawn(AggregateStore.DEFAULT_CHUNK_SIZE, isTransient);
	}

	@Override
	public IAggregateStore combineWith(final IAggregateStore[] otherStores,
			final int[][] otherToThisPointIndex,
			final List<String> combinedMeasureNames,
			final int combinedColumnsSize,
			final boolean aggregateDuplicateAggregates) {
		// Delegates to the whole store, so columns outside the view take part too.
		return this.store.combineWith(otherStores, otherToThisPointIndex, combinedMeasureNames, combinedColumnsSize, aggregateDuplicateAggregates);
	}

	@Override
	public boolean clearMeasure(final String measureName) {
		// Only measures of this view can be cleared; the short-circuit leaves the store untouched
		// for any other name, while a match clears it in the shared store.
		return this.filterMeasureToColumnIndex.containsKey(measureName) && this.store.clearMeasure(measureName);
	}

	@Override
	public int getMeasureColumnIndex(final String measureId) {
		// Indexes come from the view's own measure mapping, so they are view column indexes, not
		// store indexes.
		return this.filterMeasureToColumnIndex.get(measureId);
	}

	@Override
	public String[] getColumnInputFieldNames(final int columnIdx) {
		return this.store.getColumnInputFieldNames(this.filterToStore[columnIdx]);
	}

	@Override
	public Set<String> getAvailableMeasures() {
		return Collections.unmodifiableSet(this.filterMeasureToColumnIndex.keySet());
	}

	@Override
	public Map<String, IGenericAggregation> getColumnNamesAndAggregations() {
		// Aggregations are looked up by column name in the store's map, so the result has one
		// entry per view column name.
		final Map<String, IGenericAggregation> all = this.store.getColumnNamesAndAggregations();
		final Map<String, IGenericAggregation> result = new HashMap<>(this.filterToStore.length);
		for (final String name : getColumnNames()) {
			result.put(name, all.get(name));
		}
		return result;
	}

	@Override
	public long count(final int row) {
		// The count is read from the store, which is valid because the view keeps the count
		// column.
		return this.store.count(row);
	}

	@Override
	public int getCountColumnIndex() {
		// Translates the store's count column into a view index; the view is built to contain it.
		return this.storeToFilter[this.store.getCountColumnIndex()];
	}

	@Override
	public IAggregateStore filterByName(final Collection<String> selectedColumns) {
		// A null selection skips the check and is passed to the store as is; otherwise the first
		// name outside this view fails.
		if (selectedColumns != null) {
			for (final String name : selectedColumns) {
				if (!this.filterMeasureToColumnIndex.containsKey(name)) {
					throw new IllegalArgumentException("Measure " + name + " does not belong to this store. Available measures are: " + getAvailableMeasures());
				}
			}
		}
		// The result is filtered from the whole store, not derived from this view's mappings.
		return this.store.filterByName(selectedColumns);
	}

	@Override
	public IAggregationBinding bindSource(final IArrayReader source, final int column) {
		// Only the column index is translated; the binding writes into the shared store's column.
		return this.store.bindSource(source, this.filterToStore[column]);
	}

	/** Binds every column of the store, so that its rows stay consistent with the shared count. */
	@Override
	public IAggregateStoreBinding bindSource(final IColumnarTable source) {
		return this.store.bindSource(source);
	}

	@Override
	public IAggregationBinding bindAggregates(final IArrayReader aggregateSource, final int column) {
		return this.store.bindAggregates(aggregateSource, this.filterToStore[column]);
	}

	@Override
	public IAggregateStoreBinding bindAggregates(final IColumnarTable aggregateStore) {
		// Binds through the whole store, like the table-wide source binding above.
		return this.store.bindAggregates(aggregateStore, true, false);
	}

	@Override
	public IAggregateStoreBinding partialBindAggregates(final IAggregateStore aggregateStore, final boolean bindCount) {
		return this.store.partialBindAggregates(aggregateStore, bindCount);
	}

	@Override
	public int capacity() {
		// Capacity belongs to the store: rows are shared, so growing it grows every column,
		// including ones outside the view.
		return this.store.capacity();
	}

	@Override
	public int getChunkSize() {
		return this.store.getChunkSize();
	}

	@Override
	public void ensureCapacity(final int capacity) {
		this.store.ensureCapacity(capacity);
	}

	@Override
	public int getColumnCount() {
		// The view's column count is the length of its mapping, whatever the store's count.
		return this.filterToStore.length;
	}

	@Override
	public int getColumnIndex(final String columnName) {
		final int storeIdx = this.store.getColumnIndex(columnName);
		// Both misses give -1: a name unknown to the store, or a store column with no view entry;
		// e.g. store index 4 with storeToFilter[4] = 1 gives 1.
		return storeIdx < 0 ? -1 : this.storeToFilter[storeIdx];
	}

	@Override
	public String getColumnName(final int columnIdx) {
		return this.store.getColumnName(this.filterToStore[columnIdx]);
	}

	@Override
	public int getColumnDataType(final int columnIdx) {
		return this.store.getColumnDataType(this.filterToStore[columnIdx]);
	}

	@Override
	public List<String> getColumnNames() {
		// Names are listed in view column order, index 0 first.
		return IntStream.range(0, this.filterToStore.length).mapToObj(this::getColumnName).toList();
	}

	@Override
	public IColumn<?> getColumn(final int columnIdx) {
		return this.store.getColumn(this.filterToStore[columnIdx]);
	}

	@Override
	public boolean isNull(final int row, final int column) {
		// Each cell accessor below keeps the row and maps only the column to its store index.
		return this.store.isNull(row, this.filterToStore[column]);
	}

	@Override
	public Object read(final int row, final int column) {
		return this.store.read(row, this.filterToStore[column]);
	}

	@Override
	public boolean readBoolean(final int row, final int column) {
		return this.store.readBoolean(row, this.filterToStore[column]);
	}

	@Override
	public int readInt(final int row, final int column) {
		return this.store.readInt(row, this.filterToStore[column]);
	}

	@Override
	public long readLong(final int row, final int column) {
		return this.store.readLong(row, this.filterToStore[column]);
	}

	@Override
	public double readDouble(final int row, final int column) {
		return this.store.readDouble(row, this.filterToStore[column]);
	}

	@Override
	public float readFloat(final int row, final int column) {
		return this.store.readFloat(row, this.filterToStore[column]);
	}

	@Override
	public void write(final int row, final int column, final Object value) {
		this.store.write(row, this.filterToStore[column], value);
	}

	@Override
	public void writeBoolean(final int row, final int column, final boolean value) {
		this.store.writeBoolean(row, this.filterToStore[column], value);
	}

	@Override
	public void writeInt(final int row, final int column, final int value) {
		this.store.writeInt(row, this.filterToStore[column], value);
	}

	@Override
	public void writeLong(final int row, final int column, final long value) {
		this.store.writeLong(row, this.filterToStore[column], value);
	}

	@Override
	public void writeDouble(final int row, final int column, final double value) {
		this.store.writeDouble(row, this.filterToStore[column], value);
	}

	@Override
	public void writeFloat(final int row, final int column, final float value) {
		this.store.writeFloat(row, this.filterToStore[column], value);
	}

	/** Writes the selected columns of the store, in the layout of an {@link AggregateStore}. */
	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		// The names are keyed by view index, to match the order of filterToStore used as the
		// selected columns.
		final Map<Integer, String> indexToColumnName = new HashMap<>(this.filterToStore.length);
		for (int c = 0; c < this.filterToStore.length; c++) {
			indexToColumnName.put(c, getColumnName(c));
		}
		// The count column is passed as a view index, consistent with the renumbered columns
		// written.
		this.store.writeExternal(out, this.filterToStore, getCountColumnIndex(), indexToColumnName, this.filterMeasureToColumnIndex);
	}

	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads into a fresh AggregateStore, since what was written has the layout of a store
		// holding only the view's columns.
		this.store = new AggregateStore();
		this.store.readExternal(in);
	}

	/** @return the store that was read */
	@Serial
	protected Object readResolve() {
		// Java serialization calls this after readExternal and returns the store in place of the
		// view, so no mapping arrays are needed after reading.
		return this.store;
	}
}
