/*
 * A loading dialog for network work that shows a custom layout with no dimmed backdrop. Each time
 * it is shown, it spins an image and displays the stored loading text. Only the three-argument
 * constructor sets the text and the cancel flag. The other two leave the text null and cancelable
 * false, so onCreate then blocks closing by the back key and by touching outside. Layout and view
 * IDs are looked up by name through MResource, using the context kept at construction.
 */
package com.beldaza.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用于网络加载时的进度条
 * 
 */
public class CusProcessDialog extends ProgressDialog {

	/**
	 * 加载loading时的文字提示
	 */
	private String loadingText;

	/**
	 * 是否可以取消当前对话框
	 */
	private boolean cancelable;

	/**
	 * Kept for the by-name resource lookups in onCreate and in the show listener, which run after
	 * construction.
	 */
	Context context;

	public CusProcessDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CusProcessDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public CusProcessDialog(Context context, String loadingText,
			boolean cancelable) {
		super(context);
		this.context = context;
		this.loadingText = loadingText;
		this.cancelable = cancelable;
	}

	/**
	 * 去除灰色背景
	 */
	private void removeDim() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// A dimAmount of 0 leaves the screen behind the dialog undarkened; the attributes must be
		// set back on the window to take effect.
		params.dimAmount = 0;
		window.setAttributes(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置进度框中的加载图片
		setContentView(MResource.getIdByName(context, "layout",
				"zq_loading_process_dialog_anim"));
		// 去除半透明背景
		removeDim();
		// 设置对话框展示时的监听器
		this.setOnShowListener(new OnShowListener() {

			// Runs on every show, so the views are found again and a fresh animation starts each
			// time the dialog reappears.
			@Override
			public void onShow(DialogInterface dialog) {
				// 找到圆形进度条对应的图片
				ImageView img = (ImageView) findViewById(MResource.getIdByName(
						context, "id", "img"));
				// 找到提示文本
				TextView loading_txt = (TextView) findViewById(MResource
						.getIdByName(context, "id", "loading_text"));
				// 设置旋转动画效果
				RotateAnimation animation = new RotateAnimation(0f, 360f,
						Animation.RELATIVE_TO_SELF, .5f,
						Animation.RELATIVE_TO_SELF, .5f);
				animation.setRepeatCount(Animation.INFINITE); // 无限次循环
				// With the linear interpolator below, this gives one full 360-degree turn every
				// 900 ms at constant speed.
				animation.setDuration(900); // 每次动画时间为900毫秒
				animation.setInterpolator(new LinearInterpolator()); // 匀速
				// 填充对应的提示文本
				loading_txt.setText(loadingText);
				// 控制动画对象播放
				img.startAnimation(animation);
			}
		});

		// 设置点击阴影位置时是否可以关闭对话框
		setCanceledOnTouchOutside(cancelable);
		// 设置按下返回键时是否可以关闭对话框
		setCancelable(cancelable);

	}
}
