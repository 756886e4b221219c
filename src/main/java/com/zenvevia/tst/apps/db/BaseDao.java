/*
 * Generic DAO contract for inserting a list of entities.
 */
package com.zenvevia.tst.apps.db;

import java.util.List;

public interface BaseDao<T> {

    void insert(List<? extends T> objs);

}
