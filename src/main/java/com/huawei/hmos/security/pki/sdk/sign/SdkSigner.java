/*
 * Signs an SDK directory in place. Each public entry point validates its parameter object and then
 * hands it to one shared flow. That flow recreates the signature directory inside the SDK, may
 * copy in a profile, writes a JSON list holding a SHA-256 digest for each file that
 * FileUtil.getFileList returns, and signs that list into an attached CMS/PKCS#7 SignedData file.
 * The parameter type chooses where the signature comes from: a local keystore key with a
 * certificate file, a RemoteServer for resigning, or a plugin jar loaded at run time whose ISigner
 * class is named in its signer.properties. Each signature is checked against the first certificate
 * before it is packaged, and every failure reaches the caller as a SignException.
 */
package com.huawei.hmos.security.pki.sdk.sign;

import com.google.gson.Gson;
import com.huawei.hmos.security.pki.sdk.api.ISigner;
import com.huawei.hmos.security.pki.sdk.api.LocalSigner;
import com.huawei.hmos.security.pki.sdk.api.RemoteServer;
import com.huawei.hmos.security.pki.sdk.api.ResignSigner;
import com.huawei.hmos.security.pki.sdk.entity.CodeFileList;
import com.huawei.hmos.security.pki.sdk.entity.FileDigestInfo;
import com.huawei.hmos.security.pki.sdk.entity.FileInfo;
import com.huawei.hmos.security.pki.sdk.entity.ReSignSdkParam;
import com.huawei.hmos.security.pki.sdk.entity.SignParamBase;
import com.huawei.hmos.security.pki.sdk.entity.SignSdkLocalParam;
import com.huawei.hmos.security.pki.sdk.entity.SignSdkRemoteParam;
import com.huawei.hmos.security.pki.sdk.entity.SignatureConfig;
import com.huawei.hmos.security.pki.sdk.error.ErrorType;
import com.huawei.hmos.security.pki.sdk.exception.ParamException;
import com.huawei.hmos.security.pki.sdk.exception.SignException;
import com.huawei.hmos.security.pki.sdk.util.CertificateUtils;
import com.huawei.hmos.security.pki.sdk.util.FileUtil;
import com.huawei.hmos.security.pki.sdk.util.KeyStoreHelper;
import com.huawei.hmos.security.pki.sdk.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CRLHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * SDK签名具体实现
 *
 *
 */
public class SdkSigner {
    private static final Logger LOGGER = LogManager.getLogger(SdkSigner.class);

    /**
     * One constant serves both as the algorithm recorded in FileInfo and as the one passed to
     * FileUtil.generateFileDigest, so the declared algorithm and the computed digests cannot
     * disagree.
     */
    private static final String FILE_DIGEST_ALG = "SHA-256";

    /**
     * SDK本地签名
     *
     * @param params 参数
     * @throws SignException 签名失败
     */
    public void signSdkLocal(SignSdkLocalParam params) throws SignException {
        // checkParams must run before any file is touched. A ParamException becomes PARAMETERS_ERR
        // and keeps its message, while any unchecked exception from the whole flow is logged and
        // wrapped as RUNTIME_ERR, so callers only ever handle SignException.
        try {
            params.checkParams();
            signSdk(params);
        } catch (ParamException e) {
            throw new SignException(ErrorType.PARAMETERS_ERR, e.getMessage(), e);
        } catch (RuntimeException e) {
            LOGGER.error("signSdkLocal runtime error: " + e.getMessage(), e);
            throw new SignException(ErrorType.RUNTIME_ERR, e);
        }
    }

    /**
     * SDK远程签名
     *
     * @param params 参数
     * @throws SignException 签名失败
     */
    public void signSdkRemote(SignSdkRemoteParam params) throws SignException {
        // Validation and wrapping work as in signSdkLocal, but signSdk sends this parameter type
        // down the plugin-loading path.
        try {
            params.checkParams();
            signSdk(params);
        } catch (ParamException e) {
            throw new SignException(ErrorType.PARAMETERS_ERR, e.getMessage(), e);
        } catch (RuntimeException e) {
            LOGGER.error("signSdkRemote runtime error: " + e.getMessage(), e);
            throw new SignException(ErrorType.RUNTIME_ERR, e);
        }
    }

