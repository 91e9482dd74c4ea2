/*
 * Checks a signed SDK directory: it verifies the CMS/PKCS#7 signature file, confirms that the
 * signed content matches the codeFileList file byte for byte, and checks the digest of each listed
 * file. The signed content is JSON parsed with Gson. Signer certificate chains are built and
 * validated with the JDK PKIX APIs at the signing time, with revocation checks off. Anchors come
 * either from the caller's trusted sources, with per-level subject checks, or from the SDK's own
 * top certificate. Every failure is reported as a VerifyException carrying an ErrorType.
 */
package com.huawei.hmos.security.pki.sdk.verify;

import com.google.gson.Gson;
import com.huawei.hmos.security.pki.sdk.entity.CodeFileList;
import com.huawei.hmos.security.pki.sdk.entity.FileDigestInfo;
import com.huawei.hmos.security.pki.sdk.entity.HapSignerId;
import com.huawei.hmos.security.pki.sdk.entity.SignatureConfig;
import com.huawei.hmos.security.pki.sdk.entity.TrustedCertInfo;
import com.huawei.hmos.security.pki.sdk.entity.TrustedSourceCertInfo;
import com.huawei.hmos.security.pki.sdk.error.ErrorType;
import com.huawei.hmos.security.pki.sdk.exception.ParamException;
import com.huawei.hmos.security.pki.sdk.exception.VerifyException;
import com.huawei.hmos.security.pki.sdk.util.CertificateUtils;
import com.huawei.hmos.security.pki.sdk.util.FileUtil;
import com.huawei.hmos.security.pki.sdk.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathBuilderResult;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;

/**
 * Has no instance fields, so separate calls on one instance share nothing except the static
 * logger.
 */
public class SdkVerifier {
    private static final Logger LOGGER = LogManager.getLogger(SdkVerifier.class);
    
    /**
     * 仅验签证书完整性
     * 1.验证签名
     * 2.解析证书链并写入文件outCertPath指定的路径
     * 3.校验codeFileList中针对各文件的摘要与签名文件中是否一致
     *
     * @param sdkPath sdk路径，不能为空
     * @param outCertPath 证书链输出路径，不能为空
     * @return profile的绝对路径，如无profile返回空字符串
     * @throws VerifyException 证书链校验失败或文件摘要校验失败抛出异常 [包括：传入非法参数、输入文件丢失等等]
     */
    public String verifySdkIntegrity(String sdkPath, String outCertPath) throws VerifyException {
        try {
            checkSdkDirPath(sdkPath);
            if (StringUtils.isEmpty(outCertPath)) {
                throw new ParamException("outCertPath is null");
            }
            // A null trustedSources selects self-anchored mode, in which each signer chain is
            // validated against its own top certificate. The chain is also written as PEM to
            // outCertPath.
            return verifySdk(sdkPath, outCertPath, null);
        } catch (ParamException e) {
            // Bad arguments become PARAMETERS_ERR. VerifyException from the inner checks passes
            // through unchanged.
            throw new VerifyException(ErrorType.PARAMETERS_ERR, e.getMessage(), e);
        } catch (RuntimeException e) {
            // Catches unchecked failures from the inner steps, such as a Gson JsonSyntaxException
            // on malformed signed JSON, and reports them as RUNTIME_ERR.
            LOGGER.error("verifySdkIntegrity runtime error: " + e.getMessage(), e);
            throw new VerifyException(ErrorType.RUNTIME_ERR, e);
        }
    }

