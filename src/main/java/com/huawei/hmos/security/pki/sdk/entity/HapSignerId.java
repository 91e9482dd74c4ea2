/*
 * Wraps a Bouncy Castle SignerId so it can serve as a certificate selector, passing every match on
 * to it. The constructor rejects a null id, so match never sees one.
 */
package com.huawei.hmos.security.pki.sdk.entity;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.util.Selector;

/**
 * 签名证书匹配类
 *
 */
public class HapSignerId implements Selector<X509CertificateHolder>, Cloneable {

    private final SignerId signerId;

    /**
     * 构造函数
     * @param signerId 证书属性
     */
    public HapSignerId(SignerId signerId) {
        if (signerId == null) {
            throw new IllegalArgumentException("signerId is null");
        }
        this.signerId = signerId;
    }

    @Override
    public boolean match(X509CertificateHolder x509CertificateHolder) {
        return signerId.match(x509CertificateHolder);
    }

    @Override
    public Object clone() {
        // A clone that is itself a SignerId is wrapped again, so the copy selects the same
        // certificates as this one.
        Object copy = signerId.clone();
        if (copy instanceof SignerId) {
            return new HapSignerId((SignerId) copy);
        }
        if (copy == null) {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                // ignore
            }
            return new Object();
        }
        return copy;
    }
}
