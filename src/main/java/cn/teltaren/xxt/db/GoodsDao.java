/*
 * Gives access to the goods table by binding the inherited dao field to the ORMLite DAO for Good;
 * the read and write methods come from SimpleDataDaoImpl.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import cn.teltaren.ssp.db.imp.SimpleDataDaoImpl;
import cn.teltaren.ssp.db.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.Good;

import java.sql.SQLException;

/**
 * @Description: 物品表Dao
 */
public class GoodsDao extends SimpleDataDaoImpl<Good> {
    private GoodsDao(Context context) {
        OrmLiteSqliteOpenHelper helper = DatabaseHelper.getInstance(context);
        try {
            // If getDao throws, the error is only printed and construction finishes without this
            // assignment.
            dao = helper.getDao(Good.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new instance and fetches the DAO again.
     */
    public static GoodsDao getInstance(Context context) {
        return new GoodsDao(context);
    }
}
