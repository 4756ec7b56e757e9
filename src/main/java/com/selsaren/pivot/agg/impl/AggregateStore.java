package com.selsaren.pivot.agg.impl;

import com.ixdaro.agg.IUserDefinedAggregation;
import com.ixdaro.annotations.InternalApi;
import com.selsaren.agg.IAggregation;
import com.selsaren.agg.IAggregationBinding;
import com.selsaren.agg.IAggregationFunction;
import com.selsaren.agg.IGenericAggregation;
import com.selsaren.agg.IGenericAggregationFunction;
import com.selsaren.agg.impl.HistoryAggregation;
import com.selsaren.bitmap.IBitmap;
import com.selsaren.bitmap.impl.Bitmap;
import com.selsaren.bitmap.impl.ChunkedBitmap;
import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.IArray;
import com.selsaren.chunk.IArrayReader;
import com.selsaren.chunk.IChunk;
import com.selsaren.chunk.IChunkLong;
import com.selsaren.chunk.impl.VectorsAllocationSettings;
import com.selsaren.column.IColumn;
import com.selsaren.column.IColumnarTable;
import com.selsaren.memory.impl.ActiveCollector;
import com.selsaren.pivot.agg.IAggregateStore;
import com.selsaren.pivot.agg.IAggregateStoreBinding;
import com.selsaren.pivot.agg.IAggregatedElement;
import com.selsaren.pivot.agg.ITypedAggregatedElement;
import com.selsaren.store.ExtendedContentType;
import com.selsaren.store.IChunkFactory;
import com.selsaren.store.Types;
import com.selsaren.store.impl.AColumnStore;
import com.selsaren.store.impl.ChunkSet;
import com.selsaren.store.impl.TombstoneColumn;
import com.selsaren.trove.impl.QObjectIntMap;
import com.selsaren.util.impl.QfsLists;
import com.selsaren.vector.impl.Vectors;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;
import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serial;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

/**
 * Store containing aggregated measures.
 */
@InternalApi(since = "6.0.5")
@SuppressWarnings("resource")
public class AggregateStore extends AColumnStore implements IAggregateStore {
	@Serial
	private static final long serialVersionUID = 1L;

	/**
	 * Default chunk size used for the Aggregate Stores.
	 */
	public static final int DEFAULT_CHUNK_SIZE = 1024;

	/**
	 * No-entry value of the name-to-index maps. Lookups of unknown names return it, and callers
	 * test for a negative result.
	 */
	static final int NON_EXISTING_MEASURE = -1;

	/** The aggregation functions, each one is applied once per column. */
	protected IGenericAggregation[] aggregations;
	/** The columns of this store. Redundant with the chunks, used to optimize operations on this store. */
	protected ColumnView<?>[] columns;

	/** The index of the count aggregation. */
	protected int countColumnIndex;
	/** Map a column name to its index in the chunk. */
	protected TObjectIntMap<String> columnIndex;
	/** Map the position of a column to its name. Used for the serialization of the chunk. */
	protected Map<Integer, String> indexToColumnName;
	/** Map measure names to their column index. */
	protected TObjectIntMap<String> measureToColumnIndex;

	/**
	 * Array of ChunkedBitmap that follows the same organisation than the chunks to store the state of the facts, enabling
	 * updates of dangling rows
	 */
	protected volatile ChunkedBitmap[] unreachableRows;

	/** Preferred block size for vector based columns. */
	protected int vectorBlockSize;

	/**
	 * The off-heap vectors indexes.
	 *
	 * @see Types#isOffHeapVector(int)
	 */
	protected final TIntList offHeapVectors = new TIntArrayList();

	/** Constructor for serialization only. */
	public AggregateStore() {
		// DO NOTHING
	}

	/**
	 * Constructor.
	 *
	 * @param measures measures of the store
	 * @param isTransient flag determining if the {@link IAggregateStore} should be transient or not
	 *
	 * @deprecated provided a {@link List} of {@link IAggregatedElement}
	 */
	@Deprecated(since = "5.11", forRemoval = true)
	public AggregateStore(final IAggregatedElement[] measures, final boolean isTransient) {
		this(List.of(measures), isTransient);
	}

	/**
	 * The default constructor for {@link IAggregateStore}.
	 *
	 * @param measures list of {@link IAggregatedElement} which the {@link IAggregateStore} will have as measures
	 * @param isTransient flag determining if the {@link IAggregateStore} should be transient or not
	 */
	public AggregateStore(final Collection<? extends IAggregatedElement> measures, final boolean isTransient) {
		this(measures, DEFAULT_CHUNK_SIZE, isTransient, Vectors.DEFAULT_BLOCK_SIZE, false);
	}

