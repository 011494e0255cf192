package com.lc.ibps.base.core.util.string;

/**
 * 字符串工具类
 */
public class StringUtil {
	
	private StringUtil() {}
	
	/**
	 * 判断字符串是否为空：null或""
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// Whitespace counts as content, so " " is not empty.
		return str == null || str.isEmpty();
	}
	
	/**
	 * 判断字符串是否不为空
	 * @param str
	 * @return
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
