/*
 * Lists the SDK's failure kinds, each pairing a numeric code with an English message that
 * SignException and VerifyException copy into their text. Codes are grouped by their hundreds
 * digit: 1xx for bad input, 2xx for file and directory work, 3xx for algorithms, certificates and
 * keystores, 4xx for verification, and 9xx for runtime errors. The COPY_PROFILE_ERR message is
 * built from SignatureConfig.PROFILE_FILE_LIST once, when the enum is first loaded.
 */
package com.huawei.hmos.security.pki.sdk.error;

import com.huawei.hmos.security.pki.sdk.entity.SignatureConfig;

/**
 * sdk错误定义
 *
 */
public enum ErrorType {
    // 错误码4xx 代表校验失败的错误
    // 错误码101 代表输入的参数错误
    PARAMETERS_ERR(101, "The input parameter is incorrect."),
    // 错误码201 代表删除旧的签名文件失败
    DEL_OLD_SIGNATURE_ERR(201, "Del directory .CodeSignature failed."),
    // 错误码202 创建签名目录失败
    MAKE_SIGNATURE_DIR_ERR(202, "Mkdir directory .CodeSignature failed."),
    // 错误码203 拷贝profile文件到sdk失败
    COPY_PROFILE_ERR(203, "Write " + SignatureConfig.PROFILE_FILE_LIST + " into SDK failed."),
    // 错误码204 表示文件/目录操作失败，报文件流失败,文件读写错误
    FILE_IO_ERR(204, "Operate file failed."),
    // 错误码301 代表无对应的算法命令
    ALGORITHM_ERR(301, "no such Algorithm."),
    // 错误码302 表示获取证书失败
    CERTIFICATE_ERR(302, "get certificate failed."),
    // 错误码303 表示获取keystore失败
    KEYSTORE_ERR(303, "get keystore failed."),
    // 错误码304 表示获取keystore中私钥对应的别名失败
    KEY_ALIAS_ERR(304, "get key alias failed."),
    // 错误码401 代表校验签名失败
    VERIFY_ERR(401, "verify signature failed."),
    // 错误码402 代表校验证书链失败
    VERIFY_CERTIFICATE_CHAIN_ERR(402, "verify certificate chain failed."),
    // 错误码403 代表文件摘要校验失败
    VERIFY_FILE_DIGEST_ERR(403, "verify file digest failed."),
    // 错误码404 代表校验可信来源失败
    VERIFY_TRUSTED_SOURCE_ERR(404, "verify trusted source failed."),
    // 错误码901,代表运行时错误
    RUNTIME_ERR(901, "Runtime err.");

    /**
     * Nothing here stops two constants from sharing a code, so a new constant needs an unused
     * number inside the range for its group.
     */
    private final int errCode;

    private final String errMessage;

    ErrorType(int errCode, String errMessage) {
        this.errCode = errCode;
        this.errMessage = errMessage;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMessage() {
        return errMessage;
    }
}
