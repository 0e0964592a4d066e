/*
 * Holds one batch of ProcPacket messages pulled for a topic and a flag telling whether the pull
 * has reached the end; the list stays null and the flag false until set.
 */
package cn.torsalio.im.protocols.model;

import java.util.List;

/**
 * 按主题拉取的一批消息；fetchOver 为 true 时已拉完
 */
public class FetchPacket {

	private List<ProcPacket> procPackets;
	private boolean fetchOver;

	public List<ProcPacket> getProcPackets() {
		return procPackets;
	}

	public void setProcPackets(List<ProcPacket> procPackets) {
		this.procPackets = procPackets;
	}

	public boolean isFetchOver() {
		return fetchOver;
	}

	public void setFetchOver(boolean fetchOver) {
		this.fetchOver = fetchOver;
	}
}
