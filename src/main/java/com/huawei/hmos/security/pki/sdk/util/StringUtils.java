package com.huawei.hmos.security.pki.sdk.util;

public class StringUtils {
    private StringUtils() {
    }

    /**
     * 判断字符串是否为空
     * @param str 字符串
     * @return null或长度为0时返回true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
