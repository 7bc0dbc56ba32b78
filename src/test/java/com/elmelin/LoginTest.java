package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	static LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static String text(LoginActivity login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	/** Logs in with account and password, and waits until the main screen is started. */
	static LoginActivity logIn(String account, String password) {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.number1)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginbutton).performClick();
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HostActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		return login;
	}

	@Test
	public void wrongPasswordIsRefusedAndALaterTryLogsIn() {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.number1)).setText("zhangwei");
		((EditText) login.findViewById(R.id.password)).setText("wrong1");
		login.findViewById(R.id.loginbutton).performClick();
		waitFor("the refusal", () -> "帐号 或 密码错误".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.loginbutton).performClick();
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HostActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("zhangwei", MyStaticSession.myUser.getId());
		assertEquals("张伟", MyStaticSession.myUser.getName());
		assertEquals(175, MyStaticSession.myUser.getheight());
		assertTrue(MyStaticSession.myUser.getIconPath().startsWith("img/"));
	}

	@Test
	public void accountNotYetActivatedIsToldSo() {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.number1)).setText("zhaomin");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.loginbutton).performClick();
		waitFor("the refusal", () -> "请登录自己的邮箱激活新账号".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, MyStaticSession.myUser);
	}

	@Test
	public void emptyPasswordIsNotSent() {
		LoginActivity login = openLogin();
		((EditText) login.findViewById(R.id.number1)).setText("zhangwei");
		((EditText) login.findViewById(R.id.password)).setText("");
		login.findViewById(R.id.loginbutton).performClick();
		assertEquals("输入密码不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void rememberedPasswordFillsTheFieldsAndThePopupNextTime() {
		LoginActivity first = openLogin();
		((CheckBox) first.findViewById(R.id.hide)).setChecked(true);
		((EditText) first.findViewById(R.id.number1)).setText("lina");
		((EditText) first.findViewById(R.id.password)).setText("654321");
		first.findViewById(R.id.loginbutton).performClick();
		waitFor("the main screen", () -> shadowOf(first).peekNextStartedActivity() != null);

		MyStaticVar.login_ok = false;
		LoginActivity next = openLogin();
		assertEquals("lina", text(next, R.id.number1));
		assertEquals("654321", text(next, R.id.password));

		((EditText) next.findViewById(R.id.number1)).setText("");
		((EditText) next.findViewById(R.id.password)).setText("");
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
		AdapterView<?> menu = (AdapterView<?>) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0))
				.getChildAt(0);
		assertEquals(2, menu.getCount());
		menu.performItemClick(null, 0, 0);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertEquals(0, exitStatus(() -> menu.performItemClick(null, 1, 1)));
		assertTrue(login.isFinishing());
	}

	@Test
	public void phoneLoginUsesTheDeviceId() {
		MyStaticVar.phoneID = "860000000000001";
		LoginActivity login = openLogin();
		login.findViewById(R.id.phoneLog).performClick();
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("zhangwei", MyStaticSession.myUser.getId());
	}

	@Test
	public void phoneLoginOfAnUnregisteredDeviceIsRefused() {
		MyStaticVar.phoneID = "860000000000777";
		LoginActivity login = openLogin();
		login.findViewById(R.id.phoneLog).performClick();
		waitFor("the refusal", () -> "机身号未注册".equals(ShadowToast.getTextOfLatestToast()));
	}
}
