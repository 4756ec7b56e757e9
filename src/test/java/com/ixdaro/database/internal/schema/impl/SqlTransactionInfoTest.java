package com.ixdaro.database.internal.schema.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SqlTransactionInfoTest {

  @Test
  void givesRisingIdsOnTheBranch() {
    final SqlTransactionInfo first = (SqlTransactionInfo) SqlTransactionInfo.createNewTransactionInfo("b");
    final SqlTransactionInfo second = (SqlTransactionInfo) SqlTransactionInfo.createNewTransactionInfo("b");
    assertTrue(second.getId() > first.getId());
    assertEquals("b", second.getBranch());
    assertFalse(second.isShadow());
    assertTrue(second.getCreationTime() >= first.getCreationTime());
  }
}
