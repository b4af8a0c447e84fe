/*
 * Notified when a web view screen has finished.
 */
package com.beldaza;

public interface WebViewListener {
	void onWebviewFinish();
}
