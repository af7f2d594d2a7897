/*
 * Lazily builds one shared xUtils database configuration, at version 1 with transactions allowed,
 * so every caller opens the same database file.
 */
package com.brivivan.wzldth.utils;

import org.xutils.DbManager;

/**
 * 应用数据库的配置
 */
public class DbConfig {

    private static DbManager.DaoConfig daoConfig;

    public static synchronized DbManager.DaoConfig getDaoConfig() {
        if (daoConfig == null) {
            daoConfig = new DbManager.DaoConfig()
                    .setDbName("wzldth.db")
                    .setDbVersion(1)
                    .setAllowTransaction(true);
        }
        return daoConfig;
    }
}
