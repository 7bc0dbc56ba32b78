/*
 * Tests of the home tab (tab 2) and the profile screens opened from it and from the lists. Each
 * test logs in through HostTest.openHost, clicks to a screen, takes the recorded start intent,
 * builds the activity from it with Robolectric, types values and saves. Results are checked in
 * three places: the server store, the static session user MyStaticSession.myUser, and the home
 * panels after switching tabs away and back. Static flags in MyStaticVar steer device size, style
 * and network; home resets the style flags, and the spinner property is set before and cleared
 * after every test.
 */
package com.elmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import entity.User2;

/** The home tab and the profile screens it and the lists open (issue 10), against the stand-in server. */
public class ProfileTest extends AppTest {
	/**
	 * Spinners select as on a device (the listener runs at the next layout): MarryConditionActivity's
	 * listeners select again from inside the first callback, which Robolectric's default would recurse.
	 */
	@Before
	public void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void defaultSpinners() {
		// Cleared so other test classes get Robolectric's default spinner selection.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	static void idle() {
		// Runs everything posted to the main looper, such as dialog clicks and posted UI updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen the app started (a tab child starts through its parent). */
	static Intent started(Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so successive calls walk the
		// starts in order; a wrong class fails with both names.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A small JPEG as the camera or the gallery leaves it. */
	static void picture(String file, int color) throws IOException {
		// A 40 by 30 bitmap of one color, written as a JPEG of quality 90.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** A file the server serves, or null when it answers 404. */
	static byte[] fetch(String path) throws IOException {
		// Plain GET against MyStaticVar.IP, the host and port the app also uses; any status other
		// than 200 gives null.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + MyStaticVar.IP + path).openConnection();
		if (c.getResponseCode() != 200) return null;
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Points the app at a server whose one download breaks off after a few bytes; join the thread to wait for it. */
	static Thread breakOff() throws IOException {
		// Port 0 takes a free port, and the app is pointed at it, so the app's next request comes
		// here; the backlog of 1 serves that one connection.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(SERVER_HOST));
		MyStaticVar.IP = SERVER_HOST + ":" + server.getLocalPort();
		Thread t = new Thread(() -> {
			try (ServerSocket s = server; Socket c = s.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(c.getInputStream()));
				// Reads the request headers up to the blank line before answering.
				for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
				}
				// Declares a chunked body and sends one 6-byte chunk but no closing zero-size
				// chunk; closing the socket then leaves the client with a cut-off body.
				c.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n6\r\n#!AMR\n\r\n".getBytes());
			} catch (IOException e) {
				// The Runnable cannot throw checked exceptions, so I/O errors are wrapped.
				throw new UncheckedIOException(e);
			}
		});
		t.start();
		return t;
	}

	/** A horizontal swipe from x1 to x2 (vertical from y1 to y2). */
	static MotionEvent at(float x, float y, int action) {
		// The time fields are 0; tests pass a DOWN and an UP event made with this to onFling.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	static void back(Activity a) {
		// Goes through dispatchKeyEvent, the full key handling of the activity, not just its
		// onKeyDown.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The index of a user in a list, by id. */
	static int indexOf(java.util.List<User2> list, String id) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getId().equals(id)) return i;
		// -1 when no user has the id, which lets tests assert a removal.
		return -1;
	}

	/** Logs in, waits for ha_grd (the grade in the header) and shows the home tab. */
	static Activity home(String account) {
		// as Honey sets it on a device of API 14 or later (below, a style switch asks to restart)
		MyStaticVar.SDKint = 35;
		MyStaticVar.simple = false;
		HostActivity host = HostTest.openHost(account, "123456");
		// the login screen picks its "young" look at random; the home tab starts in the standard style
		MyStaticVar.young = false;
		HostActivity.mTabHost.setCurrentTab(2);
		// Lets the home tab finish its start-up work before tests read it.
		idle();
		return HostTest.tab(host, 2);
	}

	@Test
	public void homeTabShowsMyFourPanelsAndItsStyleSwitchRestylesTheOtherTabs() {
		Activity home = home("zhouqiang");
		assertEquals("周强", text(home, R.id.y_name));
		assertEquals("1990-01-01", text(home, R.id.y_birthday));
		assertEquals("跑步", text(home, R.id.y_hobby));
		assertEquals("量入为出", text(home, R.id.y_jzg4));
		assertEquals("建设银行", text(home, R.id.y_bankname));
		assertEquals("100元", text(home, R.id.y_gradein));
		assertEquals("50元", text(home, R.id.y_payedin));
		assertEquals("190元", text(home, R.id.y_unpayed));
		assertEquals("70", text(home, R.id.y_hidarling));
		assertEquals("有房无车", text(home, R.id.y_carhouse4));

		Activity host = home.getParent();
		File simple = new File(Environment.getExternalStorageDirectory(), "Honey/simple");
		// The switch also creates a marker file on external storage, removes the top bar of the
		// host and recolors the friend tab's title.
		home.findViewById(R.id.style1).performClick();
		idle();
		assertTrue(MyStaticVar.simple);
		assertTrue(simple.exists());
		assertTrue(text(home, R.id.hatitle1).startsWith("我的主页(2级) A"));
		assertEquals(View.GONE, host.findViewById(R.id.top1).getVisibility());
		Activity friends = HostTest.tab((HostActivity) host, 0);
		assertEquals(0xff049ec4, ((TextView) friends.findViewById(R.id.hatitle)).getCurrentTextColor());

		HostActivity.mTabHost.setCurrentTab(2);
		home.findViewById(R.id.style1).performClick();
		idle();
		assertFalse(MyStaticVar.simple);
		// Switching back deletes the marker file and restores the plain title and the top bar.
		assertFalse(simple.exists());
		assertEquals("我的主页", text(home, R.id.hatitle1));
		assertEquals(View.VISIBLE, host.findViewById(R.id.top1).getVisibility());
	}

	@Test
	public void basicDataEditorSavesEveryFieldWithTheUploadedPhoto() throws Exception {
		Activity home = home("sunli");
		home.findViewById(R.id.personalData).performClick();
		Intent open = started(EditDataActivity.class);
		// An empty "add" extra opens the editor on the logged-in user's own data.
		assertEquals("", open.getStringExtra("add"));
		EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class, open).setup().get();
		assertEquals("孙丽", text(edit, R.id.etName));
		assertEquals("172", text(edit, R.id.yhsgSpinner));

		edit.findViewById(R.id.Myphoto).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent capture = started(PhotoCaptureActivity.class);
		String name = capture.getStringExtra("imageName");
		// Two JPEGs as the capture screen leaves them: the plain name, and the same name prefixed
		// with the account id, which is the one uploaded.
		picture(MyStaticVar.PHOTO_SDCARDPATH + name, 0xff3366cc);
		picture(MyStaticVar.PHOTO_SDCARDPATH + "sunli_" + name, 0xff99ccff);
		// Result code 1 from the capture screen starts the upload, confirmed by the toast; the
		// server then serves the same length and a thumbnail.
		shadowOf(edit).receiveResult(capture, 1, capture);
		waitFor("the upload", () -> "照片已上传，保存后生效！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(new File(MyStaticVar.PHOTO_SDCARDPATH + "sunli_" + name).length(),
				fetch("/js/message_picture/photo/sunli_" + name).length);
		assertNotNull(fetch("/js/message_picture/photo/thm/thumbsunli_" + name));

		type(edit, R.id.etNickname, "小丽");
		type(edit, R.id.etName, "孙美丽");
		type(edit, R.id.yhsgSpinner, "166");
		type(edit, R.id.yhtzSpinner, "52");
		type(edit, R.id.jzcsSpinner, "温州");
		type(edit, R.id.etPhone, "13911112222");
		type(edit, R.id.etID, "33010019920620002X");
		((RadioButton) edit.findViewById(R.id.abx)).setChecked(true);
		((Spinner) edit.findViewById(R.id.lxjlSpinner)).setSelection(1);
		((Spinner) edit.findViewById(R.id.marrital_status)).setSelection(1);
		edit.findViewById(R.id.image_button).performClick();
		edit.findViewById(R.id.yhsr).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months here start at 0, so 2 is March: the stored birthday is 1993-03-25 and the star
		// sign is computed for month 3, day 25.
		date.updateDate(1993, 2, 25);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(new FindImage().getAstro(3, 25), text(edit, R.id.star));
		assertEquals("属" + new FindImage().getPet(1993), text(edit, R.id.pet));
		edit.findViewById(R.id.btnReg).performClick();
		waitFor("the save", edit::isFinishing);

		java.util.Map<String, String> u = server.store.user("sunli");
		// The saved fields joined in one order, so one assertion shows every value; the radio and
		// spinner choices are stored as their texts.
		assertEquals("小丽 孙美丽 女 离异 1993-03-25 AB型 img/6.png sunli_" + name + " 166 52 温州 13911112222 33010019920620002X 有",
				String.join(" ", u.get("nickname"), u.get("name"), u.get("sex"), u.get("marital"), u.get("birthday"),
						u.get("bloodtype"), u.get("icon"), u.get("photo"), u.get("height"), u.get("weight"),
						u.get("city"), u.get("phone"), u.get("idcard"), u.get("overseas")));
		// The session user is updated in place along with the server.
		assertEquals("孙美丽", MyStaticSession.myUser.getName());
		assertEquals("sunli_" + name, MyStaticSession.myUser.getUserphotopath());
		assertEquals(new FindImage().getAstro(3, 25), MyStaticSession.myUser.getstar());
		// the home tab shows the saved data when it is shown again
		HostActivity.mTabHost.setCurrentTab(0);
		HostActivity.mTabHost.setCurrentTab(2);
		idle();
		assertEquals("孙美丽", text(home, R.id.y_name));
		assertEquals("166", text(home, R.id.y_height));
	}