    /**
     * 验签+文件摘要+可信证书校验
     * 1.验证签名
     * 2.校验证书链签名，并判断可信根证书是否满足入参的trustedSources中
     * 3.校验codeFileList中针对各文件的摘要与签名文件中是否一致
     *
     * @param sdkPath sdk路径，不能为空
     * @param trustedSources 针对目标sdk值得信任的不同来源证书，若不为空，
     *     则应用仅可信任其中的sdk,非其中sdk将抛出异常
     * @return profile的绝对路径，如无profile返回空字符串
     * @throws VerifyException 证书链校验失败或文件摘要校验失败抛出异常 [包括：传入非法参数、输入文件丢失等等]
     */
    public String verifySdk(String sdkPath, List<TrustedSourceCertInfo> trustedSources) throws VerifyException {
        try {
            checkSdkDirPath(sdkPath);
            // Rejects a null list and runs each entry's own checkTrustedSource. An empty list
            // passes, and verifyPkcs7 then falls back to self-anchored chain checks.
            checkTrustedSources(trustedSources);
            // No output path is given here, so writeCertificate writes nothing.
            return verifySdk(sdkPath, null, trustedSources);
        } catch (ParamException e) {
            throw new VerifyException(ErrorType.PARAMETERS_ERR, e.getMessage(), e);
        } catch (RuntimeException e) {
            LOGGER.error("verifySdkIntegrity runtime error: " + e.getMessage(), e);
            throw new VerifyException(ErrorType.RUNTIME_ERR, e);
        }
    }

    private String verifySdk(String sdkPath, String outCertPath,
                             List<TrustedSourceCertInfo> trustedSources) throws VerifyException {
        File signatureFile = new File(sdkPath + File.separator + SignatureConfig.SIGNATURE_FILE_LIST);
        File codeFileList = new File(sdkPath + File.separator + SignatureConfig.CODE_FILE_LIST);
        // The signature file and codeFileList must both exist as regular files before anything is
        // read.
        if (!signatureFile.isFile() || !codeFileList.isFile()) {
            throw new VerifyException(ErrorType.VERIFY_ERR, "can not find signature");
        }

        try {
            byte[] p7b = FileUtil.readFileToByteArray(signatureFile);
            // Returns the signed content only after the signature and chain checks pass. It is the
            // signed copy of codeFileList.
            byte[] codeFileListData = verifyPkcs7(p7b, outCertPath, trustedSources);
            byte[] codeFileData = FileUtil.readFileToByteArray(codeFileList);

            // The codeFileList on disk must equal the signed content exactly; even a whitespace
            // difference fails.
            if (!Arrays.equals(codeFileData, codeFileListData)) {
                throw new VerifyException(ErrorType.VERIFY_ERR, "codeFileList is not equals to signature");
            }

            // The digest check parses the signed bytes, not the file on disk, although the two
            // were just shown to be equal.
            verifyDigest(sdkPath, signatureFile, codeFileList, codeFileListData);

            File profile = new File(sdkPath + File.separator + SignatureConfig.PROFILE_FILE_LIST);
            // Returns the canonical path when the profile file exists, or an empty string when it
            // does not.
            return profile.isFile() ? profile.getCanonicalPath() : "";
        } catch (IOException e) {
            // IOException from either file read or from getCanonicalPath ends up here.
            throw new VerifyException(ErrorType.FILE_IO_ERR, "Read code file or signature file failed.", e);
        }
    }

    /**
     * Confirms that the files in the SDK directory and the entries of the signed list match in
     * count and that every listed file has the recorded digest.
     */
    private void verifyDigest(String sdkPath, File signatureFile, File codeFileListFile, byte[] codeFileData)
            throws VerifyException {
        List<File> fileList;
        try {
            fileList = FileUtil.getFileList(new File(sdkPath));
        } catch (IOException e) {
            throw new VerifyException(ErrorType.VERIFY_ERR, "Get file list of sdk failed.", e);
        }

        // 至少应包含签名文件和codeFileList文件
        if (fileList.size() < SignatureConfig.UNSIGNED_FILE_NUM_IN_SDK) {
            throw new VerifyException(ErrorType.VERIFY_ERR, "Invalid sdk, codeFileList is not equals to signature");
        }
        // 删除不需要验签的文件的信息
        delUnSignedFileFromFileList(fileList, signatureFile);
        delUnSignedFileFromFileList(fileList, codeFileListFile);

        String json = new String(codeFileData, StandardCharsets.UTF_8);
        Gson gson = new Gson();
        // The file entries and the digest algorithm name both come from the signed JSON.
        CodeFileList codeFile = gson.fromJson(json, CodeFileList.class);
        List<FileDigestInfo> fdList = codeFile.getFileInfo().getFileList();
        // Example: a directory holding the signature file, codeFileList and three other files
        // leaves three after removal, so the signed list must have exactly three entries.
        if (fileList.size() != fdList.size()) {
            throw new VerifyException(ErrorType.VERIFY_FILE_DIGEST_ERR,
                    "The number of current files is not equal to the number of signature files.");
        }
        String digestAlg = codeFile.getFileInfo().getDigestAlg();
        for (FileDigestInfo fd : fdList) {
            // Each entry name is converted by FileUtil.unixPathToSystemPath and resolved under
            // sdkPath.
            File file = new File(sdkPath + File.separator + FileUtil.unixPathToSystemPath(fd.getFileName()));
            if (!file.isFile()) {
                throw new VerifyException(ErrorType.VERIFY_FILE_DIGEST_ERR, file.getName() + " is not a file.");
            }
            // contains relies on File.equals, which compares path strings. A match therefore needs
            // the same path form that FileUtil.getFileList produced.
            if (!fileList.contains(file)) {
                throw new VerifyException(ErrorType.VERIFY_FILE_DIGEST_ERR, file.getName() + " is not signed.");
            }
            String digestBase64;
            try {
                // The digest is recomputed with the algorithm named in the signed list and
                // compared with the stored value by exact string equality.
                digestBase64 = FileUtil.generateFileDigest(file, digestAlg);
                if (!fd.getDigest().equals(digestBase64)) {
                    throw new VerifyException(ErrorType.VERIFY_FILE_DIGEST_ERR,
                            "Verify " + file.getName() + " digest failed.");
                }
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new VerifyException(ErrorType.VERIFY_FILE_DIGEST_ERR,
                        "Get " + file.getName() + " digest error.", e);
            }
        }
    }

