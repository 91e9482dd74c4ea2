package com.huawei.hmos.security.pki.sdk.api;

import com.huawei.hmos.security.pki.sdk.exception.SignException;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

/**
 * 可信签名接口
 *
 */
public interface ISigner {

    /**
     * 签名
     * @param mData 数据
     * @param signAlg 签名算法
     * @param aps 签名算法参数
     * @return 签名值 二进制byte[]
     */
    byte[] getSignature(byte[] mData, String signAlg, AlgorithmParameterSpec aps) throws SignException;

    /**
     * 为签名附加CRL
     * @return CRL列表
     */
    List<X509CRL> getCrls();

    /**
     * 为签名附加证书
     * @return 证书列表
     */
    List<X509Certificate> getCertificates();
}
