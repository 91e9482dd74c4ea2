/*
 * Outer wrapper of a re-sign answer; data stays null unless filled.
 */
package com.huawei.hmos.security.pki.sdk.entity;

/**
 * 重签名服务的应答：{"data":{...}}
 *
 */
public class ReSignResponse {

    private ReSignData data;

    public ReSignData getData() {
        return data;
    }
}
