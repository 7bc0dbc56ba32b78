/*
 * Tests of tab 1, the nearby-users tab, run under Robolectric. Each test injects a device position
 * through LocationManagerProxy, logs in and switches to tab 1, which starts the location screen.
 * That screen sends the position to the server store, and going back shows the tab again, which
 * searches and lists the users nearby. Every read and write of server.store takes its monitor, as
 * the app's requests reach it while the tests poll with waitFor. MyStaticVar, the static list and
 * the tab host outlive a test, so each test puts back what it changed, and noFix clears the
 * injected position afterwards.
 */
package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import adapter.NearFriendAdapter;
import entity.User2;

/** Tab 1: my fix sent with ha_posi, the users near me (sample users near Urumqi), adding one, my map. */
public class NearFriendTest extends AppTest {
	/**
	 * A key-down BACK event reused for every back press; onKeyDown receives it together with the
	 * key code.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	/**
	 * Set by openNearTab, or directly in the style test; backToTab reads tab 1's activity through
	 * it.
	 */
	private HostActivity host;

	/**
	 * Runs after every test, so an injected position or a stored location from one test never
	 * reaches the next; MyStaticVar.myGpsLocation is static.
	 */
	@After
	public void noFix() {
		LocationManagerProxy.setDevicePosition(null);
		MyStaticVar.myGpsLocation = null;
	}

	/**
	 * Reads one column of a user's row under the store's monitor; waitFor lambdas call this
	 * repeatedly while the app's requests may be writing the same map.
	 */
	private static String col(String id, String column) {
		synchronized (server.store) {
			return server.store.user(id).get(column);
		}
	}

	/**
	 * The five address parts are later expected joined in this order as the map's place text, so
	 * changing one changes that expectation too.
	 */
	private static AMapLocation fix(double lat, double lng) {
		AMapLocation fix = new AMapLocation("lbs");
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAddress("新疆", "乌鲁木齐", "天山区", "解放北路", "大巴扎");
		return fix;
	}

	/** The next activity the app starts of the given class. */
	/** Logs jinme in with the device at (lat, lng) and opens tab 1, which starts the location screen. */
	private LookNetLocationActivity openNearTab(AMapLocation device) {
		// Must be set before the host opens, because tab 1 asks for a location as soon as it is
		// shown; null makes that request fail.
		LocationManagerProxy.setDevicePosition(device);
		host = HostTest.openHost("jinme", "123456");
		// Showing tab 1 makes its activity start the location screen instead of listing;
		// awaitStarted waits until that intent is recorded.
		HostActivity.mTabHost.setCurrentTab(1);
		Intent locate = awaitStarted(LookNetLocationActivity.class);
		// "0" marks a start from the tab; the screen is then built from this same intent, so it
		// behaves as the app started it.
		assertEquals("0", locate.getStringExtra("from"));
		return Robolectric.buildActivity(LookNetLocationActivity.class, locate).setup().get();
	}

	/** Back on the location screen (what its "input keyevent 4" means), then the tab shows again. */
	private FindNearFriendActivity backToTab(Activity screen) {
		// The finishing check guards the premise of what follows: the tab only comes back once the
		// location screen has closed.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(screen.isFinishing());
		// Pausing and resuming the host replays the tab coming to the front again; on this resume
		// the tab either searches or, with no stored position, opens the location screen again.
		HostTest.opened.pause().resume();
		return (FindNearFriendActivity) HostTest.tab(host, 1);
	}

	/**
	 * Ids in the order the tab holds them, so a test can compare the whole order as one string
	 * such as "[a, b, c]".
	 */
	private static List<String> shownIds() {
		List<String> ids = new ArrayList<String>();
		for (User2 u : FindNearFriendActivity.myNearFriListInfo) ids.add(u.getId());
		return ids;
	}

