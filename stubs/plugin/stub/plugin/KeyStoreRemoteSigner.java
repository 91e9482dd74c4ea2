/*
 * Stand-in for a vendor's remote-signing plug-in. A real plug-in sends the data to the vendor's
 * signing server, which can't be had here; this one signs for real with a key from a local
 * PKCS#12 key store. It is built into its own jar (target/remote-signer-plugin.jar) and loaded by
 * SdkSigner.signSdkRemote like any plug-in.
 *
 * Optional parameters it reads (its own names): keyStoreFile, keyStorePwd, keyAlias, keyPwd, and
 * appCertFile, the PEM certificate chain, which SignSdkRemoteParam.setOptionalParams puts there
 * from signCertFile.
 */
package stub.plugin;

import com.huawei.hmos.security.pki.sdk.api.ISigner;
import com.huawei.hmos.security.pki.sdk.api.LocalSigner;
import com.huawei.hmos.security.pki.sdk.error.ErrorType;
import com.huawei.hmos.security.pki.sdk.exception.SignException;
import com.huawei.hmos.security.pki.sdk.util.CertificateUtils;
import com.huawei.hmos.security.pki.sdk.util.KeyStoreHelper;

import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.List;
import java.util.Map;

public class KeyStoreRemoteSigner implements ISigner {
    private final LocalSigner signer;

    public KeyStoreRemoteSigner(Map<String, Object> optionalParams) throws SignException {
        KeyStoreHelper keyStore = new KeyStoreHelper(param(optionalParams, "keyStoreFile"),
                param(optionalParams, "keyStorePwd").toCharArray());
        KeyPair keyPair = keyStore.loadKeyPair(param(optionalParams, "keyAlias"),
                param(optionalParams, "keyPwd").toCharArray());
        if (keyPair == null) {
            throw new SignException(ErrorType.KEY_ALIAS_ERR, "no private key for keyAlias");
        }
        List<X509Certificate> certs = CertificateUtils.getCertListFromFile(param(optionalParams, "appCertFile"));
        this.signer = new LocalSigner(keyPair.getPrivate(), certs);
    }

    private static String param(Map<String, Object> optionalParams, String name) throws SignException {
        Object value = optionalParams == null ? null : optionalParams.get(name);
        if (value == null) {
            throw new SignException(ErrorType.PARAMETERS_ERR, "optional parameter " + name + " is missing");
        }
        return value.toString();
    }

    @Override
    public byte[] getSignature(byte[] mData, String signAlg, AlgorithmParameterSpec aps) throws SignException {
        return signer.getSignature(mData, signAlg, aps);
    }

    @Override
    public List<X509CRL> getCrls() {
        return signer.getCrls();
    }

    @Override
    public List<X509Certificate> getCertificates() {
        return signer.getCertificates();
    }
}
