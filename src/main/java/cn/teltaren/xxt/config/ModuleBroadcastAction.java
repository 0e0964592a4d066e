/*
 * Builds broadcast action strings by prefixing the configured package name, read from ShareData
 * when the class initialises, so that configuration must be available before first use.
 */
package cn.teltaren.xxt.config;

public final class ModuleBroadcastAction {
    //模块化广播用的包名
    public static final String VERSION = ShareData.getInstance().getConfigRead().getPkName().trim() + ".";
    //广播停止下载服务
    public static final String STOPSERVICE = VERSION + "cn.teltaren.xxt.stop.downloadservice";
    //广播停止统计（退出登录时）
    public static final String STOPTONGJI = VERSION + "cn.teltaren.xxt.stop.tongji";
}
