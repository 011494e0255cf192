/*
 * Emptiness test covering null, strings, collections, maps and arrays; any other non-null object,
 * a zero number included, counts as non-empty.
 */
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * bean工具类
 */
public class BeanUtils {
	
	private BeanUtils() {}
	
	/**
	 * 判断对象是否为空：null，空字符串，空集合，空map，空数组
	 * @param o
	 * @return
	 */
	public static boolean isEmpty(Object o) {
		if(o == null) {
			return true;
		}
		if(o instanceof String) {
			return ((String)o).isEmpty();
		}
		if(o instanceof Collection) {
			return ((Collection<?>)o).isEmpty();
		}
		if(o instanceof Map) {
			return ((Map<?, ?>)o).isEmpty();
		}
		// Array.getLength also handles primitive arrays such as int[], which a cast to Object[]
		// could not.
		if(o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return false;
	}
}