    private void checkTrustedSources(List<TrustedSourceCertInfo> trustedSources) throws ParamException {
        if (trustedSources == null) {
            throw new ParamException("trustedSources is null");
        }
        for (TrustedSourceCertInfo trustedSource : trustedSources) {
            trustedSource.checkTrustedSource();
        }
    }

    /**
     * 检查sdk目录路径合法性
     *
     * @param sdkPath sdk路径
     * @throws ParamException 输入参数非法时抛出异常
     */
    private void checkSdkDirPath(String sdkPath) throws ParamException {
        // The path must be accepted by FileUtil.isDirectoryPath; otherwise a ParamException is
        // thrown and the caller turns it into PARAMETERS_ERR.
        if (!FileUtil.isDirectoryPath(sdkPath)) {
            throw new ParamException("sdkPath is null or not a real sdk Path");
        }
    }

    /**
     * 删除不需要验签的文件的信息
     * 1. codeFileList文件不需要验签
     * 2. signatureList文件不需要验签
     *
     * @param currentFileList 当前sdk目录下的文件列表
     * @param unSignedFile 当前sdk目录下的某个文件
     */
    private void delUnSignedFileFromFileList(List<File> currentFileList, File unSignedFile) {
        // Removes only the first entry equal to unSignedFile. The break right after remove stops
        // the index loop before it could skip the element that shifts into slot i.
        for (int i = 0; i < currentFileList.size(); i++) {
            File file = currentFileList.get(i);
            if (file.equals(unSignedFile)) {
                currentFileList.remove(i);
                break;
            }
        }
    }

