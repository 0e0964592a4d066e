/*
 * Reads the newest message of a given send type for the home page, from the current user's
 * database via ORMLite.
 */
package cn.teltaren.xxt.db;

import com.j256.ormlite.dao.Dao;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.ui.BaseApplication;

import java.sql.SQLException;
import java.util.List;

/**
 * 消息记录（SendGroupsMsgBean）帮助类，绑定当前用户的数据库。
 */
public class MsgDBHelper {

    /**
     * This DAO is static and rebound on every getInstance call, so all instances use the most
     * recently fetched DAO.
     */
    private static Dao<SendGroupsMsgBean, Integer> daoSendGroupsMsg;

    private MsgDBHelper() {
    }

    public static MsgDBHelper getInstance() throws SQLException {
        MsgDBHelper db = new MsgDBHelper();
        daoSendGroupsMsg = DatabaseHelper.getInstance(BaseApplication.getAppContext())
                .getClassDao(SendGroupsMsgBean.class);
        return db;
    }

    /**
     * 首页显示的某类消息中最新的一条；没有时为 null
     */
    public SendGroupsMsgBean queryNewShouYe(int sendType) throws SQLException {
        // Rows are sorted by dt descending and limited to one, so the newest message of that type
        // comes back. For example, rows with dt 100 and 200 return the one with 200.
        List<SendGroupsMsgBean> list = daoSendGroupsMsg.queryBuilder().orderBy("dt", false).limit(1L)
                .where().eq("sendType", sendType).query();
        return list.isEmpty() ? null : list.get(0);
    }
}
