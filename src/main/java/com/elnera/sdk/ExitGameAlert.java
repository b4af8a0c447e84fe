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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(getContext(), "layout", "zq_exitgame"));
		findViewById(MResource.getIdByName(getContext(), "id", "ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		findViewById(MResource.getIdByName(getContext(), "id", "more")).setOnClickListener(new ExitGameAlert$3(this));
	}
}
