/*
 * Stores per-account sync state: a period and a seq for each topic name, plus the account's
 * creation time and its clock difference to the server. The topic list is kept as one JSON array
 * under TOPICPACKETS. Each accessor parses the whole array, edits the Topic objects and writes the
 * whole array back, so nothing is cached between calls. The backing file is chosen by the account
 * id saved in IMAppPreferences at the moment of each call. setTopicPeriod and setTopicSeq only
 * ever raise their value.
 */
package cn.torsalio.im.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.torsalio.im.protocols.model.Topic;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class IMAccountPreferences extends IMSharedPreferencesImpl implements IMAccountPreferencesConstants {

    /**
     * Single shared instance, created on the first getInstance call; later calls ignore their
     * context argument.
     */
    private static IMAccountPreferences instance = null;

    private SharedPreferences preferences = null;

    /**
     * Context kept from the first construction; every getPreferences call uses it to reach
     * IMAppPreferences and to open the account file.
     */
    private static Context mContext = null;

    private IMAccountPreferences(Context context) {
        mContext = context;
    }

    public static IMAccountPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (IMAccountPreferences.class) {
                if (instance == null) {
                    instance = new IMAccountPreferences(context);
                }
            }
        }
        return instance;
    }

    @Override
    SharedPreferences getPreferences() {
        // The file is picked anew on every call from the saved account id. For example, id "u42"
        // opens "account_u42", so after setAccountId all topic and time values come from the other
        // account's file.
        final IMAppPreferences mAppPreferences = IMAppPreferences.getInstance(mContext);
        preferences = mContext.getSharedPreferences("account_" + mAppPreferences.getAccountId(),
                Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * 重新设置话题列表
     *
     * @param topics
     */
    public void setTopics(List<Topic> topics) {
        // Replaces the stored list with the given one, so stored topics missing from it are
        // dropped. Before saving, each incoming topic whose name is already stored is merged in
        // place. Example: stored {period 3, seq 10} with incoming {2, 20} saves {3, 20}; incoming
        // {3, 4} saves {3, 10}; incoming {4, 1} is saved unchanged.
        if (topics != null) {
            final List<Topic> mTopics = getTopics();
            for (Topic topic1 : topics) {
                for (Topic topic2 : mTopics) {
                    if (topic2.getTopic().equals(topic1.getTopic())) {
                        if (topic2.getPeriod() >= topic1.getPeriod()) {
                            topic1.setPeriod(topic2.getPeriod());
                            if (topic2.getSeq() > topic1.getSeq()) {
                                topic1.setSeq(topic2.getSeq());
                            }
                        }
                        // Only the first stored entry with the same name is consulted.
                        break;
                    }
                }
            }
            setStringConfig(IMAccountPreferencesConstants.TOPICPACKETS, JSON.toJSONString(topics));
        } else {
            // A null argument resets the stored topics to an empty JSON array.
            setStringConfig(IMAccountPreferencesConstants.TOPICPACKETS,
                    JSON.toJSONString(new ArrayList<Topic>()));
        }
    }

    /**
     * 获取话题列表
     *
     * @return list<Topic>
     */
    public List<Topic> getTopics() {
        List<Topic> topics = null;
        try {
            final String topicStr = getStringConfig(IMAccountPreferencesConstants.TOPICPACKETS,
                    "[]");
            // When no list has been stored, the "[]" default yields an empty list. A stored empty
            // string skips parsing and returns null.
            if (!TextUtils.isEmpty(topicStr)) {
                topics = JSON.parseArray(topicStr, Topic.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On a parse failure the stored value is overwritten with an empty array and an empty
            // list is returned, so the unreadable text is lost.
            topics = new ArrayList<Topic>();
            setStringConfig(IMAccountPreferencesConstants.TOPICPACKETS, JSON.toJSONString(topics));
        }
        return topics;
    }

    /**
     * 添加话题
     *
     * @param listInTopic
     */
    public void addTopics(List<Topic> listInTopic) {
        boolean hasExists = false;
        List<Topic> waitAdds = new ArrayList<Topic>();
        final List<Topic> listOutTopic = getTopics();
        // Unlike setTopics, this keeps every stored entry and only updates or appends. A matching
        // stored topic takes the incoming period when that period is not older, and also the
        // incoming seq if it is larger. Example: stored {3, 10} with incoming {3, 12} becomes {3,
        // 12}; incoming {2, 50} leaves it at {3, 10}.
        for (Topic inTopic : listInTopic) {
            hasExists = false;
            for (Topic outTopic : listOutTopic) {
                if (outTopic.getTopic().equals(inTopic.getTopic())) {
                    hasExists = true;
                    if (inTopic.getPeriod() >= outTopic.getPeriod()) {
                        outTopic.setPeriod(inTopic.getPeriod());
                        if (inTopic.getSeq() > outTopic.getSeq()) {
                            outTopic.setSeq(inTopic.getSeq());
                        }
                    }
                    break;
                }
            }
            if (!hasExists) {
                // New names are appended only after all incoming topics are checked, so two
                // incoming entries with the same new name are both appended.
                waitAdds.add(inTopic);
            }
        }
        listOutTopic.addAll(waitAdds);
        setStringConfig(IMAccountPreferencesConstants.TOPICPACKETS,
                JSON.toJSONString(listOutTopic));
    }

    /**
     * 设置话题最新的period
     *
     * @param topic
     * @param period
     */
    public void setTopicPeriod(String topic, int period) {
        final List<Topic> listOutTopic = getTopics();
        for (Topic outTopic : listOutTopic) {
            if (outTopic.getTopic().equals(topic)) {
                // An equal or smaller period returns without writing anything.
                if (period > outTopic.getPeriod()) {
                    outTopic.setPeriod(period);
                    // setTopics merges this list against the same stored list it was read from,
                    // and the raised period survives because the stored one is smaller.
                    setTopics(listOutTopic);
                }
                return;
            }
        }
        // An unknown topic is appended with only its name and period set.
        Topic newTopic = new Topic();
        newTopic.setTopic(topic);
        newTopic.setPeriod(period);
        listOutTopic.add(newTopic);
        setTopics(listOutTopic);
    }

    /**
     * 获取话题最新的period
     *
     * @param topic
     * @return
     */
    public int getTopicPeriod(String topic) {
        final List<Topic> listOutTopic = getTopics();
        for (Topic outTopic : listOutTopic) {
            if (outTopic.getTopic().equals(topic)) {
                return outTopic.getPeriod();
            }
        }
        // -1 marks a topic with no stored entry.
        return -1;
    }

    /**
     * 设置话题最新的seq
     *
     * @param topic
     * @param seq
     */
    public void setTopicSeq(String topic, long seq) {
        final List<Topic> listOutTopic = getTopics();
        for (Topic outTopic : listOutTopic) {
            if (outTopic.getTopic().equals(topic)) {
                // Seq is raised without regard to period; an unknown topic is appended with only
                // its name and seq set.
                if (seq > outTopic.getSeq()) {
                    outTopic.setSeq(seq);
                    setTopics(listOutTopic);
                }
                return;
            }
        }
        Topic newTopic = new Topic();
        newTopic.setTopic(topic);
        newTopic.setSeq(seq);
        listOutTopic.add(newTopic);
        setTopics(listOutTopic);
    }

    /**
     * 获取话题最新的seq
     *
     * @param topic
     * @return
     */
    public long getTopicSeq(String topic) {
        final List<Topic> listOutTopic = getTopics();
        for (Topic outTopic : listOutTopic) {
            if (outTopic.getTopic().equals(topic)) {
                return outTopic.getSeq();
            }
        }
        return -1;
    }

    /**
     * 获取账号创建时间
     *
     * @return
     */
    public long getCreateTime() {
        return getLongConfig(IMAccountPreferencesConstants.CREATETIME, 0L);
    }

    /**
     * 设置账号创建时间
     *
     * @param createTime
     */
    public void setCreateTime(long createTime) {
        // A positive value is stored as given. Zero or a negative value falls back to
        // server-adjusted local time; for example, a local clock of 1000 with a saved difference
        // of 250 stores 1250.
        if (createTime > 0) {
            setLongConfig(IMAccountPreferencesConstants.CREATETIME, createTime);
        } else {
            // 未给出创建时间，取本地时间加上与服务器的时间差
            Long dValue = System.currentTimeMillis() + getDiffTime();
            setLongConfig(IMAccountPreferencesConstants.CREATETIME, dValue);
        }
    }

    /**
     * 保存当前服务器之间的时间差
     *
     * @param serverTime
     */
    public void setDiffTime(Long serverTime) {
        Long localTime = System.currentTimeMillis();
        // The saved difference is server time minus local time. For example, server 5000 at local
        // 4800 stores 200, which setCreateTime later adds to the local clock.
        setLongConfig(IMAccountPreferencesConstants.DIFF_TIME, (serverTime - localTime));
    }

    /**
     * 获取与服务器之间的时间差
     *
     * @return
     */
    public Long getDiffTime() {
        // Zero when setDiffTime has never run, so the local clock is then used unadjusted.
        return getLongConfig(IMAccountPreferencesConstants.DIFF_TIME, 0L);
    }

}
