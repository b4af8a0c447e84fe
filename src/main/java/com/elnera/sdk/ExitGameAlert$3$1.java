package com.elnera.sdk;

class ExitGameAlert$3$1 implements ElneraSDKInterface {
	private final ExitGameAlert$3 outer;

	ExitGameAlert$3$1(ExitGameAlert$3 outer) {
		this.outer = outer;
	}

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
}
