/*
 * Keeps one process-wide Room database named "tordazo", built on the first getInstance call and
 * returned to every later caller. The builder allows queries on the main thread and registers four
 * migrations, which Room chains to bring a file at version 28, 29, 30 or 31 up to 32 one step at a
 * time. A file older than 28 has no migration path, so Room reports an error when it opens it.
 * TordazoDataBase_Impl supplies the abstract DAO accessors.
 */
package app.tordazo.dao;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import tordazo.app.base.AppContext;

public abstract class TordazoDataBase extends RoomDatabase {
    /**
     * volatile so the unlocked first check in getInstance never sees a half-built database
     * published by another thread.
     */
    private static volatile TordazoDataBase instance;

    // Schema migrations from version 28 up to 32.
    private static final Migration migration28To29 = new Migration(28, 29) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Each added NOT NULL column carries DEFAULT 0, because SQLite needs a non-null
            // default to add such a column to a table that may already hold rows.
            database.execSQL("ALTER TABLE `opus` ADD COLUMN `category` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration migration29To30 = new Migration(29, 30) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `music` ADD COLUMN `from` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration migration30To31 = new Migration(30, 31) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `user_info` ADD COLUMN `short_id` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration migration31To32 = new Migration(31, 32) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // These TEXT columns allow null, so rows written before version 32 read back null in
            // all three.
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

    public static TordazoDataBase getInstance() {
        if (instance == null) {
            synchronized (TordazoDataBase.class) {
                if (instance == null) {
                    RoomDatabase.Builder<TordazoDataBase> builder = Room.databaseBuilder(AppContext.getContext(), TordazoDataBase.class, "tordazo");
                    builder.allowMainThreadQueries();
                    builder.addMigrations(migration28To29);
                    builder.addMigrations(migration29To30);
                    builder.addMigrations(migration30To31);
                    builder.addMigrations(migration31To32);
                    instance = (TordazoDataBase) builder.build();
                }
            }
        }
        return instance;
    }
}
