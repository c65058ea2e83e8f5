package gdz.domashka.reshebnik.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import gdz.domashka.reshebnik.common.MainUtils;
import gdz.domashka.reshebnik.data.db.model.settings.BenefitDao;
import gdz.domashka.reshebnik.data.db.model.settings.BenefitDao_Impl;
import gdz.domashka.reshebnik.data.db.model.settings.ClassDao;
import gdz.domashka.reshebnik.data.db.model.settings.ClassDao_Impl;
import gdz.domashka.reshebnik.data.db.model.settings.PublishingDao;
import gdz.domashka.reshebnik.data.db.model.settings.PublishingDao_Impl;
import gdz.domashka.reshebnik.data.db.model.settings.SeriesDao;
import gdz.domashka.reshebnik.data.db.model.settings.SeriesDao_Impl;
import gdz.domashka.reshebnik.data.db.model.settings.SubjectDao;
import gdz.domashka.reshebnik.data.db.model.settings.SubjectDao_Impl;
import gdz.domashka.reshebnik.data.db.model.user.FavoriteDao;
import gdz.domashka.reshebnik.data.db.model.user.FavoriteDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Written in the form Room's annotation processor generates (the build runs no processor);
 * Room.databaseBuilder finds this class by its name. Change the identity hash together with
 * MainUtils.DATABASE_VERSION whenever a table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DataBaseRoom_Impl extends DataBaseRoom {
  // Stored in row 42 of room_master_table; on each open Room compares the stored value with this
  // one and refuses to open a file whose hash differs.
  private static final String IDENTITY_HASH = "06f95a550a1a159e7f8a1f6244c2b44d";

  /** The five category tables, all `id` (auto key) and `name`. */
  private static final String[] CATEGORY_TABLES = {"classschool", "benefits_base", "seriesy", "publishings", "subjects"};

  // Volatile so that a DAO built under the lock in its getter is seen fully by threads that read
  // the field without taking the lock.
  private volatile ClassDao _classDao;

  private volatile BenefitDao _benefitDao;

  private volatile SeriesDao _seriesDao;

  private volatile PublishingDao _publishingDao;

  private volatile SubjectDao _subjectDao;

  private volatile FavoriteDao _favoriteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries the schema version, which the open helper compares with the file's own
    // version to choose between creating, migrating or just opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(MainUtils.DATABASE_VERSION) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        for (String _table : CATEGORY_TABLES) {
          _db.execSQL("CREATE TABLE IF NOT EXISTS `" + _table + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");
        }
        // Unlike the category tables, fav_user's id carries no AUTOINCREMENT; it is the sole
        // column and the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fav_user` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single identity row however often the
        // tables are created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is left in place; the createAllTables that follows a destructive
        // migration overwrites its row.
        for (String _table : CATEGORY_TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        _db.execSQL("DROP TABLE IF EXISTS `fav_user`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before callbacks run so that a callback can query through the
        // database; the tracker set up next is what makes RxRoom Flowables re-query after writes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each category table must have exactly id (not null, primary key position 1) and name
        // (not null, not in the key); the first table that differs stops validation and its result
        // is returned.
        for (String _table : CATEGORY_TABLES) {
          final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(2);
          _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
          _columns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
          final RoomOpenHelper.ValidationResult _result = validate(_db, _table, _columns);
          if (!_result.isValid) {
            return _result;
          }
        }
        // fav_user is checked last; its result, good or bad, is the overall result.
        final HashMap<String, TableInfo.Column> _columnsFavUser = new HashMap<String, TableInfo.Column>(1);
        _columnsFavUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        return validate(_db, "fav_user", _columnsFavUser);
      }
    }, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /** Compares a table as the file holds it with the table the entity expects. */
  private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase _db, String _table,
      HashMap<String, TableInfo.Column> _columns) {
    // TableInfo.read takes columns, foreign keys and indices from the file, so an extra column or
    // any index also makes the two unequal.
    final TableInfo _info = new TableInfo(_table, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    final TableInfo _existing = TableInfo.read(_db, _table);
    if (!_info.equals(_existing)) {
      return new RoomOpenHelper.ValidationResult(false, _table + ".\n Expected:\n" + _info + "\n Found:\n" + _existing);
    }
    return new RoomOpenHelper.ValidationResult(true, null);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // All six tables are observed, with no FTS shadow tables or views, so a write to any of them
    // wakes the Flowables that name it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "classschool","benefits_base","seriesy","publishings","subjects","fav_user");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread unless main-thread queries were allowed when the database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The six deletes share one transaction, so a failure partway leaves every table as it was.
      super.beginTransaction();
      for (String _table : CATEGORY_TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      _db.execSQL("DELETE FROM `fav_user`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file.
      // VACUUM, which SQLite rejects inside a transaction, then shrinks it, and it is skipped
      // while a caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ClassDao classDao() {
    // Double-checked locking: once the DAO is built, the unlocked read returns at once, and the
    // second check under the lock stops two first callers from building two DAOs. Each getter
    // below repeats this for its own DAO.
    if (_classDao != null) {
      return _classDao;
    } else {
      synchronized(this) {
        if(_classDao == null) {
          _classDao = new ClassDao_Impl(this);
        }
        return _classDao;
      }
    }
  }

  @Override
  public BenefitDao benefitDao() {
    if (_benefitDao != null) {
      return _benefitDao;
    } else {
      synchronized(this) {
        if(_benefitDao == null) {
          _benefitDao = new BenefitDao_Impl(this);
        }
        return _benefitDao;
      }
    }
  }

  @Override
  public SeriesDao seriesDao() {
    if (_seriesDao != null) {
      return _seriesDao;
    } else {
      synchronized(this) {
        if(_seriesDao == null) {
          _seriesDao = new SeriesDao_Impl(this);
        }
        return _seriesDao;
      }
    }
  }

  @Override
  public PublishingDao publishingDao() {
    if (_publishingDao != null) {
      return _publishingDao;
    } else {
      synchronized(this) {
        if(_publishingDao == null) {
          _publishingDao = new PublishingDao_Impl(this);
        }
        return _publishingDao;
      }
    }
  }

  @Override
  public SubjectDao subjectsDao() {
    if (_subjectDao != null) {
      return _subjectDao;
    } else {
      synchronized(this) {
        if(_subjectDao == null) {
          _subjectDao = new SubjectDao_Impl(this);
        }
        return _subjectDao;
      }
    }
  }

  @Override
  public FavoriteDao favoritesUserDao() {
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDao_Impl(this);
        }
        return _favoriteDao;
      }
    }
  }
}