    /**
     * 校验PKCS7签名及证书链
     *
     * @param p7b CMS message syntax in ASN
     * @param outCertChainPath 在验签名操作的同时，如果此参数非空，则将证书链写到输出
     * @param trustedSources 认可的可信来源证书
     * @return 签名内容
     * @throws VerifyException verify exception.
     */
    private byte[] verifyPkcs7(byte[] p7b, String outCertChainPath,
                               List<TrustedSourceCertInfo> trustedSources) throws VerifyException {
        // The CMS signatures are verified first, so the chain checks below work on a message whose
        // signers already verified.
        CMSSignedData cmsSignedData = verifyPkcs7(p7b);
        try {
            // Holds every certificate embedded in the CMS message, not only the signer's chain.
            List<X509Certificate> certificates = certStoreToCertList(cmsSignedData.getCertificates());
            // Runs before any chain check, so the PEM file is written even if a chain check below
            // fails.
            writeCertificate(outCertChainPath, certificates);
            SignerInformationStore signerInfos = cmsSignedData.getSignerInfos();
            Collection<SignerInformation> signers = signerInfos.getSigners();
            for (SignerInformation signer : signers) {
                SignerId sid = signer.getSID();
                // The signing time from the signed attributes, or the current time, becomes the
                // PKIX validation date.
                Date signTime = getSignTime(signer);
                X500Principal issuer = new X500Principal(sid.getIssuer().getEncoded());
                if (trustedSources == null || trustedSources.isEmpty()) {
                    // 如果没有指定可信来源证书，则针对sdk自身的证书链校验
                    List<X509Certificate> pkcs7Roots = new ArrayList<>();
                    List<X509Certificate> certChain = CertificateUtils.getCertificateChain(certificates,
                            issuer, sid.getSerialNumber());
                    // In self-anchored mode the last certificate of the chain from
                    // CertificateUtils.getCertificateChain is the only trust anchor.
                    pkcs7Roots.add(certChain.get(certChain.size() - 1));
                    verifyCertChain(certificates, issuer, sid.getSerialNumber(), pkcs7Roots, signTime);
                } else {
                    // 若指定了可信来源证书，则使用其根证书和sdk包内携带的证书进行校验
                    TrustedCertInfo verifyRet = verifyCertChain(certificates, issuer, sid.getSerialNumber(),
                            getRootsFromTrustedSourceCertInfos(trustedSources), signTime);
                    checkTrustedSource(trustedSources, verifyRet);
                }
            }
        } catch (IOException e) {
            // Only writeCertificate throws IOException in this block.
            throw new VerifyException(ErrorType.FILE_IO_ERR, "write certificate chain failed," +
                    " path is " + outCertChainPath);
        } catch (CertificateException e) {
            throw new VerifyException(ErrorType.VERIFY_ERR, "Get certificates from cmsSignedData failed.");
        }
        Object content = cmsSignedData.getSignedContent().getContent();
        // The signed content must be present inside the message as a byte array; otherwise
        // verification fails.
        if (!(content instanceof byte[])) {
            throw new VerifyException(ErrorType.VERIFY_ERR, "Check profile failed, profile content is not byte array.");
        }
        return (byte[]) content;
    }

    /**
     * 判断证书链是否由可信的源签发
     * 1)确定sdk对应的可信来源证书
     * 2)判断可信证书与sdk携带的证书链是否一致
     * 3)若与可信证书一致，且信任其根节点，则认为证书可信
     *
     * @param trustedSourceCertInfos 用户可信来源证书
     * @param trustedCertInfo 证书链
     * @throws VerifyException 校验异常
     * @throws CertificateEncodingException 证书编码异常
     */
    private void checkTrustedSource(List<TrustedSourceCertInfo> trustedSourceCertInfos,
                                    TrustedCertInfo trustedCertInfo)
            throws VerifyException, CertificateEncodingException {
        // 查找到对应sdk的root用于比较
        TrustedSourceCertInfo sdkRoot = null;
        for (TrustedSourceCertInfo trustedSourceCertInfo : trustedSourceCertInfos) {
            // The root certificate is compared with the anchor's certificate. If several sources
            // match, the last one in the list is used.
            if (trustedSourceCertInfo.getRootCert().equals(trustedCertInfo.getTrustAnchor().getTrustedCert())) {
                sdkRoot = trustedSourceCertInfo;
            }
        }
        // 未找到sdk对应的root证书
        if (sdkRoot == null) {
            throw new VerifyException(ErrorType.VERIFY_TRUSTED_SOURCE_ERR, "Sdk is not signed by trusted source.");
        }
        List<X509Certificate> certChain = new ArrayList<>();
        // The certificates come from the PKIX path built in verifyCertChain, and each one must be
        // X.509.
        for (Certificate cert : trustedCertInfo.getCertificates()) {
            if (!(cert instanceof X509Certificate)) {
                throw new VerifyException(ErrorType.VERIFY_TRUSTED_SOURCE_ERR, "Trusted cert is not X509 type.");
            }
            certChain.add((X509Certificate) cert);
        }
        List<String> trustedCertChainCN = sdkRoot.getCertCN();
        // After sorting, the code treats index 0 as the signing certificate and the last index as
        // the top of the chain.
        CertificateUtils.sortCertificateChain(certChain);
        X509Certificate rootCert = certChain.get(certChain.size() - 1);
        // A PKIX path normally leaves out the anchor, so the top certificate counts as a root only
        // when it is self-signed. Example: a path of leaf, intermediate and self-signed root gives
        // 3 - 1 = 2, which must equal the number of configured CNs.
        int rootCertNum = rootCert.getIssuerX500Principal().equals(rootCert.getSubjectX500Principal()) ? 1 : 0;
        if (certChain.size() - rootCertNum != trustedCertChainCN.size()) {
            throw new VerifyException(ErrorType.VERIFY_TRUSTED_SOURCE_ERR, "Trusted cert len is invalid.");
        }
        // 校验 trustedCertChainCN 里的CN是否包含在证书链里面
        String businessTrustedCN = sortSubjectName(trustedCertChainCN.get(0));
        String businessCertCN = sortSubjectName(certChain.get(0).getSubjectX500Principal().getName());
        if (!businessCertCN.startsWith(businessTrustedCN)) {
            throw new VerifyException(ErrorType.VERIFY_TRUSTED_SOURCE_ERR,
                    "Trusted cert CN: " + businessTrustedCN + ", sign cert CN: " + businessCertCN);
        }
        // Every higher level must match the configured name exactly at the same index.
        for (int i = 1; i < trustedCertChainCN.size(); i++) {
            String trustedCN = sortSubjectName(trustedCertChainCN.get(i));
            String signedCertCN = sortSubjectName(certChain.get(i).getSubjectX500Principal().getName());
            if (!signedCertCN.equals(trustedCN)) {
                throw new VerifyException(ErrorType.VERIFY_TRUSTED_SOURCE_ERR,
                        "Trusted cert CN: " + trustedCN + ", sign cert CN: " + signedCertCN);
            }
        }
    }

