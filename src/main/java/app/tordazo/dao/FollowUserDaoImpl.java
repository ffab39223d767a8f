/*
 * Persists follow_user rows, each an id and a create_time, mapped to TimedEntity, on top of Room.
 * The constructor builds the insert, delete and update adapters and the clear statement once, and
 * the write methods reuse them. Each write runs in its own transaction, and each read acquires a
 * query, maps cursor rows to objects, then closes the cursor and releases the query in finally.
 * getAll reads full ContactUser profiles from user_info, limited to the ids present in
 * follow_user. Every method first asserts through Room that it is not running inside a suspending
 * transaction.
 */
package app.tordazo.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.tordazo.model.ContactUser;
import app.tordazo.model.TimedEntity;

import java.util.ArrayList;
import java.util.List;

public final class FollowUserDaoImpl implements MusicDao {
    /**
     * Shared by every adapter and statement below. All transactions and queries in this class are
     * opened on it.
     */
    private final RoomDatabase database;

    /**
     * Used by both insert and insertAll, so single and batch inserts follow the same
     * replace-on-conflict rule.
     */
    private final EntityInsertionAdapter<TimedEntity> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<TimedEntity> deleteAdapter;

    private final EntityDeletionOrUpdateAdapter<TimedEntity> updateAdapter;

    /**
     * Reused across calls. deleteAll must pair each acquire with a release so the statement can be
     * handed out again.
     */
    private final SharedSQLiteStatement clearStatement;

