/*
 * Keeps, for each registered async composite-view listener, the views it listens to with their
 * streaming ids, whether it should receive the initial view, and its branch. Entries are held in a
 * concurrent map keyed by the listener, so registration and reads may come from different threads.
 */
package com.ixdaro.database.internal.schema.impl;

import com.ixdaro.database.internal.view.IAsyncCompositeViewListener;
import com.ixdaro.database.internal.view.IStreamedView;
import com.ixdaro.database.internal.view.StreamingViewId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;

public class ListenerTracker {

  private final Map<IAsyncCompositeViewListener, ListenerProperties> registeredListeners =
      new ConcurrentHashMap<>();

  public void register(
      final Map<IStreamedView, StreamingViewId> listenedViews,
      final IAsyncCompositeViewListener listener,
      final boolean sendInitialView,
      final String branch) {

    // Map.copyOf takes an unmodifiable snapshot, so later changes to the caller's map are not
    // seen; registering the same listener again replaces its previous properties.
    this.registeredListeners.put(
        listener, new ListenerProperties(Map.copyOf(listenedViews), sendInitialView, branch));
  }

  public Map<IAsyncCompositeViewListener, ListenerProperties> getRegisteredListeners() {
    // This is the live backing map, not a copy: callers see later registrations and can modify the
    // tracker through it.
    return registeredListeners;
  }

  @Data
  public static class ListenerProperties {
    final Map<IStreamedView, StreamingViewId> listenedViews;
    final boolean sendInitialView;
    final String branch;

    public ListenerProperties(
        final Map<IStreamedView, StreamingViewId> listenedViews,
        final boolean sendInitialView,
        final String branch) {
      this.listenedViews = listenedViews;
      this.sendInitialView = sendInitialView;
      this.branch = branch;
    }

    public Map<IStreamedView, StreamingViewId> getListenedViews() {
      return listenedViews;
    }

    public boolean isSendInitialView() {
      return sendInitialView;
    }

    public String getBranch() {
      return branch;
    }
  }
}
