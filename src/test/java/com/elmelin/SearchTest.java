/*
 * Exercises AddhahafriendActivity, the screen that every friend list in the app opens: a name
 * search, the courtship lists of either sex, the net party places, the match-index ranking, and
 * the name and condition matches. Screens are opened from the Intents the app starts, through
 * started(), and torn down after each test. The results they finish with are handed back by hand
 * with receiveResult. The app keeps its lists, counters and a timer in static fields, so each test
 * clears them first and puts back any server data it changed. await idles the main looper while
 * polling, because server replies arrive asynchronously.
 */
package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.android.internal.view.menu.ContextMenuBuilder;

import adapter.AddhahaFriendlListAdapter;
import entity.User2;

/** The friend search and the recommendation lists of AddhahafriendActivity, against the stand-in server. */
public class SearchTest extends AppTest {
	/**
	 * Controllers of every screen started() opened; each is destroyed after the test, or as soon
	 * as its screen finishes.
	 */
	private final List<ActivityController<AddhahafriendActivity>> opened = new ArrayList<>();
	/** The Intent that started the last screen opened by started(). */
	private Intent request;

	@Before
	public void clearLists() {
		// The static search counter and list caches outlive a test. Left filled, a list would come
		// from the cache instead of the server.
		MyStaticVar.searchfriendTimes = 0;
		for (List<User2> cache : List.of(MyFriendListActivity.fcwrList, MyFriendListActivity.fcwrList2,
				MyFriendListActivity.twjhList, MyFriendListActivity.tsgjhList, MyFriendListActivity.xmjhList,
				MyFriendListActivity.ppzsList, MyFriendListActivity.marryList))
			cache.clear();
	}

	@After
	public void closeScreens() {
		// The screen keeps its timer in a static field, so it is cancelled before the screens are
		// destroyed.
		if (AddhahafriendActivity.timer != null) AddhahafriendActivity.timer.cancel();
		for (ActivityController<AddhahafriendActivity> c : opened) c.pause().stop().destroy();
	}

