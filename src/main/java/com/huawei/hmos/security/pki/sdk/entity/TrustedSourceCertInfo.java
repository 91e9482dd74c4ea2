/*
 * Describes a trust source by a root certificate, given either already parsed or as PEM text, plus
 * a list of CN strings. When only the PEM was set, checkTrustedSource must run before getRootCert
 * is relied on, because that method parses the PEM into rootCert.
 */
package com.huawei.hmos.security.pki.sdk.entity;

import com.huawei.hmos.security.pki.sdk.exception.ParamException;
import com.huawei.hmos.security.pki.sdk.util.SecurityUtil;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * 信任源信息
 *
 */
public class TrustedSourceCertInfo {

    /**
     * 证书PEM码
     */
    private String rootCertPem;

    /**
     * 证书CN列表
     */
    private List<String> certCN;

    private X509Certificate rootCert;

    public String getRootCertPem() {
        return rootCertPem;
    }

    public void setRootCertPem(String rootCertPem) {
        this.rootCertPem = rootCertPem;
    }

    public List<String> getCertCN() {
        return certCN;
    }

    public void setCertCN(List<String> certCN) {
        this.certCN = certCN;
    }

    public X509Certificate getRootCert() {
        return rootCert;
    }

    public void setRootCert(X509Certificate rootCert) {
        this.rootCert = rootCert;
    }

    /**
     * check信任源是否正常
     */
   public void checkTrustedSource() throws ParamException {
        // A rootCert that is already set wins and the PEM is never read, even when the two differ.
        // A parse failure leaves rootCert null and the thrown exception does not carry the
        // original cause.
        if (rootCert == null) {
           if (rootCertPem == null) {
               throw new ParamException("No root certificate");
           }
           try {
               rootCert = SecurityUtil.readCertificatesFromPem(rootCertPem);
           } catch (IOException | CertificateException e) {
               throw new ParamException("rootCertPem is not a X509 certificate.");
           }
        }
   }
}
