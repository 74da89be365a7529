/*
 * Small string helpers: inserting a value at the first '|' placeholder, turning milliseconds into
 * localized hour, minute and second text, and wrapping text in a colored HTML font tag. Others
 * strip whitespace or tab and line-break characters, or Base64-encode a string. Null or empty
 * input mostly yields an empty string rather than an exception.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.privilin.hmcp.R;
import com.privilin.hmcp.business.ResourceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */

public class StringUtils {

    /**
     * 将源字符串中的第一个"|"替换为指定内容
     *
     * @param origin  源数据
     * @param replace 要替换的变量
     */
    public static String replaceString(String origin, String replace) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        } else if (TextUtils.isEmpty(replace)) {
            return origin;
        } else {
            // The backslash escapes '|', which alone is regex alternation. For example, origin
            // "a|b|c" with replace "X" gives "aXb|c".
            String pattern = "\\" + "|";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(origin);
            // Quoted, so a $ or \ in replace is inserted as it is.
            return m.replaceFirst(Matcher.quoteReplacement(replace));
        }
    }

    /**
     * 将毫秒转换为 ？小时?分钟?秒
     *
     * @param mss 总毫秒数
     */
    public static String formatTime(Context context,int mss) {
        // Keeps whole seconds and drops the remainder, and omits each unit that is zero. For
        // example, 3,725,000 ms is 3725 s, giving 1 hour, 2 minutes and 5 seconds, while anything
        // under 1000 ms gives an empty string.
        int totalSeconds = mss / 1000;
        StringBuffer sb = new StringBuffer();
        Integer hours = totalSeconds / 3600;
        if (hours > 0) {
            sb.append(hours + ResourceManager.getString(R.string.privilin_hmcp_hour));
        }
        Integer minute = (totalSeconds % 3600) / 60;
        if (minute > 0) {
            sb.append(minute +  ResourceManager.getString(R.string.privilin_hmcp_min));
        }
        Integer second = (totalSeconds % 3600) % 60;

        if (second > 0) {
            sb.append(second + ResourceManager.getString(R.string.privilin_hmcp_second));
        }
        return sb.toString();
    }



    /*
       给字符串加入html标签
     */
    public static String formatStringWithHtml (String value){
        return "<font color='" + "#FF0032" + "'>" + value + "</font>";
    }

    /**
     * 删除特殊符号
     */
    public static String replaceSpecialStr(String str){
        return replaceSpecialStr(str, null);
    }



    /**
     * 删除空白字符
     */
    public static String replaceSpaceStr(String str){
        if (str == null) return "";
        // The pattern also matches empty runs, but those insert nothing, so every whitespace
        // character is removed: " a b" with a trailing newline becomes "ab".
        Pattern p = Pattern.compile("\\s*");
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    /**
     * 将制表符和换行符替换为指定内容
     */
    public static String replaceSpecialStr(String str, String replacement){
        if(str!=null){
            if (replacement == null) {
                replacement = "";
            }
            // Each character is replaced on its own, so a carriage return followed by a line feed,
            // with replacement " ", becomes two spaces. A null replacement deletes them.
            String regEx = "\t|\r|\n";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            return m.replaceAll(Matcher.quoteReplacement(replacement));
        }else{
            return "";
        }
    }

    /**
     * 对字符串进行base64编码
     * @param content 要编码的内容
     */
    public static String encodeToBase64String(String content){
        if (TextUtils.isEmpty(content)){
            return "";
        }
        // getBytes uses the platform default charset. Base64.DEFAULT wraps output lines at 76
        // characters and ends with a line break.
        return Base64.encodeToString(content.getBytes(),Base64.DEFAULT);
    }


}
