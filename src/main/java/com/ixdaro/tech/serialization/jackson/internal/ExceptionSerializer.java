/*
 * Writes an exception and its cause chain as nested JSON objects with the fields class, message
 * and cause. serialize hands the value to a recursive write that accepts any Throwable, since
 * causes need not be Exceptions.
 */
package com.ixdaro.tech.serialization.jackson.internal;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes an exception as a JSON object with its class, its message and, if any, its cause.
 */
public class ExceptionSerializer extends StdSerializer<Exception> {

  private static final long serialVersionUID = 1L;

  public ExceptionSerializer() {
    super(Exception.class);
  }

  @Override
  public void serialize(final Exception value, final JsonGenerator gen, final SerializerProvider provider)
      throws IOException {
    write(value, gen);
  }

  /**
   * Recursion follows getCause until it is null, so an exception wrapping an IOException gives
   * {class, message, cause:{class, message}}. A null message is written as JSON null.
   */
  private static void write(final Throwable value, final JsonGenerator gen) throws IOException {
    gen.writeStartObject();
    gen.writeStringField("class", value.getClass().getName());
    gen.writeStringField("message", value.getMessage());
    if (value.getCause() != null) {
      gen.writeFieldName("cause");
      write(value.getCause(), gen);
    }
    gen.writeEndObject();
  }
}
