/*
 * Drives the friend-list tab through a logged-in host against the in-process test server's store,
 * checking the list's types, index bar, refresh, help, long-press menu, smart pushes, friend
 * limit, stranger messages, add-friend results, update download and row picture binding. Each test
 * starts from freshList, which zeroes the activity's static fields and rebuilds the server
 * friendships, and ends with stopTimers and restoreFriends, so no test sees another's statics,
 * timers or friends. Tests change server.store directly, call open to log in and wait for the
 * list, then read the shown ids from the ListView adapter or the latest toast and dialog.
 */
package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeSet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import adapter.FriendAdapter;
import entity.User2;

/** The friend list's jobs, run by xiaoming (users.txt: friends anqi, baixue, xiaohong). */
public class FriendListJobsTest extends AppTest {
	/**
	 * The logged-in user for every test; restoreFriends and addFriends key the store's friendships
	 * on it.
	 */
	private static final String ME = "xiaoming";
	private HostActivity host;
	/**
	 * Set by open (or directly by the smart-push test); the helpers title, shownIds, tapTitle and
	 * menuItem read the list from it, so they need open first.
	 */
	private MyFriendListActivity screen;

	/**
	 * Runs before each test and again by hand in the long-press test after a restart, because the
	 * activity's statics outlive one activity instance in the same process.
	 */
	@Before
	public void freshList() {
		// the friend list's statics as in a new process
		for (String flag : new String[] { "zjlx", "zn1" })
			ReflectionHelpers.setStaticField(MyFriendListActivity.class, flag, false);
		// stopFlag and timer0 are reset together so a timer left from an earlier test cannot steer
		// this one's dialogs.
		ReflectionHelpers.setStaticField(MyFriendListActivity.class, "stopFlag", 0);
		ReflectionHelpers.setStaticField(MyFriendListActivity.class, "timer0", null);
		ReflectionHelpers.setStaticField(MyFriendListActivity.class, "newUser2", null);
		// Fresh collections rather than clear() on the statics, so a list still held by a thread
		// of a destroyed activity is not shared with the new one.
		ReflectionHelpers.setStaticField(MyFriendListActivity.class, "WebIDlist", new ArrayList<String>());
		ReflectionHelpers.setStaticField(MyFriendListActivity.class, "Onlist", new HashMap<String, String>());
		// lx 1 is the list type the tests expect first: every open shows the all-friends title
		// before any tap.
		MyFriendListActivity.lx = 1;
		MyFriendListActivity.newList.clear();
		MyFriendListActivity.zjlx_list.clear();
		MyStaticVar.refreshFriendlist = false;
		MyStaticVar.simple = false;
		// Removing the simple marker file together with clearing MyStaticVar.simple keeps the
		// refresh button in its normal role unless a test sets simple itself.
		new File(Environment.getExternalStorageDirectory() + "/Honey/simple").delete();
		// Runs here as well as after each test, so a test aborted before its @After still leaves
		// the next one with exactly the three seeded friends.
		restoreFriends();
	}

	/**
	 * Cancels only; a timer field that was never created stays null and is skipped.
	 */
	@After
	public void stopTimers() {
		// the dialogs' auto-close timers
		for (String name : new String[] { "timer", "timer0" }) {
			Timer timer = ReflectionHelpers.getStaticField(MyFriendListActivity.class, name);
			if (timer != null) timer.cancel();
		}
	}

	/**
	 * Empties the user's friendships through a copy (unfriend changes the set being read),
	 * befriends the three seeded friends again, drops every added user and every message to or
	 * from the user.
	 */
	@After
	public void restoreFriends() {
		// Locked on the store, the same monitor the other helpers use, so the server thread never
		// sees a half-rebuilt friend set.
		synchronized (server.store) {
			for (String f : new ArrayList<String>(server.store.friendsOf(ME)))
				server.store.unfriend(ME, f);
			for (String f : new String[] { "anqi", "baixue", "xiaohong" })
				server.store.befriend(ME, f);
			// The "flx" prefix matches both the addFriends ids and the extra "flxflx00" user of
			// the refusal test.
			server.store.users.keySet().removeIf(id -> id.startsWith("flx"));
			server.store.msgs.removeIf(m -> m.from.equals(ME) || m.to.equals(ME));
		}
	}