	/**
	 * Constructor.
	 *
	 * @param measures the list of {@link IAggregatedElement} which the {@link IAggregateStore} will have as measures
	 * @param chunkSize the size of the chunks
	 * @param isTransient flag determining if the {@link AggregateStore} should be transient or not
	 * @param vectorBlockSizeHint the block size for the vectors
	 * @param isIndexedAggregateProvider true if the aggregate provider of the related measure is an indexed aggregate provider
	 */
	public AggregateStore(final Collection<? extends IAggregatedElement> measures,
			final int chunkSize,
			final boolean isTransient,
			final int vectorBlockSizeHint,
			final boolean isIndexedAggregateProvider) {
		super(chunkSize, isTransient);

		final int numMeasures = measures.size();
		IGenericAggregation[] aggregations = new IGenericAggregation[numMeasures];

		// aggregations.length == numMeasures
		this.columnIndex = new QObjectIntMap<>(NON_EXISTING_MEASURE, numMeasures);
		this.indexToColumnName = new HashMap<>(numMeasures);
		this.measureToColumnIndex = new QObjectIntMap<>(NON_EXISTING_MEASURE, numMeasures);

		this.vectorBlockSize = vectorBlockSizeHint;

		// One aggregation and one column per measure
		int columnCount = 0;
		for (final IAggregatedElement measure : measures) {
			final String measureName = measure.getName();

			// Measure names must be unique. A second definition of the same name is rejected.
			if (this.columnIndex.get(measureName) != NON_EXISTING_MEASURE) {
				// A measure cannot be defined twice.
				throw new IllegalStateException("The measure " + measureName + " has already been defined");
			}

			IGenericAggregationFunction aggregationFunction =
					measure.getAggregationFunction();

			// An indexed aggregate provider needs aggregations that support removal.
			if(isIndexedAggregateProvider) {
				aggregationFunction = aggregationFunction.withRemovalSupport();
			}

			// Extract the types  of the contributor fields:
			final int[] sourceTypes;
			// Declared field types are used when the element provides them. Otherwise the
			// measure's data type is repeated once per field. For example, 2 field names of type
			// double give [double, double].
			if (measure instanceof ITypedAggregatedElement
					&& ((ITypedAggregatedElement) measure).getFieldTypes() != null) {
				sourceTypes = ((ITypedAggregatedElement) measure).getFieldTypes();
			} else {
				sourceTypes = IntStream.generate(measure::getDataType)
						.limit(measure.getFieldNames().size())
						.toArray();
			}
			final IGenericAggregation aggregation =
					aggregationFunction.createAggregation(measure.getFieldNames(), sourceTypes);

			aggregations[columnCount] = aggregation;

			this.columnIndex.put(measureName, columnCount);
			this.indexToColumnName.put(columnCount, measureName);
			this.measureToColumnIndex.put(measureName, columnCount);
			columnCount++;
		}

		// find the index of the count measure
		// do not use getColumnIndex or getMeasureColumnIndex:
		// - measureToColumnIndex : is not complete yet since we always add at least one measure by default
		// - columnIndex : the 'count' may be a distinct measure
		int countColumnIndex = this.measureToColumnIndex.get("contributors.COUNT");
		if (countColumnIndex == NON_EXISTING_MEASURE) {
			// Maybe the count measure was not defined as a separate measure
			countColumnIndex = this.columnIndex.get("contributors.COUNT");
		}
		if (countColumnIndex == NON_EXISTING_MEASURE) {
			// In that case, create the count measure.
			// Find the 'COUNT' aggregation
			final IAggregationFunction countFunction = (IAggregationFunction) IGenericAggregationFunction.getFunction("COUNT");
			final IGenericAggregation countAgg =
					countFunction.createAggregation(
							Collections.singletonList("contributors.COUNT"),
							new int[] { Types.TYPE_LONG });
			// The count column always goes after every declared measure. For example, with 3
			// measures and none named contributors.COUNT, the count takes index 3 and the
			// aggregation array grows from 3 to 4 slots.
			countColumnIndex = columnCount++;
			this.measureToColumnIndex.put("contributors.COUNT", countColumnIndex);
			this.columnIndex.put("contributors.COUNT", countColumnIndex);
			this.indexToColumnName.put(countColumnIndex, "contributors.COUNT");
			if (aggregations.length < columnCount) {
				aggregations = Arrays.copyOf(aggregations, columnCount);
			}
			aggregations[countColumnIndex] = countAgg;
		}

		this.countColumnIndex = countColumnIndex;

		// Keeps aggregations.length equal to the column count, which getColumnCount and
		// createColumns depend on.
		this.aggregations = columnCount != aggregations.length ? Arrays.copyOf(aggregations, columnCount) : aggregations;
		// Records the indexes of aggregations whose result type is an off-heap vector, as exposed
		// by getOffHeapVectorFields.
		for(int i = 0; i < this.aggregations.length; ++i) {
			final int aggregatedDataType = this.aggregations[i].getAggregatedDataType();
			if(Types.isOffHeapVector(aggregatedDataType)) {
				this.offHeapVectors.add(i);
			}
		}

		// Must come after this.aggregations is set, because createColumns reads it.
		this.columns = createColumns(columnCount);
	}

	/**
	 * Constructor called by the combine method.
	 *
	 * @param chunkSize size of the chunks
	 * @param isTransient true if the chunks only live in heap memory, false if they also live off-heap
	 */
	private AggregateStore(int chunkSize, boolean isTransient, int vectorsBlockSize) {
		// Leaves all column metadata unset. combineWith fills it in before the store is used.
		super(chunkSize, isTransient);
		this.vectorBlockSize = vectorsBlockSize;
	}

	/**
	 * Constructor of an {@link AggregateStore}.
	 *
	 * @param measures the list of {@link IAggregatedElement} which the {@link IAggregateStore} will have as measures
	 * @param chunkSize the size of the chunks
	 * @param isTransient flag determining if the {@link AggregateStore} should be transient or not
	 * @param vectorBlockSizeHint the block size for the vector
	 */
	public AggregateStore(
			final Collection<? extends IAggregatedElement> measures,
			final int chunkSize,
			final boolean isTransient,
			final int vectorBlockSizeHint) {
		this(measures, chunkSize, isTransient, vectorBlockSizeHint, false);
	}

	/**
	 * Constructor called by the spawn method.
	 *
	 * @param store used as model to define the new {@link AggregateStore}
	 * @param chunkSize the chunk size
	 * @param isTransient if {@code true} the columns will be transients
	 */
	protected AggregateStore(final AggregateStore store, final int chunkSize, final boolean isTransient) {
		super(chunkSize, isTransient);
		// Copies the metadata only. The spawned store holds no rows.
		this.aggregations = store.aggregations.clone();
		this.vectorBlockSize = store.vectorBlockSize;
		this.columnIndex = new TObjectIntHashMap<>(store.columnIndex);
		this.indexToColumnName = new HashMap<>(store.indexToColumnName);
		this.measureToColumnIndex = new TObjectIntHashMap<>(store.measureToColumnIndex);
		this.countColumnIndex = store.countColumnIndex;
		this.columns = createColumns(store.columns.length);

	}