    public FollowUserDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<TimedEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means inserting an id that is already stored overwrites that row
                // instead of failing. So insertAll and insert never reject a duplicate id.
                return "INSERT OR REPLACE INTO `follow_user` (`id`,`create_time`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TimedEntity value) {
                // Binding order follows the placeholders: 1 is id and 2 is create_time.
                statement.bindLong(1, value.entityId);
                statement.bindLong(2, value.createTime);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<TimedEntity>(database) {
            @Override
            public String createQuery() {
                // Rows are matched by id alone, so the createTime of the entity passed to delete
                // is ignored.
                return "DELETE FROM `follow_user` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TimedEntity value) {
                statement.bindLong(1, value.entityId);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<TimedEntity>(database) {
            @Override
            public String createQuery() {
                // The id is written back to itself, so only create_time really changes. If no row
                // has that id, nothing is updated and nothing is inserted.
                return "UPDATE OR ABORT `follow_user` SET `id` = ?,`create_time` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, TimedEntity value) {
                statement.bindLong(1, value.entityId);
                statement.bindLong(2, value.createTime);
                // Parameter 3 is the WHERE key. It repeats entityId, which is why an update cannot
                // move a row to a different id.
                statement.bindLong(3, value.entityId);
            }
        };
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so this empties follow_user. Rows in user_info are
                // left alone, but getAll will then return an empty list.
                return "DELETE FROM follow_user";
            }
        };
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.clearStatement.acquire();
        // The write runs between beginTransaction() and endTransaction() inside try/finally.
        // setTransactionSuccessful() is reached only when the write returns normally, and
        // endTransaction() runs on every path.
        this.database.beginTransaction();
        try {
            // The affected-row count is not used, so clearing an already empty table is not an
            // error.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // The shared statement is handed back after endTransaction(), whether or not the delete threw.
            this.database.endTransaction();
            this.clearStatement.release(stmt);
        }
    }

    @Override
    public TimedEntity get(int id) {
        // Has one bind slot. The query is taken from Room's pool and goes back in the finally
        // block below.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM follow_user WHERE id = (?)", 1);
        // The int id is widened to long for binding, so any int value keeps its exact value.
        _statement.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are resolved by name once, before any row is read. A missing column
            // throws here rather than while reading a row.
            int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _columnIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
            TimedEntity _result = null;
            // Only the first row is read. When no row has the id, the method returns null rather
            // than an empty object.
            if (_cursor.moveToFirst()) {
                final TimedEntity _tmp;
                _tmp = new TimedEntity();
                _tmp.entityId = _cursor.getLong(_columnIndexOfId);
                _tmp.createTime = _cursor.getLong(_columnIndexOfCreateTime);
                _result = _tmp;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ContactUser> getAll() {
        // The comma join with f.id=u.id keeps only ids present in both tables, so a followed id
        // without a user_info row is dropped. Selecting u.* keeps the column names unambiguous.
        // There is no ORDER BY, so row order is not fixed.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT u.* FROM user_info u, follow_user f where f.id=u.id", 0);
        
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _columnIndexOfShortId = CursorUtil.getColumnIndexOrThrow(_cursor, "short_id");
            int _columnIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
            int _columnIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
            int _columnIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
            int _columnIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
            int _columnIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
            int _columnIndexOfWealthPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_points");
            int _columnIndexOfWealthLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_level");
            int _columnIndexOfCharmPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_points");
            int _columnIndexOfCharmLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_level");
            int _columnIndexOfIsVip = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vip");
            int _columnIndexOfVipEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "vip_end_time");
            int _columnIndexOfDisableRoomLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "disable_room_location");
            int _columnIndexOfPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "point");
            int _columnIndexOfWealthExpUp = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_exp_up");
            int _columnIndexOfWealthTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_title");
            int _columnIndexOfCharmExpUp = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_exp_up");
            int _columnIndexOfCharmTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_title");
            int _columnIndexOfIsPayUser = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pay_user");
            // Pre-sized from the row count. With no matching rows the loop never runs, so callers
            // get an empty list, never null.
            final List<ContactUser> _result = new ArrayList<ContactUser>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ContactUser _item;
                _item = new ContactUser();
                // The table's id column lands in userId.
                _item.userId = _cursor.getLong(_columnIndexOfId);
                _item.shortId = _cursor.getLong(_columnIndexOfShortId);
                _item.nickname = _cursor.getString(_columnIndexOfNickname);
                _item.gender = _cursor.getInt(_columnIndexOfGender);
                _item.age = _cursor.getInt(_columnIndexOfAge);
                _item.avatarUrl = _cursor.getString(_columnIndexOfAvatarUrl);
                _item.signature = _cursor.getString(_columnIndexOfSignature);
                _item.wealthPoints = _cursor.getLong(_columnIndexOfWealthPoints);
                _item.wealthLevel = _cursor.getInt(_columnIndexOfWealthLevel);
                _item.charmPoints = _cursor.getLong(_columnIndexOfCharmPoints);
                _item.charmLevel = _cursor.getInt(_columnIndexOfCharmLevel);
                final int _tmp;
                // Flags are stored as integers, and any nonzero value maps to true. For example, 1
                // gives true and 0 gives false.
                _tmp = _cursor.getInt(_columnIndexOfIsVip);
                _item.isVip = _tmp != 0;
                _item.vipEndTime = _cursor.getLong(_columnIndexOfVipEndTime);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_columnIndexOfDisableRoomLocation);
                _item.disableRoomLocation = _tmp_1 != 0;
                _item.point = _cursor.getLong(_columnIndexOfPoint);
                _item.wealthExpUp = _cursor.getInt(_columnIndexOfWealthExpUp);
                _item.wealthTitle = _cursor.getString(_columnIndexOfWealthTitle);
                _item.charmExpUp = _cursor.getInt(_columnIndexOfCharmExpUp);
                _item.charmTitle = _cursor.getString(_columnIndexOfCharmTitle);
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_columnIndexOfIsPayUser);
                _item.isPayUser = _tmp_2 != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertAll(List<TimedEntity> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The whole list is inserted in one transaction. If, for example, the third of three
            // rows throws, setTransactionSuccessful is skipped and endTransaction rolls back the
            // first two as well.
            this.insertAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(TimedEntity song) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Deletion goes through deleteAdapter, which binds only the id.
            this.deleteAdapter.handle(song);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insert(TimedEntity song) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The single-row insert also replaces any stored row with the same id.
            this.insertAdapter.insert(song);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(TimedEntity song) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // This changes nothing when the id is not stored, because updateAdapter never inserts.
            this.updateAdapter.handle(song);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
