/*
 * Loads a PKCS#12 key store once, in the constructor, and then answers alias lookups and returns
 * key pairs from that loaded store. Every failure is reported as SignException with KEYSTORE_ERR,
 * so a helper object exists only if loading succeeded.
 */
package com.huawei.hmos.security.pki.sdk.util;

import com.huawei.hmos.security.pki.sdk.error.ErrorType;
import com.huawei.hmos.security.pki.sdk.exception.SignException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * PKCS#12密钥库读取
 *
 */
public class KeyStoreHelper {
    private final KeyStore keyStore;

    /**
     * 构造方法，加载密钥库
     * @param keyStoreFile 密钥库文件路径
     * @param keyStorePwd 密钥库密码
     * @throws SignException 密钥库加载失败
     */
    public KeyStoreHelper(String keyStoreFile, char[] keyStorePwd) throws SignException {
        try (InputStream in = Files.newInputStream(Paths.get(keyStoreFile))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            // A wrong store password or a file that is not PKCS#12 fails here as IOException or
            // GeneralSecurityException, both caught below.
            store.load(in, keyStorePwd);
            this.keyStore = store;
        } catch (IOException | GeneralSecurityException e) {
            throw new SignException(ErrorType.KEYSTORE_ERR, "key store file: " + keyStoreFile, e);
        }
    }

    /**
     * 判断别名是否存在
     * @param alias 别名
     * @return 存在时返回true
     * @throws SignException 密钥库不可用
     */
    public boolean hasAlias(String alias) throws SignException {
        try {
            return keyStore.containsAlias(alias);
        } catch (KeyStoreException e) {
            throw new SignException(ErrorType.KEYSTORE_ERR, e);
        }
    }

    /**
     * 取别名对应的私钥及其证书的公钥
     * @param alias 别名
     * @param keyPwd 密钥密码
     * @return 密钥对，别名下没有私钥时为null
     * @throws SignException 密钥无法读取
     */
    public KeyPair loadKeyPair(String alias, char[] keyPwd) throws SignException {
        try {
            Key key = keyStore.getKey(alias, keyPwd);
            Certificate cert = keyStore.getCertificate(alias);
            // A missing alias, or an entry holding only a certificate, yields no private key, so
            // null is returned instead of throwing and callers must check for it.
            if (!(key instanceof PrivateKey) || cert == null) {
                return null;
            }
            // The public half comes from the alias's certificate, not from the private key, so the
            // pair matches only if the stored certificate belongs to that key.
            return new KeyPair(cert.getPublicKey(), (PrivateKey) key);
        } catch (GeneralSecurityException e) {
            throw new SignException(ErrorType.KEYSTORE_ERR, "load key of alias: " + alias, e);
        }
    }
}
