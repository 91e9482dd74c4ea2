/*
 * Lists the signature algorithm names the SDK accepts and answers whether a given name is one of
 * them.
 */
package com.huawei.hmos.security.pki.sdk.entity;

/**
 * 签名算法
 *
 */
public enum SignatureAlgorithm {

    RSA_SIGNATURE_ALG_256_PSSPADDING("SHA256WithRSA/PSS"),

    RSA_SIGNATURE_ALG_384_PSSPADDING("SHA384WithRSA/PSS"),

    RSA_SIGNATURE_ALG_512_PSSPADDING("SHA512WithRSA/PSS"),

    RSA_SIGNATURE_ALG_256_ECDSA("SHA256withECDSA"),

    RSA_SIGNATURE_ALG_384_ECDSA("SHA384withECDSA"),

    RSA_SIGNATURE_ALG_512_ECDSA("SHA512withECDSA"),

    RSA_SIGNATURE_ALG_256_RSA_MGF1("SHA256withRSAANDMGF1"),

    RSA_SIGNATURE_ALG_384_RSA_MGF1("SHA384withRSAANDMGF1"),

    RSA_SIGNATURE_ALG_512_RSA_MGF1("SHA512withRSAANDMGF1");

    private final String alg;

    SignatureAlgorithm(String alg) {
        this.alg = alg;
    }

    public String getAlg() {
        return alg;
    }

    /**
     * 判断传入算法是否在列表内（忽略大小写）
     * @param algorithm 待判断的算法
     * @return 结果
     */
    public static boolean containsIgnoreCase(String algorithm) {
        // Scans all nine names and compares case-insensitively; a null argument matches none,
        // because equalsIgnoreCase(null) is false. For example, sha384withrsa/pss matches
        // SHA384WithRSA/PSS.
        for (SignatureAlgorithm value : SignatureAlgorithm.values()) {
            if ((value != null) && value.getAlg().equalsIgnoreCase(algorithm)) {
                return true;
            }
        }
        return false;
    }
}
