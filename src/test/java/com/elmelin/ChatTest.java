/*
 * Robolectric tests of SendMessageActivity. Each logs in through HostTest.openHost, opens a chat
 * from the friend list and checks what reaches the server's message store, the local history and
 * the chat bubbles. Each test starts with both sample users' local databases deleted. Afterwards
 * the open chat is destroyed, their pending messages are marked delivered and GIF threads are
 * awaited, so tests don't see each other's messages. The friend's side is reached through
 * switchUser, which tears the session down and logs in as the other account on the same server.
 * Media, camera, picker and content-provider answers come from Robolectric shadows.
 */
package com.elmelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;

import entity.User2;
import webserver.Store;

/** The chat between the sample users chatman and chatwoman (stubs/server/users.txt). */
public class ChatTest extends AppTest {
	/**
	 * The controller from the last tapFriend, kept so closeChat and switchUser can run it through
	 * to destroy.
	 */
	static ActivityController<SendMessageActivity> chat;

	@Before
	public void startClean() {
		MyStaticVar.read_msg = true;
		MyStaticVar.inputting_outputting = true;
		// Deleting both users' database files makes history() and the chat list start empty in
		// each test.
		new File(MyStaticVar.DATABASE_PATH, "chatmanhhyy.db").delete();
		new File(MyStaticVar.DATABASE_PATH, "chatwomanhhyy.db").delete();
	}

	@After
	public void closeChat() {
		// Destroyed only while still the registered chat window; a test that already destroyed it
		// left SendmsgWindow null, so it isn't destroyed twice.
		if (chat != null && MyStaticSendMsg.SendmsgWindow == chat.get()) {
			chat.pause().stop().destroy();
		}
		chat = null;
		// messages to the chat's sample users that a test left on the server
		synchronized (server.store) {
			// Marked delivered so the next test's first poll doesn't fetch them.
			for (Store.Msg m : server.store.msgs) if (m.to.startsWith("chat")) m.delivered = true;
		}
		LocationManagerProxy.setDevicePosition(null);
		MyStaticVar.myGpsLocation = null;
		// GIF animations run while inputting_outputting is false
		MyStaticVar.inputting_outputting = true;
		// The prefixes also cover inner and anonymous classes, such as cyteTec.SetGifText$1; the
		// wait fails after 30 s.
		waitFor("the GIF animations to stop", () -> threads("com.elmelin.GifZoomActivity$", "cyteTec.SetGifText") == 0);
	}

	/** Logs in, taps the friend in the friend list and returns the chat the tap starts. */
	static SendMessageActivity openChat(String me, String friend) {
		// Goes through tapFriend, so chat is set for closeChat.
		return tapFriend(HostTest.openHost(me, "123456"), friend);
	}

	static SendMessageActivity tapFriend(HostActivity host, String friend) {
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok);
		ListView rows = HostTest.tab(host, 0).findViewById(R.id.friendlist);
		// Linear search of the cached friend list; a friend not in it runs past the end and throws
		// IndexOutOfBoundsException.
		int i = 0;
		while (!MyFriendListActivity.myfriend_list.get(i).getId().equals(friend)) i++;
		// The row comes straight from the adapter, so no layout pass is needed; the chat the click
		// starts is read back as the next started intent.
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
		Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(SendMessageActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume; the first test checks that after it the chat is
		// MyStaticSendMsg.SendmsgWindow.
		chat = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
		return chat.get();
	}

	/** The text of the bubble of record i as the chat shows it. */
	static String bubble(SendMessageActivity screen, int i) {
		// A record whose getMsgType() is true is read from tv_chatcontent_coming, any other from
		// tv_chatcontent.
		TextView text = bubbleView(screen, i, SendMessageActivity.list.get(i).getMsgType() ? R.id.tv_chatcontent_coming
				: R.id.tv_chatcontent);
		return text.getText().toString();
	}

	/** A view of the row of record i, laid out as shown. */
	static <T extends View> T bubbleView(SendMessageActivity screen, int i, int id) {
		GridView records = screen.findViewById(R.id.record_area);
		shadowOf(Looper.getMainLooper()).idle();
		// An exact 720 by 4000 measure and layout makes the grid create child views for its rows.
		// Idling on both sides lets adapter updates and posted work finish.
		records.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		records.layout(0, 0, 720, 4000);
		shadowOf(Looper.getMainLooper()).idle();
		// Children are indexed from the first visible row, so i is shifted by
		// getFirstVisiblePosition.
		return records.getChildAt(i - records.getFirstVisiblePosition()).findViewById(id);
	}

	/** Whether the text shows an animated GIF in place of its characters. */
	static boolean animated(CharSequence text) {
		ImageSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
		// Exactly one ImageSpan is required, and a still BitmapDrawable face fails the instanceof
		// check.
		return spans.length == 1 && spans[0].getDrawable() instanceof AnimationDrawable;
	}

