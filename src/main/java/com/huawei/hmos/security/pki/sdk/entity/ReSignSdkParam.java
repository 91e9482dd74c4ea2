/*
 * Parameters for re-signing through a RemoteServer; validation runs the shared checks first and
 * then requires the server to be set.
 */
package com.huawei.hmos.security.pki.sdk.entity;

import com.huawei.hmos.security.pki.sdk.api.RemoteServer;
import com.huawei.hmos.security.pki.sdk.exception.ParamException;

/**
 * 重签名服务参数配置
 *
 */
public class ReSignSdkParam extends SignParamBase {

    private RemoteServer remoteServer;

    public RemoteServer getRemoteServer() {
        return remoteServer;
    }

    public void setRemoteServer(RemoteServer remoteServer) {
        this.remoteServer = remoteServer;
    }

    /**
     * 公参检查
     * @throws ParamException 参数异常
     */
    @Override
    public void checkParams() throws ParamException {
        super.checkParams();
        // Checked last, so a bad path or algorithm is reported before a missing server.
        if (remoteServer == null) {
            throw new ParamException("remoteServer is null");
        }
    }
}
