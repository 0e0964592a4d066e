/*
 * One process-wide mutable flag, false until some code sets it; nothing in this class resets it.
 */
package core.common.base.util.state;

/**
 * 群组是否有改动（改名、加减成员、退出）；群详情页据此在返回时通知列表刷新。
 */
public class GroupChangeState {

	public static boolean changed = false;
}
