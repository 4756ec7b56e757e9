package com.selsaren.store.part.impl;

import com.selsaren.chunk.IArrayReader;
import com.selsaren.monitoring.statistic.memory.IMemoryStatistic;
import com.selsaren.monitoring.statistic.memory.impl.DefaultMemoryStatistic;
import com.selsaren.store.part.IFieldNameSupplier;
import com.selsaren.store.part.IPartitioning;
import com.selsaren.store.part.IPartitioningVisitor;
import com.selsaren.trove.impl.QIntIntHashMap;

import gnu.trove.function.TIntFunction;
import gnu.trove.map.TIntIntMap;
import gnu.trove.set.TIntSet;

import java.util.Objects;

/**
 * This is a decorator for another {@link IPartitioning}: it creates a dummy partitioning with
 * several known values and unknown inputs.
 *
 *
 */
public class PartiallyKnownPartitioning implements IPartitioning {

	/** Serialization ID */
	private static final long serialVersionUID = 609L;

	/** The underlying partitioning */
	protected final IPartitioning originalPartitioning;

	/**
	 * Which are the partitioning fields used in this partitioning
	 */
	protected final TIntIntMap mapping;

	/** The full partitioning to which we delegate some calls */
	protected final IPartitioning translatedPartitioning;

	/**
	 * Above this value, any field is assumed unknown. This helps us implement the translate and
	 * translateAndHide method
	 */
	protected final int minUnknownFieldIdx;

	/** How original indices are mapped to translated indices */
	protected final TIntIntMap translationMapping;

	/**
	 * Factory
	 *
	 * @param originalPartitioning the partitioning to decorate
	 * @param fieldMapping map from known field index to value index
	 * @return the partially known partitioning
	 */
	public static PartiallyKnownPartitioning from(IPartitioning originalPartitioning, TIntIntMap fieldMapping) {

		Objects.requireNonNull(originalPartitioning, "No partitioning provided");

		// Compute the mapping from all original fields to values and unknown fields
		QIntIntHashMap translationMapping = new QIntIntHashMap(fieldMapping.keys(), fieldMapping.values());
		// Each original field absent from fieldMapping gets a placeholder index counting down from
		// Integer.MAX_VALUE. For example, with fields {0,1,2} and mapping {0->5}, field 1 maps to
		// 2147483647 and field 2 to 2147483646, so minUnknownFieldIdx is 2147483646.
		int maxValue = Integer.MAX_VALUE;
		for (int field : originalPartitioning.getPartitioningFields()) {
			if (!fieldMapping.containsKey(field)) {

				/*
				We mask unknown values with different values, allows us to reuse the internal
				logic of the original Partitioning
				 */

				int unknownIdx = maxValue--;

				// A placeholder must not clash with a real target index, or a known field and an
				// unknown one would merge.
				if (fieldMapping.containsValue(unknownIdx)) {
					// Very unlikely: safety net anyway
					throw new IllegalStateException("Value chosen for unknown is actually used");
				}
				translationMapping.put(field, unknownIdx);
			}
		}
		int minUnknownFieldIdx = maxValue + 1;
		// translationMapping started as a copy of fieldMapping, so equality means no placeholder
		// was added. A fully known mapping is rejected because nothing would be hidden.
		if (translationMapping.equals(fieldMapping)){
			// No unknown field
			throw new IllegalArgumentException("There are no hidden fields in this partitioning, when picking " + fieldMapping + " from " + originalPartitioning);
		}

		// Create the decorator and possibly pre compute some data
		IPartitioning translatedPartitioning = originalPartitioning.translate(translationMapping);

		return new PartiallyKnownPartitioning(originalPartitioning, fieldMapping, translatedPartitioning, minUnknownFieldIdx, translationMapping);
	}

