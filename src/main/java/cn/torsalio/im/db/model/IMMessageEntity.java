/*
 * One row of the im_message table, mapped field to column through the xUtils annotations. It is
 * Serializable, so lists of it can travel in Intent extras, as ServiceManager's newdata broadcast
 * does. The features and extInfo maps are held as JSON text. The map setters write that text, and
 * changeToProcPacket parses it back while copying the other columns into a ProcPacket for the
 * protocol layer.
 */
package cn.torsalio.im.db.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import cn.torsalio.im.protocols.model.ProcPacket;

import java.io.Serializable;
import java.util.Map;

/**
 * 本地消息库中的一条消息（表 im_message）；features、extInfo 以 JSON 文本保存
 */
@Table(name = "im_message")
public class IMMessageEntity implements Serializable {

	/**
	 * Keeps serialized entities in broadcasts compatible while the class shape stays the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The primary key column m_id. It is not copied into ProcPacket.
	 */
	@Id(column = "m_id")
	private long id;
	@Column(column = "m_localMid")
	private String localMid;
	@Column(column = "m_muuid")
	private String muuid;
	@Column(column = "m_createTime")
	private long createTime;
	@Column(column = "m_localTime")
	private long localTime;
	@Column(column = "m_topic")
	private String topic;
	@Column(column = "m_period")
	private int period;
	@Column(column = "m_seq")
	private long seq;
	@Column(column = "m_from")
	private String from;
	@Column(column = "m_to")
	private String to;
	@Column(column = "m_bizSys")
	private String bizSys;
	@Column(column = "m_bizType")
	private String bizType;
	@Column(column = "m_payload")
	private String payload;
	@Column(column = "m_mimeType")
	private String mimeType;
	/**
	 * JSON object text of a string-to-string map, set either raw through setFeatures or encoded
	 * through setFeaturesMap.
	 */
	@Column(column = "m_features")
	private String features;
	@Column(column = "m_extInfo")
	private String extInfo;
	@Column(column = "m_status")
	private int status;
	@Column(column = "m_accountArea")
	private String accountArea;
	/**
	 * Stored and exposed by its getter and setter, but not copied by changeToProcPacket.
	 */
	@Column(column = "m_msgSource")
	private String msgSource;

	public void setFeaturesMap(Map<String, String> features) {
		// A null map clears the column instead of storing the text "null".
		this.features = features == null ? null : JSON.toJSONString(features);
	}

	public void setExtInfoMap(Map<String, String> extInfo) {
		this.extInfo = extInfo == null ? null : JSON.toJSONString(extInfo);
	}

	private static Map<String, String> toMap(String json) {
		// The TypeReference keeps the Map<String, String> type so fastjson parses a typed map.
		// Null text gives a null map.
		return json == null ? null : JSON.parseObject(json, new TypeReference<Map<String, String>>() {
		});
	}

	/**
	 * Builds a new ProcPacket from the column values. Only features and extInfo are converted,
	 * from JSON text back to maps. Invalid JSON in either column makes the parse throw here.
	 */
	public ProcPacket changeToProcPacket() {
		ProcPacket packet = new ProcPacket();
		packet.setAccountArea(accountArea);
		packet.setBizSys(bizSys);
		packet.setBizType(bizType);
		packet.setCreateTime(createTime);
		packet.setFrom(from);
		packet.setLocalMid(localMid);
		packet.setLocalTime(localTime);
		packet.setMimeType(mimeType);
		packet.setMuuid(muuid);
		packet.setPayload(payload);
		packet.setPeriod(period);
		packet.setSeq(seq);
		packet.setStatus(status);
		packet.setTo(to);
		packet.setTopic(topic);
		packet.setExtInfo(toMap(extInfo));
		packet.setFeatures(toMap(features));
		return packet;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAccountArea() {
		return accountArea;
	}

	public void setAccountArea(String accountArea) {
		this.accountArea = accountArea;
	}

	public String getMsgSource() {
		return msgSource;
	}

	public void setMsgSource(String msgSource) {
		this.msgSource = msgSource;
	}
}
