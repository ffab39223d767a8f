/*
 * Declares SongRecord lookups by time and by server id, extending BaseDao.
 */
package app.tordazo.dao;

import app.tordazo.model.SongRecord;

import java.util.List;

public interface RecordDao extends BaseDao<SongRecord> {

    List<SongRecord> findAllByTime(long time);

    SongRecord findByServerId(long serverId);
}
