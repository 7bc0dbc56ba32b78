package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import entity.User2;

public class FriendListTest extends AppTest {
	/**
	 * Collects ids when what is "id" and names for any other value. The TreeSet sorts and drops
	 * duplicates, so two friends print as [lina, wangfang] whatever order the list holds them in.
	 */
	private static TreeSet<String> shown(String what) {
		TreeSet<String> names = new TreeSet<String>();
		for (User2 friend : MyFriendListActivity.myfriend_list) {
			names.add("id".equals(what) ? friend.getId() : friend.getName());
		}
		return names;
	}

	@Test
	public void friendsComeFromTheServerAreCachedAndTheCacheIsReadNextTime() {
		HostActivity host = HostTest.openHost("zhangwei", "123456");
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok);
		assertEquals("[lina, wangfang]", shown("id").toString());
		ListView list = HostTest.tab(host, 0).findViewById(R.id.friendlist);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(500, MyStaticVar.infornum);
		// The list order is not fixed, so the adapter position of lina is found first; with two
		// friends it is 0 or 1.
		int lina = MyFriendListActivity.myfriend_list.get(0).getId().equals("lina") ? 0 : 1;
		View row = list.getAdapter().getView(lina, null, list);
		assertTrue(((TextView) row.findViewById(R.id.f_sex)).getText().toString().contains(" 留学:有"));
		// Each friend loaded from the server has been written to userfriendinfo, so the cache must
		// hold the same two rows.
		Cursor cached = MyStaticVar.openDatabase().rawQuery("select userid from userfriendinfo order by userid", null);
		assertEquals(2, cached.getCount());
		cached.close();

		// The name changes only in the cache. Seeing it after the restart proves the list was read
		// from the table and not overwritten with the server's name.
		MyStaticVar.openDatabase().execSQL("update userfriendinfo set username = ? where userid = ?",
				new Object[] { "缓存里的娜", "lina" });
		// a second start in the same process, as after running in the background
		HostTest.opened.pause().stop().destroy();
		startApp();
		HostTest.openHost("zhangwei", "123456");
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok);
		assertEquals("[lina, wangfang]", shown("id").toString());
		assertEquals(true, shown("name").contains("缓存里的娜"));
	}

	@Test
	public void withoutNetworkTheFriendListStillOpens() {
		// no message count yet, as in a new process; a stuck wait for it is cut after 20 s
		MyFriendListActivity.OK = -1;
		// A daemon timer does not keep the JVM alive. It moves OK from -1 to -2 only if nothing
		// has set it within 20 s, so a wait on -1 ends and the assert below sees -2 instead of
		// hanging.
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				if (MyFriendListActivity.OK == -1) MyFriendListActivity.OK = -2;
			}
		}, 20000);
		LoginTest.logIn("zhangwei", "123456");
		MyStaticVar.net_type = 4;
		Robolectric.buildActivity(HostActivity.class).setup();
		// setup runs create, start and resume, so OK must already be 0 when it returns.
		assertEquals(0, MyFriendListActivity.OK);
	}

	@Test
	public void matchIndexScoresBloodTypesAsReplied() {
		User2 man = new User2();
		man.setSex("男");
		// new String gives an object distinct from the literal, so the expected score holds only
		// if zs compares blood types by content.
		man.setBloodtype(new String("O型"));
		User2 woman = new User2();
		woman.setSex("女");
		woman.setBloodtype(new String("A型"));
		// blood O-A man to woman 30, unknown star signs and zodiac animals 5 each, base 22
		assertEquals(62, new FindImage().zs(man, woman));
		woman.setBloodtype(new String("B型"));
		// Only the woman's blood type changes, so the blood part drops from 30 to 10: 10 + 5 + 5 +
		// 22 = 42.
		assertEquals(42, new FindImage().zs(man, woman));
	}

	@Test
	public void everyMessageOfOnePollIsStoredWithItsSender() {
		long now = System.currentTimeMillis() / 1000;
		// Both messages share one timestamp and arrive in the same poll, so their order must
		// survive storage.
		server.store.addMsg("wangfang", "zhangwei", "第一条", now);
		server.store.addMsg("wangfang", "zhangwei", "第二条", now);
		HostTest.openHost("zhangwei", "123456");
		waitFor("the list and the messages", () -> MyStaticVar.friendlist_ok
				&& MyStaticVar.hym_chat_record.get("wangfang") != null
				&& MyStaticVar.hym_chat_record.get("wangfang").size() == 2);
		assertEquals("第一条", MyStaticVar.hym_chat_record.get("wangfang").get(0).getContent());
		assertEquals("第二条", MyStaticVar.hym_chat_record.get("wangfang").get(1).getContent());
		// The sender of the new messages is moved to the top of the list.
		assertEquals("wangfang", MyFriendListActivity.myfriend_list.get(0).getId());
	}

	@Test
	public void aFriendCachedWithoutANameIsListedByTheNickname() {
		HostTest.openHost("zhangwei", "123456");
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok);
		// Clears only the cached name, so the next start must build the row from what remains in
		// the table.
		MyStaticVar.openDatabase().execSQL("update userfriendinfo set username = null where userid = 'wangfang'");
		HostTest.opened.pause().stop().destroy();
		startApp();
		HostActivity host = HostTest.openHost("zhangwei", "123456");
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok);
		ListView list = HostTest.tab(host, 0).findViewById(R.id.friendlist);
		int wangfang = MyFriendListActivity.myfriend_list.get(0).getId().equals("wangfang") ? 0 : 1;
		View row = list.getAdapter().getView(wangfang, null, list);
		// With no cached name, the row's f_name text begins with 芳芳 followed by an opening
		// parenthesis.
		assertTrue(((TextView) row.findViewById(R.id.f_name)).getText().toString().startsWith("芳芳("));
	}
}
