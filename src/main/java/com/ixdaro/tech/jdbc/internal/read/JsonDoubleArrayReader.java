package com.ixdaro.tech.jdbc.internal.read;

import com.ixdaro.tech.serialization.jackson.internal.JacksonSerializer;
import com.selsaren.vector.IVector;
import com.selsaren.vector.array.impl.ArrayDoubleVector;

/**
 * {@link IJdbcArrayToVectorReader Reader} for a json array of {@code double}.
 * <p>
 * Relies on json to deserialize double arrays.
 */
public class JsonDoubleArrayReader extends AJsonArrayReader<double[]> {

  /**
   * Double.TYPE is the primitive class, so the mapper builds a double[], matching the type that
   * deserialize casts to.
   */
  public JsonDoubleArrayReader() {
    super(
        JacksonSerializer.getObjectMapper()
            .getTypeFactory()
            .constructArrayType(Double.TYPE));
  }

	@Override
	protected IVector createVector(final double[] array) {
		return new ArrayDoubleVector(array);
	}
}
