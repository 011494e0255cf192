/*
 * Serializes objects to JSON through one shared ObjectMapper and turns Jackson's checked
 * processing exception into the unchecked BaseException.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.exception.BaseException;

/**
 * json工具类
 */
public class JacksonUtil {
	
	private JacksonUtil() {}
	
	/**
	 * ObjectMapper is thread-safe once configured, so one static instance serves every call.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * 对象转换成json字符串
	 * @param o
	 * @return
	 */
	public static String toJsonString(Object o) {
		try {
			return mapper.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
	}
}