	/**
	 * Constructor used to create a "partial" store. Only the desired measures are present in the new store.
	 * <p>
	 *
	 * @param store used as model to define the new {@link AggregateStore}
	 * @param chunkSize size of the chunks
	 * @param selectedColumns the columns that are selected in the filtered view
	 * @param filterMeasureToColumnIndex mapping from measure name to the selected column
	 * @param isTransient if {@code true} the columns will be transients
	 */
	protected AggregateStore(final AggregateStore store,
			final int chunkSize,
			final int[] selectedColumns,
			final TObjectIntMap<String> filterMeasureToColumnIndex,
			final boolean isTransient) {
		super(chunkSize, isTransient);
		this.vectorBlockSize = store.vectorBlockSize;

		final int numSelectedColumns = selectedColumns.length;
		this.aggregations = new IGenericAggregation[numSelectedColumns];

		this.columnIndex = new QObjectIntMap<>(NON_EXISTING_MEASURE, numSelectedColumns);
		this.indexToColumnName = new HashMap<>(numSelectedColumns);

		this.countColumnIndex = NON_EXISTING_MEASURE;
		for (int c = 0; c < numSelectedColumns; c++) {
			int selectedColumn = selectedColumns[c];
			this.aggregations[c] = store.aggregations[selectedColumn];
			final String measureName = store.indexToColumnName.get(selectedColumn);
			this.columnIndex.put(measureName, c);
			this.indexToColumnName.put(c, measureName);
			if (selectedColumn == store.countColumnIndex) {
				this.countColumnIndex = c;
			}
		}

		if (this.countColumnIndex < 0) {
			throw new IllegalArgumentException("The count column must be selected");
		}
		// For spawn store, the only needed mapping is the position of the selected measures.
		final TObjectIntMap<String> spawnMeasureToColumnIndex =
				this.measureToColumnIndex = new QObjectIntMap<>(NON_EXISTING_MEASURE, numSelectedColumns);
		filterMeasureToColumnIndex.forEachEntry((measureName, filterColumnIdx) -> {
			final int spawnColumnIdx = this.columnIndex.get(measureName);
			if (spawnColumnIdx < 0) {
				throw new IllegalStateException("Missing measure: " + measureName);
			}
			spawnMeasureToColumnIndex.put(measureName, spawnColumnIdx);
			return true;
		});

		this.columns = createColumns(numSelectedColumns);
	}

	/**
	 * Generate the {@link IAllocationSettings} for a given {@link IGenericAggregation}.
	 *
	 * @param agg aggregation to define the allocation settings
	 * @return a {@link VectorsAllocationSettings} if allocation required to be off-heap, {@code null} else
	 */
	protected IAllocationSettings createAllocSettingsFromAggregation(IGenericAggregation agg) {
		final int aggType = agg.getAggregatedDataType();
		// Array-typed aggregations get vector allocation settings built with this store's vector
		// block size. Scalar ones get none.
		if (Types.isArray(aggType)) {
			return VectorsAllocationSettings.create(vectorBlockSize, ExtendedContentType.fromType(aggType));
		}
		return null;
	}

	@Override
	public boolean isTransient() {
		return this.isTransient;
	}

	@Override
	public TIntList getOffHeapVectorFields() {
		return this.offHeapVectors;
	}

	@Override
	public AggregateStore spawn(final int chunkSize, final boolean isTransient) {
		return new AggregateStore(this, chunkSize, isTransient);
	}

	@Override
	public IAggregateStore spawn(final boolean isTransient) {
		return spawn(DEFAULT_CHUNK_SIZE, isTransient);
	}

	@Override
	public AggregateStore combineWith(
			final IAggregateStore[] otherStores,
			final int[][] otherToThisPointIndex,
			final List<String> combinedMeasureNames,
			final int combinedColumnsSize,
			final boolean aggregateDuplicateAggregates) {
		assert !combinedMeasureNames.isEmpty();

		final List<String> resultMeasureNames =
				new ArrayList<>(combinedMeasureNames);
		// Add the contributors-count to the measures of the result store
		if (!combinedMeasureNames.contains("contributors.COUNT")) {
			resultMeasureNames.add("contributors.COUNT");
		}
		final int numAggregations = resultMeasureNames.size();

		final AggregateStore result = new AggregateStore(this.getChunkSize(), this.isTransient, this.vectorBlockSize);

		// Create metadata (number of columns, aggregations, ...)
		result.columnIndex = new QObjectIntMap<>(this.columnIndex.getNoEntryValue(), numAggregations);
		result.indexToColumnName = new HashMap<>(numAggregations);
		// Slots are filled first with this store's matching measures, in this store's column
		// order. Measures found only in the other stores follow, in the order they are met.
		result.columns = new ColumnView[numAggregations];
		result.aggregations = new IGenericAggregation[numAggregations];
		int aggIdx = 0;

		final int numAgg = this.aggregations.length;
		for (int a = 0; a < numAgg; a++) {
			final IGenericAggregation agg = this.aggregations[a];
			final String measureName = this.indexToColumnName.get(a);

			if (resultMeasureNames.contains(measureName)) {
				result.columnIndex.put(measureName, aggIdx);
				result.indexToColumnName.put(aggIdx, measureName);
				result.aggregations[aggIdx] = agg;
				if (agg instanceof IUserDefinedAggregation udagg) {
					// we wrap the columns with the ColumnComposite of the udagg
					result.columns[aggIdx] = result.wrapCompositeColumn(
							aggIdx,
							createAllocSettingsFromAggregation(udagg),
							udagg.getTerminateFunction(),
							udagg.getBufferTypes());
				} else {
					result.columns[aggIdx] = result.wrapColumn(aggIdx, createAllocSettingsFromAggregation(agg));
				}

				if (a == this.countColumnIndex) {
					result.countColumnIndex = aggIdx;
				}
				aggIdx++;
			}
		}

		final List<CombiningCopyBinding> copyBindings = new ArrayList<>();
		final Map<String, CombiningAggregationBinding> aggBindings = new HashMap<>();

		int numStores = otherStores.length;
		for (int s = 0; s < numStores; s++) {
			final IAggregateStore otherStore = otherStores[s];
			assert otherStore.isTransient();
			final Map<String, IGenericAggregation> aggregationsByName = otherStore.getColumnNamesAndAggregations();
			final int numOtherColumns = otherStore.getColumnCount();

			for (int c = 0; c < numOtherColumns; c++) {
				final String measureName = otherStore.getColumnName(c);
				final IGenericAggregation agg =
						resultMeasureNames.contains(measureName) ?
								aggregationsByName.get(measureName) :
								null;

				if (agg != null) {
					// Trove's putIfAbsent returns the no-entry value when the name was absent, and
					// in that case it inserts aggIdx. Any other value is the column that already
					// holds this measure.
					final int existingColumnIdx = result.columnIndex.putIfAbsent(measureName, aggIdx);
					if (existingColumnIdx != result.columnIndex.getNoEntryValue()) {
						// already have an aggregation col for this measure
						final IColumn<?> resultColumn = result.getColumn(existingColumnIdx);
						final IColumn<?> otherColumn = otherStore.getColumn(c);
						// Use the aggregation of the result store when only the other store uses a HistoryAggregation
						final IGenericAggregation aggSource = result.aggregations[result.columnIndex.get(measureName)];
						final IAggregationBinding binding;
						if (agg instanceof HistoryAggregation && !(aggSource instanceof HistoryAggregation)) {
							binding = aggSource.bindAggregates(otherColumn, resultColumn);
						} else {
							binding = agg.bindAggregates(otherColumn, resultColumn);
						}
						// When false, each later store's values are copied onto the same target
						// rows. Copies run in list order, so the last store registered wins for a
						// row that several stores fill.
						if (aggregateDuplicateAggregates) {
							CombiningAggregationBinding combinedBinding = aggBindings.get(measureName);
							if (combinedBinding == null) {
								// The initial store here is this store, with a null index. Its
								// rows already sit in the result through expandChunks, so its row
								// numbers are result rows and need no mapping.
								combinedBinding = new CombiningAggregationBinding(combinedColumnsSize, agg, this, null);
								aggBindings.put(measureName, combinedBinding);
							}
							combinedBinding.addStore(otherStore, binding, otherToThisPointIndex[s]);
						} else {
							copyBindings.add(new CombiningCopyBinding(binding, otherStore, otherToThisPointIndex[s]));
						}
					} else {
						result.indexToColumnName.put(aggIdx, measureName);
						result.aggregations[aggIdx] = agg;

						final ColumnView<?> resultColumn;
						if(agg instanceof final IUserDefinedAggregation udagg) {
							// we wrap the columns with the ColumnComposite of the udagg
							resultColumn = result.wrapCompositeColumn(
									aggIdx,
									createAllocSettingsFromAggregation(udagg),
									udagg.getTerminateFunction(),
									udagg.getBufferTypes());
						} else {
							resultColumn = result.wrapColumn(aggIdx, createAllocSettingsFromAggregation(agg));
						}
						result.columns[aggIdx] = resultColumn;

						final IColumn<?> otherColumn = otherStore.getColumn(c);
						final IAggregationBinding binding = agg.bindAggregates(otherColumn, resultColumn);
						copyBindings.add(new CombiningCopyBinding(binding, otherStore, otherToThisPointIndex[s]));
						aggIdx++;
						// The first store that brings a measure missing from this store seeds the
						// result by copy. Later stores with the same measure aggregate over it
						// through this binding, which starts from that first store and its row
						// mapping.
						aggBindings.put(
								measureName,
								new CombiningAggregationBinding(combinedColumnsSize, agg, otherStore, otherToThisPointIndex[s]));
					}
				}
			}
		}

		// Only the requested measure names become measures of the result. An automatically added
		// count column stays a column only. A requested name with no column maps to the no-entry
		// value.
		result.measureToColumnIndex = new QObjectIntMap<>(this.measureToColumnIndex.getNoEntryValue(), numAggregations);
		for (String measureName : combinedMeasureNames) {
			final int columnIdx = result.getColumnIndex(measureName);
			result.measureToColumnIndex.put(measureName, columnIdx);
		}

		// Runs after every result column and aggregation is known, because the expansion reads
		// result.aggregations and result.indexToColumnName. It looks up the source chunks by name
		// through this store's columnIndex, and creates measures that this store lacks with
		// default values.
		result.chunks = result.expandChunks(this.chunks, this.columnIndex);
		// Target rows must exist before any binding writes to them.
		result.ensureCapacity(combinedColumnsSize);

		// Copies must run before aggregations. They fill the result rows that the aggregation
		// bindings then combine with, or overwrite when the bitmap says the row is still empty.
		for (CombiningCopyBinding copyBinding : copyBindings) {
			copyBinding.perform();
		}

		for (CombiningAggregationBinding aggBinding : aggBindings.values()) {
			aggBinding.perform();
		}

		return result;
	}

