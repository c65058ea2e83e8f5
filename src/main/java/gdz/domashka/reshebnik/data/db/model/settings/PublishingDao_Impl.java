/*
 * Runs the publishings queries against the database given at construction. insertPublishings
 * stores a whole list in one transaction with INSERT OR REPLACE, and deletePublishings removes
 * every row. getAllPublishings returns all rows once on the calling thread.
 * getAllFlowablePublishings returns the names and reads them again after each change to the table.
 */
package gdz.domashka.reshebnik.data.db.model.settings;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Written in the form Room's annotation processor generates (the build runs no processor). The
 * Flowable queries use RxRoom.createFlowable of room-rxjava2 2.0.0.
 */
@SuppressWarnings("unchecked")
public final class PublishingDao_Impl implements PublishingDao {
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT OR REPLACE and binds one entity per row when insert is called.
   */
  private final EntityInsertionAdapter<PublishingBase> __insertionAdapterOfPublishingBase;

  private final SharedSQLiteStatement __preparedStmtOfDeletePublishings;

  public PublishingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPublishingBase = new EntityInsertionAdapter<PublishingBase>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the key (autoGenerate).
        return "INSERT OR REPLACE INTO `publishings` (`id`,`name`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PublishingBase value) {
        // For example, with ids 0 and 7, the first gets a key from SQLite, and the second is
        // stored as 7 and replaces any row already keyed 7.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getName());
      }
    };
    this.__preparedStmtOfDeletePublishings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM publishings";
        return _query;
      }
    };
  }

  @Override
  public List<PublishingBase> getAllPublishings() {
    final String _sql = "SELECT * FROM publishings";
    // A pooled query; released in finally once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // A lookup by name throws if the column is absent from the result.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // Capacity from the row count; no rows give an empty list.
      final List<PublishingBase> _result = new ArrayList<PublishingBase>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.add(new PublishingBase(_tmpId, _tmpName));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertPublishings(final List<PublishingBase> listCategories) {
    __db.assertNotSuspendingTransaction();
    // A single transaction per call: unless every row is written, none of the list is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPublishingBase.insert(listCategories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePublishings() {
    __db.assertNotSuspendingTransaction();
    // Taken from the shared statement before the transaction and given back after it ends, even on
    // failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePublishings.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePublishings.release(_stmt);
    }
  }

  @Override
  public Flowable<List<String>> getAllFlowablePublishings() {
    final String _sql = "SELECT name FROM publishings";
    // Held by the Flowable for every re-query, not released after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits on subscription and again after each change to the table; the query runs on Room's
    // query executor.
    return RxRoom.createFlowable(__db, new String[]{"publishings"}, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(_cursor.getString(0));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The only place this query goes back to the pool, when the Callable is garbage collected.
        _statement.release();
      }
    });
  }
}
