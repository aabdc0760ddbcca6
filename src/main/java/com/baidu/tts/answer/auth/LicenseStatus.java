/*
 * Maps the integer returned by offline license verification to a status: non-negative values split
 * at 1000 into formal and temporary validity, and negative values are looked up as error codes.
 * Each constant carries its code and a message text.
 */
package com.baidu.tts.answer.auth;

/**
 * 离线合成的鉴权状态
 */
public enum LicenseStatus {
    /**
     * 合法有效，保留 <br>
     * [0, 1000)
     */
    VALID_RETAIN(0, "[0, 1000)"),
    /**
     * 临时授权有效 <br>
     * [1000, ...)
     */
    VALID_TEMP(1000, "[1000, ...)"),
    /**
     * 包名不匹配.
     */
    PACKAGE_UNMATCH(-2, "包名不匹配"),
    /**
     * 开发者签名或者appCode不匹配.
     */
    SIGN_UNMATCH(-3, "开发者签名或者appCode不匹配"),
    /**
     * cuid不匹配.
     */
    CUID_UNMATCH(-4, "cuid不匹配"),
    /**
     * 正式license过期.
     */
    FORMAL_EXPIRED(-5, "正式license过期"),
    /**
     * 还有一个月过期.
     */
    WILL_EXPIRED(-6, "还有一个月过期"),
    /**
     * 平台错误
     */
    PLATFORM_ERROR(-7, "平台错误"),
    /**
     * license文件不存在，或者无效
     */
    INVALID_FILE(-8, "文件不存在或者长度为0(下载失败)"),
    /**
     * 临时授权过期
     */
    TEMP_EXPIRED(-10, "temp license expired"),
    /**
     * 无效的错误代码
     */
    UNKNOW(-99, "not a valid code");

    private final int code;
    private final String message;

    LicenseStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Resolves a {@code LicenseStatus} from the specified {@code code}
     *
     * @param code
     * @return 对应的状态，未找到时为null
     */
    public static LicenseStatus fromCode(int code) {
        // Exact match only, so 5 returns null even though resolve(5) gives VALID_RETAIN; -99
        // matches UNKNOW itself.
        for (LicenseStatus status : LicenseStatus.values()) {
            if (code == status.getCode()) {
                return status;
            }
        }
        return null;
    }

    /**
     * 解释校验返回的状态<br>
     * 非负值中小于1000为正式授权，不小于1000为临时授权；负值按错误码查找，找不到时为UNKNOW<br>
     *
     * @see LicenseStatus#fromCode(int)
     *
     * @param code
     * @return
     */
    public static LicenseStatus resolve(int code) {
        LicenseStatus status;

        if (code >= 0) {
            // VALID_TEMP's code of 1000 is the split point: 999 gives VALID_RETAIN, while 1000 and
            // 1030 give VALID_TEMP.
            status = code < VALID_TEMP.getCode() ? VALID_RETAIN : VALID_TEMP;
        } else {
            status = fromCode(code);
            // Unlisted negatives such as -1 or -9 fall back to UNKNOW, so resolve never returns
            // null.
            if (status == null) {
                status = UNKNOW;
            }
        }

        return status;
    }

    /**
     * 临时授权的返回值减去1000
     *
     * @param code
     * @return
     */
    public static int toTempDays(int code) {
        // Meaningful for codes of 1000 and up, so 1030 yields 30; for codes below 1000 the result
        // is negative.
        return code - VALID_TEMP.getCode();
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