	@Override
	public boolean clearMeasure(final String measureName) {
		// The count column cannot be cleared, because empty rows are recognised through it
		// everywhere.
		if (measureName.equals("contributors.COUNT")) {
			// Contributors count is required in all stores.
			return false;
		}
		final int position = getColumnIndex(measureName);
		if (position < 0) {
			// The measureName does not match an actual measure.
			return false;
		}

		// The name-to-index maps keep the entry, so getColumnIndex still returns this position
		// after the column is tombstoned.
		columns[position] = TombstoneColumn.INSTANCE;
		if (chunks != null) {
			// Free the arrays of the destroyed measure, for all the allocated chunk sets
			for (final ChunkSet chunk : chunks) {
				chunk.getColumn(position).destroy();
			}
		}
		aggregations[position] = null;
		return true;
	}

	/**
	 * Class to perform a binding from a {@link IAggregateStore} to {@link IAggregateStore}.
	 * There are no aggregation between them, the binding only copies data from a store to the other.
	 */
	protected static class CombiningCopyBinding {
		/** Source store for the copy */
		protected final IAggregateStore sourceStore;
		/** Column binding for the copy */
		protected final IAggregationBinding binding;

		/** Map rows index from source store to points row index in the result store. */
		protected final int[] sourceStoreToResultPointIndex;

		/**
		 * Constructor.
		 *
		 * @param binding binding for the columns of the copy
		 * @param sourceStore source store for the copy
		 * @param sourceStoreToResultPointIndex Map rows index from the source store to points row index in the result
		 * 	store
		 */
		public CombiningCopyBinding(final IAggregationBinding binding,
				final IAggregateStore sourceStore,
				final int[] sourceStoreToResultPointIndex) {
			this.binding = binding;
			this.sourceStore = sourceStore;
			this.sourceStoreToResultPointIndex = sourceStoreToResultPointIndex;
		}

		/**
		 * Perform the copy from the source store to the result store
		 */
		public void perform() {
			final IAggregateStore store = this.sourceStore;
			final IAggregationBinding binding = this.binding;
			final int[] otherToResultPointIndex = this.sourceStoreToResultPointIndex;
			final int maxRow = Math.min(store.capacity(), otherToResultPointIndex.length);

			for (int row = 0; row < maxRow; row++) {
				// A zero count marks an empty row, which is never copied. Rows past the end of the
				// mapping array are ignored.
				if (store.count(row) != 0L) {
					binding.copy(row, otherToResultPointIndex[row]);
				}
			}
		}
	}

	/**
	 * Class to perform a binding between multiple {@link IAggregateStore} and a {@link IAggregateStore} result.
	 * Each store needs to be aggregated with the previous ones, except for the first one.
	 *
	 */
	protected static class CombiningAggregationBinding {
		protected final int resultCapacity;

		protected final IGenericAggregation aggregation;

		/** Bindings to apply for the merge, one per source store. */
		protected final List<IAggregationBinding> bindings;

