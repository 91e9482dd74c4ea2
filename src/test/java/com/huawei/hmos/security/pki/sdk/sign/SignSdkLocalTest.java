/*
 * Runs local signing and SdkVerifier together on the fixture folder. A signed folder must verify
 * and list correct digests, an out-of-order chain without a profile must still sign, any change
 * after signing must fail verification, and each bad input must fail with its own error code. Each
 * test builds fresh key material and files in its own temporary directory.
 */
package com.huawei.hmos.security.pki.sdk.sign;

import static com.huawei.hmos.security.pki.sdk.TestPki.assertCode;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import com.huawei.hmos.security.pki.sdk.TestPki;
import com.huawei.hmos.security.pki.sdk.entity.CodeFileList;
import com.huawei.hmos.security.pki.sdk.entity.FileDigestInfo;
import com.huawei.hmos.security.pki.sdk.entity.SignSdkLocalParam;
import com.huawei.hmos.security.pki.sdk.verify.SdkVerifier;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignSdkLocalTest {
    @TempDir
    Path dir;

    private final SdkVerifier verifier = new SdkVerifier();

    @Test
    void signedFolderVerifiesAndReturnsProfile() throws Exception {
        TestPki pki = new TestPki("Acme");
        SignSdkLocalParam param = pki.localParam(dir);
        new SdkSigner().signSdkLocal(param);
        // signing again replaces the old .CodeSignature
        new SdkSigner().signSdkLocal(param);

        Path sdk = Path.of(param.getInFile());
        Path out = dir.resolve("out.pem");
        // Verification returns the canonical path of the profile copy inside .CodeSignature and
        // writes the signer's chain to out.pem.
        assertEquals(sdk.resolve(".CodeSignature/profile").toFile().getCanonicalPath(),
                verifier.verifySdkIntegrity(sdk.toString(), out.toString()));
        try (InputStream in = Files.newInputStream(out)) {
            // Compared as sets, so the order in which the chain is written out does not matter.
            assertEquals(Set.of(pki.leaf, pki.mid, pki.root),
                    Set.copyOf(CertificateFactory.getInstance("X.509").generateCertificates(in)));
        }

        CodeFileList list = new Gson().fromJson(Files.readString(sdk.resolve(".CodeSignature/codeFileList")),
                CodeFileList.class);
        Map<String, String> digests = new HashMap<>();
        for (FileDigestInfo info : list.getFileInfo().getFileList()) {
            digests.put(info.getFileName(), info.getDigest());
        }
        // Expects four entries, which the three created files plus the profile copy make up, keyed
        // by path relative to the folder with / separators.
        assertEquals(4, digests.size(), digests.toString());
        // Digests are base64 SHA-256 of the file bytes; b.so holds the UTF-8 text "code b".
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest("code b".getBytes(StandardCharsets.UTF_8))), digests.get("lib/arm64/b.so"));
        // The copy's digest equals that of the source profile.json, so the copy is byte-identical.
        assertEquals(digests.get(".CodeSignature/profile"), Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(dir.resolve("profile.json")))));
    }

    @Test
    void chainOutOfOrderAndNoProfile() throws Exception {
        TestPki pki = new TestPki("Acme");
        SignSdkLocalParam param = pki.localParam(dir);
        param.setProfileFile(null);
        // The chain file is written leaf, root, intermediate, so signing has to reorder it;
        // without a profile, verification returns an empty string.
        param.setSignCertFile(TestPki.pemFile(dir.resolve("mixed.pem"), pki.leaf, pki.root, pki.mid).toString());
        new SdkSigner().signSdkLocal(param);
        assertEquals("", verifier.verifySdkIntegrity(param.getInFile(), dir.resolve("out.pem").toString()));
    }

    @Test
    void changesAfterSigningFail() throws Exception {
        SignSdkLocalParam param = new TestPki("Acme").localParam(dir);
        new SdkSigner().signSdkLocal(param);
        Path sdk = Path.of(param.getInFile());
        String out = dir.resolve("out.pem").toString();

        // Each change is undone before the next one, so every expected failure has one cause;
        // changed content, an added file and a removed file each give 403.
        Files.writeString(sdk.resolve("lib/a.so"), "changed");
        assertCode(403, () -> verifier.verifySdkIntegrity(sdk.toString(), out));
        Files.writeString(sdk.resolve("lib/a.so"), "code a");
        // Restoring the original bytes makes verification pass again.
        verifier.verifySdkIntegrity(sdk.toString(), out);

        Files.writeString(sdk.resolve("lib/arm64/c.so"), "added");
        assertCode(403, () -> verifier.verifySdkIntegrity(sdk.toString(), out));
        Files.delete(sdk.resolve("lib/arm64/c.so"));

        Files.delete(sdk.resolve("README.txt"));
        assertCode(403, () -> verifier.verifySdkIntegrity(sdk.toString(), out));
        Files.writeString(sdk.resolve("README.txt"), "sdk");

        Path list = sdk.resolve(".CodeSignature/codeFileList");
        // Appending one space to codeFileList, or deleting the signature, gives 401 instead.
        Files.writeString(list, Files.readString(list) + " ");
        assertCode(401, () -> verifier.verifySdkIntegrity(sdk.toString(), out));
        Files.delete(sdk.resolve(".CodeSignature/signature"));
        assertCode(401, () -> verifier.verifySdkIntegrity(sdk.toString(), out));
    }

    @Test
    void badInputFailsWithItsCode() throws Exception {
        TestPki pki = new TestPki("Acme");
        SignSdkLocalParam param = pki.localParam(dir);
        SdkSigner signer = new SdkSigner();

        String keyStore = param.getKeyStoreFile();
        // Each bad value is set, checked and restored in turn: a profile as key store gives 303,
        // an unknown alias 304, a chain from another hierarchy 401, and an unsupported algorithm
        // 101.
        param.setKeyStoreFile(dir.resolve("profile.json").toString());
        assertCode(303, () -> signer.signSdkLocal(param));
        param.setKeyStoreFile(keyStore);

        param.setKeyAlias("nobody");
        assertCode(304, () -> signer.signSdkLocal(param));
        param.setKeyAlias(TestPki.ALIAS);

        String chain = param.getSignCertFile();
        TestPki other = new TestPki("Other");
        param.setSignCertFile(TestPki.pemFile(dir.resolve("other.pem"), other.leaf, other.mid, other.root).toString());
        assertCode(401, () -> signer.signSdkLocal(param));
        param.setSignCertFile(chain);

        param.setSignAlg("MD5withRSA");
        assertCode(101, () -> signer.signSdkLocal(param));
        param.setSignAlg(TestPki.ALG);

        param.setProfileFile(null);
        // With the profile unset, an empty folder leaves nothing to sign and gives 204; verifying
        // a folder that does not exist gives 101.
        param.setInFile(Files.createDirectory(dir.resolve("empty")).toString());
        assertCode(204, () -> signer.signSdkLocal(param));
        assertCode(101, () -> verifier.verifySdkIntegrity(dir.resolve("none").toString(), "out.pem"));
    }
}
