package com.ixdaro.dic.provider.impl;

import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.fwk.services.ConflictException;
import com.selsaren.store.Types;

import java.util.Objects;

import lombok.Value;

/**
 * Immutable value object to hold Dictionary Creation Parameters.
 */
@Value
public class DictionaryConfiguration {
	/**
	 * The dictionary datatype, written in {@link com.selsaren.store.Types} integers representation
	 */
	private final int type;

	/** The chunk allocations settings */
	private final IAllocationSettings settings;

	/**
	 * Dictionary Configurations are compatible if they have the same {@link
	 * IAllocationSettings} and if their {@link Types} have:
	 *
	 * <ul>
	 *   <li>the same content type
	 *   <li>the same {@link Types#isArray(int) Array} nature
	 *   <li>the same {@link Types#isPrimitive(int) Primitive} nature
	 *   <li>the same {@link Types#isNullable(int) Nullable} nature
	 * </ul>
	 *
	 * @return true if the two configuration are within the same contractual constraints
	 */
	public boolean isCompatible(final DictionaryConfiguration other) {
		// Settings are compared with Objects.equals, so null settings match only null settings.
		if (!Objects.equals(this.settings, other.getSettings())) {
			return false;
		}
		final int otherType = other.getType();
		// Nullability counts for compatibility here, but merge's type check ignores it. Two
		// configurations that differ only in nullability are therefore incompatible yet still
		// mergeable.
		return Types.getContentType(this.type) == Types.getContentType(otherType)
				&& Types.isArray(this.type) == Types.isArray(otherType)
				&& Types.isPrimitive(this.type) == Types.isPrimitive(otherType)
				&& Types.isNullable(this.type) == Types.isNullable(otherType);
	}

	/**
	 * Merge two dictionary configurations into one, that corresponds to the most imposing of the two
	 * (check {@link #isCompatible(DictionaryConfiguration)} for detailed semantics).
	 *
	 * @return a configuration that satisfies the given constraints check
	 * @throws ConflictException if the two configurations are not allocation or type equivalent
	 */
	public static DictionaryConfiguration merge(
			final DictionaryConfiguration first, final DictionaryConfiguration second) {
		// Compatible configurations are interchangeable, so first is returned unchanged.
		if (first.isCompatible(second)) {
			return first;
		}

		// The settings are checked again here so the exception can report which constraint failed.
		if (!Objects.equals(first.settings, second.settings)) {
			throw new ConflictException(
					String.format(
							"Fields with different allocation settings share the same dictionary.%s is not compatible with %s",
							first.settings, second.settings));
		}
		final int firstType = first.type;
		final int secondType = second.type;
		// Nullability is left out of this check. Reaching past it means the settings are equal and
		// the types differ only in nullability.
		if (Types.getContentType(firstType) != Types.getContentType(secondType)
				|| Types.isArray(firstType) != Types.isArray(secondType)
				|| Types.isPrimitive(firstType) != Types.isPrimitive(secondType)) {
			throw new ConflictException(
					String.format(
							"Fields with different types share the same dictionary.%d (%s) is not compatible with %d (%s)",
							firstType, Types.toString(firstType), secondType, Types.toString(secondType)));
		}

		// The nullable side wins, so the result allows nulls if either input does. For example, a
		// non-nullable first and a nullable second return second.
		if (Types.isNullable(firstType)) {
			// Keep the nullable configuration.
			return first;
		} else {
			return second;
		}
	}

	@Override
	public String toString() {
		return "DictionaryConfiguration{"
				+ "type="
				+ Types.toString(type)
				+ ", settings="
				+ settings
				+ '}';
	}
}
