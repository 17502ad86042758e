package com.lordefen.smartinputintellij.service;

import com.lordefen.smartinputintellij.model.LogContent;
import com.lordefen.smartinputintellij.model.NotificationResult;

import java.util.List;

/**
 * 远程调用
 *
 */
public interface RemoteApi {
    /**
     * 同步授权
     */
    void syncAuthorization();

    /**
     * 同步日志
     *
     * @param logLevel 日志级别
     * @param logs     日志
     */
    void syncLog(String logLevel, List<LogContent> logs);

    /**
     * 查询通知消息
     *
     * @return 通知消息响应
     */
    NotificationResult queryNotification();
}
