package common.app.base.db.config;

import core.app.base.data.security.DbKeys;

/**
 * 通讯录分组数据所在数据库的配置。
 */
public class GroupDbConfig {

    /** 打开数据库用的密钥（与用户数据库相同） */
    public static final String DB_NAME = DbKeys.PASSWORD;
}
