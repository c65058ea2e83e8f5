/*
 * Saves and removes favorite ids in the fav_user table of a Room database and reads them back as a
 * list of integers. Each write runs inside a transaction that is marked successful only after the
 * statement completes and is always ended in a finally block, so a failure rolls the write back.
 * The two delete statements are built once in the constructor and shared between calls, so each
 * call acquires one and releases it when done.
 */
package gdz.domashka.reshebnik.data.db.model.user;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FavoriteDao_Impl implements FavoriteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FavoriteBase> __insertionAdapterOfFavoriteBase;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFavUserID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFavUser;

  public FavoriteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteBase = new EntityInsertionAdapter<FavoriteBase>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an id that breaks a uniqueness constraint replace the existing row
        // instead of failing the insert.
        return "INSERT OR REPLACE INTO `fav_user` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteBase value) {
        // The id fills the statement's only placeholder, at index 1.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteFavUserID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fav_user WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFavUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM fav_user";
        return _query;
      }
    };
  }

  @Override
  public void insertFavUser(final List<FavoriteBase> favorites) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so if any row fails, none of them are kept.
      __insertionAdapterOfFavoriteBase.insert(favorites);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFavUser(final FavoriteBase favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavoriteBase.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFavUserID(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavUserID.acquire();
    int _argIndex = 1;
    // Binds the id to the single placeholder; an id with no matching row deletes nothing and does
    // not fail.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Hands the shared statement back after the transaction ends, so the next call can reuse it.
      __preparedStmtOfDeleteFavUserID.release(_stmt);
    }
  }

  @Override
  public void deleteFavUser() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavUser.acquire();
    __db.beginTransaction();
    try {
      // Removes every favorite row.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFavUser.release(_stmt);
    }
  }

  @Override
  public List<Integer> getFavTypesAll() {
    final String _sql = "SELECT id FROM fav_user";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized to the row count, so adding rows never grows the list.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // A null id in a row becomes a null element instead of being read as 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query object to Room's pool once the cursor is closed.
      _statement.release();
    }
  }
}