    /**
     * Rebuilds a distinguished name in a fixed order (C, O, OU, CN), keeping only the first value
     * of each type and dropping other types, so that names differing only in RDN order compare
     * equal. Example: "CN=App,OU=Dev,O=Org,C=CN" becomes "C=CN,O=Org,OU=Dev,CN=App".
     */
    private String sortSubjectName(String nameStr) throws VerifyException {
        X500Name name = new X500Name(nameStr);
        List<RDN> rdnList = new ArrayList<>();
        // C=CN
        RDN[] country = name.getRDNs(BCStyle.C);
        if (country.length > 0) {
            rdnList.add(country[0]);
        }
        // O=组织
        RDN[] organization = name.getRDNs(BCStyle.O);
        if (organization.length > 0) {
            rdnList.add(organization[0]);
        }
        // OU=组织单位
        RDN[] organizationUnit = name.getRDNs(BCStyle.OU);
        if (organizationUnit.length > 0) {
            rdnList.add(organizationUnit[0]);
        }
        // CN=通用名
        RDN[] commonName = name.getRDNs(BCStyle.CN);
        if (commonName.length <= 0) {
            // C, O and OU are optional, but a name without a CN fails verification.
            throw new VerifyException(ErrorType.VERIFY_ERR, "subject without common name");
        }
        rdnList.add(commonName[0]);
        return new X500Name(rdnList.toArray(new RDN[0])).toString();
    }

    /**
     * Collects one root per trusted source, in list order, for the combined trust store.
     */
    private List<X509Certificate> getRootsFromTrustedSourceCertInfos(List<TrustedSourceCertInfo> trustedSourceCertInfos) {
        List<X509Certificate> roots = new ArrayList<>();
        for (TrustedSourceCertInfo trustedSourceCertInfo : trustedSourceCertInfos) {
            roots.add(trustedSourceCertInfo.getRootCert());
        }
        return roots;
    }

