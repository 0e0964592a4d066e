/*
 * Turns an Android Cursor into mapped objects by wrapping it in ORMLite's AndroidDatabaseResults
 * and letting the dao map each row with its select-star mapping.
 */
package common.app.base.db.util;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.List;

/**
 * 游标工具。
 */
public class CursorUtils {

    /**
     * 把 "select *" 查询的游标逐行按 dao 的表映射成对象加入 list；游标由调用者关闭。
     *
     * @param type 列表元素类型的实例
     */
    public static <T> void fillList(Context context, List<T> list, Dao<T, ?> dao, Cursor cursor, T type)
            throws SQLException {
        // The wrapper lets mapSelectStarRow read the cursor, so the query behind it must return
        // the columns of the dao's table.
        DatabaseResults results = new AndroidDatabaseResults(cursor, null, false);
        // next() moves the cursor on from where it stands, so rows the caller already passed are
        // not mapped; an empty cursor leaves list unchanged.
        while (results.next()) {
            list.add(dao.mapSelectStarRow(results));
        }
    }
}
