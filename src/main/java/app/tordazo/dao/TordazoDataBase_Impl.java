/*
 * Supplies Room with the pieces it needs to open, check and observe the database. createOpenHelper
 * builds a RoomOpenHelper whose delegate creates, drops and validates the five tables and passes
 * lifecycle events on to any registered callbacks. The SQLite helper factory from the
 * configuration then wraps that delegate into the real open helper. createInvalidationTracker
 * names the same five tables so observers hear about writes to them. clearAllTables empties them
 * in one transaction and then compacts the file. Each DAO getter builds its DAO once per database
 * instance, using double-checked locking on this.
 */
package app.tordazo.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Schema, table check and DAO creation for TordazoDataBase; the tables, columns and version 32 here
 * line up with the migrations in TordazoDataBase.
 */
@SuppressWarnings("unchecked")
public final class TordazoDataBase_Impl extends TordazoDataBase {
  /**
   * Cached DAO instances, each assigned once under the lock on this; volatile so a thread that
   * reads one outside the lock sees a fully constructed object.
   */
  private volatile MusicDao _musicDao;

  private volatile LottieDao _lottieDao;

  private volatile UserInfoDao _opusDao;

  private volatile RecordDao _userInfoDao;

  private volatile UserInfoDao2 _followUserDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps start empty with capacity 0.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker only watches the tables named here, so a new entity table must be added to this
    // list or observers of it are never told about writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "music","lottie","opus","user_info","follow_user");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Room compares 32 with the version stored in the file to decide whether to create it, run the
    // migrations in TordazoDataBase or just open it, so 32 must match the last migration's target
    // version.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(32) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions must match the expected columns in onValidateSchema, because
        // after migrations Room checks the migrated tables against that list and rejects the file
        // on any difference.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `music` (`id` TEXT NOT NULL, `music_type` TEXT, `name` TEXT, `icon` TEXT, `music` TEXT, `lyric` TEXT, `size` TEXT, `artist` TEXT, `chorus_info` TEXT, `original` TEXT, `uploader` TEXT, `duration` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `path` TEXT, `original_path` TEXT, `from` INTEGER NOT NULL, `mv_file` TEXT, `lyric_info` TEXT, `chorus_url` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lottie` (`id` TEXT NOT NULL, `path` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `opus` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL, `name` TEXT, `category` INTEGER NOT NULL, `thumbnail` TEXT, `path` TEXT, `url` TEXT, `duration` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`id` INTEGER NOT NULL, `short_id` INTEGER NOT NULL, `nickname` TEXT, `gender` INTEGER NOT NULL, `age` INTEGER NOT NULL, `avatar_url` TEXT, `signature` TEXT, `wealth_points` INTEGER NOT NULL, `wealth_level` INTEGER NOT NULL, `charm_points` INTEGER NOT NULL, `charm_level` INTEGER NOT NULL, `is_vip` INTEGER NOT NULL, `vip_end_time` INTEGER NOT NULL, `disable_room_location` INTEGER NOT NULL, `point` INTEGER NOT NULL, `wealth_exp_up` INTEGER NOT NULL, `wealth_title` TEXT, `charm_exp_up` INTEGER NOT NULL, `charm_title` TEXT, `is_pay_user` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `follow_user` (`id` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds one row, id 42, with the identity string; INSERT OR REPLACE
        // keeps it to a single row, and RoomOpenHelper compares it on every open with the first
        // string passed to it below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a7ead3a8c296c90c9d3183a295f12599')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the five entity tables, and then tells every registered callback about the
        // destructive migration; room_master_table stays, and the insert in createAllTables
        // overwrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `music`");
        _db.execSQL("DROP TABLE IF EXISTS `lottie`");
        _db.execSQL("DROP TABLE IF EXISTS `opus`");
        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
        _db.execSQL("DROP TABLE IF EXISTS `follow_user`");
        // A null list means no callbacks were registered; the size is read once before the loop
        // starts.
        if (TordazoDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TordazoDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            TordazoDataBase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a newly created file, and only forwards the event to
        // registered callbacks.
        if (TordazoDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TordazoDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            TordazoDataBase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is stored before the tracker is set up and before callbacks run, so
        // both work against this connection.
        TordazoDataBase_Impl.this.mDatabase = _db;
        TordazoDataBase_Impl.this.internalInitInvalidationTracker(_db);
        if (TordazoDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = TordazoDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            TordazoDataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before any migration runs; with no shadow tables
        // registered above, this has no FTS tables to act on.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is checked the same way: an expected TableInfo is built from the column map,
        // then compared with TableInfo.read on the live file. The first mismatch returns a failed
        // result whose message shows both sides, and later tables are not checked. Map capacities
        // equal the column counts, 20 here.
        final HashMap<String, TableInfo.Column> _columnsMusic = new HashMap<String, TableInfo.Column>(20);
        // Column arguments are name, type affinity, NOT NULL flag, position in the primary key (0
        // means not in it), default value and origin; id is position 1, the sole key column.
        _columnsMusic.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsMusic.put("music_type", new TableInfo.Column("music_type", "TEXT", false, 0, null, 1));
        _columnsMusic.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsMusic.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
        _columnsMusic.put("music", new TableInfo.Column("music", "TEXT", false, 0, null, 1));
        _columnsMusic.put("lyric", new TableInfo.Column("lyric", "TEXT", false, 0, null, 1));
        _columnsMusic.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, 1));
        _columnsMusic.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
        _columnsMusic.put("chorus_info", new TableInfo.Column("chorus_info", "TEXT", false, 0, null, 1));
        _columnsMusic.put("original", new TableInfo.Column("original", "TEXT", false, 0, null, 1));
        _columnsMusic.put("uploader", new TableInfo.Column("uploader", "TEXT", false, 0, null, 1));
        _columnsMusic.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsMusic.put("original_path", new TableInfo.Column("original_path", "TEXT", false, 0, null, 1));
        // NOT NULL here matches the NOT NULL DEFAULT 0 column added by migration29To30; a null
        // expected default does not make that file default count as a difference.
        _columnsMusic.put("from", new TableInfo.Column("from", "INTEGER", true, 0, null, 1));
        // These three are nullable to match the plain TEXT columns added by migration31To32.
        _columnsMusic.put("mv_file", new TableInfo.Column("mv_file", "TEXT", false, 0, null, 1));
        _columnsMusic.put("lyric_info", new TableInfo.Column("lyric_info", "TEXT", false, 0, null, 1));
        _columnsMusic.put("chorus_url", new TableInfo.Column("chorus_url", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are expected, so both sets are empty; a table found with an
        // index would fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMusic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMusic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMusic = new TableInfo("music", _columnsMusic, _foreignKeysMusic, _indicesMusic);
        final TableInfo _existingMusic = TableInfo.read(_db, "music");
        if (! _infoMusic.equals(_existingMusic)) {
          // The message names the table and its mapped entity class, then prints the expected and
          // found layouts.
          return new RoomOpenHelper.ValidationResult(false, "music(app.tordazo.model.TordazoMusic).\n"
                  + " Expected:\n" + _infoMusic + "\n"
                  + " Found:\n" + _existingMusic);
        }
        // Two columns, id as the text primary key and a nullable path.
        final HashMap<String, TableInfo.Column> _columnsLottie = new HashMap<String, TableInfo.Column>(2);
        _columnsLottie.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsLottie.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLottie = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLottie = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLottie = new TableInfo("lottie", _columnsLottie, _foreignKeysLottie, _indicesLottie);
        final TableInfo _existingLottie = TableInfo.read(_db, "lottie");
        if (! _infoLottie.equals(_existingLottie)) {
          return new RoomOpenHelper.ValidationResult(false, "lottie(app.tordazo.model.TordazoLottie).\n"
                  + " Expected:\n" + _infoLottie + "\n"
                  + " Found:\n" + _existingLottie);
        }
        // 11 columns; local_id is the key column at position 1.
        final HashMap<String, TableInfo.Column> _columnsOpus = new HashMap<String, TableInfo.Column>(11);
        _columnsOpus.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, 1));
        _columnsOpus.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, 1));
        _columnsOpus.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        // Matches the NOT NULL column added by migration28To29.
        _columnsOpus.put("category", new TableInfo.Column("category", "INTEGER", true, 0, null, 1));
        _columnsOpus.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
        _columnsOpus.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsOpus.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsOpus.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsOpus.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, 1));
        _columnsOpus.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
        _columnsOpus.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOpus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOpus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOpus = new TableInfo("opus", _columnsOpus, _foreignKeysOpus, _indicesOpus);
        final TableInfo _existingOpus = TableInfo.read(_db, "opus");
        if (! _infoOpus.equals(_existingOpus)) {
          return new RoomOpenHelper.ValidationResult(false, "opus(app.tordazo.model.TordazoOpus).\n"
                  + " Expected:\n" + _infoOpus + "\n"
                  + " Found:\n" + _existingOpus);
        }
        // 20 columns, mostly NOT NULL integers; only nickname, avatar_url, signature and the two
        // title columns allow null.
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(20);
        _columnsUserInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // Matches the NOT NULL column added by migration30To31.
        _columnsUserInfo.put("short_id", new TableInfo.Column("short_id", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("age", new TableInfo.Column("age", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("signature", new TableInfo.Column("signature", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("wealth_points", new TableInfo.Column("wealth_points", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("wealth_level", new TableInfo.Column("wealth_level", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("charm_points", new TableInfo.Column("charm_points", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("charm_level", new TableInfo.Column("charm_level", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("is_vip", new TableInfo.Column("is_vip", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("vip_end_time", new TableInfo.Column("vip_end_time", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("disable_room_location", new TableInfo.Column("disable_room_location", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("point", new TableInfo.Column("point", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("wealth_exp_up", new TableInfo.Column("wealth_exp_up", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("wealth_title", new TableInfo.Column("wealth_title", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("charm_exp_up", new TableInfo.Column("charm_exp_up", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("charm_title", new TableInfo.Column("charm_title", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("is_pay_user", new TableInfo.Column("is_pay_user", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfo = new TableInfo("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final TableInfo _existingUserInfo = TableInfo.read(_db, "user_info");
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "user_info(app.tordazo.model.TordazoUserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        // Two NOT NULL integer columns, with id as the key.
        final HashMap<String, TableInfo.Column> _columnsFollowUser = new HashMap<String, TableInfo.Column>(2);
        _columnsFollowUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFollowUser.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFollowUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFollowUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFollowUser = new TableInfo("follow_user", _columnsFollowUser, _foreignKeysFollowUser, _indicesFollowUser);
        final TableInfo _existingFollowUser = TableInfo.read(_db, "follow_user");
        if (! _infoFollowUser.equals(_existingFollowUser)) {
          return new RoomOpenHelper.ValidationResult(false, "follow_user(app.tordazo.model.TordazoFollowUser).\n"
                  + " Expected:\n" + _infoFollowUser + "\n"
                  + " Found:\n" + _existingFollowUser);
        }
        // Reached only when all five tables match their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // No work is needed after migrations.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "a7ead3a8c296c90c9d3183a295f12599", "d1c3d7ea2d5b639d8c494adea21f52f8");
    // Registers the RoomOpenHelper as the SQLite callback for the file named in the configuration,
    // so create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory chosen on the builder makes the helper; when none was chosen, Room uses its
    // framework-backed default.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * Empties the same five tables in one transaction; the schema and room_master_table stay.
   */
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, which the builder
    // in getInstance does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five deletes commit together; if one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `music`");
      _db.execSQL("DELETE FROM `lottie`");
      _db.execSQL("DELETE FROM `opus`");
      _db.execSQL("DELETE FROM `user_info`");
      _db.execSQL("DELETE FROM `follow_user`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint copies the log into the main file so
      // VACUUM can reclaim the freed pages; the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MusicDao musicDao() {
    // The first check avoids the lock once the DAO exists; the second check, under the lock, stops
    // two racing threads from each building a DAO.
    if (_musicDao != null) {
      return _musicDao;
    } else {
      synchronized(this) {
        if(_musicDao == null) {
          _musicDao = new FollowUserDaoImpl(this);
        }
        return _musicDao;
      }
    }
  }

  @Override
  public LottieDao lottieDao() {
    // Same double-checked pattern, with the instance cached in _lottieDao for the life of this
    // database object.
    if (_lottieDao != null) {
      return _lottieDao;
    } else {
      synchronized(this) {
        if(_lottieDao == null) {
          _lottieDao = new LottieDaoImpl(this);
        }
        return _lottieDao;
      }
    }
  }

  @Override
  public UserInfoDao opusDao() {
    // Same double-checked pattern, with the instance cached in _opusDao.
    if (_opusDao != null) {
      return _opusDao;
    } else {
      synchronized(this) {
        if(_opusDao == null) {
          _opusDao = new MusicDaoImpl(this);
        }
        return _opusDao;
      }
    }
  }

  @Override
  public RecordDao userInfoDao() {
    // Same double-checked pattern, with the instance cached in _userInfoDao.
    if (_userInfoDao != null) {
      return _userInfoDao;
    } else {
      synchronized(this) {
        if(_userInfoDao == null) {
          _userInfoDao = new OpusDaoImpl(this);
        }
        return _userInfoDao;
      }
    }
  }

  @Override
  public UserInfoDao2 followUserDao() {
    // Same double-checked pattern, with the instance cached in _followUserDao; all five getters
    // share the lock on this, so building one DAO briefly blocks the others.
    if (_followUserDao != null) {
      return _followUserDao;
    } else {
      synchronized(this) {
        if(_followUserDao == null) {
          _followUserDao = new UserInfoDaoImpl(this);
        }
        return _followUserDao;
      }
    }
  }
}