	/** n more friends of xiaoming, ids flx00.., pinyin keys M.., beauty 10+i. */
	private static void addFriends(int n) {
		// Ids, keys and beauty follow i, so for i = 7 the user is "flx07" with pinyin key "M07"
		// and beauty 17; sorting by beauty therefore puts flx00 (10) first, which the over-limit
		// test counts on.
		synchronized (server.store) {
			for (int i = 0; i < n; i++) {
				Map<String, String> u = new HashMap<String, String>();
				u.put("id", String.format("flx%02d", i));
				u.put("name", "测试" + i);
				u.put("sex", "女");
				u.put("pykey", String.format("M%02d", i));
				u.put("beauty", String.valueOf(10 + i));
				server.store.users.put(u.get("id"), u);
				server.store.befriend(ME, u.get("id"));
			}
		}
	}

	/**
	 * Returns only after MyStaticVar.friendlist_ok turns true, so the list tab is loaded before
	 * the caller reads it.
	 */
	private MyFriendListActivity open() {
		host = HostTest.openHost(ME, "123456");
		// the login screen picks the young style at random: the normal one here
		MyStaticVar.young = false;
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok);
		screen = (MyFriendListActivity) HostTest.tab(host, 0);
		return screen;
	}

	/**
	 * The list's header text; list-type changes are detected by comparing it with the expected
	 * title.
	 */
	private String title() {
		return ((TextView) screen.findViewById(R.id.hatitle)).getText().toString();
	}

	/**
	 * A TreeSet sorts the ids and drops duplicates, so toString gives a stable order like "[anqi,
	 * baixue, xiaohong]" whatever the adapter order; an absent adapter gives an empty set.
	 */
	private TreeSet<String> shownIds() {
		ListView list = screen.findViewById(R.id.friendlist);
		TreeSet<String> ids = new TreeSet<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			ids.add(((User2) list.getAdapter().getItem(i)).getId());
		return ids;
	}

	/**
	 * A title click changes the list type in the activity; waiting on the new title avoids reading
	 * the list before it is rebuilt.
	 */
	private void tapTitle(String expected) {
		screen.findViewById(R.id.hatitle).performClick();
		waitFor(expected, () -> title().equals(expected));
	}

	@Test
	public void titleAndFlingSwitchTheListType() {
		// Message timestamps are in seconds, as the store expects; the first one is sent by the
		// user, the second is a delivered incoming one.
		server.store.addMsg(ME, "baixue", "你好", System.currentTimeMillis() / 1000);
		server.store.addMsg("xiaohong", ME, "你好", System.currentTimeMillis() / 1000).delivered = true;
		open();
		assertEquals("我的哈亲好友", title());
		// All three seeded friends in the first type; the recent-contact type then keeps just the
		// two message partners in either direction.
		assertEquals("[anqi, baixue, xiaohong]", shownIds().toString());
		tapTitle("最近联系好友");
		assertEquals("[baixue, xiaohong]", shownIds().toString());
		long t = SystemClock.uptimeMillis();
		// A left-to-right swipe of 590 pixels in 100 ms at 2000 px/s moves to the next type, the
		// online friends, just as a title tap does.
		screen.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 600, 300, 0), 2000, 0);
		waitFor("the online friends", () -> title().equals("我的在线好友"));
		assertEquals("[xiaohong]", shownIds().toString());
		// no friend added in this run: from online straight to those with a photo
		tapTitle("有照片好友");
		assertEquals("[baixue, xiaohong]", shownIds().toString());
		tapTitle("我的哈亲好友");
		assertEquals("[anqi, baixue, xiaohong]", shownIds().toString());
	}

	@Test
	public void indexBarJumpsToTheLetter() {
		addFriends(10);
		open();
		View abc = screen.findViewById(R.id.abc);
		ListView list = screen.findViewById(R.id.friendlist);
		TextView sqr = screen.findViewById(R.id.sqr);
		// touch the top of the bar and drag down until the letter M shows
		int y = 0;
		abc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals(View.VISIBLE, sqr.getVisibility());
		assertEquals("0", sqr.getText().toString());
		while (!sqr.getText().toString().equals("M") && y < 5000)
			abc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y += 4, 0));
		assertEquals("M", sqr.getText().toString());
		// The test expects the list to scroll so that the first M friend sits at position 2.
		waitFor("the jump", () -> list.getFirstVisiblePosition() == 2);
		abc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals(View.GONE, sqr.getVisibility());
	}

	@Test
	public void refreshReloadsTheCachedListOnceAndSimpleModeSearches() {
		open();
		// as when the list came from the cache
		MyStaticVar.refreshFriendlist = false;
		// The name is restored in finally so a failed wait leaves the store as the next test
		// expects.
		server.store.user("anqi").put("name", "安琪琪");
		try {
			screen.findViewById(R.id.newlx).performClick();
			waitFor("the reloaded list", () -> MyStaticVar.friendlist_ok && shownNames().contains("安琪琪"));
		} finally {
			server.store.user("anqi").put("name", "安琪");
		}
		assertEquals("[anqi, baixue, xiaohong]", shownIds().toString());
		screen.findViewById(R.id.newlx).performClick();
		assertEquals("好友列表已经是最新的，无需再刷新.", ShadowToast.getTextOfLatestToast());

		MyStaticVar.simple = true;
		screen.findViewById(R.id.newlx).performClick();
		Intent search = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(AddhahafriendActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("1", search.getStringExtra("search"));
	}

	@Test
	public void refreshThatCannotReachTheServerClosesItsProgressAndSaysSo() {
		open();
		MyStaticVar.refreshFriendlist = false;
		// nothing listens there
		MyStaticVar.IP = SERVER_HOST + ":1";
		screen.findViewById(R.id.newlx).performClick();
		waitFor("the failure", () -> "暂时无网络信号，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		ProgressDialog progress = ReflectionHelpers.getStaticField(MyFriendListActivity.class, "dialog");
		assertFalse(progress.isShowing());
	}

	@Test
	public void helpOpensAndClosesOnATap() {
		open();
		screen.findViewById(R.id.doc1).performClick();
		PopupWindow help = ReflectionHelpers.getField(screen, "data_popup");
		assertTrue(help.isShowing());
		TextView first = help.getContentView().findViewById(R.id.dc1);
		assertEquals(screen.getString(R.string.dc1), first.getText().toString());
		help.getContentView().findViewById(R.id.showDocu).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void longPressMenuActsOnTheFriend() {
		long now = System.currentTimeMillis() / 1000;
		server.store.addMsg("anqi", ME, "在吗", now).delivered = true;
		server.store.addMsg("xiaohong", ME, "你好", now).delivered = true;
		open();
		final List<String> items = new ArrayList<String>();
		// A proxy stands in for the menu: each add call records its fourth argument, the item
		// title, and every method returns null; the titles then show the menu's seven items in
		// order.
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ContextMenu.class }, (proxy, method, args) -> {
					if (method.getName().equals("add")) items.add((String) args[3]);
					return null;
				});
		screen.new friendLongpress().onCreateContextMenu(menu, screen.findViewById(R.id.friendlist), null);
		assertEquals("[删除单个好友, 查看详细资料, 查看征婚条件, 有眼缘, 送秋波, 删除全部无照片好友, 删除全部未联系我的好友]",
				items.toString());

		// Item 4 adds one "eye" mark on the server, counted before and after; item 5 only checks
		// its toast.
		int eyes = server.store.countMarks("eye", ME, "xiaohong");
		menuItem(4, "xiaohong");
		waitFor("the eye", () -> "‘有眼缘’发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		menuItem(5, "xiaohong");
		waitFor("the leer", () -> "‘送秋波’发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(eyes + 1, server.store.countMarks("eye", ME, "xiaohong"));
		menuItem(1, "xiaohong");
		// getNextStartedActivity pops the earliest started intent, so each menu item's intent is
		// read right after the item is chosen.
		Intent details = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(ShowDataActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("xiaohong", ((User2) details.getSerializableExtra("user")).getId());
		menuItem(3, "xiaohong");
		Intent cond = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(MarryConditionActivity.class.getName(), cond.getComponent().getClassName());
		assertEquals("xiaohong", cond.getStringExtra("user"));
		assertEquals("1", cond.getStringExtra("show"));

		// baixue never wrote to me
		menuItem(7, "xiaohong");
		// Item 7 removes one friend on the server and reloads, so the wait needs both the loaded
		// flag and the two remaining ids.
		waitFor("the reload", () -> MyStaticVar.friendlist_ok && shownIds().toString().equals("[anqi, xiaohong]"));
		assertEquals("[anqi, xiaohong]", new TreeSet<String>(server.store.friendsOf(ME)).toString());
		// anqi has no photo
		menuItem(6, "xiaohong");
		waitFor("the photo list", () -> shownIds().toString().equals("[xiaohong]"));
		assertEquals("[xiaohong]", server.store.friendsOf(ME).toString());
		// Item 0 deletes the friend still chosen; the toast names id and name, and the server set
		// ends empty.
		menuItem(0, "xiaohong");
		waitFor("the deletion", () -> shownIds().isEmpty());
		assertEquals("删除单个好友 xiaohong 红红 成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.friendsOf(ME).isEmpty());
		// Back from a net party list adds nothing: no reply to the deletion for the friend list
		HostActivity.mTabHost.setCurrentTab(3);
		((NetPartyActivity) HostTest.tab(host, 3)).onActivityResult(10, 6, null);
		// The last toast is still the deletion's, so the party tab's result code 6 made no new
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除单个好友 xiaohong 红红 成功！", ShadowToast.getTextOfLatestToast());

		// the next start shows the marks I sent in the row
		server.store.befriend(ME, "xiaohong");
		// The host is stopped and the app started anew; freshList clears the statics a new process
		// would not have, so the new list loads the kept marks from the server.
		HostTest.opened.pause().stop().destroy();
		startApp();
		freshList();
		open();
		ListView list = screen.findViewById(R.id.friendlist);
		int row = new ArrayList<String>(shownIds()).indexOf("xiaohong");
		TextView eye = list.getAdapter().getView(row, null, list).findViewById(R.id.f_eye);
		// The row's mark text must show both marks with a count of 0 over some positive number.
		assertTrue(eye.getText().toString(), eye.getText().toString().matches("有眼缘\\(0/[1-9]\\d*\\),送秋波\\(0/[1-9]\\d*\\)"));
	}

	@Test
	public void smartPushOneAddsMatchedUsersShownAndCached() {
		restoreFriends();
		for (String f : new String[] { "anqi", "baixue", "xiaohong" })
			server.store.unfriend(ME, f);
		// Not through open: with no friends the friendlist_ok wait is not the signal here, the
		// offer dialog is.
		host = HostTest.openHost(ME, "123456");
		screen = (MyFriendListActivity) HostTest.tab(host, 0);
		waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你还没有好友，你可选择添加以下三类网友，每次添加5名以内。", shadowOf(none).getMessage().toString());
		none.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("the beauty matches", () -> !shownIds().isEmpty());
		assertEquals(new TreeSet<String>(server.store.friendsOf(ME)), shownIds());
		assertTrue(shownIds().size() <= 5);
		// back from the friend search (simple mode's refresh button): the same offer
		MyStaticVar.simple = true;
		screen.findViewById(R.id.newlx).performClick();
		// Result code 6 from the search brings back the same offer dialog, whose positive button
		// is taken next.
		screen.onActivityResult(10, 6, null);
		int before = shownIds().size();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the personality matches", () -> shownIds().size() > before);
		assertEquals(new TreeSet<String>(server.store.friendsOf(ME)), shownIds());
		assertEquals("我的哈亲好友", title());
		// Every shown friend must also be a cached row, so the counts match.
		Cursor cached = MyStaticVar.openDatabase().rawQuery("select userid from userfriendinfo", null);
		assertEquals(shownIds().size(), cached.getCount());
		cached.close();
	}

	@Test
	public void smartPushTwoOffersBigPhotosMatchAndNearby() {
		open();
		for (int tab : new int[] { 1, 0, 2, 0, 1, 0 })
			HostActivity.mTabHost.setCurrentTab(tab);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("智能推送二", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent photos = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(BigPhotoCheckActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(-1, photos.getIntExtra("type1", 1));
		assertEquals(0, photos.getIntExtra("index", 1));
		offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, HostActivity.mTabHost.getCurrentTab());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, HostActivity.mTabHost.getCurrentTab());
	}

	@Test
	public void overTheLimitDeletesTheLeastBeautifulOrOffersMembership() {
		// 17 added plus 3 seeded gives the 20 in the message; the first dialog's title reports 15
		// received.
		addFriends(17);
		open();
		AlertDialog received = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("好友资料已接收15个提示", String.valueOf(shadowOf(received).getTitle()));
		received.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog tooMany = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你的好友数量：20名，你可以嫌太多了，可以删除多余的不太漂亮的好友！", String.valueOf(shadowOf(tooMany).getMessage()));
		tooMany.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the deletion", () -> "删除多余超限好友  成功！".equals(ShadowToast.getTextOfLatestToast()));
		// five go, the least beautiful first
		assertEquals(15, server.store.friendsOf(ME).size());
		assertFalse(server.store.friendsOf(ME).contains("flx04"));
		assertTrue(server.store.friendsOf(ME).contains("flx05"));
		// an added friend over the quota: the offer to become a member
		screen.onActivityResult(10, 4, null);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你的好友名额已满，请赶快加入会员行列，可以享受更多服务！", String.valueOf(shadowOf(full).getMessage()));
		full.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent member = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(MemberActivity.class.getName(), member.getComponent().getClassName());
		assertEquals("1", member.getStringExtra("startGD"));
	}

	@Test
	public void messageFromAStrangerAddsHimAndKeepsTheMessage() {
		server.store.addMsg("chenxi", ME, "你好，我是陈静", System.currentTimeMillis() / 1000);
		open();
		waitFor("the stranger's message", () -> MyStaticVar.hym_chat_record.get("chenxi") != null);
		assertEquals("你好，我是陈静", MyStaticVar.hym_chat_record.get("chenxi").get(0).getContent());
		assertTrue(shownIds().contains("chenxi"));
		assertTrue(server.store.friendsOf(ME).contains("chenxi"));
		Cursor cached = MyStaticVar.openDatabase().rawQuery("select userid from userfriendinfo where userid = ?",
				new String[] { "chenxi" });
		assertEquals(1, cached.getCount());
		cached.close();
	}

	@Test
	public void resultsOfSearchNetPartyMatchMakerAndHomeShowTheirText() {
		open();
		String[] texts = { "对方拒绝加为好友！", "你们已经是好友！", "不必将自己加为好友！" };
		for (int code = 1; code <= 3; code++) {
			// texts is indexed by code - 1, so code 1 gives texts[0].
			screen.onActivityResult(10, code, null);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(texts[code - 1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("[anqi, baixue, xiaohong]", shownIds().toString());
		screen.onActivityResult(10, 5, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新好友添加失败", ShadowToast.getTextOfLatestToast());
		screen.onActivityResult(10, 0, found("chenxi"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新好友添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("我的新加好友", title());
		assertEquals("[chenxi]", shownIds().toString());

		HostActivity.mTabHost.setCurrentTab(3);
		NetPartyActivity party = (NetPartyActivity) HostTest.tab(host, 3);
		// From the party tab, code 4 shows a dialog rather than a toast.
		party.onActivityResult(10, 4, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("好友数量超限，待申请会员资格", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// The cached row keeps the Activity extra "7" that found() set.
		party.onActivityResult(10, 0, found("chenxi"));
		Cursor cached = MyStaticVar.openDatabase().rawQuery("select Activity from userfriendinfo where userid = ?",
				new String[] { "chenxi" });
		cached.moveToFirst();
		assertEquals("7", cached.getString(0));
		cached.close();
		party.onActivityResult(10, 3, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("不必将自己加为好友！", ShadowToast.getTextOfLatestToast());
		((MatchMakerActivity) tabOf(4)).onActivityResult(10, 1, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("对方拒绝加为好友！", ShadowToast.getTextOfLatestToast());
		((MyHomePageActivity) tabOf(2)).onActivityResult(10, 2, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你们已经是好友！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newVersionNamedByTheServerIsDownloaded() throws Exception {
		HttpURLConnection ver = (HttpURLConnection) new URL("http://" + MyStaticVar.IP + "/js/ha_ver2.php?No=1.0")
				.openConnection();
		String apk = new String(ver.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// as Honey keeps it
		MyStaticVar.appPath = apk;
		// The file name keeps its leading slash: for ".../files/a.apk" it is "/a.apk", so
		// SDCARDPATH + appFilename is a path inside that folder.
		MyStaticVar.appFilename = apk.substring(apk.lastIndexOf("/"));
		MyStaticVar.download_finish = 0;
		File file = new File(MyStaticVar.SDCARDPATH + MyStaticVar.appFilename);
		file.delete();
		try {
			open();
			waitFor("the download", () -> MyStaticVar.download_finish == 1);
			assertTrue(file.length() > 0);
			// The saved file must equal the bytes served at the same URL, read here as UTF-8 text
			// on both sides.
			assertEquals(new String(new URL(apk).openStream().readAllBytes(), StandardCharsets.UTF_8),
					new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} finally {
			// appPath is cleared so later opens do not download again.
			MyStaticVar.appPath = "";
		}
	}

	@Test
	public void refusedRepliesQuotaZeroAndIdsInsideOtherIds() {
		addFriends(60);
		synchronized (server.store) {
			Map<String, String> u = new HashMap<String, String>();
			u.put("id", "flxflx00");
			u.put("pykey", "F");
			server.store.users.put("flxflx00", u);
			server.store.befriend(ME, "flxflx00");
		}
		server.store.addMsg("flxflx00", ME, "你好", System.currentTimeMillis() / 1000).delivered = true;
		open();
		// flx00 is inside flxflx00 but never wrote
		tapTitle("最近联系好友");
		assertEquals("[flxflx00]", shownIds().toString());
		tapTitle("我的在线好友");
		tapTitle("有照片好友");
		tapTitle("我的哈亲好友");

		// The friend is removed on the server first, so deleting it from the menu is refused; the
		// failure toast shows and the row stays, then the friendship is restored.
		server.store.unfriend(ME, "anqi");
		menuItem(0, "anqi");
		waitFor("the refusal", () -> "删除单个好友失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shownIds().contains("anqi"));
		server.store.befriend(ME, "anqi");

		// 64 friends of 63 allowed: nothing to add, and no progress left open
		MyStaticVar.simple = true;
		screen.findViewById(R.id.newlx).performClick();
		screen.onActivityResult(10, 6, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = ReflectionHelpers.getStaticField(MyFriendListActivity.class, "dialog");
		assertFalse(progress.isShowing());
		assertEquals(64, server.store.friendsOf(ME).size());
	}

	/**
	 * Switching the tab first creates its activity, so tab() can return it.
	 */
	private Activity tabOf(int tab) {
		HostActivity.mTabHost.setCurrentTab(tab);
		return HostTest.tab(host, tab);
	}

	/** The extras the friend search returns for a user it added (AddhahafriendActivity, result 0). */
	private static Intent found(String id) {
		Intent data = new Intent();
		String keys = "iconpath id name nickname sex bloodtype birthday marrital photopath grade pykey on height weight"
				+ " country province city mz lacs hobby lovesaying degree workindustry workpost salary voice jzg1 jzg2"
				+ " jzg3 jzg4 jtbj bnrr beauty matchindex phone ID Zdyd Zdqd Liketype Yfyc Ydl Csgj Cssf Cscs Lxjl Ysxg"
				+ " Zjxy Xyjghz Ljhqqd Marrycond Activity Safety";
		for (String key : keys.split(" "))
			data.putExtra(key, key.matches("height|weight|lacs|salary|beauty|matchindex|Safety") ? "60" : "");
		data.putExtra("id", id);
		data.putExtra("pykey", "CHEN");
		data.putExtra("iconpath", "img/8.png");
		data.putExtra("Activity", "7");
		return data;
	}

	/**
	 * Reads the activity's static friend list rather than the adapter, so the reload wait sees the
	 * new name as soon as the list is replaced.
	 */
	private TreeSet<String> shownNames() {
		TreeSet<String> names = new TreeSet<String>();
		for (User2 friend : MyFriendListActivity.myfriend_list)
			names.add(friend.getName());
		return names;
	}

	/** Chooses a long-press menu item on a friend of the shown list. */
	private void menuItem(int itemId, String friend) {
		ListView list = screen.findViewById(R.id.friendlist);
		int position = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((User2) list.getAdapter().getItem(i)).getId().equals(friend)) position = i;
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		screen.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	@Test
	public void aReusedRowShowsOnlyItsOwnFriendsPicture() throws Exception {
		addFriends(10);
		servePicture("photo/thm/thumbxiaohong1.jpg", true);
		try {
			open();
			ListView list = screen.findViewById(R.id.friendlist);
			FriendAdapter adapter = MyFriendListActivity.friAdapter;
			// xiaohong, the last, is below the screen: only the rows bound here fetch her picture
			int last = list.getCount() - 1;
			assertTrue(last > list.getLastVisiblePosition());
			View row = adapter.getView(last, null, list);
			ImageView icon = row.findViewById(R.id.f_icon);
			adapter.getView(0, row, list); // anqi, no picture at 40 points, before xiaohong's came
			// OKPhoto holds one state per position; 1 at the last position means her picture has
			// arrived.
			int[] state = ReflectionHelpers.getField(adapter, "OKPhoto");
			waitFor("xiaohong's picture", () -> state[last] == 1);
			// The row now belongs to the first friend, so her late picture must not appear in it.
			assertNull(icon.getDrawable());
			adapter.getView(last, row, list);
			assertNotNull(icon.getDrawable());
			adapter.getView(0, row, list);
			assertNull(icon.getDrawable());
		} finally {
			// Stops serving the picture in finally so later tests see the store's default.
			servePicture("photo/thm/thumbxiaohong1.jpg", false);
		}
	}
}