	@Test
	public void secondaryDataEditorSavesEveryFieldWithTheRecordedVoice() throws Exception {
		Activity home = home("wuhao");
		home.findViewById(R.id.secondData).performClick();
		SecondDataActivity second = Robolectric.buildActivity(SecondDataActivity.class, started(SecondDataActivity.class))
				.setup().get();
		assertEquals("吴昊", text(second, R.id.mynickname));
		assertEquals("跑步", text(second, R.id.xqah));

		second.findViewById(R.id.yhsx).performClick();
		Intent record = started(AudioCaptureActivity.class);
		// The recording path is the record folder plus the account id and ".amr".
		assertEquals(MyStaticVar.RECORD_SDCARDPATH + "wuhao.amr", record.getStringExtra("flname"));
		// closed while recording (e.g. turned): the microphone is freed
		ActivityController<AudioCaptureActivity> recorder = Robolectric.buildActivity(AudioCaptureActivity.class, record).setup();
		// The recorder is read from the activity's private field before the lifecycle ends, so its
		// state can be checked after destroy.
		MediaRecorder mic = ReflectionHelpers.getField(recorder.get(), "mr");
		recorder.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
		// Writes what a recording leaves, then returns result code 1, which uploads it; the server
		// must serve exactly these bytes.
		java.nio.file.Files.write(new File(record.getStringExtra("flname")).toPath(), "#!AMR\n吴昊的声音".getBytes("UTF-8"));
		shadowOf(second).receiveResult(record, 1, record);
		waitFor("the upload", () -> "特色声音已上传，保存后生效！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("#!AMR\n吴昊的声音", new String(fetch("/js/message_picture/voice/wuhao.amr"), "UTF-8"));

		type(second, R.id.xqah, "登山 摄影");
		// words of other endpoints in what the user typed (marry) route the reply nowhere else
		type(second, R.id.aqgy, "will you marry me");
		((Spinner) second.findViewById(R.id.yhxlspinner)).setSelection(5);
		type(second, R.id.gzyxSpinner, "15000");
		((Spinner) second.findViewById(R.id.carhouseSpinner)).setSelection(3);
		type(second, R.id.jzg1Spinner, "事业为重");
		type(second, R.id.ljhqqdSpinner, "应用市场");
		second.findViewById(R.id.btnReg).performClick();
		waitFor("the save", second::isFinishing);

		java.util.Map<String, String> u = server.store.user("wuhao");
		assertEquals("登山 摄影 will you marry me 硕士 15000 有房有车 事业为重 应用市场 wuhao.amr", String.join(" ", u.get("hobby"),
				u.get("lovesaying"), u.get("degree"), u.get("salary"), u.get("carhouse"), u.get("jzg1"), u.get("ljhqqd"),
				u.get("voice")));
		assertEquals("登山 摄影", MyStaticSession.myUser.gethobby());
		// The salary typed as text is kept as the int 15000.
		assertEquals(15000, MyStaticSession.myUser.getsalary());
		HostActivity.mTabHost.setCurrentTab(0);
		HostActivity.mTabHost.setCurrentTab(2);
		idle();
		assertEquals("will you marry me", text(home, R.id.y_lovesaying));
	}

	@Test
	public void aVoiceThatCannotBePlayedBeforeAnyChatWasOpenedLeavesTheEditorAsItIs() throws Exception {
		Activity home = home("wuhao");
		home.findViewById(R.id.secondData).performClick();
		SecondDataActivity second = Robolectric.buildActivity(SecondDataActivity.class, started(SecondDataActivity.class))
				.setup().get();
		String voice = MyStaticVar.RECORD_SDCARDPATH + "wuhao.amr";
		// The file holds only the AMR header, and the media player shadow throws an IOException
		// when given this path.
		new File(MyStaticVar.RECORD_SDCARDPATH).mkdirs();
		java.nio.file.Files.write(new File(voice).toPath(), "#!AMR\n".getBytes("UTF-8"));
		ShadowMediaPlayer.addException(DataSource.toDataSource(voice), new IOException("a voice it can't play"));
		// no chat opened since the start
		MyFriendListActivity.mra = null;
		second.findViewById(R.id.yhsxPlay).performClick();
		// The failed playback must neither finish nor crash the editor, even with no chat ever
		// opened.
		assertFalse(second.isFinishing());
	}

	@Test
	public void incompleteDataDialogsAndAMatchmakerOpenTheEditorsForWhomeverTheyConcern() {
		// zhengjie lacks photo and phone: leaving the conditions asks for the basic data first
		Activity home = home("zhengjie");
		home.findViewById(R.id.addfriend1).performClick();
		Intent cond = started(MarryConditionActivity.class);
		// Result code 1 from the conditions screen starts the completeness checks, which show
		// their dialog once the home tab resumes.
		shadowOf(home).receiveResult(cond, 1, cond);
		// the home tab resumes after the result, as on a device
		HostTest.opened.pause().resume();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请补齐基本资料", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("尤其缺少照片"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent add = started(EditDataActivity.class);
		// "1" opens the editor in completing mode, with the account's own user object as an extra.
		assertEquals("1", add.getStringExtra("add"));
		assertEquals("zhengjie", ((User2) add.getSerializableExtra("user")).getId());
		EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class, add).setup().get();
		assertEquals("请补齐基本资料，长按哈哈脸上传自己的照片！", ShadowToast.getTextOfLatestToast());
		// a height out of range is refused and nothing is sent
		type(edit, R.id.yhsgSpinner, "120");
		type(edit, R.id.etPhone, "13900000011");
		edit.findViewById(R.id.btnReg).performClick();
		// Heights outside 140 to 240 cm are refused before any request, so the stored phone stays
		// empty.
		assertEquals("身高应在140-240厘米之间！", ShadowToast.getTextOfLatestToast());
		assertEquals("", server.store.user("zhengjie").get("phone"));
		// saved: back from the editor, the home tab shows it
		type(edit, R.id.yhsgSpinner, "170");
		edit.findViewById(R.id.btnReg).performClick();
		waitFor("the basic save", edit::isFinishing);
		HostTest.opened.pause().resume();
		assertEquals("13900000011", text(home, R.id.y_phone));
		// Tears down the host and starts the app afresh before the next account logs in.
		HostTest.opened.pause().stop().destroy();

		// fengyu has her basic data but no voice: the secondary dialog comes next
		startApp();
		home = home("fengyu");
		home.findViewById(R.id.marryData).performClick();
		cond = started(MarryConditionActivity.class);
		shadowOf(home).receiveResult(cond, 1, cond);
		HostTest.opened.pause().resume();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请补齐辅助资料", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent fill = started(SecondDataActivity.class);
		assertEquals("1", fill.getStringExtra("add"));
		SecondDataActivity added = Robolectric.buildActivity(SecondDataActivity.class, fill).setup().get();
		type(added, R.id.xqah, "游泳");
		added.findViewById(R.id.btnReg).performClick();
		waitFor("the secondary save", added::isFinishing);
		HostTest.opened.pause().resume();
		assertEquals("游泳", text(home, R.id.y_hobby));
		HostTest.opened.pause().stop().destroy();

		// hongniang edits her guest luoyi (search "102", menu 编辑基本资料 / 编辑辅助资料)
		startApp();
		HostTest.openHost("hongniang", "abc123");
		User2 guest = new User2();
		guest.setId("luoyi");
		guest.setName("罗怡");
		guest.setSex("女");
		guest.setIconPath("img/2.png");
		guest.setheight(160);
		guest.setweight(48);
		// The guest is set as MyStaticVar.myFriend and passed in the intents, so both editors save
		// the guest's row and not the logged-in user's.
		MyStaticVar.myFriend = guest;
		Intent item3 = new Intent().putExtra("add", "").putExtra("user", guest);
		edit = Robolectric.buildActivity(EditDataActivity.class, item3).setup().get();
		type(edit, R.id.etNickname, "小怡");
		type(edit, R.id.yhsgSpinner, "162");
		edit.findViewById(R.id.btnReg).performClick();
		// A copy of edit for the lambda, since edit is reassigned above and a lambda needs an
		// effectively final variable.
		EditDataActivity guestEdit = edit;
		waitFor("the guest's save", guestEdit::isFinishing);
		Intent item4 = new Intent().putExtra("add", "").putExtra("user", guest);
		SecondDataActivity second = Robolectric.buildActivity(SecondDataActivity.class, item4).setup().get();
		type(second, R.id.xqah, "插花");
		second.findViewById(R.id.btnReg).performClick();
		waitFor("the guest's second save", second::isFinishing);
		assertEquals("小怡 162 插花", server.store.user("luoyi").get("nickname") + " "
				+ server.store.user("luoyi").get("height") + " " + server.store.user("luoyi").get("hobby"));
		// The guest object is updated in place, while the session user and her own row are left as
		// they were.
		assertEquals("插花", guest.gethobby());
		assertEquals("hongniang", MyStaticSession.myUser.getId());
		assertFalse("小怡".equals(server.store.user("hongniang").get("nickname")));
	}

