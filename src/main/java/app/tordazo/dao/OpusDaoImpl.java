/*
 * Stores and reads SongRecord rows in the opus table through Room. The constructor prepares three
 * statement adapters that map a record's eleven fields onto SQL parameters, and each write method
 * runs one of them inside its own transaction, so a failed write rolls back. Each reader binds its
 * argument into a pooled RoomSQLiteQuery, finds column positions by name, and copies each row into
 * a new SongRecord. It then closes the cursor and releases the query in a finally block. All
 * adapters and queries work on the one database object passed to the constructor.
 */
package app.tordazo.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.tordazo.model.SongRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed access to the opus table. Delete and update find rows by local_id, while
 * findByServerId looks rows up by server_id.
 */
public final class OpusDaoImpl implements RecordDao {
  /**
   * Shared by the three adapters and every query; each write method opens and ends its own
   * transaction on it.
   */
  private final RoomDatabase database;

  /**
   * Writes through INSERT OR REPLACE, so a row that would break a uniqueness constraint is removed
   * and replaced by the new one instead of the insert failing.
   */
  private final EntityInsertionAdapter<SongRecord> insertionAdapter;

  /**
   * Deletes by local_id alone; the record's other fields play no part in which rows are removed.
   */
  private final EntityDeletionOrUpdateAdapter<SongRecord> deletionAdapter;

  /**
   * Rewrites every column of the row matched by local_id; OR ABORT makes a constraint violation
   * fail the statement and back out its changes.
   */
  private final EntityDeletionOrUpdateAdapter<SongRecord> updateAdapter;

  /**
   * No SQL runs here; the adapters only hold query text and binding logic until a DAO method uses
   * them.
   */
  public OpusDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<SongRecord>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a localId of 0 into NULL, so such a record lets SQLite choose
        // local_id when that column is an integer primary key; any other value, say 42, is written
        // as is and may replace an existing row 42.
        return "INSERT OR REPLACE INTO `opus` (`local_id`,`server_id`,`name`,`category`,`thumbnail`,`path`,`url`,`duration`,`user_id`,`update_time`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SongRecord value) {
        // Parameter indexes must follow the column list in createQuery; reordering either side
        // shifts values into the wrong columns without any error.
        stmt.bindLong(1, value.localId);
        stmt.bindLong(2, value.serverId);
        // Nullable strings need an explicit bindNull because bindString cannot take null; the same
        // pattern covers thumbnail, localPath and url.
        if (value.songName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.songName);
        }
        stmt.bindLong(4, value.category);
        if (value.thumbnail == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.thumbnail);
        }
        if (value.localPath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.localPath);
        }
        if (value.url == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.url);
        }
        stmt.bindLong(8, value.duration);
        stmt.bindLong(9, value.userId);
        stmt.bindLong(10, value.updateTime);
        stmt.bindLong(11, value.createTime);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SongRecord>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `opus` WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SongRecord value) {
        stmt.bindLong(1, value.localId);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<SongRecord>(database) {
      @Override
      public String createQuery() {
        // The twelfth parameter repeats localId for the WHERE clause, so the key written in SET
        // equals the key matched and the row keeps its local_id; a record with no matching row
        // changes nothing and is not inserted.
        return "UPDATE OR ABORT `opus` SET `local_id` = ?,`server_id` = ?,`name` = ?,`category` = ?,`thumbnail` = ?,`path` = ?,`url` = ?,`duration` = ?,`user_id` = ?,`update_time` = ?,`create_time` = ? WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SongRecord value) {
        stmt.bindLong(1, value.localId);
        stmt.bindLong(2, value.serverId);
        if (value.songName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.songName);
        }
        stmt.bindLong(4, value.category);
        if (value.thumbnail == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.thumbnail);
        }
        if (value.localPath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.localPath);
        }
        if (value.url == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.url);
        }
        stmt.bindLong(8, value.duration);
        stmt.bindLong(9, value.userId);
        stmt.bindLong(10, value.updateTime);
        stmt.bindLong(11, value.createTime);
        stmt.bindLong(12, value.localId);
      }
    };
  }

  @Override
  public SongRecord findByServerId(long serverId) {
    final String _sql = "SELECT * FROM opus WHERE server_id = (?) LIMIT 1";
    // Takes a query object from Room's shared pool sized for one argument; it has to be released
    // afterwards, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    database.assertNotSuspendingTransaction();
    // Runs on the calling thread with no cancellation signal; the cursor must be closed on every
    // path, hence the try/finally that follows.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name rather than assumed from SELECT *, and a missing
      // column throws before any row is read.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfSongName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final SongRecord _result;
      // moveToFirst is false on an empty result, which produces the null return.
      if(_cursor.moveToFirst()) {
        _result = new SongRecord();
        _result.localId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.serverId = _cursor.getLong(_cursorIndexOfServerId);
        _result.songName = _cursor.getString(_cursorIndexOfSongName);
        _result.category = _cursor.getInt(_cursorIndexOfCategory);
        _result.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.localPath = _cursor.getString(_cursorIndexOfLocalPath);
        _result.url = _cursor.getString(_cursorIndexOfUrl);
        _result.duration = _cursor.getInt(_cursorIndexOfDuration);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws; once released, the query goes back to the pool and must not
      // be touched again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SongRecord> findAllByTime(long userId) {
    final String _sql = "SELECT * FROM opus WHERE user_id = (?) ORDER BY update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfSongName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // Presized to the row count so adding rows needs no regrowth.
      final List<SongRecord> _result = new ArrayList<SongRecord>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and the loop
      // body never runs on an empty result.
      while(_cursor.moveToNext()) {
        final SongRecord _item;
        _item = new SongRecord();
        _item.localId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.serverId = _cursor.getLong(_cursorIndexOfServerId);
        _item.songName = _cursor.getString(_cursorIndexOfSongName);
        _item.category = _cursor.getInt(_cursorIndexOfCategory);
        _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.localPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.duration = _cursor.getInt(_cursorIndexOfDuration);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<SongRecord> list) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(SongRecord song) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deletionAdapter.handle(song);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insert(SongRecord song) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(song);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(SongRecord song) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handle(song);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