    /**
     * SDK重签名
     *
     * @param params 参数
     * @throws SignException 重签失败
     */
    public void resignSdk(ReSignSdkParam params) throws SignException {
        // Validation and wrapping work as in signSdkLocal, but signSdk sends this parameter type
        // to a ResignSigner.
        try {
            params.checkParams();
            signSdk(params);
        } catch (ParamException e) {
            throw new SignException(ErrorType.PARAMETERS_ERR, e.getMessage(), e);
        } catch (RuntimeException e) {
            LOGGER.error("resignSdk runtime error: " + e.getMessage(), e);
            throw new SignException(ErrorType.RUNTIME_ERR, e);
        }
    }

    /**
     * The steps run in a fixed order because each one needs the last: the signature directory is
     * emptied and recreated first, then the profile is copied, then the file listing and digests
     * are taken and written to disk, and only then is that list read back and signed. A failure at
     * any step stops the run with the ErrorType of that step.
     */
    private void signSdk(SignParamBase params) throws SignException {
        // 1 sdk目录下删除 ./codesignature
        String signatureDir = params.getInFile() + File.separator + SignatureConfig.SIGNATURE_DIR;
        try {
            // Removes the signature output of an earlier run. An IOException stops the run with
            // DEL_OLD_SIGNATURE_ERR before anything new is written.
            FileUtil.delDirectory(signatureDir);
        } catch (IOException e) {
            LOGGER.error("Delete dir: {} failed.", signatureDir);
            throw new SignException(ErrorType.DEL_OLD_SIGNATURE_ERR, "signature dir: " + signatureDir, e);
        }
        //创建 ./codesignature目录
        File signatureDirFile = new File(signatureDir);
        // File.mkdir creates only the last path component and returns false when the parent, the
        // SDK root, is missing or creation fails, so a wrong inFile stops the run here.
        if (!signatureDirFile.mkdir()) {
            throw new SignException(ErrorType.MAKE_SIGNATURE_DIR_ERR, "signature dir: " + signatureDir);
        }
        //拷贝profile文件到sdk

        if (!StringUtils.isEmpty(params.getProfileFile())) {
            File profileSrc = new File(params.getProfileFile());
            if (profileSrc.isFile()) {
                File profile = new File(params.getInFile() + File.separator + SignatureConfig.PROFILE_FILE_LIST);
                try {
                    FileUtil.copyFile(profileSrc, profile);
                } catch (IOException e) {
                    throw new SignException(ErrorType.MAKE_SIGNATURE_DIR_ERR, "signature dir: " + signatureDir, e);
                }

            }
        }

        //在sdk下生成codefilelist文件
        String codeFileListPath = params.getInFile() + File.separator + SignatureConfig.CODE_FILE_LIST;
        // The list is written to disk first and then read back as bytes, so the signed content is
        // exactly the file that ships in the SDK.
        generateCodeFileList(params.getInFile(), codeFileListPath);

        File codeFileList = new File(codeFileListPath);

        //生成签名文件signfilelist
        try {
            byte[] codeFileListData = FileUtil.readFileToByteArray(codeFileList);
            // The runtime type of params chooses the signer. A new SignParamBase subclass needs
            // its own branch here, or it fails with RUNTIME_ERR after the code file list has
            // already been written.
            if (params instanceof SignSdkLocalParam) {
                generateSignatureLocal((SignSdkLocalParam) params, codeFileListData);
            } else if (params instanceof SignSdkRemoteParam) {
                generateSignatureRemote((SignSdkRemoteParam) params, codeFileListData);
            } else if (params instanceof ReSignSdkParam) {
            	generateSignatureResign((ReSignSdkParam) params, codeFileListData);
            } else {
                LOGGER.error("unknowns params type");
                throw new SignException(ErrorType.RUNTIME_ERR, "unknowns params type.");
            }
        } catch (IOException e) {
            throw new SignException(ErrorType.FILE_IO_ERR, "get code file list digest failed. " + codeFileListPath, e);
        }

        LOGGER.info("sign sdk success!");
    }

    /**
     * 生成codefieList
     *
     * @param rootPath sdk根目录
     * @param codeFileListPath codefilelist文件路径
     * @throws SignException 获取文件列表或写文件失败
     */
    private void generateCodeFileList(String rootPath, String codeFileListPath) throws SignException {
        File root = new File(rootPath);
        try {
            List<File> fileList = FileUtil.getFileList(root);
            // An SDK root with no files is rejected with FILE_IO_ERR, so no empty code file list
            // is ever written.
            if (fileList.isEmpty()) {
                throw new SignException(ErrorType.FILE_IO_ERR, "get sdk file failed");
            } else {
                String json = new Gson().toJson(generateCodeFileList(fileList, rootPath));

                FileUtil.write(json.getBytes(StandardCharsets.UTF_8), new File(codeFileListPath));
            }
        } catch (IOException e) {
            throw new SignException(ErrorType.FILE_IO_ERR, "get sdk file failed");
        }
    }