	/** Opens the screen the app just started (the Intent it sent), as Android would. */
	AddhahafriendActivity started(Activity from) {
		// Android destroys the screens that finished, so their receivers stop listening
		for (ActivityController<AddhahafriendActivity> c : new ArrayList<>(opened))
			if (c.get().isFinishing()) {
				c.pause().stop().destroy();
				opened.remove(c);
			}
		// peek leaves the Intent queued. The screen may be started only after a reply comes in,
		// hence the wait.
		await("the list screen", () -> shadowOf(from.getApplication()).peekNextStartedActivity() != null);
		// Taking the Intent removes it from the queue. It is kept in request so a test can pass it
		// back with the screen's result.
		Intent intent = request = shadowOf(from.getApplication()).getNextStartedActivity();
		assertEquals(AddhahafriendActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, as a real launch would.
		ActivityController<AddhahafriendActivity> c = Robolectric.buildActivity(AddhahafriendActivity.class, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** AppTest.waitFor with room for a loaded machine. */
	static void await(String what, BooleanSupplier condition) {
		// Polls every 25 ms for up to 120 s, idling the main looper each round so posted replies
		// run. The last check goes through AppTest.waitFor under the given name.
		long end = System.currentTimeMillis() + 120000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		waitFor(what, condition);
	}

	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		// A list with no adapter yet gives an empty result, so callers can poll before results
		// arrive. Each item is a User2, and only its id is kept.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			ids.add(((User2) list.getAdapter().getItem(i)).getId());
		return ids;
	}

	/** The search of the friend list's top bar, asking the server for the key. */
	AddhahafriendActivity search(HostActivity host, String key, String expected) {
		// Each server search counts toward the seven-search cap; resetting the counter lets one
		// test search as often as it needs.
		MyStaticVar.searchfriendTimes = 0;
		host.findViewById(R.id.cz1).performClick();
		AddhahafriendActivity search = started(host);
		((EditText) search.findViewById(R.id.sseachfriendid)).setText(key);
		search.findViewById(R.id.sseachfried).performClick();
		await("the search results", () -> ids(search.findViewById(R.id.sfriendlist)).contains(expected));
		return search;
	}

	/** Taps the user's row and says yes to 是否加…为好友; returns the result code the screen finishes with. */
	static int add(AddhahafriendActivity screen, String id) {
		ListView list = screen.findViewById(R.id.sfriendlist);
		// indexOf gives -1 for an id not shown, so callers first await the row, as search() does.
		shadowOf(list).performItemClick(ids(list).indexOf(id));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("是否加 "));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the list stays as shown while the request runs
		assertTrue(ids(list).contains(id));
		// The screen finishes once the server answers, and its result code is the outcome: 0
		// added, 1 refused, 2 already a friend, 3 oneself, 4 friend limit, 5 user gone, as the
		// tests below expect.
		await("the reply", screen::isFinishing);
		return shadowOf(screen).getResultCode();
	}

	static void waitForToast(String text) {
		await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchFiltersMyFriendsAsITypeThenAsksTheServerAtMostSevenTimes() {
		HostActivity host = HostTest.openHost("zhangwei", "123456");
		await("the friend list", () -> MyStaticVar.friendlist_ok);
		host.findViewById(R.id.cz1).performClick();
		await("the search screen", () -> shadowOf(host.getApplication()).peekNextStartedActivity() != null);
		AddhahafriendActivity search = started(host);
		EditText key = search.findViewById(R.id.sseachfriendid);
		View find = search.findViewById(R.id.sseachfried);
		ListView list = search.findViewById(R.id.sfriendlist);

		key.setText("娜");
		// Typing filters the friends already on the phone at once, with no request. The server
		// search button stays hidden while something matches.
		assertEquals(List.of("lina"), ids(list));
		assertEquals(View.GONE, find.getVisibility());
		// a friend's row opens the chat with her
		shadowOf(list).performItemClick(0);
		Intent chat = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("lina", ((User2) chat.getSerializableExtra("user")).getId());
		assertEquals("zhangwei", ((User2) chat.getSerializableExtra("my")).getId());
		assertEquals(MyFriendListActivity.OK, chat.getIntExtra("OK", -1));
		assertEquals(MyFriendListActivity.OK2, chat.getIntExtra("OK2", -1));
		assertEquals(720, chat.getIntExtra("wid", 0));

		// no friend of mine: the button asks the server (name or nickname)
		key.setText("山");
		// No local match, so the server search button shows.
		assertEquals(View.VISIBLE, find.getVisibility());
		find.performClick();
		await("the search results", () -> ids(list).contains("sxfeng"));
		// One server search counts once against the cap.
		assertEquals(1, MyStaticVar.searchfriendTimes);
		// the offer after the results: 条件征婚 leads to my home page
		answer("提示申请会员资格", DialogInterface.BUTTON_NEUTRAL);
		assertEquals(2, HostActivity.mTabHost.getCurrentTab());

		key.setText("nobodyzz");
		find.performClick();
		// An unknown key ends in a toast rather than results.
		waitForToast("好友不存在!");

		// With the counter already at seven, the click is refused at once with a toast and no
		// request. The counter stays at seven, not eight.
		MyStaticVar.searchfriendTimes = 7;
		key.setText("sxlei");
		find.performClick();
		assertEquals("查找次数已经超过7次，暂时不能再查找啦", ShadowToast.getTextOfLatestToast());
		assertEquals(7, MyStaticVar.searchfriendTimes);
	}

	@Test
	public void aListedUserAddedBecomesMyFriendAndBackReturnsSix() {
		HostActivity host = HostTest.openHost("sxmeng", "123456");
		try {
			AddhahafriendActivity search = search(host, "雷", "sxlei");
			// Code 0: the friend was added on the server, and the result Intent carries the new
			// friend's profile fields.
			assertEquals(0, add(search, "sxlei"));
			Intent result = shadowOf(search).getResultIntent();
			assertEquals("雷鸣", result.getStringExtra("name"));
			assertEquals("172", result.getStringExtra("height"));
			assertEquals("0", result.getStringExtra("Safety").isEmpty() ? "" : "0");
			assertTrue(server.store.friendsOf("sxmeng").contains("sxlei"));
			// Tab 0 is the friend list that started this screen, so it gets the result with the
			// same request Intent. It then appends the friend to its list and to the
			// userfriendinfo table, as checked next.
			shadowOf(HostTest.tab(host, 0)).receiveResult(request, 0, result);
			waitForToast("新好友添加成功");
			assertEquals("sxlei", MyFriendListActivity.myfriend_list.get(MyFriendListActivity.myfriend_list.size() - 1).getId());
			Cursor cached = MyStaticVar.openDatabase().rawQuery("select username from userfriendinfo where userid = ?",
					new String[] { "sxlei" });
			assertTrue(cached.moveToFirst());
			assertEquals("雷鸣", cached.getString(0));
			cached.close();

			host.findViewById(R.id.cz1).performClick();
			AddhahafriendActivity again = started(host);
			// Back finishes the screen with code 6. Handed to the friend list, that code opens a
			// dialog whose title is checked below.
			again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(again.isFinishing());
			assertEquals(6, shadowOf(again).getResultCode());
			shadowOf(HostTest.tab(host, 0)).receiveResult(request, 6, shadowOf(again).getResultIntent());
			assertEquals("智能推送一", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			// Friendships are shared server state, so the one made here is undone even when an
			// assertion fails.
			server.store.unfriend("sxmeng", "sxlei");
		}
	}

	@Test
	public void eachRefusalOfTheServerAndAddingMyselfReachTheCaller() {
		HostActivity host = HostTest.openHost("sxmeng", "123456");
		// 简单 refuses friend requests
		assertEquals(1, add(search(host, "简单", "sxjian"), "sxjian"));
		// a friend the server knows and the phone not yet
		server.store.befriend("sxmeng", "sxfeng");
		try {
			assertEquals(2, add(search(host, "冯", "sxfeng"), "sxfeng"));
		} finally {
			server.store.unfriend("sxmeng", "sxfeng");
		}
		// a free member has 63 friends at most
		for (int i = 0; i < 63; i++) server.store.befriend("sxmeng", "sxq" + i);
		try {
			assertEquals(4, add(search(host, "雷", "sxlei"), "sxlei"));
		} finally {
			for (int i = 0; i < 63; i++) server.store.unfriend("sxmeng", "sxq" + i);
		}
		// a user gone before the request: another failure
		AddhahafriendActivity gone = search(host, "雷", "sxlei");
		// The user is removed between the search and the request, so the reply is code 5. The map
		// is put back in finally.
		Map<String, String> sxlei = server.store.users.remove("sxlei");
		try {
			assertEquals(5, add(gone, "sxlei"));
		} finally {
			server.store.users.put("sxlei", sxlei);
		}
		// myself, found by my name: no request
		AddhahafriendActivity me = search(host, "孟小雪", "sxmeng");
		ListView list = me.findViewById(R.id.sfriendlist);
		shadowOf(list).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, shadowOf(me).getResultCode());
		assertFalse(server.store.friendsOf("sxmeng").contains("sxlei"));
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	/** Clicks a button of the latest dialog, checking its title. */
	static void answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title is checked first, so a wrong dialog fails here instead of getting the wrong
		// button clicked.
		assertEquals(title, title(dialog));
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The friend list's top-right button: 看异性 (mode "2") or 看同性 ("22"). */
	AddhahafriendActivity courtship(Activity friends, int button) {
		// The friend list's top-right button asks which list to show. The chosen button decides
		// the screen that is started.
		friends.findViewById(R.id.addfriend).performClick();
		answer("求爱求婚温馨提示", button);
		return started(friends);
	}

	/** The Back key: the screen finishes with code 6. */
	static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Every screen here answers Back with result code 6, which this assert requires.
		assertEquals(6, shadowOf(screen).getResultCode());
	}

	static Intent next(Activity screen) {
		// Consumes the next Intent started from the app, whichever screen started it.
		return shadowOf(screen.getApplication()).getNextStartedActivity();
	}

	@Test
	public void courtshipListShowsTheOtherSexKeepsItAndOffersMembershipAndBigPhotos() {
		HostActivity host = HostTest.openHost("sxfeng", "123456");
		Activity friends = HostTest.tab(host, 0);
		await("the friend list", () -> MyStaticVar.friendlist_ok);
		// The negative button gives the other-sex list. A same-sex user must be missing, and
		// higher grades must come first.
		AddhahafriendActivity women = courtship(friends, DialogInterface.BUTTON_NEGATIVE);
		ListView rows = women.findViewById(R.id.sfriendlist);
		await("the list", () -> ids(rows).contains("sxmeng"));
		assertEquals("求爱求婚网络相亲精彩推荐", ((TextView) women.findViewById(R.id.fcwr)).getText().toString());
		assertFalse(ids(rows).contains("sxlei"));
		// higher grades first
		assertTrue(ids(rows).indexOf("sxlan") < ids(rows).indexOf("sxmeng"));
		// The membership offer's negative button starts the big photo screen for result, with
		// request code 12 and type1 2.
		answer("提示申请会员资格", DialogInterface.BUTTON_NEGATIVE); // 擦出火花
		ShadowActivity.IntentForResult photos = shadowOf(women).getNextStartedActivityForResult();
		assertEquals(BigPhotoCheckActivity.class.getName(), photos.intent.getComponent().getClassName());
		assertEquals(12, photos.requestCode);
		assertEquals(2, photos.intent.getIntExtra("type1", -1));
		// BigPhotoCheck edits the shown list in place; coming back the list follows
		AddhahafriendActivity.friendUserList.remove(ids(rows).indexOf("sxmeng"));
		shadowOf(women).receiveResult(photos.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AddhahafriendActivity.friendUserList.size(), rows.getCount());

		back(women);
		// the same list again comes from the phone's cache, not the server
		long pressed = server.store.pressedAt("fcwr", "sxfeng");
		AddhahafriendActivity again = courtship(friends, DialogInterface.BUTTON_NEGATIVE);
		await("the kept list", () -> ids(again.findViewById(R.id.sfriendlist)).contains("sxmeng"));
		assertEquals(pressed, server.store.pressedAt("fcwr", "sxfeng"));
		// Positive opens MemberActivity with startGD 3.
		answer("提示申请会员资格", DialogInterface.BUTTON_POSITIVE);
		Intent member = next(again);
		assertEquals(MemberActivity.class.getName(), member.getComponent().getClassName());
		assertEquals("3", member.getStringExtra("startGD"));
		// a friend listed: no request
		shadowOf((ListView) again.findViewById(R.id.sfriendlist)).performItemClick(ids(again.findViewById(R.id.sfriendlist)).indexOf("sxlan"));
		answer("提示", DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, shadowOf(again).getResultCode());

		AddhahafriendActivity third = courtship(friends, DialogInterface.BUTTON_NEGATIVE);
		await("the kept list", () -> ids(third.findViewById(R.id.sfriendlist)).contains("sxmeng"));
		// Neutral opens MemberFreeActivity. The same list can still add a non-friend, with code 0.
		answer("提示申请会员资格", DialogInterface.BUTTON_NEUTRAL);
		assertEquals(MemberFreeActivity.class.getName(), next(third).getComponent().getClassName());
		try {
			assertEquals(0, add(third, "sxmeng"));
			assertTrue(server.store.friendsOf("sxfeng").contains("sxmeng"));
		} finally {
			server.store.unfriend("sxfeng", "sxmeng");
		}

		// Positive gives the same-sex list, which holds the user left out above and not the one
		// found above.
		AddhahafriendActivity men = courtship(friends, DialogInterface.BUTTON_POSITIVE); // 看同性
		await("the same-sex list", () -> ids(men.findViewById(R.id.sfriendlist)).contains("sxlei"));
		assertFalse(ids(men.findViewById(R.id.sfriendlist)).contains("sxmeng"));
	}

	@Test
	public void whoHidesFromAFamilyIsLeftOutOfOthersLists() {
		HostActivity host = HostTest.openHost("sxlan", "123456");
		try {
			// Tapping the title shows the hide panel in its place. Checking hide and saving closes
			// the panel and records the user in the server's hidden set for this list.
			AddhahafriendActivity men = courtship(HostTest.tab(host, 0), DialogInterface.BUTTON_NEGATIVE);
			await("the list", () -> ids(men.findViewById(R.id.sfriendlist)).contains("sxfeng"));
			View title = men.findViewById(R.id.fcwr), panel = men.findViewById(R.id.fcwrl);
			CheckBox hide = men.findViewById(R.id.fcwrh);
			title.performClick();
			await("the hide panel", () -> panel.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, title.getVisibility());
			assertFalse(hide.isChecked());
			hide.setChecked(true);
			men.findViewById(R.id.fcwrs).performClick();
			await("the flag saved", () -> panel.getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, title.getVisibility());
			assertTrue(server.store.hidden.get("fcwr").contains("sxlan"));
			title.performClick();
			await("the hide panel", () -> panel.getVisibility() == View.VISIBLE);
			// Reopened, the panel shows the saved flag.
			assertTrue(hide.isChecked());

			// A fresh start with cleared caches makes the second user's list come from the server,
			// and the server leaves the hidden user out.
			HostTest.opened.pause().stop().destroy();
			startApp();
			clearLists();
			host = HostTest.openHost("sxfeng", "123456");
			AddhahafriendActivity women = courtship(HostTest.tab(host, 0), DialogInterface.BUTTON_NEGATIVE);
			await("the list", () -> ids(women.findViewById(R.id.sfriendlist)).contains("sxmeng"));
			assertFalse(ids(women.findViewById(R.id.sfriendlist)).contains("sxlan"));
		} finally {
			// getOrDefault avoids a null set when the flag was never saved.
			server.store.hidden.getOrDefault("fcwr", new java.util.HashSet<>()).remove("sxlan");
		}
	}

	@Test
	public void netPartyTabOpensItsListsGatesProfilesAndFollowsTheStyle() {
		HostActivity host = HostTest.openHost("sxmeng", "123456");
		HostActivity.mTabHost.setCurrentTab(3);
		Activity party = HostTest.tab(host, 3);
		// Two users press the nightclub place. Only the one of the viewer's other sex is listed,
		// and a user who never pressed it is absent.
		server.store.press("twjh", "sxfeng");
		server.store.press("twjh", "sxlan");
		party.findViewById(R.id.menu2).performClick();
		AddhahafriendActivity nightclub = started(party);
		await("the nightclub party", () -> ids(nightclub.findViewById(R.id.sfriendlist)).contains("sxfeng"));
		assertFalse(ids(nightclub.findViewById(R.id.sfriendlist)).contains("sxlan"));
		assertFalse(ids(nightclub.findViewById(R.id.sfriendlist)).contains("sxlei")); // never pressed it
		back(nightclub);
		// nobody at the library yet
		party.findViewById(R.id.menu9).performClick();
		AddhahafriendActivity library = started(party);
		// An empty place reports with a toast, and the screen still opens.
		waitForToast("该聚会场所还没有异性网友!");
		back(library);
		// my friends' match index: I have none
		party.findViewById(R.id.addfriend3).performClick();
		AddhahafriendActivity ranking = started(party);
		waitForToast("你还没有好友!");
		back(ranking);
		// name matching is for members
		party.findViewById(R.id.menu13).performClick();
		answer("提示申请会员资格", DialogInterface.BUTTON_POSITIVE);
		// A non-member is sent to the membership screen with startGD 1.
		assertEquals("1", next(party).getStringExtra("startGD"));

		TextView title = party.findViewById(R.id.hatitle3);
		// The style flags are static, so they are saved here and restored in finally for later
		// tests.
		boolean simple = MyStaticVar.simple, young = MyStaticVar.young;
		MyStaticVar.young = false;
		try {
			for (boolean style : new boolean[] { false, true }) {
				MyStaticVar.simple = style;
				// The newStyle broadcast makes the party tab recolor its title from
				// MyStaticVar.simple, and each flag value must give its own color.
				party.sendBroadcast(new Intent("com.elmelin.action_home_netparty").putExtra("data_netparty", "newStyle"));
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(style ? 0xff189ec4 : 0xff233b88, title.getCurrentTextColor());
			}
		} finally {
			MyStaticVar.simple = simple;
			MyStaticVar.young = young;
		}

		// no photo: the basic profile first; no voice: the auxiliary profile
		String[][] gates = { { "sxlei", "请补齐基本资料", EditDataActivity.class.getName() },
				{ "sxlan", "请补齐辅助资料", SecondDataActivity.class.getName() } };
		// Each user lacks a different part of the profile. After a fresh start as that user,
		// menu14 asks them to complete it and opens the matching edit screen with add 1 and their
		// User2.
		for (String[] gate : gates) {
			HostTest.opened.pause().stop().destroy();
			startApp();
			host = HostTest.openHost(gate[0], "123456");
			HostActivity.mTabHost.setCurrentTab(3);
			party = HostTest.tab(host, 3);
			party.findViewById(R.id.menu14).performClick();
			answer(gate[1], DialogInterface.BUTTON_POSITIVE);
			Intent edit = next(party);
			assertEquals(gate[2], edit.getComponent().getClassName());
			assertEquals("1", edit.getStringExtra("add"));
			assertEquals(gate[0], ((User2) edit.getSerializableExtra("user")).getId());
		}
	}

	@Test
	public void friendsRankedByMatchIndexOpenChatsAndNameMatchingIsQueuedFirst() {
		HostActivity host = HostTest.openHost("sxfeng", "123456");
		await("the friend list", () -> MyStaticVar.friendlist_ok);
		HostActivity.mTabHost.setCurrentTab(3);
		Activity party = HostTest.tab(host, 3);
		party.findViewById(R.id.addfriend3).performClick();
		AddhahafriendActivity ranking = started(party);
		ListView rows = ranking.findViewById(R.id.sfriendlist);
		// The ranking lists exactly two friends, best match first, and the first row's text
		// includes its match index.
		await("the ranking", () -> ids(rows).size() == 2);
		assertEquals(List.of("sxjian", "sxlan"), ids(rows));
		assertTrue(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.f_email)).getText().toString()
				.contains("哈亲匹配指数:78"));
		shadowOf(rows).performItemClick(0);
		Intent chat = next(ranking);
		assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("sxjian", ((User2) chat.getSerializableExtra("user")).getId());
		back(ranking);

		party.findViewById(R.id.menu13).performClick();
		AddhahafriendActivity queued = started(party);
		// The first name match only queues a request on the server and answers with a toast.
		waitForToast("您的请求已经提交服务器后台处理，明天能查到姓名匹配的异性网友!");
		back(queued);
		// Dating the queued request a day back makes the next try return the matches.
		server.store.nameQueue.put("sxfeng", java.time.LocalDate.now().minusDays(1).toString());
		party.findViewById(R.id.menu13).performClick();
		AddhahafriendActivity names = started(party);
		await("the name matches", () -> ids(names.findViewById(R.id.sfriendlist)).contains("sxmeng"));
		assertFalse(ids(names.findViewById(R.id.sfriendlist)).contains("sxlei"));
	}

