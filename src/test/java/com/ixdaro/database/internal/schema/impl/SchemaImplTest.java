/*
 * Tests three schema pieces: measure mappings that recognise an aggregated element by function key
 * and source fields in order, a tracker that keeps one registration per listener, and transaction
 * info whose ids rise with each created transaction.
 */
package com.ixdaro.database.internal.schema.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.api.schema.FieldPath;
import com.ixdaro.database.internal.schema.impl.ListenerTracker.ListenerProperties;
import com.ixdaro.database.internal.view.IAsyncCompositeViewListener;
import com.ixdaro.database.internal.view.IStreamedView;
import com.ixdaro.database.internal.view.StreamingViewId;
import com.selsaren.agg.IGenericAggregation;
import com.selsaren.agg.IGenericAggregationFunction;
import com.selsaren.agg.IMultiSourceAggregationFunction;
import com.selsaren.pivot.agg.IAggregatedElement;
import com.selsaren.pivot.agg.impl.MultiFieldAggregatedElement;
import com.selsaren.pivot.agg.impl.SingleFieldAggregatedElement;
import com.selsaren.store.Types;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SchemaImplTest {

  static final FieldPath A = FieldPath.of("a");
  static final FieldPath B = FieldPath.of("b");
  static final FieldPath T = FieldPath.of("t");

  /** A function known by its key alone, for the keys that the registry does not serve. */
  record Function(Object key) implements IMultiSourceAggregationFunction {
    @Override
    public IGenericAggregationFunction withRemovalSupport() {
      throw new UnsupportedOperationException();
    }

    @Override
    public IGenericAggregation createAggregation(List<String> sourceIds, int[] sourceTypes) {
      throw new UnsupportedOperationException();
    }
  }

  /** An aggregated element of the registry's function of that key over that field. */
  static IAggregatedElement element(String key, String field) {
    // The key serves as both the element's name and the registry function key.
    return SingleFieldAggregatedElement.fromRegistry(key, field, Types.TYPE_DOUBLE, key);
  }

  /** An aggregated element of that function over those fields. */
  static IAggregatedElement element(IMultiSourceAggregationFunction function, String... fields) {
    // The element name m plays no part in the matches below.
    return new MultiFieldAggregatedElement("m", List.of(fields), Types.TYPE_DOUBLE, function);
  }

  @Test
  void measureMappingsMatchByKeyAndFieldsInOrder() {
    // count matches a COUNT over the field contributors.
    assertTrue(InternalMeasureMapping.count(T).matches(element("COUNT", "contributors")));
    assertTrue(InternalMeasureMapping.sum(A, T).matches(element("SUM", "a")));
    assertTrue(InternalMeasureMapping.min(A, T).matches(element("MIN", "a")));
    assertTrue(InternalMeasureMapping.max(A, T).matches(element("MAX", "a")));
    // Both the function key and the source field must agree.
    assertFalse(InternalMeasureMapping.max(A, T).matches(element("MIN", "a")));
    assertFalse(InternalMeasureMapping.max(A, T).matches(element("MAX", "b")));
    final InternalMeasureMapping avg = InternalMeasureMapping.avg(A, B, T);
    // avg matches an element with the AVG key over a, even though its function does not come from
    // the registry.
    assertTrue(avg.matches(element(new Function("AVG"), "a")));
    // The second and third arguments of avg become its target fields, in that order.
    assertEquals(List.of(B, T), avg.getTargetFields());
    final InternalMeasureMapping sumProduct = InternalMeasureMapping.sumProduct(List.of(A, B), T);
    final IMultiSourceAggregationFunction function =
        (IMultiSourceAggregationFunction) IGenericAggregationFunction.getFunction("SUM_PRODUCT");
    // sumProduct compares source fields in order, so b then a fails.
    assertTrue(sumProduct.matches(element(function, "a", "b")));
    assertFalse(sumProduct.matches(element(function, "b", "a")));
    // agg takes any key, together with its own source and target fields.
    assertTrue(InternalMeasureMapping.agg("K", List.of(A, B), List.of(T)).matches(element(new Function("K"), "a", "b")));
  }

  @Test
  void registersAListenerWithItsViewsASecondRegistrationReplacingTheFirst() {
    // Only a map key: equal to itself alone
    final IAsyncCompositeViewListener listener = (IAsyncCompositeViewListener) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {IAsyncCompositeViewListener.class},
        (p, m, a) -> m.getName().equals("equals") ? p == a[0] : (Object) 1);
    final IStreamedView view = new IStreamedView() {};
    final StreamingViewId id = StreamingViewId.create();
    final ListenerTracker tracker = new ListenerTracker();
    tracker.register(Map.of(view, id), listener, true, "master");
    // The stored properties hold the views, the flag and the branch given at registration.
    assertEquals(new ListenerProperties(Map.of(view, id), true, "master"), tracker.getRegisteredListeners().get(listener));
    tracker.register(Map.of(), listener, false, "b");
    // The second registration replaces the first, leaving a single entry with no views, false and
    // branch b.
    assertEquals(Map.of(listener, new ListenerProperties(Map.of(), false, "b")), tracker.getRegisteredListeners());
  }

  @Test
  void givesRisingTransactionIdsOnTheBranch() {
    final SqlTransactionInfo first = (SqlTransactionInfo) SqlTransactionInfo.createNewTransactionInfo("b");
    final SqlTransactionInfo second = (SqlTransactionInfo) SqlTransactionInfo.createNewTransactionInfo("b");
    // Two infos created in turn on the same branch get rising ids and keep the branch.
    assertTrue(second.getId() > first.getId());
    assertEquals("b", second.getBranch());
  }
}