    /**
     * 生成file
     *
     * @return CodeFileList
     */
    private CodeFileList generateCodeFileList(List<File> fileList, String rootPath) throws SignException {

        String rootAbsolutePath;
        try {
            // The root and each file are both canonicalized, which resolves "." and ".." and
            // symbolic links, so absolutePathToNormalizedPath compares two paths in the same form;
            // for example, "sdk/./lib/a.so" and a root of "sdk" both begin with the same canonical
            // prefix.
            rootAbsolutePath = new File(rootPath).getCanonicalPath();
        } catch (IOException e) {
            throw new SignException(ErrorType.FILE_IO_ERR, "Get root canonical dir error: " + rootPath, e);
        }
        //设置fileInfo
        FileInfo fileInfo = new FileInfo();
        fileInfo.setDigestAlg(FILE_DIGEST_ALG);

        List<FileDigestInfo> fileDigestInfos = new ArrayList<FileDigestInfo>();
        // Entries follow the order of FileUtil.getFileList. Any file that cannot be resolved or
        // hashed stops the whole list with FILE_IO_ERR, so a partial list is never returned.
        for (File file : fileList) {
            FileDigestInfo fileDigestInfo = new FileDigestInfo();

            // 文件名由“/”替换“\”，并去掉根路径
            try {
                String fileAbsolutePath = file.getCanonicalPath();
                String normalizedPath = FileUtil.absolutePathToNormalizedPath(fileAbsolutePath, rootAbsolutePath);
                fileDigestInfo.setFileName(normalizedPath);
            } catch (IOException e) {
                throw new SignException(ErrorType.FILE_IO_ERR, "absolutePathToNormalizedPath error.", e);
            }

            //计算file的数字指纹，算法为sha256
            try {
                String digest = FileUtil.generateFileDigest(file, FILE_DIGEST_ALG);
                fileDigestInfo.setDigest(digest);
                // An entry is added only after both its name and its digest have been set.
                fileDigestInfos.add(fileDigestInfo);
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new SignException(ErrorType.FILE_IO_ERR, "Calculate digest error: " + file.getPath(), e);
            }

        }

        //设置FileList
        fileInfo.setFileList(fileDigestInfos);

        CodeFileList codeFileList = new CodeFileList();
        codeFileList.setFileInfo(fileInfo);

        return codeFileList;
    }

    /**
     * 生成签名
     *
     * @param params         签名参数
     * @param unSignedData 待签名数据
     * @throws SignException 签名失败
     * @throws IOException      文件操作失败
     */
    private void generateSignatureLocal(SignSdkLocalParam params, byte[] unSignedData) throws IOException, SignException {
        // 获取私钥
        KeyPair keyPair = getKeyPair(params.getKeyAlias(), params.getKeyPwd(), params.getKeyStoreFile(), params.getKeyStorePwd());
        // Only the private half of the pair is used. The certificate chain is read separately from
        // signCertFile, and generatePkcs7 embeds that chain and verifies the signature against its
        // first certificate.
        PrivateKey privateKey = keyPair.getPrivate();
        //获取证书链
        List<X509Certificate> certs = getPublicCerts(params.getSignCertFile());
        LocalSigner localSigner = new LocalSigner(privateKey, certs);
        byte[] pkcs7 = generatePkcs7(unSignedData, localSigner, params.getSignAlg());
        File signatureFile = new File(params.getInFile() + File.separator + SignatureConfig.SIGNATURE_FILE_LIST);
        FileUtil.write(pkcs7, signatureFile);
    }

    /**
     * 生成重签名
     *
     * @param params         签名参数
     * @param unSignedData 待签名数据
     * @throws SignException 签名失败
     * @throws IOException      文件操作失败
     */
    private void generateSignatureResign(ReSignSdkParam params, byte[] unSignedData) throws SignException, IOException {

        // The signature, certificates and CRLs all come through the ResignSigner built on the
        // RemoteServer, and no local keystore is opened.
        RemoteServer remoteServer = params.getRemoteServer();
        ResignSigner resignSigner = new ResignSigner(remoteServer);
        File signatureFile = new File(params.getInFile() + File.separator + SignatureConfig.SIGNATURE_FILE_LIST);

        byte[] pkcs7 = generatePkcs7(unSignedData, resignSigner, params.getSignAlg());
        FileUtil.write(pkcs7, signatureFile);

    }

