/*
 * Tests resignSdk, where a RemoteServer returns the signature, certificate chain and CRL as JSON
 * text. One test uses a stub server backed by the fixture key store and a CRL file and then
 * verifies the folder; the other supplies lambdas or null as the server and checks the error code
 * of each failure.
 */
package com.huawei.hmos.security.pki.sdk.sign;

import static com.huawei.hmos.security.pki.sdk.TestPki.assertCode;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.hmos.security.pki.sdk.TestPki;
import com.huawei.hmos.security.pki.sdk.api.RemoteServer;
import com.huawei.hmos.security.pki.sdk.entity.ReSignSdkParam;
import com.huawei.hmos.security.pki.sdk.entity.SignSdkLocalParam;
import com.huawei.hmos.security.pki.sdk.verify.SdkVerifier;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.server.KeyStoreRemoteServer;

class ResignSdkTest {
    @TempDir
    Path dir;

    /**
     * Reuses only the folder and profile of a local parameter set; the key store and chain reach
     * the signer through the server.
     */
    private ReSignSdkParam resignParam(SignSdkLocalParam local, RemoteServer server) {
        ReSignSdkParam param = new ReSignSdkParam();
        param.setInFile(local.getInFile());
        param.setProfileFile(local.getProfileFile());
        param.setSignAlg(TestPki.ALG);
        param.setRemoteServer(server);
        return param;
    }

    @Test
    void resignedFolderVerifiesWithTheCrlAttached() throws Exception {
        TestPki pki = new TestPki("Acme");
        SignSdkLocalParam local = pki.localParam(dir);
        X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name(pki.midName), new Date());
        // The CRL is issued and signed by the intermediate and revokes serial 10, which no fixture
        // certificate has, because SERIAL starts at the current time in milliseconds.
        crl.addCRLEntry(BigInteger.TEN, new Date(), CRLReason.keyCompromise);
        Path crlFile = TestPki.pemFile(dir.resolve("crl.pem"),
                crl.build(new JcaContentSignerBuilder(TestPki.ALG).build(pki.midKey.getPrivate())));
        RemoteServer server = new KeyStoreRemoteServer(local.getKeyStoreFile(), TestPki.PWD, TestPki.ALIAS,
                TestPki.PWD, local.getSignCertFile(), crlFile.toString());

        new SdkSigner().resignSdk(resignParam(local, server));
        String sdk = local.getInFile();
        // Verification must return the canonical path of the profile copy, and getMatches(null)
        // counts every CRL in the CMS signature, expecting exactly one.
        assertEquals(new File(sdk, ".CodeSignature/profile").getCanonicalPath(),
                new SdkVerifier().verifySdkIntegrity(sdk, dir.resolve("out.pem").toString()));
        CMSSignedData signature = new CMSSignedData(Files.readAllBytes(Path.of(sdk, ".CodeSignature/signature")));
        assertEquals(1, signature.getCRLs().getMatches(null).size());
    }

    @Test
    void badAnswersFail() throws Exception {
        SignSdkLocalParam local = new TestPki("Acme").localParam(dir);
        SdkSigner signer = new SdkSigner();
        // An answer without data gives 901; a chain entry that is not a certificate, or a valid
        // certificate with an unparsable CRL, gives 302.
        assertCode(901, () -> signer.resignSdk(resignParam(local, (data, alg, options) -> "{}")));
        assertCode(302, () -> signer.resignSdk(resignParam(local, (data, alg, options) ->
                "{\"data\":{\"certChain\":[\"not a certificate\"],\"signedData\":\"AA\"}}")));
        // Newlines are escaped so the PEM text fits inside a JSON string literal.
        String cert = TestPki.pem(TestPki.cert("CN=x", TestPki.ecKey().getPublic(), "CN=x",
                TestPki.ecKey().getPrivate(), false)).replace("\n", "\\n");
        assertCode(302, () -> signer.resignSdk(resignParam(local, (data, alg, options) ->
                "{\"data\":{\"certChain\":[\"" + cert + "\"],\"crl\":\"not a crl\",\"signedData\":\"AA\"}}")));
        // A null server gives 101.
        assertCode(101, () -> signer.resignSdk(resignParam(local, null)));
    }
}
