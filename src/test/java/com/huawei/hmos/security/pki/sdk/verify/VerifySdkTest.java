/*
 * Tests SdkVerifier on an SDK that SdkSigner signs into a temporary directory before each test.
 * Each trusted source pairs a root with the certificate names it accepts. verifySdk returns the
 * profile path when a source matches and otherwise fails with a code that the tests check. The
 * Other PKI supplies roots and names that must not match.
 */
package com.huawei.hmos.security.pki.sdk.verify;

import static com.huawei.hmos.security.pki.sdk.TestPki.assertCode;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.hmos.security.pki.sdk.TestPki;
import com.huawei.hmos.security.pki.sdk.entity.SignSdkLocalParam;
import com.huawei.hmos.security.pki.sdk.entity.TrustedCertInfo;
import com.huawei.hmos.security.pki.sdk.entity.TrustedSourceCertInfo;
import com.huawei.hmos.security.pki.sdk.sign.SdkSigner;

import java.io.File;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VerifySdkTest {
    @TempDir
    Path dir;

    private final SdkVerifier verifier = new SdkVerifier();
    private TestPki pki;
    private TestPki other;
    private String sdk;

    @BeforeEach
    void signSdk() throws Exception {
        pki = new TestPki("Acme");
        other = new TestPki("Other");
        SignSdkLocalParam param = pki.localParam(dir);
        new SdkSigner().signSdkLocal(param);
        sdk = param.getInFile();
    }

    /**
     * Builds a trusted source from a root in PEM text and the names it accepts, in the order
     * given.
     */
    private static TrustedSourceCertInfo source(String rootPem, String... names) {
        TrustedSourceCertInfo source = new TrustedSourceCertInfo();
        source.setRootCertPem(rootPem);
        source.setCertCN(List.of(names));
        return source;
    }

    @Test
    void trustedSourceAcceptsTheSdk() throws Exception {
        TrustedSourceCertInfo otherSource = new TrustedSourceCertInfo();
        otherSource.setRootCert(other.root);
        otherSource.setCertCN(List.of(other.leafName, other.midName));
        // The unrelated source comes first, so the verifier must go on to the Acme source, whose
        // leaf name is written as a literal distinguished name.
        TrustedSourceCertInfo acme = source(TestPki.pem(pki.root), "C=CN, O=Acme, OU=SDK, CN=Acme SDK", pki.midName);

        assertEquals(new File(sdk, ".CodeSignature/profile").getCanonicalPath(),
                verifier.verifySdk(sdk, List.of(otherSource, acme)));
    }

    @Test
    void untrustedSdkFails() throws Exception {
        String root = TestPki.pem(pki.root);
        // With the right root, a name list without the intermediate, or with either name taken
        // from the other PKI, gives 404.
        assertCode(404, () -> verifier.verifySdk(sdk, List.of(source(root, pki.leafName))));
        assertCode(404, () -> verifier.verifySdk(sdk, List.of(source(root, other.leafName, pki.midName))));
        assertCode(404, () -> verifier.verifySdk(sdk, List.of(source(root, pki.leafName, other.midName))));
        // Matching names under another PKI's root give 402 instead, which tells a wrong root apart
        // from wrong names.
        assertCode(402, () -> verifier.verifySdk(sdk,
                List.of(source(TestPki.pem(other.root), pki.leafName, pki.midName))));
        // Root text that cannot be parsed and a null source list both give 101.
        assertCode(101, () -> verifier.verifySdk(sdk, List.of(source("not a certificate", pki.leafName))));
        assertCode(101, () -> verifier.verifySdk(sdk, null));
    }

    @Test
    void verifyCertChainBuildsThePathToTheRoot() throws Exception {
        List<X509Certificate> certs = List.of(pki.root, pki.leaf, pki.mid);
        // The leaf's issuer and serial pick the starting certificate. The expected result shows
        // the path is built from the shuffled list, the matching root is chosen from two, and that
        // root is kept out of the returned certificates.
        TrustedCertInfo info = SdkVerifier.verifyCertChain(certs, pki.leaf.getIssuerX500Principal(),
                pki.leaf.getSerialNumber(), List.of(other.root, pki.root), new Date());
        assertEquals(pki.root, info.getTrustAnchor().getTrustedCert());
        assertEquals(List.of(pki.leaf, pki.mid), info.getCertificates());

        assertCode(402, () -> SdkVerifier.verifyCertChain(certs, pki.leaf.getIssuerX500Principal(),
                pki.leaf.getSerialNumber(), List.of(other.root), new Date()));
        // 2 × 86,400,000 ms puts the check date 48 hours ahead, which must be past some
        // certificate's validity for 402 to follow.
        Date afterExpiry = new Date(System.currentTimeMillis() + 2 * 86400_000L);
        assertCode(402, () -> SdkVerifier.verifyCertChain(certs, pki.leaf.getIssuerX500Principal(),
                pki.leaf.getSerialNumber(), List.of(pki.root), afterExpiry));
    }
}
