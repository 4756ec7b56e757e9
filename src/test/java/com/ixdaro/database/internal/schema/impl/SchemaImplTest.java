package com.ixdaro.database.internal.schema.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdaro.database.internal.view.IAsyncCompositeViewListener;
import com.ixdaro.database.internal.view.IStreamedView;
import com.ixdaro.database.internal.view.StreamingViewId;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SchemaImplTest {

  @Test
  void registersAListenerWithItsViewsASecondRegistrationReplacingTheFirst() {
    final IAsyncCompositeViewListener listener =
        (IAsyncCompositeViewListener)
            Proxy.newProxyInstance(
                getClass().getClassLoader(),
                new Class<?>[] {IAsyncCompositeViewListener.class},
                (proxy, method, args) ->
                    method.getName().equals("equals") ? proxy == args[0] : (Object) 1);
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
