/*
 * Carries one IM message: ids, times, topic position, sender and receiver, business domain and
 * type, payload with its MIME type, two string maps and a status. changeToMessageEntity copies
 * every field into an IMMessageEntity. getMessageEntities does this for a list, skipping messages
 * whose bizSys is "im-sys". It first gives any packet without a local id a new one built from the
 * current account id in IMAppPreferences. The class is Serializable, and toString renders it as
 * JSON.
 */
package cn.torsalio.im.protocols.model;

import android.content.Context;
import android.text.TextUtils;

import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.preferences.IMAppPreferences;
import cn.torsalio.im.utils.IMLocalMessageIds;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcPacket implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized packets fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    // 本地消息id
    private String localMid;
    // 云端返回id
    private String muuid;

    // 发送时间
    private long createTime;
    // 到达本地时间
    private long localTime;

    // 话题
    private String topic;
    /**
     * Position of the message within its topic, copied unchanged into the entity.
     */
    private int period;
    private long seq;

    // 发送方
    private String from;
    // 接收方
    private String to;

    // 业务域
    private String bizSys;
    // 业务类型
    private String bizType;
    // 正文
    private String payload;
    // 内容类型
    private String mimeType;
    // 消息处理信息
    private Map<String, String> features;
    // 消息的扩展信息
    private Map<String, String> extInfo;

    private int status;

    // 账号的域
    private String accountArea;

    /**
     * The public no-argument constructor lets fastjson and similar bean tools create packets and
     * then fill them through setters.
     */
    public ProcPacket() {
    }

    /**
     * Copies field by field with no checks, so null strings and maps pass through unchanged;
     * extInfo and features go to the entity's map setters.
     */
    public IMMessageEntity changeToMessageEntity() {
        IMMessageEntity message = new IMMessageEntity();
        message.setAccountArea(this.getAccountArea());
        message.setBizSys(this.getBizSys());
        message.setBizType(this.getBizType());
        message.setCreateTime(this.getCreateTime());
        message.setFrom(this.getFrom());
        message.setLocalMid(this.getLocalMid());
        message.setLocalTime(this.getLocalTime());
        message.setMimeType(this.getMimeType());
        message.setMuuid(this.getMuuid());
        message.setPayload(this.getPayload());
        message.setPeriod(this.getPeriod());
        message.setSeq(this.getSeq());
        message.setStatus(this.getStatus());
        message.setTo(this.getTo());
        message.setTopic(this.getTopic());
        message.setExtInfoMap(this.getExtInfo());
        message.setFeaturesMap(this.getFeatures());
        return message;
    }

    public static List<IMMessageEntity> getMessageEntities(Context context,
            List<ProcPacket> packets) {
        // A null list returns null, while an empty list returns an empty list.
        if (packets != null) {
            List<IMMessageEntity> entities = new ArrayList<IMMessageEntity>();
            for (ProcPacket packet : packets) {
                // 系统业务域的消息不转换
                if (!"im-sys".equals(packet.getBizSys())) {
                    // Null and empty local ids are treated alike.
                    String localMid = packet.getLocalMid() == null ? "" : packet.getLocalMid();
                    if (TextUtils.isEmpty(localMid)) {
                        // The new id is written back into the packet itself, so the caller's
                        // packet and the entity share it. The id depends on the account id saved
                        // when this runs.
                        packet.setLocalMid(IMLocalMessageIds.generateLocalMessageId(
                                IMAppPreferences.getInstance(context).getAccountId()));
                    }
                    entities.add(packet.changeToMessageEntity());
                }
            }
            return entities;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        // fastjson builds the text from the getters and by default leaves out properties whose
        // value is null.
        return JSON.toJSONString(this);
    }

    public String getLocalMid() {
        return localMid;
    }

    public void setLocalMid(String localMid) {
        this.localMid = localMid;
    }

    public String getMuuid() {
        return muuid;
    }

    public void setMuuid(String muuid) {
        this.muuid = muuid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getAccountArea() {
        return accountArea;
    }

    public void setAccountArea(String accountArea) {
        this.accountArea = accountArea;
    }

    public String getBizSys() {
        return bizSys;
    }

    public void setBizSys(String bizSys) {
        this.bizSys = bizSys;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Map<String, String> getFeatures() {
        return features;
    }

    public void setFeatures(Map<String, String> features) {
        this.features = features;
    }

    public Map<String, String> getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(Map<String, String> extInfo) {
        this.extInfo = extInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
