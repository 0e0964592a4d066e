package core.app.base.data.security;

/**
 * 本地数据库（SQLCipher）的密钥。
 */
public class DbKeys {

    /** 用户数据库的加密密码 */
    public static final String PASSWORD = "xxt_user_db";
}
