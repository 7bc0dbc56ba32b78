/*
 * Drives the login screen under Robolectric against the test server from the AppTest base. Each
 * test builds a fresh LoginActivity and fills the account and password fields through submit. It
 * then waits either for a toast or for the HostActivity start intent. logIn chains openLogin,
 * submit and awaitMainScreen so other tests can reach the main screen in one call. Several tests
 * change static state on MyStaticVar and MyStaticSession (server address, phone ID, login flag)
 * before building the screen, so they must set it before the activity is built.
 */
package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	static LoginActivity openLogin() {
		// setup() carries the activity through create, start and resume and makes it visible, so
		// the fields exist before submit types into them.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Types account and password and presses the login button. */
	static void submit(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.number1)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// The click returns before the server replies, so callers afterwards wait on a toast or on
		// a started activity.
		login.findViewById(R.id.loginbutton).performClick();
	}

	/** Waits until the login screen starts the main screen, and returns that intent. */
	static Intent awaitMainScreen(LoginActivity login) {
		// peek leaves the intent in place, so the next line can still consume it with
		// getNextStartedActivity.
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		// Fails if the login screen started any screen other than HostActivity.
		assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Logs in with account and password, and waits until the main screen is started. */
	static LoginActivity logIn(String account, String password) {
		LoginActivity login = openLogin();
		submit(login, account, password);
		awaitMainScreen(login);
		return login;
	}

	@Test
	public void wrongPasswordIsRefusedAndALaterTryLogsIn() {
		LoginActivity login = openLogin();
		submit(login, "zhangwei", "wrong1");
		waitFor("the refusal", () -> "帐号 或 密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// The same screen is used for the second try, which checks that a refusal leaves the form
		// usable.
		submit(login, "zhangwei", "123456");
		awaitMainScreen(login);
		// The session user is filled from the server's reply, so these checks prove that id, name,
		// height and icon path were parsed into it.
		assertEquals("zhangwei", MyStaticSession.myUser.getId());
		assertEquals("张伟", MyStaticSession.myUser.getName());
		assertEquals(175, MyStaticSession.myUser.getheight());
		assertTrue(MyStaticSession.myUser.getIconPath().startsWith("img/"));
	}

	@Test
	public void loginThatCannotReachTheServerEndsTheWait() {
		// Port 1 on the same host has nothing listening, so the connection fails. The expected
		// result is the same refusal toast as a wrong password, with the progress dialog closed.
		MyStaticVar.IP = SERVER_HOST + ":1";
		LoginActivity login = openLogin();
		submit(login, "zhangwei", "123456");
		waitFor("the refusal", () -> "帐号 或 密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void accountNotYetActivatedIsToldSo() {
		LoginActivity login = openLogin();
		submit(login, "zhaomin", "123456");
		waitFor("the refusal", () -> "请登录自己的邮箱激活新账号".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login sets no session user.
		assertEquals(null, MyStaticSession.myUser);
	}

	@Test
	public void emptyPasswordIsNotSent() {
		LoginActivity login = openLogin();
		submit(login, "zhangwei", "");
		// Checked straight after the click with no wait, because the empty-password check runs
		// before any request; no screen is started.
		assertEquals("输入密码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void rememberedPasswordFillsTheFieldsAndThePopupNextTime() {
		LoginActivity first = openLogin();
		((CheckBox) first.findViewById(R.id.hide)).setChecked(true);
		submit(first, "lina", "654321");
		awaitMainScreen(first);

		// Reset before the second screen is built. That screen must then show the stored account
		// and password without any typing.
		MyStaticVar.login_ok = false;
		LoginActivity next = openLogin();
		assertEquals("lina", text(next, R.id.number1));
		assertEquals("654321", text(next, R.id.password));

		((EditText) next.findViewById(R.id.number1)).setText("");
		((EditText) next.findViewById(R.id.password)).setText("");
		// With both fields emptied, the account button opens a popup whose first child is the list
		// of stored accounts. Picking row 0 refills both fields.
		next.findViewById(R.id.numberbutton).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView accounts = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
		accounts.performItemClick(null, 0, 0);
		assertEquals("lina", text(next, R.id.number1));
		assertEquals("654321", text(next, R.id.password));
	}

	@Test
	public void settingsMenuShowsAboutAndExits() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.settingbuttob).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The menu list sits two ViewGroup levels inside the popup's content view. Position 0
		// opens the about dialog and position 1 exits.
		AdapterView<?> menu = (AdapterView<?>) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0))
				.getChildAt(0);
		assertEquals(2, menu.getCount());
		menu.performItemClick(null, 0, 0);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// exitStatus gives the exit status produced by the menu's second entry. 0 is expected, and
		// the login screen must then be finishing.
		assertEquals(0, exitStatus(() -> menu.performItemClick(null, 1, 1)));
		assertTrue(login.isFinishing());
	}

	@Test
	public void phoneLoginUsesTheDeviceId() {
		// The device ID is set before the screen is built. The phone button then logs in by that
		// ID alone, and the server must map it to the expected account.
		MyStaticVar.phoneID = "860000000000001";
		LoginActivity login = openLogin();
		login.findViewById(R.id.phoneLog).performClick();
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("zhangwei", MyStaticSession.myUser.getId());
	}

	@Test
	public void phoneLoginOfAnUnregisteredDeviceIsRefused() {
		// An ID with no account behind it gets the unregistered-device toast.
		MyStaticVar.phoneID = "860000000000777";
		LoginActivity login = openLogin();
		login.findViewById(R.id.phoneLog).performClick();
		waitFor("the refusal", () -> "机身号未注册".equals(ShadowToast.getTextOfLatestToast()));
	}
}
