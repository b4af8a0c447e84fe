/*
 * Exit confirmation dialog. The ok button dismisses it and reports exitGameFinish, and the cancle
 * button dismisses it and reports exitGameCancel. The more button opens a fixed web page whose
 * callback does nothing. The layout and button ids are looked up by name when the dialog is
 * created.
 */
package com.elnera.sdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.beldaza.utils.MResource;

/**
 * 退出游戏确认框
 */
public class ExitGameAlert extends Dialog {
	private final ElneraSDKInterface callback;

	public ExitGameAlert(Context context, ElneraSDKInterface callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(getContext(), "layout", "zq_exitgame"));
		findViewById(MResource.getIdByName(getContext(), "id", "ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the callback, so the game's exit handling runs after the dialog
				// has been told to close.
				dismiss();
				callback.exitGameFinish();
			}
		});
		findViewById(MResource.getIdByName(getContext(), "id", "cancle")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				callback.exitGameCancel();
			}
		});
		// 退出框“更多”按钮的点击监听
		findViewById(MResource.getIdByName(getContext(), "id", "more")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every method of this anonymous callback is empty, so closing the page or any
				// payment result there does not reach the game's callback.
				ElneraSDK.openUrl(getContext(), "http://portal.example/rankList.html", new ElneraSDKInterface() {
					public void animationFinish() {
					}

					public void backToGame() {
					}

					public void exitGameCancel() {
					}

					public void exitGameFinish() {
					}

					public void loginFinish(Boolean result, String passId,
							String name, String token) {
					}

					public void loginOutFinish() {
					}

					public void payFinish(int resultCode, String gameOrder) {
					}

					public void versionReqFinish() {
					}

					public void webviewFinish() {
					}
				});
			}
		});
	}
}
