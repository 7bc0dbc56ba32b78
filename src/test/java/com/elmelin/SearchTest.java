package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import entity.User2;

/** The friend search and the recommendation lists of AddhahafriendActivity, against the stand-in server. */
public class SearchTest extends AppTest {
	private final List<ActivityController<AddhahafriendActivity>> opened = new ArrayList<>();

	@Before
	public void clearLists() {
		MyStaticVar.searchfriendTimes = 0;
		for (List<User2> cache : List.of(MyFriendListActivity.fcwrList, MyFriendListActivity.fcwrList2,
				MyFriendListActivity.twjhList, MyFriendListActivity.tsgjhList, MyFriendListActivity.xmjhList,
				MyFriendListActivity.ppzsList, MyFriendListActivity.marryList))
			cache.clear();
	}

	@After
	public void closeScreens() {
		if (AddhahafriendActivity.timer != null) AddhahafriendActivity.timer.cancel();
		for (ActivityController<AddhahafriendActivity> c : opened) c.pause().stop().destroy();
	}

	/** Opens the screen the app just started (the Intent it sent), as Android would. */
	AddhahafriendActivity started(Activity from) {
		Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
		assertEquals(AddhahafriendActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<AddhahafriendActivity> c = Robolectric.buildActivity(AddhahafriendActivity.class, intent).setup();
		opened.add(c);
		return c.get();
	}

	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			ids.add(((User2) list.getAdapter().getItem(i)).getId());
		return ids;
	}

	static void waitForToast(String text) {
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchFiltersMyFriendsAsITypeThenAsksTheServerAtMostSevenTimes() {
		HostActivity host = HostTest.openHost("zhangwei", "123456");
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok);
		host.findViewById(R.id.cz1).performClick();
		waitFor("the search screen", () -> shadowOf(host.getApplication()).peekNextStartedActivity() != null);
		AddhahafriendActivity search = started(host);
		EditText key = search.findViewById(R.id.sseachfriendid);
		View find = search.findViewById(R.id.sseachfried);
		ListView list = search.findViewById(R.id.sfriendlist);

		key.setText("娜");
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
		assertEquals(View.VISIBLE, find.getVisibility());
		find.performClick();
		waitFor("the search results", () -> ids(list).contains("sxfeng"));
		assertEquals(1, MyStaticVar.searchfriendTimes);

		key.setText("nobodyzz");
		find.performClick();
		waitForToast("好友不存在!");

		MyStaticVar.searchfriendTimes = 7;
		key.setText("sxlei");
		find.performClick();
		assertEquals("查找次数已经超过7次，暂时不能再查找啦", ShadowToast.getTextOfLatestToast());
		assertEquals(7, MyStaticVar.searchfriendTimes);
	}
}
