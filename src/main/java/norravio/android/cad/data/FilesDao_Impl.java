/*
 * Runs the FilesDao operations with fixed SQL. Each write wraps an adapter call in
 * beginTransaction, setTransactionSuccessful and endTransaction, so a throw before success rolls
 * it back. The adapters bind FileEntity fields to statement parameters by position. The two
 * queries wrap a cursor-reading Callable in RxRoom.createFlowable, which runs it on subscribe and
 * again whenever the invalidation tracker reports a FileEntity change, turning each row back into
 * a FileEntity. lastOpenTime passes through Converters as epoch milliseconds in both directions.
 */
package norravio.android.cad.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import norravio.android.cad.data.bean.FileEntity;

@SuppressWarnings("unchecked")
public final class FilesDao_Impl implements FilesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFileEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFileEntity;

  /**
   * The adapters are built once per DAO and hold their statements for reuse across calls.
   */
  public FilesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileEntity = new EntityInsertionAdapter<FileEntity>(__db) {
      @Override
      public String createQuery() {
        // The REPLACE conflict rule keys on absolutePath. For example, saving the entity for
        // /x/a.dwg twice leaves one row carrying the second save's name, suffix and lastOpenTime.
        return "INSERT OR REPLACE INTO `FileEntity`(`name`,`absolutePath`,`suffix`,`lastOpenTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileEntity value) {
        // Parameters 1 to 4 follow the column order in the SQL above, and each null field is bound
        // as SQL NULL rather than skipped.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.absolutePath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.absolutePath);
        }
        if (value.suffix == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.suffix);
        }
        final Long _tmp;
        // A Date of 1,700,000,000,000 ms binds that long to parameter 4, and a null Date binds
        // NULL.
        _tmp = Converters.dateToTimestamp(value.lastOpenTime);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfFileEntity = new EntityDeletionOrUpdateAdapter<FileEntity>(__db) {
      @Override
      public String createQuery() {
        // Only absolutePath identifies the row. An entity with the same path but a different name
        // or time still deletes the stored row.
        return "DELETE FROM `FileEntity` WHERE `absolutePath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileEntity value) {
        if (value.absolutePath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.absolutePath);
        }
      }
    };
  }

  @Override
  public void save(FileEntity fileEntity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileEntity.insert(fileEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMultipleRecord(List<FileEntity> list) {
    __db.beginTransaction();
    try {
      // Binds and executes the delete once per element inside the single transaction. An empty
      // list deletes nothing, and paths that are not stored match no rows.
      __deletionAdapterOfFileEntity.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSingleRecord(FileEntity fileEntity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfFileEntity.handle(fileEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<FileEntity>> loadAll() {
    final String _sql = "select * from FileEntity order by lastOpenTime desc";
    // Takes a pooled statement with no arguments. It is released in finalize below, so it stays
    // held for as long as the Callable is reachable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array names what to watch; any change to FileEntity makes the Flowable re-run
    // call() and emit a fresh list.
    return RxRoom.createFlowable(__db, new String[]{"FileEntity"}, new Callable<List<FileEntity>>() {
      @Override
      public List<FileEntity> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indices are looked up once per run, and getColumnIndexOrThrow throws if a
          // column is absent.
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfAbsolutePath = _cursor.getColumnIndexOrThrow("absolutePath");
          final int _cursorIndexOfSuffix = _cursor.getColumnIndexOrThrow("suffix");
          final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
          // The list is sized to the cursor's row count, so it does not grow while rows are added.
          final List<FileEntity> _result = new ArrayList<FileEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FileEntity _item;
            final String _tmpAbsolutePath;
            // absolutePath is read first because it is the constructor argument. The other fields
            // are assigned afterwards, so the stored values override anything the constructor
            // sets.
            _tmpAbsolutePath = _cursor.getString(_cursorIndexOfAbsolutePath);
            _item = new FileEntity(_tmpAbsolutePath);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.name = _tmpName;
            final String _tmpSuffix;
            _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
            _item.suffix = _tmpSuffix;
            final Date _tmpLastOpenTime;
            final Long _tmp;
            // Checked first because getLong returns a primitive and cannot represent NULL. The
            // null then becomes a null Date through Converters.
            if (_cursor.isNull(_cursorIndexOfLastOpenTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastOpenTime);
            }
            _tmpLastOpenTime = Converters.fromTimestamp(_tmp);
            _item.lastOpenTime = _tmpLastOpenTime;
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is released even if mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the acquired statement to the pool once the Callable is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<FileEntity>> findFilesByName(String name) {
    final String _sql = "select * from FileEntity where name = ?";
    // The name is bound once here, so every re-run of the Flowable uses the same value. Binding
    // null makes the condition name = NULL, which SQL never treats as true, so each emission is
    // then an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return RxRoom.createFlowable(__db, new String[]{"FileEntity"}, new Callable<List<FileEntity>>() {
      @Override
      public List<FileEntity> call() throws Exception {
        // Maps rows exactly as loadAll does, with no ordering applied.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfAbsolutePath = _cursor.getColumnIndexOrThrow("absolutePath");
          final int _cursorIndexOfSuffix = _cursor.getColumnIndexOrThrow("suffix");
          final int _cursorIndexOfLastOpenTime = _cursor.getColumnIndexOrThrow("lastOpenTime");
          final List<FileEntity> _result = new ArrayList<FileEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FileEntity _item;
            final String _tmpAbsolutePath;
            _tmpAbsolutePath = _cursor.getString(_cursorIndexOfAbsolutePath);
            _item = new FileEntity(_tmpAbsolutePath);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.name = _tmpName;
            final String _tmpSuffix;
            _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
            _item.suffix = _tmpSuffix;
            final Date _tmpLastOpenTime;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastOpenTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfLastOpenTime);
            }
            _tmpLastOpenTime = Converters.fromTimestamp(_tmp);
            _item.lastOpenTime = _tmpLastOpenTime;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
