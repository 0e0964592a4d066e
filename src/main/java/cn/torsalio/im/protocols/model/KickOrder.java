/*
 * Plain bean carrying the clientId being kicked offline and the reason text; both stay null until
 * set.
 */
package cn.torsalio.im.protocols.model;

/**
 * 踢下线指令：被踢的 clientId 与原因
 */
public class KickOrder {

	private String clientId;
	private String reason;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
