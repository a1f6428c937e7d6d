/*
 * Each check is null-tolerant and returns false for null, except isBlank and isEmpty, which treat
 * null as blank or empty. The patterns are compiled once and matched against the whole string.
 */
package com.mirivan.gamesdk.api.util;

import java.util.regex.Pattern;

/**
 * Input rules of the SDK's forms.
 */
public class StringUtils {
    // 密码: 6-16位字母、数字或下划线
    private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9_]{6,16}$");
    // 手机号: 11位, 1开头
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    // 用户名: 字母开头, 6-16位字母、数字或下划线
    private static final Pattern USER = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{5,15}$");
    // 真实姓名: 2-15个汉字, 可含间隔号
    private static final Pattern REAL_NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,15}$");
    // 身份证号: 18位, 末位可为X
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dX]$");
    // 昵称: 2-12位汉字、字母、数字或下划线
    private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,12}$");

    /**
     * "  " is blank but not empty; isEmpty counts only a zero length.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isPwdRight(String pwd) {
        return pwd != null && PWD.matcher(pwd).matches();
    }

    /**
     * The second digit must be 3 to 9, so "12812345678" fails.
     */
    public static boolean isPhonelRight(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * One letter plus 5 to 15 more characters gives a total length of 6 to 16.
     */
    public static boolean isUserRight(String user) {
        return user != null && USER.matcher(user).matches();
    }

    public static boolean isUserNameRight(String name) {
        return name != null && REAL_NAME.matcher(name).matches();
    }

    /**
     * 18位身份证号, 末位为按 GB 11643 计算的校验码
     */
    public static boolean isIdentificationRight(String card) {
        // The pattern accepts only an upper-case X, so a lower-case x fails here.
        if (card == null || !ID_CARD.matcher(card).matches()) {
            return false;
        }
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * weight[i];
        }
        // Each of the first 17 digits is multiplied by its weight and the products are summed; sum
        // % 11 picks the expected last character. For example, a sum of 13 gives 13 % 11 = 2,
        // which is 'X', and a sum of 22 gives 0, which is '1'.
        return "10X98765432".charAt(sum % 11) == card.charAt(17);
    }

    public static boolean isNicknameRight(String nickname) {
        return nickname != null && NICKNAME.matcher(nickname).matches();
    }
}
