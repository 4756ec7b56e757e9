/*
 * Checks JacksonSerializer round trips. Null fields are left out unless the flag asks for them,
 * and NaN is read back. Bad input raises SerializerException, and an exception serializes to a map
 * holding its class, message and cause.
 */
package com.ixdaro.tech.serialization.jackson.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.tech.core.api.exceptions.SerializerException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class JacksonSerializerTest {

  public static class Bean {
    public String name;
    public Double value;
  }

  @Test
  void serializesAndDeserializes() throws Exception {
    final Bean bean = new Bean();
    bean.name = "n";
    assertEquals("{\"name\":\"n\"}", JacksonSerializer.serialize(bean));
    assertEquals("{\"name\":\"n\",\"value\":null}", JacksonSerializer.serialize(bean, true));
    // The cast to Object selects the overload taking any source, here a Reader; single quotes are
    // swapped for double quotes so the JSON needs no escapes.
    assertEquals(Double.NaN, JacksonSerializer.deserialize(Bean.class, (Object) new StringReader("{name:'n',value:NaN}".replace('\'', '"'))).value);
    assertThrows(SerializerException.class, () -> JacksonSerializer.deserialize(Bean.class, "{"));
    // An Integer is not accepted as a source either.
    assertThrows(SerializerException.class, () -> JacksonSerializer.deserialize(Bean.class, (Object) 42));

    // The nested cause is serialized as its own map under "cause".
    final Map<?, ?> error = JacksonSerializer.deserialize(HashMap.class,
        JacksonSerializer.serialize(new IllegalStateException("outer", new SerializerException("inner"))));
    assertEquals(IllegalStateException.class.getName(), error.get("class"));
    assertEquals("outer", error.get("message"));
    assertEquals("inner", ((Map<?, ?>) error.get("cause")).get("message"));
  }
}