	/** Taps item i of the chat's menu (ibt_topsetting). */
	static void menu(SendMessageActivity screen, int i) {
		screen.findViewById(R.id.ibt_topsetting).performClick();
		// The menu button must open menupopup, and the item click must close it.
		assertTrue(SendMessageActivity.menupopup.isShowing());
		ListView items = SendMessageActivity.menupopup.getContentView().findViewById(R.id.listView);
		items.performItemClick(null, i, i);
		assertFalse(SendMessageActivity.menupopup.isShowing());
	}

	static void type(SendMessageActivity screen, String text) {
		((EditText) screen.findViewById(R.id.textsend)).setText(text);
		// Sends whatever is now in textsend; a blank text gets a toast instead.
		screen.findViewById(R.id.btsend).performClick();
	}

	static Store.Msg lastMsg(String from, String to) {
		synchronized (server.store) {
			Store.Msg last = null;
			// The last match in store order, which is the most recently added; null when none.
			for (Store.Msg m : server.store.msgs) if (m.from.equals(from) && m.to.equals(to)) last = m;
			return last;
		}
	}

	/** My history with the friend of the chat. */
	static List<MessageRecord> history() {
		// Reads through the app's own Hahayaya_msgHistoryDao, so both the logged-in user and the
		// chat's to_friend must be set.
		User2 my = MyStaticSession.myUser, friend = SendMessageActivity.to_friend;
		return new Hahayaya_msgHistoryDao(my, friend).getMsgHistoryByFromid(my, friend, 1, 300);
	}

	/** Leaves the app as it is and logs in as another user of the same server, as on another phone. */
	HostActivity switchUser(String account) {
		if (chat != null) chat.pause().stop().destroy();
		chat = null;
		// The host is destroyed and the intents the old session started are drained, so later
		// getNextStartedActivity calls see only the new session's.
		HostTest.opened.pause().stop().destroy();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		stopPollers();
		// startApp resets the statics for a fresh login; server is not null, so the same server
		// keeps running with its messages.
		startApp();
		return HostTest.openHost(account, "123456");
	}

	@Test
	public void openingAChatShowsTheFriendWhatCameBeforeAndWhatArrives() {
		// Timestamps are Unix seconds; the message is added before login so the first poll
		// delivers it.
		server.store.addMsg("chatwoman", "chatman", "早上好", System.currentTimeMillis() / 1000);
		HostActivity host = HostTest.openHost("chatman", "123456");
		// hym_chat_record is keyed by the sender's account, so a non-null entry means the message
		// arrived.
		waitFor("the first message", () -> MyStaticVar.hym_chat_record.get("chatwoman") != null);
		SendMessageActivity screen = tapFriend(host, "chatwoman");
		assertEquals("周丽", ((TextView) screen.findViewById(R.id.friend_name)).getText().toString());
		assertEquals(screen, MyStaticSendMsg.SendmsgWindow);
		assertEquals(1, SendMessageActivity.list.size());
		assertEquals("早上好", bubble(screen, 0));

		server.store.addMsg("chatwoman", "chatman", "在吗？", System.currentTimeMillis() / 1000);
		// Arrives while the chat is open and grows SendMessageActivity.list without reopening it.
		waitFor("the message arriving in the open chat", () -> SendMessageActivity.list.size() == 2);
		GridView records = screen.findViewById(R.id.record_area);
		assertEquals(2, records.getAdapter().getCount());
		assertEquals("在吗？", bubble(screen, 1));
		assertEquals("在吗？", history().get(1).getContent());

		screen.findViewById(R.id.btback).performClick();
		assertTrue(screen.isFinishing());
		chat.pause().stop().destroy();
		// Destroying the finished chat clears the registered window.
		assertNull(MyStaticSendMsg.SendmsgWindow);
	}

