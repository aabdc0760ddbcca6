/*
 * Produces an OfflineAuthBean by checking the offline license through native engine calls,
 * fetching a new license file when the local one is missing or rejected. getValue, called from the
 * answer manager's update, runs verifyLicense. That method verifies, may delete and download,
 * verifies once more, and then maps the final code to a LicenseStatus and an error. The answer it
 * creates is an AuthAnswer, so the manager's table holds the bean under this question's name.
 */
package com.baidu.tts.answer.auth;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.answer.Answer;
import com.baidu.tts.answer.BaseQuestion;
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.engine.synthesizer.request.offline.OfflineAuthRequest;
import com.baidu.tts.enumtype.AuthErrorCode;
import com.baidu.tts.global.app.AppEnvironment;
import com.baidu.tts.global.app.AppResource;
import com.baidu.tts.global.error.ErrorFactory;
import com.baidu.tts.jni.EmbeddedSynthesizerEngine;

import java.io.File;
import java.util.Arrays;

/**
 * 离线鉴权的问题，校验license，必要时重新下载
 * 
 *
 */
public class OfflineAuthQuestion extends BaseQuestion {

    private OfflineAuthRequest request;

    @Override
    public Answer<OfflineAuthBean> createAnswer(Object... params) {
        return new AuthAnswer<OfflineAuthBean>();
    }

    public OfflineAuthQuestion(String name, OfflineAuthRequest request) {
        super(name);
        this.request = request;
    }

    @Override
    public Object getValue() {
        OfflineAuthBean result = verifyLicense();
        return result;
    }

    /**
     * Records the native return in downloadResult whatever its value; only a negative value adds
     * an error, with the app code and path in the detail, and verifyLicense's status mapping may
     * later overwrite that error.
     */
    private void downloadLicense(OfflineAuthBean bean, Context context, String appCode,
            String cuid, String licenseFilePath) {

        LoggerProxy.d("OfflineAuthQuestion", "enter downloadLicense");
        int getLicense = EmbeddedSynthesizerEngine.bdTTSGetLicense(context, appCode, cuid, "0", "",
                licenseFilePath);

        LoggerProxy.d("OfflineAuthQuestion", "getLicense ret = " + getLicense);

        bean.setDownloadResult(getLicense);
        if (getLicense < 0) {
            TtsError ttsError =
                    ErrorFactory.getInstance().createErrorWithDetail(AuthErrorCode.OFFLINE_ENGINE_DOWNLOAD_LICENSE_FAILED,
                            getLicense, "appCode=" + appCode + "--licensePath=" + licenseFilePath);
            bean.setError(ttsError);
        }
    }

