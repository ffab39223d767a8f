package app.tordazo.dao;

import androidx.room.RoomDatabase;

import tordazo.app.base.AppContext;

public abstract class TordazoDataBase extends RoomDatabase {
    private static TordazoDataBase instance;

    // Schema migrations from version 28 up to 32.
    private static final androidx.room.q.a migration28To29 = new androidx.room.q.a(28, 29) {
        @Override
        public void a(c.s.a.b_2 database) {
            // SQLite needs a non-null default to add a NOT NULL column, so rows already present
            // read category 0.
            database.execSQL("ALTER TABLE `opus` ADD COLUMN `category` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final androidx.room.q.a migration29To30 = new androidx.room.q.a(29, 30) {
        @Override
        public void a(c.s.a.b_2 database) {
            // from is an SQL keyword, so it has to stay in backticks here and in every statement
            // that names it.
            database.execSQL("ALTER TABLE `music` ADD COLUMN `from` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final androidx.room.q.a migration30To31 = new androidx.room.q.a(30, 31) {
        @Override
        public void a(c.s.a.b_2 database) {
            database.execSQL("ALTER TABLE `user_info` ADD COLUMN `short_id` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final androidx.room.q.a migration31To32 = new androidx.room.q.a(31, 32) {
        @Override
        public void a(c.s.a.b_2 database) {
            // SQLite adds one column per ALTER TABLE; these three are nullable, so rows already
            // present get NULL.
            database.execSQL("ALTER TABLE `music` ADD COLUMN `mv_file` TEXT");
            database.execSQL("ALTER TABLE `music` ADD COLUMN `lyric_info` TEXT");
            database.execSQL("ALTER TABLE `music` ADD COLUMN `chorus_url` TEXT");
        }
    };

    public abstract MusicDao musicDao();

    public abstract LottieDao lottieDao();

    public abstract UserInfoDao opusDao();

    public abstract RecordDao userInfoDao();

    public abstract UserInfoDao2 followUserDao();

    /**
     * Built once under the class lock; the second null check stops a thread that waited on the
     * lock from building another.
     */
    public static TordazoDataBase getInstance() {
        if (instance == null) {
            synchronized (TordazoDataBase.class) {
                if (instance == null) {
                    RoomDatabase.a builder = androidx.room.i_2.a(AppContext.getContext(), TordazoDataBase.class, "tordazo");
                    builder.c();
                    // The steps join end to start, 28 to 29 to 30 to 31 to 32; a next step would
                    // start at 32.
                    builder.b(migration28To29);
                    builder.b(migration29To30);
                    builder.b(migration30To31);
                    builder.b(migration31To32);
                    instance = (TordazoDataBase) builder.d();
                }
            }
        }
        return instance;
    }
}
