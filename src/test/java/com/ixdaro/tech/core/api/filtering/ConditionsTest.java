/*
 * Tests the condition classes. It covers And and Or over empty and two-element operand lists, and
 * Not's single operand. It covers SubCondition, which reads a named value from a map or a getter
 * before applying its inner condition. It also covers equals and hashCode across condition types.
 * Equal is a minimal matching condition that compares its parameter with equals, and it serves as
 * the leaf in every case.
 */
package com.ixdaro.tech.core.api.filtering;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;
import com.ixdaro.tech.core.api.filtering.impl.AndCondition;
import com.ixdaro.tech.core.api.filtering.impl.MatchingCondition;
import com.ixdaro.tech.core.api.filtering.impl.NotCondition;
import com.ixdaro.tech.core.api.filtering.impl.OrCondition;
import com.ixdaro.tech.core.api.filtering.impl.SubCondition;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ConditionsTest {

  /** Matches values equal to its parameter. */
  static final class Equal extends MatchingCondition {
    Equal(Object p) {
      super(p);
    }

    @Override
    public boolean evaluate(Object value) {
      // matchingParameter holds the value given to the constructor or to setMatchingParameter.
      return matchingParameter.equals(value);
    }

    @Override
    public String getType() {
      return "EQ";
    }
  }

  private static final class Bean {
    /**
     * The getter lets SubCondition read "name" from an object that is not a map.
     */
    public String getName() {
      return "b";
    }
  }

  @Test
  void compoundConditionsEvaluate() {
    final ICondition a = new Equal("a");
    final ICondition b = new Equal("b");
    // An empty And is true and an empty Or is false, like an empty conjunction and an empty
    // disjunction.
    assertTrue(new AndCondition(new ICondition[0]).evaluate("x"));
    assertFalse(new OrCondition(List.of()).evaluate("x"));
    assertTrue(new OrCondition(List.of(a, b)).evaluate("b"));
    assertFalse(new AndCondition(List.of(a, b)).evaluate("b"));
    assertTrue(new NotCondition(a).evaluate("b"));
    // Not takes exactly one operand, so the array constructor refuses two.
    assertThrows(IxdaRoRuntimeException.class, () -> new NotCondition(new ICondition[] {a, b}));
  }

  @Test
  void subConditionsReadTheNamedValueAndAnUnreadableOneDoesNotMatch() {
    final ICondition name = new SubCondition("name", new Equal("b"));
    assertTrue(name.evaluate(Map.of("name", "b")));
    assertTrue(name.evaluate(new Bean()));
    assertFalse(name.evaluate(Map.of("other", "b")));
    // A string has no "name" entry or getter, so the value cannot be read and the condition is
    // false instead of throwing.
    assertFalse(name.evaluate("no name"));
    // An empty name reads nothing from the bean, so the sub-condition fails.
    assertFalse(new SubCondition("", new Equal("b")).evaluate(new Bean()));
    // With a null accessor, the value itself is passed to the inner condition.
    assertTrue(new SubCondition((IAccessor) null, new Equal("b")).evaluate("b"));
    // Not inverts the unreadable case: 42 has no name, so the sub-condition is false and Not is
    // true.
    assertTrue(new NotCondition(name).evaluate(42));
  }

  @Test
  void equalityAndHash() {
    assertEquals(new Equal("a"), new Equal("a"));
    assertEquals(new Equal("a").hashCode(), new Equal("a").hashCode());
    assertNotEquals(new Equal("a"), new Equal("b"));
    final Equal changed = new Equal("a");
    // The hash is computed before the parameter changes and checked after, so a hash kept from
    // before the change would fail this test.
    changed.hashCode();
    changed.setMatchingParameter("b");
    assertEquals(new Equal("b").hashCode(), changed.hashCode());
    assertEquals(new SubCondition("x", new Equal("a")), new SubCondition("x", new Equal("a")));
    assertEquals(new SubCondition("x", new Equal("a")).hashCode(), new SubCondition("x", new Equal("a")).hashCode());
    assertNotEquals(new SubCondition("x", new Equal("a")), new SubCondition("y", new Equal("a")));
    assertEquals(new AndCondition(List.of(new Equal("a"))), new AndCondition(List.of(new Equal("a"))));
    // And and Or with the same operands are unequal, so equality takes the condition type into
    // account.
    assertNotEquals(new AndCondition(List.of(new Equal("a"))), new OrCondition(List.of(new Equal("a"))));
  }
}