    /**
     * 远端签名
     *
     * @param params         签名参数
     * @param unSignedData 待签名数据
     * @throws SignException 签名失败
     * @throws IOException      文件操作失败
     */
    private void generateSignatureRemote(SignSdkRemoteParam params, byte[] unSignedData) throws SignException, IOException {
        String pluginPath = params.getRemoteSignPluginPath();
        // getPluginFile rejects a path that does not exist with PARAMETERS_ERR before any class
        // loading is attempted.
        File plugin = getPluginFile(pluginPath);
        try {
            LOGGER.info("try to find plugin by path {}", plugin.getCanonicalPath());
        } catch (IOException e) {
            throw new SignException(ErrorType.PARAMETERS_ERR, "can not find signerPlugin by param signerPlugin = " + pluginPath);
        }
        // fileToUrl also requires a regular file, so a directory passes getPluginFile but is
        // rejected here with PARAMETERS_ERR.
        Optional<URL> url = fileToUrl(plugin);
        if (!url.isPresent()) {
            throw new SignException(ErrorType.PARAMETERS_ERR, "can not find signerPlugin by param signerPlugin = " + pluginPath);
        }
        // URLClassLoader asks its parent first, so ISigner resolves to this SDK's own class in the
        // plugin as well, and the instanceof check below can succeed.
        ClassLoader parent = SdkSigner.class.getClassLoader();
        // try-with-resources closes the plugin loader when this block ends, so the plugin signer
        // must finish all its work, including the file write, inside it.
        try (URLClassLoader classLoader = URLClassLoader.newInstance(new URL[]{url.get()}, parent)) {
            try (InputStream inputStream = classLoader.getResourceAsStream("signer.properties")) {
                if (inputStream == null) {
                    LOGGER.warn("can not find entry signer.properties in {}", plugin);
                    throw new SignException(ErrorType.FILE_IO_ERR, "can not find entry signer.properties in " + plugin);
                }
                Properties properties = new Properties();
                properties.load(inputStream);
                // The properties key is the fully qualified name of the ISigner interface, and its
                // value is the name of the plugin class that implements it.
                String implClassName = properties.getProperty(ISigner.class.getName());
                if (StringUtils.isEmpty(implClassName)) {
                    throw new SignException(ErrorType.FILE_IO_ERR, "can not find " + ISigner.class.getName() + "in signer.properties");
                }
                Class<?> signer = classLoader.loadClass(implClassName);
                // The plugin class needs a public constructor that takes a Map, and that
                // constructor receives params.getOptionalParams(). Every reflective failure,
                // including an exception thrown by that constructor, is reported as FILE_IO_ERR.
                Constructor<?> constructor = signer.getConstructor(Map.class);
                Object obj = constructor.newInstance(params.getOptionalParams());
                if (!(obj instanceof ISigner)) {
                    throw new SignException(ErrorType.RUNTIME_ERR, "is not signer class");
                }
                ISigner remoteSigner = (ISigner) obj;
                File signatureFile = new File(params.getInFile() + File.separator + SignatureConfig.SIGNATURE_FILE_LIST);
                byte[] pkcs7 = generatePkcs7(unSignedData, remoteSigner, params.getSignAlg());
                FileUtil.write(pkcs7, signatureFile);
            }
        } catch (NoSuchMethodException | ClassNotFoundException | InstantiationException | IllegalAccessException
                | InvocationTargetException e) {
            throw new SignException(ErrorType.FILE_IO_ERR, "can not find classloader");
        }
    }

    /**
     * Returns empty instead of throwing, so the caller picks the error. A missing or non-regular
     * file and a malformed URL each log a warning and give empty.
     */
    private Optional<URL> fileToUrl(File file) {
        if (!file.isFile()) {
            LOGGER.warn("{} is not exists", file);
            return Optional.empty();
        }
        try {
            return Optional.of(file.toURI().toURL());
        } catch (MalformedURLException e) {
            LOGGER.warn("{} can not convert to valid url, msg: {}", file, e.getMessage());
            return Optional.empty();
        }
    }

