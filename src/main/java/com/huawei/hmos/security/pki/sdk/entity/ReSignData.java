/*
 * Read-only holder for the data part of a re-sign answer; with no setters, its fields stay null
 * until filled from outside, and the getters return the stored values as they are.
 */
package com.huawei.hmos.security.pki.sdk.entity;

/**
 * 重签名服务应答中的data：{"certChain":["cert1", ...], "crl":"crl", "signedData":"..."}
 *
 */
public class ReSignData {

    /**
     * PEM格式的证书链
     */
    private String[] certChain;

    /**
     * PEM格式的CRL，可为空
     */
    private String crl;

    /**
     * URL安全的base64编码的签名值
     */
    private String signedData;

    public String[] getCertChain() {
        return certChain;
    }

    public String getCrl() {
        return crl;
    }

    public String getSignedData() {
        return signedData;
    }
}
