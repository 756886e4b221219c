package com.zenvevia.tst.apps.db;

import com.zenvevia.tst.apps.entity.Apk;

import java.util.List;

public interface ApkDao extends BaseDao<Apk> {

    List<Apk> getAll();

}
