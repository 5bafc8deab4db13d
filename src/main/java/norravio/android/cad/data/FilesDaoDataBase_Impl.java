/*
 * Concrete database behind FilesDaoDataBase; it supplies the open helper, the invalidation tracker
 * and the DAO. createOpenHelper wraps a version-2 RoomOpenHelper delegate that creates, drops and
 * validates the FileEntity table. The first of the two strings passed with it is the same value
 * that createAllTables writes into room_master_table. onOpen keeps the connection and starts the
 * tracker, which watches FileEntity so the DAO's Flowable queries re-run after writes. FileDao
 * creates one FilesDao_Impl per database instance on first use.
 */
package norravio.android.cad.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class FilesDaoDataBase_Impl extends FilesDaoDataBase {
  private volatile FilesDao _filesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // absolutePath is the NOT NULL primary key, so there is one row per path. name, suffix and
        // lastOpenTime may be null, and lastOpenTime holds epoch milliseconds from Converters.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FileEntity` (`name` TEXT, `absolutePath` TEXT NOT NULL, `suffix` TEXT, `lastOpenTime` INTEGER, PRIMARY KEY(`absolutePath`))");
        // The lastOpenTime index serves the descending order used by loadAll.
        _db.execSQL("CREATE  INDEX `index_FileEntity_lastOpenTime` ON `FileEntity` (`lastOpenTime`)");
        _db.execSQL("CREATE  INDEX `index_FileEntity_absolutePath` ON `FileEntity` (`absolutePath`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity string so that a later open can compare it with the one
        // handed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"48c69552049041e2d3c5f38442bd3256\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only FileEntity is dropped. RoomOpenHelper calls this, followed by createAllTables, when
        // it falls back to a destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `FileEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards to any callbacks registered on the builder. buildDatabase registers none, so
        // the list may be null or empty.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is kept first, then the invalidation tracker is initialised on it, and
        // only after that do the builder callbacks see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected FileEntity layout (four columns, absolutePath as primary key
        // position 1, no foreign keys, two non-unique indices) and compares it with what is read
        // from disk after a migration. Any difference throws with both descriptions.
        final HashMap<String, TableInfo.Column> _columnsFileEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsFileEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFileEntity.put("absolutePath", new TableInfo.Column("absolutePath", "TEXT", true, 1));
        _columnsFileEntity.put("suffix", new TableInfo.Column("suffix", "TEXT", false, 0));
        _columnsFileEntity.put("lastOpenTime", new TableInfo.Column("lastOpenTime", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileEntity = new HashSet<TableInfo.Index>(2);
        _indicesFileEntity.add(new TableInfo.Index("index_FileEntity_lastOpenTime", false, Arrays.asList("lastOpenTime")));
        _indicesFileEntity.add(new TableInfo.Index("index_FileEntity_absolutePath", false, Arrays.asList("absolutePath")));
        final TableInfo _infoFileEntity = new TableInfo("FileEntity", _columnsFileEntity, _foreignKeysFileEntity, _indicesFileEntity);
        final TableInfo _existingFileEntity = TableInfo.read(_db, "FileEntity");
        if (! _infoFileEntity.equals(_existingFileEntity)) {
          throw new IllegalStateException("Migration didn't properly handle FileEntity(norravio.android.cad.data.bean.FileEntity).\n"
                  + " Expected:\n" + _infoFileEntity + "\n"
                  + " Found:\n" + _existingFileEntity);
        }
      }
    }, "48c69552049041e2d3c5f38442bd3256", "a16f5756f60f6be82ff0b7a560ab8ba3");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the FileEntity table is tracked, and the RxRoom Flowables in the DAO subscribe to
    // changes under this name.
    return new InvalidationTracker(this, "FileEntity");
  }

  @Override
  public void clearAllTables() {
    // Asserts it is off the main thread before any work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Rows are deleted inside a transaction. Afterwards a full WAL checkpoint runs, then VACUUM
      // when no outer transaction is open, because SQLite cannot VACUUM inside one.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FileEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FilesDao FileDao() {
    // Double-checked creation. The volatile field lets later calls skip the lock, and the
    // synchronized re-check stops two threads from each building a FilesDao_Impl.
    if (_filesDao != null) {
      return _filesDao;
    } else {
      synchronized(this) {
        if(_filesDao == null) {
          _filesDao = new FilesDao_Impl(this);
        }
        return _filesDao;
      }
    }
  }
}
