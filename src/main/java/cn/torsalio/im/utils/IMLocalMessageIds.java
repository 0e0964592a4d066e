/*
 * Builds an id from accountId, the IMClientIds separator, and a random UUID with its dashes
 * removed (32 hex digits).
 */
package cn.torsalio.im.utils;

import java.util.UUID;

/**
 * 本地消息 id：账号加随机串，在本机内唯一
 */
public final class IMLocalMessageIds {

	public static String generateLocalMessageId(String accountId) {
		return accountId + IMClientIds.separator + UUID.randomUUID().toString().replace("-", "");
	}
}
