package app.tordazo.dao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Schema, table check and DAO creation for TordazoDataBase; the tables, columns and version 32 here
 * line up with the migrations in TordazoDataBase.
 */
@SuppressWarnings("unchecked")
public final class TordazoDataBase_Impl extends TordazoDataBase {
  private volatile MusicDao _musicDao;

  private volatile LottieDao _lottieDao;

  private volatile UserInfoDao _opusDao;

  private volatile RecordDao _userInfoDao;

  private volatile UserInfoDao2 _followUserDao;

  /**
   * Names the same five tables that the create, drop and check steps handle, so a new table goes
   * into all four places. Both maps stay empty.
   */
  @Override
  protected androidx.room.g_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.g_2(this, _shadowTablesMap, _viewTables, "music","lottie","opus","user_info","follow_user");
  }

  @Override
  protected c.s.a.c_2 f(androidx.room.a api) {
    // 32 equals the target of the last migration, 31 to 32, so the two move together whenever the
    // schema changes.
    final androidx.room.k _openHelper = new androidx.room.k(api, new androidx.room.k.a(32) {
      @Override
      public void a(c.s.a.b_2 _db) {
        // Columns and types match what the migrations add, so a fresh file and one migrated from
        // 28 hold the same music columns, with from, mv_file, lyric_info and chorus_url last in
        // both.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `music` (`id` TEXT NOT NULL, `music_type` TEXT, `name` TEXT, `icon` TEXT, `music` TEXT, `lyric` TEXT, `size` TEXT, `artist` TEXT, `chorus_info` TEXT, `original` TEXT, `uploader` TEXT, `duration` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `path` TEXT, `original_path` TEXT, `from` INTEGER NOT NULL, `mv_file` TEXT, `lyric_info` TEXT, `chorus_url` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lottie` (`id` TEXT NOT NULL, `path` TEXT, PRIMARY KEY(`id`))");
        // category comes after name here, but a migrated file has it last; the expected columns
        // below are keyed by name in a HashMap, so they carry no position.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `opus` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_id` INTEGER NOT NULL, `name` TEXT, `category` INTEGER NOT NULL, `thumbnail` TEXT, `path` TEXT, `url` TEXT, `duration` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL)");
        // short_id is NOT NULL here and is added by the 30 to 31 migration with DEFAULT 0, so
        // older rows read 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`id` INTEGER NOT NULL, `short_id` INTEGER NOT NULL, `nickname` TEXT, `gender` INTEGER NOT NULL, `age` INTEGER NOT NULL, `avatar_url` TEXT, `signature` TEXT, `wealth_points` INTEGER NOT NULL, `wealth_level` INTEGER NOT NULL, `charm_points` INTEGER NOT NULL, `charm_level` INTEGER NOT NULL, `is_vip` INTEGER NOT NULL, `vip_end_time` INTEGER NOT NULL, `disable_room_location` INTEGER NOT NULL, `point` INTEGER NOT NULL, `wealth_exp_up` INTEGER NOT NULL, `wealth_title` TEXT, `charm_exp_up` INTEGER NOT NULL, `charm_title` TEXT, `is_pay_user` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `follow_user` (`id` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at id 42 however often this runs. The hash written
        // here equals the first of the two strings passed after this callback, and the two stay
        // equal.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a7ead3a8c296c90c9d3183a295f12599')");
      }

      @Override
      public void b(c.s.a.b_2 _db) {
        // Drops every table the create step makes; IF EXISTS keeps a table that is already gone
        // from raising an error.
        _db.execSQL("DROP TABLE IF EXISTS `music`");
        _db.execSQL("DROP TABLE IF EXISTS `lottie`");
        _db.execSQL("DROP TABLE IF EXISTS `opus`");
        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
        _db.execSQL("DROP TABLE IF EXISTS `follow_user`");
        if (TordazoDataBase_Impl.this.g != null) {
          for (int _i = 0, _size = TordazoDataBase_Impl.this.g.size(); _i < _size; _i++) {
            TordazoDataBase_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(c.s.a.b_2 _db) {
        if (TordazoDataBase_Impl.this.g != null) {
          for (int _i = 0, _size = TordazoDataBase_Impl.this.g.size(); _i < _size; _i++) {
            TordazoDataBase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(c.s.a.b_2 _db) {
        TordazoDataBase_Impl.this.a_4 = _db;
        TordazoDataBase_Impl.this.m(_db);
        if (TordazoDataBase_Impl.this.g != null) {
          for (int _i = 0, _size = TordazoDataBase_Impl.this.g.size(); _i < _size; _i++) {
            TordazoDataBase_Impl.this.g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void f(c.s.a.b_2 _db) {
        androidx.room.r.c_2.a(_db);
      }

      // Compares each table's expected columns with those read from _db in the order music,
      // lottie, opus, user_info, follow_user. The first mismatch returns false with both listings,
      // and true with null comes back only when all five agree.
      @Override
      protected androidx.room.k.b_2 g(c.s.a.b_2 _db) {
        // Each map is sized to its table's column count: 20 here and for user_info, 11 for opus, 2
        // for lottie and follow_user. A new column needs its put here as well as in the CREATE
        // statement.
        final HashMap<String, androidx.room.r.f_2.a> _columnsMusic = new HashMap<String, androidx.room.r.f_2.a>(20);
        // The boolean is true exactly where the CREATE statement says NOT NULL, and the number
        // after it is 1 only on the primary key; duration, for example, is INTEGER NOT NULL, so it
        // reads true, 0.
        _columnsMusic.put("id", new androidx.room.r.f_2.a("id", "TEXT", true, 1, null, 1));
        _columnsMusic.put("music_type", new androidx.room.r.f_2.a("music_type", "TEXT", false, 0, null, 1));
        _columnsMusic.put("name", new androidx.room.r.f_2.a("name", "TEXT", false, 0, null, 1));
        _columnsMusic.put("icon", new androidx.room.r.f_2.a("icon", "TEXT", false, 0, null, 1));
        _columnsMusic.put("music", new androidx.room.r.f_2.a("music", "TEXT", false, 0, null, 1));
        _columnsMusic.put("lyric", new androidx.room.r.f_2.a("lyric", "TEXT", false, 0, null, 1));
        _columnsMusic.put("size", new androidx.room.r.f_2.a("size", "TEXT", false, 0, null, 1));
        _columnsMusic.put("artist", new androidx.room.r.f_2.a("artist", "TEXT", false, 0, null, 1));
        _columnsMusic.put("chorus_info", new androidx.room.r.f_2.a("chorus_info", "TEXT", false, 0, null, 1));
        _columnsMusic.put("original", new androidx.room.r.f_2.a("original", "TEXT", false, 0, null, 1));
        _columnsMusic.put("uploader", new androidx.room.r.f_2.a("uploader", "TEXT", false, 0, null, 1));
        _columnsMusic.put("duration", new androidx.room.r.f_2.a("duration", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("update_time", new androidx.room.r.f_2.a("update_time", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("create_time", new androidx.room.r.f_2.a("create_time", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("path", new androidx.room.r.f_2.a("path", "TEXT", false, 0, null, 1));
        _columnsMusic.put("original_path", new androidx.room.r.f_2.a("original_path", "TEXT", false, 0, null, 1));
        _columnsMusic.put("from", new androidx.room.r.f_2.a("from", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("mv_file", new androidx.room.r.f_2.a("mv_file", "TEXT", false, 0, null, 1));
        _columnsMusic.put("lyric_info", new androidx.room.r.f_2.a("lyric_info", "TEXT", false, 0, null, 1));
        _columnsMusic.put("chorus_url", new androidx.room.r.f_2.a("chorus_url", "TEXT", false, 0, null, 1));
        // No table declares foreign keys or indices, so these sets stay empty; a table that gains
        // one has to list it here too.
        final HashSet<androidx.room.r.f_2.b_2> _foreignKeysMusic = new HashSet<androidx.room.r.f_2.b_2>(0);
        final HashSet<androidx.room.r.f_2.d_2> _indicesMusic = new HashSet<androidx.room.r.f_2.d_2>(0);
        final androidx.room.r.f_2 _infoMusic = new androidx.room.r.f_2("music", _columnsMusic, _foreignKeysMusic, _indicesMusic);
        final androidx.room.r.f_2 _existingMusic = androidx.room.r.f_2.a(_db, "music");
        if (! _infoMusic.equals(_existingMusic)) {
          return new androidx.room.k.b_2(false, "music(app.tordazo.model.TordazoMusic).\n"
                  + " Expected:\n" + _infoMusic + "\n"
                  + " Found:\n" + _existingMusic);
        }
        final HashMap<String, androidx.room.r.f_2.a> _columnsLottie = new HashMap<String, androidx.room.r.f_2.a>(2);
        _columnsLottie.put("id", new androidx.room.r.f_2.a("id", "TEXT", true, 1, null, 1));
        _columnsLottie.put("path", new androidx.room.r.f_2.a("path", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.r.f_2.b_2> _foreignKeysLottie = new HashSet<androidx.room.r.f_2.b_2>(0);
        final HashSet<androidx.room.r.f_2.d_2> _indicesLottie = new HashSet<androidx.room.r.f_2.d_2>(0);
        final androidx.room.r.f_2 _infoLottie = new androidx.room.r.f_2("lottie", _columnsLottie, _foreignKeysLottie, _indicesLottie);
        final androidx.room.r.f_2 _existingLottie = androidx.room.r.f_2.a(_db, "lottie");
        if (! _infoLottie.equals(_existingLottie)) {
          return new androidx.room.k.b_2(false, "lottie(app.tordazo.model.TordazoLottie).\n"
                  + " Expected:\n" + _infoLottie + "\n"
                  + " Found:\n" + _existingLottie);
        }
        final HashMap<String, androidx.room.r.f_2.a> _columnsOpus = new HashMap<String, androidx.room.r.f_2.a>(11);
        // local_id is the AUTOINCREMENT primary key, so it reads true, 1 like the TEXT ids of
        // music and lottie.
        _columnsOpus.put("local_id", new androidx.room.r.f_2.a("local_id", "INTEGER", true, 1, null, 1));
        _columnsOpus.put("server_id", new androidx.room.r.f_2.a("server_id", "INTEGER", true, 0, null, 1));
        _columnsOpus.put("name", new androidx.room.r.f_2.a("name", "TEXT", false, 0, null, 1));
        _columnsOpus.put("category", new androidx.room.r.f_2.a("category", "INTEGER", true, 0, null, 1));
        _columnsOpus.put("thumbnail", new androidx.room.r.f_2.a("thumbnail", "TEXT", false, 0, null, 1));
        _columnsOpus.put("path", new androidx.room.r.f_2.a("path", "TEXT", false, 0, null, 1));
        _columnsOpus.put("url", new androidx.room.r.f_2.a("url", "TEXT", false, 0, null, 1));
        _columnsOpus.put("duration", new androidx.room.r.f_2.a("duration", "INTEGER", true, 0, null, 1));
        _columnsOpus.put("user_id", new androidx.room.r.f_2.a("user_id", "INTEGER", true, 0, null, 1));
        _columnsOpus.put("update_time", new androidx.room.r.f_2.a("update_time", "INTEGER", true, 0, null, 1));
        _columnsOpus.put("create_time", new androidx.room.r.f_2.a("create_time", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.r.f_2.b_2> _foreignKeysOpus = new HashSet<androidx.room.r.f_2.b_2>(0);
        final HashSet<androidx.room.r.f_2.d_2> _indicesOpus = new HashSet<androidx.room.r.f_2.d_2>(0);
        final androidx.room.r.f_2 _infoOpus = new androidx.room.r.f_2("opus", _columnsOpus, _foreignKeysOpus, _indicesOpus);
        final androidx.room.r.f_2 _existingOpus = androidx.room.r.f_2.a(_db, "opus");
        if (! _infoOpus.equals(_existingOpus)) {
          return new androidx.room.k.b_2(false, "opus(app.tordazo.model.TordazoOpus).\n"
                  + " Expected:\n" + _infoOpus + "\n"
                  + " Found:\n" + _existingOpus);
        }
        final HashMap<String, androidx.room.r.f_2.a> _columnsUserInfo = new HashMap<String, androidx.room.r.f_2.a>(20);
        _columnsUserInfo.put("id", new androidx.room.r.f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsUserInfo.put("short_id", new androidx.room.r.f_2.a("short_id", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("nickname", new androidx.room.r.f_2.a("nickname", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("gender", new androidx.room.r.f_2.a("gender", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("age", new androidx.room.r.f_2.a("age", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("avatar_url", new androidx.room.r.f_2.a("avatar_url", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("signature", new androidx.room.r.f_2.a("signature", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("wealth_points", new androidx.room.r.f_2.a("wealth_points", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("wealth_level", new androidx.room.r.f_2.a("wealth_level", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("charm_points", new androidx.room.r.f_2.a("charm_points", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("charm_level", new androidx.room.r.f_2.a("charm_level", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("is_vip", new androidx.room.r.f_2.a("is_vip", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("vip_end_time", new androidx.room.r.f_2.a("vip_end_time", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("disable_room_location", new androidx.room.r.f_2.a("disable_room_location", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("point", new androidx.room.r.f_2.a("point", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("wealth_exp_up", new androidx.room.r.f_2.a("wealth_exp_up", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("wealth_title", new androidx.room.r.f_2.a("wealth_title", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("charm_exp_up", new androidx.room.r.f_2.a("charm_exp_up", "INTEGER", true, 0, null, 1));
        _columnsUserInfo.put("charm_title", new androidx.room.r.f_2.a("charm_title", "TEXT", false, 0, null, 1));
        _columnsUserInfo.put("is_pay_user", new androidx.room.r.f_2.a("is_pay_user", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.r.f_2.b_2> _foreignKeysUserInfo = new HashSet<androidx.room.r.f_2.b_2>(0);
        final HashSet<androidx.room.r.f_2.d_2> _indicesUserInfo = new HashSet<androidx.room.r.f_2.d_2>(0);
        final androidx.room.r.f_2 _infoUserInfo = new androidx.room.r.f_2("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final androidx.room.r.f_2 _existingUserInfo = androidx.room.r.f_2.a(_db, "user_info");
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          return new androidx.room.k.b_2(false, "user_info(app.tordazo.model.TordazoUserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        final HashMap<String, androidx.room.r.f_2.a> _columnsFollowUser = new HashMap<String, androidx.room.r.f_2.a>(2);
        _columnsFollowUser.put("id", new androidx.room.r.f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsFollowUser.put("create_time", new androidx.room.r.f_2.a("create_time", "INTEGER", true, 0, null, 1));
        final HashSet<androidx.room.r.f_2.b_2> _foreignKeysFollowUser = new HashSet<androidx.room.r.f_2.b_2>(0);
        final HashSet<androidx.room.r.f_2.d_2> _indicesFollowUser = new HashSet<androidx.room.r.f_2.d_2>(0);
        final androidx.room.r.f_2 _infoFollowUser = new androidx.room.r.f_2("follow_user", _columnsFollowUser, _foreignKeysFollowUser, _indicesFollowUser);
        final androidx.room.r.f_2 _existingFollowUser = androidx.room.r.f_2.a(_db, "follow_user");
        if (! _infoFollowUser.equals(_existingFollowUser)) {
          return new androidx.room.k.b_2(false, "follow_user(app.tordazo.model.TordazoFollowUser).\n"
                  + " Expected:\n" + _infoFollowUser + "\n"
                  + " Found:\n" + _existingFollowUser);
        }
        return new androidx.room.k.b_2(true, null);
      }

      @Override
      public void e(c.s.a.b_2 _db) {
      }
    }, "a7ead3a8c296c90c9d3183a295f12599", "d1c3d7ea2d5b639d8c494adea21f52f8");
    final c.s.a.c_2.b_2.a _sqliteConfigBuilder = c.s.a.c_2.b_2.a(api.b);
    _sqliteConfigBuilder.c(api.c);
    _sqliteConfigBuilder.b(_openHelper);
    final c.s.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    return api.a.a(_sqliteConfig);
  }

  /**
   * Each DAO getter builds its object at most once. The volatile field lets the unlocked first
   * read see a fully built object, and the check inside the lock stops a second build.
   */
  @Override
  public MusicDao musicDao() {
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
