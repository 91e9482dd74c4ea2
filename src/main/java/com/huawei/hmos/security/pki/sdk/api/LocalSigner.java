/*
 * Produces a raw signature over a byte array with a private key held in memory, using a Bouncy
 * Castle provider for the requested algorithm. It also hands back the certificate list given at
 * construction, for the caller to attach next to the signature. It supplies no CRLs.
 */
package com.huawei.hmos.security.pki.sdk.api;

import com.huawei.hmos.security.pki.sdk.error.ErrorType;
import com.huawei.hmos.security.pki.sdk.exception.SignException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 * 可信签名接口实现类，使用私钥进行数据签名
 *
 */
public class LocalSigner implements ISigner {

    private final PrivateKey privateKey;
    private final List<X509Certificate> certificates;

    /**
     * 构造方法
     * @param privateKey 密钥
     * @param certificates x509证书
     */
    public LocalSigner(PrivateKey privateKey, List<X509Certificate> certificates) {
        this.privateKey = privateKey;
        this.certificates = certificates;
    }


    /**
     * 签名
     * @param mData 数据
     * @param signAlg 签名算法
     * @param aps 签名算法参数
     * @return 签名值
     */
    @Override
    public byte[] getSignature(byte[] mData, String signAlg, AlgorithmParameterSpec aps) throws SignException {
        // 设置pkcs7 digestAlgs
        try {
            ASN1EncodableVector digestAlgIds = new ASN1EncodableVector();
            // Resolves the algorithm name, for example SHA256withECDSA, to its identifier, and
            // from that identifier finds the matching digest identifier.
            AlgorithmIdentifier sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find(signAlg);
            AlgorithmIdentifier digestAlgId = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlgId);
            digestAlgIds.add(digestAlgId);

            // 设置pkcs7 signer
            Signature signature = Signature.getInstance(signAlg, new BouncyCastleProvider());
            signature.initSign(this.privateKey);
            // Parameters are applied after initSign and before any data is fed in; a null spec
            // keeps the algorithm's default parameters.
            if  (aps != null) {
                signature.setParameter(aps);
            }
            signature.update(mData);
            return signature.sign();
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException
                 | SignatureException exception) {
            // All checked JCA failures are reported as one algorithm error with the cause kept,
            // including an unknown name or a key that does not fit the algorithm.
            throw new SignException(ErrorType.ALGORITHM_ERR, exception);
        }
    }

    /**
     * 为签名附加CRL
     * @return CRL列表
     */
    @Override
    public List<X509CRL> getCrls() {
        // Always null, so a signature made here never carries a CRL.
        return null;
    }

    /**
     * 为签名附加证书
     * @return 证书列表
     */
    @Override
    public List<X509Certificate> getCertificates() {
        // Returns the same list reference that was passed to the constructor, not a copy.
        return this.certificates;
    }
}
