/*
 * Groups small static helpers: mobile number validation by regex, null-or-empty checks, gender
 * text and icon selection, a delayed soft-keyboard request, and a check for quote characters.
 */
package com.ixdalio.rx.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixdalio.qx.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Tool {

    //判断手机号码格式是否正确
    public static boolean isMobileNumber(String number) {
        // Requires 11 digits starting with 1 and a listed second and third digit; e.g. 13812345678
        // matches, while 12012345678 fails because 2 is not allowed after the leading 1.
        Pattern pattern = Pattern.compile("^1(([38][0-9])|(4[14-9])|(5[0-35-9])|66|(7[0-8])|(9[89]))\\d{8}$");
        Matcher matcher = pattern.matcher(number);
        return matcher.matches();

    }

    //判断数据是否为空
    //有数据不为空返回false  数据为空返回true
    public static boolean isObjectDataNull(Object data) {
        // Only null and the exact empty String return true; " " or an empty collection return
        // false.
        if ("".equals(data) || data == null) {

            return true;
        } else {
            return false;
        }
    }

    //判断两个String值是否相同
    //若相同返回true 不同返回false
    public static boolean isTwoStringEqual(String originalString, String compareString) {
        // originalString must be non-null, since equals is called on it; compareString may be
        // null.
        if (originalString.equals(compareString)) {

            return true;
        } else {

            return false;
        }
    }

    public static void SystemOut(String nameString) {
        System.out.println("name__" + nameString);
    }

    /**
     * 包含字符和汉字的String
     *
     * @param String
     * @return
     */
    public static String getStringButNum(String String) {
        if (StringUtils.isBlank(String)) {

            return "";
        } else {

            return String + "";
        }
    }

    /**
     * 默认性别为男
     *
     * @param string 性别 0为男 1为女 "M"为男 "F"为女
     * @return
     */

    public static String getUserGender(String string) {
        // Blank, "男", "0" and "M" give male; every other value, such as "F", "1" or an unknown
        // code, gives female.
        if (StringUtils.isBlank(string) || isTwoStringEqual("男", string) || isTwoStringEqual("0", string) || isTwoStringEqual("M", string)) {
            //为空性别 或为男性别都显示男
            return "男";
        } else {

            return "女";
        }
    }

    /**
     * 默认性别为男 1为女 "M"为男 "F"为女
     *
     * @param string 性别 0为男
     * @return
     */
    public static int getUserGenderRes(String string) {
        // Uses the same male/female rule as getUserGender, but returns the matching drawable
        // resource id.
        if (StringUtils.isBlank(string) || isTwoStringEqual("", string) || isTwoStringEqual("男", string) || isTwoStringEqual("0", string) || isTwoStringEqual("M", string)) {
            //为空性别 或为男性别都显示男
            return (R.drawable.ic_gender_male);
        } else {

            return R.drawable.ic_gender_female;
        }
    }

    /**
     * 延迟显示软键盘
     *
     * @param act         上下文
     * @param edittext    editText对象
     */
    public static void showSoftInput(Activity act, final View edittext) {
        final InputMethodManager inputM = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        Timer timer = new Timer();
        // The request runs on the Timer's own thread 200 ms after the call, and a new Timer is
        // created on each call.
        timer.schedule(new TimerTask() {
            public void run() {
                if (inputM != null) {
                    inputM.showSoftInput(edittext, 0);
                }
            }
        }, 200);
    }

    /**
     * 判断字符串是否合法
     *
     * @param str
     * @return true : 非法，false ： 合法。
     */
    public static boolean isStringlegal(String str) throws PatternSyntaxException {
        // Returns true, meaning not allowed, when the text holds an ASCII single quote or any of
        // the four curly quote marks; str must be non-null.
        return str.contains("\'") || str.contains("‘") || str.contains("“") || str.contains("’") || str.contains("”");

    }
}