    private File getPluginFile(String pluginPath) throws SignException {
        File plugin = new File(pluginPath);
        if (plugin.exists()) {
            return plugin;
        }
        throw new SignException(ErrorType.PARAMETERS_ERR, "plugin path： " + pluginPath + "is not exists");
    }

    /**
     * Builds a DER-encoded CMS ContentInfo of type signedData with the content attached. The
     * digest algorithm is derived from signAlg, for example "SHA256withRSA" gives SHA-256. The
     * signer signs the DER encoding of the signed attributes rather than the content itself, and
     * the result is verified before it is packaged.
     */
    private static byte[] generatePkcs7(byte[] content, ISigner iSigner, String signAlg) throws SignException {
        try {

            // find throws IllegalArgumentException for a name it does not know. That is unchecked,
            // so it reaches the public methods and is reported there as RUNTIME_ERR.
            AlgorithmIdentifier sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find(signAlg);
            ASN1EncodableVector digestAlgIds = new ASN1EncodableVector();
            AlgorithmIdentifier digestAlgId = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlgId);
            digestAlgIds.add(digestAlgId);

            byte[] digest = getContentDigest(content, digestAlgId);

            ASN1Set signedAttr = generatePKCS9Attributes(digest);

            // When signed attributes are present, CMS signs their DER set encoding, and the
            // messageDigest attribute inside that set binds the content to the signature.
            byte[] unsignedData = signedAttr.getEncoded("DER");

            byte[] signature = iSigner.getSignature(unsignedData, signAlg, null);

            List<X509Certificate> certs = iSigner.getCertificates();

            // certs.get(0) must be the signer's own certificate. Verifying against it catches a
            // key and certificate mismatch as VERIFY_ERR before any file is written. An empty list
            // throws IndexOutOfBoundsException, which the public methods wrap as RUNTIME_ERR.
            verifySignature(certs.get(0), signature, unsignedData, signAlg);

            SignerIdentifier signerIdentifier = generateSignerIdentifier(certs.get(0));

            SignerInfo signerInfo = new SignerInfo(signerIdentifier, digestAlgId, signedAttr, sigAlgId, new DEROctetString(signature), null);

            ASN1EncodableVector signerInfos = new ASN1EncodableVector();
            signerInfos.add(signerInfo);

            // Either set is null when its list is null or empty, and SignedData then leaves that
            // optional field out.
            ASN1Set certList = createBerSetFromCerts(certs);
            ASN1Set crlList = createBerSetFromCrls(iSigner.getCrls());

            // The content is embedded, so the signature file carries its own copy of the code file
            // list.
            ContentInfo encapContentInfo = new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(content));
            SignedData sd = new SignedData(new DERSet(digestAlgIds), encapContentInfo,
                    certList, crlList, new DERSet(signerInfos));

            ContentInfo contentInfo = new ContentInfo(CMSObjectIdentifiers.signedData, sd);

