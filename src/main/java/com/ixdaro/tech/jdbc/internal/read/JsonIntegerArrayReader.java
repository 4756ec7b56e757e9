package com.ixdaro.tech.jdbc.internal.read;

import com.ixdaro.tech.serialization.jackson.internal.JacksonSerializer;
import com.selsaren.vector.IVector;
import com.selsaren.vector.array.impl.ArrayIntegerVector;

/**
 * {@link IJdbcArrayToVectorReader Reader} for a json array of {@code int}.
 * <p>
 * Relies on json to deserialize integer arrays.
 */
public class JsonIntegerArrayReader extends AJsonArrayReader<int[]> {

  /**
   * Integer.TYPE is the primitive class, so the mapper builds an int[], matching the type that
   * deserialize casts to.
   */
  public JsonIntegerArrayReader() {
    super(
        JacksonSerializer.getObjectMapper()
            .getTypeFactory()
            .constructArrayType(Integer.TYPE));
  }

	@Override
	protected IVector createVector(final int[] array) {
		return new ArrayIntegerVector(array);
	}
}
