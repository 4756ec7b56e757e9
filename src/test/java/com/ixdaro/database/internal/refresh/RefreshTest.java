/*
 * Tests the default refresh methods of the data transaction manager against a proxy that records
 * every call, and the mapping from public change types to internal ones. Each refresh starts a
 * transaction, pulls a new version and commits; when commit fails, the trace shows a rollback and
 * the failure reaches the caller.
 */
package com.ixdaro.database.internal.refresh;

import static com.ixdaro.database.internal.refresh.ChangeTypeInternal.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdaro.database.api.experimental.refresh.ChangeDescription;
import com.ixdaro.database.api.experimental.refresh.ChangeType;
import com.ixdaro.database.api.experimental.refresh.TableUpdateDetail;
import com.ixdaro.database.internal.refresh.condition.IColumnConditionInternal;
import com.ixdaro.database.internal.schema.IInternalDatabaseVersion;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import org.junit.jupiter.api.Test;

class RefreshTest {

  final List<String> calls = new ArrayList<>();
  /**
   * When set, commit on every opened transaction throws.
   */
  boolean failCommit;

  @SuppressWarnings("unchecked")
  final IDataTransactionManager<IInternalDatabaseVersion> manager = proxy(IDataTransactionManager.class, (p, m, a) -> {
    calls.add("start " + a[0]);
    return proxy(IOpenedTransaction.class, (t, n, b) -> {
      // Each transaction call is recorded by name, followed by its second argument when there are
      // arguments.
      calls.add(n.getName() + (b == null ? "" : " " + b[1]));
      if (failCommit && n.getName().equals("commit")) {
        throw new IllegalStateException("commit failed");
      }
      return null;
    });
  });

  /** A proxy running the default methods of the interface, the others through the handler. */
  @SuppressWarnings("unchecked")
  static <T> T proxy(Class<?> type, InvocationHandler handler) {
    // Default methods run their real body on the proxy, so the code under test is the interface's
    // own.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) ->
        m.isDefault() ? InvocationHandler.invokeDefault(p, m, a) : handler.invoke(p, m, a));
  }

  @Test
  void refreshesOnMasterAndRollsBackOnFailure() throws Exception {
    manager.refresh();
    manager.refreshV2().get();
    manager.pullNewVersion(new ChangeDescriptionInternal(List.of()));
    // Each call opens on master; refresh and refreshV2 pull with a snapshot refresh, and
    // pullNewVersion passes true as its second argument.
    assertEquals(List.of("start master", "pullNewVersionWithSnapshotRefresh", "commit",
        "start master", "pullNewVersionWithSnapshotRefresh", "commit",
        "start master", "pullNewVersion true", "commit"), calls);

    failCommit = true;
    calls.clear();
    // refresh rethrows the commit failure itself; refreshV2 reports it through its future, wrapped
    // in ExecutionException.
    assertThrows(IllegalStateException.class, manager::refresh);
    final ExecutionException e = assertThrows(ExecutionException.class, () -> manager.refreshV2().get());
    assertEquals("commit failed", e.getCause().getMessage());
    assertEquals(List.of("start master", "pullNewVersionWithSnapshotRefresh", "commit", "rollback",
        "start master", "pullNewVersionWithSnapshotRefresh", "commit", "rollback"), calls);
  }

  @Test
  void mapsEachChangeType() {
    final IColumnConditionInternal condition = new IColumnConditionInternal() {};
    final List<TableUpdateDetail> updates = new ArrayList<>();
    for (ChangeType type : ChangeType.values()) {
      updates.add(new TableUpdateDetail("t_" + type, type, condition));
    }
    final List<TableUpdateDetailInternal> internal =
        ChangeDescriptionInternal.from(new ChangeDescription(updates)).getUpdates();
    // The six change types map in order: the first three to their own kind, the last three to
    // MIXED_CHANGES.
    assertEquals(List.of(ADD_ROWS, UPDATE_ROWS, REMOVE_ROWS, MIXED_CHANGES, MIXED_CHANGES, MIXED_CHANGES),
        internal.stream().map(TableUpdateDetailInternal::getChangeType).toList());
    // Table name and condition are carried over unchanged.
    assertEquals(new TableUpdateDetailInternal("t_REMOVE_ROWS", REMOVE_ROWS, condition), internal.get(2));
  }
}