            return contentInfo.getEncoded("DER");
        } catch (IOException | CertificateEncodingException | CRLException | OperatorCreationException e) {
            // The thrown exception keeps only the message, and the stack trace goes to the debug
            // log.
            LOGGER.debug(e.getMessage(), e);
            throw new SignException(ErrorType.RUNTIME_ERR, e.getMessage());
        }
    }

    /**
     * The digest must use the same AlgorithmIdentifier that is placed in the SignerInfo, or
     * verifiers would compute a different messageDigest.
     */
    private static byte[] getContentDigest(byte[] content, AlgorithmIdentifier digestAlgorithmIdentifier) throws OperatorCreationException, IOException {
        DigestCalculatorProvider digestCalculatorProvider = new JcaDigestCalculatorProviderBuilder().build();

        DigestCalculator digestCalculator = digestCalculatorProvider.get(digestAlgorithmIdentifier);

        digestCalculator.getOutputStream().write(content);
        return digestCalculator.getDigest();
    }

    private static ASN1Set generatePKCS9Attributes(byte[] digest) {

        ASN1EncodableVector vector = new ASN1EncodableVector();
        // signingTime is the current instant, so two runs over identical files produce different
        // signatures. Bouncy Castle's Time encodes it as UTCTime for years 1950 to 2049 and as
        // GeneralizedTime otherwise.
        Attribute signTime = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_signingTime,
                new DERSet(new Time(Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()))));
        Attribute contentType = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_contentType,
                new DERSet(PKCSObjectIdentifiers.data));
        Attribute digestAtt = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest,
                new DERSet(new DEROctetString(digest)));

        vector.add(signTime);
        vector.add(contentType);
        vector.add(digestAtt);

        // DERSet sorts its elements by their encoding, so the order in which attributes are added
        // here does not decide the encoded order that gets signed.
        return new DERSet(vector);
    }

    private static SignerIdentifier generateSignerIdentifier(X509Certificate certificate) throws CertificateEncodingException {
        // Names the signer by the issuer and serial number taken from its certificate, which
        // verifiers match against the embedded certificates.
        return new SignerIdentifier(new IssuerAndSerialNumber(new JcaX509CertificateHolder(certificate).toASN1Structure()));
    }

    /**
     * Returns null rather than an empty set, so that SignedData omits the certificates field.
     */
    private static ASN1Set createBerSetFromCerts(final List<X509Certificate> certs) throws CertificateEncodingException {
        if (certs == null || certs.isEmpty()) {
            return null;
        }
        ASN1EncodableVector vector = new ASN1EncodableVector(certs.size());

        for (X509Certificate cert : certs) {
            vector.add(new JcaX509CertificateHolder(cert).toASN1Structure());
        }

        return new BERSet(vector);
    }

    private static ASN1Set createBerSetFromCrls(final List<X509CRL> crls) throws CRLException {
        if (crls == null || crls.isEmpty()) {
            return null;
        }
        ASN1EncodableVector vector = new ASN1EncodableVector(crls.size());
        for (X509CRL crl : crls) {
            vector.add(new JcaX509CRLHolder(crl).toASN1Structure());
        }
        return new BERSet(vector);
    }

    /**
     * 获取公钥
     *
     * @return List    公钥证书链
     */
    private List<X509Certificate> getPublicCerts(String publicCertsFile) throws SignException {
        // A null or empty path is rejected with CERTIFICATE_ERR before CertificateUtils is called.
        if (StringUtils.isEmpty(publicCertsFile)) {
            throw new SignException(ErrorType.CERTIFICATE_ERR, "cert file path: " + publicCertsFile);
        }
        return CertificateUtils.getCertListFromFile(publicCertsFile);
    }

    /**
     * 验证签名
     *
     * @param cert     签名使用公钥的证书
     * @param signedData 待验签数据
     * @param unsignedData   待计算数据
     * @param algorithm  验签算法
     */
    private static void verifySignature(X509Certificate cert, byte[] signedData, byte[] unsignedData, String algorithm) throws SignException {
        try {
            // A new BouncyCastleProvider instance is passed in directly, so the algorithm name
            // must be one that Bouncy Castle supports; it does not need to be registered with
            // Security.
            Signature signature = Signature.getInstance(algorithm, new BouncyCastleProvider());
            signature.initVerify(cert);
            signature.update(unsignedData);
            // A false result and a thrown verification error both end as VERIFY_ERR, and in either
            // case the signature file is never written.
            if (!signature.verify(signedData)) {
                throw new SignException(ErrorType.VERIFY_ERR, "verify signature failed");
            }
        } catch (InvalidKeyException | SignatureException | NoSuchAlgorithmException exception) {
            throw new SignException(ErrorType.VERIFY_ERR, "Failed to verify signature: " + exception.getMessage());
        }
    }

    /**
     * 通过别名 获取key store 中的密钥对
     *
     * @return KeyPair 密钥对
     */
    private KeyPair getKeyPair(String alias, char[] keyPwd, String keyStore, char[] keyStorePwd) throws SignException {

        KeyStoreHelper keyStoreHelper = new KeyStoreHelper(keyStore, keyStorePwd);
        // There are three outcomes: an empty alias gives PARAMETERS_ERR, while an alias missing
        // from the store, or one whose key pair loads as null, gives KEY_ALIAS_ERR.
        if (StringUtils.isEmpty(alias)) {
            throw new SignException(ErrorType.PARAMETERS_ERR, "Alias could not be empty");
        }
        if (keyStoreHelper.hasAlias(alias)) {
            KeyPair keyPair = keyStoreHelper.loadKeyPair(alias, keyPwd);
            if (keyPair == null) {
                throw new SignException(ErrorType.KEY_ALIAS_ERR, "get key alias failed");
            }
            return keyPair;
        }

        throw new SignException(ErrorType.KEY_ALIAS_ERR, "key alias is not exist");
    }
}
