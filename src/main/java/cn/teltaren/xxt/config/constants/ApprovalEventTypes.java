/*
 * Holds the leave-approval action enum plus static binding fields that any page can read or write,
 * with no synchronization. The values last only as long as the process and start as null strings
 * and a zero state.
 */
package cn.teltaren.xxt.config.constants;

/**
 * 请假批量审批的动作，以及家长端安全守护的绑定信息（设备号码、IMEI、服务号码、绑定状态），进程内共用。
 */
public class ApprovalEventTypes {

	/** 审批页面之间通过 EventBus 传递的动作 */
	public enum ApprovalAction {
		NONE, INIT, FINISH, UPLOAD, SELECT, REJECT, ALL_SELECT, ALL_REJECT
	}

	private static String deviceNumber;
	private static String imei;
	private static String serviceNumber;
	/** 是否已绑定设备，1 已绑定（服务器的 isBinding） */
	private static int bindingState;

	private ApprovalEventTypes() {
	}

	public static String getDeviceNumber() {
		return deviceNumber;
	}

	public static void setDeviceNumber(String deviceNumber) {
		ApprovalEventTypes.deviceNumber = deviceNumber;
	}

	public static String getImei() {
		return imei;
	}

	public static void setImei(String imei) {
		ApprovalEventTypes.imei = imei;
	}

	public static String getServiceNumber() {
		return serviceNumber;
	}

	public static void setServiceNumber(String serviceNumber) {
		ApprovalEventTypes.serviceNumber = serviceNumber;
	}

	public static int getBindingState() {
		return bindingState;
	}

	public static void setBindingState(int bindingState) {
		ApprovalEventTypes.bindingState = bindingState;
	}

	/**
	 * getIsBinding and setIsBinding read and write the same bindingState field as getBindingState
	 * and setBindingState, so the two pairs can be used interchangeably.
	 */
	public static int getIsBinding() {
		return bindingState;
	}

	public static void setIsBinding(int isBinding) {
		ApprovalEventTypes.bindingState = isBinding;
	}
}
