/*
 * Account and password login screen. startMe keeps the half-screen flag and the game callback in
 * static fields and launches the activity without putting them in the Intent. The activity shows
 * DefaultFragment, whose login button checks the input and shows a progress dialog. It then hands
 * the input, the dialog, those static values and the fragment to DoNetRequest.Login.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.beldaza.utils.CusProcessDialog;
import com.beldaza.utils.MResource;

/**
 * 登录界面
 */
public class LoginDialogDefault extends FragmentActivity {
	/** 登录方式，"001" 为账号登录 */
	public static String thirdType;
	/**
	 * Shared by every instance and overwritten by each startMe; a second startMe before the first
	 * login ends replaces the callback the fragment passes on.
	 */
	static boolean ishalf;
	static ElneraSDKInterface callback;

	public static void startMe(Activity activity, boolean ishalf, ElneraSDKInterface cb) {
		LoginDialogDefault.ishalf = ishalf;
		LoginDialogDefault.callback = cb;
		activity.startActivity(new Intent(activity, LoginDialogDefault.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "zq_login_dialog_default"));
		// Only on first creation; after recreation the fragment manager restores the existing
		// fragment, and adding another would stack a second form.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(MResource.getIdByName(this, "id", "fragment_root"), new DefaultFragment()).commit();
		}
	}

	/**
	 * 账号密码登录表单
	 */
	public static class DefaultFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final Activity activity = getActivity();
			View view = inflater.inflate(
					MResource.getIdByName(activity, "layout", "zq_login_dialog_default_fragment"), container, false);
			final EditText account = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "defaultAccount"));
			final EditText password = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "defaultPassword"));
			final CheckBox autoLogin = (CheckBox) view.findViewById(MResource.getIdByName(activity, "id", "defaultAutoLogin"));
			view.findViewById(MResource.getIdByName(activity, "id", "defaultLogin")).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both fields are trimmed, so a password of only spaces counts as
							// empty and is rejected, and edge spaces in a real password are
							// dropped before sending.
							String name = account.getText().toString().trim();
							String pwd = password.getText().toString().trim();
							if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
								Toast.makeText(activity, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
								return;
							}
							// Shown before the request starts; this same dialog object is handed
							// to DoNetRequest.Login.
							CusProcessDialog dialog = new CusProcessDialog(activity, "登录中...", false);
							dialog.show();
							// The checkbox is read at click time, so its state at submission is
							// what gets passed.
							DoNetRequest.Login(activity, ishalf, name, pwd, autoLogin.isChecked(), dialog, callback,
									DefaultFragment.this);
						}
					});
			return view;
		}
	}
}
