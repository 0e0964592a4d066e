/*
 * Gives access to the privilege table by binding the inherited dao field to the ORMLite DAO for
 * Privilege; reads and writes come from SimpleDataDaoImpl.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import cn.teltaren.ssp.db.imp.SimpleDataDaoImpl;
import cn.teltaren.ssp.db.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.Privilege;

import java.sql.SQLException;

/**
 * @ClassName: PrivilegeDao
 * @Description: 权限表Dao
 */
public class PrivilegeDao extends SimpleDataDaoImpl<Privilege> {
    private PrivilegeDao(Context context) {
        OrmLiteSqliteOpenHelper helper = DatabaseHelper.getInstance(context);
        try {
            // If this throws, the error is printed and the object is still handed to getInstance
            // without this assignment.
            dao = helper.getDao(Privilege.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new instance on each call, so the DAO is fetched again every time.
     */
    public static PrivilegeDao getInstance(Context context) {
        return new PrivilegeDao(context);
    }
}
