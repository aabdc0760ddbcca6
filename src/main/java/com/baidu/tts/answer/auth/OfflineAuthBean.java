/*
 * Result of one offline license check, filled by verifyLicense: the raw verify and download codes,
 * the resolved status, the sign text and, for temporary licenses, the reduced code.
 */
package com.baidu.tts.answer.auth;

/**
 * 离线鉴权时的结果，包括错误码、校验时的错误码和下载license的结果
 * 
 *
 */
public class OfflineAuthBean extends AuthBean {

    // 校验时的错误码
    private int verifyResult;

    private String sign;

    // 根据校验结果转换得到的状态
    private LicenseStatus licenseStatus;

    /**
     * Stays 0 unless the final status is VALID_TEMP.
     */
    private int licenseCode;

    /**
     * 下载license的结果，-1表示没有调用下载接口
     */
    private int downloadResult = -1;

    public void setDownloadResult(int downloadResult) {
        this.downloadResult = downloadResult;
    }

    public void setLicenseStatus(LicenseStatus licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public LicenseStatus getLicenseStatus() {
        return licenseStatus;
    }

    public void setVerifyResult(int verifyResult) {
        this.verifyResult = verifyResult;
    }

    /**
     * Throws NullPointerException until setLicenseStatus has run, and verifyLicense sets the
     * status only after its second verification; the early return for a missing app resource never
     * sets it.
     */
    public String getStatusMessage() {
        return licenseStatus.getMessage();
    }

    public void setLicenseCode(int licenseCode) {
        this.licenseCode = licenseCode;
    }

    /**
     * @description 临时授权时为校验结果减去1000后的值
     * @return
     */
    public int getLicenseCode() {
        return licenseCode;
    }

}
