/*
 * Checks that CertificateUtils orders a shuffled root, leaf and intermediate list leaf-first, and
 * that it returns the chain that starts at the certificate named by an issuer and serial.
 */
package com.huawei.hmos.security.pki.sdk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.huawei.hmos.security.pki.sdk.TestPki;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CertificateUtilsTest {
    @Test
    void chainIsOrderedFromTheLeafUp() throws Exception {
        TestPki pki = new TestPki("Acme");
        List<X509Certificate> certs = new ArrayList<>(List.of(pki.root, pki.leaf, pki.mid));
        CertificateUtils.sortCertificateChain(certs);
        assertEquals(List.of(pki.leaf, pki.mid, pki.root), certs);

        // The issuer and serial identify mid, so the expected result starts there and climbs to
        // root, leaving the leaf out.
        assertEquals(List.of(pki.mid, pki.root), CertificateUtils.getCertificateChain(List.of(pki.leaf, pki.root,
                pki.mid), pki.mid.getIssuerX500Principal(), pki.mid.getSerialNumber()));
    }
}
