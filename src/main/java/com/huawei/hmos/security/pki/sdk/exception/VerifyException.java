/*
 * Checked exception for verification failures. It builds its text from an ErrorType in the same
 * way SignException does, "error code: N, error message: M", then an optional space and detail,
 * and it keeps any cause that is passed in.
 */
package com.huawei.hmos.security.pki.sdk.exception;

import com.huawei.hmos.security.pki.sdk.error.ErrorType;

/**
 * 验签执行异常
 * 错误码从401开始
 *
 */
public class VerifyException extends Exception {
    private static final long serialVersionUID = 3L;

    public VerifyException(ErrorType error, Throwable cause) {
        super("error code: " + error.getErrCode() + ", error message: " + error.getErrMessage(), cause);
    }

    public VerifyException(ErrorType error, String message) {
        super("error code: " + error.getErrCode() + ", error message: " + error.getErrMessage() + " " + message);
    }

    public VerifyException(ErrorType error, String message, Throwable cause) {
        super("error code: " + error.getErrCode() + ", error message: " + error.getErrMessage() + " " + message, cause);
    }
}
