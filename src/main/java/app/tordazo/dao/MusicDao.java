/*
 * Adds a fetch-all query, lookup by int id and deletion of every row to the TimedEntity write
 * contract.
 */
package app.tordazo.dao;

import app.tordazo.model.ContactUser;
import app.tordazo.model.TimedEntity;

import java.util.List;

public interface MusicDao extends BaseDao<TimedEntity> {
    List<ContactUser> getAll();

    TimedEntity get(int id);

    void deleteAll();
}
