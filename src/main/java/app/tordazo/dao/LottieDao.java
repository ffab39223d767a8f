/*
 * Declares StringPair data access with an added lookup by string id.
 */
package app.tordazo.dao;

import app.tordazo.model.StringPair;

public interface LottieDao extends BaseDao<StringPair> {
    StringPair findById(String id);
}
