/*
 * Saves notice list beans in the local ORMLite database and links each notice to its reply beans.
 * MsgNoticeMyReplyDBHelper stores those replies under a foreign id built from the notice's msgId
 * followed by its dt. Notices are selected either by teacher id or by a numeric notify type. The
 * teacher-based query and insert always handle replies, while the type-based ones do so only for
 * type 1. getInstance must be called before any other method, because it fills the static context,
 * database helper and DAO that all instances share. Failures are printed, not thrown, so callers
 * see null, zero or false instead.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.xxt.bean.NotifyListBean;
import cn.teltaren.xxt.bean.NotifyMyHuiFuBean;
import cn.teltaren.xxt.ui.BaseApplication;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MsgNoticeDBHelper {
    private static Dao<NotifyListBean, Integer> daoMsgNoticeListBean;
    private static DatabaseHelper dbHelper;
    /**
     * Application context, passed to MsgNoticeMyReplyDBHelper.getInstance on every reply read,
     * write and delete.
     */
    private static Context mContext;

    /**
     * Returns a new instance on each call, but the state it sets is static, so the most recent
     * call's helper and DAO serve every instance.
     */
    public static MsgNoticeDBHelper getInstance() throws SQLException {
        MsgNoticeDBHelper db = new MsgNoticeDBHelper();
        mContext = BaseApplication.getAppContext();
        dbHelper = DatabaseHelper.getInstance(mContext);
        daoMsgNoticeListBean = dbHelper.getClassDao(NotifyListBean.class);
        return db;
    }

    private MsgNoticeDBHelper() {

    }

    /**
     * Loads the teacher's notices, then queries each notice's replies by msgId followed by dt and
     * attaches them. For example, msgId "12" and dt "0930" give foreign id "120930".
     */
    public List<NotifyListBean> queryMsgNoticeListBean(String teacherId) {
        try {
            if (daoMsgNoticeListBean == null) {
                daoMsgNoticeListBean = dbHelper
                        .getClassDao(NotifyListBean.class);
            }
            List<NotifyListBean> list = queryMsgNoticeBean(teacherId);
            if (list != null && list.size() > 0) {
                List<NotifyMyHuiFuBean> hfitems;
                for (NotifyListBean item : list) {
                    // If the reply query fails, it returns null and null is attached as the reply
                    // list.
                    hfitems = MsgNoticeMyReplyDBHelper.getInstance(mContext).queryReply(item.getMsgId() + item.getDt());
                    item.setResponseItems(hfitems);
                }
            }
            // Null if the notice query failed; an empty list is returned without any reply
            // lookups.
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Selects by notify type instead of teacher; replies are attached only when the type is 1, so
     * other types come back with whatever reply list the loaded bean holds.
     */
    public List<NotifyListBean> queryMsgNoticeListBean(int msgType) {
        try {
            if (daoMsgNoticeListBean == null) {
                daoMsgNoticeListBean = dbHelper
                        .getClassDao(NotifyListBean.class);
            }
            List<NotifyListBean> list = queryMsgNoticeBean(msgType);
            if (msgType == 1) {
                if (list != null && list.size() > 0) {
                    List<NotifyMyHuiFuBean> hfitems;
                    for (NotifyListBean item : list) {
                        hfitems = MsgNoticeMyReplyDBHelper.getInstance(mContext).queryReply(item.getMsgId() + item.getDt());
                        item.setResponseItems(hfitems);
                    }
                }
            }
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stamps each notice with teacherId before saving, which is what lets
     * queryMsgNoticeBean(String) and delAllData(String) find it later.
     */
    public long insertMsgNoticeListBean(List<NotifyListBean> notices,String teacherId) {
        long result = 0;
        if (notices == null || notices.size() == 0) {
            return result;
        }
        try {
            if (daoMsgNoticeListBean == null) {
                daoMsgNoticeListBean = dbHelper
                        .getClassDao(NotifyListBean.class);
            }
            Dao.CreateOrUpdateStatus status = null;
            Iterator<NotifyListBean> iter = notices.iterator();
            while (iter.hasNext()) {
                NotifyListBean notice = iter.next();
                notice.setTeacherId(teacherId);
                status = daoMsgNoticeListBean.createOrUpdate(notice);
                // This must match the key used by the query and delete methods, or the replies
                // become unreachable from their notice.
                String foreignId = notice.getMsgId() + notice.getDt();
                Collection<NotifyMyHuiFuBean> hfitems = notice.getResponseItems();
                // Stored replies are deleted and rewritten only when the incoming list has items.
                // A null or empty reply list leaves the existing replies untouched.
                if (hfitems != null && hfitems.size() > 0) {
                    MsgNoticeMyReplyDBHelper.getInstance(mContext).deleteReply(foreignId);
                    for (NotifyMyHuiFuBean hfitem : hfitems) {
                        hfitem.setForeignId(foreignId);
                        MsgNoticeMyReplyDBHelper.getInstance(mContext).createReply(hfitem);
                    }
                }
            }
            // Holds only the lines changed by the last notice's createOrUpdate, not a sum. For
            // example, three notices that each change one line give 1.
            result = status.getNumLinesChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stamps each notice with the given notify type. Replies are replaced only for type 1; other
     * types save just the notice row.
     */
    public long insertMsgNoticeListBean(List<NotifyListBean> notices, int msgNotifyType) {
        long result = 0;
        if (notices == null || notices.size() == 0) {
            return result;
        }
        try {
            if (daoMsgNoticeListBean == null) {
                daoMsgNoticeListBean = dbHelper
                        .getClassDao(NotifyListBean.class);
            }
            Dao.CreateOrUpdateStatus status = null;
            Iterator<NotifyListBean> iter = notices.iterator();
            while (iter.hasNext()) {
                NotifyListBean notice = iter.next();
                notice.setMsgNotifyType(msgNotifyType);
                status = daoMsgNoticeListBean.createOrUpdate(notice);
                String foreignId = notice.getMsgId() + notice.getDt();
                Collection<NotifyMyHuiFuBean> hfitems = notice.getResponseItems();
                if (msgNotifyType == 1) {
                    if (hfitems != null && hfitems.size() > 0) {
                        MsgNoticeMyReplyDBHelper.getInstance(mContext).deleteReply(foreignId);
                        for (NotifyMyHuiFuBean hfitem : hfitems) {
                            hfitem.setForeignId(foreignId);
                            MsgNoticeMyReplyDBHelper.getInstance(mContext).createReply(hfitem);
                        }
                    }
                }
            }
            result = status.getNumLinesChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Exact match on msgNotifyType. It does not fetch the DAO again, so it relies on getInstance
     * or an earlier lazy fetch; null on failure.
     */
    public List<NotifyListBean> queryMsgNoticeBean(int msgType) {

        List<NotifyListBean> notices = null;
        try {
            HashMap<String, Object> fields = new HashMap<String, Object>();
            fields.put("msgNotifyType", msgType);
            notices = daoMsgNoticeListBean.queryForFieldValuesArgs(fields);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notices;
    }

    /**
     * Exact match on the teacherId column that insertMsgNoticeListBean(List, String) sets; null on
     * failure.
     */
    public List<NotifyListBean> queryMsgNoticeBean(String teacherId) {

        List<NotifyListBean> notices = null;
        try {
            HashMap<String, Object> fields = new HashMap<String, Object>();
            fields.put("teacherId", teacherId);
            notices = daoMsgNoticeListBean.queryForFieldValuesArgs(fields);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notices;
    }

    /**
     * Both fields must match; the map makes ORMLite AND the conditions.
     */
    public List<NotifyListBean> queryMsgNoticeBean(int msgType, String msgId) {

        List<NotifyListBean> notices = null;
        try {
            HashMap<String, Object> fields = new HashMap<String, Object>();
            fields.put("msgNotifyType", msgType);
            fields.put("msgId", msgId);
            notices = daoMsgNoticeListBean.queryForFieldValuesArgs(fields);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notices;
    }

    /**
     * Deletes one notice, and first its replies when the notice is type 1 or has an empty teacher
     * id. Returns true only if exactly one notice row was removed.
     */
    private boolean deleteMsgNotifyBean(NotifyListBean item) {
        boolean result = false;
        if (item != null) {
            item.getNotifylistbeanid();
            try {
                if (daoMsgNoticeListBean == null) {
                    daoMsgNoticeListBean = dbHelper
                            .getClassDao(NotifyListBean.class);
                }
                int msgNotifyType = item.getMsgNotifyType();
                // Replies are deleted before the notice row, so if the notice delete then throws,
                // the replies are already gone.
                if (msgNotifyType == 1 || StringUtil.isEmpty(item.getTeacherId())) {
                    MsgNoticeMyReplyDBHelper.getInstance(mContext).deleteReply(item.getMsgId() + item.getDt());
                }
                // Dao.delete returns the number of rows removed; 0 means no stored row matched the
                // bean's id.
                if (daoMsgNoticeListBean.delete(item) == 1) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Deletes every notice stored for the teacher, one at a time through deleteMsgNotifyBean; the
     * true or false for each item is ignored.
     */
    public void delAllData(String teacherId) {
        try {
            List<NotifyListBean> items = queryMsgNoticeBean(teacherId);
            if (items != null && items.size() > 0) {
                for (NotifyListBean item : items) {
                    deleteMsgNotifyBean(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as the teacher variant, but selects the notices by notify type.
     */
    public void delAllData(int msgType) {
        try {
            List<NotifyListBean> items = queryMsgNoticeBean(msgType);
            if (items != null && items.size() > 0) {
                for (NotifyListBean item : items) {
                    deleteMsgNotifyBean(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
