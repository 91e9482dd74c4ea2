/*
 * Pairs a trust anchor with a list of further certificates in a mutable holder; both fields can be
 * replaced after construction and are stored without copying or null checks.
 */
package com.huawei.hmos.security.pki.sdk.entity;

import java.security.cert.Certificate;
import java.security.cert.TrustAnchor;
import java.util.List;

/**
 * 信任源信息合集
 *
 */
public class TrustedCertInfo {
    private TrustAnchor trustAnchor;
    /**
     * The wildcard type lets any list of a Certificate subtype, such as List<X509Certificate>, be
     * stored here, while items read from it are typed as Certificate.
     */
    private List<? extends Certificate> certificates;

    public TrustedCertInfo(TrustAnchor trustAnchor, List<? extends Certificate> certificates) {
        this.trustAnchor = trustAnchor;
        this.certificates = certificates;
    }

    public TrustAnchor getTrustAnchor() {
        return trustAnchor;
    }

    public void setTrustAnchor(TrustAnchor trustAnchor) {
        this.trustAnchor = trustAnchor;
    }

    public List<? extends Certificate> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<? extends Certificate> certificates) {
        this.certificates = certificates;
    }
}
