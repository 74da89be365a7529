package com.privilin.hmcp.listeners;

/**
 * Hmcp UI 回调监听
 */
public interface HmcpUIListener {
    /**
     * 排队状态
     */
    void HmcpPlayerStatus(String status);

    /**
     * 切换状态
     */
    void onSceneChanged(String sceneId);

    /**
     * 退出排队
     */
    void onExitQueue();

    /**
     * 返回当前云服务状态
     * @param status 具体取值如下：
     * -3:云服务被手动关闭; -2:云服务状态更新失败; -1:云服务异常; 0:未初始化; 1:正在创建session;
     * 2:可用; 3:正在删除session; 4:资源未分配; 5:资源创建中; 7:创建成功，等待连接; 8:下载镜像中;
     * 9:等待session清除; 10:session丢失; 11:等待session下线; 12:等待session上线; 13:退出
     */
    void CloudServiceState(int status);
}
