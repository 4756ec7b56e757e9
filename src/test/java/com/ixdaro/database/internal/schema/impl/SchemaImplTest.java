package com.ixdaro.database.internal.schema.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.api.schema.FieldPath;
import com.ixdaro.database.internal.view.IAsyncCompositeViewListener;
import com.ixdaro.database.internal.view.IStreamedView;
import com.ixdaro.database.internal.view.StreamingViewId;
import com.selsaren.agg.IGenericAggregationFunction;
import com.selsaren.pivot.agg.IAggregatedElement;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SchemaImplTest {

  static final FieldPath A = FieldPath.of("a");
  static final FieldPath B = FieldPath.of("b");
  static final FieldPath T = FieldPath.of("t");

  static Object proxy(Class<?> type, InvocationHandler handler) {
    return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
  }

  /** An aggregated element of the function of that key over those fields. */
  static IAggregatedElement element(String key, String... fields) {
    final Object function = proxy(IGenericAggregationFunction.class, (p, m, a) -> key);
    return (IAggregatedElement) proxy(
        IAggregatedElement.class, (p, m, a) -> m.getName().equals("getFieldNames") ? List.of(fields) : function);
  }

  @Test
  void measureMappingsMatchByKeyAndFieldsInOrder() {
    assertTrue(InternalMeasureMapping.count(T).matches(element("COUNT", "contributors")));
    assertTrue(InternalMeasureMapping.sum(A, T).matches(element("SUM", "a")));
    assertTrue(InternalMeasureMapping.min(A, T).matches(element("MIN", "a")));
    assertTrue(InternalMeasureMapping.max(A, T).matches(element("MAX", "a")));
    assertFalse(InternalMeasureMapping.max(A, T).matches(element("MIN", "a")));
    assertFalse(InternalMeasureMapping.max(A, T).matches(element("MAX", "b")));
    final InternalMeasureMapping avg = InternalMeasureMapping.avg(A, B, T);
    assertTrue(avg.matches(element("AVG", "a")));
    assertEquals(List.of(B, T), avg.getTargetFields());
    final InternalMeasureMapping sumProduct = InternalMeasureMapping.sumProduct(List.of(A, B), T);
    assertTrue(sumProduct.matches(element("SUM_PRODUCT", "a", "b")));
    assertFalse(sumProduct.matches(element("SUM_PRODUCT", "b", "a")));
    assertTrue(InternalMeasureMapping.agg("K", List.of(A, B), List.of(T)).matches(element("K", "a", "b")));
  }

  @Test
  void registersAListenerWithItsViewsASecondRegistrationReplacingTheFirst() {
    final IAsyncCompositeViewListener listener = (IAsyncCompositeViewListener) proxy(
        IAsyncCompositeViewListener.class, (p, m, a) -> m.getName().equals("equals") ? p == a[0] : (Object) 1);
    final IStreamedView view = new IStreamedView() {};
    final Map<IStreamedView, StreamingViewId> views = new HashMap<>();
    views.put(view, StreamingViewId.create());
    final ListenerTracker tracker = new ListenerTracker();
    tracker.register(views, listener, true, "master");
    views.clear();
    assertEquals(1, tracker.getRegisteredListeners().get(listener).getListenedViews().size());
    assertTrue(tracker.getRegisteredListeners().get(listener).isSendInitialView());

    tracker.register(views, listener, false, "b");
    assertEquals(1, tracker.getRegisteredListeners().size());
    final ListenerTracker.ListenerProperties properties = tracker.getRegisteredListeners().get(listener);
    assertEquals("b", properties.getBranch());
    assertFalse(properties.isSendInitialView());
    assertTrue(properties.getListenedViews().isEmpty());
  }

  @Test
  void givesRisingTransactionIdsOnTheBranch() {
    final SqlTransactionInfo first = (SqlTransactionInfo) SqlTransactionInfo.createNewTransactionInfo("b");
    final SqlTransactionInfo second = (SqlTransactionInfo) SqlTransactionInfo.createNewTransactionInfo("b");
    assertTrue(second.getId() > first.getId());
    assertEquals("b", second.getBranch());
    assertFalse(second.isShadow());
  }
}
