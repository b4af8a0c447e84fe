/*
 * Callbacks for one request: a completed response with its status, an I/O failure, or an SDK
 * error.
 */
package com.elnera.sdk.net;

import com.elnera.sdk.ZQException;

import java.io.IOException;

public interface RequestListener {
	void onComplete(int networkStatus, String response);

	void onIOException(IOException e);

	void onError(ZQException e);
}