	/**
	 * Binds a fresh row through the adapter (convertView null) instead of reading on-screen
	 * children, so rows below the visible area can be checked too.
	 */
	private static String rowText(FindNearFriendActivity near, int position, int view) {
		ListView list = near.findViewById(R.id.find_nearfriend);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(view)).getText().toString();
	}

	/** Opens tab 1 at the sample users' place and waits for the list. */
	private FindNearFriendActivity nearList() {
		LookNetLocationActivity locate = openNearTab(fix(43.82, 87.61));
		// Waiting for the stored latitude makes sure the upload has finished before back triggers
		// the search that reads it.
		waitFor("my position on the server", () -> "43.82".equals(col("jinme", "lat")));
		FindNearFriendActivity near = backToTab(locate);
		TextView count = near.findViewById(R.id.nearfnum);
		// The count text stays empty until the search result is shown, so a non-empty count marks
		// the list as ready.
		waitFor("the nearby list", () -> !count.getText().toString().isEmpty());
		return near;
	}

	@Test
	public void myFixIsSentAndTheUsersWithin150kmAreListedNearestFirst() {
		// The same object is later checked by identity: the app keeps this instance itself in
		// MyStaticVar.myGpsLocation.
		AMapLocation device = fix(43.82, 87.61);
		LookNetLocationActivity locate = openNearTab(device);
		waitFor("my position on the server", () -> "43.82".equals(col("jinme", "lat")));
		assertEquals("87.61", col("jinme", "lng"));
		assertSame(device, MyStaticVar.myGpsLocation);

		FindNearFriendActivity near = backToTab(locate);
		TextView count = near.findViewById(R.id.nearfnum);
		waitFor("the nearby list", () -> !count.getText().toString().isEmpty());
		// jinyuan, 222 km away, is left out
		assertEquals("[jinyi, jinsan, jiner]", shownIds().toString());
		assertEquals("3", count.getText().toString());
		// Distances under 1 km are shown in metres, from 1 km in kilometres, both with one
		// decimal: 500.4 m, then 5.6 and 11.1 km.
		assertEquals("(500.4米)", rowText(near, 0, R.id.f_dis_unit));
		assertEquals("(5.6公里)", rowText(near, 1, R.id.f_dis_unit));
		assertEquals("(11.1公里)", rowText(near, 2, R.id.f_dis_unit));
		assertEquals("金怡 (中国新疆乌鲁木齐)", rowText(near, 0, R.id.f_ID));
		assertEquals("爱情格言:近在咫尺", rowText(near, 0, R.id.f_lovesaying));
	}

	@Test
	public void noFixSendsNothingAndNobodyInRangeIsToldSo() {
		LookNetLocationActivity locate = openNearTab(null);
		// Taken before anything can be sent, to prove later that the failed request left the
		// stored position untouched.
		String lat = col("jinme", "lat");
		// The failure toast carries the error code; waiting for it ensures the attempt is over
		// before the store is checked.
		waitFor("the failed fix", () -> "Location ERR:12".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(MyStaticVar.myGpsLocation);
		assertEquals(lat, col("jinme", "lat"));
		// back on the tab, still without a fix: the location screen again, no search
		backToTab(locate);
		// With no stored position the tab's resume starts the location screen again instead of
		// searching, and the server row still does not change.
		awaitStarted(LookNetLocationActivity.class);
		assertEquals(lat, col("jinme", "lat"));
		// Tears down the host and starts the app afresh, so the next openNearTab logs in on a
		// clean host.
		HostTest.opened.pause().stop().destroy();
		startApp();

		// in the middle of the Pacific
		FindNearFriendActivity near = backToTab(openNearTab(fix(-40.5, -140.25)));
		// A position with nobody within 150 km still gets sent, then ends in this toast and an
		// empty adapter.
		waitFor("the empty result", () -> "没有找到你所在位置附近150公里的网友".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("-40.5", col("jinme", "lat"));
		assertEquals(0, ((ListView) near.findViewById(R.id.find_nearfriend)).getAdapter().getCount());
	}

	/** Taps a row and confirms the add dialog. */
	private static void add(FindNearFriendActivity near, int position) {
		ListView list = near.findViewById(R.id.find_nearfriend);
		// The click goes through the list's item listener with the row view, as a tap on the
		// screen would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation text starts with a fixed prefix followed by the user, so only the
		// prefix is checked.
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("是否添加 "));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the positive button's posted work before the caller starts waiting for its toast.
		shadowOf(getMainLooper()).idle();
	}

	private static boolean friends(String a, String b) {
		synchronized (server.store) {
			// Friendship as the server records it, read under the store's monitor.
			return server.store.friendsOf(a).contains(b);
		}
	}

	@Test
	public void aNearbyUserAddedReachesMyFriendList() {
		FindNearFriendActivity near = nearList();
		try {
			add(near, 0);
			// A successful add shows this toast, puts the new friend first in the friend list and
			// switches the host to tab 0.
			waitFor("the added friend", () -> "添加附近好友成功".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(friends("jinme", "jinyi"));
			assertEquals("jinyi", MyFriendListActivity.myfriend_list.get(0).getId());
			assertEquals(0, HostActivity.mTabHost.getCurrentTab());
			// a second time: already my friend, nothing sent
			add(near, 0);
			// Checked at once without waiting: the app finds the user already in its own friend
			// list and toasts without a request.
			assertEquals("该用户已经是你的好友！", ShadowToast.getTextOfLatestToast());
		} finally {
			synchronized (server.store) {
				// Restores the store for the tests that follow, even when an assertion failed.
				server.store.unfriend("jinme", "jinyi");
			}
		}
	}

	@Test
	public void refusedFullAndFailedAddsAreToldApart() {
		FindNearFriendActivity near = nearList();
		try {
			add(near, 1); // jinsan refuses friend requests
			waitFor("the refusal", () -> "附近网友拒绝啦，遗憾！".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(friends("jinme", "jinsan"));

			synchronized (server.store) {
				// The friendship exists only on the server, so the app still sends the request and
				// reports the server's answer as a failure.
				server.store.befriend("jinme", "jiner"); // made elsewhere, unknown to this list
			}
			add(near, 2);
			waitFor("the failure", () -> "添加附近好友失败".equals(ShadowToast.getTextOfLatestToast()));

			synchronized (server.store) {
				// Sixty-three more friends on top of the existing ones put the account over its
				// limit, so the next add shows the quota dialog instead of a toast.
				for (int i = 0; i < 63; i++) server.store.befriend("jinme", "quota" + i);
			}
			add(near, 0);
			waitFor("the quota dialog", () -> "好友数量超限，待申请会员资格".equals(
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("你的好友名额已满"));
			// Over the quota nothing is added on the server.
			assertFalse(friends("jinme", "jinyi"));
		} finally {
			synchronized (server.store) {
				// Removes every friendship this test made, so later tests see the original friend
				// count.
				for (int i = 0; i < 63; i++) server.store.unfriend("jinme", "quota" + i);
				server.store.unfriend("jinme", "jiner");
			}
		}
	}

	@Test
	public void longPressOffersDetailsAndMarriageConditions() {
		FindNearFriendActivity near = nearList();
		ListView list = near.findViewById(R.id.find_nearfriend);
		// Robolectric shows the context menu as a dialog, so its items are picked by position: 0
		// for details, 1 for marriage conditions.
		list.showContextMenuForChild(list.getChildAt(0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		Intent details = awaitStarted(ShowDataActivity.class);
		// The details screen gets the whole user object as a serializable extra.
		assertEquals("jinyi", ((User2) details.getSerializableExtra("user")).getId());

		list.showContextMenuForChild(list.getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent conditions = awaitStarted(MarryConditionActivity.class);
		assertEquals("jinyi", conditions.getStringExtra("user"));
		// "1" opens the conditions read-only; marrycond carries the user's stored conditions,
		// empty for this user.
		assertEquals("1", conditions.getStringExtra("show"));
		assertEquals("", conditions.getStringExtra("marrycond"));
	}

	@Test
	public void myMapShowsWhereIAmAndBackSearchesAgain() {
		FindNearFriendActivity near = nearList();
		DisplayMetrics dm = near.getResources().getDisplayMetrics();
		// as Honey sets them at the start
		MyStaticVar.screenWidthpx = dm.widthPixels;
		MyStaticVar.screenHeightpx = dm.heightPixels;
		MyStaticVar.screendensity = dm.density;
		near.findViewById(R.id.find_nearfriend_ib).performClick();
		Intent look = awaitStarted(LookMyMapActivity.class);
		// "0" opens the map only for viewing, so the send button below is expected hidden.
		assertEquals("0", look.getStringExtra("send_switch"));
		LookMyMapActivity map = Robolectric.buildActivity(LookMyMapActivity.class, look).setup().get();
		TextView place = map.findViewById(R.id.tv_latlng);
		waitFor("the loaded map", () -> place.getText().toString().startsWith("新疆乌鲁木齐天山区解放北路大巴扎"));
		// The first marker must sit on the stored device position, within 1e-9 degrees.
		Marker marker = ((MapView) map.findViewById(R.id.map)).getMap().markers.get(0);
		assertEquals(43.82, marker.options.position.latitude, 1e-9);
		assertEquals(87.61, marker.options.position.longitude, 1e-9);
		assertEquals(View.GONE, map.findViewById(R.id.send_myPosition).getVisibility());

		try {
			synchronized (server.store) {
				// Moves the first user 0.01 degrees north of the sample point, about 1.1 km, where
				// 43.8245 was 0.0045 degrees or 500.4 m.
				server.store.position("jinyi", "43.83", "87.61"); // jinyi walked away meanwhile
			}
			map.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
			assertEquals(0, shadowOf(map).getResultCode());
			// Delivers the map's result to tab 1's embedded activity through the host's private
			// dispatchActivityResult: who "1" names tab 1, request code 10, result 0 and the map's
			// intent; the tab answers by searching again.
			ReflectionHelpers.callInstanceMethod(ActivityGroup.class, host, "dispatchActivityResult",
					ClassParameter.from(String.class, "1"), ClassParameter.from(int.class, 10), ClassParameter.from(int.class, 0),
					ClassParameter.from(Intent.class, shadowOf(map).getResultIntent()),
					ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "back"));
			// The new search is recognised by the first row's distance changing to the moved
			// user's 1.1 km.
			waitFor("the search again", () -> FindNearFriendActivity.myNearFriListInfo.size() == 3
					&& "(1.1公里)".equals(rowText(near, 0, R.id.f_dis_unit)));
		} finally {
			synchronized (server.store) {
				// Puts back the original position, 500.4 m from the sample point, for the other
				// tests.
				server.store.position("jinyi", "43.8245", "87.61");
			}
		}

		// the chat's way in: my position sent as a picture of the map
		Intent send = new Intent(near, LookMyMapActivity.class).putExtra("send_switch", "1");
		LookMyMapActivity sender = Robolectric.buildActivity(LookMyMapActivity.class, send).setup().get();
		View button = sender.findViewById(R.id.send_myPosition);
		waitFor("the send button", () -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		waitFor("the picture", () -> sender.isFinishing());
		// Result code 1 and an img tag in str1 pointing at the saved map file, which must not be
		// empty.
		assertEquals(1, shadowOf(sender).getResultCode());
		assertEquals("<img src=\"" + MyStaticVar.PHOTO_SDCARDPATH + MyStaticVar.Map_file + "\" alt=\"\" />",
				shadowOf(sender).getResultIntent().getStringExtra("str1"));
		assertTrue(new File(MyStaticVar.PHOTO_SDCARDPATH + MyStaticVar.Map_file).length() > 0);
	}

	/** The tab's header in the style the home page last chose. */
	private static void assertStyle(TextView title, View top) {
		// The simple style uses a lighter blue title and a line background; the standard style a
		// dark blue title and the tab's own top image.
		assertEquals(MyStaticVar.simple ? 0xff189ec4 : 0xff233b88, title.getCurrentTextColor());
		assertEquals(MyStaticVar.simple ? R.drawable.line : R.drawable.friendact_top_bg,
				shadowOf(top.getBackground()).getCreatedFromResId());
	}

	@Test
	public void theHomePageStyleSwitchReThemesTheTab() {
		// Opened without a position; this test only looks at the header.
		host = HostTest.openHost("jinme", "123456");
		HostActivity.mTabHost.setCurrentTab(1);
		FindNearFriendActivity near = (FindNearFriendActivity) HostTest.tab(host, 1);
		TextView title = near.findViewById(R.id.neartitle);
		View top = near.findViewById(R.id.nearTop);
		// Tab 1's views are held while tab 2 is shown, so the test proves the hidden tab is
		// re-themed by the switch.
		HostActivity.mTabHost.setCurrentTab(2);
		View style = HostTest.tab(host, 2).findViewById(R.id.style1);
		try {
			// Clicked twice so both styles are checked whatever the starting value; the finally
			// puts the flag back to standard.
			style.performClick();
			shadowOf(getMainLooper()).idle();
			boolean simple = MyStaticVar.simple;
			assertStyle(title, top);
			style.performClick();
			shadowOf(getMainLooper()).idle();
			assertEquals(!simple, MyStaticVar.simple);
			assertStyle(title, top);
		} finally {
			MyStaticVar.simple = false;
		}
	}

	@Test
	public void aReusedRowShowsOnlyItsOwnUsersSayingAndPicture() throws Exception {
		// Copies of both rows, put back in the finally, since the test changes shared store maps.
		Map<String, String> jinsan = new HashMap<String, String>(server.store.user("jinsan"));
		Map<String, String> jiner = new HashMap<String, String>(server.store.user("jiner"));
		synchronized (server.store) {
			server.store.user("jinsan").put("beauty", "30");
			// With 30 points the row shows neither saying nor picture; with 80 and a photo the
			// picture is fetched.
			server.store.user("jiner").put("beauty", "80");
			server.store.user("jiner").put("photo", "jiner1.jpg");
		}
		// Makes the server answer the thumbnail path; it is switched off again in the finally.
		servePicture("photo/thm/thumbjiner1.jpg", true);
		try {
			FindNearFriendActivity near = nearList();
			ListView list = near.findViewById(R.id.find_nearfriend);
			NearFriendAdapter adapter = FindNearFriendActivity.adapter;
			// jiner's row is below the screen: only the rows bound here fetch her picture
			assertEquals(1, list.getLastVisiblePosition());
			// One row view is reused for several positions, as ListView recycling does, and its
			// ImageView is followed throughout.
			View row = adapter.getView(0, null, list);
			ImageView head = row.findViewById(R.id.head);
			adapter.getView(1, row, list); // jinsan: no saying, no picture at 30 points
			assertEquals("", ((TextView) row.findViewById(R.id.f_lovesaying)).getText().toString());
			assertNull(head.getDrawable());
			adapter.getView(2, row, list);
			adapter.getView(1, row, list); // scrolled back before jiner's picture came
			// OKPhoto holds a loading state per position, 1 once a picture has arrived.
			int[] state = ReflectionHelpers.getField(adapter, "OKPhoto");
			waitFor("jiner's picture", () -> state[2] == 1);
			// The picture that arrived for position 2 must not land in the row now bound to
			// position 1; it shows only after binding position 2 again.
			assertNull(head.getDrawable());
			adapter.getView(2, row, list);
			assertNotNull(head.getDrawable());
		} finally {
			synchronized (server.store) {
				server.store.users.put("jinsan", jinsan);
				server.store.users.put("jiner", jiner);
			}
			servePicture("photo/thm/thumbjiner1.jpg", false);
		}
	}
}
