/*
 * One entry of a signed file list, pairing a file's path relative to the SDK root with its digest,
 * set and read through plain accessors.
 */
package com.huawei.hmos.security.pki.sdk.entity;

public class FileDigestInfo {

    /**
     * 文件相对sdk根目录的路径，以“/”分隔
     */
    private String fileName;

    /**
     * 文件摘要，base64编码
     */
    private String digest;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }
}
