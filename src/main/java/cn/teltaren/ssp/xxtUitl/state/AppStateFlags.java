/*
 * The fields are plain statics that no code here resets, so their values last until reassigned or
 * the process ends.
 */
package cn.teltaren.ssp.xxtUitl.state;

/**
 * 群详情页在页面间留下的状态（静态字段，不做同步）：群信息有改动需刷新、聊天记录已清空、
 * 正在从通讯录添加成员（"1"）、改过的群名称。
 */
public class AppStateFlags {

	public static boolean needRefresh;
	public static int clearState;
	public static String groupEditPending = "0";
	public static String modifiedGroupName;
}
