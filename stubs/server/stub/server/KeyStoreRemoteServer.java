/*
 * Stand-in for a re-signing service. A real service signs on a remote server, which can't be had
 * here; this RemoteServer signs for real with a key from a local PKCS#12 key store and answers in
 * the JSON shape that RemoteServer.getSignature describes:
 * {"data":{"certChain":[PEM, ...], "crl":PEM, "signedData":URL-safe base64}}, the signing
 * certificate first in certChain, and crl only when a CRL file was given.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.hmos.security.pki.sdk.api.LocalSigner;
import com.huawei.hmos.security.pki.sdk.api.RemoteServer;
import com.huawei.hmos.security.pki.sdk.error.ErrorType;
import com.huawei.hmos.security.pki.sdk.exception.SignException;
import com.huawei.hmos.security.pki.sdk.util.CertificateUtils;
import com.huawei.hmos.security.pki.sdk.util.KeyStoreHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

public class KeyStoreRemoteServer implements RemoteServer {
    private final LocalSigner signer;
    private final String crl;

    /**
     * @param crlFile PEM file of a CRL to put in every answer, or null for none
     */
    public KeyStoreRemoteServer(String keyStoreFile, char[] keyStorePwd, String keyAlias, char[] keyPwd,
                                String certChainFile, String crlFile) throws SignException, IOException {
        KeyPair keyPair = new KeyStoreHelper(keyStoreFile, keyStorePwd).loadKeyPair(keyAlias, keyPwd);
        if (keyPair == null) {
            throw new SignException(ErrorType.KEY_ALIAS_ERR, "no private key for " + keyAlias);
        }
        List<X509Certificate> chain = CertificateUtils.getCertListFromFile(certChainFile);
        CertificateUtils.sortCertificateChain(chain);
        this.signer = new LocalSigner(keyPair.getPrivate(), chain);
        this.crl = crlFile == null ? null : new String(Files.readAllBytes(Paths.get(crlFile)), StandardCharsets.UTF_8);
    }

    @Override
    public String getSignature(byte[] digestStr, String signAlg, Map<String, Object> optionalParams) {
        JsonObject data = new JsonObject();
        try {
            JsonArray certChain = new JsonArray();
            for (X509Certificate cert : signer.getCertificates()) {
                StringWriter pem = new StringWriter();
                try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
                    writer.writeObject(cert);
                }
                certChain.add(pem.toString());
            }
            data.add("certChain", certChain);
            if (crl != null) {
                data.addProperty("crl", crl);
            }
            byte[] signature = signer.getSignature(digestStr, signAlg, null);
            data.addProperty("signedData", Base64.getUrlEncoder().encodeToString(signature));
        } catch (IOException | SignException e) {
            throw new IllegalStateException("re-signing failed: " + e.getMessage(), e);
        }
        JsonObject response = new JsonObject();
        response.add("data", data);
        return response.toString();
    }
}
