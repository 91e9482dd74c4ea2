package com.huawei.hmos.security.pki.sdk.api;

import com.google.gson.Gson;
import com.huawei.hmos.security.pki.sdk.entity.ReSignData;
import com.huawei.hmos.security.pki.sdk.entity.ReSignResponse;
import com.huawei.hmos.security.pki.sdk.error.ErrorType;
import com.huawei.hmos.security.pki.sdk.exception.SignException;
import com.huawei.hmos.security.pki.sdk.util.CertificateUtils;
import com.huawei.hmos.security.pki.sdk.util.StringUtils;

import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * 重签名服务
 *
 */
public class ResignSigner implements ISigner {
    private final RemoteServer remoteServer;

    /**
     * Both lists stay null until a getSignature call succeeds, and they are filled from the remote
     * response.
     */
    private List<X509Certificate> certificates;
    private List<X509CRL> crls;

    /**
     * 构造方法
     * @param remoteServer 远程服务接口
     */
    public ResignSigner(RemoteServer remoteServer) {
        this.remoteServer = remoteServer;
    }

    /**
     * 重签名数据
     * @param mData 数据
     * @param signAlg 签名算法
     * @param aps 签名算法参数
     * @return 签名内容
     */
    @Override
    public byte[] getSignature(byte[] mData, String signAlg, AlgorithmParameterSpec aps) throws SignException {
        // aps is not forwarded, and the remote service always receives null optional parameters
        // from here.
        String sigContent = remoteServer.getSignature(mData, signAlg, null);

        ReSignResponse reSignResponse;
        String[] certChain;
        // convert cert chain string to x509 objects
        try {
            // The response must follow the JSON format described on RemoteServer.getSignature.
            reSignResponse = new Gson().fromJson(sigContent, ReSignResponse.class);

            /*
             * get signature from base64 encoded data
             * use url safe method to decode.
             */
            ReSignData reSignData = reSignResponse.getData();
            if (reSignData == null) {
                throw new SignException(ErrorType.RUNTIME_ERR, "reSign Data is null");
            }
            certChain = reSignData.getCertChain();
            // signedData must be URL-safe base64, using '-' and '_'. A malformed string makes
            // decode throw IllegalArgumentException, which passes through unchanged.
            byte[] sign = Base64.getUrlDecoder().decode(reSignData.getSignedData());

            // The certificate list is replaced on every successful response.
            this.certificates = CertificateUtils.getCertListFromStringArr(certChain);

            // The response carries at most one CRL string, so the list built here has a single
            // element; a response without one leaves no CRL.
            this.crls = null;
            if (!StringUtils.isEmpty(reSignData.getCrl())) {
                this.crls = new ArrayList<>();
                this.crls.add(CertificateUtils.getCRLsFromStr(reSignData.getCrl()));
            }

            return sign;
        } catch (CertificateException e) {
            // Only certificate or CRL parsing failures map to CERTIFICATE_ERR.
            throw new SignException(ErrorType.CERTIFICATE_ERR, "Convert cert chain string to x509 object failed.", e);
        }
    }

    /**
     * 获取重签CRL
     * @return CRL列表
     */
    @Override
    public List<X509CRL> getCrls() {
        return this.crls;
    }

    /**
     * 获取重签证书链
     * @return 证书链
     */
    @Override
    public List<X509Certificate> getCertificates() {
        return this.certificates;
    }
}