		/** Stores that need to be combined in the result (can contain multiple time the same object). */
		protected final List<IAggregateStore> sourceStores;
		/** Map rows index from source store to result store. */
		protected final List<int[]> sourceStoresToResultPointIndex;
		/** First store, used to set the first operand. */
		protected final IAggregateStore initialStore;
		/** Map rows index from the initial store to points row index in the result store. */
		protected final int[] initialStoreToResultPointIndex;

		/**
		 * List of bitmaps telling, for each source store, which result rows already contain data. Each bitmap
		 * includes the rows of the previous one.
		 */
		protected final List<Bitmap> sourceStoresAggregateBitmaps;

		public CombiningAggregationBinding(
				final int resultCapacity,
				final IGenericAggregation aggregation,
				final IAggregateStore store,
				final int[] storeToResultPointIndex) {
			this.bindings = new ArrayList<>();

			this.sourceStores = new ArrayList<>();
			this.sourceStoresToResultPointIndex = new ArrayList<>();
			this.sourceStoresAggregateBitmaps = new ArrayList<>();

			this.resultCapacity = resultCapacity;
			this.aggregation = aggregation;

			this.initialStore = store;
			this.initialStoreToResultPointIndex = storeToResultPointIndex;
			// Note: the initialisation of the sourceStoresAggregateBitmaps will be done at the first call of addStore()
		}

		/**
		 * Generate a bitmap telling what rows already contain some data.
		 *
		 */
		protected void generateAggregationBitmap(final IAggregateStore store, final int[] storeToResultPointIndex) {

			Bitmap aggBitmap;
			if (this.sourceStoresAggregateBitmaps.isEmpty()) {
				aggBitmap = new Bitmap(Bitmap.computeTargetCapacity(this.resultCapacity));
			} else {
				// The previous bitmap is copied first, so each bitmap includes every row already
				// filled by earlier stores.
				aggBitmap = new Bitmap(
						QfsLists.getLast(this.sourceStoresAggregateBitmaps),
						Bitmap.computeTargetCapacity(this.resultCapacity));
			}

			this.sourceStoresAggregateBitmaps.add(aggBitmap);

			// A null index means the store rows are the result rows themselves.
			if (storeToResultPointIndex != null) {
				// Store rows are mapped to result rows through the index
				final int maxRow = Math.min(store.capacity(), storeToResultPointIndex.length);
				for (int row = 0; row < maxRow; row++) {
					final long count = store.count(row);
					if (count != 0L) {
						aggBitmap.set(storeToResultPointIndex[row]);
					}
				}
			} else {
				// No index: store rows are the result rows
				final int maxRow = store.capacity();
				for (int row = 0; row < maxRow; row++) {
					final long count = store.count(row);
					if (count != 0L) {
						aggBitmap.set(row);
					}
				}
			}
		}

		/**
		 * Register a {@link IAggregateStore} and an {@link IAggregationBinding} to aggregate the content of the
		 * previous stores (or previous binding if more than one {@link IAggregationBinding} was registered.
		 * @param store store to be registered
		 * @param binding binding to the registered store
		 * @param otherToResultPointIndex owner axis positions
		 */
		public void addStore(IAggregateStore store, IAggregationBinding binding, int[] otherToResultPointIndex) {
			// Define the previous store.
			final IAggregateStore prevStore = QfsLists.getLast(this.sourceStores);
			// QfsLists.getLast gives null on the first call, so the first bitmap comes from the
			// initial store. Each later call builds on the store registered just before. This
			// keeps bitmap i aligned with store i and keeps earlier data from being overwritten by
			// a copy.
			if (prevStore == null) {
				// A bitmap shared by store0 will be used by store1, guarantee of no data erasing
				generateAggregationBitmap(this.initialStore, this.initialStoreToResultPointIndex);
			} else {
				generateAggregationBitmap(prevStore, QfsLists.getLast(sourceStoresToResultPointIndex));
			}

			// Register the binding and its store.
			this.bindings.add(binding);
			this.sourceStores.add(store);
			this.sourceStoresToResultPointIndex.add(otherToResultPointIndex);
		}

		/**
		 * Do the entire Binding and aggregation (use a loop to deal with multiple stores)
		 */
		public void perform() {
			int numStores = this.sourceStores.size();
			for (int i = 0; i < numStores; i++) {
				// Create the binding locally to reduce variable accesses in the loop.
				final IAggregateStore store = this.sourceStores.get(i);
				final IAggregationBinding binding = this.bindings.get(i);
				final int[] storeToResultPointIdx = this.sourceStoresToResultPointIndex.get(i);
				final IBitmap aggBitmap = this.sourceStoresAggregateBitmaps.get(i);

				final int maxRow = Math.min(store.capacity(), storeToResultPointIdx.length);
				for (int row = 0; row < maxRow; row++) {
					final long count = store.count(row);
					if (count != 0L) {
						int targetRow = storeToResultPointIdx[row];
						// The bitmap at i holds the result rows filled by the initial store and by
						// stores 0 to i-1. For example, if store A filled result row 5, a row of
						// store B mapped to 5 is aggregated, and a row of B mapped to 7 is copied.
						if (aggBitmap.get(targetRow)) {
							binding.aggregate(row, targetRow);
						} else {
							binding.copy(row, targetRow);
						}
					}
				}
			}
		}

	}

	/**
	 * Expands all chunk sets ({@code toExpand}) so that they share the same columns as us. Columns that are missing in
	 * the provided chunks are created with the default value.
	 *
	 * @param toExpand the chunk sets to expand
	 * @param toExpandColumnIndex the {@link #columnIndex} for the chunks to be expanded
	 * @return the expanded {@link ChunkSet}s
	 */
	protected ChunkSet[] expandChunks(final ChunkSet[] toExpand, TObjectIntMap<String> toExpandColumnIndex) {
		if (toExpand == null) {
			return null;
		}
		final ChunkSet[] result = new ChunkSet[toExpand.length];
		for (int i = 0; i < toExpand.length; i++) {
			result[i] = expandChunkSet(toExpand[i], toExpandColumnIndex);
		}
		return result;
	}

	/**
	 * Create all the columns for that {@link IAggregateStore}.
	 * @param numColumns the number of aggregation/measure to have
	 * @return all columns of that aggregation store, indexed like {@link #aggregations} are.
	 */
	protected ColumnView<?>[] createColumns(final int numColumns) {
		final ColumnView<?>[] columns = new ColumnView[numColumns];
		for (int c = 0; c < numColumns; c++) {
			if(this.aggregations[c] instanceof IUserDefinedAggregation) {
				// create a composite-column
				IUserDefinedAggregation udagg = (IUserDefinedAggregation) this.aggregations[c];
				columns[c] = wrapCompositeColumn(
						c,
						createAllocSettingsFromAggregation(udagg),
						udagg.getTerminateFunction(),
						udagg.getBufferTypes());
			} else {
				columns[c] = wrapColumn(c, createAllocSettingsFromAggregation(this.aggregations[c]));
			}
		}
		return columns;
	}

