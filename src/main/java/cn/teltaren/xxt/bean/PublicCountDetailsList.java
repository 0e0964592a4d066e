package cn.teltaren.xxt.bean;

import java.io.Serializable;

/** 公众号列表中的一个公众号（公众号页与互动页之间经 GlobalState 传递）。 */
public class PublicCountDetailsList implements Serializable {

	private static final long serialVersionUID = 1L;
}
