/*
 * Holds one digest algorithm name shared by a group of files, together with the list of per-file
 * digest entries; it does no validation, so either field may be null.
 */
package com.huawei.hmos.security.pki.sdk.entity;

import java.util.List;

/**
 * 文件信息
 *
 */
public class FileInfo {

    /**
     * 摘要算法
     */
    private String digestAlg;

    /**
     * 待签名文件列表
     */
    private List<FileDigestInfo> fileList;

    public String getDigestAlg() {
        return digestAlg;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public List<FileDigestInfo> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileDigestInfo> fileList) {
        this.fileList = fileList;
    }
}
