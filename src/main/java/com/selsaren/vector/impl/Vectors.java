package com.selsaren.vector.impl;

import com.ixdaro.annotations.InternalApi;
import com.ixdaro.properties.PropertyRegistry;
import com.ixdaro.tech.core.api.properties.IxdaRoProperty;
import com.selsaren.chunk.IAllocationSettings;
import com.selsaren.chunk.impl.Chunks;
import com.selsaren.chunk.impl.VectorsAllocationSettings;
import com.selsaren.store.Types;
import com.selsaren.vector.IRandomAccessVector;
import com.selsaren.vector.IVector;

/**
 * Utility static methods for {@link IVector}.
 */
public class Vectors {

	/**
	 * Default size of a vector block.
	 * <p>
	 * Read from {@link IxdaRoProperty#DEFAULT_BLOCK_SIZE_PROPERTY} if given, otherwise
	 * {@link Chunks#DEFAULT_CHUNK_SIZE}.
	 */
	public static int DEFAULT_BLOCK_SIZE;
	
	/**
	 * Fraction of the vector's available blocks that should be full before triggering a garbage
	 * collection.
	 */
	public static final double GARBAGE_COLLECTION_FACTOR;
	
	static {
		try {
			final String defaultBlockSizeProperty =
					PropertyRegistry.getString(IxdaRoProperty.DEFAULT_BLOCK_SIZE_PROPERTY);

			// An unset or empty property falls back to the chunk size. A value that is not an
			// integer makes parseInt throw, which is printed and rethrown, so the class fails to
			// initialize.
			if (defaultBlockSizeProperty != null && !defaultBlockSizeProperty.isEmpty()) {
				DEFAULT_BLOCK_SIZE = Integer.parseInt(defaultBlockSizeProperty);
			} else {
				DEFAULT_BLOCK_SIZE = Chunks.DEFAULT_CHUNK_SIZE;
			}

		} catch (Throwable t) {
			t.printStackTrace();
			throw t;
		}
		
		final double factor = PropertyRegistry.getDouble(
				IxdaRoProperty.GARBAGE_COLLECTION_FACTOR_PROPERTY, 0.5);
		// The range is checked on the raw property value, before rounding. The default of 0.5
		// passes.
		if (factor <= 0 || factor > 1) {
			throw new IllegalArgumentException("The garbage collection factor should be between 0 (exclusive) and 1 (inclusive).");
		}
		GARBAGE_COLLECTION_FACTOR = Chunks.roundGarbageCollectionFactor(factor);
	}

	/**
	 * The number of recycled blocks each number vector allocator can handle.
	 * 
	 * <p>
	 * Recycled blocks are accessed in a way that each recycling that occurs before or after an
	 * allocation out of the maximum size can be achieved in at most one "synchronized" call,
	 * resulting in much better performances for recycling "one at a time".
	 */
	public static final int VECTOR_ALLOCATOR_POOL_SIZE;
	
	static {
		try {
			VECTOR_ALLOCATOR_POOL_SIZE = PropertyRegistry.getInteger(
					IxdaRoProperty.VECTOR_ALLOCATOR_POOL_SIZE_PROPERTY,
					5);
		} catch (Throwable t) {
			t.printStackTrace();
			throw t;
		}
	}

	/**
	 * Maximum number of files in a swap directory.
	 */
	public static final int SWAP_DIRECTORY_MAX_NUM_FILES;

	static {
		try {
			SWAP_DIRECTORY_MAX_NUM_FILES = PropertyRegistry.getInteger(
					IxdaRoProperty.SWAP_DIRECTORY_MAX_NUM_FILES_PROPERTY,
					10000);
		} catch (Throwable t) {
			t.printStackTrace();
			throw t;
		}
	}

	/**
	 * Computes the squared Euclidean norm of the vector.
	 * 
	 * @param v The vector whose norm is asked.
	 * @return the sum of the squared components of the vector.
	 */
	public static double squaredEuclideanNorm(final IVector v) {
		double squaredNorm = 0D;

		// All four numeric cases widen each component to double before squaring, so int and long
		// values cannot overflow, but long values above 2^53 lose precision. For int components
		// [3, 4] the result is 25.0, and an empty numeric vector gives 0.0.
		final IRandomAccessVector rav = v.toRandomAccessVector();
		final int size = rav.size();
		switch (Types.getContentType(rav.getComponentType())) {
			case Types.FLOAT: {
				for (int i = 0; i < size; ++i) {
					final double value = rav.readFloat(i);
					squaredNorm += value * value;
				}
				break;
			}
			case Types.DOUBLE: {
				for (int i = 0; i < size; ++i) {
					final double value = rav.readDouble(i);
					squaredNorm += value * value;
				}
				break;
			}
			case Types.INT: {
				for (int i = 0; i < size; ++i) {
					final double value = rav.readInt(i);
					squaredNorm += value * value;
				}
				break;
			}
			case Types.LONG: {
				for (int i = 0; i < size; ++i) {
					final double value = rav.readLong(i);
					squaredNorm += value * value;
				}
				break;
			}
			// Any content type other than the four numeric cases is rejected.
			default: {
				throw new IllegalArgumentException(
						"One can only calculate the norm of number vectors." + v);
			}
		}
		return squaredNorm;
	}

  /**
   * Get the component type of the vectors to be created depending on the given content type.
   *
   * @param contentType The content type for which the component type is asked
   * @return The component type for arrays to handle the content of the vector.
   */
  @InternalApi(since = "6.0.7")
  public static int getComponentTypeFromContentType(
		  final int contentType) {
	  // Only the seven listed content types are accepted. Any other throws, with both its readable
	  // name and its raw value in the message.
	  switch (contentType) {
		  case Types.INT:
			  return Types.TYPE_INT;
		  case Types.LONG:
			  return Types.TYPE_LONG;
		  case Types.FLOAT:
			  return Types.TYPE_FLOAT;
		  case Types.DOUBLE:
			  return Types.TYPE_DOUBLE;
		  case Types.BOOLEAN:
			  return Types.TYPE_BOOLEAN;
		  case Types.OBJECT:
			  return Types.TYPE_OBJECT;
		  case Types.STRING:
			  return Types.TYPE_STRING;
		  default:
			  throw new IllegalArgumentException(
					  "Illegal content type " + Types.toString(contentType) + " (" + contentType + ")");
	  }
  }

  /**
   * Get the default {@link IAllocationSettings} for vectors of the given content type.
   * @param contentType The content type of the vectors
   * @return The {@link IAllocationSettings} for vectors of the given content type.
   */
  @InternalApi(since = "6.0.7")
  public static IAllocationSettings getDefaultAllocationSettings(
		  final int contentType) {
    // Reads DEFAULT_BLOCK_SIZE at call time, so it uses whatever value is in effect then. An
    // unsupported content type throws before any settings are created.
    return VectorsAllocationSettings.create(
		DEFAULT_BLOCK_SIZE,
		getComponentTypeFromContentType(contentType));
  }
}
