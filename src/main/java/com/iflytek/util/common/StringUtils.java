/*
 * String helpers that tolerate a null source: regex replacement, text between two markers, and
 * emptiness checks.
 */
package com.iflytek.util.common;

/**
 * 字符串工具类
 */
public class StringUtils {
    /**
     * 替换字符串
     * 
     * @param source
     *            源字符串
     * @param oldString
     *            需要被替换的字符串
     * @param newString
     *            新字符串
     * @return String
     */
    public static String replaceStr(String source, String oldString,
            String newString) {
        String strSource = null;
        strSource = source;
        if (source != null) {
            // replaceAll treats oldString as a regular expression, so "." matches any character,
            // and $ and \ are special in newString.
            strSource = source.replaceAll(oldString, newString);
        }
        return strSource;
    }

    /**
     * 取出位于两个字符之间的字符串
     * 
     * @param source
     *            源字符串
     * @param startFlag
     *            起始标识
     * @param endFlag
     *            终止标识
     * @return String
     */
    public static String substr(String source, String startFlag, String endFlag) {
        String strSource = null;
        strSource = source;

        if (source != null) {
            // Only first occurrences count: for "a[b]c" with "[" and "]", start is 1, end is 3 and
            // the result is "b"; if either marker is missing or the end marker comes first, the
            // source is returned whole.
            int start = source.indexOf(startFlag);
            int end = source.indexOf(endFlag);
            if ((start > -1) && (end > -1) && (start < end)) {
                strSource = source.substring(start + startFlag.length(), end);
            }
        }
        return strSource;
    }

    /**
     * 是否为null或空字符串
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否为null、空字符串或只含空白字符
     */
    public static boolean isBlank(String str) {
        // trim drops characters up to U+0020, so a string of only spaces or tabs counts as blank.
        return str == null || str.trim().length() == 0;
    }

}
