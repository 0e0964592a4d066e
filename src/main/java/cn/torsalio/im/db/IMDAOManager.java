/*
 * Stores and queries IM message rows in the per-account database opened by the parent helper,
 * through a singleton of its own. The saving paths fill in a missing muuid, local id and
 * timestamps, reset status to 0, and skip messages whose muuid or local id already has a row.
 * Lookups by local id or muuid back these duplicate checks and the status updates. Every public
 * method synchronizes on the one instance, and the database chosen at construction stays in use
 * until reset closes it and drops the instance.
 */
package cn.torsalio.im.db;

import android.content.Context;
import android.text.TextUtils;

import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.preferences.IMAppPreferences;
import cn.torsalio.im.utils.IMLocalMessageIds;
import cn.torsalio.im.utils.IMLogUtils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息DAO对象
 */
public class IMDAOManager extends IMDAOHelper{

	private static final String TAG = IMDAOManager.class.getSimpleName();

	private static IMDAOManager instance = null;


	public static IMDAOManager getInstance(Context context) {
		return getManagerInstance(context);
	}

	private IMDAOManager(Context context) {
		super(context);
	}

	/**
	 * This is separate from the parent's instance field, and getInstance here hides the parent's
	 * static method, so callers going through this class always get a manager.
	 */
	public static IMDAOManager getManagerInstance(Context context) {
		if(instance==null){
			synchronized (IMDAOManager.class) {
				if(instance==null){
					instance = new IMDAOManager(context);
				}
			}
		}
		return instance;
	}

	public synchronized void reset(){
		if(null != instance){
			// close also nulls mDBUtils, so the old object must not be used afterwards; the next
			// getManagerInstance builds a new one.
			instance.close();
			instance = null;
		}
	}

	public synchronized void clearLocalData() {//清空本地缓存的数据
		mDBUtils.getDatabase().beginTransaction();
		try{
			// Deletes every message row inside one transaction; on failure the error is printed
			// and endTransaction rolls the delete back.
			mDBUtils.deleteAll(IMMessageEntity.class);
			mDBUtils.getDatabase().setTransactionSuccessful();
		} catch (DbException e) {
			e.printStackTrace();
		}finally{
			mDBUtils.getDatabase().endTransaction();
		}
	}

	public synchronized void execNonQuery(Context context, String sql) throws DbException {
		mDBUtils.getDatabase().beginTransaction();
		try{
			mDBUtils.execNonQuery(sql);
			mDBUtils.getDatabase().setTransactionSuccessful();
		} finally {
			mDBUtils.getDatabase().endTransaction();
		}
	}

	public synchronized void execNonQuery(Context context, List<String> sqlList) throws DbException {
		mDBUtils.getDatabase().beginTransaction();
		try{
			// Like the parent's insert helper, this overload runs only statements that start with
			// INSERT, and anything else in the list, including DELETE, is skipped.
			for(String sql : sqlList){
				if(!TextUtils.isEmpty(sql) && sql.startsWith("INSERT")){
					mDBUtils.execNonQuery(sql);
				}
			}
			mDBUtils.getDatabase().setTransactionSuccessful();
		} finally {
			mDBUtils.getDatabase().endTransaction();
		}
	}

