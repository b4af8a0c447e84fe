package com.elnera.sdk;

import android.view.View;

/**
 * 退出框“更多”按钮的点击监听
 */
class ExitGameAlert$3 implements View.OnClickListener {
	private final ExitGameAlert outer;

	ExitGameAlert$3(ExitGameAlert outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		ElneraSDK.openUrl(outer.getContext(), "http://portal.example/rankList.html", new ExitGameAlert$3$1(this));
	}
}