    /**
     * 校验License：本地License存在时先校验，无效则删除后下载；不存在时直接下载。最后再次校验并根据结果设置状态和错误
     *
     * @return OfflineAuthBean
     */
    public OfflineAuthBean verifyLicense() {
        OfflineAuthBean result = new OfflineAuthBean();

        // 获得上下文
        Context context = AppEnvironment.getInstance().getContext();
        AppResource resource = AppEnvironment.getInstance().getAppResource();
        // The cuid and the default path come from the resource, so the method stops here with only
        // the error set, leaving licenseStatus null.
        if (resource == null) {
            TtsError ttsError = ErrorFactory.getInstance().getError(AuthErrorCode.APP_RESOURCE_IS_NULL);
            result.setError(ttsError);
            return result;
        }

        String appCode = request.getAppCode();
        LoggerProxy.d("OfflineAuthQuestion", "appCode=" + appCode);

        String licenseFilePath = request.getLicenseFilePath();
        // A null or empty path in the request falls back to the resource's default license path.
        if (TextUtils.isEmpty(licenseFilePath)) {
            licenseFilePath = resource.getLicenseFilePath();
        }

        LoggerProxy.d("OfflineAuthQuestion", "licenseFilePath=" + licenseFilePath);

        String cuid = resource.getCuid();
        LoggerProxy.d("OfflineAuthQuestion", "cuid=" + cuid);

        // 32-byte output buffer handed to both native verify calls; afterwards it is stored as its
        // Arrays.toString text.
        byte[] signs = new byte[32];
        int verifyResult;
        File file = new File(licenseFilePath);
        if (file.exists()) {
            LoggerProxy.d("OfflineAuthQuestion", "license exist");

            // 校验规则
            verifyResult =
                    EmbeddedSynthesizerEngine.bdTTSVerifyLicense(context, appCode, cuid,
                            licenseFilePath, signs);

            LoggerProxy.d("OfflineAuthQuestion", "1verifyResult=" + verifyResult);

            // 存在但不可用
            if (verifyResult < 0) {
                boolean delete = file.delete();
                LoggerProxy.d("OfflineAuthQuestion", "isDelete=" + delete);

                // 下载
                downloadLicense(result, context, appCode, cuid, licenseFilePath);
            }
        } else {
            LoggerProxy.d("OfflineAuthQuestion", "license not exist");

            // 不存在
            downloadLicense(result, context, appCode, cuid, licenseFilePath);
        }

        // 下载完后再次校验
        verifyResult = EmbeddedSynthesizerEngine.bdTTSVerifyLicense(context, appCode, cuid,
                licenseFilePath, signs);
        LoggerProxy.d("OfflineAuthQuestion", "2verifyResult = " + verifyResult);

        LicenseStatus licenseStatus = LicenseStatus.resolve(verifyResult);
        String sign = null;
        if (signs != null) {
            sign = Arrays.toString(signs);
        }

        result.setVerifyResult(verifyResult);
        result.setLicenseStatus(licenseStatus);

        result.setSign(sign);
        // The status error replaces any download error set earlier; VALID_RETAIN, VALID_TEMP and
        // WILL_EXPIRED set none, so only in those cases does a download failure stay in the error.
        switch (licenseStatus) {
            case VALID_RETAIN:
                break;
            /*
             * 临时授权，记录校验结果减去1000后的值
             */
            case VALID_TEMP:
                // For example, a verify result of 1030 stores 30 as the license code.
                int tempDays = LicenseStatus.toTempDays(verifyResult);
                result.setLicenseCode(tempDays);
                break;


            /*
             * 正式或临时授权过期
             */
            case FORMAL_EXPIRED:
            case TEMP_EXPIRED:
                TtsError expired = ErrorFactory.getInstance().getError(AuthErrorCode.OFFLINE_ENGINE_AUTH_EXPIRED);
                result.setError(expired);
                break;
            case PACKAGE_UNMATCH:
                TtsError packageUnmatch =
                        ErrorFactory.getInstance().getError(AuthErrorCode.OFFLINE_ENGINE_AUTH_PACKAGE_UNMATCH);
                result.setError(packageUnmatch);
                break;
            case SIGN_UNMATCH:
                TtsError signUnmatch =
                        ErrorFactory.getInstance().getError(AuthErrorCode.OFFLINE_ENGINE_AUTH_SIGN_UNMATCH);
                result.setError(signUnmatch);
                break;
            case CUID_UNMATCH:
                TtsError cuidUnmatch =
                        ErrorFactory.getInstance().getError(AuthErrorCode.OFFLINE_ENGINE_AUTH_CUID_UNMATCH);
                result.setError(cuidUnmatch);
                break;
            case PLATFORM_ERROR:
                TtsError platformError =
                        ErrorFactory.getInstance().getError(AuthErrorCode.OFFLINE_ENGINE_AUTH_PLATFORM_ERROR);
                result.setError(platformError);
                break;
            case INVALID_FILE:
                TtsError invalidFile =
                        ErrorFactory.getInstance().getError(
                                AuthErrorCode.OFFLINE_ENGINE_AUTH_LICENSE_FILE_INVALID);
                result.setError(invalidFile);
                break;
            // Negative codes with no matching constant arrive here through resolve's UNKNOW
            // fallback and get the generic offline failure error.
            case UNKNOW:
                TtsError authFailure =
                        ErrorFactory.getInstance().getError(AuthErrorCode.OFFLINE_ENGINE_AUTH_FAILURE);
                result.setError(authFailure);
                break;
            default:
                break;
        }

        return result;
    }
}