    /**
     * Writes nothing when dest is null, which is the case for every call made through verifySdk
     * with trusted sources.
     */
    private void writeCertificate(String dest, List<X509Certificate> certificates) throws IOException {
        if (dest == null) {
            return;
        }
        // pem 形式写入证书
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(dest))) {
            for (X509Certificate cert : certificates) {
                writer.writeObject(cert);
            }
            LOGGER.info("Write certificate chain success!");
        }
    }

    private CMSSignedData verifyPkcs7(byte[] p7b) throws VerifyException {
        try {
            // Parsing errors and signature failures both surface as CMSException and are reported
            // as VERIFY_ERR.
            CMSSignedData cmsSignedData = new CMSSignedData(p7b);
            if (!verifyCmsSignedData(cmsSignedData)) {
                throw new VerifyException(ErrorType.VERIFY_ERR, "verify profile failed");
            }
            return cmsSignedData;
        } catch (CMSException e) {
            throw new VerifyException(ErrorType.VERIFY_ERR, "Failed to verify BC signatures: " + e.getMessage());
        }
    }

    private static boolean verifyCmsSignedData(CMSSignedData cmsSignedData) throws CMSException {
        Store<X509CertificateHolder> certs = cmsSignedData.getCertificates();
        // verifySignatures returns true only when every signer verifies. The lambda supplies the
        // verifier for each signer ID.
        return cmsSignedData.verifySignatures(sid -> {
            try {
                HapSignerId signerId = new HapSignerId(sid);
                Collection<X509CertificateHolder> collection = certs.getMatches(signerId);
                // A signer must match exactly one embedded certificate. Zero matches or several
                // matches abort verification rather than picking one.
                if (collection == null || collection.size() != 1) {
                    throw new OperatorCreationException("No matched cert or more than one matched certs: "
                            + collection);
                }
                X509CertificateHolder cert = collection.iterator().next();

                // Builds a verifier from the matched certificate's public key using a Bouncy
                // Castle provider.
                return new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider())
                        .build(cert);
            } catch (CertificateException e) {
                throw new OperatorCreationException("Failed to verify BC signatures: " + e.getMessage(), e);
            }
        });
    }

    private List<X509Certificate> certStoreToCertList(Store<X509CertificateHolder> certificates)
            throws CertificateException {
        if (certificates == null) {
            return Collections.emptyList();
        }
        // A null selector makes the Bouncy Castle store return all of its certificates.
        Collection<X509CertificateHolder> matches = certificates.getMatches(null);
        if (matches == null || !matches.iterator().hasNext()) {
            return Collections.emptyList();
        }
        List<X509Certificate> certificateList = new ArrayList<>();
        for (X509CertificateHolder next : matches) {
            // Each Bouncy Castle holder is converted to a JDK X509Certificate so that the PKIX
            // APIs can use it.
            certificateList.add(new JcaX509CertificateConverter().getCertificate(next));
        }
        return certificateList;
    }

    private Date getSignTime(SignerInformation signer) {
        // Defaults to the current time, which is used whenever the signed attributes carry no
        // signing time.
        Date signTime = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()); // 默认本地时间
        Attribute attribute = signer.getSignedAttributes().get(PKCSObjectIdentifiers.pkcs_9_at_signingTime);
        if (attribute == null) {
            LOGGER.warn("sign information does not include signTime");
            return signTime;
        }

        ASN1Set attrValues = attribute.getAttrValues();
        if (attrValues.size() == 0) {
            LOGGER.warn("get sign time false, use local datetime verify profile cert chain");
            return signTime;
        }
        // Only the first value of the signingTime attribute is used. It is parsed as either
        // UTCTime or GeneralizedTime.
        return Time.getInstance(attrValues.getObjectAt(0)).getDate();
    }

    /**
     * 验证证书链
     *
     * @param certificates 证书链内的证书
     * @param issuer 签发者
     * @param serial 证书序列号
     * @param roots 根证书
     * @param signTime 签名时间
     * @return {@link TrustedCertInfo}
     * @throws VerifyException 校验异常
     */
    public static TrustedCertInfo verifyCertChain(List<X509Certificate> certificates,
                                                  X500Principal issuer,
                                                  BigInteger serial,
                                                  List<X509Certificate> roots,
                                                  Date signTime)
            throws VerifyException {
        try {
            // Builds an in-memory trust store. PKIXParameters rejects a store with no certificate
            // entries, so an empty roots list fails with VERIFY_CERTIFICATE_CHAIN_ERR.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            for (int i = 0; i < roots.size(); i++) {
                // Aliases root0, root1 and so on only need to be unique inside this temporary
                // store.
                trustStore.setCertificateEntry("root" + i, roots.get(i));
            }

            // 取sdk对应的证书链（按签发关系进行排序）
            CertPath certPath = getCertPath(certificates, trustStore, issuer, serial, signTime);
            PKIXParameters params = new PKIXParameters(trustStore);
            // 不带crl校验
            params.setRevocationEnabled(false);
            // Validity periods are checked at the signing time, not at the current time, so an
            // expired certificate still passes if it was valid when the SDK was signed.
            params.setDate(signTime);
            CertStore certStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters());
            params.addCertStore(certStore);

            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            CertPathValidatorResult validatorResult = validator.validate(certPath, params);
            if (!(validatorResult instanceof PKIXCertPathValidatorResult)) {
                throw new VerifyException(ErrorType.VERIFY_CERTIFICATE_CHAIN_ERR, "Validator result not target type");
            }
            PKIXCertPathValidatorResult pkixValidatorResult = (PKIXCertPathValidatorResult) validatorResult;
            // The anchor reported by the validator must be one of the anchors built from roots.
            if (!params.getTrustAnchors().contains(pkixValidatorResult.getTrustAnchor())) {
                throw new VerifyException(ErrorType.VERIFY_CERTIFICATE_CHAIN_ERR, "Anchor is not trusted: "
                        + Base64.getEncoder().encodeToString(
                                pkixValidatorResult.getTrustAnchor().getTrustedCert().getEncoded()));
            }
            // Returns the anchor together with the path certificates. checkTrustedSource compares
            // these with a trusted source.
            return new TrustedCertInfo(pkixValidatorResult.getTrustAnchor(), certPath.getCertificates());
        } catch (IOException | GeneralSecurityException e) {
            throw new VerifyException(ErrorType.VERIFY_CERTIFICATE_CHAIN_ERR, "Cert chain verify failed!", e);
        }
    }

    /**
     * Builds the path from the signer certificate up to one of the trust store's anchors, using
     * only the certificates carried in the CMS message as intermediates.
     */
    private static CertPath getCertPath(List<X509Certificate> certificates,
                                        KeyStore trustStore,
                                        X500Principal issuer,
                                        BigInteger serial,
                                        Date signTime)
            throws VerifyException {
        // certificates是空的，没有包含任何证书，肯定不能返回证书链
        if (certificates.isEmpty()) {
            throw new VerifyException(ErrorType.VERIFY_CERTIFICATE_CHAIN_ERR, "getCertPath is empty.");
        }
        // issuer 签发者 serial 证书序列号不能为null，为null 说明没有证书信息，肯定不能返回证书链
        if (issuer == null || serial == null) {
            throw new VerifyException(ErrorType.VERIFY_CERTIFICATE_CHAIN_ERR, "getCertPath no issuer or sn.");
        }
        try {
            X509CertSelector targetCertSelector = new X509CertSelector();
            // The signer certificate is selected by issuer and serial number, taken from the CMS
            // signer ID.
            targetCertSelector.setIssuer(issuer);
            targetCertSelector.setSerialNumber(serial);
            PKIXBuilderParameters params = new PKIXBuilderParameters(trustStore, targetCertSelector);
            params.addCertStore(
                    CertStore.getInstance("Collection", new CollectionCertStoreParameters(certificates)));
            params.setDate(signTime);
            // 不带crl校验
            params.setRevocationEnabled(false);

            CertPathBuilder certPathBuilder = CertPathBuilder.getInstance("PKIX");
            // Fails with CertPathBuilderException when no chain reaches an anchor within the
            // validity window at signTime.
            CertPathBuilderResult certPathBuilderResult = certPathBuilder.build(params);
            if (!(certPathBuilderResult instanceof PKIXCertPathBuilderResult)) {
                // result certPathBuilderResult isn`t PKIXCertPathBuilderResult type
                throw new VerifyException(ErrorType.VERIFY_CERTIFICATE_CHAIN_ERR, "getCertPath failed.");
            }
            PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) certPathBuilderResult;
            return result.getCertPath();
        } catch (InvalidAlgorithmParameterException | CertPathBuilderException
                | KeyStoreException | NoSuchAlgorithmException e) {
            throw new VerifyException(ErrorType.VERIFY_CERTIFICATE_CHAIN_ERR, "getCertPath internal failed.", e);
        }
    }
}
