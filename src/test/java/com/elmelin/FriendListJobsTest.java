package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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
}
