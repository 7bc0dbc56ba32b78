/*
 * Drives the two-step registration through Robolectric. Step one takes a nickname, a birthday from
 * a date picker and a checkbox, then starts step two for result with the birthday and values
 * derived from it. Step two checks the account id with the server, takes a name, two passwords and
 * an avatar from a gallery dialog, and submits. Results are handed back by hand, from step two to
 * step one to the login screen. The longest test then logs in with the new account and reads the
 * session; the others cover a taken id, an unreachable server and each field rule.
 */
package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {
	/** Step 1 filled in and sent on: returns the intent that starts step 2. */
	private static Intent fillStepOne(RegistNewActivity step1) {
		type(step1, R.id.etNickname, "小明");
		step1.findViewById(R.id.yhsr).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 5 is June and the step-two intent must carry
		// 1995-06-20.
		picker.updateDate(1995, 5, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date listener queued on the main looper, so the birthday is set before Next
		// checks it.
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) step1.findViewById(R.id.llt_51)).setChecked(true);
		step1.findViewById(R.id.btnNext).performClick();
		// Step two is started for result, so its Intent is taken from the for-result queue.
		return shadowOf(step1).getNextStartedActivityForResult().intent;
	}

	@Test
	public void newAccountIsRegisteredFilledInOnLoginAndCanLogIn() throws Exception {
		LoginActivity login = LoginTest.openLogin();
		login.findViewById(R.id.registbutton).performClick();
		Intent toStep1 = shadowOf(login).getNextStartedActivityForResult().intent;
		RegistNewActivity step1 = Robolectric.buildActivity(RegistNewActivity.class, toStep1).setup().get();
		Intent toStep2 = fillStepOne(step1);
		assertEquals("1995-06-20", toStep2.getStringExtra("birth"));
		assertEquals("双子座", toStep2.getStringExtra("star"));
		assertEquals("猪", toStep2.getStringExtra("pet"));

		RegistActivity step2 = Robolectric.buildActivity(RegistActivity.class, toStep2).setup().get();
		type(step2, R.id.userid, "xiaoming7");
		step2.findViewById(R.id.checkID).performClick();
		TextView idCheck = step2.findViewById(R.id.checkIDtextview);
		// The id check answers asynchronously, so the label is polled until it shows the usable-id
		// text.
		waitFor("the id check", () -> idCheck.getText().toString().equals(" 新账号可以使用"));
		type(step2, R.id.etName, "王小明");
		type(step2, R.id.etPwd1, "pass77");
		type(step2, R.id.etPwd2, "pass77");
		step2.findViewById(R.id.image_button).performClick();
		// Selecting index 5 and confirming makes the sixth file under assets/img the avatar.
		step2.gallery.setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		step2.imageChooseDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A second pick, index 7, is cancelled with the negative button, so the avatar must stay
		// the sixth asset, the one the expected path names.
		step2.findViewById(R.id.image_button).performClick();
		step2.gallery.setSelection(7);
		shadowOf(Looper.getMainLooper()).idle();
		step2.imageChooseDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String avatar = "img/" + step2.getAssets().list("img")[5];
		step2.findViewById(R.id.btnNext).performClick();
		waitFor("the account popup", () -> step2.userInfoPopwindow != null);

		// Back ends step two with code 0. Robolectric passes no results between activities, so
		// each receiveResult below hands one screen's result to the screen that started it.
		step2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, shadowOf(step2).getResultCode());
		// Step one finishes on step two's result and forwards its own, so the login screen gets
		// the new id in its number field.
		shadowOf(step1).receiveResult(toStep2, 0, shadowOf(step2).getResultIntent());
		assertTrue(step1.isFinishing());
		shadowOf(login).receiveResult(toStep1, shadowOf(step1).getResultCode(), shadowOf(step1).getResultIntent());
		assertEquals("xiaoming7", text(login, R.id.number1));

		// Empties the queue of Intents started from the login screen, so later checks see only
		// what the login submission starts.
		shadowOf(login).clearNextStartedActivities();
		LoginTest.submit(login, text(login, R.id.number1), "pass77");
		LoginTest.awaitMainScreen(login);
		// Every field entered in the two steps comes back through the login, including the avatar
		// path chosen above.
		assertEquals("xiaoming7", MyStaticSession.myUser.getId());
		assertEquals("王小明", MyStaticSession.myUser.getName());
		assertEquals("小明", MyStaticSession.myUser.getNickname());
		assertEquals("1995-06-20", MyStaticSession.myUser.getBirthDay());
		assertEquals(avatar, MyStaticSession.myUser.getIconPath());
	}

	/** The second step, after a filled-in first step. */
	private static RegistActivity stepTwo() {
		// Step one is opened with only an empty match extra, not the login's Intent.
		Intent toStep2 = fillStepOne(Robolectric.buildActivity(RegistNewActivity.class,
				new Intent().putExtra("match", "")).setup().get());
		return Robolectric.buildActivity(RegistActivity.class, toStep2).setup().get();
	}

	@Test
	public void takenAccountIdIsReported() {
		RegistActivity step2 = stepTwo();
		type(step2, R.id.userid, "lina");
		step2.findViewById(R.id.checkID).performClick();
		TextView idCheck = step2.findViewById(R.id.checkIDtextview);
		// The same label is reused: the first check must report the id as taken, and the second,
		// with a fresh id, as usable.
		waitFor("the id check", () -> idCheck.getText().toString().equals(" 新账号不可以使用"));
		type(step2, R.id.userid, "register9");
		step2.findViewById(R.id.checkID).performClick();
		waitFor("the id check", () -> idCheck.getText().toString().equals(" 新账号可以使用"));
	}

	@Test
	public void registrationThatCannotReachTheServerSaysItFailed() {
		RegistActivity step2 = stepTwo();
		type(step2, R.id.userid, "xiaoming9");
		type(step2, R.id.etName, "王小明");
		type(step2, R.id.etPwd1, "pass77");
		type(step2, R.id.etPwd2, "pass77");
		// Pointing the shared IP at port 1 of the test host makes the request fail to connect, so
		// the failure toast must follow.
		MyStaticVar.IP = SERVER_HOST + ":1";
		step2.findViewById(R.id.btnNext).performClick();
		waitFor("the failure", () -> "注册不成功，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void invalidFieldsAreRefusedBeforeAnythingIsSent() {
		RegistNewActivity step1 = Robolectric.buildActivity(RegistNewActivity.class,
				new Intent().putExtra("match", "")).setup().get();
		// A nickname with a space is refused. With two plain characters, the refusal moves on to
		// the missing birthday, since no date was picked.
		type(step1, R.id.etNickname, "小 明");
		step1.findViewById(R.id.btnNext).performClick();
		assertEquals("昵称应为1-15个字符之间！", ShadowToast.getTextOfLatestToast());
		type(step1, R.id.etNickname, "小明");
		step1.findViewById(R.id.btnNext).performClick();
		assertEquals("用户生日不能为空！", ShadowToast.getTextOfLatestToast());

		// fillStepOne retypes the nickname and picks the date on this same step one.
		RegistActivity step2 = Robolectric.buildActivity(RegistActivity.class, fillStepOne(step1)).setup().get();
		type(step2, R.id.userid, "xiaoming8");
		// Each rule is met in turn so the next one reports: a one-character name, then a
		// five-character password, then two different passwords.
		type(step2, R.id.etName, "明");
		step2.findViewById(R.id.btnNext).performClick();
		assertEquals("姓名应为2-15个字符之间！", ShadowToast.getTextOfLatestToast());
		type(step2, R.id.etName, "王小明");
		type(step2, R.id.etPwd1, "pass7");
		step2.findViewById(R.id.btnNext).performClick();
		assertEquals("密码应为6-15个字符或数字之间(非汉字和空格)！", ShadowToast.getTextOfLatestToast());
		type(step2, R.id.etPwd1, "pass77");
		type(step2, R.id.etPwd2, "pass78");
		step2.findViewById(R.id.btnNext).performClick();
		assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
		// Some rule always failed, so the account popup that follows a submission never appears.
		assertFalse(step2.userInfoPopwindow != null);
	}
}
