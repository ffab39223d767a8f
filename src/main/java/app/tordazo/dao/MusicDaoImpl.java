/*
 * Maps SongInfo objects to rows of the SQLite table `music` through Room, and maps rows back.
 * Writes go through three adapters built once in the constructor: an upsert, a delete by id and an
 * update by id. Each adapter binds fields to numbered statement parameters in a fixed order. The
 * read queries (by id, all rows, or by the `from` column) resolve the column indexes, copy every
 * column into a new SongInfo, and always close the cursor and release the statement afterwards.
 * Every write runs in its own transaction on the shared database, and every call is blocking.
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

import app.tordazo.model.SongInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Works only with SongInfo and the `music` table, whatever the implemented interface is called,
 * and holds no state besides the database and the three adapters.
 */
public final class MusicDaoImpl implements UserInfoDao {
  /**
   * The database every query and transaction in this class runs against; the adapters are bound to
   * the same instance in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Used by both insert and insertAll; each call runs its upsert statement once per entity.
   */
  private final EntityInsertionAdapter<SongInfo> __insertionAdapterOfSongInfo;

  /**
   * Deletes rows matched on `id` alone, so only songId matters to it.
   */
  private final EntityDeletionOrUpdateAdapter<SongInfo> __deletionAdapterOfSongInfo;

  /**
   * Rewrites all twenty columns of the row whose `id` equals the entity's songId.
   */
  private final EntityDeletionOrUpdateAdapter<SongInfo> __updateAdapterOfSongInfo;

