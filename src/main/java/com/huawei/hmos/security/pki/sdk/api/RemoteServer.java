package com.huawei.hmos.security.pki.sdk.api;

import java.util.Map;

/**
 * 远程服务签名插件接口类
 *
 */
public interface RemoteServer {
    /**
     * 远程服务接口签名
     * @param digestStr 摘要
     * @param signAlg 签名算法
     * @param optionalParams 可选参数
     * @return 签名内容和证书, 使用以下格式：
     * {"data":{"certChain":["cert1", "cert2", "cert3"], "crl":"crl", "signedData":"signedData"}}
     * <br>其中签名内容需要使用base64编码
     */
    String getSignature(byte[] digestStr, String signAlg, Map<String, Object> optionalParams);
}
