/*
 * Shows the signed-in account's personal center: account name, masked phone, email and real-name
 * status, with rows that open phone, email, password and identity screens, a ranking web page and
 * log-out. startMe stores the caller's context, callback and flag in static fields that onCreate
 * and the click handlers read later. Account, phone and email labels are rebuilt in onCreate,
 * onWindowFocusChanged and onResume from the static Users values, so changes made on child screens
 * appear on return. initCustomer fetches support contacts over HTTP, and the show helpers toggle
 * their views on the caller activity's UI thread.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldaza.utils.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends Activity {

	private ImageView gamecenterback;
	private RelativeLayout bindPhoneNum, bindEmail, modifyPassword,
			more, logOut, bindIdCard;

	private TextView account, customerPhone, customerQQ, customerWX;
	private TextView bindMailboxText;
	private TextView bindPhoneText;
	private TextView bindIdCardboxtext;

	/**
	 * Caller's context, shared by all instances; used for resource lookup, toasts, and as the
	 * activity whose UI thread runs the customer-section updates.
	 */
	private static Context mContext;
	private static ElneraSDKInterface listener;

	private SharedPreferences userInfo;
	private LinearLayout customer;
	private RelativeLayout relativeLayout1;
	private static String nickName, headPicture;
	private String url;
	private static AccessTokenKeeper atk;
	/**
	 * True when the name matches zqw plus nine digits and no phone is bound; blocks the
	 * change-password screen.
	 */
	private static boolean isVisitor = false;

	/**
	 * Forwarded unchanged to every child screen this activity opens; stays 1 until startMe sets
	 * it.
	 */
	private static int personCenterFlag = 1;

	/**
	 * Each call overwrites the static listener, context and flag, so the most recent caller wins
	 * for every instance.
	 */
	public static void startMe(Context context, ElneraSDKInterface call,
			int flag) {
		listener = call;
		Intent intent = new Intent(context, PersonalActivity.class);
		context.startActivity(intent);
		mContext = context;
		personCenterFlag = flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only the two Configuration orientation values force a fixed orientation; any other
		// sStatus leaves the system default.
		if (ElneraSDK.sStatus == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if (ElneraSDK.sStatus == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The layout id is looked up by name through mContext rather than this, so the caller's
		// resources must contain it.
		setContentView(MResource.getIdByName(mContext, "layout",
				"zq_new_personal_activity"));
		atk = new AccessTokenKeeper(mContext);
		userInfo = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Both values default to an empty string when not stored and are only logged here.
		nickName = userInfo.getString("nickname", "");
		headPicture = userInfo.getString("headpic", "");
		ZqDebug.debug("======nickname", nickName);
		ZqDebug.debug("======headPicture", headPicture);
		findView();
		setOnClick();
		String userName = Users.getLogin_userName();
		// Example: "zqw123456789" matches and, with no phone, marks a visitor; "zqw12345" or
		// "user123456789" does not.
		String userNameRegex = "^zqw[0-9]{9}$";
		if (userName.matches(userNameRegex)
				&& (Users.getPhone() == null || ""
						.equals(Users.getPhone()))) {
			// 用戶名是zqw開頭且綁定了手機號則爲普通用戶zqw開頭則爲遊客
			isVisitor = true;
			account.setText(Html.fromHtml(userName));
		} else {
			isVisitor = false;
			account.setText(userName);
		}

		if (Users.getPhone() != null && !"".equals(Users.getPhone())) {
			String phone = Users.getPhone();
			// Masking expects at least 11 characters: "12345678901" keeps the first 3 and
			// characters 9-10, giving "123******01".
			String str1 = phone.substring(0, 3);
			String str2 = phone.substring(9, 11);
			phone = str1 + "******" + str2;
			bindPhoneText.setText(phone);
		} else {
			bindPhoneText.setText("未绑定");
		}

		if (Users.getEmail() != null && !"".equals(Users.getEmail())) {
			bindMailboxText.setText(Users.getEmail());
		} else {
			bindMailboxText.setText("未绑定");
		}
		String authresult = Users.getAuthresult();
		// Codes 1 and 3 lock the row; 2 and 4 leave it clickable, and any other value keeps the
		// layout's text.
		if ("1".equals(authresult)) {
			bindIdCardboxtext.setText("已实名");
			// Done after setOnClick, because setOnClickListener makes a view clickable again and
			// would undo this.
			bindIdCard.setClickable(false);
		} else if ("2".equals(authresult)) {
			bindIdCardboxtext.setText("认证失败");
		} else if ("3".equals(authresult)) {
			bindIdCardboxtext.setText("实名认证中");
			bindIdCard.setClickable(false);
		} else if ("4".equals(authresult)) {
			bindIdCardboxtext.setText("未实名");
		}
		initCustomer();
	}

	/**
	 * 给界面上的组件绑定事件
	 */
	public void setOnClick() {
		// 返回按钮
		gamecenterback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Besides finishing itself, this also finishes the caller when it is a bind-phone,
				// bind-email or modify-password screen, so the user returns straight to the game.
				Activity ac = (Activity) mContext;
				listener.backToGame();
				if (ac instanceof BindPhoneActivity) {
					ac.finish();
				}
				if (ac instanceof BindEmailActivity) {
					ac.finish();
				}
				if (ac instanceof ModifyPwdActivity) {
					ac.finish();
				}
				finish();
			}
		});
		bindPhoneNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A bound phone opens the unbind screen; an empty or null phone opens the bind
				// screen.
				if (Users.getPhone() != null && !"".equals(Users.getPhone())) {
					UnBindPhoneActivity.startMe(PersonalActivity.this, listener,personCenterFlag);
				} else {
					BindPhoneActivity.startMe(PersonalActivity.this, listener,personCenterFlag);
				}
			}
		});

		bindEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindEmailActivity.startMe(PersonalActivity.this, listener,personCenterFlag);
			}
		});

		bindIdCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkIdCard();
			}
		});
		modifyPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isVisitor){
					Toast.makeText(mContext, "您的帐号是游客，请绑定手机后通过登录界面的找回密码功能重置密码", Toast.LENGTH_LONG).show();
				}else{
					ModifyPwdActivity.startMe(PersonalActivity.this, listener,personCenterFlag);
				}
			}
		});

		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The web page gets a callback whose methods all do nothing, so its events never
				// reach the game's listener.
				ElneraSDK.openUrl(mContext,
						"http://portal.example/rankList.html",
						new ElneraSDKInterface() {
							@Override
							public void webviewFinish() {

							}

							@Override
							public void versionReqFinish() {
							}

							@Override
							public void payFinish(int state, String channel_gameOrder) {

							}

							@Override
							public void loginOutFinish() {

							}

							@Override
							public void loginFinish(Boolean state, String user_id,String user_name, String token) {
							}

							@Override
							public void exitGameFinish() {

							}

							@Override
							public void exitGameCancel() {

							}

							@Override
							public void backToGame() {

							}

							@Override
							public void animationFinish() {

							}
						});

			}
		});
		logOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Log-out is reported through the game's listener, then this screen closes.
				ElneraSDK.loginOut(PersonalActivity.this, listener);
				finish();
			}
		});
	}

	// 是否实名认证验证
	private void checkIdCard() {
		Toast toast;
		// Codes 2 and 4 open UserBindActivity (2 also toasts a failure); 1 and 3 only toast. Any
		// other value does nothing.
		switch (Users.getAuthresult()) {
		case "1":
			toast = Toast.makeText(mContext, "帐号已实名认证", Toast.LENGTH_SHORT);
			// A vertical margin of 0.5 lifts the toast by half the container height from its
			// default spot.
			toast.setMargin(0, (float) 0.5);
			toast.show();
			break;
		case "2":
			toast = Toast.makeText(mContext, "实名认证失败，请重新认证",
					Toast.LENGTH_SHORT);
			toast.setMargin(0, (float) 0.5);
			toast.show();
			UserBindActivity.startMe(mContext);
			break;
		case "3":
			toast = Toast.makeText(mContext, "实名认证中", Toast.LENGTH_SHORT);
			toast.setMargin(0, (float) 0.5);
			toast.show();
			break;
		case "4":
			UserBindActivity.startMe(mContext);
			break;
		}
	}

	/**
	 * 找到界面上的组件
	 */
	public void findView() {
		// RelativeLayout 背景
		relativeLayout1 = (RelativeLayout) findViewById(MResource.getIdByName(
				this, "id", "relativeLayout1"));
		// 游戏中心返回按钮
		gamecenterback = (ImageView) findViewById(MResource.getIdByName(this,
				"id", "per_gamecenterback"));
		// 绑定手机号
		bindPhoneNum = (RelativeLayout) findViewById(MResource.getIdByName(
				this, "id", "bindPhoneNum"));
		// 绑定身份证
		bindIdCard = (RelativeLayout) findViewById(MResource.getIdByName(this,
				"id", "bindIdCard"));
		// 绑定邮箱
		bindEmail = (RelativeLayout) findViewById(MResource.getIdByName(this,
				"id", "bindEmail"));
		// 修改密码
		modifyPassword = (RelativeLayout) findViewById(MResource.getIdByName(
				this, "id", "modifyPassword"));
		// 更多
		more = (RelativeLayout) findViewById(MResource.getIdByName(this, "id",
				"more"));
		// 退出
		logOut = (RelativeLayout) findViewById(MResource.getIdByName(this, "id",
				"logOut"));

		// Container for the three support-contact lines, hidden as a whole when the fetch fails.
		customer = (LinearLayout) findViewById(MResource.getIdByName(this, "id",
                "customer"));

		customerPhone = (TextView) findViewById(MResource.getIdByName(this, "id",
                "tv_customer_phone"));
		customerQQ = (TextView) findViewById(MResource.getIdByName(this, "id",
                "tv_customer_qq"));
		customerWX = (TextView) findViewById(MResource.getIdByName(this, "id",
                "tv_customer_wx"));

		account = (TextView) findViewById(MResource.getIdByName(this, "id",
				"account"));
		bindPhoneText = (TextView) findViewById(MResource.getIdByName(this, "id",
				"bindphonetext"));
		bindMailboxText = (TextView) findViewById(MResource.getIdByName(this,
				"id", "bindmailboxtext"));
		bindIdCardboxtext = (TextView) findViewById(MResource.getIdByName(this,
				"id", "bindIdCardboxtext"));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on both gaining and losing focus and re-derives the visitor flag, so binding a
		// phone elsewhere ends visitor status; the identity label is not refreshed here.
		String userName = Users.getLogin_userName();
		String userNameRegex = "^zqw[0-9]{9}$";
		if (userName.matches(userNameRegex)
				&& (Users.getPhone() == null || ""
						.equals(Users.getPhone()))) {
			isVisitor = true;
			account.setText(Html.fromHtml(userName));
		} else {
			isVisitor = false;
			account.setText(userName);
		}

		if (Users.getPhone() != null && !"".equals(Users.getPhone())) {
			String phone = Users.getPhone();
			String str1 = phone.substring(0, 3);
			String str2 = phone.substring(9, 11);
			phone = str1 + "******" + str2;
			bindPhoneText.setText(phone);
		} else {
			bindPhoneText.setText("未绑定");
		}

		if (Users.getEmail() != null && !"".equals(Users.getEmail())) {
			bindMailboxText.setText(Users.getEmail());
		} else {
			bindMailboxText.setText("未绑定");
		}

		// The superclass call comes after the labels are updated, unlike the other lifecycle
		// methods.
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only null or "001" login types refresh the labels; any other type shows a notice and
		// closes the screen.
		if (LoginDialogDefault.thirdType == null|| "001".equals(LoginDialogDefault.thirdType)) {
			// Unlike onCreate, this sets the plain name and leaves the visitor flag unchanged.
			account.setText(Users.getLogin_userName());
			if (Users.getPhone() != null && !"".equals(Users.getPhone())) {
				String phone = Users.getPhone();
				String str1 = phone.substring(0, 3);
				String str2 = phone.substring(9, 11);
				phone = str1 + "******" + str2;
				bindPhoneText.setText(phone);
			} else {
				bindPhoneText.setText("未绑定");
			}

			if (Users.getEmail() != null && !"".equals(Users.getEmail())) {
				bindMailboxText.setText(Users.getEmail());
			} else {
				bindMailboxText.setText("未绑定");
			}
		} else {
			// 对不起，第三方登录暂不支持此功能!
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "对不起，第三方登录暂不支持此功能!", Toast.LENGTH_LONG).show();
				}
			}, 300);
			finish();
		}
	}


	/**
	 * 获取客服信息
	 */
	private void initCustomer() {
		// The view key is "kf_" followed by the game mark, e.g. "kf_42" for a mark of 42.
		String activity = "kf" + "_" + ElneraSDK.iGameMark;
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetViewUrl(activity, "0"),
				new RequestListener() {

					@Override
					public void onComplete(int networkStatus,String response) {
						// The section is shown on HTTP 200 before parsing, then hidden again if
						// the body code is not 200 or the JSON cannot be parsed.
						if (networkStatus == 200) {
							showCustomer(true);
							try {
								JSONObject jo = new JSONObject(response);
								int code = jo.optInt("code");
								if (code == 200) {
									JSONObject data = jo.optJSONObject("data");

									// Each contact line appears only when its field is non-empty,
									// e.g. gamebbs "12345" gives "QQ:12345 ", while an empty
									// gamegift hides the WeChat line.
									String qq = data.optString("gamebbs");
									if (TextUtils.isEmpty(qq)) {
										showCustomerQQ(false);
									} else {
										customerQQ.setText("QQ:" + qq + " ");
										showCustomerQQ(true);
									}

									String wx = data.optString("gamegift");
									if (TextUtils.isEmpty(wx)) {
										showCustomerWX(false);
									} else {
										customerWX.setText("微信:" + wx + " ");
										showCustomerWX(true);
									}

									String phone = data.optString("gamequestion");
									if (TextUtils.isEmpty(phone)) {
										showCustomerPhone(false);
									} else {
										customerPhone.setText("客服电话:" + phone + " ");
										showCustomerPhone(true);
									}

								}else{
									showCustomer(false);
								}
							} catch (JSONException e) {
								showCustomer(false);
								e.printStackTrace();
							}
						} else {
							showCustomer(false);
						}
						ZqDebug.debug("onComplete_networkStatus", networkStatus
								+ "");
					}

					@Override
					public void onIOException(IOException e) {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showCustomer(false);
							}
						});
					}

					@Override
					public void onError(final ZQException e) {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ZqDebug.debug("======onError", e + "");
								showCustomer(false);
							}
						});
					}
				});
	}

	/**
	 * Every show helper posts its change to the caller's UI thread, so the network callback can
	 * call them from whichever thread delivers it.
	 */
	private void showCustomer(final boolean isShow) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShow) {
					customer.setVisibility(View.VISIBLE);
				} else {
					customer.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Hides or shows only the QQ line; the surrounding section keeps its own visibility.
	 */
	private void showCustomerQQ(final boolean isShow) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShow) {
					customerQQ.setVisibility(View.VISIBLE);
				} else {
					customerQQ.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Same pattern for the support phone line, driven by the gamequestion field.
	 */
	private void showCustomerPhone(final boolean isShow) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShow) {
					customerPhone.setVisibility(View.VISIBLE);
				} else {
					customerPhone.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Same pattern for the WeChat line, driven by the gamegift field.
	 */
	private void showCustomerWX(final boolean isShow) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShow) {
					customerWX.setVisibility(View.VISIBLE);
				} else {
					customerWX.setVisibility(View.GONE);
				}
			}
		});
	}
}
