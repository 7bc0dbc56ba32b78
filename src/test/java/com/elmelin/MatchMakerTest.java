/*
 * Exercises the matchmaker zone, tab 4 of the host screen, against the test server: franchise and
 * guest-purchase applications, guest registration and exchange, client and matchmaker lists,
 * comments, contracts, dating arrangements, tickets and party organising. Most steps follow one
 * path. started clears the record of started activities, runs a click, idles the main looper and
 * builds the screen from the intent that was started; list additionally waits for the rows.
 * longPress reaches a row's context-menu item through a RoboMenuItem carrying the row position
 * found by row. Tests that switch user call logOut and then startApp, and the @Before hook empties
 * the static friend lists and party string, which live for the whole JVM.
 */
package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import entity.User2;

public class MatchMakerTest extends AppTest {
	@Before
	public void freshLists() {
		MyFriendListActivity.matchguestList.clear();
		MyFriendListActivity.matchmakerList.clear();
		MyStaticVar.DatingParty = "";
		MyStaticVar.simple = false;
		// spinners tell their listener of a selection at layout, as on a device (MatchMakerDatingActivity's
		// listener sets the selection itself on its first call)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void deviceSpinners() {
		// Cleared after each test so that other test classes get Robolectric's default spinner
		// behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** Logs in and opens tab 4, the matchmaker zone. */
	private static MatchMakerActivity zone(String user, String password) {
		HostActivity host = HostTest.openHost(user, password);
		// Selecting tab 4 first makes the host create that tab's activity, which HostTest.tab then
		// returns.
		HostActivity.mTabHost.setCurrentTab(4);
		return (MatchMakerActivity) HostTest.tab(host, 4);
	}

	private static void logOut() {
		// Tears down the host that HostTest opened and clears read_msg, so the next login does not
		// start with the previous user's flag.
		HostTest.opened.pause().stop().destroy();
		MyStaticVar.read_msg = false;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling runs everything the click posted to the main looper, so visibility and text
		// changes are in place when the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitToast(String text) {
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the action and builds the screen it starts. */
	private static <T extends Activity> T started(Class<T> screen, Runnable action) {
		// Clearing first ensures the intent read below came from this action and not from an
		// earlier screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		action.run();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails if the action started a different screen. If it started none, the intent is null
		// and the next call throws.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens a list of the zone (menu6 guests, net1 matchmakers or clients) and waits for its rows. */
	private static AddhahafriendActivity list(MatchMakerActivity zone, int entry) {
		AddhahafriendActivity list = started(AddhahafriendActivity.class, () -> zone.findViewById(entry).performClick());
		ListView rows = list.findViewById(R.id.sfriendlist);
		// The rows come from a server reply, so the list counts as open only once its adapter
		// holds at least one row. An empty result never satisfies this wait.
		waitFor("the list", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		return list;
	}

	private static int row(String id) {
		for (int i = 0; i < AddhahafriendActivity.friendUserList.size(); i++)
			if (AddhahafriendActivity.friendUserList.get(i).getId().equals(id)) return i;
		// Positions are those of the static friendUserList behind the visible list; an id that is
		// absent fails the test.
		throw new AssertionError(id + " not listed");
	}

	/** Chooses an entry of a list row's long-press menu and builds the screen it starts. */
	private static <T extends Activity> T longPress(AddhahafriendActivity list, String id, int item, Class<T> screen) {
		// The menu info carries only the row position from row(id); the view is null and the id is
		// 0.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, row(id), 0);
		// Overriding getMenuInfo hands the row position to onContextItemSelected. item is the menu
		// item id; in the tests below 6 opens the service contract, 7 the comment form, 8 the
		// comment query, 12 the progress screen, 10 the arrangement editor, 11 and 13 the
		// arrangement reader, and 9 the client progress.
		return started(screen, () -> list.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		}));
	}

	@Test
	public void menuButtonHidesAndShowsTheMenuAndTheStyleSwitchRethemesTheZone() {
		MatchMakerActivity zone = zone("meipo", "123456");
		HostActivity host = (HostActivity) zone.getParent();
		// addfriend3 toggles the menu rows: the first click hides ln1 and ln4, and the second
		// shows them again.
		click(zone, R.id.addfriend3);
		assertEquals(View.GONE, zone.findViewById(R.id.ln1).getVisibility());
		assertEquals(View.GONE, zone.findViewById(R.id.ln4).getVisibility());
		click(zone, R.id.addfriend3);
		assertEquals(View.VISIBLE, zone.findViewById(R.id.ln1).getVisibility());
		assertEquals(View.VISIBLE, zone.findViewById(R.id.ln4).getVisibility());

		TextView title = zone.findViewById(R.id.hatitle3);
		int before = title.getCurrentTextColor();
		// The style switch sits on tab 2. It re-themes the zone's title even though the zone is no
		// longer the current tab.
		HostActivity.mTabHost.setCurrentTab(2);
		Activity home = HostTest.tab(host, 2);
		click(home, R.id.style1);
		// Whichever of the two title colours the zone starts with, one press switches to the other
		// and a second press switches back.
		assertEquals(before == Color.rgb(0x23, 0x3B, 0x88) ? Color.rgb(0x04, 0x9E, 0xC4) : Color.rgb(0x23, 0x3B, 0x88),
				title.getCurrentTextColor());
		click(home, R.id.style1);
		assertEquals(before, title.getCurrentTextColor());
	}

	@Test
	public void franchiseIsAppliedForOrItsDaysLeftShownAndAnOrdinaryUserIsRefused() {
		MatchMakerActivity zone = zone("wuming", "123456");
		// This account is an ordinary user. Joining therefore files a company application, and
		// every guest and party menu is refused.
		click(zone, R.id.menu3);
		assertEquals("公司红娘加盟哈•亲\n移动互联网相亲平台的合作协议", text(zone, R.id.contracttitle));
		assertEquals("公司加盟", text(zone, R.id.btnagreetojoin));
		click(zone, R.id.btnagreetojoin);
		awaitToast("谢谢您加盟哈•亲红娘行列！请在3日内支付加盟费。");
		assertEquals("请通过网银付哈•亲公司红娘加盟费5万元", text(zone, R.id.contracttitle));
		// The stored application must have type matchmaker, this user, third field 0 and today's
		// date.
		assertTrue(server.store.applications.stream().anyMatch(a -> Arrays.equals(a,
				new String[] { "matchmaker", "wuming", "0", LocalDate.now().toString() })));
		for (int menu : new int[] { R.id.menu5, R.id.menu6, R.id.menu7, R.id.menu8 }) {
			// Reset so that each refusal is read from this menu's own toast and not the previous
			// one.
			ShadowToast.reset();
			click(zone, menu);
			assertEquals("很抱歉，您不是红娘，或者还没有支付加盟费，不能管理嘉宾资料！", ShadowToast.getTextOfLatestToast());
		}
		click(zone, R.id.menu9);
		assertEquals("很抱歉，您不是红娘，或者还没有支付加盟费，不能组织相亲大会！", ShadowToast.getTextOfLatestToast());
		logOut();

		startApp();
		zone = zone("meipo", "123456");
		click(zone, R.id.menu4);
		assertEquals("个人加盟", text(zone, R.id.btnagreetojoin));
		click(zone, R.id.btnagreetojoin);
		// Counts from today to one year after a start 30 days ago, e.g. 335 days when no 29
		// February falls in between. A contract already in force shows these days instead of a new
		// application.
		long left = LocalDate.now().until(LocalDate.now().minusDays(30).plusYears(1), java.time.temporal.ChronoUnit.DAYS);
		// Copied to an effectively final local so the lambda below can capture it.
		MatchMakerActivity z = zone;
		waitFor("the days left", () -> text(z, R.id.contracttitle).equals("您的红娘加盟合同还在有效期内，还剩下 " + left + "天，谢谢您！"));
	}

	@Test
	public void matchmakerRegistersListsExchangesAndBuysGuests() {
		MatchMakerActivity zone = zone("meipo", "123456");
		// menu5 opens registration with the matchmaker's id in the match extra, so the new guest's
		// server record names this matchmaker as its agent.
		RegistActivity regist = started(RegistActivity.class, () -> zone.findViewById(R.id.menu5).performClick());
		assertEquals("meipo", regist.getIntent().getStringExtra("match"));
		type(regist, R.id.userid, "meipoguest1");
		type(regist, R.id.etName, "郑小红");
		type(regist, R.id.etPwd1, "pass77");
		type(regist, R.id.etPwd2, "pass77");
		click(regist, R.id.btnNext);
		waitFor("the guest's account", () -> server.store.user("meipoguest1") != null);
		assertEquals("meipo", server.store.user("meipoguest1").get("agent"));

		AddhahafriendActivity guests = list(zone, R.id.menu6);
		assertEquals("哈•亲加盟红娘的代理嘉宾", text(guests, R.id.fcwr));
		// The guest list holds exactly two rows: a guest that already existed and the one just
		// registered.
		assertEquals(2, AddhahafriendActivity.friendUserList.size());
		row("xiaozhou");
		assertEquals("郑小红", AddhahafriendActivity.friendUserList.get(row("meipoguest1")).getName());

		// The first exchange adds two guests as friends; a second press finds none left to
		// exchange.
		click(zone, R.id.menu7);
		awaitToast("恭喜您，2位嘉宾资料交换申请成功！同时加为好友。");
		assertTrue(server.store.friendsOf("meipo").containsAll(Arrays.asList("pguest1", "pguest2")));
		click(zone, R.id.menu7);
		awaitToast("您暂无嘉宾资料可交换！");

		// menu8 offers a purchase dialog. Its negative button is the personal purchase, which
		// turns the join button into a buy button.
		click(zone, R.id.menu8);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("个人同意购买", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("个人购买", text(zone, R.id.btnagreetojoin));
		click(zone, R.id.btnagreetojoin);
		awaitToast("恭喜您，嘉宾资料购买申请成功！请在3日内支付嘉宾资料费。");
		assertEquals("请通过网银支付哈•亲嘉宾资料费500元", text(zone, R.id.contracttitle));
		// The guest-purchase application is stored with the matchmaker's id and third field 3.
		assertTrue(server.store.applications.stream().anyMatch(a -> a[0].equals("guestbuy") && a[1].equals("meipo") && a[2].equals("3")));
	}

	@Test
	public void clientSeesTheMatchmakersOfTheCityAndAsksOneAsFriendAndTheMatchmakerSeesItsClients() {
		MatchMakerActivity zone = zone("xiaoli", "123456");
		// For a client, net1 lists the matchmakers of the client's city, so every row's living
		// city must match.
		AddhahafriendActivity list = list(zone, R.id.net1);
		assertEquals("哈•亲一对一红娘列表", text(list, R.id.fcwr));
		for (User2 u : AddhahafriendActivity.friendUserList) assertEquals("杭州", u.getlivingCity());
		ListView rows = list.findViewById(R.id.sfriendlist);
		int meipo = row("meipo");
		// A row click asks whether to add that matchmaker as a friend.
		rows.performItemClick(null, meipo, meipo);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否加 梅姐(王梅) 为好友？", shadowOf(ask).getMessage().toString());
		// Dialogs and broadcasts are reset before pressing yes, so the checks below see only what
		// this press produced.
		ShadowAlertDialog.reset();
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The friend request goes out as a broadcast whose data extra holds the request path: M is
		// the client, F the matchmaker and G 1.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
				i -> String.valueOf(i.getStringExtra("data")).contains("/js/ha_addfrnd.php?M=xiaoli&F=meipo&G=1")));
		// the list closes on any reply (ha_addfrnd's result goes back to the zone); none is left in flight
		AddhahafriendActivity asked = list;
		// asked is an effectively final copy for the lambda, since list is reassigned below.
		waitFor("the reply to the request", asked::isFinishing);
		logOut();

		startApp();
		// Cleared so the matchmaker's own list is loaded fresh and not reused from the client's
		// session.
		MyFriendListActivity.matchmakerList.clear();
		// For a matchmaker, the same net1 entry lists its clients instead.
		list = list(zone("meipo", "123456"), R.id.net1);
		assertEquals("哈•亲一对一红娘服务的客户列表", text(list, R.id.fcwr));
		row("xiaoli");
	}

	@Test
	public void clientSignsCommentsAndReadsTheCommentsAndTheProgressOfItsMatchmaker() {
		AddhahafriendActivity list = list(zone("pguest1", "123456"), R.id.net1);
		MatchMakerCommentActivity comment = longPress(list, "meipo", 7, MatchMakerCommentActivity.class);
		// An empty comment is refused at once. A comment before any contract is signed reaches the
		// server and is refused there.
		click(comment, R.id.btnagreetojoin);
		assertEquals("请输入点评内容！", ShadowToast.getTextOfLatestToast());
		type(comment, R.id.comment, "还没签约");
		click(comment, R.id.btnagreetojoin);
		waitFor("the refusal", () -> text(comment, R.id.contracttitle).equals("抱歉，红娘服务点评不成功！请重试。"));
		// the form stays for another try
		assertEquals(View.VISIBLE, comment.findViewById(R.id.comment).getVisibility());

		MatchMakerServiceActivity service = longPress(list, "meipo", 6, MatchMakerServiceActivity.class);
		// The sign button appears only after the contract lookup returns.
		waitFor("the sign button", () -> service.findViewById(R.id.llt_37).getVisibility() == View.VISIBLE);
		click(service, R.id.btnagreetojoin);
		waitFor("the contract", () -> text(service, R.id.contractcont).equals("谢谢您签约哈•亲一对一红娘服务！请在3日内支付红娘服务费。"));
		// The third field of the contract record is its start date, which is today.
		assertEquals(LocalDate.now().toString(), server.store.contract("pguest1", "meipo")[2]);
		// Reopening after signing shows the days left instead of the sign form.
		MatchMakerServiceActivity again = longPress(list, "meipo", 6, MatchMakerServiceActivity.class);
		waitFor("the days left", () -> text(again, R.id.contractcont).startsWith("您的一对一红娘服务合同还在有效期内,还剩下 "));

		MatchMakerCommentActivity second = longPress(list, "meipo", 7, MatchMakerCommentActivity.class);
		// Four stars here reappear below as the average and as the client's own rating.
		click(second, R.id.star4);
		type(second, R.id.comment, "很用心 谢谢");
		// without a network the comment and the query say they failed
		MyStaticVar.IP = SERVER_HOST + ":1";
		click(second, R.id.btnagreetojoin);
		waitFor("the failure", () -> text(second, R.id.contracttitle).equals("抱歉，红娘服务点评不成功！请重试。"));
		MatchMakerCommentQueryActivity none = longPress(list, "meipo", 8, MatchMakerCommentQueryActivity.class);
		waitFor("the failed query", () -> text(none, R.id.contracttitle).equals("抱歉，查询红娘服务点评不成功或暂时没有内容！请重试。"));
		MyStaticVar.IP = SERVER_HOST + ":80";
		click(second, R.id.btnagreetojoin);
		waitFor("the thanks", () -> text(second, R.id.contracttitle).equals("谢谢您的点评！我们会不断改进红娘服务"));

		MatchMakerCommentQueryActivity all = longPress(list, "meipo", 8, MatchMakerCommentQueryActivity.class);
		waitFor("the comments", () -> text(all, R.id.comment).startsWith("红娘：王梅(梅姐)  平均：4星\n\n"));
		assertTrue(text(all, R.id.comment).contains("钱一 ★★★★\n很用心 谢谢\n"));

		// The progress screen shows today as the contract start, from the signing above.
		MatchMakerProgressActivity progress = longPress(list, "meipo", 12, MatchMakerProgressActivity.class);
		waitFor("the progress", () -> text(progress, R.id.comment).contains("合同起始日：" + LocalDate.now()));
		assertTrue(text(progress, R.id.comment).startsWith("红娘：王梅(梅姐)  我的点评：4星"));
	}

	@Test
	public void matchmakerWritesBrowsesAndEditsArrangementsAndBothSidesReadThem() {
		AddhahafriendActivity list = list(zone("meipo", "123456"), R.id.net1);
		for (String plan : new String[] { "周六下午三点 西湖边", "周日上午十点 茶馆" }) {
			// Each pass opens the editor on the client's row and saves one new arrangement.
			MatchMakerDatingActivity write = longPress(list, "xiaoli", 10, MatchMakerDatingActivity.class);
			type(write, R.id.comment, plan);
			click(write, R.id.btnagreetojoin);
			waitFor("the save", () -> text(write, R.id.contracttitle).equals("谢谢您！嘉宾约会安排保存成功"));
		}
		MatchMakerDatingActivity dating = longPress(list, "xiaoli", 10, MatchMakerDatingActivity.class);
		EditText plan = dating.findViewById(R.id.comment);
		// last jumps to the newest record and reports it is the last. next on the last record
		// repeats that toast, and prev on the first reports the first.
		click(dating, R.id.last);
		awaitToast("已经到约会记录的最后一条。");
		waitFor("the last arrangement", () -> plan.getVisibility() == View.VISIBLE && plan.getText().toString().equals("周日上午十点 茶馆"));
		// Reset so that the wait below passes only on a new toast from next.
		ShadowToast.reset();
		click(dating, R.id.next);
		awaitToast("已经到约会记录的最后一条。");
		click(dating, R.id.first);
		waitFor("the first arrangement", () -> plan.getText().toString().equals("周六下午三点 西湖边"));
		click(dating, R.id.prev);
		assertEquals("已经到约会记录的第一条。", ShadowToast.getTextOfLatestToast());
		waitFor("the first again", () -> plan.getVisibility() == View.VISIBLE);

		plan.setText("周六下午四点 西湖边");
		((Spinner) dating.findViewById(R.id.resultSpinner)).setSelection(1);
		click(dating, R.id.btnagreetojoin);
		waitFor("the update", () -> text(dating, R.id.contracttitle).equals("谢谢您！嘉宾约会安排保存成功"));
		// The edit updated the shown record in place, so this client and matchmaker still have two
		// arrangements.
		assertEquals(2, server.store.datings.stream().filter(d -> d[1].equals("xiaoli") && d[2].equals("meipo")).count());

		MatchMakerDatingActivity read = longPress(list, "xiaoli", 11, MatchMakerDatingActivity.class);
		String today = LocalDate.now().toString();
		// Each arrangement reads as date, plan and result, followed by a blank line. The unedited
		// one keeps the default result.
		waitFor("the arrangements", () -> text(read, R.id.dating).equals(today + "\n周六下午四点 西湖边  (双方都满意)\n\n"
				+ today + "\n周日上午十点 茶馆  (约会时间未到)\n\n"));
		// a personal matchmaker (usertype 4) reads the client's progress under the client's name
		MatchMakerProgressActivity progress = longPress(list, "xiaoli", 9, MatchMakerProgressActivity.class);
		// The fixture contract started ten days ago and runs three months.
		waitFor("the progress", () -> text(progress, R.id.comment).startsWith("客户：李小丽(丽丽)  平均点评：0星\n\n合同起始日："
				+ LocalDate.now().minusDays(10) + "\n合同期限：三个月，还剩下："));
		logOut();

		startApp();
		MyFriendListActivity.matchmakerList.clear();
		list = list(zone("xiaoli", "123456"), R.id.net1);
		// The client reaches the same arrangements through item 13 on the matchmaker's row.
		MatchMakerDatingActivity mine = longPress(list, "meipo", 13, MatchMakerDatingActivity.class);
		assertEquals("\n红娘：王梅(梅姐)\n", text(mine, R.id.contractcont));
		waitFor("my arrangements", () -> text(mine, R.id.dating).contains("周六下午四点 西湖边  (双方都满意)"));
	}

	@Test
	public void ticketScreenShowsThePartyOfMyCityItsDetailsReadOnlyAndGrantsNoTicketUnpaid() throws Exception {
		MatchMakerActivity zone = zone("xiaoli", "123456");
		// net2 opens the ticket screen for the party planned in the user's city, and the screen
		// then downloads that party's logo into the photo folder.
		DatingTicketActivity ticket = started(DatingTicketActivity.class, () -> zone.findViewById(R.id.net2).performClick());
		waitFor("the party", () -> text(ticket, R.id.datingcont).startsWith("杭州杭州相亲大会\n日期：2030-05-01\n时间：14:00"));
		assertTrue(text(ticket, R.id.datingcont).endsWith("票价：30元\n参加人数：200人\n持有门票：没有"));
		File logo = new File(MyStaticVar.PHOTO_SDCARDPATH, "party1.png");
		// Both the saved file and the bitmap in the image view are awaited, as the download and
		// the image update finish after the text.
		waitFor("the logo", () -> logo.length() > 0 && ((android.widget.ImageView) ticket.findViewById(R.id.datinglogo))
				.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

		// Context item 0 opens the party details with show 1, which shows the fields read-only and
		// hides the sign area.
		DatingPartyActivity party = started(DatingPartyActivity.class, () -> ticket.onContextItemSelected(new RoboMenuItem(0)));
		assertEquals("1", party.getIntent().getStringExtra("show"));
		waitFor("the details", () -> text(party, R.id.xqvn).equals("西湖会馆"));
		assertEquals("杭州相亲大会", text(party, R.id.etdatingpartyname));
		assertEquals("杭州", ((Spinner) party.findViewById(R.id.xqcsSpinner)).getSelectedItem());
		assertEquals("meipo@example.com", text(party, R.id.lxyx));
		assertEquals(View.GONE, party.findViewById(R.id.llt_37).getVisibility());
		assertFalse(party.findViewById(R.id.etdatingpartyname).isFocusable());

		File apk = new File(MyStaticVar.SDCARDPATH + "/honeyAB.apk");
		// The earlier file is deleted so that the length check below proves a fresh download.
		apk.delete();
		// Item 1 pays for the ticket. At this price the screen downloads the bank version instead,
		// and no ticket is recorded.
		ticket.onContextItemSelected(new RoboMenuItem(1));
		assertEquals("您现在使用的是移动版，只能完成30元以下的微支付，正在为您在后台下载网银版honeyAB.apk，存放在honey目录下！",
				ShadowToast.getTextOfLatestToast());
		awaitToast("网银版honeyAB.apk已经下载完毕，存放在honey目录下，由于程序包的签名不同，请卸载现有哈亲相亲app，再安装网银版完成30元以上的支付！");
		assertTrue(apk.length() > 0);
		assertNull(server.store.user("xiaoli").get("ticket"));
		logOut();

		startApp();
		// Emptied again after the restart so the ticket screen holds no party left from the
		// previous user.
		MyStaticVar.DatingParty = "";
		MatchMakerActivity elsewhere = zone("wuming", "123456");
		started(DatingTicketActivity.class, () -> elsewhere.findViewById(R.id.net2).performClick());
		awaitToast("你所在城市暂时没有组织相亲大会的计划，请稍后再试试。");

		// a logo download that the network breaks off leaves no part of the file
		MyStaticVar.DatingParty = "夏日相亲会<>2030-07-01<>14:00<>北京<>普通<>30<>100<>cutlogo.png<>meipo<>中国<>北京<>"
				+ "会馆<>路<>地铁<>0<>0<>王<>1<>a@b.c<>0";
		Thread cut = ProfileTest.breakOff();
		started(DatingTicketActivity.class, () -> elsewhere.findViewById(R.id.net2).performClick());
		cut.join();
		// Waits for the ticket screen's DownloadThread to end before checking that no partial file
		// was kept.
		waitFor("the download", () -> threads("com.elmelin.DatingTicketActivity$DownloadThread") == 0);
		assertFalse(new File(MyStaticVar.PHOTO_SDCARDPATH, "cutlogo.png").exists());
	}

	@Test
	public void matchmakerOrganisesAPartyWithALogoThatTheTicketScreenThenShows() throws Exception {
		MatchMakerActivity zone = zone("hongniang", "abc123");
		// menu9 opens the party form with show 0. It is an editable, empty form once its loading
		// dialog closes.
		DatingPartyActivity party = started(DatingPartyActivity.class, () -> zone.findViewById(R.id.menu9).performClick());
		assertEquals("0", party.getIntent().getStringExtra("show"));
		waitFor("the empty form", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(party, R.id.etdatingpartyname));
		type(party, R.id.etdatingpartyname, "秋季相亲会");
		type(party, R.id.etdatingpartydate, "2031-10-01");
		type(party, R.id.datingpartytime, "15:00");
		type(party, R.id.xqpj, "50");
		type(party, R.id.xqsl, "120");
		type(party, R.id.xqvn, "岭南会馆");
		Spinner city = party.findViewById(R.id.xqcsSpinner);
		for (int i = 0; i < city.getCount(); i++) if (city.getItemAtPosition(i).equals("广州")) city.setSelection(i);

		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Uri picked = Uri.parse("content://media/external/images/1");
		// Registering the stream lets the content resolver open the picked uri. The
		// ACTION_GET_CONTENT request sent by llt_01 is then answered with it, and those bytes must
		// come back unchanged from the server after saving.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
		click(party, R.id.llt_01);
		Intent pick = shadowOf(party).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(party).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		click(party, R.id.btnReg);
		awaitToast("相亲大会资料保存成功！");
		Map<String, String> hongniang = server.store.user("hongniang");
		// The stored party joins its fields with !Q and names the logo after the user.
		assertTrue(hongniang.get("party").startsWith("秋季相亲会!Q2031-10-01!Q15:00!Q广州!Q普通!Q50!Q120!Qhongniang_party.jpg!Q中国!Q"));
		assertTrue(Arrays.equals(png, new URL("http://" + MyStaticVar.IP + "/js/message_picture/photo/hongniang_party.jpg")
				.openStream().readAllBytes()));

		DatingTicketActivity ticket = started(DatingTicketActivity.class, () -> zone.findViewById(R.id.net2).performClick());
		waitFor("the new party", () -> text(ticket, R.id.datingcont).startsWith("广州秋季相亲会\n日期：2031-10-01"));

		// The same form is saved again with a date that is not a date, and the save must be
		// refused.
		type(party, R.id.etdatingpartydate, "下个月");
		click(party, R.id.btnReg);
		awaitToast("抱歉，相亲大会资料保存不成功！请检查名称、日期和城市。");
	}
}
