package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import android.content.Intent;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import entity.User2;

/** The friend list's jobs, run by xiaoming (users.txt: friends anqi, baixue, xiaohong). */
public class FriendListJobsTest extends AppTest {
	private static final String ME = "xiaoming";
	private HostActivity host;
	private MyFriendListActivity screen;

	@Before
	public void freshList() {
		// the friend list's statics as in a new process
		for (String flag : new String[] { "zjlx", "zn1" })
			ReflectionHelpers.setStaticField(MyFriendListActivity.class, flag, false);
		ReflectionHelpers.setStaticField(MyFriendListActivity.class, "stopFlag", 0);
		ReflectionHelpers.setStaticField(MyFriendListActivity.class, "timer0", null);
		ReflectionHelpers.setStaticField(MyFriendListActivity.class, "WebIDlist", new ArrayList<String>());
		ReflectionHelpers.setStaticField(MyFriendListActivity.class, "Onlist", new HashMap<String, String>());
		MyFriendListActivity.lx = 1;
		MyFriendListActivity.newList.clear();
		MyFriendListActivity.zjlx_list.clear();
		MyStaticVar.refreshFriendlist = false;
		MyStaticVar.simple = false;
		restoreFriends();
	}

	@After
	public void restoreFriends() {
		synchronized (server.store) {
			for (String f : new ArrayList<String>(server.store.friendsOf(ME)))
				server.store.unfriend(ME, f);
			for (String f : new String[] { "anqi", "baixue", "xiaohong" })
				server.store.befriend(ME, f);
			server.store.users.keySet().removeIf(id -> id.startsWith("flx"));
		}
	}

	/** n more friends of xiaoming, ids flx00.., pinyin keys M.., beauty 10+i. */
	private static void addFriends(int n) {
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

	private MyFriendListActivity open() {
		host = HostTest.openHost(ME, "123456");
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok);
		screen = (MyFriendListActivity) HostTest.tab(host, 0);
		return screen;
	}

	private String title() {
		return ((TextView) screen.findViewById(R.id.hatitle)).getText().toString();
	}

	private TreeSet<String> shownIds() {
		ListView list = screen.findViewById(R.id.friendlist);
		TreeSet<String> ids = new TreeSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids.add(((User2) list.getAdapter().getItem(i)).getId());
		return ids;
	}

	private void tapTitle(String expected) {
		screen.findViewById(R.id.hatitle).performClick();
		waitFor(expected, () -> title().equals(expected));
	}

	@Test
	public void titleAndFlingSwitchTheListType() {
		server.store.addMsg(ME, "baixue", "你好", System.currentTimeMillis() / 1000);
		server.store.addMsg("xiaohong", ME, "你好", System.currentTimeMillis() / 1000).delivered = true;
		open();
		assertEquals("我的哈亲好友", title());
		assertEquals("[anqi, baixue, xiaohong]", shownIds().toString());
		tapTitle("最近联系好友");
		assertEquals("[baixue, xiaohong]", shownIds().toString());
		long t = SystemClock.uptimeMillis();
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
		// letters 0-9 A-Z, each 23 px high below an 18 px margin on the 1280 px screen
		abc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 18 + 22 * 23 + 5, 0));
		TextView sqr = screen.findViewById(R.id.sqr);
		assertEquals("M", sqr.getText().toString());
		assertEquals(View.VISIBLE, sqr.getVisibility());
		waitFor("the jump", () -> list.getFirstVisiblePosition() == 2);
		abc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 18 + 22 * 23 + 5, 0));
		assertEquals(View.GONE, sqr.getVisibility());
	}

	@Test
	public void refreshReloadsTheCachedListOnceAndSimpleModeSearches() {
		open();
		// a second start: the list comes from the cache, unchanged
		HostTest.opened.pause().stop().destroy();
		startApp();
		freshList();
		server.store.user("anqi").put("name", "安琪琪");
		open();
		assertFalse(shownNames().contains("安琪琪"));
		screen.findViewById(R.id.newlx).performClick();
		waitFor("the reloaded list", () -> MyStaticVar.friendlist_ok && shownNames().contains("安琪琪"));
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
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ContextMenu.class }, (proxy, method, args) -> {
					if (method.getName().equals("add")) items.add((String) args[3]);
					return null;
				});
		screen.new friendLongpress().onCreateContextMenu(menu, screen.findViewById(R.id.friendlist), null);
		assertEquals("[删除单个好友, 查看详细资料, 查看征婚条件, 有眼缘, 送秋波, 删除全部无照片好友, 删除全部未联系我的好友]",
				items.toString());

		int eyes = server.store.countMarks("eye", ME, "xiaohong");
		menuItem(4, "xiaohong");
		waitFor("the eye", () -> "‘有眼缘’发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		menuItem(5, "xiaohong");
		waitFor("the leer", () -> "‘送秋波’发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(eyes + 1, server.store.countMarks("eye", ME, "xiaohong"));
		menuItem(1, "xiaohong");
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
		waitFor("the reload", () -> MyStaticVar.friendlist_ok && shownIds().toString().equals("[anqi, xiaohong]"));
		assertEquals("[anqi, xiaohong]", new TreeSet<String>(server.store.friendsOf(ME)).toString());
		// anqi has no photo
		menuItem(6, "xiaohong");
		waitFor("the photo list", () -> shownIds().toString().equals("[xiaohong]"));
		assertEquals("[xiaohong]", server.store.friendsOf(ME).toString());
		menuItem(0, "xiaohong");
		waitFor("the deletion", () -> shownIds().isEmpty());
		assertEquals("删除单个好友 xiaohong 红红 成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.friendsOf(ME).isEmpty());

		// the next start shows the marks I sent in the row
		server.store.befriend(ME, "xiaohong");
		HostTest.opened.pause().stop().destroy();
		startApp();
		freshList();
		open();
		ListView list = screen.findViewById(R.id.friendlist);
		int row = new ArrayList<String>(shownIds()).indexOf("xiaohong");
		TextView eye = list.getAdapter().getView(row, null, list).findViewById(R.id.f_eye);
		assertTrue(eye.getText().toString(), eye.getText().toString().matches("有眼缘\\(0/[1-9]\\d*\\),送秋波\\(0/[1-9]\\d*\\)"));
	}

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
}