	/**
	 * Replaces any field *not* listed in this mapping by a "unknown" value.
	 *
	 * @param fieldMapping map from the sub partitioning to the current level of hiding
	 * @return a new decorator around the original partitioning
	 */
	@Override
	public PartiallyKnownPartitioning translateAndHide(TIntIntMap fieldMapping) {

		// Starts from the current full mapping. Values at or above minUnknownFieldIdx stay
		// placeholders. Known values go through fieldMapping, and those absent from it become new
		// placeholders below the current minimum, so the unknown range only grows downward.
		QIntIntHashMap translationMapping = new QIntIntHashMap(this.translationMapping.keys(), this.translationMapping.values());

		class HiddenValueTransformation implements TIntFunction {
			int maxValue = minUnknownFieldIdx - 1;

			@Override
			public int execute(int value) {
				if (value >= minUnknownFieldIdx) {
					// Unknown value, keep it untouched
					return value;
				}

				final int targetValue = fieldMapping.get(value);
				if (targetValue == fieldMapping.getNoEntryValue()) {
					// We completely ignore the original value
					return maxValue--;
				} else {
					// Keep it as is
					return targetValue;
				}
			}
		}

		HiddenValueTransformation transformation = new HiddenValueTransformation();
		translationMapping.transformValues(transformation);

		// The counter ends one below the last placeholder handed out. If no new placeholder was
		// needed, it keeps the previous minimum.
		int minUnknownFieldIdx = transformation.maxValue + 1;
		if (translationMapping.equals(fieldMapping)) {
			// No unknown field
			throw new IllegalArgumentException("There are no hidden fields in this partitioning, when picking " + fieldMapping + " from " + this);
		}

		// Create the decorator and possibly pre compute some data
		IPartitioning translatedPartitioning = originalPartitioning.translate(translationMapping);
		// The known original fields, with their new indexes
		TIntIntMap mapping = new QIntIntHashMap(translationMapping.keys(), translationMapping.values());
		mapping.retainEntries((field, idx) -> idx < minUnknownFieldIdx);

		return new PartiallyKnownPartitioning(originalPartitioning, mapping, translatedPartitioning, minUnknownFieldIdx, translationMapping);
	}

	@Override
	public int getCardinality() {
		return translatedPartitioning.getCardinality();
	}

	@Override
	public int getMaxPartitionId() {
		return translatedPartitioning.getMaxPartitionId();
	}

	@Override
	public IMemoryStatistic getMemoryStatistic() {
		return new DefaultMemoryStatistic.Builder()
				.withName("Partitioning").withCreatorClasses(getClass())
				.withChildren(translatedPartitioning.getMemoryStatistic()).build();
	}

	@Override
	public <T> T accept(IPartitioningVisitor<T> visitor) {
		return translatedPartitioning.accept(visitor);
	}

