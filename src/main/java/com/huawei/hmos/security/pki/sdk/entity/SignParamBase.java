/*
 * Holds the settings shared by every signing mode and validates them in a fixed order: the
 * optional profile path, then the algorithm name, then the input path. Subclasses override
 * checkParams, call this version first, and then check their own fields. A failure in the shared
 * checks therefore throws before any subclass check runs.
 */
package com.huawei.hmos.security.pki.sdk.entity;

import com.huawei.hmos.security.pki.sdk.exception.ParamException;
import com.huawei.hmos.security.pki.sdk.util.FileUtil;

/**
 * 合法性检查
 *
 */
public abstract class SignParamBase {
    /**
     * Profile文件路径
     */
    protected String profileFile;

    /**
     * 待签名文件的类型，目前只支持DIR，即文件夹格式
     */
    protected InFileForm inFileForm = InFileForm.DIR;

    /**
     * 待签名Hap包路径，当前只支持文件夹输入
     */
    protected String inFile;

    /**
     * 支持的签名算法，参考SignatureAlgorithm
     */
    protected String signAlg;

    public String getProfileFile() {
        return profileFile;
    }

    public void setProfileFile(String profileFile) {
        this.profileFile = profileFile;
    }

    public InFileForm getInFileForm() {
        return inFileForm;
    }

    public void setInFileForm(InFileForm inFileForm) {
        this.inFileForm = inFileForm;
    }

    public String getInFile() {
        return inFile;
    }

    public void setInFile(String inFile) {
        this.inFile = inFile;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    /**
     * 文件检查
     * @throws ParamException 文件检查异常
     */
    protected void checkInFile() throws ParamException {
        // A null inFileForm is not DIR, so it falls through to the plain-file check instead of the
        // directory check.
        if (InFileForm.DIR.equals(this.inFileForm)) {
            if (!FileUtil.isDirectoryPath(this.inFile)) {
                throw new ParamException("inDir is not a real directory.");
            }
        } else {
            if (!FileUtil.isFilePath(this.inFile)) {
                throw new ParamException("inFile is not a real file path.");
            }
        }
    }

    /**
     * 公参检查
     * @throws ParamException 参数异常
     */
    public void checkParams() throws ParamException {
        // The profile is optional: null passes, but a non-null path must pass FileUtil.isFilePath.
        if ((profileFile != null) && !FileUtil.isFilePath(profileFile)) {
            throw new ParamException("profileFile is not a real file path.");
        }
        if (signAlg == null) {
            throw new ParamException("signAlg is null");
        }

        // Matching is case-insensitive against the names in SignatureAlgorithm; for example,
        // sha256withecdsa is accepted.
        if (!SignatureAlgorithm.containsIgnoreCase(signAlg)) {
            throw new ParamException("signAlg is not support " + signAlg);
        }

        checkInFile();
    }
}
