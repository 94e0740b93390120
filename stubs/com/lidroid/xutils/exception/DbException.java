/*
 * Stand-in for xUtils 2's DbException (outside library, not on Maven Central): a failed DbUtils
 * operation.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
