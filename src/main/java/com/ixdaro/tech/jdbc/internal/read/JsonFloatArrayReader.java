package com.ixdaro.tech.jdbc.internal.read;

import com.ixdaro.tech.serialization.jackson.internal.JacksonSerializer;
import com.selsaren.vector.IVector;
import com.selsaren.vector.array.impl.ArrayFloatVector;

/**
 * {@link IJdbcArrayToVectorReader Reader} for a json array of {@code float}.
 * <p>
 * Relies on json to deserialize float arrays.
 */
public class JsonFloatArrayReader extends AJsonArrayReader<float[]> {

  /**
   * Float.TYPE is the primitive class, so the mapper builds a float[], matching the type that
   * deserialize casts to.
   */
  public JsonFloatArrayReader() {
    super(
        JacksonSerializer.getObjectMapper()
            .getTypeFactory()
            .constructArrayType(Float.TYPE));
  }

	@Override
	protected IVector createVector(final float[] array) {
		return new ArrayFloatVector(array);
	}
}
