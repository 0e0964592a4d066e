/*
 * Declares no fields, only a version id and a public no-argument constructor.
 */
package cn.teltaren.xxt.bean.xmpp;

import java.io.Serializable;

/**
 * 聊天消息中的外链（outLink）
 */
public class PublishBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public PublishBean() {
	}
}