	@Override
	public int getPartitionId(IArrayReader record) {

		// A record cannot supply the hidden fields, so this always throws. Ids can only be derived
		// from another partitioning.
		throw new UnsupportedOperationException("Some fields are not known in the context of this partitioning. " +
				"One can only use this partition to deduce partition ids from an existing compatible partitioning.");
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getPartitionId(IPartitioning other, TIntIntMap fieldMapping, int otherPartitionId) {

		// Target field indexes must all be known, never placeholders.
		checkInputFields(fieldMapping.values());

		// Use the translated partitioning directly
		return translatedPartitioning.getPartitionId(other, fieldMapping, otherPartitionId);
	}

	@Override
	public int[] getPartitioningFields() {
		// Only the known target indexes are reported. Placeholders never appear.
		return mapping.values();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean isImpliedBy(IPartitioning other, TIntIntMap fieldMapping) {
		checkInputFields(fieldMapping.values());
		return translatedPartitioning.isImpliedBy(other, fieldMapping);
	}

	/**
	 * Computes placeholder values for all partition IDs of the original partitioning
	 */
	public void synchronizeWithOriginal() {
		int translatedPartitioningMaxId = translatedPartitioning.getMaxPartitionId();
		// A negative max means the translated partitioning has no partition yet, so the loop
		// starts at 0. Otherwise it resumes just after the last id already known.
		int startPartitionId = translatedPartitioningMaxId < 0 ? 0 : translatedPartitioningMaxId + 1;
		int max = originalPartitioning.getMaxPartitionId();

		for (int partId = startPartitionId; partId <= max; ++partId) {
			// Simply get the equivalent global partition ID
			int resultId = translatedPartitioning.getPartitionId(originalPartitioning, translationMapping, partId);

			// Safety check
			assert resultId == partId : "Partitioning not aligned with its underlying for partition " + partId + " -> " + resultId;
		}
	}

	@Override
	public boolean canSkipPartitions(int[] fields) {
		checkInputFields(fields);
		return translatedPartitioning.canSkipPartitions(fields);
	}

	@Override
	public boolean isPartitionedByValue(int field) {
		checkInputFields(new int[]{field});
		return translatedPartitioning.isPartitionedByValue(field);
	}

	@Override
	public TIntIntMap getPartitionedByValueMap(int partitionId) {
		// Filter out any irrelevant fields
		TIntIntMap valueMapping = translatedPartitioning.getPartitionedByValueMap(partitionId);
		// Placeholder fields are dropped, so callers only see known fields.
		valueMapping.retainEntries((field, value) -> field < minUnknownFieldIdx);
		return valueMapping;
	}

	@Override
	public TIntSet getPossiblePartitionIds(int[] fields, int[] values) {
		checkInputFields(fields);
		return translatedPartitioning.getPossiblePartitionIds(fields, values);
	}

	@Override
	public int[] canBeReduced(int[] fields) {
		checkInputFields(fields);
		return translatedPartitioning.canBeReduced(fields);
	}

	@Override
	public IPartitioning createReducedPartitioning(int[] selectedFields) {
		checkInputFields(selectedFields);
		return translatedPartitioning.createReducedPartitioning(selectedFields);
	}

	@Override
	public PartiallyKnownPartitioning translate(TIntIntMap fieldMapping) {
		// The keys to translate must be known fields.
		checkInputFields(fieldMapping.keys());
		TIntIntMap newMapping = new QIntIntHashMap(mapping.keys(), mapping.values());
		newMapping.transformValues(currentIdx -> {
			int translatedIdx = fieldMapping.get(currentIdx);

			// A negative lookup result is treated as a missing mapping for a known field.
			if (translatedIdx < 0) {
				throw new IllegalArgumentException("Missing mapping for field " + currentIdx);
			}

			return translatedIdx;
		});

		// Rebuilding through from recomputes placeholders for every field no longer known.
		return from(originalPartitioning, newMapping);
	}

	@Override
	public String toHumanString(IFieldNameSupplier fieldNameSupplier) {
		// The original's text is rendered with indexes looked up through the known mapping, so
		// hidden fields show as "__Unknown__".
		return originalPartitioning.toHumanString(new PartialRecordFormat(fieldNameSupplier, mapping));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{" + toHumanString(PositionToStringFieldSupplier.INSTANCE) + "}";
	}

	protected void checkInputFields(int[] fields) {
		for (int field : fields) {
			// Any index at or above minUnknownFieldIdx is a placeholder and is rejected.
			if (field >= this.minUnknownFieldIdx) {
				throw new IllegalArgumentException(String.format("Field out of range: expect <%d> < %d",
						field, this.minUnknownFieldIdx));
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		PartiallyKnownPartitioning that = (PartiallyKnownPartitioning) o;
		// Equality and hashCode use only the original partitioning and the known mapping. The
		// translated partitioning and the placeholder bookkeeping are ignored.
		if (!originalPartitioning.equals(that.originalPartitioning)) {
			return false;
		}
		return mapping.equals(that.mapping);
	}

	@Override
	public int hashCode() {
		int result = originalPartitioning.hashCode();
		result = 31 * result + mapping.hashCode();
		return result;
	}

	/** Private constructor: please use the static factory to get a correctly initialized instance */
	private PartiallyKnownPartitioning(IPartitioning originalPartitioning, TIntIntMap mapping, IPartitioning translatedPartitioning, int minUnknownFieldIdx, TIntIntMap translationMapping) {
		this.originalPartitioning = originalPartitioning;
		this.mapping = mapping;
		this.translatedPartitioning = translatedPartitioning;
		this.minUnknownFieldIdx = minUnknownFieldIdx;
		this.translationMapping = translationMapping;
	}

	/**
	 * Implementation of a {@link IFieldNameSupplier} that maps "invalid" fields (i.e., the ones
	 * missing in the provided partitioning) to a dummy name.
	 * It helps us use the original record format even if some fields are not in the partitioning
	 */
	protected static class PartialRecordFormat implements IFieldNameSupplier {

		protected final IFieldNameSupplier fieldNameSupplier;
		protected final TIntIntMap fieldMapping;

		public PartialRecordFormat(IFieldNameSupplier fieldNameSupplier, TIntIntMap fieldMapping) {
			this.fieldNameSupplier = fieldNameSupplier;
			this.fieldMapping = fieldMapping;
		}

		@Override
		public String apply(int fieldIndex) {
			int mappedFieldIndex = fieldMapping.get(fieldIndex);
			return fieldMapping.containsKey(fieldIndex) ? fieldNameSupplier.apply(mappedFieldIndex) : "__Unknown__";
		}
	}

}
