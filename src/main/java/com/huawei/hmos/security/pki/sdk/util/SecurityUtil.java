/*
 * Parses the first PEM object of a string with Bouncy Castle and converts it into a JDK
 * X509Certificate.
 */
package com.huawei.hmos.security.pki.sdk.util;

import java.io.IOException;
import java.io.StringReader;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMParser;

/**
 * 安全相关工具类
 *
 */
public class SecurityUtil {
    private SecurityUtil() {
    }

    /**
     * 从PEM字符串读取一个X.509证书
     * @param pem PEM字符串
     * @return 证书
     * @throws IOException PEM读取失败
     * @throws CertificateException 内容不是证书
     */
    public static X509Certificate readCertificatesFromPem(String pem) throws IOException, CertificateException {
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            Object object = parser.readObject();
            // Only the first object is read; a key, a CRL or any other object fails here, and so
            // does text with no PEM object, for which the parser returns null.
            if (!(object instanceof X509CertificateHolder)) {
                throw new CertificateException("PEM content is not a certificate.");
            }
            return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) object);
        }
    }
}
