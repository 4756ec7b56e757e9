package com.ixdaro.tech.jdbc.internal.read;

import com.ixdaro.tech.serialization.jackson.internal.JacksonSerializer;
import com.selsaren.vector.IVector;
import com.selsaren.vector.array.impl.ArrayObjectVector;

/**
 * {@link IJdbcArrayToVectorReader Reader} for a json array of objects of the given content class.
 * <p>
 * Relies on json to deserialize object arrays.
 */
public class JsonObjectArrayReader extends AJsonArrayReader<Object[]> {

	/**
	 * The array element type is contentClass. For example, String.class yields a String[], which
	 * is stored through its Object[] view.
	 */
	public JsonObjectArrayReader(Class<?> contentClass) {
    super(
        JacksonSerializer.getObjectMapper()
            .getTypeFactory()
            .constructArrayType(contentClass));
  }

	@Override
	protected IVector createVector(final Object[] array) {
		return new ArrayObjectVector(array);
	}

}
