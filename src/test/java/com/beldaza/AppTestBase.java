/*
 * Base for Robolectric tests that drive the app end to end. Before each test it starts the local
 * HTTP server from StandInServer and routes plain HTTP through it as a proxy. It also clears the
 * static user state, builds MainActivity, and takes the SDK object from MainApplication.
 * Subclasses then act through the helpers as a user would, opening screens, typing and clicking.
 * They observe outcomes through the log that MainApplication.onResult writes and through the
 * activities the app starts. waitFor pumps the main looper while background requests finish, so
 * checks on asynchronous answers must go through it.
 */
package com.beldaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnera.sdk.LoginDialogDefault;
import com.elnera.sdk.entity.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** Starts the stand-in server and the app (MainActivity through MainApplication), as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MainActivity main;
	protected SdkCommonObject sdk;

	@Before
	public void startApp() throws Exception {
		// The port it returns becomes the proxy port below.
		int port = StandInServer.start(0);
		// Java's URL connections read these properties, so the app's plain-HTTP requests reach the
		// local server whatever host they name. This is set before the activity is built because
		// the app may send requests during setup.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// Users holds static login state that would otherwise carry over from an earlier test in
		// the same process.
		Users.clear();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		sdk = MainApplication.getInstance().getSdkObject();
	}

	@After
	public void closeToolBar() {
		// Removes the float button that a login adds, so a later test does not start with it
		// attached.
		sdk.destroyToolBar();
	}

	/** The messages that MainApplication.onResult logged with this code. */
	protected static List<String> results(int code) {
		List<String> found = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainApplication")) {
			// The trailing space keeps code 1 from matching lines for code 10 or 11. For the line
			// "onResult 4 {...}" and code 4, the entry returned is "{...}".
			if (item.msg.startsWith("onResult " + code + " ")) {
				found.add(item.msg.substring(("onResult " + code + " ").length()));
			}
		}
		return found;
	}

	protected static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Only an exact message match counts.
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper, such as callbacks posted when background
		// requests finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background requests go on. */
	protected static void waitFor(long seconds, BooleanSupplier condition) throws InterruptedException {
		// Polls about every 20 ms, so a 10 s limit gives roughly 500 rounds before the test fails.
		// The looper is idled before each check so that posted results are visible to it.
		long end = System.currentTimeMillis() + seconds * 1000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in " + seconds + " s");
	}

	/** Builds the next started activity of this class, skipping others started before it. */
	protected static <T extends Activity> T started(Class<T> cls) {
		Intent intent;
		do {
			// Each call consumes one intent from the queue of started activities. Intents for
			// other classes before the match are dropped and cannot be found by a later call, and
			// an empty queue fails the test.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null) {
				fail(cls.getSimpleName() + " was not started");
			}
		} while (!intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends View> T view(Activity activity, String id) {
		// An unknown id name gives identifier 0, so no view is found and the callers below fail on
		// null.
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	protected static void type(Activity activity, String id, String text) {
		TextView field = view(activity, id);
		field.setText(text);
	}

	protected static void click(Activity activity, String id) {
		view(activity, id).performClick();
	}

	/** Logs in through the login screen that login() opens; returns that screen. */
	protected LoginDialogDefault login(String name, String password) throws InterruptedException {
		// login() is expected to start LoginDialogDefault; started fails the test otherwise.
		sdk.login();
		return login(started(LoginDialogDefault.class), name, password);
	}

	/** Fills in the login form and waits for the server's answer. */
	protected static LoginDialogDefault login(LoginDialogDefault screen, String name, String password)
			throws InterruptedException {
		type(screen, "defaultAccount", name);
		type(screen, "defaultPassword", password);
		click(screen, "defaultLogin");
		// Relies on the click having just shown the loading dialog. The wait ends once the
		// server's answer has dismissed it, whether the login worked or not.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(10, () -> !loading.isShowing());
		return screen;
	}

	protected void assertLoggedIn(String name) throws InterruptedException {
		// Code 4 carries the login result. The latest entry must name this user, because earlier
		// logins of other accounts leave their own entries.
		waitFor(10, () -> !results(4).isEmpty() && results(4).get(results(4).size() - 1).contains(name));
		assertEquals(name, Users.getLogin_userName());
	}
}
