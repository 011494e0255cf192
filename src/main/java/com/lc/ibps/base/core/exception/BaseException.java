/*
 * Unchecked wrapper that keeps the original exception as its cause, so callers need no throws
 * clause.
 */
package com.lc.ibps.base.core.exception;

/**
 * 基础异常，unchecked，保留原因
 */
public class BaseException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 包装原因异常
	 * @param cause
	 */
	public BaseException(Throwable cause) {
		super(cause);
	}
}
