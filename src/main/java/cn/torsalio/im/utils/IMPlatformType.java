/*
 * Enum with a single constant, Android.
 */
package cn.torsalio.im.utils;

/**
 * clientId 中的平台
 */
public enum IMPlatformType {
	Android
}
