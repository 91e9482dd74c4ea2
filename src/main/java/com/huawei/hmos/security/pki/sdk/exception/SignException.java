/*
 * Checked exception for signing failures. Its message always begins "error code: N, error message:
 * M", taken from an ErrorType. The two overloads that take a message add a space and that detail
 * after it, and the cause is kept whenever one is given.
 */
package com.huawei.hmos.security.pki.sdk.exception;

import com.huawei.hmos.security.pki.sdk.error.ErrorType;

/**
 * 签名执行异常
 * 错误从101开始
 *
 */
public class SignException extends Exception {
    private static final long serialVersionUID = 2L;

    public SignException(ErrorType error, Throwable cause) {
        super("error code: " + error.getErrCode() + ", error message: " + error.getErrMessage(), cause);
    }

    public SignException(ErrorType error, String message) {
        super("error code: " + error.getErrCode() + ", error message: " + error.getErrMessage() + " " + message);
    }

    public SignException(ErrorType error, String message, Throwable cause) {
        super("error code: " + error.getErrCode() + ", error message: " + error.getErrMessage() + " " + message, cause);
    }
}