	/**
	 * Returns the preferred block size for vector based columns.
	 */
	public int getVectorBlockSize() {
		return this.vectorBlockSize;
	}

	public ChunkSet[] getChunks() {
		return this.chunks;
	}

	@Override
	protected void unsafeSetChunkCount(final int numChunks) {
		super.unsafeSetChunkCount(numChunks);

		// Update the unreachable rows bitmaps
		final ChunkedBitmap[] oldChunks = this.unreachableRows;
		// Keeps one unreachable-rows bitmap per chunk. Shrinking truncates the array, and growing
		// adds an empty bitmap of chunk size for each new chunk.
		final int numOldChunks = oldChunks != null ? oldChunks.length : 0;
		final ChunkedBitmap[] newChunks = oldChunks != null ?
				Arrays.copyOf(oldChunks, numChunks) :
				new ChunkedBitmap[numChunks];

		if (numChunks > numOldChunks) {
			for (int c = numOldChunks; c < numChunks; ++c) {
				newChunks[c] = new ChunkedBitmap(getChunkSize());
			}
		}

		this.unreachableRows = newChunks;
	}

	@Override
	protected ChunkSet allocateChunkSet() {
		// For example, a chunk order of 10 gives 1 << 10 = 1024 rows, the default chunk size.
		final int chunkSize = 1 << this.chunkOrder;
		return new ChunkSet(createChunkFactories(), chunkSize, this.columnIndex.size());
	}

	@Override
	protected IChunkFactory<?>[] createChunkFactories() {
		// as this method is to be called initially or when creating a new chunkset for the same measure spec
		// we sync the chunk factories with the composites, so that the allocation settings are reused among all chunk sets
		IChunkFactory<?>[] result = new IChunkFactory<?>[this.columns.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = createChunkFactory(i, true);
		}
		return result;
	}

	/**
	 * Create a new chunk factory for a measure of the store.
	 *
	 * @param aggregationIndex the index of the aggregation from which get the chunk factory
	 * @param useSettings {@code true} to use the allocation settings of the column
	 * @return the chunk factory
	 */
	protected IChunkFactory<?> createChunkFactory(int aggregationIndex, boolean useSettings) {
		// With settings, every chunk of a column shares that column's allocation settings.
		IAllocationSettings allocations = useSettings ? columns[aggregationIndex].getAllocationSettings() : null;
		return this.aggregations[aggregationIndex].createChunkFactory(this.isTransient, allocations);
	}

	/**
	 * Expand the provided chunk set so that it contains the chunks of all the columns of that aggregate store. Chunks
	 * are filled with the default value of the measure.
	 *
	 * @param chunkSetToExpand the chunk set to expand
	 * @param toExpandColumnIndex the {@link #columnIndex} for the chunks to be expanded
	 * @return the chunk set with all columns
	 */
	protected ChunkSet expandChunkSet(final ChunkSet chunkSetToExpand, TObjectIntMap<String> toExpandColumnIndex) {
		final IChunk<?>[] expandedChunks = new IChunk[this.aggregations.length];
		final int chunkSize = 1 << this.chunkOrder;
		final int numAgg = this.aggregations.length;
		for (int a = 0; a < numAgg; a++) {
			final String measureName = this.indexToColumnName.get(a);
			final int inputChunkIdx = toExpandColumnIndex.get(measureName);
			if (inputChunkIdx != toExpandColumnIndex.getNoEntryValue()) {
				expandedChunks[a] = chunkSetToExpand.getColumn(inputChunkIdx);
			} else {
				// A measure missing from the input chunk set gets a new chunk filled with the
				// default value.
				expandedChunks[a] = createChunkFactory(a, true).createChunk(chunkSize);
			}
		}
		return new ChunkSet(createChunkFactories(), expandedChunks, chunkSize);
	}

	@Override
	public int getColumnCount() {
		return this.aggregations.length;
	}

	@Override
	public int getMeasureColumnIndex(String measureId) {
		return getColumnIndex(measureId);
	}

	@Override
	public int getColumnIndex(String columnName) {
		return this.columnIndex.get(columnName);
	}

	@Override
	public String getColumnName(int columnIdx) {
		return this.indexToColumnName.get(columnIdx);
	}

	@Override
	public int getColumnDataType(int columnIdx) {
		return this.aggregations[columnIdx].getAggregatedDataType();
	}

	@Override
	public List<String> getColumnNames() {
		return List.copyOf(this.indexToColumnName.values());
	}

	@Override
	public ColumnView<?> getColumn(final int columnIndex) {
		return this.columns[columnIndex];
	}

	@Override
	public String[] getColumnInputFieldNames(final int columnIdx) {
		return this.aggregations[columnIdx].getSourceIdentifiers().toArray(new String[0]);
	}

	@Override
	public Set<String> getAvailableMeasures() {
		return Collections.unmodifiableSet(this.measureToColumnIndex.keySet());
	}

	@Override
	public Map<String, IGenericAggregation> getColumnNamesAndAggregations() {
		final Map<String, IGenericAggregation> result = new HashMap<>(this.columnIndex.size());
		this.columnIndex.forEachEntry((name, id) -> {
			result.put(name, this.aggregations[id]);
			return true;
		});
		return result;
	}

	@Override
	public long count(final int row) {
		// This count is the one every emptiness check uses. Zero means the row holds no aggregate.
		return readLong(row, this.countColumnIndex);
	}

	@Override
	public int getCountColumnIndex() {
		return this.countColumnIndex;
	}

