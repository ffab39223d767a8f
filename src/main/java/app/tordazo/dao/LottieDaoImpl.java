/*
 * Stores StringPair values in the lottie table, with first as the id column and second as path,
 * through Room. Inserts, deletes and updates reuse adapters built once in the constructor, and
 * each write runs in its own transaction so it either commits fully or rolls back. findById
 * acquires a pooled query, reads at most one row, then closes the cursor and releases the query. A
 * null field is bound as SQL NULL, and because id = NULL never matches in SQL, a null id finds,
 * deletes and updates nothing.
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

import app.tordazo.model.StringPair;

import java.util.List;

public final class LottieDaoImpl implements LottieDao {
    /**
     * Shared by every adapter. All transactions and queries in this class are opened on it.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<StringPair> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<StringPair> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<StringPair> updateAdapter;

    public LottieDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<StringPair>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means inserting an existing id overwrites its path instead of
                // failing, and this holds for both insert and insertAll.
                return "INSERT OR REPLACE INTO `lottie` (`id`,`path`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StringPair value) {
                // Null fields are bound explicitly as NULL, so a pair with a missing value still
                // binds every placeholder.
                if (value.first == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.first);
                }
                if (value.second == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.second);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<StringPair>(database) {
            @Override
            public String createQuery() {
                // Rows are matched on first alone, and second plays no part in deletion.
                return "DELETE FROM `lottie` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StringPair value) {
                if (value.first == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.first);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<StringPair>(database) {
            @Override
            public String createQuery() {
                // The id is set back to its own value, so in effect only path is rewritten. A
                // missing id updates nothing and inserts nothing.
                return "UPDATE OR ABORT `lottie` SET `id` = ?,`path` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, StringPair value) {
                if (value.first == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.first);
                }
                if (value.second == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.second);
                }
                // Parameter 3 is the WHERE key. When first is null, the condition becomes id =
                // NULL, which matches no row.
                if (value.first == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.first);
                }
            }
        };
    }

    @Override
    public StringPair findById(String id) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM lottie WHERE id = (?)", 1);
        // A null id is bound as NULL. No row can equal NULL, so findById(null) always returns
        // null.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _columnIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            StringPair _result = null;
            // Only the first row is read. If no row matches, the method returns null.
            if (_cursor.moveToFirst()) {
                final StringPair _tmp;
                _tmp = new StringPair();
                _tmp.first = _cursor.getString(_columnIndexOfId);
                _tmp.second = _cursor.getString(_columnIndexOfPath);
                _result = _tmp;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAll(List<StringPair> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All pairs go in one transaction. If one fails, setTransactionSuccessful is skipped
            // and the earlier pairs of the same call are rolled back too.
            this.insertAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(StringPair song) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Deletion goes through deleteAdapter, which binds only first.
            this.deleteAdapter.handle(song);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insert(StringPair song) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The single insert shares insertAdapter, so an existing id is replaced.
            this.insertAdapter.insert(song);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(StringPair song) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The update commits even when no row matched, because handle returning normally is
            // enough.
            this.updateAdapter.handle(song);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