	private synchronized String getLocalMid(Context context) {
		String localMid = "";
		try {
			// On any exception the empty string is returned, so callers may end up checking or
			// storing an empty local id.
			localMid = IMLocalMessageIds.generateLocalMessageId(IMAppPreferences.getInstance(context).getAccountId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localMid;
	}

	public synchronized  boolean checkMessageByLocalMid(String localMid){
		return null != selectMessageByLocalMid(localMid);
	}

	public synchronized boolean checkMessageByMuuid(String muuid){
		return null != selectMessageByMuuid(muuid);
	}

	/**
	 * 操作单个消息时通过接口进行默认补充。
	 */
	public synchronized boolean updateMessageOne(Context context, IMMessageEntity imMessageEntity){
		boolean flag = false;
		if(null != imMessageEntity) {
			String muuid = imMessageEntity.getMuuid() == null ? "" : imMessageEntity.getMuuid();
			// Values below 1 count as unset; for example, a createTime of 0 becomes the current
			// time in milliseconds.
			long create_time = imMessageEntity.getCreateTime() < 1 ? System.currentTimeMillis() : imMessageEntity.getCreateTime();
			long local_time = imMessageEntity.getLocalTime() < 1 ? System.currentTimeMillis() : imMessageEntity.getLocalTime();
			String local_mid = imMessageEntity.getLocalMid() == null ? "" : imMessageEntity.getLocalMid();
			if(TextUtils.isEmpty(local_mid)){
				local_mid = getLocalMid(context);
			}
			imMessageEntity.setMuuid(muuid);
			imMessageEntity.setCreateTime(create_time);
			imMessageEntity.setLocalTime(local_time);
			imMessageEntity.setLocalMid(local_mid);
			// Status is set to 0 on the entity before the service check, so the caller's object is
			// changed even when nothing is written.
			imMessageEntity.setStatus(0);
			if(!IMAppPreferences.getInstance(context).getMqttServiceStart()) {
				IMLogUtils.e(TAG, "************** 消息服务停止状态，不能进行消息相关操作 ****************");
			}else {
				try {
					// A message with no topic and a seq below 1 is treated as an existing local
					// row. Only m_createTime and m_muuid are rewritten on rows with the same local
					// id, so the status 0 set above is not stored. Any other message is inserted
					// with save.
					if(TextUtils.isEmpty(imMessageEntity.getTopic()) && imMessageEntity.getSeq()<1) {
						mDBUtils.update(imMessageEntity, WhereBuilder.b("m_localMid", "=", imMessageEntity.getLocalMid()), "m_createTime", "m_muuid");
					} else {
						mDBUtils.save(imMessageEntity);
					}
					flag = true;
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * 保存消息，并对消息中需要的filed进行补填。
     */
	public synchronized boolean saveMessage(Context context, IMMessageEntity imMessageEntity){
		boolean flag = false;
		if(null != imMessageEntity) {
			String muuid = imMessageEntity.getMuuid() == null ? "" : imMessageEntity.getMuuid();
			String local_mid = imMessageEntity.getLocalMid() == null ? "" : imMessageEntity.getLocalMid();
			long create_time = imMessageEntity.getCreateTime() < 1 ? System.currentTimeMillis() : imMessageEntity.getCreateTime();
			long local_time = imMessageEntity.getLocalTime() < 1 ? System.currentTimeMillis() : imMessageEntity.getLocalTime();

			if(TextUtils.isEmpty(local_mid)){
				local_mid = getLocalMid(context);
			}
			//重复消息不再进行保存
			if((!TextUtils.isEmpty(muuid) && checkMessageByMuuid(muuid)) || checkMessageByLocalMid(local_mid)){
				return true;
			}
			imMessageEntity.setMuuid(muuid);
			imMessageEntity.setCreateTime(create_time);
			imMessageEntity.setLocalTime(local_time);
			imMessageEntity.setLocalMid(local_mid);
			imMessageEntity.setStatus(0);
			try {
				if(!IMAppPreferences.getInstance(context).getMqttServiceStart()) {
					IMLogUtils.e(TAG, "************** 消息服务停止状态，不能进行消息相关操作 ****************");
				}else {
					mDBUtils.save(imMessageEntity);
					flag = true;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * 清理重复消息，并保存去重后数据。
     */
	public synchronized List<IMMessageEntity> clearRepeatMessagesAndSaveDb(Context context, List<IMMessageEntity> messagdList){
		if(null != messagdList && messagdList.size() >=1 ) {
			IMLogUtils.d(TAG, "去重前 msg size:" + messagdList.size());
			List<IMMessageEntity> clearedList = new ArrayList<IMMessageEntity>();
			for(IMMessageEntity imm : messagdList){
				String muuid = imm.getMuuid() == null ? "" : imm.getMuuid();
				// Messages with a null or empty muuid are dropped, and so are ones whose muuid or
				// local id already has a row. For example, given A with a stored muuid, B with an
				// empty muuid and C new, only C is saved and returned.
				if(!TextUtils.isEmpty(muuid)
						&& !checkMessageByMuuid(muuid)) {

					String local_mid = imm.getLocalMid() == null ? "" : imm.getLocalMid();
					if(TextUtils.isEmpty(local_mid)){
						local_mid = getLocalMid(context);
						imm.setLocalMid(local_mid);
					}
					if(!checkMessageByLocalMid(local_mid)){
						if(imm.getCreateTime() < 1) imm.setCreateTime(System.currentTimeMillis());
						if(imm.getLocalTime() < 1) imm.setLocalTime(System.currentTimeMillis());
						imm.setStatus(0);
						clearedList.add(imm);

						// 存储
						try {
							// A failed save is only printed, and the message stays in the returned
							// list.
							mDBUtils.save(imm);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The caller's list is emptied, so the returned deduplicated list is the only
			// remaining copy; null comes back for null or empty input.
			messagdList.clear();
			IMLogUtils.d(TAG, "去重后 msg size:" + clearedList.size());
			return clearedList;
		}
		return null;
	}

	public synchronized boolean saveMessage(Context context,List<IMMessageEntity> messagdList){
		boolean flag = false;
		if(null != messagdList && messagdList.size() >=1 ) {
			for(IMMessageEntity imm : messagdList){
				try {
					mDBUtils.save(imm);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// Returns true whenever the list is non-empty, even if every save failed; no filling
			// or duplicate check happens here.
			flag = true;
		}
		return flag;
	}

	/**
	 * 查询本地消息库消息记录。
	 * @param createTime 用于分页查询：大于该时间之后发布的消息；不大于 0 时最多查询 500 条。
     */
	public synchronized List<IMMessageEntity> selectMessage(long createTime){
		List<IMMessageEntity> imMessageEntityList = new ArrayList<IMMessageEntity>();
		try {
			// orderBy with false sorts ascending by creation time, oldest first. With createTime 0
			// or below the where clause still applies, so rows with a positive createTime qualify
			// and at most 500 come back.
			if(createTime > 0){
				imMessageEntityList = mDBUtils.findAll(Selector.from(IMMessageEntity.class).where("m_createTime", ">", createTime).orderBy("m_createTime", false));
			} else {
				imMessageEntityList = mDBUtils.findAll(Selector.from(IMMessageEntity.class).limit(500).where("m_createTime", ">", createTime).orderBy("m_createTime", false));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return imMessageEntityList;
	}

	public synchronized List<IMMessageEntity> selectMessage(long createTime, int limit){
		List<IMMessageEntity> imMessageEntityList = new ArrayList<IMMessageEntity>();
		try {
			// limit goes straight into the query; an empty list is returned on DbException.
			imMessageEntityList = mDBUtils.findAll(Selector.from(IMMessageEntity.class)
                    .where("m_createTime", ">", createTime)
                    .orderBy("m_createTime", false)
                    .limit(limit));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return imMessageEntityList;
	}

	public synchronized IMMessageEntity selectLastMessageByTopic(String topic){
		IMMessageEntity imMessageEntity;
		try {
			// Descending seq order makes findFirst return the message with the highest seq for the
			// topic.
			imMessageEntity = mDBUtils.findFirst(Selector.from(IMMessageEntity.class).where("m_topic", "=", topic).orderBy("m_seq",true));
			if(null != imMessageEntity) return imMessageEntity;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public synchronized IMMessageEntity selectMessageByLocalMid(String localMid){
		List<IMMessageEntity> imMessageEntityList;
		try {
			// Descending creation time returns the newest row when several share a local id.
			imMessageEntityList = mDBUtils.findAll(Selector.from(IMMessageEntity.class).where("m_localMid", "=", localMid).orderBy("m_createTime",true));
			if(null != imMessageEntityList && imMessageEntityList.size() > 0) return imMessageEntityList.get(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public synchronized IMMessageEntity selectMessageByMuuid(String muuid){
		List<IMMessageEntity> imMessageEntityList;
		try {
			imMessageEntityList = mDBUtils.findAll(Selector.from(IMMessageEntity.class).where("m_muuid", "=", muuid).orderBy("m_createTime",true));
			if(null != imMessageEntityList && imMessageEntityList.size() > 0) return imMessageEntityList.get(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	public synchronized boolean deleteMessage(){
		boolean flag = false;
		try {
			mDBUtils.deleteAll(IMMessageEntity.class);
			flag = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public synchronized boolean deleteMessageByLocalMid(String localMid){
		boolean flag = false;
		try {
			// Returns true even when no row matched, since only a DbException makes it false.
			mDBUtils.delete(IMMessageEntity.class, WhereBuilder.b("m_localMid", "=", localMid));
			flag = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public synchronized boolean deleteMessageByMuuid(String muuid){
		boolean flag = false;
		try {
			mDBUtils.delete(IMMessageEntity.class, WhereBuilder.b("m_muuid", "=", muuid));
			flag = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	public synchronized boolean updateMessageByLocalMid(String localMid, int status){
		boolean flag = false;
		IMMessageEntity imMessageEntity;
		try {
			// Returns true also when no row has this local id, in which case the update is
			// skipped. update without column names rewrites the whole row.
			imMessageEntity = selectMessageByLocalMid(localMid);
			if(null != imMessageEntity) {
				imMessageEntity.setStatus(status);
				mDBUtils.update(imMessageEntity);
			}
			flag = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public synchronized boolean updateMessageByMuuid(String muuid, int status){
		boolean flag = false;
		IMMessageEntity imMessageEntity;
		try {
			imMessageEntity = selectMessageByMuuid(muuid);
			if(null != imMessageEntity) {
				imMessageEntity.setStatus(status);
				mDBUtils.update(imMessageEntity);
			}
			flag = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return flag;
	}

}