	@Test
	public void conditionMatchFromTheHomePageAndTheLongPressMenu() {
		HostActivity host = HostTest.openHost("sxmeng", "123456");
		HostActivity.mTabHost.setCurrentTab(2);
		Activity home = HostTest.tab(host, 2);
		home.findViewById(R.id.addfriend1).performClick();
		Intent conditions = next(home);
		assertEquals(MarryConditionActivity.class.getName(), conditions.getComponent().getClassName());
		// Result code 1 from the condition screen makes the home page start the match list.
		shadowOf(home).receiveResult(conditions, 1, null);
		AddhahafriendActivity match = started(home);
		ListView rows = match.findViewById(R.id.sfriendlist);
		await("the condition match", () -> ids(rows).contains("sxfeng"));
		// 深圳, 上海: not where I want
		assertFalse(ids(rows).contains("sxlei"));
		assertFalse(ids(rows).contains("liuyang"));

		// A real menu builder lets the list's context menu be created and counted; two items are
		// expected.
		ContextMenu menu = new ContextMenuBuilder(match);
		rows.createContextMenu(menu);
		assertEquals(2, menu.size());
		assertEquals("查看详细资料", menu.getItem(0).getTitle().toString());
		int at = ids(rows).indexOf("sxfeng");
		Intent[] started = new Intent[3];
		// Items 0 and 2 are selected with menu info pointing at the row found above. started is
		// indexed by item id, so slot 1 stays empty.
		for (int item : new int[] { 0, 2 }) {
			match.onContextItemSelected(new RoboMenuItem(item) {
				@Override
				public ContextMenu.ContextMenuInfo getMenuInfo() {
					return new AdapterView.AdapterContextMenuInfo(rows, at, at);
				}
			});
			started[item] = next(match);
		}
		assertEquals(ShowDataActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("sxfeng", ((User2) started[0].getSerializableExtra("user")).getId());
		Intent cond = started[2];
		assertEquals(MarryConditionActivity.class.getName(), cond.getComponent().getClassName());
		assertEquals("sxfeng", cond.getStringExtra("user"));
		assertEquals("1", cond.getStringExtra("show"));
	}

	@Test
	public void aReusedRowShowsOnlyItsOwnUsersSayingAndPicture() throws Exception {
		// The user's map is copied so finally can restore it. The store is changed under its lock
		// in case the server is reading it.
		Map<String, String> chenxi = new HashMap<String, String>(server.store.user("chenxi"));
		synchronized (server.store) {
			server.store.user("chenxi").put("photo", "chenxi1.jpg");
		}
		// Makes the thumbnail path answer with a picture. It is switched off again in finally.
		servePicture("photo/thm/thumbchenxi1.jpg", true);
		try {
			AddhahafriendActivity found = search(HostTest.openHost("sxmeng", "123456"), "陈", "chenxi");
			ListView list = found.findViewById(R.id.sfriendlist);
			AddhahaFriendlListAdapter adapter = AddhahafriendActivity.ahfladapter;
			// hongniang (grade 5) first, chenxi (grade 1) below the screen: only the rows bound here fetch her picture
			int at = ids(list).indexOf("chenxi");
			assertTrue(at > list.getLastVisiblePosition());
			// One row view is bound to position 0 and then reused for the searched user. Her empty
			// saying must clear the row's text.
			View row = adapter.getView(0, null, list);
			ImageView head = row.findViewById(R.id.head);
			adapter.getView(at, row, list);
			assertEquals("", ((TextView) row.findViewById(R.id.f_lovesaying)).getText().toString());
			adapter.getView(0, row, list); // scrolled back before chenxi's picture came; hongniang's never comes
			// OKPhoto holds a state per position, and 1 at her position is awaited as the sign
			// that her picture has loaded.
			int[] state = ReflectionHelpers.getField(adapter, "OKPhoto");
			await("chenxi's picture", () -> state[at] == 1);
			// The row now shows position 0, so the late picture must not land in it. Rebinding her
			// position shows the picture, and rebinding 0 clears it again.
			assertNull(head.getDrawable());
			adapter.getView(at, row, list);
			assertNotNull(head.getDrawable());
			adapter.getView(0, row, list);
			assertNull(head.getDrawable());
		} finally {
			synchronized (server.store) {
				server.store.users.put("chenxi", chenxi);
			}
			servePicture("photo/thm/thumbchenxi1.jpg", false);
		}
	}
}
