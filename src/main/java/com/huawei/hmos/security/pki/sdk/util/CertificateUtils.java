/*
 * Turns PEM certificates and CRLs, from a file or from strings, into X.509 objects, and orders
 * certificates by issuer links. Reading from a file reports failures as SignException with
 * CERTIFICATE_ERR, while the string parsers throw CertificateException and leave any mapping to
 * callers. getCertificateChain and sortCertificateChain both build on chainFrom, which walks from
 * a certificate to the one whose subject equals its issuer; sortCertificateChain first picks a
 * leaf with isLeaf. The class holds no state and every method is static.
 */
package com.huawei.hmos.security.pki.sdk.util;

import com.huawei.hmos.security.pki.sdk.error.ErrorType;
import com.huawei.hmos.security.pki.sdk.exception.SignException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * 证书工具类
 *
 */
public class CertificateUtils {
    private static final String X509 = "X.509";

    private CertificateUtils() {
    }

    /**
     * 按文件中的顺序读取PEM文件中的全部证书
     * @param certFile 证书文件路径
     * @return 证书列表
     * @throws SignException 读取或解析失败，或文件中没有证书
     */
    public static List<X509Certificate> getCertListFromFile(String certFile) throws SignException {
        List<X509Certificate> certList = new ArrayList<>();
        try (InputStream in = Files.newInputStream(Paths.get(certFile))) {
            // generateCertificates returns the certificates in file order, and an X.509 factory
            // yields X509Certificate objects, so the cast holds.
            for (Certificate cert : CertificateFactory.getInstance(X509).generateCertificates(in)) {
                certList.add((X509Certificate) cert);
            }
        } catch (IOException | CertificateException e) {
            throw new SignException(ErrorType.CERTIFICATE_ERR, "cert file path: " + certFile, e);
        }
        // Input with no certificate can parse without error into an empty collection, so emptiness
        // is rejected separately.
        if (certList.isEmpty()) {
            throw new SignException(ErrorType.CERTIFICATE_ERR, "no certificate in " + certFile);
        }
        return certList;
    }

    /**
     * 将PEM字符串数组转换为证书列表
     * @param certs PEM格式的证书
     * @return 证书列表
     * @throws CertificateException 解析失败
     */
    public static List<X509Certificate> getCertListFromStringArr(String[] certs) throws CertificateException {
        // A null array fails like a parse error, so callers handle one exception type; an empty
        // array gives an empty list.
        if (certs == null) {
            throw new CertificateException("cert chain is null");
        }
        CertificateFactory factory = CertificateFactory.getInstance(X509);
        List<X509Certificate> certList = new ArrayList<>();
        for (String cert : certs) {
            // generateCertificate reads only the first certificate of each string, so each element
            // should hold one PEM certificate; array order is kept.
            certList.add((X509Certificate) factory.generateCertificate(toStream(cert)));
        }
        return certList;
    }

    /**
     * 将PEM字符串转换为CRL
     * @param crl PEM格式的CRL
     * @return CRL
     * @throws CertificateException 解析失败
     */
    public static X509CRL getCRLsFromStr(String crl) throws CertificateException {
        try {
            // A null string fails in toStream, and a CRLException is rewrapped so this method
            // throws only CertificateException.
            return (X509CRL) CertificateFactory.getInstance(X509).generateCRL(toStream(crl));
        } catch (CRLException e) {
            throw new CertificateException("Convert crl string to x509 object failed.", e);
        }
    }

    private static InputStream toStream(String pem) throws CertificateException {
        if (pem == null) {
            throw new CertificateException("pem is null");
        }
        return new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 从签发者和序列号确定的证书起，沿签发关系向上取证书链，最后一个为顶层证书
     * @param certificates 证书
     * @param issuer 签发者
     * @param serial 证书序列号
     * @return 证书链，找不到该证书时为空
     */
    public static List<X509Certificate> getCertificateChain(List<X509Certificate> certificates,
                                                            X500Principal issuer, BigInteger serial) {
        // Both issuer and serial must match, since a serial is only unique per issuer; the first
        // match in list order starts the chain, and no match gives an empty list.
        for (X509Certificate cert : certificates) {
            if (cert.getIssuerX500Principal().equals(issuer) && cert.getSerialNumber().equals(serial)) {
                return chainFrom(cert, certificates);
            }
        }
        return new ArrayList<>();
    }

    /**
     * 原地排序证书链：叶子证书在前，每个证书后面是其签发者
     * @param certificates 证书链
     */
    public static void sortCertificateChain(List<X509Certificate> certificates) {
        // Example with [root, leaf, mid]: root is not a leaf because mid names it as issuer, leaf
        // is, so chainFrom gives [leaf, mid, root] and the list is rewritten in that order.
        for (X509Certificate cert : certificates) {
            if (isLeaf(cert, certificates)) {
                List<X509Certificate> sorted = chainFrom(cert, certificates);
                // Certificates not reached from the leaf follow the chain in their original order;
                // one equal to a certificate already placed is not added again, so duplicates are
                // dropped.
                for (X509Certificate other : certificates) {
                    if (!sorted.contains(other)) {
                        sorted.add(other);
                    }
                }
                certificates.clear();
                certificates.addAll(sorted);
                // Only the first leaf found is used; an empty list is left unchanged.
                return;
            }
        }
    }

    /**
     * A leaf is a certificate no other entry names as issuer; the reference check stops a
     * self-signed certificate from ruling itself out, so a lone self-signed certificate counts as
     * a leaf.
     */
    private static boolean isLeaf(X509Certificate cert, List<X509Certificate> certificates) {
        for (X509Certificate other : certificates) {
            if (other != cert && other.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
                return false;
            }
        }
        return true;
    }

    private static List<X509Certificate> chainFrom(X509Certificate leaf, List<X509Certificate> certificates) {
        List<X509Certificate> chain = new ArrayList<>();
        X509Certificate current = leaf;
        // Each pass appends the current certificate and searches for its issuer; the walk ends
        // when none is found.
        while (current != null) {
            chain.add(current);
            X500Principal issuer = current.getIssuerX500Principal();
            // Reset before the search so that a missing issuer ends the loop.
            current = null;
            for (X509Certificate candidate : certificates) {
                // Skipping certificates already in the chain stops a self-signed root, whose
                // issuer is its own subject, from being appended forever, and also breaks loops
                // between certificates that name each other.
                if (!chain.contains(candidate) && candidate.getSubjectX500Principal().equals(issuer)) {
                    current = candidate;
                    break;
                }
            }
        }
        return chain;
    }
}
