package cn.teltaren.xxt;

// 推送连接的状态查询接口，由 service.WatchService 实现
interface IWatch {
    List<String> getServerURL();
    boolean isAuthenticated();
    boolean isConnected();
    void renewWatch();
    void toggleWatch(boolean isOpen);
    String test();
}
