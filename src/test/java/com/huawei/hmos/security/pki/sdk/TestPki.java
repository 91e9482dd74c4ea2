/*
 * Test fixture that builds, per instance, a three-level EC certificate hierarchy and writes it out
 * as the files a local signing run needs. The constructor signs the root with its own key, the
 * intermediate with the root key and the signer with the intermediate key. keyStore, pemFile and
 * sdk write the key store, a PEM chain and an SDK folder, and localParam ties them into one
 * parameter object; assertCode checks the numeric error code carried in an exception message.
 */
package com.huawei.hmos.security.pki.sdk;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.hmos.security.pki.sdk.entity.SignSdkLocalParam;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.function.Executable;

/** Key material made at run time: a root, an intermediate and a signing certificate, and an SDK folder. */
public final class TestPki {
    public static final String ALG = "SHA256withECDSA";
    public static final char[] PWD = "123456".toCharArray();
    public static final String ALIAS = "sign";
    /**
     * Shared by all instances and incremented for each certificate, so no two certificates made in
     * one JVM share a serial number.
     */
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

    /**
     * Field initializers run before the constructor body, so all three key pairs exist when it
     * signs the certificates.
     */
    public final KeyPair rootKey = ecKey();
    public final KeyPair midKey = ecKey();
    public final KeyPair leafKey = ecKey();
    public final String rootName;
    public final String midName;
    public final String leafName;
    public final X509Certificate root;
    public final X509Certificate mid;
    public final X509Certificate leaf;

    public TestPki(String org) throws Exception {
        rootName = "C=CN, O=" + org + ", OU=PKI, CN=" + org + " Root CA";
        midName = "C=CN, O=" + org + ", OU=PKI, CN=" + org + " SDK CA";
        leafName = "C=CN, O=" + org + ", OU=SDK, CN=" + org + " SDK Signer";
        // The root is self-signed, with the same name as subject and issuer; root and intermediate
        // get the CA flag, and the signer does not.
        root = cert(rootName, rootKey.getPublic(), rootName, rootKey.getPrivate(), true);
        mid = cert(midName, midKey.getPublic(), rootName, rootKey.getPrivate(), true);
        leaf = cert(leafName, leafKey.getPublic(), midName, midKey.getPrivate(), false);
    }

    public static KeyPair ecKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            // Makes a 256-bit EC key; checked errors from the generator are rethrown unchecked, so
            // callers need no throws clause.
            generator.initialize(256);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
                                       boolean ca) throws Exception {
        long now = System.currentTimeMillis();
        // Validity runs from one hour before creation to one day after it; the subject and issuer
        // strings are parsed as X.500 names.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(SERIAL.incrementAndGet()), new Date(now - 3600_000L), new Date(now + 86400_000L),
                new X500Name(subject), key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder(ALG).build(issuerKey)));
    }

    /** A PKCS#12 key store with the signing key under ALIAS. */
    public Path keyStore(Path file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        // The entry stores the signer key with its chain ordered leaf, intermediate, root; the
        // same password protects both the entry and the file.
        store.setKeyEntry(ALIAS, leafKey.getPrivate(), PWD, new Certificate[] {leaf, mid, root});
        try (OutputStream out = Files.newOutputStream(file)) {
            store.store(out, PWD);
        }
        return file;
    }

    public static String pem(Object... objects) throws IOException {
        StringWriter text = new StringWriter();
        // Each object becomes its own PEM block in argument order; closing the writer flushes the
        // text before it is read.
        try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
            for (Object object : objects) {
                writer.writeObject(object);
            }
        }
        return text.toString();
    }

    public static Path pemFile(Path file, Object... objects) throws IOException {
        return Files.writeString(file, pem(objects));
    }

    /** An SDK folder with nested files, and a profile beside it. */
    public static Path sdk(Path dir) throws IOException {
        // Creates three files across two nested levels; the profile goes next to the sdk folder,
        // not inside it, so it is not one of the SDK's own files.
        Path sdk = dir.resolve("sdk");
        Files.createDirectories(sdk.resolve("lib/arm64"));
        Files.writeString(sdk.resolve("README.txt"), "sdk");
        Files.writeString(sdk.resolve("lib/a.so"), "code a");
        Files.writeString(sdk.resolve("lib/arm64/b.so"), "code b");
        Files.writeString(dir.resolve("profile.json"), "{\"type\":\"release\"}");
        return sdk;
    }

    /** Parameters that sign dir/sdk with this chain, the profile included. */
    public SignSdkLocalParam localParam(Path dir) throws Exception {
        SignSdkLocalParam param = new SignSdkLocalParam();
        param.setInFile(sdk(dir).toString());
        param.setProfileFile(dir.resolve("profile.json").toString());
        param.setSignAlg(ALG);
        param.setKeyStoreFile(keyStore(dir.resolve("key.p12")).toString());
        param.setKeyStorePwd(PWD);
        param.setKeyAlias(ALIAS);
        param.setKeyPwd(PWD);
        // The chain file lists leaf, intermediate and root in that order, matching the key store
        // entry.
        param.setSignCertFile(pemFile(dir.resolve("chain.pem"), leaf, mid, root).toString());
        return param;
    }

    public static void assertCode(int code, Executable executable) {
        Exception e = assertThrows(Exception.class, executable);
        // The trailing comma keeps one code from matching a longer one: expecting 10 checks for
        // the prefix "error code: 10,", which a message starting "error code: 101," lacks.
        assertTrue(e.getMessage().startsWith("error code: " + code + ","), e.getMessage());
    }
}
