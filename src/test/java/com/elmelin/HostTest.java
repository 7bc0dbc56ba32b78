package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import webserver.StandInServer;

public class HostTest extends AppTest {
	/**
	 * Holds the controller of the host opened last, so a test can pause, stop and destroy it
	 * before a second start.
	 */
	static ActivityController<HostActivity> opened;

	static HostActivity openHost(String account, String password) {
		LoginTest.logIn(account, password);
		opened = Robolectric.buildActivity(HostActivity.class).setup();
		HostActivity host = opened.get();
		TextView name = host.findViewById(R.id.myname);
		// The header shows the grade only after the login data arrives, so waiting for it means
		// the screen is ready for the test.
		waitFor("the grade in the header", () -> name.getText().toString().contains("级) A"));
		return host;
	}

	@Test
	public void mainScreenShowsHeaderAndSwitchesBetweenItsFiveTabs() {
		HostActivity host = openHost("zhangwei", "123456");
		TextView name = host.findViewById(R.id.myname);
		assertTrue(name.getText().toString(), name.getText().toString().startsWith("zhangwei 张伟 (2级) A"));
		assertEquals(5, HostActivity.mTabHost.getTabCount());
		assertShown(host, 0, MyFriendListActivity.class);
		Class<?>[] tabs = { MyFriendListActivity.class, FindNearFriendActivity.class, MyHomePageActivity.class,
				NetPartyActivity.class, MatchMakerActivity.class };
		for (int i = 1; i < 5; i++) {
			HostActivity.mTabHost.setCurrentTab(i);
			assertShown(host, i, tabs[i]);
			// the open animation slides the new tab in
			assertNotNull(HostActivity.mTabHost.getCurrentView().getAnimation());
		}
		HostActivity.mTabHost.setCurrentTab(0);
		assertShown(host, 0, tabs[0]);
	}

	static Activity tab(HostActivity host, int tab) {
		// The local activity manager keys each tab's activity by its index as a string, 0 to 4.
		return host.getLocalActivityManager().getActivity(String.valueOf(tab));
	}

	private static void assertShown(HostActivity host, int tab, Class<?> screen) {
		assertEquals(tab, HostActivity.mTabHost.getCurrentTab());
		assertEquals(screen, tab(host, tab).getClass());
		// The tab's window decor view must be the one the TabHost shows, not merely created.
		assertSame(tab(host, tab).getWindow().getDecorView(), HostActivity.mTabHost.getCurrentView());
	}

	@Test
	public void searchButtonOpensFriendSearch() {
		HostActivity host = openHost("zhangwei", "123456");
		host.findViewById(R.id.cz1).performClick();
		waitFor("the friend search", () -> shadowOf(host.getApplication()).peekNextStartedActivity() != null);
		Intent search = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(AddhahafriendActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("1", search.getStringExtra("search"));
	}

	@Test
	public void secondBackSendsLogoutWithTheCrashReportAndOffersBackgroundOrExit() throws Exception {
		HostActivity host = openHost("wangfang", "123456");
		// The file is read and sent with the logout, then deleted, which the asserts below check.
		Files.write(Paths.get(MyStaticVar.SDCARDPATH, "err.txt"),
				"手机：x|{\"\n\tat a.B.<init>(B.java:1)".getBytes(StandardCharsets.UTF_8));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		host.dispatchKeyEvent(back);
		// The first back press only warns with a toast; the second opens the dialog.
		assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
		host.dispatchKeyEvent(back);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		waitFor("the logout", () -> "0".equals(server.store.user("wangfang").get("on")));
		// the client keeps as many characters as it read bytes
		assertTrue(server.store.user("wangfang").get("lasterr").startsWith("phone:x|{\"\n,at,a.B.<init>(B"));
		assertFalse(new File(MyStaticVar.SDCARDPATH, "err.txt").exists());

		// The positive button sends the app to the background: home1 is set and a HOME category
		// intent is started.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(HostActivity.home1);
		assertEquals(Intent.CATEGORY_HOME, shadowOf((Activity) host).getNextStartedActivity().getCategories().iterator().next());

		// Two more presses open the dialog again; its negative button must end the process with
		// status 0 and finish the host.
		host.dispatchKeyEvent(back);
		host.dispatchKeyEvent(back);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(0, exitStatus(() -> {
			quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		assertTrue(host.isFinishing());
	}

	@Test
	public void aLookupThatFailsWhileAnEarlierPollEndsWellIsReportedAsFailed() {
		HostActivity host = openHost("zhangwei", "123456");
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok && !MyStaticVar.inputting_outputting);
		// the tasks wait for the test: a poll, then the lookup, which fails before the poll ends well
		List<Runnable> tasks = Collections.synchronizedList(new ArrayList<Runnable>());
		// AsyncTasks are queued here instead of run, so the test picks their order.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// Without this route the member lookup request fails.
		StandInServer.Handler lookup = server.routes.remove("/js/ha_memfreeget.php");
		try {
			waitFor("a poll", () -> tasks.size() > 0);
			Robolectric.buildActivity(MemberFreeUpgradeActivity.class, new Intent(host, MemberFreeUpgradeActivity.class)
					.putExtra("startGD", "2")).setup();
			// Opening the upgrade screen with startGD 2 starts its lookup, which sets
			// inputting_outputting while the queued poll is still pending.
			assertTrue(MyStaticVar.inputting_outputting);
			// The lookup queued last runs first and fails, then the poll queued first ends well;
			// the toast must still report the failure.
			tasks.get(tasks.size() - 1).run();
			tasks.get(0).run();
			waitFor("the failed lookup", () -> ShadowToast.showedToast("网络错误，请稍后再试。"));
		} finally {
			// Passing null puts back the default executor, and the route is restored so later
			// tests reach the lookup.
			ShadowPausedAsyncTask.overrideExecutor(null);
			server.routes.put("/js/ha_memfreeget.php", lookup);
		}
	}

	@Test
	public void messagesOfTwoNewSendersInOnePollAreAllStoredAndBothSendersAdded() {
		long now = System.currentTimeMillis() / 1000;
		server.store.addMsg("liuyang", "zhangwei", "第一条", now);
		server.store.addMsg("liuyang", "zhangwei", "第二条", now);
		// Three messages from two senders who are not yet friends of zhangwei arrive in one poll.
		server.store.addMsg("hongniang", "zhangwei", "你好", now);
		try {
			openHost("zhangwei", "123456");
			waitFor("both messages", () -> MyStaticVar.hym_chat_record.get("liuyang") != null
					&& MyStaticVar.hym_chat_record.get("liuyang").size() == 2);
			assertEquals("第一条", MyStaticVar.hym_chat_record.get("liuyang").get(0).getContent());
			// each new sender joins the friend list
			waitFor("both new friends", () -> MyFriendListActivity.myfriend_list.stream()
					.map(f -> f.getId()).filter(id -> id.equals("liuyang") || id.equals("hongniang")).distinct().count() == 2);
		} finally {
			// The store keeps the friendships the poll added; removing them keeps the friend list
			// at the two entries the other tests expect.
			server.store.unfriend("zhangwei", "liuyang");
			server.store.unfriend("zhangwei", "hongniang");
		}
	}
}
