/*
 * Kinds of signing input; DIR, with code 0, is the only value defined.
 */
package com.huawei.hmos.security.pki.sdk.entity;

/**
 * 待签名文件的类型
 *
 */
public enum InFileForm {
    DIR(0);

    private final int type;

    InFileForm(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
