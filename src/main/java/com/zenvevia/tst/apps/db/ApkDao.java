/*
 * Data access for APK records: batch insert plus reading every row.
 */
package com.zenvevia.tst.apps.db;

import com.zenvevia.tst.apps.apk2.ApkInfo;

import java.util.List;

public interface ApkDao extends BaseDao<ApkInfo> {

    List<ApkInfo> getAll();

}
