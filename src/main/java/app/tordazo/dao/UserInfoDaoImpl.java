/*
 * Stores ContactUser profiles in the user_info table through Room, with deletes and updates
 * matching rows by the id column that holds userId. The constructor builds insert, delete and
 * update adapters plus one reusable DELETE statement, all tied to the single database passed in.
 * Each write method wraps its adapter or statement in its own transaction, so a failure rolls
 * back. The three readers bind their arguments into a pooled query, map each row's twenty columns
 * onto a new ContactUser, and turn the 0/1 flag columns back into booleans. Each reader closes the
 * cursor and releases the query in a finally block.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.tordazo.model.ContactUser;

import java.util.ArrayList;
import java.util.List;

public final class UserInfoDaoImpl implements UserInfoDao2 {
  /**
   * Shared by the adapters, the delete-all statement and every query; each write opens and ends
   * its own transaction on it.
   */
  private final RoomDatabase database;

  /**
   * Upserts through INSERT OR REPLACE: a user already stored under the same id, or clashing on any
   * unique column, is replaced wholesale, so fields left null or zero in the incoming object
   * overwrite the stored values.
   */
  private final EntityInsertionAdapter<ContactUser> insertionAdapter;

  /**
   * Deletes by id alone; no other field of the user is consulted.
   */
  private final EntityDeletionOrUpdateAdapter<ContactUser> deletionAdapter;

  /**
   * Rewrites all twenty columns of the row whose id equals userId; OR ABORT fails the statement
   * and backs out its changes on a constraint violation.
   */
  private final EntityDeletionOrUpdateAdapter<ContactUser> updateAdapter;

  /**
   * One DELETE statement reused across deleteAll calls through acquire and release rather than
   * being prepared anew each time.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * No SQL runs here; each adapter only holds query text and binding logic until a DAO method uses
   * it.
   */
  public UserInfoDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ContactUser>(database) {
      @Override
      public String createQuery() {
        // Every parameter is bound as given, with no nullif around id, so a userId of 0 is stored
        // as id 0 rather than a database-chosen key.
        return "INSERT OR REPLACE INTO `user_info` (`id`,`short_id`,`nickname`,`gender`,`age`,`avatar_url`,`signature`,`wealth_points`,`wealth_level`,`charm_points`,`charm_level`,`is_vip`,`vip_end_time`,`disable_room_location`,`point`,`wealth_exp_up`,`wealth_title`,`charm_exp_up`,`charm_title`,`is_pay_user`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactUser value) {
        // Indexes 1 to 20 follow the column list in createQuery one for one; reordering either
        // side shifts values into the wrong columns without any error.
        stmt.bindLong(1, value.userId);
        stmt.bindLong(2, value.shortId);
        // bindString cannot take null, so each nullable text field is checked first and bound as
        // SQL NULL instead.
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
        stmt.bindLong(4, value.gender);
        stmt.bindLong(5, value.age);
        if (value.avatarUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.avatarUrl);
        }
        if (value.signature == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.signature);
        }
        stmt.bindLong(8, value.wealthPoints);
        stmt.bindLong(9, value.wealthLevel);
        stmt.bindLong(10, value.charmPoints);
        stmt.bindLong(11, value.charmLevel);
        // SQLite has no boolean type, so each flag is stored as 1 or 0; the readers treat any
        // nonzero value as true.
        final int _tmp = value.isVip ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.vipEndTime);
        final int _tmp_1 = value.disableRoomLocation ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        stmt.bindLong(15, value.point);
        stmt.bindLong(16, value.wealthExpUp);
        if (value.wealthTitle == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.wealthTitle);
        }
        stmt.bindLong(18, value.charmExpUp);
        if (value.charmTitle == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.charmTitle);
        }
        final int _tmp_2 = value.isPayUser ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ContactUser>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactUser value) {
        stmt.bindLong(1, value.userId);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ContactUser>(database) {
      @Override
      public String createQuery() {
        // Parameter 21 repeats userId for the WHERE clause, so the row keeps its id; a user not
        // yet stored is not inserted here and the statement just changes zero rows.
        return "UPDATE OR ABORT `user_info` SET `id` = ?,`short_id` = ?,`nickname` = ?,`gender` = ?,`age` = ?,`avatar_url` = ?,`signature` = ?,`wealth_points` = ?,`wealth_level` = ?,`charm_points` = ?,`charm_level` = ?,`is_vip` = ?,`vip_end_time` = ?,`disable_room_location` = ?,`point` = ?,`wealth_exp_up` = ?,`wealth_title` = ?,`charm_exp_up` = ?,`charm_title` = ?,`is_pay_user` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactUser value) {
        stmt.bindLong(1, value.userId);
        stmt.bindLong(2, value.shortId);
        if (value.nickname == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nickname);
        }
        stmt.bindLong(4, value.gender);
        stmt.bindLong(5, value.age);
        if (value.avatarUrl == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.avatarUrl);
        }
        if (value.signature == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.signature);
        }
        stmt.bindLong(8, value.wealthPoints);
        stmt.bindLong(9, value.wealthLevel);
        stmt.bindLong(10, value.charmPoints);
        stmt.bindLong(11, value.charmLevel);
        final int _tmp = value.isVip ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.vipEndTime);
        final int _tmp_1 = value.disableRoomLocation ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        stmt.bindLong(15, value.point);
        stmt.bindLong(16, value.wealthExpUp);
        if (value.wealthTitle == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.wealthTitle);
        }
        stmt.bindLong(18, value.charmExpUp);
        if (value.charmTitle == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.charmTitle);
        }
        final int _tmp_2 = value.isPayUser ? 1 : 0;
        stmt.bindLong(20, _tmp_2);
        stmt.bindLong(21, value.userId);
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Unconditional delete of every row in user_info.
        final String _query = "DELETE FROM user_info";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public ContactUser get(int userId) {
    final String _sql = "SELECT * FROM user_info WHERE id = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    database.assertNotSuspendingTransaction();
    // Runs on the calling thread with no cancellation signal; the cursor and the pooled query are
    // freed in the finally block even if mapping throws.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are located by name, so the order of SELECT * does not matter, but a renamed or
      // missing column throws IllegalArgumentException before any row is mapped.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfShortId = CursorUtil.getColumnIndexOrThrow(_cursor, "short_id");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfWealthPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_points");
      final int _cursorIndexOfWealthLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_level");
      final int _cursorIndexOfCharmPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_points");
      final int _cursorIndexOfCharmLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_level");
      final int _cursorIndexOfIsVip = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vip");
      final int _cursorIndexOfVipEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "vip_end_time");
      final int _cursorIndexOfDisableRoomLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "disable_room_location");
      final int _cursorIndexOfPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "point");
      final int _cursorIndexOfWealthExpUp = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_exp_up");
      final int _cursorIndexOfWealthTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_title");
      final int _cursorIndexOfCharmExpUp = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_exp_up");
      final int _cursorIndexOfCharmTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_title");
      final int _cursorIndexOfIsPayUser = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pay_user");
      final ContactUser _result;
      // Only the first row is mapped; an empty cursor makes moveToFirst return false and the
      // method return null.
      if(_cursor.moveToFirst()) {
        _result = new ContactUser();
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.shortId = _cursor.getLong(_cursorIndexOfShortId);
        _result.nickname = _cursor.getString(_cursorIndexOfNickname);
        _result.gender = _cursor.getInt(_cursorIndexOfGender);
        _result.age = _cursor.getInt(_cursorIndexOfAge);
        _result.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _result.signature = _cursor.getString(_cursorIndexOfSignature);
        _result.wealthPoints = _cursor.getLong(_cursorIndexOfWealthPoints);
        _result.wealthLevel = _cursor.getInt(_cursorIndexOfWealthLevel);
        _result.charmPoints = _cursor.getLong(_cursorIndexOfCharmPoints);
        _result.charmLevel = _cursor.getInt(_cursorIndexOfCharmLevel);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVip);
        // Read back through getInt and a nonzero test, so a stored 1, or even 2, becomes true and
        // only 0 becomes false; the same holds for the two flags below.
        _result.isVip = _tmp != 0;
        _result.vipEndTime = _cursor.getLong(_cursorIndexOfVipEndTime);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDisableRoomLocation);
        _result.disableRoomLocation = _tmp_1 != 0;
        _result.point = _cursor.getLong(_cursorIndexOfPoint);
        _result.wealthExpUp = _cursor.getInt(_cursorIndexOfWealthExpUp);
        _result.wealthTitle = _cursor.getString(_cursorIndexOfWealthTitle);
        _result.charmExpUp = _cursor.getInt(_cursorIndexOfCharmExpUp);
        _result.charmTitle = _cursor.getString(_cursorIndexOfCharmTitle);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPayUser);
        _result.isPayUser = _tmp_2 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContactUser> getAll() {
    final String _sql = "SELECT * FROM user_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfShortId = CursorUtil.getColumnIndexOrThrow(_cursor, "short_id");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfWealthPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_points");
      final int _cursorIndexOfWealthLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_level");
      final int _cursorIndexOfCharmPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_points");
      final int _cursorIndexOfCharmLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_level");
      final int _cursorIndexOfIsVip = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vip");
      final int _cursorIndexOfVipEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "vip_end_time");
      final int _cursorIndexOfDisableRoomLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "disable_room_location");
      final int _cursorIndexOfPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "point");
      final int _cursorIndexOfWealthExpUp = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_exp_up");
      final int _cursorIndexOfWealthTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_title");
      final int _cursorIndexOfCharmExpUp = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_exp_up");
      final int _cursorIndexOfCharmTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_title");
      final int _cursorIndexOfIsPayUser = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pay_user");
      // Presized from the cursor's row count so the loop never regrows the list.
      final List<ContactUser> _result = new ArrayList<ContactUser>(_cursor.getCount());
      // The cursor starts before the first row, so each row is mapped once and an empty result
      // leaves the list empty.
      while(_cursor.moveToNext()) {
        final ContactUser _item;
        _item = new ContactUser();
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.shortId = _cursor.getLong(_cursorIndexOfShortId);
        _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item.gender = _cursor.getInt(_cursorIndexOfGender);
        _item.age = _cursor.getInt(_cursorIndexOfAge);
        _item.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _item.signature = _cursor.getString(_cursorIndexOfSignature);
        _item.wealthPoints = _cursor.getLong(_cursorIndexOfWealthPoints);
        _item.wealthLevel = _cursor.getInt(_cursorIndexOfWealthLevel);
        _item.charmPoints = _cursor.getLong(_cursorIndexOfCharmPoints);
        _item.charmLevel = _cursor.getInt(_cursorIndexOfCharmLevel);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVip);
        _item.isVip = _tmp != 0;
        _item.vipEndTime = _cursor.getLong(_cursorIndexOfVipEndTime);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDisableRoomLocation);
        _item.disableRoomLocation = _tmp_1 != 0;
        _item.point = _cursor.getLong(_cursorIndexOfPoint);
        _item.wealthExpUp = _cursor.getInt(_cursorIndexOfWealthExpUp);
        _item.wealthTitle = _cursor.getString(_cursorIndexOfWealthTitle);
        _item.charmExpUp = _cursor.getInt(_cursorIndexOfCharmExpUp);
        _item.charmTitle = _cursor.getString(_cursorIndexOfCharmTitle);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPayUser);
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
  public List<ContactUser> findByIds(List<Integer> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // One ? per element: for ids [3, 7, 9] the text becomes SELECT * FROM user_info WHERE id IN
    // (?,?,?) with three arguments, and an empty list gives IN (), which SQLite accepts and which
    // matches nothing.
    _stringBuilder.append(" FROM user_info WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the list, so the argument count equals the list size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Arguments are numbered from 1 in list order, so the n-th element fills the n-th placeholder.
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null element is bound as NULL, and since id = NULL is never true in SQL, that
      // placeholder matches no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfShortId = CursorUtil.getColumnIndexOrThrow(_cursor, "short_id");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfWealthPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_points");
      final int _cursorIndexOfWealthLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_level");
      final int _cursorIndexOfCharmPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_points");
      final int _cursorIndexOfCharmLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_level");
      final int _cursorIndexOfIsVip = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vip");
      final int _cursorIndexOfVipEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "vip_end_time");
      final int _cursorIndexOfDisableRoomLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "disable_room_location");
      final int _cursorIndexOfPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "point");
      final int _cursorIndexOfWealthExpUp = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_exp_up");
      final int _cursorIndexOfWealthTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "wealth_title");
      final int _cursorIndexOfCharmExpUp = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_exp_up");
      final int _cursorIndexOfCharmTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "charm_title");
      final int _cursorIndexOfIsPayUser = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pay_user");
      // Mapping below matches get and getAll column for column, so a schema change has to be
      // applied to all three readers.
      final List<ContactUser> _result = new ArrayList<ContactUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContactUser _item_1;
        _item_1 = new ContactUser();
        _item_1.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item_1.shortId = _cursor.getLong(_cursorIndexOfShortId);
        _item_1.nickname = _cursor.getString(_cursorIndexOfNickname);
        _item_1.gender = _cursor.getInt(_cursorIndexOfGender);
        _item_1.age = _cursor.getInt(_cursorIndexOfAge);
        _item_1.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _item_1.signature = _cursor.getString(_cursorIndexOfSignature);
        _item_1.wealthPoints = _cursor.getLong(_cursorIndexOfWealthPoints);
        _item_1.wealthLevel = _cursor.getInt(_cursorIndexOfWealthLevel);
        _item_1.charmPoints = _cursor.getLong(_cursorIndexOfCharmPoints);
        _item_1.charmLevel = _cursor.getInt(_cursorIndexOfCharmLevel);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVip);
        _item_1.isVip = _tmp != 0;
        _item_1.vipEndTime = _cursor.getLong(_cursorIndexOfVipEndTime);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDisableRoomLocation);
        _item_1.disableRoomLocation = _tmp_1 != 0;
        _item_1.point = _cursor.getLong(_cursorIndexOfPoint);
        _item_1.wealthExpUp = _cursor.getInt(_cursorIndexOfWealthExpUp);
        _item_1.wealthTitle = _cursor.getString(_cursorIndexOfWealthTitle);
        _item_1.charmExpUp = _cursor.getInt(_cursorIndexOfCharmExpUp);
        _item_1.charmTitle = _cursor.getString(_cursorIndexOfCharmTitle);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPayUser);
        _item_1.isPayUser = _tmp_2 != 0;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<ContactUser> list) {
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
  public void delete(ContactUser user) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deletionAdapter.handle(user);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insert(ContactUser contactUser) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(contactUser);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(ContactUser contactUser) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handle(contactUser);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
