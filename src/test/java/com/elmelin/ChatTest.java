package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import entity.User2;
import webserver.Store;

/** The chat between the sample users chatman and chatwoman (stubs/server/users.txt). */
public class ChatTest extends AppTest {
	static ActivityController<SendMessageActivity> chat;

	@After
	public void closeChat() {
		if (chat != null && MyStaticSendMsg.SendmsgWindow == chat.get()) {
			chat.pause().stop().destroy();
		}
		chat = null;
		// GIF animations run while inputting_outputting is false
		MyStaticVar.inputting_outputting = true;
		waitFor("the GIF animations to stop", () -> gifThreads() == 0);
	}

	static long gifThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(e -> e.getClassName().startsWith("com.elmelin.GifZoomActivity$")
						|| e.getClassName().startsWith("cyteTec.SetGifText"))).count();
	}

	/** Logs in, taps the friend in the friend list and returns the chat the tap starts. */
	static SendMessageActivity openChat(String me, String friend) {
		return tapFriend(HostTest.openHost(me, "123456"), friend);
	}

	static SendMessageActivity tapFriend(HostActivity host, String friend) {
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok);
		ListView rows = HostTest.tab(host, 0).findViewById(R.id.friendlist);
		int i = 0;
		while (!MyFriendListActivity.myfriend_list.get(i).getId().equals(friend)) i++;
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
		Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(SendMessageActivity.class.getName(), intent.getComponent().getClassName());
		chat = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
		return chat.get();
	}

	/** The text of the bubble of record i as the chat shows it. */
	static String bubble(SendMessageActivity screen, int i) {
		return bubbleView(screen, i, SendMessageActivity.list.get(i).getMsgType() ? R.id.tv_chatcontent_coming
				: R.id.tv_chatcontent).getText().toString();
	}

	/** A view of the row of record i, laid out as shown. */
	static TextView bubbleView(SendMessageActivity screen, int i, int id) {
		GridView records = screen.findViewById(R.id.record_area);
		shadowOf(Looper.getMainLooper()).idle();
		records.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		records.layout(0, 0, 720, 4000);
		shadowOf(Looper.getMainLooper()).idle();
		return records.getChildAt(i - records.getFirstVisiblePosition()).findViewById(id);
	}

	/** Whether the text shows an animated GIF in place of its characters. */
	static boolean animated(CharSequence text) {
		ImageSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ImageSpan.class);
		return spans.length == 1 && spans[0].getDrawable() instanceof AnimationDrawable;
	}

	/** Taps item i of the chat's menu (ibt_topsetting). */
	static void menu(SendMessageActivity screen, int i) {
		screen.findViewById(R.id.ibt_topsetting).performClick();
		assertTrue(SendMessageActivity.menupopup.isShowing());
		ListView items = SendMessageActivity.menupopup.getContentView().findViewById(R.id.listView);
		items.performItemClick(null, i, i);
		assertFalse(SendMessageActivity.menupopup.isShowing());
	}

	static void type(SendMessageActivity screen, String text) {
		((EditText) screen.findViewById(R.id.textsend)).setText(text);
		screen.findViewById(R.id.btsend).performClick();
	}

	static Store.Msg lastMsg(String from, String to) {
		synchronized (server.store) {
			Store.Msg last = null;
			for (Store.Msg m : server.store.msgs) if (m.from.equals(from) && m.to.equals(to)) last = m;
			return last;
		}
	}

	/** My history with the friend of the chat. */
	static List<MessageRecord> history() {
		User2 my = MyStaticSession.myUser, friend = SendMessageActivity.to_friend;
		return new Hahayaya_msgHistoryDao(my, friend).getMsgHistoryByFromid(my, friend, 1, 300);
	}

	/** Leaves the app as it is and logs in as another user of the same server, as on another phone. */
	HostActivity switchUser(String account) {
		if (chat != null) chat.pause().stop().destroy();
		chat = null;
		HostTest.opened.pause().stop().destroy();
		startApp();
		return HostTest.openHost(account, "123456");
	}

	@Test
	public void openingAChatShowsTheFriendWhatCameBeforeAndWhatArrives() {
		server.store.addMsg("chatwoman", "chatman", "早上好", System.currentTimeMillis() / 1000);
		HostActivity host = HostTest.openHost("chatman", "123456");
		waitFor("the first message", () -> MyStaticVar.hym_chat_record.get("chatwoman") != null);
		SendMessageActivity screen = tapFriend(host, "chatwoman");
		assertEquals("周丽", ((TextView) screen.findViewById(R.id.friend_name)).getText().toString());
		assertEquals(screen, MyStaticSendMsg.SendmsgWindow);
		assertEquals(1, SendMessageActivity.list.size());
		assertEquals("早上好", bubble(screen, 0));

		server.store.addMsg("chatwoman", "chatman", "在吗？", System.currentTimeMillis() / 1000);
		waitFor("the message arriving in the open chat", () -> SendMessageActivity.list.size() == 2);
		GridView records = screen.findViewById(R.id.record_area);
		assertEquals(2, records.getAdapter().getCount());
		assertEquals("在吗？", bubble(screen, 1));
		assertEquals("在吗？", history().get(1).getContent());

		screen.findViewById(R.id.btback).performClick();
		assertTrue(screen.isFinishing());
		chat.pause().stop().destroy();
		assertNull(MyStaticSendMsg.SendmsgWindow);
	}

	@Test
	public void aSentTextReachesTheFriendOnHerNextPoll() {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		int before = server.store.msgs.size();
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
		assertEquals("", ((EditText) screen.findViewById(R.id.textsend)).getText().toString());

		switchUser("chatwoman");
		waitFor("the message at chatwoman", () -> MyStaticVar.hym_chat_record.get("chatman") != null);
		List<MessageRecord> got = MyStaticVar.hym_chat_record.get("chatman");
		assertEquals("今晚一起吃饭吧", got.get(got.size() - 1).getContent());
		assertTrue(lastMsg("chatman", "chatwoman").delivered);
	}

	@Test
	public void whenTheMonthlyAllowanceIsUsedUpNothingIsSent() {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		List<Store.Msg> filler = new java.util.ArrayList<Store.Msg>();
		synchronized (server.store) {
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
			ShadowToast.reset();
			type(screen, "再试一次");
			assertEquals("本月的信息额度已用完，升级会员可获得更多额度", ShadowToast.getTextOfLatestToast());
			assertEquals(0, SendMessageActivity.list.size());
			assertEquals(before, server.store.msgs.size());
		} finally {
			synchronized (server.store) {
				server.store.msgs.removeAll(filler);
			}
		}
	}

	@Test
	public void emoticonsAndPaiPaiGoBothWaysAnimated() {
		SendMessageActivity screen = openChat("chatman", "chatwoman");
		menu(screen, 0);
		PopupWindow picker = shadowOf(screen.getApplication()).getLatestPopupWindow();
		GridView faces = (GridView) picker.getContentView();
		// grade 2 owns 110 faces
		assertEquals(110, faces.getAdapter().getCount());
		faces.performItemClick(null, 12, 12);
		waitFor("the emoticon on the server", () -> lastMsg("chatman", "chatwoman") != null
				&& lastMsg("chatman", "chatwoman").text.equals("<img src=\"/clusters/script/plugins/emoticons/12.gif\">"));
		assertTrue(animated(bubbleView(screen, 0, R.id.tv_chatcontent).getText()));
		menu(screen, 1);
		waitFor("拍拍 on the server", () -> lastMsg("chatman", "chatwoman").text.endsWith("/emoticons/pai.gif\">"));
		waitFor("拍拍 in my history", () -> history().size() == 2);
		assertTrue(animated(bubbleView(screen, 1, R.id.tv_chatcontent).getText()));
		server.store.addMsg("chatman", "chatwoman", "<img src=\"/clusters/script/plugins/emoticons/999.gif\">",
				System.currentTimeMillis() / 1000);

		SendMessageActivity hers = tapFriend(switchUser("chatwoman"), "chatman");
		waitFor("three messages at chatwoman", () -> SendMessageActivity.list.size() == 3);
		assertTrue(animated(bubbleView(hers, 0, R.id.tv_chatcontent_coming).getText()));
		assertTrue(animated(bubbleView(hers, 1, R.id.tv_chatcontent_coming).getText()));
		// a face the app doesn't have stays a token
		assertEquals("[999.gif]", bubble(hers, 2));
	}
}
