package com.ixdaro.database.internal.refresh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdaro.database.api.experimental.refresh.ChangeDescription;
import com.ixdaro.database.api.experimental.refresh.ChangeType;
import com.ixdaro.database.api.experimental.refresh.TableUpdateDetail;
import com.ixdaro.database.internal.refresh.condition.IColumnConditionInternal;
import com.ixdaro.database.internal.schema.IInternalDatabaseVersion;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import org.junit.jupiter.api.Test;

class RefreshTest {

  /** A manager whose transaction records the calls it gets, failing at commit when asked. */
  static class Manager implements IDataTransactionManager<IInternalDatabaseVersion> {
    final List<String> calls = new ArrayList<>();
    boolean failCommit;

    @Override
    public IOpenedTransaction<IInternalDatabaseVersion> startTransactionOnBranch(String branch) {
      calls.add("start " + branch);
      return new IOpenedTransaction<>() {
        public void commit() {
          calls.add("commit");
          if (failCommit) {
            throw new IllegalStateException("commit failed");
          }
        }

        public void rollback() {
          calls.add("rollback");
        }

        public UnpublishedVersion<IInternalDatabaseVersion> getNewVersion() {
          return null;
        }

        public void pullNewVersionWithSnapshotRefresh() {
          calls.add("snapshot");
        }

        public void pullNewVersion(ChangeDescriptionInternal hint, boolean refresh) {
          calls.add("pull " + hint.getUpdates().size() + " " + refresh);
        }
      };
    }

    public void commitTransaction() {}

    public void rollbackTransaction() {}

    public IOpenedTransaction<IInternalDatabaseVersion> getCurrentTransaction() {
      return null;
    }
  }

  @Test
  void refreshesOnMasterAndRollsBackOnFailure() throws Exception {
    final Manager manager = new Manager();
    manager.refresh();
    assertEquals(List.of("start master", "commit"), manager.calls);

    manager.calls.clear();
    manager.refreshV2().get();
    assertEquals(List.of("start master", "snapshot", "commit"), manager.calls);

    manager.calls.clear();
    manager.pullNewVersion(new ChangeDescriptionInternal(List.of()));
    assertEquals(List.of("start master", "pull 0 true", "commit"), manager.calls);

    manager.failCommit = true;
    manager.calls.clear();
    assertThrows(IllegalStateException.class, manager::refresh);
    assertEquals(List.of("start master", "commit", "rollback"), manager.calls);
    manager.calls.clear();
    final ExecutionException e =
        assertThrows(ExecutionException.class, () -> manager.refreshV2().get());
    assertEquals("commit failed", e.getCause().getMessage());
    assertEquals(List.of("start master", "snapshot", "commit", "rollback"), manager.calls);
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
    final List<ChangeTypeInternal> types = new ArrayList<>();
    internal.forEach(u -> types.add(u.getChangeType()));
    assertEquals(
        List.of(
            ChangeTypeInternal.ADD_ROWS,
            ChangeTypeInternal.UPDATE_ROWS,
            ChangeTypeInternal.REMOVE_ROWS,
            ChangeTypeInternal.MIXED_CHANGES,
            ChangeTypeInternal.MIXED_CHANGES,
            ChangeTypeInternal.MIXED_CHANGES),
        types);
    assertEquals("t_REMOVE_ROWS", internal.get(2).getTableName());
    assertSame(condition, internal.get(5).getColumnCondition());
  }
}
