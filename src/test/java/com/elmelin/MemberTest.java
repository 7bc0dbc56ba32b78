/*
 * Covers the paid and free membership upgrade screens against the test server. openMember reaches
 * MemberActivity as a grade-1 user does, through the net party tab's upsell dialog. It waits for
 * the pay button and for the loading dialog to close; Purchase.payNextOrderForTest then makes a
 * single order succeed. openFreeUpgrade goes through MemberFreeActivity to
 * MemberFreeUpgradeActivity, and lookup waits for that form to load the stored referrals. field
 * finds the numbered referral inputs etFrndID1 to etFrndID30 by resource name, and grades, payment
 * flags and referral lists in server.store are checked after each step.
 */
package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mm.purchasesdk.Purchase;

public class MemberTest extends AppTest {
	/** The next activity of this kind that the app started. */
	/** A grade-1 user on the net party tab taps 姓名匹配 and answers 付费申请会员. */
	private static MemberActivity openMember(String user) {
		HostActivity host = HostTest.openHost(user, "123456");
		HostActivity.mTabHost.setCurrentTab(3);
		// menu13 shows an upsell dialog. Its positive button starts MemberActivity with the user's
		// grade as startGD.
		HostTest.tab(host, 3).findViewById(R.id.menu13).performClick();
		AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
		upsell.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = awaitStarted(MemberActivity.class);
		assertEquals("1", intent.getStringExtra("startGD"));
		MemberActivity member = Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
		View pay = member.findViewById(R.id.pay);
		// The pay button appears once the level data has loaded.
		waitFor("the pay button", () -> pay.getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return member;
	}

	@Test
	public void levelsAboveMineAndTheRulesAreShown() {
		MemberActivity member = openMember("mbone");
		assertTrue(text(member, R.id.nr1).startsWith("    1、免费用户"));
		assertTrue(text(member, R.id.nr5).startsWith("    5、钻石会员：月租费30元"));
		assertTrue(text(member, R.id.nr8).startsWith("    备注："));
		// A grade-1 user is offered all four higher levels with the lowest one preselected. A
		// grade-3 user has the two lower choices hidden and vip preselected.
		for (int id : new int[] { R.id.normal, R.id.middle, R.id.vip, R.id.diamond }) {
			assertEquals(View.VISIBLE, member.findViewById(id).getVisibility());
		}
		assertTrue(((RadioButton) member.findViewById(R.id.normal)).isChecked());

		// a grade-3 member is offered the two levels above
		Intent third = new Intent(member, MemberActivity.class).putExtra("startGD", "3");
		MemberActivity vip = Robolectric.buildActivity(MemberActivity.class, third).setup().get();
		assertEquals(View.INVISIBLE, vip.findViewById(R.id.normal).getVisibility());
		assertEquals(View.INVISIBLE, vip.findViewById(R.id.middle).getVisibility());
		assertTrue(((RadioButton) vip.findViewById(R.id.vip)).isChecked());
		assertFalse(((RadioButton) vip.findViewById(R.id.diamond)).isChecked());
	}

	@Test
	public void onlyAPaidOrderUpgradesAndTheNextStartReadsTheNewGrade() {
		MemberActivity member = openMember("mbpay");
		((RadioButton) member.findViewById(R.id.vip)).setChecked(true);
		member.findViewById(R.id.pay).performClick();
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("订购失败原因：未付款，订购未完成", ShadowToast.getTextOfLatestToast());
		// A failed order leaves grade and paymem unchanged and keeps the screen open.
		assertEquals("1", server.store.user("mbpay").get("grade"));
		assertEquals("0", server.store.user("mbpay").get("paymem"));
		assertFalse(member.isFinishing());

		// paid, for the normal level after the vip order failed
		Purchase.payNextOrderForTest();
		((RadioButton) member.findViewById(R.id.normal)).setChecked(true);
		member.findViewById(R.id.pay).performClick();
		// The screen finishes only after a paid order. Choosing the normal level gives grade 2 and
		// sets paymem to 1.
		waitFor("the upgrade", member::isFinishing);
		assertEquals("恭喜您，会员等级升级成功 ！ 2级，你可获得提成  0.2元。", ShadowToast.getTextOfLatestToast());
		assertEquals("2", server.store.user("mbpay").get("grade"));
		assertEquals("1", server.store.user("mbpay").get("paymem"));

		// A fresh session must read the new grade and paymem back from the server.
		HostTest.opened.pause().stop().destroy();
		startApp();
		HostActivity host = HostTest.openHost("mbpay", "123456");
		assertTrue(text(host, R.id.myname).startsWith("mbpay 孙二 (2级)"));
		assertEquals(1, MyStaticSession.myUser.getpaymem());
	}

	/** MemberFreeActivity as the search screen's 免费申请会员 opens it, then its continue button. */
	private static MemberFreeUpgradeActivity openFreeUpgrade(String user) {
		HostActivity host = HostTest.openHost(user, "123456");
		// Built directly, with the session grade as startGD, as the search screen would pass it.
		Intent intent = new Intent(host, MemberFreeActivity.class).putExtra("startGD", MyStaticSession.myUser.getGrade());
		MemberFreeActivity ladder = Robolectric.buildActivity(MemberFreeActivity.class, intent).setup().get();
		assertTrue(((ImageView) ladder.findViewById(R.id.photo1)).getDrawable() != null);
		ladder.findViewById(R.id.contin).performClick();
		return lookup(awaitStarted(MemberFreeUpgradeActivity.class));
	}

	private static MemberFreeUpgradeActivity lookup(Intent intent) {
		MemberFreeUpgradeActivity form = Robolectric.buildActivity(MemberFreeUpgradeActivity.class, intent).setup().get();
		Dialog wait = ShadowDialog.getLatestDialog();
		// getLatestDialog is read right after setup, so it is the form's loading dialog; it closes
		// when the referral lookup returns.
		waitFor("the lookup", () -> !wait.isShowing());
		return form;
	}

	private static EditText field(Activity form, int n) {
		// Found by name so that n can be a loop index from 1 to 30.
		return form.findViewById(form.getResources().getIdentifier("etFrndID" + n, "id", form.getPackageName()));
	}

	@Test
	public void acceptedReferralsRaiseTheGradeAndAreLookedUpLater() {
		MemberFreeUpgradeActivity form = openFreeUpgrade("mbfree");
		assertEquals("1", form.getIntent().getStringExtra("startGD"));
		assertEquals("", field(form, 1).getText().toString());
		// The nine entries are a valid friend, an unknown account, the user itself, an empty
		// field, an upper-case id, three more friends and a repeat of the first. Accepted ids are
		// kept lower-cased in their fields, and the rest are cleared.
		String[] typed = { "mbfa1", "nosuchuser", "mbfree", "", "MBFA2", "mbfa3", "mbfa4", "mbfa5", "mbfa1" };
		for (int i = 0; i < typed.length; i++) field(form, i + 1).setText(typed[i]);
		form.findViewById(R.id.btnReg).performClick();
		Intent show = awaitStarted(MemberFreeShowActivity.class);
		assertEquals("2", show.getStringExtra("GD"));
		assertEquals("显示出来的是审核通过的好友账号，没有通过的或已经登记过会员的账号不再显示。", ShadowToast.getTextOfLatestToast());
		String[] kept = { "mbfa1", "", "", "", "mbfa2", "mbfa3", "mbfa4", "mbfa5", "" };
		for (int i = 0; i < kept.length; i++) assertEquals(kept[i], field(form, i + 1).getText().toString());
		// With the five accepted referrals the grade becomes 2, both on the server and in the
		// session.
		assertEquals("2", server.store.user("mbfree").get("grade"));

		MemberFreeShowActivity result = Robolectric.buildActivity(MemberFreeShowActivity.class, show).setup().get();
		assertEquals("LV2   普通永久会员", text(result, R.id.mygrade));
		assertEquals("孙三", text(result, R.id.myname));
		assertEquals("100                       110", text(result, R.id.etFrndID3));
		assertEquals("2", MyStaticSession.myUser.getGrade());

		// Reopening with the same intent loads the stored referrals into their original positions,
		// e.g. field 8 holds mbfa5, while unused fields up to 30 stay empty.
		MemberFreeUpgradeActivity again = lookup(form.getIntent());
		assertEquals("mbfa1", field(again, 1).getText().toString());
		assertEquals("mbfa5", field(again, 8).getText().toString());
		assertEquals("", field(again, 30).getText().toString());
	}

	@Test
	public void malformedAccountIsNotSentAndRefusedOnesEarnNothing() {
		String[] other = new String[30];
		Arrays.fill(other, "");
		other[0] = "mbfa6";
		// The store's lock is held while another user's list is made to claim mbfa6.
		synchronized (server.store) {
			server.store.memfree.put("mbone", other);
		}
		MemberFreeUpgradeActivity form = openFreeUpgrade("mbfree2");
		Dialog lookup = ShadowDialog.getLatestDialog();
		field(form, 2).setText("mb fa6");
		form.findViewById(R.id.btnReg).performClick();
		// A space fails the format check before anything is sent: no new dialog appears and
		// nothing is stored for this user.
		assertEquals("好友账号2 应由1-15个英文字母(非空格)和数字组成！", ShadowToast.getTextOfLatestToast());
		assertSame(lookup, ShadowDialog.getLatestDialog());
		assertNull(server.store.memfree.get("mbfree2"));

		// claimed by another user's list, and no such user (a name holding "get")
		field(form, 2).setText("mbfa6");
		field(form, 4).setText("target1");
		form.findViewById(R.id.btnReg).performClick();
		Intent show = awaitStarted(MemberFreeShowActivity.class);
		// With no referral accepted the grade stays 1, the rejected field is cleared, and the
		// other user's claim is untouched.
		assertEquals("1", show.getStringExtra("GD"));
		assertEquals("", field(form, 2).getText().toString());
		assertEquals("1", server.store.user("mbfree2").get("grade"));
		assertEquals("mbfa6", server.store.memfree.get("mbone")[0]);
	}
}
