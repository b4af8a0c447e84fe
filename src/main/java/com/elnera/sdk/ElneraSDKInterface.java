/*
 * Callbacks the SDK uses to report back to the game: login and logout results, payment outcome
 * with a result code and game order, exit dialog choices and the closing of a web view.
 */
package com.elnera.sdk;

/**
 * SDK 回调给游戏的接口
 */
public interface ElneraSDKInterface {
	void animationFinish();

	void backToGame();

	void exitGameCancel();

	void exitGameFinish();

	void loginFinish(Boolean result, String passId, String name, String token);

	void loginOutFinish();

	void payFinish(int resultCode, String gameOrder);

	void versionReqFinish();

	void webviewFinish();
}
