package com.huawei.hmos.security.pki.sdk.entity;

import java.io.File;

/**
 * 签名配置定义
 *
 */
public class SignatureConfig {

    /**
     * 签名过程中新增的无需签名文件的个数
     */
    public static final int UNSIGNED_FILE_NUM_IN_SDK = 2;

    /**
     * .CodeSignature目录
     */
    public static final String SIGNATURE_DIR = ".CodeSignature";

    /**
     * 待签名文件列表签名块的文件名
     */
    public static final String CODE_FILE_LIST = SIGNATURE_DIR + File.separator + "codeFileList";

    /**
     * 签名信息签名块的文件名
     */
    public static final String SIGNATURE_FILE_LIST = SIGNATURE_DIR + File.separator + "signature";

    /**
     * Profile信息签名块的文件名
     */
    public static final String PROFILE_FILE_LIST = SIGNATURE_DIR + File.separator + "profile";

}