	@Test
	public void aFriendsProfilePagesShowPhotoVoiceAndConditionsAndFlingFromOneToTheNext() throws Exception {
		String pic = MyStaticVar.PHOTO_SDCARDPATH + "upload.jpg";
		picture(pic, 0xffcc3366);
		// Uploads the friend's photo and voice straight to the paths her profile pages download
		// from.
		assertTrue(EditDataActivity.upload("photo/meimei1.jpg", pic));
		String amr = MyStaticVar.SDCARDPATH + "/upload.amr";
		java.nio.file.Files.write(new File(amr).toPath(), "#!AMR\n梅梅".getBytes("UTF-8"));
		assertTrue(EditDataActivity.upload("voice/meimei.amr", amr));
		// Turns on downloading of the friend's files from the server.
		MyStaticVar.download_webfile = true;
		MyStaticSession.myVoice = 5;

		HostActivity host = HostTest.openHost("qinfeng", "123456");
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok);
		int meimei = indexOf(MyFriendListActivity.myfriend_list, "meimei");
		// Context item 1 with the friend's list position as menu info opens her profile page;
		// RoboMenuItem is subclassed only to supply that info.
		HostTest.tab(host, 0).onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, meimei, 0);
			}
		});
		ShowDataActivity show = Robolectric.buildActivity(ShowDataActivity.class, started(ShowDataActivity.class))
				.setup().get();
		assertEquals("小梅", text(show, R.id.etNickname));
		assertTrue(((RadioButton) show.findViewById(R.id.woman)).isChecked());
		// The local copy drops the dot of the server name: photo/meimei1.jpg is saved as
		// meimei1jpg; complete once its length equals the uploaded file.
		String local = MyStaticVar.PHOTO_SDCARDPATH + "meimei1jpg";
		waitFor("the photo", () -> new File(local).length() == new File(pic).length());
		// Clicks until a start is recorded; peekNextStartedActivity leaves the intent for started
		// to take.
		waitFor("the zoom", () -> {
			show.findViewById(R.id.photo_button).performClick();
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		Intent zoom = started(ImageZoomActivity.class);
		assertEquals(local, zoom.getStringExtra("photoName"));
		// the photo fills the screen's width
		ImageView zoomed = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get().findViewById(R.id.image_zoom);
		// The zoomed bitmap is scaled to the full screen width.
		assertEquals(MyStaticVar.screenWidthpx, ((BitmapDrawable) zoomed.getDrawable()).getBitmap().getWidth());

		// A leftward fling, from x 400 to 150 at -900, opens the second page; on that page a
		// rightward fling opens the conditions.
		show.onFling(at(400, 300, MotionEvent.ACTION_DOWN), at(150, 310, MotionEvent.ACTION_UP), -900, 0);
		Intent page2 = started(ShowSecondDataActivity.class);
		String voice = MyStaticVar.RECORD_SDCARDPATH + "meimei.amr";
		// A 4000 ms voice is shown as 5" once its file has downloaded.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(4000, 0));
		ShowSecondDataActivity second = Robolectric.buildActivity(ShowSecondDataActivity.class, page2).setup().get();
		waitFor("the voice", () -> "5\"".equals(text(second, R.id.vc_dura)));
		assertEquals("#!AMR\n梅梅", new String(java.nio.file.Files.readAllBytes(new File(voice).toPath()), "UTF-8"));
		second.findViewById(R.id.yhsxPlay).performClick();
		assertFalse("该好友未上传特色录音！".equals(ShadowToast.getTextOfLatestToast()));

		second.onFling(at(150, 300, MotionEvent.ACTION_DOWN), at(400, 290, MotionEvent.ACTION_UP), 900, 0);
		Intent page3 = started(MarryConditionActivity.class);
		assertEquals("1", page3.getStringExtra("show"));
		// "1" makes the form read-only: no save button and no focusable fields; a left fling
		// returns to the same friend's first page.
		MarryConditionActivity cond = Robolectric.buildActivity(MarryConditionActivity.class, page3).setup().get();
		assertEquals("65", text(cond, R.id.etHidarling));
		assertEquals("硕士", ((Spinner) cond.findViewById(R.id.yhxlSpinner)).getSelectedItem());
		assertEquals(View.GONE, cond.findViewById(R.id.btnReg).getVisibility());
		assertFalse(cond.findViewById(R.id.etHidarling).isFocusable());
		cond.onFling(at(400, 300, MotionEvent.ACTION_DOWN), at(150, 300, MotionEvent.ACTION_UP), -900, 0);
		assertEquals("meimei", ((User2) started(ShowDataActivity.class).getSerializableExtra("user")).getId());
	}

	@Test
	public void marriageConditionsLoadSaveAndLeavingRunsTheChecksThenTheConditionSearch() {
		Activity home = home("chenjing");
		home.findViewById(R.id.marryData).performClick();
		Intent open = started(MarryConditionActivity.class);
		assertEquals("0", open.getStringExtra("show"));
		MarryConditionActivity cond = Robolectric.buildActivity(MarryConditionActivity.class, open).setup().get();
		// This toast means the account has no conditions stored yet.
		waitFor("the load", () -> "征婚条件还未设定！".equals(ShadowToast.getTextOfLatestToast()));
		type(cond, R.id.etHidarling, "75");
		type(cond, R.id.etBeauty, "65");
		type(cond, R.id.yhnl, "30");
		type(cond, R.id.yhsgSpinner, "175");
		type(cond, R.id.yhtzSpinner, "70");
		type(cond, R.id.lacsSpinner, "1");
		type(cond, R.id.gzyxSpinner, "8000");
		((Spinner) cond.findViewById(R.id.yhxlSpinner)).setSelection(4);
		((Spinner) cond.findViewById(R.id.carhouseSpinner)).setSelection(3);
		idle();
		cond.findViewById(R.id.btnReg).performClick();
		waitFor("the save", cond::isFinishing);
		String saved = server.store.user("chenjing").get("marrycond");
		// The form's fields are joined by "!Q" in order; only the start and end are checked here.
		assertTrue(saved, saved.startsWith("75!Q65!Q30!Q175!Q70!Q中国!Q"));
		assertTrue(saved, saved.endsWith("!Q1!Q本科!Q8000!Q有房有车!Q无"));
		assertEquals(saved, MyStaticSession.myUser.getmarrycond());
		assertEquals(1, shadowOf(cond).getResultCode());

		// chenjing's data is complete: the checks pass and the condition search starts
		shadowOf(home).receiveResult(open, 1, open);
		// With complete data the checks pass and the condition search starts with search code
		// "101".
		assertEquals("101", started(AddhahafriendActivity.class).getStringExtra("search"));
		// the home panel shows the new conditions
		HostActivity.mTabHost.setCurrentTab(0);
		HostActivity.mTabHost.setCurrentTab(2);
		idle();
		assertEquals("75", text(home, R.id.y_hidarling));
	}

	@Test
	public void photosAreSizedForTheDeviceAndAVoiceCutOffByTheNetworkIsNotKept() throws Exception {
		// my photo on the home tab takes the box of Android 4.4 and later
		picture(MyStaticVar.PHOTO_SDCARDPATH + "fengyu1jpg", 0xff3366cc);
		// The photo box height is 152 × 2 × 1.3 = 395.2, truncated to 395 px.
		assertEquals((int) (152 * 2 * 1.3), home("fengyu").findViewById(R.id.y_photo).getLayoutParams().height);

		// a friend's photo of 500 KB or more is decoded at a quarter of its size
		String big = MyStaticVar.PHOTO_SDCARDPATH + "bigjpg";
		picture(big, 0xffcc3366);
		try (FileOutputStream pad = new FileOutputStream(big, true)) {
			// 500 KB of zeros after the JPEG push the file over the limit, so it is decoded at a
			// quarter: 40 px wide becomes 10.
			pad.write(new byte[500 * 1024]);
		}
		User2 friend = new User2();
		friend.setId("lingling");
		friend.setUserphotopath("big.jpg");
		ShowDataActivity show = Robolectric.buildActivity(ShowDataActivity.class, new Intent().putExtra("user", friend)).setup().get();
		assertEquals(10, ((BitmapDrawable) ((ImageView) show.findViewById(R.id.photo_button)).getDrawable()).getBitmap().getWidth());

		// her voice, cut off by the network, is not kept as if whole
		Thread cut = breakOff();
		Robolectric.buildActivity(ShowSecondDataActivity.class, new Intent().putExtra("user", friend)).setup();
		cut.join();
		// The file is checked only once the download thread is gone, so it cannot appear
		// afterwards.
		waitFor("the download", () -> threads("com.elmelin.ShowSecondDataActivity$DownloadThread") == 0);
		assertFalse(new File(MyStaticVar.RECORD_SDCARDPATH + "lingling.amr").exists());
	}

	@Test
	public void bankDataSavesNameBankAccountAndThePaymemChoice() {
		Activity home = home("hexin");
		home.findViewById(R.id.bankData).performClick();
		BankDataActivity bank = Robolectric.buildActivity(BankDataActivity.class, started(BankDataActivity.class))
				.setup().get();
		android.widget.CheckBox paymem = bank.findViewById(R.id.paymem1);
		assertTrue(paymem.isChecked());
		assertEquals("农业银行", text(bank, R.id.bankname1));
		type(bank, R.id.bankname1, "招商银行");
		// Spaces in the account are stored as commas: "6225 8800 1234" becomes "6225,8800,1234".
		type(bank, R.id.bankacc1, "6225 8800 1234");
		paymem.setChecked(false);
		bank.findViewById(R.id.btnReg).performClick();
		waitFor("the save", bank::isFinishing);
		assertEquals("恭喜您，你的银行资料更新成功！", ShadowToast.getTextOfLatestToast());
		java.util.Map<String, String> u = server.store.user("hexin");
		assertEquals("何欣 招商银行 6225,8800,1234 0",
				String.join(" ", u.get("name"), u.get("bankName"), u.get("bankAccount"), u.get("paymem")));
		// Unchecking the box stores paymem as 0 on the server and in the session user.
		assertEquals(0, MyStaticSession.myUser.getpaymem());
		HostActivity.mTabHost.setCurrentTab(0);
		HostActivity.mTabHost.setCurrentTab(2);
		idle();
		assertEquals("招商银行", text(home, R.id.y_bankname));
	}

	@Test
	public void bigPhotosOfFriendsAndOfASearchAreBrowsedRemovedAndMarkedAndBackTellsTheServer() {
		HostActivity host = HostTest.openHost("qinfeng", "123456");
		waitFor("the friend list", () -> MyStaticVar.friendlist_ok);
		MyFriendListActivity friends = (MyFriendListActivity) HostTest.tab(host, 0);
		// A left fling on the friend list opens the big photos at a start index; the counter shows
		// index + 1 of the 3 friends.
		friends.onFling(at(500, 300, MotionEvent.ACTION_DOWN), at(200, 300, MotionEvent.ACTION_UP), -900, 0);
		Intent open = started(BigPhotoCheckActivity.class);
		BigPhotoCheckActivity big = Robolectric.buildActivity(BigPhotoCheckActivity.class, open).setup().get();
		int i = open.getIntExtra("index", 0);
		User2 first = MyFriendListActivity.myfriend_list.get(i);
		assertTrue(text(big, R.id.usertext).startsWith(first.getName() + " 女 " + first.getNickname()));
		assertTrue(text(big, R.id.f_num).startsWith((i + 1) + "/3"));
		big.findViewById(R.id.swipe).performClick();
		assertEquals(View.GONE, big.findViewById(R.id.swipe).getVisibility());

		// left: remove the first; right: 有眼缘 to the one shown next; down: the next one
		big.onFling(at(500, 300, MotionEvent.ACTION_DOWN), at(200, 300, MotionEvent.ACTION_UP), -900, 0);
		assertEquals(-1, indexOf(MyFriendListActivity.myfriend_list, first.getId()));
		String shown = text(big, R.id.usertext);
		User2 second = null;
		for (User2 f : MyFriendListActivity.myfriend_list) if (shown.startsWith(f.getName() + " ")) second = f;
		big.onFling(at(200, 300, MotionEvent.ACTION_DOWN), at(500, 300, MotionEvent.ACTION_UP), 900, 0);
		String before = text(big, R.id.usertext);
		big.onFling(at(300, 100, MotionEvent.ACTION_DOWN), at(300, 400, MotionEvent.ACTION_UP), 0, 900);
		assertFalse(before.equals(text(big, R.id.usertext)));
		back(big);
		User2 marked = second;
		waitFor("ha_del_partner and ha_eyes", () -> !server.store.friendsOf("qinfeng").contains(first.getId())
				&& server.store.countMarks("eye", "qinfeng", marked.getId()) == 1);
		// Gives the removed friend back to the account for the tests that follow.
		server.store.befriend("qinfeng", first.getId());

		// a search list: right adds tangtang as a friend and sends 有眼缘 with ha_eyeAdds
		User2 tangtang = new User2();
		tangtang.setId("tangtang");
		tangtang.setName("唐糖");
		tangtang.setIconPath("img/4.png");
		tangtang.setsafety("40");
		tangtang.setmatchindex(77);
		AddhahafriendActivity.friendUserList.clear();
		AddhahafriendActivity.friendUserList.add(tangtang);
		// type1 1 browses AddhahafriendActivity.friendUserList instead of the friend list, from
		// index 0.
		big = Robolectric.buildActivity(BigPhotoCheckActivity.class,
				new Intent().putExtra("type1", 1).putExtra("index", 0)).setup().get();
		assertEquals("擦出火花-新网友", text(big, R.id.check1));
		big.onFling(at(200, 300, MotionEvent.ACTION_DOWN), at(500, 300, MotionEvent.ACTION_UP), 900, 0);
		assertTrue(indexOf(MyFriendListActivity.myfriend_list, "tangtang") >= 0);
		back(big);
		waitFor("ha_eyeAdds", () -> server.store.friendsOf("qinfeng").contains("tangtang")
				&& server.store.countMarks("eye", "qinfeng", "tangtang") == 1);
		server.store.unfriend("qinfeng", "tangtang");
		AddhahafriendActivity.friendUserList.clear();
	}

	@Test
	public void failedLoadsAndSavesShortConditionsAndInvalidBankDataAreHandled() {
		// the load fails (no network): the form still comes up and a later save goes through
		Activity home = home("hexin");
		// Network type 4 makes the requests fail with the network toast; it is set back to 1 for
		// the save that must succeed.
		MyStaticVar.net_type = 4;
		home.findViewById(R.id.marryData).performClick();
		MarryConditionActivity cond = Robolectric.buildActivity(MarryConditionActivity.class,
				started(MarryConditionActivity.class)).setup().get();
		waitFor("the failed load", () -> ShadowToast.showedToast("抱歉，网络信号中断，稍后再试！"));
		type(cond, R.id.etHidarling, "80");
		type(cond, R.id.yhsgSpinner, "180");
		// the save fails too: what was typed stays for the next try
		ShadowToast.reset();
		cond.findViewById(R.id.btnReg).performClick();
		waitFor("the failed save", () -> ShadowToast.showedToast("抱歉，网络信号中断，稍后再试！"));
		assertEquals("80", text(cond, R.id.etHidarling));
		MyStaticVar.net_type = 1;
		cond.findViewById(R.id.btnReg).performClick();
		waitFor("the save", cond::isFinishing);
		assertTrue(server.store.user("hexin").get("marrycond").startsWith("80!Q30!Q17!Q180!Q35!Q"));

		// someone's conditions cut short show an empty form
		MarryConditionActivity cut = Robolectric.buildActivity(MarryConditionActivity.class, new Intent()
				.putExtra("user", "meimei").putExtra("show", "1").putExtra("marrycond", "60!Q50!Q25!Q!Q")).setup().get();
		assertEquals("", text(cut, R.id.etHidarling));

		// an invalid account is refused; nothing is sent
		home.findViewById(R.id.bankData).performClick();
		BankDataActivity bank = Robolectric.buildActivity(BankDataActivity.class, started(BankDataActivity.class))
				.setup().get();
		type(bank, R.id.bankacc1, "6228-0000");
		bank.findViewById(R.id.btnReg).performClick();
		// The hyphen breaks the letters-and-digits rule, so the save is refused before any request
		// and the screen stays open.
		assertEquals("银行账号应由1-25个英文字母(非空格)和数字组成！", ShadowToast.getTextOfLatestToast());
		assertFalse(bank.isFinishing());

		// the server refuses a save (a guest it no longer knows): the editor says so and stays
		User2 gone = new User2();
		gone.setId("gone10");
		gone.setName("无名");
		gone.setIconPath("img/1.png");
		gone.setheight(170);
		gone.setweight(60);
		EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class,
				new Intent().putExtra("add", "").putExtra("user", gone)).setup().get();
		type(edit, R.id.etNickname, "无名氏");
		edit.findViewById(R.id.btnReg).performClick();
		// The server refuses an id it does not know; the editor shows the failure and stays open.
		waitFor("the refusal", () -> "基本资料更新不成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
	}
}
