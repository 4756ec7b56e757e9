package com.ixdaro.tech.jdbc.internal.read;

import com.ixdaro.tech.serialization.jackson.internal.JacksonSerializer;
import com.selsaren.vector.IVector;
import com.selsaren.vector.array.impl.ArrayLongVector;

/**
 * {@link IJdbcArrayToVectorReader Reader} for a json array of {@code long}.
 * <p>
 * Relies on json to deserialize long arrays.
 */
public class JsonLongArrayReader extends AJsonArrayReader<long[]> {

  /**
   * Long.TYPE is the primitive class, so the mapper builds a long[], matching the type that
   * deserialize casts to.
   */
  public JsonLongArrayReader() {
    super(
        JacksonSerializer.getObjectMapper()
            .getTypeFactory()
            .constructArrayType(Long.TYPE));
  }

	@Override
	protected IVector createVector(final long[] array) {
		return new ArrayLongVector(array);
	}
}
