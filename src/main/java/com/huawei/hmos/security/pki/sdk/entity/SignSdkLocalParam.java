/*
 * Adds the key store settings needed to sign with a local key: the store path and password, the
 * alias and password of the key inside it, and the signing certificate file. checkParams runs the
 * shared checks first. It then requires an alias and requires both the certificate file and the
 * key store file to pass FileUtil.isFilePath.
 */
package com.huawei.hmos.security.pki.sdk.entity;

import com.huawei.hmos.security.pki.sdk.exception.ParamException;
import com.huawei.hmos.security.pki.sdk.util.FileUtil;

/**
 * 本地签名参数
 *
 */
public class SignSdkLocalParam extends SignParamBase {

    /**
     * 密钥别名, 用于从keyStore中获取签名的密钥
     */
    private String keyAlias;

    /**
     * 密钥密码
     */
    private char[] keyPwd;

    /**
     * 签名证书的存储文件路径
     */
    private String signCertFile;

    /**
     * 密钥库文件路径
     */
    private String keyStoreFile;

    /**
     * 密钥库密码
     */
    private char[] keyStorePwd;

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    /**
     * Returns the stored array itself, so clearing it after use also clears what this object
     * holds.
     */
    public char[] getKeyPwd() {
        return keyPwd;
    }

    public void setKeyPwd(char[] keyPwd) {
        this.keyPwd = keyPwd;
    }

    public String getSignCertFile() {
        return signCertFile;
    }

    public void setSignCertFile(String signCertFile) {
        this.signCertFile = signCertFile;
    }

    public String getKeyStoreFile() {
        return keyStoreFile;
    }

    public void setKeyStoreFile(String keyStoreFile) {
        this.keyStoreFile = keyStoreFile;
    }

    public char[] getKeyStorePwd() {
        return keyStorePwd;
    }

    public void setKeyStorePwd(char[] keyStorePwd) {
        this.keyStorePwd = keyStorePwd;
    }

    @Override
    public void checkParams() throws ParamException {
        super.checkParams();

        // Only the alias is required here; neither password is checked, so both may still be null
        // after validation passes.
        if (keyAlias == null) {
            throw new ParamException("keyAlias is null");
        }
        if (!FileUtil.isFilePath(signCertFile)) {
            throw new ParamException("signCertFile is null or not a real file path.");
        }
        if (!FileUtil.isFilePath(keyStoreFile)) {
            throw new ParamException("keyStoreFile is null or not a real file path.");
        }
    }
}
