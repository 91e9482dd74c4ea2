/*
 * Checked exception carrying only a message, for failed parameter checks.
 */
package com.huawei.hmos.security.pki.sdk.exception;

/**
 * 参数校验异常
 * 调用方将其转换为错误码101
 *
 */
public class ParamException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParamException(String message) {
        super(message);
    }
}
