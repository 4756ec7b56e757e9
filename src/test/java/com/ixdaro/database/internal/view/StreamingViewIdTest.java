package com.ixdaro.database.internal.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class StreamingViewIdTest {

  @Test
  void createGivesDistinctIds() {
    final Set<StreamingViewId> ids = new HashSet<>();
    for (int i = 0; i < 100; i++) {
      ids.add(StreamingViewId.create());
    }
    assertEquals(100, ids.size());
    assertNotEquals(StreamingViewId.create(), StreamingViewId.create());
  }
}
