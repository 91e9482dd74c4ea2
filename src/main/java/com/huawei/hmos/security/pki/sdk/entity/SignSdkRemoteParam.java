/*
 * Configures signing through an external plugin: the plugin path is required, a signing
 * certificate file is optional, and extra plugin options travel in a map. checkParams adds these
 * checks after the shared ones.
 */
package com.huawei.hmos.security.pki.sdk.entity;

import com.huawei.hmos.security.pki.sdk.exception.ParamException;
import com.huawei.hmos.security.pki.sdk.util.FileUtil;

import java.util.Map;

/**
 * 远程签名参数配置
 *
 */
public class SignSdkRemoteParam extends SignParamBase {

    /**
     * 签名证书的存储文件路径
     */
    private String signCertFile;

    /**
     * 远程签名插件路径
     */
    private String remoteSignPluginPath;

    /**
     * 远程服务签名插件所需要的可选参数
     */
    private Map<String, Object> optionalParams;

    @Override
    public void checkParams() throws ParamException {
        super.checkParams();
        // Unlike the local mode, the certificate file may be absent; only a path that is given
        // must pass FileUtil.isFilePath.
        if (signCertFile != null && !FileUtil.isFilePath(signCertFile)) {
            throw new ParamException("signCertFile is not a real file path.");
        }
        if (!FileUtil.isFilePath(remoteSignPluginPath)) {
            throw new ParamException("remoteSignPluginPath is null or not a real file path.");
        }
    }

    public String getSignCertFile() {
        return signCertFile;
    }

    public void setSignCertFile(String signCertFile) {
        this.signCertFile = signCertFile;
    }

    public String getRemoteSignPluginPath() {
        return remoteSignPluginPath;
    }

    public void setRemoteSignPluginPath(String remoteSignPluginPath) {
        this.remoteSignPluginPath = remoteSignPluginPath;
    }

    public Map<String, Object> getOptionalParams() {
        return optionalParams;
    }

    public void setOptionalParams(Map<String, Object> optionalParams) {
        this.optionalParams = optionalParams;
        // Writes the certificate path into the caller's own map under appCertFile. For that entry
        // to appear, setSignCertFile must be called before this setter, and the map must be
        // non-null whenever a certificate path is already set.
        if (this.signCertFile != null) {
            optionalParams.put("appCertFile", signCertFile);
        }
    }

}
