package com.ixdaro.database.commons.internal.query;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.impl.ChunkDictionary;
import com.selsaren.chunk.impl.Chunks;
import com.selsaren.dic.IDictionary;
import com.selsaren.monitoring.memory.IMemoryMonitored;
import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;
import com.selsaren.monitoring.statistic.memory.IMemoryStatisticBuilder;
import com.selsaren.monitoring.statistic.memory.impl.DefaultMemoryStatistic;
import com.selsaren.store.Types;
import com.selsaren.store.record.IRecordFormat;
import com.selsaren.store.record.IRecordReader;
import com.selsaren.store.record.IWritableRecordBlock;
import com.selsaren.store.record.impl.ARecordBlock;

import gnu.trove.impl.Constants;
import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A {@link IWritableRecordBlock} that stores coordinates as int into typed column vectors.
 *
 */
public class PointIndexedRecordBlock extends ARecordBlock<IRecordReader>
    implements IWritableRecordBlock<IRecordReader>, IMemoryMonitored {

	/** Instance capacity */
	protected final int capacity;

	/** The format of the records in the block */
	protected final IRecordFormat format;

	/** "Point" size, i.e. number of dimensions/axes to consider at the beginning of the format */
	protected final int pointSize;

	/** The names of the virtual column in this index */
	protected final List<String> columnNames;

	/**
	 * The virtual columns of this index.
	 *
	 * Contains all columns, for coordinates and measures.
	 */
	protected final IChunk<?>[] columns;

	/**
	 * The measure columns of this index, mapped by field name.
	 */
	protected final Map<String, IChunk<?>> measureFieldColumns;

	/**
	 * The dictionaries, if any, associated to the measure columns. If a column has no
	 * associated dictionary, the entry is {@code null}.
	 */
	protected final IDictionary<Object>[] dictionaries;

	/** Mapping column names to their index in this block */
	protected final TObjectIntMap<String> columnIndex;

	/**
	 * Current record count in this block
	 */
	protected int size = 0;

	/**
	 * Mapping defining the measureField to the visible name
	 */
	private final Map<String, String> measureFieldExpressionToAliasMap;

	/**
	 * Default constructor.
	 *
	 * @param cursorFormat The format of the records
	 * @param pointSize The "point" size, i.e. the number of coordinates of this object
	 * @param fieldDictionaries The base dictionaries to use for each measure retrieval field, if any
	 * @param measureFieldExpressionToAliasMap The mapping giving for each retrieved field the visible name
	 * @param capacity the capacity of this Index
	 */
	@SuppressWarnings("unchecked")
	public PointIndexedRecordBlock(
		final IRecordFormat cursorFormat,
		final int pointSize,
		final Map<String, IDictionary<Object>> fieldDictionaries,
		final Map<String, String> measureFieldExpressionToAliasMap,
		final int capacity) {
		// Fixed-size block: the first pointSize fields are int coordinate columns and the rest are
		// measure columns, all allocated at full capacity up front.
		super();
		this.capacity = capacity;
		this.pointSize = pointSize;
		this.format = cursorFormat;
		this.measureFieldExpressionToAliasMap = measureFieldExpressionToAliasMap;

		final int numFields = cursorFormat.getFieldCount();
		final List<String> columnNamesToRegister = new ArrayList<>(numFields);
		final IDictionary<Object>[] dictionariesToRegister = new IDictionary[numFields];
		final IChunk<?>[] columnsToRegister = new IChunk[numFields];
		// The -1 no-entry value makes getColumnIndex return -1 for an unknown column name rather
		// than 0, which would alias the first coordinate.
		TObjectIntMap<String> columnIndexMap = new TObjectIntHashMap<String>(numFields, Constants.DEFAULT_LOAD_FACTOR, -1);
		for (int i = 0; i < pointSize; i++) {
			final String name = cursorFormat.getFieldName(i);
			final int fieldType = format.getType(i);
			// Coordinates are stored as raw ints, so each point field must be dictionary-typed;
			// this is checked only when assertions are enabled.
			assert Types.isDictionary(fieldType)
				: "The data type of the field '" + name
				+ "' is expected to be a dictionary type, instead the type is '"
				+ Types.toString(fieldType) + "'";
			columnNamesToRegister.add(name);
			columnIndexMap.put(name, i);
			columnsToRegister[i] = Chunks.transientAllocator().allocateChunkInteger(capacity, false);
		}
		// Coordinate fields leave their dictionaries entry null; only measure fields may get a
		// dictionary.
		measureFieldColumns = new HashMap<>(numFields - pointSize);
		for (int i = pointSize; i < numFields; i++) {
			final String name = cursorFormat.getFieldName(i);
			final int fieldType = format.getType(i);
			columnNamesToRegister.add(name);
			columnIndexMap.put(name, i);
			dictionariesToRegister[i] = fieldDictionaries.get(name);
			// A measure with a dictionary stores ints behind a ChunkDictionary; one without is
			// allocated by its own field type.
			columnsToRegister[i] = dictionariesToRegister[i] == null ? Chunks.transientAllocator()
				.allocateChunk(fieldType, capacity)
				: new ChunkDictionary<>(dictionariesToRegister[i],
				Chunks.transientAllocator().allocateChunkInteger(capacity, false));
			measureFieldColumns.put(name, columnsToRegister[i]);
		}
		this.columnNames = columnNamesToRegister;
		this.dictionaries = dictionariesToRegister;
		this.columns = columnsToRegister;
		this.columnIndex = columnIndexMap;
	}

	/**
	 * The field expression is first mapped to its alias, and the alias is the key in
	 * measureFieldColumns; returns null if either lookup misses.
	 */
	protected IChunk<?> getColumnForMeasureField(final String field) {
		return measureFieldColumns.get(measureFieldExpressionToAliasMap.get(field));
	}

	@Override
	public List<String> getColumnNames() {
		return this.columnNames;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public IRecordFormat getRecordFormat() {
		return this.format;
	}

	@Override
	public int getColumnIndex(String columnName) {
		return this.columnIndex.get(columnName);
	}

	@Override
	public IChunk<?> getColumn(int columnIndex) {
		return this.columns[columnIndex];
	}

	@Override
	public Iterator<IRecordReader> iterator() {
		return new Iterator<IRecordReader>() {
			int position = 0;

			@Override
			public boolean hasNext() {
				return position < size();
			}

			@Override
			public IRecordReader next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				this.position++;
				// No record reader is provided for the current position
				return null;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("read only iterator");
			}
		};
	}

	/**
	 * Transfer the point at record index {@code recordIndex} into a buffer.
	 *
	 * @param recordIndex The index of the record to read
	 * @param buffer The buffer to fill. Must have a length of the expected point size
	 */
	public void transferPoint(final int recordIndex, int[] buffer) {
		// The buffer is caller-owned and overwritten for indexes 0 to pointSize-1; its length must
		// equal pointSize.
		final int pointSize = this.pointSize;
		assert buffer.length == pointSize;
		for (int i = 0; i < pointSize; i++) {
			buffer[i] = columns[i].readInt(recordIndex);
		}
	}

	@Override
	public void ensureCapacity(int capacity) {
		// Capacity is fixed at construction: requests up to it are accepted as-is, and larger ones
		// always throw instead of growing.
		if (capacity > this.capacity) {
			throw new IllegalArgumentException("Cannot exceed the current capacity of " + this.capacity);
		}
	}

	@Override
	public int getCapacity() {
		return this.capacity;
	}

	@Override
	public void clear() {
		// Only the logical size is reset; column contents stay and are overwritten by later
		// writes.
		this.size = 0;
	}

	@Override
	public void copy(IRecordReader sourceRecord,
		int[] sourceFields,
		int recordIndex,
		int[] toFields) {
		// sourceFields[i] is copied into toFields[i], so both arrays must have the same length.
		assert sourceFields.length == toFields.length;
		final int numFields = sourceFields.length;
		final IRecordFormat format = this.format;
		for (int i = 0; i < numFields; i++) {
			final int fromField = sourceFields[i];
			final int toField = toFields[i];
			final int toFieldType = format.getType(toField);
			// The physical type of the target field picks the typed read/write pair, so primitives
			// are not boxed; any other code throws.
			switch (Types.getPhysicalType(toFieldType)) {
				case Types.BOOLEAN:
					this.writeBoolean(recordIndex, toField, sourceRecord.readBoolean(fromField));
					break;
				case Types.INT:
					this.writeInt(recordIndex, toField, sourceRecord.readInt(fromField));
					break;
				case Types.LONG:
					this.writeLong(recordIndex, toField, sourceRecord.readLong(fromField));
					break;
				case Types.FLOAT:
					this.writeFloat(recordIndex, toField, sourceRecord.readFloat(fromField));
					break;
				case Types.DOUBLE:
					this.writeDouble(recordIndex, toField, sourceRecord.readDouble(fromField));
					break;
				case Types.OBJECT:
				case Types.STRING:
					this.write(recordIndex, toField, sourceRecord.read(fromField));
					break;
				default:
					throw new IxdaRoRuntimeException("Unsupported type " + toFieldType);
			}
		}
	}

	@Override
	public void writeStarted(int recordIndex) {
		// No-op
	}

	@Override
	public void writeComplete(int recordIndex) {
		// Size is the highest completed index plus one, so records may complete out of order. For
		// example, completing 4 then 2 leaves size at 5.
		final int targetSize = recordIndex + 1;
		if (this.size < targetSize) {
			this.size = targetSize;
		}
	}

	@Override
	public boolean isNull(int recordIndex, int fieldIndex) {
		return this.columns[fieldIndex].isNull(recordIndex);
	}

	/* Read methods: ************************************************************************************* */

	@Override
	public Object read(int recordIndex, int fieldIndex) {
		return this.columns[fieldIndex].read(recordIndex);
	}

	@Override
	public boolean readBoolean(int recordIndex, int fieldIndex) {
		return this.columns[fieldIndex].readBoolean(recordIndex);
	}

	@Override
	public int readInt(int recordIndex, int fieldIndex) {
		return this.columns[fieldIndex].readInt(recordIndex);
	}

	@Override
	public long readLong(int recordIndex, int fieldIndex) {
		return this.columns[fieldIndex].readLong(recordIndex);
	}

	@Override
	public double readDouble(int recordIndex, int fieldIndex) {
		return this.columns[fieldIndex].readDouble(recordIndex);
	}

	@Override
	public float readFloat(int recordIndex, int fieldIndex) {
		return this.columns[fieldIndex].readFloat(recordIndex);
	}

	/* Write methods: ************************************************************************************* */

	@Override
	public void writeInt(int recordIndex, int fieldIndex, int value) {
		this.columns[fieldIndex].writeInt(recordIndex, value);
	}

	@Override
	public void write(int recordIndex, int fieldIndex, Object value) {
		this.columns[fieldIndex].write(recordIndex, value);
	}

	@Override
	public void writeDouble(int recordIndex, int fieldIndex, double value) {
		this.columns[fieldIndex].writeDouble(recordIndex, value);
	}

	@Override
	public void writeBoolean(int recordIndex, int fieldIndex, boolean value) {
		this.columns[fieldIndex].writeBoolean(recordIndex, value);
	}

	@Override
	public void writeLong(int recordIndex, int fieldIndex, long value) {
		this.columns[fieldIndex].writeLong(recordIndex, value);
	}

	@Override
	public void writeFloat(int recordIndex, int fieldIndex, float value) {
		this.columns[fieldIndex].writeFloat(recordIndex, value);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		final int size = this.size;
		sb.append(getClass().getSimpleName())
			.append(" (size=")
			.append(size)
			.append(", pointSize=")
			.append(this.pointSize)
			.append(") ");
		final IChunk<?>[] columns = this.columns;
		sb.append("{");
		// Each row prints as "[v0,v1,...]": the trailing comma after the last value is replaced by
		// ']'.
		for (int r = 0; r < size; r++) {
			sb.append("[");
			for (int c = 0; c < columns.length; c++) {
				sb.append(read(r, c)).append(",");
			}
			sb.setCharAt(sb.length() - 1, ']');
		}
		sb.append('}');
		return sb.toString();
	}

	@Override
	public IMemoryStatistic getMemoryStatistic() {
		final IMemoryStatisticBuilder builderColumns = new DefaultMemoryStatistic.Builder();
		for (final IChunk<?> column : this.columns) {
			builderColumns.withChild(column.getMemoryStatistic());
		}

		final IMemoryStatisticBuilder builderDic = new DefaultMemoryStatistic.Builder();
		// Dictionaries may be shared with other blocks, so they are reported in a separate child
		// from the columns.
		for (final IDictionary<Object> dictionary : this.dictionaries) {
			// Columns without a dictionary have a null entry
			if (dictionary != null) {
				builderDic.withChild(dictionary.getMemoryStatistic());
			}
		}

		builderColumns.withName("Columns").withCreatorClasses(this.getClass());

		builderDic.withName("Dictionaries").withCreatorClasses(this.getClass());

		return new DefaultMemoryStatistic.Builder()
			.withChild(builderColumns.build())
			.withChild(builderDic.build())
			.withCreatorClasses(this.getClass())
			.build();
	}
}