	@Override
	public IAggregateStore filterByName(Collection<String> selectedColumns) {
		// A null or empty selection is rejected.
		int numSelectedMeasures = selectedColumns == null ? 0 : selectedColumns.size();
		if (numSelectedMeasures == 0) {
			throw new IllegalArgumentException("No measures are selected");
		}
		int numStoreMeasures = getColumnCount();
		int[] storeToFilterMapping = new int[numStoreMeasures];
		TIntList filterToStoreMapping = new TIntArrayList(numSelectedMeasures);
		Arrays.fill(storeToFilterMapping, -1);
		TObjectIntMap<String> filterMeasureToColumnIndex = new QObjectIntMap<>(NON_EXISTING_MEASURE, numSelectedMeasures);
		for (String measureName : selectedColumns) {
			int storeColumnIdx = getMeasureColumnIndex(measureName);
			if (storeColumnIdx < 0) {
				throw new IllegalArgumentException("Measure " + measureName + " does not belong to this store. Available measures are: " + getAvailableMeasures());
			}
			// A measure selected twice keeps a single filtered column. For example, selecting [A,
			// B, A] with A at store index 2 and B at 0 gives filterToStore [2, 0], with store
			// index 2 mapped to 0 and store index 0 mapped to 1.
			if (storeToFilterMapping[storeColumnIdx] == -1) {
				filterToStoreMapping.add(storeColumnIdx);
				storeToFilterMapping[storeColumnIdx] = filterToStoreMapping.size() - 1;
			}
			filterMeasureToColumnIndex.put(measureName, storeToFilterMapping[storeColumnIdx]);
		}

		int storeCountIdx = getCountColumnIndex();
		// The view always needs the count column. If the count index is 3 in the example above, it
		// is appended to give [2, 0, 3] and is mapped by its column name.
		if (storeToFilterMapping[storeCountIdx] < 0) {
			// Specific case, the count column is requested only for the mapping, but not to be displayed in the view.
			filterToStoreMapping.add(storeCountIdx);
			storeToFilterMapping[storeCountIdx] = filterToStoreMapping.size() - 1;
			filterMeasureToColumnIndex.put(getColumnName(storeCountIdx), storeToFilterMapping[storeCountIdx]);
		}

		return new FilteredAggregateStoreView(this,
				filterMeasureToColumnIndex,
				filterToStoreMapping.toArray(),
				storeToFilterMapping);
	}

	public void freeRow(int row) {
		// Splits the row into a chunk and an offset. For example, with a chunk order of 10, row
		// 2050 is chunk 2, address 2, since 2050 = 2 * 1024 + 2.
		final int chunkId = row >>> this.chunkOrder;
		final int chunkAddr = row & this.chunkMask;
		assert !this.unreachableRows[chunkId].get(chunkAddr) : "The row " + row + " has been freed twice! (chunkId=" + chunkId + ", " + chunkAddr + "). Unreachable rows are " + this.unreachableRows[chunkId] + " for chunk " + this.chunks[chunkId];
		// The row is marked unreachable before the chunk frees it. The assertion above rejects
		// freeing the same row twice.
		this.unreachableRows[chunkId].set(chunkAddr);
		this.chunks[chunkId].freeRow(chunkAddr);
	}

	@Override
	protected IntPredicate freeRowPredicate(final int chunkId) {
		return this.unreachableRows[chunkId]::get;
	}

	@Override
	protected Runnable onDestroyCallback(final int chunkId) {
		return () -> {
			// Drops the bitmap of a destroyed chunk along with the chunk.
			this.unreachableRows[chunkId] = null;
		};
	}

	@Override
	public void clear() {
		super.clear();

		// Reset the count column.
		final int countColumnIdx = this.countColumnIndex;
		final ChunkSet[] chunks = this.chunks;
		// Counts are reset to zero so that every row reads as empty afterwards. The cast requires
		// the count column to be stored in long chunks.
		for (final ChunkSet chunk : chunks) {
			// Attention this is fragile and will break if the columns has a different type of chunk.
			final IChunkLong countChunk = (IChunkLong) chunk.getColumn(countColumnIdx);
			countChunk.fill(0L);
		}
	}

	@Override
	public IAggregationBinding bindSource(final IArrayReader source, final int column) {
		// The cast requires this column's aggregation to be an IAggregation.
		return ((IAggregation) this.aggregations[column]).bindSource(source, this.columns[column]);
	}

	@Override
	public IAggregateStoreBinding bindSource(final IColumnarTable source) {
		final IGenericAggregation[] aggregations = this.aggregations;
		final int columnCount = aggregations.length;

		// Cache class variables in the scope for speed-up
		final int countColumnIdx = this.countColumnIndex;

		final IAggregationBinding[] columnBindings = new IAggregationBinding[columnCount];
		for (int c = 0; c < columnCount; c++) {
			final IGenericAggregation agg = aggregations[c];
			if (c == countColumnIdx) {
				if (!(agg instanceof IAggregation)) {
					throw new RuntimeException("The count aggregation should be an IAggregation implementation."
					                           + "Instead, it is :"
					 + agg.getClass().getSimpleName());
				}
				// Count column is always declared as an IAggregation: the sourceIndex is not relevant
				columnBindings[c] = ((IAggregation) agg).bindSource(null, this.columns[c]);
			} else {
				final List<String> fieldNames = agg.getSourceIdentifiers();
				final IArray[] columnArray = new IArray[fieldNames.size()];

				for (int i = 0; i < fieldNames.size(); i++) {
					final int sourceColumnsIndex = source.getColumnIndex(fieldNames.get(i));
					assert (sourceColumnsIndex != -1);

					columnArray[i] = source.getColumn(sourceColumnsIndex);
					// A source column that resolves to null makes the binding fail with the
					// missing field's name.
					if (columnArray[i] == null) {
						throw new IllegalArgumentException("Cannot bind the aggregate store to its source. A column is missing on the source side: " + fieldNames.get(i));
					}
				}
				columnBindings[c] = agg.bindSources(columnArray, getColumn(c));
			}
		}
		return AggregateStoreBindingCompiler.getBinding(this, columnBindings);
	}

