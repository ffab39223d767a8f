/*
 * Generic contract for writing, changing or deleting one row or inserting a list.
 */
package app.tordazo.dao;

import java.util.List;

public interface BaseDao<T> {
    void insert(T t);

    void insertAll(List<T> list);

    void update(T t);

    void delete(T t);
}
