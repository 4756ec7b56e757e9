package com.ixdaro.tech.serialization.jackson.internal;

import com.ixdaro.tech.core.api.exceptions.SerializerException;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Can be used to easily perform serialization of objects with Jackson.
 */
public class JacksonSerializer {
  /**
   * The two placeholders take the rejected content and its class. The listed types must stay in
   * step with the instanceof branches in the Object overloads of deserialize.
   */
  private static final String INVALID_SOURCE_MSG =
      "The object %s has unknown type %s. Possible types are "
          + Reader.class
          + ", "
          + InputStream.class
          + " and "
          + String.class
          + ".";

  /**
   * Holds static members only, so it is never instantiated.
   */
  private JacksonSerializer() {}

  /** Mapper configured to not serialize {@code null} values. */
  protected static ObjectMapper doNotSerializeNullMapper =
      new ObjectMapper()
          .configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false)
          .configure(
              JsonReadFeature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER.mappedFeature(), true)
          .configure(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES.mappedFeature(), true)
          .configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false)
          .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
          .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
          .configure(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, false)
          .configure(JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS.mappedFeature(), true);

  /** Mapper configured to serialize {@code null} values. */
  protected static ObjectMapper doSerializeNullMapper;

  static {
    // Static initializers run in textual order, so the field above is already assigned here.
    // Moving this block above that declaration would make these calls throw NullPointerException.
    doNotSerializeNullMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    // Each mapper registers its own module instance from createVallarelModule.
    doNotSerializeNullMapper.registerModule(createVallarelModule());

    // Same features as the other mapper; keep both lists identical so the two differ only in null
    // inclusion. Streams passed in are neither closed after reading nor after writing, so the
    // caller owns them. Reading accepts unquoted field names, NaN and Infinity, and a backslash
    // before any character. Dates are written as text, not as numbers. Parsed dates keep their own
    // offset instead of being moved to the context time zone. Objects with no properties write as
    // {} instead of failing.
    doSerializeNullMapper =
        new ObjectMapper()
            .configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false)
            .configure(
                JsonReadFeature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER.mappedFeature(), true)
            .configure(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES.mappedFeature(), true)
            .configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
            .configure(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE, false)
            .configure(JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS.mappedFeature(), true);
    // ALWAYS writes null properties; this is the only setting that differs from the other mapper.
    doSerializeNullMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
    doSerializeNullMapper.registerModule(createVallarelModule());
  }

  /** Returns the default object mapper. */
  public static ObjectMapper getObjectMapper() {
    // The deserialize methods always use this mapper. Null inclusion only affects writing, so
    // parsing would give the same result with either mapper.
    return doNotSerializeNullMapper;
  }

  /**
   * @param serializeNullValues Whether {@code null} values must be serialized.
   */
  public static ObjectMapper getObjectMapper(boolean serializeNullValues) {
    if (serializeNullValues) {
      return doSerializeNullMapper;
    }
    return doNotSerializeNullMapper;
  }

  /**
   * Creates the Jackson module holding the custom serializers.
   *
   * @return The well configured module
   */
  public static com.fasterxml.jackson.databind.Module createVallarelModule() {
    // The module name is the package name of this class.
    final SimpleModule module = new SimpleModule(JacksonSerializer.class.getPackage().getName());
    // Custom serializers
    module.addSerializer(Exception.class, new ExceptionSerializer());
    // Registered for Exception, so Jackson's superclass lookup applies ExceptionSerializer to
    // subclasses without their own serializer.
    return module;
  }

  /**
   * Serializes the given object to the given writer as a JSON object.
   *
   * @param object The object to serialize
   * @param writer The writer to serialize to
   * @param serializeNullValues Whether {@code null} values must be serialized
   * @throws SerializerException If an error occurs during the serialization process
   */
  public static void serialize(
      final Object object, final Writer writer, boolean serializeNullValues)
      throws SerializerException {
    try {
      // The writer stays open after writing; the caller must close it.
      getObjectMapper(serializeNullValues).writeValue(writer, object);
    } catch (final IOException ioe) {
      // The message embeds the object's toString, so its output reaches the exception text.
      throw new SerializerException("Cannot serialize " + object, ioe);
    }
  }

  /**
   * Serializes the given object to the given writer as a JSON object. Null values are not kept in
   * the previous process.
   *
   * @param object The object to serialize
   * @param writer The writer to serialize to
   * @throws SerializerException If an error occurs during the serialization process
   */
  public static void serialize(final Object object, final Writer writer)
      throws SerializerException {
    serialize(object, writer, false);
  }

  /**
   * Serializes the given object in the stream.
   *
   * @param object The object to serialize
   * @param out The stream where to write the JSON text
   * @param serializeNullValues Whether {@code null} values must be serialized
   * @throws SerializerException If an error occurs during the serialization process
   */
  public static void serialize(final Object object, final OutputStream out, boolean serializeNullValues)
      throws SerializerException {
    try {
      getObjectMapper(serializeNullValues).writeValue(out, object);
    } catch (final IOException ioe) {
      throw new SerializerException("Cannot serialize " + object, ioe);
    }
  }

  /**
   * Serializes the given object in the stream. Null values are not kept in the previous process.
   *
   * @param object The object to serialize
   * @param out The stream where to write the JSON text
   * @throws SerializerException If an error occurs during the serialization process
   */
  public static void serialize(final Object object, final OutputStream out)
      throws SerializerException {
    serialize(object, out, false);
  }

  /**
   * Serializes the given object into a String.
   *
   * @param object The object to serialize
   * @param serializeNullValues Whether {@code null} values must be serialized
   * @return The serialized object
   * @throws SerializerException If an error occurs during the serialization process
   */
  public static String serialize(final Object object, boolean serializeNullValues) throws
      SerializerException {
    // A StringWriter needs no closing. On failure the partial text is dropped because the
    // exception is thrown before toString.
    final StringWriter sw = new StringWriter();
    try {
      getObjectMapper(serializeNullValues).writeValue(sw, object);
    } catch (final IOException ioe) {
      throw new SerializerException("Cannot serialize " + object, ioe);
    }
    return sw.toString();
  }

  /**
   * Serializes the given object into a String. Null values are not kept in the previous process.
   *
   * @param object The object to serialize
   * @return The serialized object
   * @throws SerializerException If an error occurs during the serialization process
   */
  public static String serialize(final Object object) throws SerializerException {
    return serialize(object, false);
  }

  /**
   * Deserializes the given reader.
   *
   * @param type The type expected after deserialization
   * @param reader The JSON to reader to deserialize into an object
   * @return The parsed object
   * @throws SerializerException If an error occurs during the deserialization process
   */
  public static <T> T deserialize(final Class<T> type, final Reader reader)
      throws SerializerException {
    try {
      // The message below uses the reader's toString, not the JSON it holds.
      return getObjectMapper().readValue(reader, type);
    } catch (final IOException ioe) {
      throw new SerializerException("Cannot deserialize " + reader + " into " + type, ioe);
    }
  }

  /**
   * Deserializes the given stream.
   *
   * @param type The type expected after deserialization
   * @param in The JSON content to deserialize into an object
   * @return The parsed object
   * @throws SerializerException If an error occurs during the deserialization process
   */
  public static <T> T deserialize(final Class<T> type, final InputStream in)
      throws SerializerException {
    try {
      return getObjectMapper().readValue(in, type);
    } catch (final IOException ioe) {
      throw new SerializerException("Cannot deserialize " + in + " into " + type, ioe);
    }
  }

  /**
   * Deserializes the given String.
   *
   * @param type The type expected after deserialization
   * @param content The JSON content to deserialize into an object
   * @return The parsed object
   * @throws SerializerException If an error occurs during the deserialization process
   */
  public static <T> T deserialize(final Class<T> type, final String content)
      throws SerializerException {
    // A null String makes the StringReader constructor throw NullPointerException, not
    // SerializerException.
    return deserialize(type, new StringReader(content));
  }

  /**
   * Deserializes the given content.
   *
   * @param type The type expected after deserialization
   * @param content The JSON content to deserialize into an object - allowed formats are Reader,
   *     InputStream or String
   * @return The parsed object
   * @throws SerializerException If an error occurs during the deserialization process
   */
  @SuppressWarnings("unchecked")
  public static <T> T deserialize(final Class<T> type, final Object content)
      throws SerializerException {
    // Only Reader, InputStream and String are accepted. A null content falls to the else branch,
    // where getClass throws NullPointerException. A value whose static type is String picks the
    // String overload directly and skips this dispatch.
    if (content instanceof Reader reader) {
      return deserialize(type, reader);
    } else if (content instanceof InputStream inputStream) {
      return deserialize(type, inputStream);
    } else if (content instanceof String str) {
      return deserialize(type, str);
    } else {
      // The message names both the object and its runtime class.
      throw new SerializerException(String.format(INVALID_SOURCE_MSG, content, content.getClass()));
    }
  }

  /**
   * Deserializes the given reader.
   *
   * @param type The type expected after deserialization
   * @param reader The JSON to reader to deserialize into an object
   * @return The parsed object
   * @throws SerializerException If an error occurs during the deserialization process
   */
  public static <T> T deserialize(final JavaType type, final Reader reader)
      throws SerializerException {
    try {
      // Same mapper and error handling as the Class overloads; JavaType lets callers pass a fully
      // resolved generic type.
      return getObjectMapper().readValue(reader, type);
    } catch (final IOException ioe) {
      throw new SerializerException("Cannot deserialize " + reader + " into " + type, ioe);
    }
  }

  /**
   * Deserializes the given stream.
   *
   * @param type The type expected after deserialization
   * @param in The JSON content to deserialize into an object
   * @return The parsed object
   * @throws SerializerException If an error occurs during the deserialization process
   */
  public static <T> T deserialize(final JavaType type, final InputStream in)
      throws SerializerException {
    try {
      return getObjectMapper().readValue(in, type);
    } catch (final IOException ioe) {
      throw new SerializerException("Cannot deserialize " + in + " into " + type, ioe);
    }
  }

  /**
   * Deserializes the given String.
   *
   * @param type The type expected after deserialization
   * @param content The JSON content to deserialize into an object
   * @return The parsed object
   * @throws SerializerException If an error occurs during the deserialization process
   */
  public static <T> T deserialize(final JavaType type, final String content)
      throws SerializerException {
    return deserialize(type, new StringReader(content));
  }

  /**
   * Deserializes the given content.
   *
   * @param type The type expected after deserialization
   * @param content The JSON content to deserialize into an object - allowed formats are Reader,
   *     InputStream or String
   * @return The parsed object
   * @throws SerializerException If an error occurs during the deserialization process
   */
  @SuppressWarnings("unchecked")
  public static <T> T deserialize(final JavaType type, final Object content)
      throws SerializerException {
    // Same dispatch and null behaviour as the Class-based Object overload.
    if (content instanceof Reader reader) {
      return deserialize(type, reader);
    } else if (content instanceof InputStream inputStream) {
      return deserialize(type, inputStream);
    } else if (content instanceof String str) {
      return deserialize(type, str);
    } else {
      throw new SerializerException(String.format(INVALID_SOURCE_MSG, content, content.getClass()));
    }
  }

  /**
   * Deserializes the given reader.
   *
   * @param type The type expected after deserialization
   * @param reader The JSON to reader to deserialize into an object
   * @return The parsed object
   * @throws SerializerException If an error occurs during the deserialization process
   */
  public static <T> T deserialize(final TypeReference<T> type, final Reader reader)
      throws SerializerException {
    try {
      // TypeReference carries the generic type, so T is inferred without a cast.
      return getObjectMapper().readValue(reader, type);
    } catch (final IOException ioe) {
      throw new SerializerException("Cannot deserialize " + reader + " into " + type, ioe);
    }
  }

  /**
   * Deserializes the given stream.
   *
   * @param type The type expected after deserialization
   * @param in The JSON content to deserialize into an object
   * @return The parsed object
   * @throws SerializerException If an error occurs during the deserialization process
   */
  public static <T> T deserialize(final TypeReference<T> type, final InputStream in)
      throws SerializerException {
    try {
      return getObjectMapper().readValue(in, type);
    } catch (final IOException ioe) {
      throw new SerializerException("Cannot deserialize " + in + " into " + type, ioe);
    }
  }

  /**
   * Deserializes the given String.
   *
   * @param type The type expected after deserialization
   * @param content The JSON content to deserialize into an object
   * @return The parsed object
   * @throws SerializerException If an error occurs during the deserialization process
   */
  public static <T> T deserialize(final TypeReference<T> type, final String content)
      throws SerializerException {
    return deserialize(type, new StringReader(content));
  }

  /**
   * Deserializes the given content.
   *
   * @param type The type expected after deserialization
   * @param content The JSON content to deserialize into an object - allowed formats are Reader,
   *     InputStream or String
   * @return The parsed object
   * @throws SerializerException If an error occurs during the deserialization process
   */
  @SuppressWarnings("unchecked")
  public static <T> T deserialize(final TypeReference<T> type, final Object content)
      throws SerializerException {
    // Same dispatch and null behaviour as the Class-based Object overload.
    if (content instanceof Reader reader) {
      return deserialize(type, reader);
    } else if (content instanceof InputStream inputStream) {
      return deserialize(type, inputStream);
    } else if (content instanceof String str) {
      return deserialize(type, str);
    } else {
      throw new SerializerException(String.format(INVALID_SOURCE_MSG, content, content.getClass()));
    }
  }
}