	@Test
	public void theMessageSoundAndAPlayedOrFailedClipLetTheirPlayersGo() throws Exception {
		// A nanoTime name keeps the clip from clashing with files left by earlier runs.
		String clip = "v" + System.nanoTime() + ".amr", path = MyStaticVar.RECORD_SDCARDPATH + clip;
		// the clip is on the phone already; the message sound (music/msg.mp3) is not
		new File(MyStaticVar.RECORD_SDCARDPATH).mkdirs();
		Files.write(Paths.get(path), "a voice".getBytes());
		media(path);
		List<ShadowMediaPlayer> players = new java.util.ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of every MediaPlayer created from here on, the message sound's
		// included.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The zone saved here is replaced by the offset 12 − current UTC hour, which puts local
		// time at noon. For example, at 15:00 UTC the zone becomes UTC−3. The offset stays within
		// −11..+12, inside ZoneOffset's ±18 range.
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// the sound plays from 9:00 to 22:59: here it is noon
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12
				- java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour())));
		HostActivity host;
		try {
			server.store.addMsg("chatwoman", "chatman", "<embed src=\"/js/message_picture/" + clip + "\">",
					System.currentTimeMillis() / 1000);
			host = HostTest.openHost("chatman", "123456");
			waitFor("the clip", () -> MyStaticVar.hym_chat_record.get("chatwoman") != null);
		} finally {
			// Restored in finally, so a failed login can't leave the shifted zone for later tests.
			java.util.TimeZone.setDefault(zone);
		}
		assertFalse(players.isEmpty());
		// Every player created while the message arrived, the sound's included, must have been
		// released.
		for (ShadowMediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, p.getState());

		SendMessageActivity screen = tapFriend(host, "chatwoman");
		bubbleView(screen, 0, R.id.tv_chatcontent_coming).performClick();
		ShadowMediaPlayer played = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
		// Four seconds of looper time pass the clip's 3 s length set by media(), so its completion
		// releases the player.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		assertEquals(ShadowMediaPlayer.State.END, played.getState());
		// The next prepare of this path throws; the newest player must still end released.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new java.io.IOException("a clip it can't play"));
		bubbleView(screen, 0, R.id.tv_chatcontent_coming).performClick();
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
	}

	@Test
	public void pastFortyAnimatedFacesAnArrivingFaceShowsStill() {
		long now = System.currentTimeMillis() / 1000;
		// One message of 41 faces, then one more face in a second message.
		server.store.addMsg("chatwoman", "chatman", "<img src=\"/clusters/script/plugins/emoticons/1.gif\">".repeat(41), now);
		server.store.addMsg("chatwoman", "chatman", "<img src=\"/clusters/script/plugins/emoticons/2.gif\">", now);
		HostActivity host = HostTest.openHost("chatman", "123456");
		waitFor("both messages", () -> MyStaticVar.hym_chat_record.get("chatwoman") != null
				&& MyStaticVar.hym_chat_record.get("chatwoman").size() == 2);
		SendMessageActivity screen = tapFriend(host, "chatwoman");
		// U+FFFC is the object replacement character: the second message's text is one embedded
		// object. It is not SetGifText's [2.gif] token, which keeps its characters under its span.
		assertEquals("\uFFFC", bubble(screen, 1));
	}

	@Test
	public void aSentTextReachesTheFriendOnHerNextPoll() {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		int before = server.store.msgs.size();
		// Two spaces count as empty: a toast appears, and the later before + 1 check shows nothing
		// was stored.
		type(screen, "  ");
		assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
		type(screen, "今晚一起吃饭吧");
		waitFor("the message on the server", () -> lastMsg("chatman", "chatwoman") != null
				&& lastMsg("chatman", "chatwoman").text.equals("今晚一起吃饭吧"));
		assertEquals(before + 1, server.store.msgs.size());
		waitFor("the record in my history", () -> history().size() > 0);
		List<MessageRecord> mine = history();
		assertEquals("今晚一起吃饭吧", mine.get(mine.size() - 1).getContent());
		assertEquals("今晚一起吃饭吧", bubble(screen, SendMessageActivity.list.size() - 1));
		// The input field is cleared after a successful send.
		assertEquals("", ((EditText) screen.findViewById(R.id.textsend)).getText().toString());

		switchUser("chatwoman");
		waitFor("the message at chatwoman", () -> MyStaticVar.hym_chat_record.get("chatman") != null);
		List<MessageRecord> got = MyStaticVar.hym_chat_record.get("chatman");
		assertEquals("今晚一起吃饭吧", got.get(got.size() - 1).getContent());
		// Set once the recipient's poll has fetched the message.
		assertTrue(lastMsg("chatman", "chatwoman").delivered);
	}

	@Test
	public void whenTheMonthlyAllowanceIsUsedUpNothingIsSent() {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		List<Store.Msg> filler = new java.util.ArrayList<Store.Msg>();
		synchronized (server.store) {
			// Filler messages from the sender use up his allowance on the server; each is marked
			// delivered so no poll hands them out.
			for (int i = 0; i < 500; i++) {
				Store.Msg m = server.store.addMsg("chatman", "nobody", "x", System.currentTimeMillis() / 1000);
				m.delivered = true;
				filler.add(m);
			}
		}
		try {
			int before = server.store.msgs.size();
			// the server refuses; then the chat knows and asks no more
			type(screen, "还有额度吗");
			waitFor("the refusal", () -> "本月的信息额度已用完，升级会员可获得更多额度".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, SendMessageActivity.list.size());
			// Reset, so the next assertion sees the toast of the second send and not the first.
			ShadowToast.reset();
			type(screen, "再试一次");
			// Checked without waiting: once refused, the chat answers the second send itself, and
			// the unchanged message count shows no request was stored.
			assertEquals("本月的信息额度已用完，升级会员可获得更多额度", ShadowToast.getTextOfLatestToast());
			assertEquals(0, SendMessageActivity.list.size());
			assertEquals(before, server.store.msgs.size());
		} finally {
			synchronized (server.store) {
				// Removed in finally so the allowance is back for later tests.
				server.store.msgs.removeAll(filler);
			}
		}
	}

	@Test
	public void emoticonsAndPaiPaiGoBothWaysAnimated() {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		// Menu item 0 opens the face picker as a PopupWindow whose content is the GridView.
		menu(screen, 0);
		PopupWindow picker = shadowOf(screen.getApplication()).getLatestPopupWindow();
		GridView faces = (GridView) picker.getContentView();
		// grade 2 owns 110 faces
		assertEquals(110, faces.getAdapter().getCount());
		// Item 12 sends face 12, which the server stores as an img tag of 12.gif.
		faces.performItemClick(null, 12, 12);
		waitFor("the emoticon on the server", () -> lastMsg("chatman", "chatwoman") != null
				&& lastMsg("chatman", "chatwoman").text.equals("<img src=\"/clusters/script/plugins/emoticons/12.gif\">"));
		assertTrue(animated(ChatTest.<TextView>bubbleView(screen, 0, R.id.tv_chatcontent).getText()));
		// Menu item 1 sends the pai face.
		menu(screen, 1);
		waitFor("拍拍 on the server", () -> lastMsg("chatman", "chatwoman").text.endsWith("/emoticons/pai.gif\">"));
		waitFor("拍拍 in my history", () -> history().size() == 2);
		assertTrue(animated(ChatTest.<TextView>bubbleView(screen, 1, R.id.tv_chatcontent).getText()));
		// Added straight to the store as if sent by chatman, so the receiver gets an id past
		// FaceDate's faces.
		server.store.addMsg("chatman", "chatwoman", "<img src=\"/clusters/script/plugins/emoticons/999.gif\">",
				System.currentTimeMillis() / 1000);

		SendMessageActivity hers = tapFriend(switchUser("chatwoman"), "chatman");
		// The two faces sent above plus the 999 one.
		waitFor("three messages at chatwoman", () -> SendMessageActivity.list.size() == 3);
		assertTrue(animated(ChatTest.<TextView>bubbleView(hers, 0, R.id.tv_chatcontent_coming).getText()));
		assertTrue(animated(ChatTest.<TextView>bubbleView(hers, 1, R.id.tv_chatcontent_coming).getText()));
		// a face the app doesn't have stays a token
		assertEquals("[999.gif]", bubble(hers, 2));
	}


	static byte[] fetch(String path) throws Exception {
		// Reads through the same host:port the app uses, so the bytes are what the server actually
		// serves.
		try (InputStream in = new URL("http://" + MyStaticVar.IP + path).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Taps 拍照 and returns the request for the capture screen. */
	static Intent takePhoto(SendMessageActivity screen) {
		// Menu item 3 asks for PhotoCaptureActivity with startActivityForResult.
		menu(screen, 3);
		Intent take = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(PhotoCaptureActivity.class.getName(), take.getComponent().getClassName());
		return take;
	}

	/** The capture screen with the camera's answer: a picture written where it was asked, or none. */
	static Intent capture(Intent take, boolean taken) throws Exception {
		PhotoCaptureActivity capture = Robolectric.buildActivity(PhotoCaptureActivity.class, take).setup().get();
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A taken picture is written at PHOTO_SDCARDPATH + "Org" + imageName before the camera
		// result is delivered.
		if (taken) Files.write(Paths.get(MyStaticVar.PHOTO_SDCARDPATH + "Org" + take.getStringExtra("imageName")), "a picture".getBytes());
		shadowOf(capture).receiveResult(camera, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		// The capture screen answers 1 when a picture came back and 0 when the camera was
		// cancelled.
		assertEquals(taken ? 1 : 0, shadowOf(capture).getResultCode());
		return shadowOf(capture).getResultIntent();
	}

	@Test
	public void aTakenPhotoIsUploadedReceivedAndZoomed() throws Exception {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		Intent take = takePhoto(screen);
		String name = take.getStringExtra("imageName");
		// 1 is the code the capture screen gives with a picture.
		shadowOf(screen).receiveResult(take, 1, capture(take, true));
		String img = "<img src=\"/js/message_picture/" + name + "\" alt=\"\" />";
		// the bubble shows 100% once the reply is back on the UI thread
		waitFor("the photo on the server", () -> lastMsg("chatman", "chatwoman") != null
				&& lastMsg("chatman", "chatwoman").text.equals(img) && "100%".equals(SendMessageActivity.list.get(0).getProgress()));
		// On the sender the uploaded file is kept as "chatman_" plus the name, and its bytes must
		// equal what the server serves.
		byte[] sent = Files.readAllBytes(Paths.get(MyStaticVar.PHOTO_SDCARDPATH + "chatman_" + name));
		assertArrayEquals(sent, fetch("/js/message_picture/" + name));
		assertEquals(View.GONE, bubbleView(screen, 0, R.id.pic_progress).getVisibility());

		// her phone holds none of the files
		for (File f : new File(MyStaticVar.PHOTO_SDCARDPATH).listFiles()) f.delete();
		// With the photo folder emptied, the receiver has to download the picture.
		SendMessageActivity hers = tapFriend(switchUser("chatwoman"), "chatman");
		waitFor("the photo at chatwoman", () -> SendMessageActivity.list.size() == 1);
		// The receiver's record points at the local photo folder, not at the server path.
		assertEquals("<img src=\"" + MyStaticVar.PHOTO_SDCARDPATH + name + "\" alt=\"\" />", SendMessageActivity.list.get(0).getContent());
		// The downloaded copy is stored with the "Org" prefix and matches the sent bytes.
		assertArrayEquals(sent, Files.readAllBytes(Paths.get(MyStaticVar.PHOTO_SDCARDPATH + "Org" + name)));
		bubbleView(hers, 0, R.id.combine_chatContent).performClick();
		Intent zoom = shadowOf(hers).getNextStartedActivity();
		// Tapping the picture opens the zoom screen on that Org file.
		assertEquals(MyStaticVar.PHOTO_SDCARDPATH + "Org" + name, zoom.getStringExtra("photoName"));
		ImageZoomActivity viewer = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get();
		assertNotNull(((ImageView) viewer.findViewById(R.id.image_zoom)).getDrawable());
		viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aCancelledCaptureOrUploadSendsNothing() throws Exception {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		Intent take = takePhoto(screen);
		// Code 0 from a cancelled capture adds no record.
		shadowOf(screen).receiveResult(take, 0, capture(take, false));
		assertEquals(0, SendMessageActivity.list.size());

		take = takePhoto(screen);
		Intent taken = capture(take, true);
		int before = server.store.msgs.size();
		// The lock is held only for the result and the tap, and released before waitFor so the
		// cancelled request can finish.
		synchronized (server.store) {
			// the server can't answer yet: the picture is still uploading when its progress is tapped
			shadowOf(screen).receiveResult(take, 1, taken);
			assertTrue(SendMessageActivity.list.get(0).getProgress().endsWith("%"));
			// Tapping the progress view of an upload still in flight cancels it.
			bubbleView(screen, 0, R.id.pic_progress).performClick();
		}
		waitFor("the cancelled upload", () -> "已取消发送".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, SendMessageActivity.list.size());
		// The cancelled upload leaves no record and no stored message.
		assertEquals(before, server.store.msgs.size());
	}

	/** Opens the history from the button or the menu and picks item of the long-press menu on record 0. */
	static void fromHistory(SendMessageActivity screen, boolean button, int item) {
		// The select_recored button and menu item 8 both open MoreMsgRecordActivity for a result.
		if (button) screen.findViewById(R.id.select_recored).performClick();
		else menu(screen, 8);
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		MoreMsgRecordActivity records = Robolectric.buildActivity(MoreMsgRecordActivity.class, request).setup().get();
		// With the few records these tests make, the history fits on one page.
		assertEquals("1/1", ((TextView) records.findViewById(R.id.page_count)).getText().toString());
		GridView area = records.findViewById(R.id.record_area);
		// item -1: Back
		if (item < 0) records.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		else records.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The context item acts on row 0: the menu info carries the first child view and
				// position 0.
				return new AdapterView.AdapterContextMenuInfo(area.getChildAt(0), 0, 0);
			}
		});
		assertTrue(records.isFinishing());
		// The history screen's result code and intent are handed back to the chat as its activity
		// result.
		shadowOf(screen).receiveResult(request, shadowOf(records).getResultCode(), shadowOf(records).getResultIntent());
	}

	static int sent(String text) {
		synchronized (server.store) {
			int n = 0;
			// Counts all of chatman's messages with that text, whoever received them.
			for (Store.Msg m : server.store.msgs) if (m.from.equals("chatman") && m.text.equals(text)) n++;
			return n;
		}
	}

	@Test
	public void theHistoryCopiesResendsAndForwards() {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		// The nanoTime suffix makes sent(text) count only this run's copies.
		String text = "第一句 " + System.nanoTime();
		type(screen, text);
		waitFor("my history", () -> history().size() == 1);
		((EditText) screen.findViewById(R.id.textsend)).setText("草稿：明天见");
		// Back from the history leaves the draft untouched.
		fromHistory(screen, true, -1);
		assertEquals("草稿：明天见", ((EditText) screen.findViewById(R.id.textsend)).getText().toString());
		// Item 0 copies record 0 into the input field, replacing the draft.
		fromHistory(screen, true, 0);
		assertEquals(text, ((EditText) screen.findViewById(R.id.textsend)).getText().toString());
		// Item 1 resends it, so the server holds two copies and the history two records.
		fromHistory(screen, false, 1);
		waitFor("the resent text", () -> sent(text) == 2);
		waitFor("my history", () -> history().size() == 2);

		// Item 2 forwards: the chat closes with a toast, and the text waits in
		// MyStaticVar.selectedContent until a friend is chosen.
		fromHistory(screen, true, 2);
		assertEquals("请选择要转发的好友", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		chat.pause().stop().destroy();
		// the friend chosen next gets it
		tapFriend(HostTest.opened.get(), "chatwoman");
		waitFor("the forwarded text", () -> sent(text) == 3);
		// Sending the forwarded text empties selectedContent.
		assertEquals("", MyStaticVar.selectedContent);
	}

	@Test
	public void theHistoryTurnedShowsItsPageOnceAndLosingItsLastPageShowsTheOneBefore() {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		for (int i = 1; i <= 5; i++) {
			type(screen, "第" + i + "句");
			// A final copy of i for the lambda.
			int n = i;
			waitFor("my history", () -> history().size() == n);
		}
		screen.findViewById(R.id.select_recored).performClick();
		ActivityController<MoreMsgRecordActivity> records = Robolectric.buildActivity(MoreMsgRecordActivity.class,
				shadowOf(screen).getNextStartedActivityForResult().intent).setup();
		// Five records on two pages, the last holding one, means four records per page.
		assertEquals("2/2", text(records.get(), R.id.page_count));
		// turned: the last page still holds its one record
		MoreMsgRecordActivity turned = records.recreate().get();
		GridView area = turned.findViewById(R.id.record_area);
		assertEquals(1, area.getAdapter().getCount());
		// that record deleted: the page before it, with the other four
		turned.onContextItemSelected(new RoboMenuItem(3) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		// With its only record gone, page 2 no longer exists and the screen falls back to page 1
		// of 1.
		assertEquals("1/1", text(turned, R.id.page_count));
		assertEquals(4, area.getAdapter().getCount());
		assertEquals(4, history().size());
	}

	@Test
	public void theMenusExitLeavesTheChatOrStays() {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			// Menu item 9 starts ExitActivity; the loop presses its dialog's positive button
			// first, then the negative one.
			menu(screen, 9);
			Intent exit = shadowOf(screen).getNextStartedActivity();
			assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
			ExitActivity dialog = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(dialog.isFinishing());
			// Pausing and resuming brings the chat back to the foreground between the two rounds.
			chat.pause().resume();
		}
		// 重新登录 keeps the chat, 确认退出 leaves it
		assertTrue(screen.isFinishing());
		assertFalse(MyStaticVar.My_back);
		chat.pause().stop().destroy();
		assertNull(MyStaticSendMsg.SendmsgWindow);
	}

	/** Media info for the players and the thumbnail reader: a clip of 3 s. */
	static void media(String path) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		// The frame is registered at 3,000,000 µs × 31 / 160 = 581,250 µs into the 3 s clip.
		ShadowMediaMetadataRetriever.addFrame(path, 3000L * 1000 * 31 / 160,
				Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void aVoiceClipAndAVideoReachTheFriendWhoPlaysThem() throws Exception {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		// Menu item 5 starts AudioCaptureActivity with the target file path in the extra flname.
		menu(screen, 5);
		Intent rec = shadowOf(screen).getNextStartedActivityForResult().intent;
		String voice = rec.getStringExtra("flname"), clip = voice.substring(voice.lastIndexOf('/') + 1);
		media(voice);
		AudioCaptureActivity recorder = Robolectric.buildActivity(AudioCaptureActivity.class, rec).setup().get();
		assertEquals("录音中……", ((TextView) recorder.findViewById(R.id.Button01)).getText().toString());
		// The recording's bytes are written before Button02 stops it, so the file exists for the
		// upload.
		Files.write(Paths.get(voice), "the recorded voice".getBytes());
		recorder.findViewById(R.id.Button02).performClick();
		shadowOf(screen).receiveResult(rec, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
		waitFor("the voice on the server", () -> lastMsg("chatman", "chatwoman") != null
				&& lastMsg("chatman", "chatwoman").text.equals("<embed src=\"/js/message_picture/" + clip + "\">"));
		// The duration label the chat gives this clip of 3000 ms.
		assertEquals("4\"", SendMessageActivity.list.get(0).getDura());

		menu(screen, 6);
		Intent film = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(VideoCaptureActivity.class.getName(), film.getComponent().getClassName());
		String video = film.getStringExtra("videoName"), name = video.substring(video.lastIndexOf('/') + 1);
		media(video);
		// what the capture screen recorded
		Files.write(Paths.get(video), "the recorded video".getBytes());
		// The request intent itself comes back as the result, carrying videoName.
		shadowOf(screen).receiveResult(film, 1, film);
		waitFor("the video on the server", () -> lastMsg("chatman", "chatwoman").text
				.equals("<embed src=\"/js/message_picture/" + name + "\">"));
		// The sender's record shows the video as an img of its .jpg thumbnail, named like the
		// .3gp.
		assertEquals("<img src=\"" + video.replace(".3gp", ".jpg") + "\" alt=\"\" />",
				SendMessageActivity.list.get(1).getContent());

		// Deleting all three local files makes the receiver download them.
		for (String f : new String[] { voice, video, video.replace(".3gp", ".jpg") }) new File(f).delete();
		SendMessageActivity hers = tapFriend(switchUser("chatwoman"), "chatman");
		waitFor("both at chatwoman", () -> SendMessageActivity.list.size() == 2);
		// The receiver's voice record holds just the clip's file name.
		assertEquals(clip, SendMessageActivity.list.get(0).getContent());
		assertEquals("the recorded video", new String(Files.readAllBytes(Paths.get(video))));
		List<ShadowMediaPlayer> players = new java.util.ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		bubbleView(hers, 0, R.id.tv_chatcontent_coming).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());

		bubbleView(hers, 1, R.id.videoPlay1).performClick();
		Intent zoom = shadowOf(hers).getNextStartedActivity();
		assertEquals(video, zoom.getStringExtra("videoName"));
		ActivityController<VideoZoomActivity> player = Robolectric.buildActivity(VideoZoomActivity.class, zoom).setup();
		SurfaceView surface = player.get().findViewById(R.id.video_zoom);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake surface is never created by itself, so the callbacks are invoked by hand.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(holder);
		// The 18-byte file rounds down to 0 KB, and 0 of 4 seconds have played.
		assertEquals("0 KB      0\"/4\"", ((TextView) player.get().findViewById(R.id.filesize)).getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		// the app in the background and back: a new surface, a new player, the old one released
		ShadowMediaPlayer first = players.get(players.size() - 1);
		// Destroying and recreating the surface must release the first player and start another.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceDestroyed(holder);
			c.surfaceCreated(holder);
		}
		assertEquals(ShadowMediaPlayer.State.END, first.getState());
		player.pause().stop().destroy();

		// a clip that can't be played: the viewer says so and closes
		Files.write(Paths.get(video), "half a video".getBytes());
		// Prepare on this path now throws.
		ShadowMediaPlayer.addException(DataSource.toDataSource(video), new java.io.IOException("Prepare failed"));
		player = Robolectric.buildActivity(VideoZoomActivity.class, zoom).setup();
		surface = player.get().findViewById(R.id.video_zoom);
		holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(holder);
		assertEquals("视频无法播放", ShadowToast.getTextOfLatestToast());
		assertTrue(player.get().isFinishing());
		player.pause().stop().destroy();
	}

	/** The gallery's answer: the picked picture's path. */
	public static class Picked extends ContentProvider {
		/**
		 * Set by the test before the provider is queried.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row with the DATA column, the column the gallery reads the file path from.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// a document link names no file
			cursor.addRow(new Object[] { uri.getPath().startsWith("/document") ? null : path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports a GIF type.
			return "image/gif";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 我的位置 before a fix: the location screen with the device at the position, left with Back; its result code. */
	static int locate(SendMessageActivity screen, AMapLocation device) {
		// null leaves the device with no position.
		LocationManagerProxy.setDevicePosition(device);
		// Cleared so no earlier start mixes into this call's checks.
		shadowOf(screen.getApplication()).clearNextStartedActivities();
		menu(screen, 7);
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The location screen is asked with from "1".
		assertEquals("1", request.getStringExtra("from"));
		LookNetLocationActivity locating = Robolectric.buildActivity(LookNetLocationActivity.class, request).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		locating.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(screen).receiveResult(request, shadowOf(locating).getResultCode(), shadowOf(locating).getResultIntent());
		// 0 when the screen had no position, 1 when it had one.
		return shadowOf(locating).getResultCode();
	}

	@Test
	public void myPositionAndAPickedGifGoAsPictures() throws Exception {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		// no fix yet: the location screen answers 0 and nothing is sent
		assertEquals(0, locate(screen, null));
		// With no position, no map screen was requested.
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		AMapLocation fix = new AMapLocation("lbs");
		// Any coordinates will do; the test only checks that a map request follows.
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		assertEquals(1, locate(screen, fix));
		Intent map = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(LookMyMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("1", map.getStringExtra("send_switch"));
		// the map screen's answer: its picture saved, and the send button pressed
		String where = "map" + System.currentTimeMillis() + ".jpg";
		Files.write(Paths.get(MyStaticVar.PHOTO_SDCARDPATH + where), "the map".getBytes());
		// Result 1, with str1 holding an img tag of the saved map picture.
		shadowOf(screen).receiveResult(map, 1, new Intent().putExtra("str1",
				"<img src=\"" + MyStaticVar.PHOTO_SDCARDPATH + where + "\" alt=\"\" />"));
		// The upload rewrites the local path to the server's message_picture path under the same
		// file name.
		waitFor("the position on the server", () -> lastMsg("chatman", "chatwoman") != null
				&& lastMsg("chatman", "chatwoman").text.equals("<img src=\"/js/message_picture/" + where + "\" alt=\"\" />"));
		assertEquals("the map", new String(fetch("/js/message_picture/" + where)));

		// Menu item 4 starts PhotoGalleryActivity, which asks the system picker with
		// ACTION_GET_CONTENT.
		menu(screen, 4);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, pick).setup().get();
		Intent picker = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		Picked.path = MyStaticVar.SDCARDPATH + "/two.gif";
		Files.write(Paths.get(Picked.path), GifTest.twoFrames());
		// Registers Picked under the authority the content URI names.
		Robolectric.setupContentProvider(Picked.class, "com.elmelin.picked");
		shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.elmelin.picked/1")));
		assertEquals(1, shadowOf(gallery).getResultCode());
		String gif = shadowOf(gallery).getResultIntent().getStringExtra("imageName");
		shadowOf(screen).receiveResult(pick, 1, shadowOf(gallery).getResultIntent());
		waitFor("the GIF on the server", () -> lastMsg("chatman", "chatwoman").text
				.equals("<img src=\"/js/message_picture/" + gif + "\" alt=\"\" />"));
		assertArrayEquals(GifTest.twoFrames(), fetch("/js/message_picture/" + gif));
		TextView shown = bubbleView(screen, 1, R.id.tv_gifcontent);
		ImageSpan[] spans = ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class);
		// The two-frame GIF becomes an AnimationDrawable with both frames.
		assertEquals(2, ((AnimationDrawable) spans[0].getDrawable()).getNumberOfFrames());
		shown.performClick();
		Intent zoom = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyStaticVar.PHOTO_SDCARDPATH + gif, zoom.getStringExtra("gifName"));
		GifZoomActivity viewer = Robolectric.buildActivity(GifZoomActivity.class, zoom).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The zoom screen shows the GIF animated as well.
		assertTrue(animated(((TextView) viewer.findViewById(R.id.gif_filename)).getText()));

		// a document link of the picker names no file: the picture is read through the link
		Uri document = Uri.parse("content://com.elmelin.picked/document/image:2");
		// The URI's bytes come from this registered stream, since Picked gives no path for it.
		shadowOf(screen.getContentResolver()).registerInputStream(document, new java.io.ByteArrayInputStream(GifTest.twoFrames()));
		gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, pick).setup().get();
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(document));
		assertEquals(1, shadowOf(gallery).getResultCode());
		// The copy saved under the returned imageName matches the picked bytes.
		assertArrayEquals(GifTest.twoFrames(), Files.readAllBytes(Paths.get(MyStaticVar.PHOTO_SDCARDPATH
				+ shadowOf(gallery).getResultIntent().getStringExtra("imageName"))));
	}

	@Test
	public void aRecordingLeftWithBackInItsFirstSecondIsStoppedAndNotSent() {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		menu(screen, 6);
		Intent film = shadowOf(screen).getNextStartedActivityForResult().intent;
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// createProfile's first argument, 42, is the profile's duration, which the capture screen
		// shows as the limit in 0"/42".
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(42, 1, 1, 1, 1, 15, 320, 240, 1, 1, 8000, 1));
		VideoCaptureActivity camera = Robolectric.buildActivity(VideoCaptureActivity.class, film).setup().get();
		SurfaceView surface = camera.findViewById(R.id.video_capture);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 240, 320);
		}
		assertEquals("0\"/42\"", ((TextView) camera.findViewById(R.id.myTime)).getText().toString());
		camera.findViewById(R.id.startVideo).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.stopVideo).getVisibility());
		// mRecorder is read by reflection so its state can be checked through the shadow.
		MediaRecorder recorder = ReflectionHelpers.getField(camera, "mRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		// Back while recording must release the recorder, remove the file and answer 0.
		camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertFalse(new File(film.getStringExtra("videoName")).exists());
		assertEquals(0, shadowOf(camera).getResultCode());
		shadowOf(screen).receiveResult(film, 0, shadowOf(camera).getResultIntent());
		// Result 0 adds no record.
		assertEquals(0, SendMessageActivity.list.size());
		// left with Back before recording: the recorder is released too
		VideoCaptureActivity idle = Robolectric.buildActivity(VideoCaptureActivity.class, film).setup().get();
		surface = idle.findViewById(R.id.video_capture);
		holder = shadowOf(surface).getFakeSurfaceHolder();
		// Only surfaceCreated this time, and no start press.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(holder);
		recorder = ReflectionHelpers.getField(idle, "mRecorder");
		idle.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Released even though recording never started.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}
}
