/*
 * Declares SongInfo data access: lookup by string id, listing all, and filtering by an int type.
 */
package app.tordazo.dao;

import app.tordazo.model.SongInfo;

import java.util.List;

public interface UserInfoDao extends BaseDao<SongInfo> {
    SongInfo findById(String id);

    List<SongInfo> getAll();

    List<SongInfo> findByType(int type);
}