	/**
	 * Bind this aggregate store to its aggregate provider.
	 *
	 * @param aggregateStore the aggregate provider
	 * @param bindCount {@code true} to bind the count column, {@code false} otherwise
	 * @param throwOnMissingMeasure if {@code true}, throws when a column/measure is missing on the provider side.
	 * @return the binding of that store to its aggregate provider
	 */
	protected IAggregateStoreBinding bindAggregates(final IColumnarTable aggregateStore,
			final boolean bindCount,
			final boolean throwOnMissingMeasure) {
		final IGenericAggregation[] aggregations = this.aggregations;
		final ColumnView<?>[] columns = this.columns;
		final int columnCount = aggregations.length;
		final int countColumnIdx = this.countColumnIndex;

		IAggregationBinding[] columnBindings = new IAggregationBinding[columnCount];
		int numBindings = 0;
		for (int c = 0; c < columnCount; c++) {
			if (!bindCount && c == countColumnIdx) {
				// Skip binding the count column
				continue;
			}
			final IGenericAggregation agg = aggregations[c];

			// Columns are matched to the provider by name, not by position.
			final int inputIdx = aggregateStore.getColumnIndex(this.indexToColumnName.get(c));
			if (inputIdx >= 0) {
				columnBindings[numBindings++] =
						agg.bindAggregates(aggregateStore.getColumn(inputIdx), columns[c]);
			} else {
				// Used by the full binding. The partial binding skips missing measures instead,
				// which leaves fewer bindings than columns.
				if (throwOnMissingMeasure) {
					throw new IllegalArgumentException(
							"Cannot bind aggregate stores. A column is missing on the source side: " + getColumnName(c));
				}
			}
		}
		// The binding array is shrunk so that it holds no null slots when the count was skipped or
		// measures were missing.
		if(numBindings < columnBindings.length) {
			// shrink to remove empty cells if some bindings are missing
			columnBindings = Arrays.copyOf(columnBindings, numBindings);
		}
		return AggregateStoreBindingCompiler.getBinding(this, columnBindings);
	}

	@Override
	public IAggregationBinding bindAggregates(final IArrayReader aggregateSource, final int column) {
		return this.aggregations[column].bindAggregates(aggregateSource, this.columns[column]);
	}

	@Override
	public IAggregateStoreBinding bindAggregates(final IColumnarTable aggregateStore) {
		return bindAggregates(aggregateStore, true, true);
	}

	@Override
	public IAggregateStoreBinding partialBindAggregates(IAggregateStore aggregateStore, boolean bindCount) {
		return bindAggregates(aggregateStore, bindCount, false);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		// The field order here must match readExternal: count index, index-to-name map, column
		// count, each aggregation, then the measure map. The name-to-index map is not written and
		// is rebuilt on read.
		out.writeInt(this.countColumnIndex);
		out.writeObject(this.indexToColumnName);

		final IGenericAggregation[] aggregations = this.aggregations;

		final int numColumns = aggregations.length;
		out.writeInt(numColumns);

		for (final IGenericAggregation aggregation : aggregations) {
			out.writeObject(aggregation);
		}

		out.writeObject(this.measureToColumnIndex);
	}

	public void writeExternal(ObjectOutput out,
			int[] selectedColumns,
			int countColumnIndex,
			Map<Integer, String> indexToColumnName,
			TObjectIntMap<String> measureToColumnIndex) throws IOException {
		// Writes only the selected columns, in the same layout as the full form, so readExternal
		// can read either.
		super.writeExternal(out, selectedColumns);

		out.writeInt(countColumnIndex);
		out.writeObject(indexToColumnName);

		final IGenericAggregation[] aggregations = this.aggregations;

		final int numColumns = selectedColumns.length;
		out.writeInt(numColumns);

		for (int selectedColumn : selectedColumns) {
			out.writeObject(aggregations[selectedColumn]);
		}

		out.writeObject(measureToColumnIndex);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		// A deserialised store is always transient.
		this.isTransient = true;
		this.countColumnIndex = in.readInt();

		this.indexToColumnName = (Map<Integer, String>) in.readObject();

		final int numColumns = in.readInt();

		this.aggregations = new IGenericAggregation[numColumns];

		this.columnIndex = new QObjectIntMap<>(NON_EXISTING_MEASURE, numColumns);

		for (int c = 0; c < numColumns; c++) {
			this.aggregations[c] = (IGenericAggregation) in.readObject();
			// Rebuilds the name-to-index map from the index-to-name map that was read above.
			this.columnIndex.put(this.indexToColumnName.get(c), c);
		}
		this.measureToColumnIndex = (TObjectIntMap<String>) in.readObject();

		this.columns = createColumns(numColumns);
		recreateChunks();
	}

	@Override
	public AggregateStore clone() {
		return (AggregateStore) cloneAggregateStore(this);
	}

	public static IAggregateStore cloneAggregateStore(final IAggregateStore store) {
		final int sourceCapacity = store.capacity();
		// The copy is always transient and keeps the source chunk size.
		final IAggregateStore newStore = store.spawn(store.getChunkSize(), true);
		// An empty source, or one with no columns, gives an empty spawned store.
		if (sourceCapacity > 0 && store.getColumnCount() > 0) {
			newStore.ensureCapacity(sourceCapacity);
			final IAggregateStoreBinding binding = newStore.bindAggregates(store);
			for (int r = 0; r < sourceCapacity; r++) {
				// Only rows with a positive count are copied, and each keeps its row number.
				if (store.count(r) > 0L) {
					binding.copy(r, r);
				}
			}
		}
		return newStore;
	}

	@Override
	public boolean isNull(int row, int column) {
		// Reads request fencing only when the store is not transient. Writes never do.
		ActiveCollector.needsFencing( !this.isTransient );
		return this.columns[column].isNull(row);
	}

	@Override
	public Object read(int row, int column) {
		ActiveCollector.needsFencing( !this.isTransient );
		return this.columns[column].read(row);
	}

	@Override
	public boolean readBoolean(int row, int column) {
		ActiveCollector.needsFencing( !this.isTransient );
		return this.columns[column].readBoolean(row);
	}

	@Override
	public int readInt(int row, int column) {
		ActiveCollector.needsFencing( !this.isTransient );
		return this.columns[column].readInt(row);
	}

	@Override
	public long readLong(int row, int column) {
		ActiveCollector.needsFencing( !this.isTransient );
		return this.columns[column].readLong(row);
	}

	@Override
	public double readDouble(int row, int column) {
		ActiveCollector.needsFencing( !this.isTransient );
		return this.columns[column].readDouble(row);
	}

	@Override
	public float readFloat(int row, int column) {
		ActiveCollector.needsFencing( !this.isTransient );
		return this.columns[column].readFloat(row);
	}

	@Override
	public void write(int row, int column, Object value) {
		this.columns[column].write(row, value);
	}

	@Override
	public void writeBoolean(int row, int column, boolean value) {
		this.columns[column].writeBoolean(row, value);
	}

	@Override
	public void writeInt(int row, int column, int value) {
		this.columns[column].writeInt(row, value);
	}

	@Override
	public void writeLong(int row, int column, long value) {
		this.columns[column].writeLong(row, value);
	}

	@Override
	public void writeDouble(int row, int column, double value) {
		this.columns[column].writeDouble(row, value);
	}

	@Override
	public void writeFloat(int row, int column, float value) {
		this.columns[column].writeFloat(row, value);
	}
}
