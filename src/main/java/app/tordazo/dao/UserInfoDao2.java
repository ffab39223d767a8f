/*
 * Adds id lookups, a full listing and a clear-all to BaseDao's ContactUser operations.
 */
package app.tordazo.dao;

import app.tordazo.model.ContactUser;

import java.util.List;

public interface UserInfoDao2 extends BaseDao<ContactUser> {
    List<ContactUser> findByIds(List<Integer> ids);

    List<ContactUser> getAll();

    ContactUser get(int userId);

    void deleteAll();
}
