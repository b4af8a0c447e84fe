/*
 * Receives the outcome of a payment made in a web view as a success flag plus a remark.
 */
package com.beldaza;

public interface WebViewCallback {
	void onWebviewPayFinish(boolean success, String remark);
}
