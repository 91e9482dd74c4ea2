/*
 * Data holder for the files to sign: a format version that defaults to 1.0, and one FileInfo that
 * carries the digest algorithm and the file list.
 */
package com.huawei.hmos.security.pki.sdk.entity;

/**
 * 待签名文件列表
 *
 */
public class CodeFileList {
    /**
     * CodeFileList文档格式版本号，当前版本为1
     */
    private double version = 1.0;

    /**
     * 待签名文件信息
     */
    private FileInfo fileInfo;

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }
}