  /**
   * All three adapters are created here and kept for the object's lifetime, so their SQL and bind
   * order must stay in step with the SongInfo fields and the table columns.
   */
  public MusicDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSongInfo = new EntityInsertionAdapter<SongInfo>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the parameter numbers used in bind, 1 for id through 20 for
        // chorus_url. `from` is quoted because it is an SQL keyword. With OR REPLACE, a row that
        // clashes with an existing one on a unique key removes the old row first, so insert also
        // serves as an update.
        return "INSERT OR REPLACE INTO `music` (`id`,`music_type`,`name`,`icon`,`music`,`lyric`,`size`,`artist`,`chorus_info`,`original`,`uploader`,`duration`,`update_time`,`create_time`,`path`,`original_path`,`from`,`mv_file`,`lyric_info`,`chorus_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SongInfo value) {
        if (value.songId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.songId);
        }
        if (value.musicType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.musicType);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.icon == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.icon);
        }
        if (value.music == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.music);
        }
        if (value.lyric == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.lyric);
        }
        if (value.size == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.size);
        }
        if (value.artist == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.artist);
        }
        if (value.chorusInfo == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.chorusInfo);
        }
        if (value.original == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.original);
        }
        if (value.uploader == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.uploader);
        }
        // duration, updateTime and createTime are primitives, so they are always written, as 0
        // when never set.
        stmt.bindLong(12, value.duration);
        stmt.bindLong(13, value.updateTime);
        stmt.bindLong(14, value.createTime);
        if (value.path == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.path);
        }
        if (value.originalPath == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.originalPath);
        }
        // The status field is stored in the `from` column, parameter 17, and is read back from
        // that column by the queries.
        stmt.bindLong(17, value.status);
        if (value.mvFile == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.mvFile);
        }
        if (value.lyricInfo == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.lyricInfo);
        }
        if (value.chorusUrl == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.chorusUrl);
        }
      }
    };
    this.__deletionAdapterOfSongInfo = new EntityDeletionOrUpdateAdapter<SongInfo>(__db) {
      @Override
      public String createQuery() {
        // A null songId binds NULL, and `id = NULL` is never true in SQL, so such an entity
        // deletes nothing.
        return "DELETE FROM `music` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SongInfo value) {
        if (value.songId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.songId);
        }
      }
    };
    this.__updateAdapterOfSongInfo = new EntityDeletionOrUpdateAdapter<SongInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this one statement and throw, instead of
        // replacing another row. Parameters 1 to 20 are the new values and parameter 21 is the id
        // the WHERE clause matches.
        return "UPDATE OR ABORT `music` SET `id` = ?,`music_type` = ?,`name` = ?,`icon` = ?,`music` = ?,`lyric` = ?,`size` = ?,`artist` = ?,`chorus_info` = ?,`original` = ?,`uploader` = ?,`duration` = ?,`update_time` = ?,`create_time` = ?,`path` = ?,`original_path` = ?,`from` = ?,`mv_file` = ?,`lyric_info` = ?,`chorus_url` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SongInfo value) {
        // Binds parameters 1 to 20 in exactly the same order and with the same null handling as
        // the insertion adapter.
        if (value.songId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.songId);
        }
        if (value.musicType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.musicType);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.icon == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.icon);
        }
        if (value.music == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.music);
        }
        if (value.lyric == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.lyric);
        }
        if (value.size == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.size);
        }
        if (value.artist == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.artist);
        }
        if (value.chorusInfo == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.chorusInfo);
        }
        if (value.original == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.original);
        }
        if (value.uploader == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.uploader);
        }
        stmt.bindLong(12, value.duration);
        stmt.bindLong(13, value.updateTime);
        stmt.bindLong(14, value.createTime);
        if (value.path == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.path);
        }
        if (value.originalPath == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.originalPath);
        }
        stmt.bindLong(17, value.status);
        if (value.mvFile == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.mvFile);
        }
        if (value.lyricInfo == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.lyricInfo);
        }
        if (value.chorusUrl == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.chorusUrl);
        }
        // Parameter 21 is also songId, so the row is found by the entity's current id and `id` is
        // set to that same value. For example, songId "a" gives SET id = 'a' … WHERE id = 'a', so
        // this path cannot change a row's id.
        if (value.songId == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.songId);
        }
      }
    };
  }

  @Override
  public SongInfo findById(String id) {
    final String _sql = "SELECT * FROM music WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the method then returns null instead of
    // failing.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Room's guard that throws if this blocking query is called from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal, so the cursor
    // stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once before any row is read; a missing column throws here,
      // so renaming a column in the table breaks every query in this class.
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMusicType = CursorUtil.getColumnIndexOrThrow(_cursor, "music_type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "music");
      final int _cursorIndexOfLyric = CursorUtil.getColumnIndexOrThrow(_cursor, "lyric");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfChorusInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "chorus_info");
      final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
      final int _cursorIndexOfUploader = CursorUtil.getColumnIndexOrThrow(_cursor, "uploader");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfOriginalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_path");
      // The `from` column fills the status field, matching parameter 17 in the write adapters.
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfMvFile = CursorUtil.getColumnIndexOrThrow(_cursor, "mv_file");
      final int _cursorIndexOfLyricInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "lyric_info");
      final int _cursorIndexOfChorusUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chorus_url");
      final SongInfo _result;
      // Only the first row is used; any further rows with the same id are ignored.
      if (_cursor.moveToFirst()) {
        _result = new SongInfo();
        final String _tmpSongId;
        _tmpSongId = _cursor.getString(_cursorIndexOfSongId);
        _result.songId = _tmpSongId;
        final String _tmpMusicType;
        _tmpMusicType = _cursor.getString(_cursorIndexOfMusicType);
        _result.musicType = _tmpMusicType;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.name = _tmpName;
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _result.icon = _tmpIcon;
        final String _tmpMusic;
        _tmpMusic = _cursor.getString(_cursorIndexOfMusic);
        _result.music = _tmpMusic;
        final String _tmpLyric;
        _tmpLyric = _cursor.getString(_cursorIndexOfLyric);
        _result.lyric = _tmpLyric;
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _result.size = _tmpSize;
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        _result.artist = _tmpArtist;
        final String _tmpChorusInfo;
        _tmpChorusInfo = _cursor.getString(_cursorIndexOfChorusInfo);
        _result.chorusInfo = _tmpChorusInfo;
        final String _tmpOriginal;
        _tmpOriginal = _cursor.getString(_cursorIndexOfOriginal);
        _result.original = _tmpOriginal;
        final String _tmpUploader;
        _tmpUploader = _cursor.getString(_cursorIndexOfUploader);
        _result.uploader = _tmpUploader;
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _result.duration = _tmpDuration;
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.updateTime = _tmpUpdateTime;
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.createTime = _tmpCreateTime;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _result.path = _tmpPath;
        final String _tmpOriginalPath;
        _tmpOriginalPath = _cursor.getString(_cursorIndexOfOriginalPath);
        _result.originalPath = _tmpOriginalPath;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.status = _tmpStatus;
        final String _tmpMvFile;
        _tmpMvFile = _cursor.getString(_cursorIndexOfMvFile);
        _result.mvFile = _tmpMvFile;
        final String _tmpLyricInfo;
        _tmpLyricInfo = _cursor.getString(_cursorIndexOfLyricInfo);
        _result.lyricInfo = _tmpLyricInfo;
        final String _tmpChorusUrl;
        _tmpChorusUrl = _cursor.getString(_cursorIndexOfChorusUrl);
        _result.chorusUrl = _tmpChorusUrl;
      } else {
        // No matching row: the caller gets null and must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when a read throws, so the
      // statement must not be used after this point.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SongInfo> getAll() {
    final String _sql = "SELECT * FROM music ORDER BY update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMusicType = CursorUtil.getColumnIndexOrThrow(_cursor, "music_type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "music");
      final int _cursorIndexOfLyric = CursorUtil.getColumnIndexOrThrow(_cursor, "lyric");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfChorusInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "chorus_info");
      final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
      final int _cursorIndexOfUploader = CursorUtil.getColumnIndexOrThrow(_cursor, "uploader");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfOriginalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_path");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfMvFile = CursorUtil.getColumnIndexOrThrow(_cursor, "mv_file");
      final int _cursorIndexOfLyricInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "lyric_info");
      final int _cursorIndexOfChorusUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chorus_url");
      // The capacity is taken from the row count, so the list does not grow while it is filled.
      final List<SongInfo> _result = new ArrayList<SongInfo>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext both reaches the first row and ends
      // the loop after the last one.
      while(_cursor.moveToNext()) {
        final SongInfo _item;
        _item = new SongInfo();
        final String _tmpSongId;
        _tmpSongId = _cursor.getString(_cursorIndexOfSongId);
        _item.songId = _tmpSongId;
        final String _tmpMusicType;
        _tmpMusicType = _cursor.getString(_cursorIndexOfMusicType);
        _item.musicType = _tmpMusicType;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.icon = _tmpIcon;
        final String _tmpMusic;
        _tmpMusic = _cursor.getString(_cursorIndexOfMusic);
        _item.music = _tmpMusic;
        final String _tmpLyric;
        _tmpLyric = _cursor.getString(_cursorIndexOfLyric);
        _item.lyric = _tmpLyric;
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _item.size = _tmpSize;
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        _item.artist = _tmpArtist;
        final String _tmpChorusInfo;
        _tmpChorusInfo = _cursor.getString(_cursorIndexOfChorusInfo);
        _item.chorusInfo = _tmpChorusInfo;
        final String _tmpOriginal;
        _tmpOriginal = _cursor.getString(_cursorIndexOfOriginal);
        _item.original = _tmpOriginal;
        final String _tmpUploader;
        _tmpUploader = _cursor.getString(_cursorIndexOfUploader);
        _item.uploader = _tmpUploader;
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.updateTime = _tmpUpdateTime;
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.createTime = _tmpCreateTime;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.path = _tmpPath;
        final String _tmpOriginalPath;
        _tmpOriginalPath = _cursor.getString(_cursorIndexOfOriginalPath);
        _item.originalPath = _tmpOriginalPath;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = _tmpStatus;
        final String _tmpMvFile;
        _tmpMvFile = _cursor.getString(_cursorIndexOfMvFile);
        _item.mvFile = _tmpMvFile;
        final String _tmpLyricInfo;
        _tmpLyricInfo = _cursor.getString(_cursorIndexOfLyricInfo);
        _item.lyricInfo = _tmpLyricInfo;
        final String _tmpChorusUrl;
        _tmpChorusUrl = _cursor.getString(_cursorIndexOfChorusUrl);
        _item.chorusUrl = _tmpChorusUrl;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SongInfo> findByType(int type) {
    final String _sql = "SELECT * FROM music WHERE `from` = ? ORDER BY update_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int is widened to long for binding; SQLite compares it with the stored integer.
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSongId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMusicType = CursorUtil.getColumnIndexOrThrow(_cursor, "music_type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "music");
      final int _cursorIndexOfLyric = CursorUtil.getColumnIndexOrThrow(_cursor, "lyric");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfChorusInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "chorus_info");
      final int _cursorIndexOfOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
      final int _cursorIndexOfUploader = CursorUtil.getColumnIndexOrThrow(_cursor, "uploader");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfOriginalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_path");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfMvFile = CursorUtil.getColumnIndexOrThrow(_cursor, "mv_file");
      final int _cursorIndexOfLyricInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "lyric_info");
      final int _cursorIndexOfChorusUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chorus_url");
      final List<SongInfo> _result = new ArrayList<SongInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SongInfo _item;
        _item = new SongInfo();
        final String _tmpSongId;
        _tmpSongId = _cursor.getString(_cursorIndexOfSongId);
        _item.songId = _tmpSongId;
        final String _tmpMusicType;
        _tmpMusicType = _cursor.getString(_cursorIndexOfMusicType);
        _item.musicType = _tmpMusicType;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        _item.icon = _tmpIcon;
        final String _tmpMusic;
        _tmpMusic = _cursor.getString(_cursorIndexOfMusic);
        _item.music = _tmpMusic;
        final String _tmpLyric;
        _tmpLyric = _cursor.getString(_cursorIndexOfLyric);
        _item.lyric = _tmpLyric;
        final String _tmpSize;
        _tmpSize = _cursor.getString(_cursorIndexOfSize);
        _item.size = _tmpSize;
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        _item.artist = _tmpArtist;
        final String _tmpChorusInfo;
        _tmpChorusInfo = _cursor.getString(_cursorIndexOfChorusInfo);
        _item.chorusInfo = _tmpChorusInfo;
        final String _tmpOriginal;
        _tmpOriginal = _cursor.getString(_cursorIndexOfOriginal);
        _item.original = _tmpOriginal;
        final String _tmpUploader;
        _tmpUploader = _cursor.getString(_cursorIndexOfUploader);
        _item.uploader = _tmpUploader;
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.duration = _tmpDuration;
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.updateTime = _tmpUpdateTime;
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.createTime = _tmpCreateTime;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.path = _tmpPath;
        final String _tmpOriginalPath;
        _tmpOriginalPath = _cursor.getString(_cursorIndexOfOriginalPath);
        _item.originalPath = _tmpOriginalPath;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.status = _tmpStatus;
        final String _tmpMvFile;
        _tmpMvFile = _cursor.getString(_cursorIndexOfMvFile);
        _item.mvFile = _tmpMvFile;
        final String _tmpLyricInfo;
        _tmpLyricInfo = _cursor.getString(_cursorIndexOfLyricInfo);
        _item.lyricInfo = _tmpLyricInfo;
        final String _tmpChorusUrl;
        _tmpChorusUrl = _cursor.getString(_cursorIndexOfChorusUrl);
        _item.chorusUrl = _tmpChorusUrl;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<SongInfo> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter runs its statement once per element in list order; when two elements clash on
      // a unique key, the later element's values are the ones that remain.
      __insertionAdapterOfSongInfo.insert(list);
      // Marks the transaction for commit. Without this call, endTransaction rolls everything back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs whether or not the insert threw, committing only if the success mark was set.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SongInfo music) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter returns the number of deleted rows, but this method discards it, so callers
      // cannot tell whether a row was removed.
      __deletionAdapterOfSongInfo.handle(music);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(SongInfo music) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSongInfo.insert(music);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(SongInfo music) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint violation throws out of handle, skips the success mark, and the transaction
      // is rolled back.
      __updateAdapterOfSongInfo.handle(music);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
