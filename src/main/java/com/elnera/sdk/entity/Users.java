/*
 * Static, process-wide store of the current session. It holds the login id, name and token that
 * user-center requests carry, contact details, and the real-name verification flags read by
 * ElneraSDK and UserBindActivity. HttpUtil.elneRa_AnalyticalLoginData fills it after login, the
 * user-center screens update single fields, and clear resets it on logout.
 */
package com.elnera.sdk.entity;

/**
 * 当前登录用户的会话信息
 */
public class Users {
	/**
	 * Starts false, and clear resets it to false rather than null.
	 */
	private static Boolean loginResult = false;
	private static String loginId;
	private static String loginUserName;
	private static String loginToken;
	private static String phone;
	private static String email;
	/** 是否开启实名认证，"1" 为开启 */
	private static String authflag;
	/** 1 已认证，2 认证失败，3 认证中，4 未认证 */
	private static String authresult;
	/**
	 * Kept as an int and filled with optInt, so a missing value becomes 0, the same as after
	 * clear.
	 */
	private static int isFillIdCard;
	/** "0" 为需实名认证后才能完成登录 */
	private static String loginflag;
	private static String registDate;

	/**
	 * Returns every field to its starting value: loginResult false, isFillIdCard 0 and every
	 * string null.
	 */
	public static void clear() {
		loginResult = false;
		loginId = null;
		loginUserName = null;
		loginToken = null;
		phone = null;
		email = null;
		authflag = null;
		authresult = null;
		isFillIdCard = 0;
		loginflag = null;
		registDate = null;
	}

	public static Boolean getLogin_Result() {
		return loginResult;
	}

	public static void setLoginResult(Boolean result) {
		loginResult = result;
	}

	public static String getLogin_id() {
		return loginId;
	}

	public static void setLogin_id(String id) {
		loginId = id;
	}

	public static String getLogin_userName() {
		return loginUserName;
	}

	public static void setLogin_userName(String userName) {
		loginUserName = userName;
	}

	public static String getLogin_tocken() {
		return loginToken;
	}

	public static void setLogin_tocken(String token) {
		loginToken = token;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String phone) {
		Users.phone = phone;
	}

	public static String getEmail() {
		return email;
	}

	public static void setEmail(String email) {
		Users.email = email;
	}

	public static String getAuthflag() {
		return authflag;
	}

	public static void setAuthflag(String authflag) {
		Users.authflag = authflag;
	}

	public static String getAuthresult() {
		return authresult;
	}

	public static void setAuthresult(String authresult) {
		Users.authresult = authresult;
	}

	public static int getIsFillIdCard() {
		return isFillIdCard;
	}

	public static void setIsFillIdCard(int isFillIdCard) {
		Users.isFillIdCard = isFillIdCard;
	}

	public static String getLoginflag() {
		return loginflag;
	}

	public static void setLoginflag(String loginflag) {
		Users.loginflag = loginflag;
	}

	public static String getRegistDate() {
		return registDate;
	}

	public static void setRegistDate(String registDate) {
		Users.registDate = registDate;
	}
}
