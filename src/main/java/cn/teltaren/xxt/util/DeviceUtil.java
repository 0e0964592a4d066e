/*
 * Supplies the device identifier and a combined identifier-and-model string for statistics
 * reports.
 */
package cn.teltaren.xxt.util;

import android.content.Context;
import android.os.Build;

import app.core.lib.common.screen.AppVersionUtil;

/**
 * 设备标识与型号，用于统计上报。
 */
public class DeviceUtil {

	/** 设备标识（与请求中的 machineCode 相同） */
	public static String getDeviceId(Context context) {
		return AppVersionUtil.getMachineCode(context);
	}

	/** 设备标识与型号 */
	public static String getDeviceInfo(Context context) {
		// The id and Build.MODEL are joined with a vertical bar, giving "<id>|<model>".
		return getDeviceId(context) + "|" + Build.MODEL;
	}
}
