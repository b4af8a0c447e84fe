/*
 * Checked exception that wraps an unexpected runtime failure so HttpUtil can report it through
 * RequestListener.onError.
 */
package com.elnera.sdk;

public class ZQException extends Exception {
	private static final long serialVersionUID = 1L;

	public ZQException(Throwable cause) {
		super(cause);
	}
}
