/*
 * Plain holder of the user id, user name and session id that SdkCommonObject.onLoginedRequest
 * turns into JSON; every field starts null.
 */
package com.beldaza.models;

public class LoginData {
	private String userId;
	private String username;
	private String sessionId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
