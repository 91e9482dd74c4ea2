/*
 * Tests signSdkRemote, which loads a signing plugin from a jar path and passes it a map of
 * optional parameters. The parameters reuse the local fixture's folder, profile and chain, while
 * the key store settings travel only in that map.
 */
package com.huawei.hmos.security.pki.sdk.sign;

import static com.huawei.hmos.security.pki.sdk.TestPki.assertCode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.hmos.security.pki.sdk.TestPki;
import com.huawei.hmos.security.pki.sdk.entity.SignSdkLocalParam;
import com.huawei.hmos.security.pki.sdk.entity.SignSdkRemoteParam;
import com.huawei.hmos.security.pki.sdk.verify.SdkVerifier;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignSdkRemoteTest {
    /** Built from stubs/plugin by the Maven build, before the tests run. */
    private static final String PLUGIN_JAR = "target/remote-signer-plugin.jar";

    @TempDir
    Path dir;

    private SignSdkRemoteParam remoteParam() throws Exception {
        SignSdkLocalParam local = new TestPki("Acme").localParam(dir);
        SignSdkRemoteParam param = new SignSdkRemoteParam();
        param.setInFile(local.getInFile());
        param.setProfileFile(local.getProfileFile());
        param.setSignAlg(TestPki.ALG);
        param.setSignCertFile(local.getSignCertFile());
        param.setRemoteSignPluginPath(PLUGIN_JAR);
        // The four key store settings go into the map as String values under these keys.
        Map<String, Object> options = new HashMap<>();
        options.put("keyStoreFile", local.getKeyStoreFile());
        options.put("keyStorePwd", new String(TestPki.PWD));
        options.put("keyAlias", TestPki.ALIAS);
        options.put("keyPwd", new String(TestPki.PWD));
        param.setOptionalParams(options);
        return param;
    }

    @Test
    void pluginSignedFolderVerifies() throws Exception {
        // Fails with a clear message when the jar is missing, since the relative path resolves
        // against the working directory.
        assertTrue(new File(PLUGIN_JAR).isFile(), "run the build first: " + PLUGIN_JAR);
        SignSdkRemoteParam param = remoteParam();
        new SdkSigner().signSdkRemote(param);
        assertEquals(new File(param.getInFile(), ".CodeSignature/profile").getCanonicalPath(),
                new SdkVerifier().verifySdkIntegrity(param.getInFile(), dir.resolve("out.pem").toString()));
    }

    @Test
    void badPluginFails() throws Exception {
        SignSdkRemoteParam param = remoteParam();
        // A directory as plugin path gives 101, while an empty but valid jar gives 204.
        param.setRemoteSignPluginPath(dir.toString());
        assertCode(101, () -> new SdkSigner().signSdkRemote(param));

        Path emptyJar = dir.resolve("empty.jar");
        // Closing the stream at once writes a jar with no entries and also closes the underlying
        // file stream.
        new JarOutputStream(Files.newOutputStream(emptyJar)).close();
        param.setRemoteSignPluginPath(emptyJar.toString());
        assertCode(204, () -> new SdkSigner().signSdkRemote(param));
    }
}
