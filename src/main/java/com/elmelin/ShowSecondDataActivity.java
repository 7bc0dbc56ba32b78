/*
 * Shows a second page of another user's profile: a User2 passed in the launching Intent fills
 * read-only text fields, each sized to the screen, and a background thread fetches that user's
 * voice recording so it can be played and its length shown. The download thread and the UI share
 * the static fields fl, dura and vc, and the thread reports back through the static handler with
 * message 0. A global flag in MyStaticVar lets only one download run at a time, and a counter in
 * MyStaticSession, raised on each opening, decides whether the recording is fetched again. A
 * horizontal fling opens the marriage-conditions screen.
 */
package com.elmelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import entity.User2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShowSecondDataActivity extends Activity implements
		GestureDetector.OnGestureListener {

	/**
	 * Receives every touch through dispatchTouchEvent, so flings register even when they start
	 * over the text fields.
	 */
	private GestureDetector detector;
	private RelativeLayout rlay;
	/**
	 * Used as the Context for toasts raised inside the play button's listener.
	 */
	private static ShowSecondDataActivity instance = null;

	private EditText etHobby; // 兴趣爱好
	private EditText etLovesaying; // 爱情格言
	private EditText etDegree; // 学历
	private EditText etWorkindustry; // 工作行业
	private EditText etWorkpost; // 工作岗位
	private EditText etSalary; // 个人月收入
	private ImageButton playBtn; // 播放按钮
	private EditText etJzg1;
	private EditText etJzg2;
	private EditText etJzg3;
	private EditText etJzg4;
	private EditText etJtbj;
	private EditText etBnrr;
	private EditText etCar;
	private EditText etZdyd;
	private EditText etZdqd;
	private EditText etLike; // 异性的偏好
	private EditText etYdl;
	private EditText etYsxg;
	private EditText etZjxy;
	private EditText etXyjghz;
	private EditText etLjhqqd;

	/**
	 * Must arrive as the "user" extra; onCreate reads its id right away, so the screen cannot open
	 * without it.
	 */
	private User2 friend = null;

	/**
	 * Static so the static handler can reach it; findView sets it again on each creation.
	 */
	private static TextView vc;

	// Image
	private FindImage findImage = new FindImage();

	// 本地文件路径
	private static File fl;

	// 本地文件路径
	private String voice_file;

	// 网络文件URL
	private String netUrl = "";

	/**
	 * Duration in seconds read from the local recording by FindImage.videoDura; it is only read
	 * when the file exists.
	 */
	private int seconds;
	/**
	 * Static so the handler can read the text the download thread built; it is cleared on Back so
	 * the next opening doesn't show the old value.
	 */
	private static String dura = "";

	/**
	 * True only while the download thread is writing the file; the play button checks it to avoid
	 * playing a partial recording.
	 */
	private boolean loading = false;

	// id
	private String id;

	private TextView username;

	/**
	 * The values as received from friend, copied into the matching fields below.
	 */
	private String orgHobby; // 兴趣爱好
	private String orgLovesaying; // 爱情格言
	private String orgDegree; // 学历
	private String orgWorkindustry; // 工作行业
	private String orgWorkpost; // 工作岗位
	private String orgSalary; // 个人月收入

	private String orgJzg1;
	private String orgJzg2;
	private String orgJzg3;
	private String orgJzg4;
	private String orgJtbj;
	private String orgBnrr;
	private String orgCar;
	private String orgZdyd;
	private String orgZdqd;
	private String orgLike; // 异性的偏好
	private String orgYdl;
	private String orgYsxg;
	private String orgZjxy;
	private String orgXyjghz;
	private String orgLjhqqd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showseconddata);

		// Everything below depends on friend, and on findView running first, because it sets
		// playBtn and vc.
		friend = (User2) getIntent().getSerializableExtra("user");
		id = friend.getId();

		// Local cache path built from the user's id; the thread downloads to this same path and
		// the play button plays from it.
		voice_file = MyStaticVar.RECORD_SDCARDPATH + id + ".amr";
		findView();

		// 设置这个对象,使其生效,对哪个activiity侦听
		detector = new GestureDetector(this);
		// Set before the download thread starts and before any click, so toasts always have a
		// context.
		instance = this;
		loading = false;
		// Server URL for the same id, e.g. id 42 gives ".../voice/42.amr".
		netUrl = "http://" + MyStaticVar.IP + "/js/message_picture/voice/"
				+ id + ".amr";

		// Raised on every opening; the downloader fetches again when it reads 2 even if a cached
		// file exists, and playback is also allowed when it reads 1.
		MyStaticSession.myVoice ++;

		// 计算操作时间
		SimpleDateFormat DFormat = new SimpleDateFormat(
				"HH-mm-ss", Locale.CHINESE);
		Date d = new Date();

		// Appends a marker such as "ShowSecondData_14-05-09_" to the shared operation log string.
		MyStaticVar.MyOperation = MyStaticVar.MyOperation + "ShowSecondData_"
				+ DFormat.format(d) + "_";

		// Runs off the UI thread; it may wait for another download to finish before starting its
		// own.
		new DownloadThread().start();

		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Assigns the static fl shared with the download thread, so both see the same
				// path.
				fl = new File(voice_file);

				// Playback needs the cached file plus either a voice value from the profile longer
				// than one character or the counter at 1; otherwise the user is told there is no
				// recording.
				if (fl.exists() && (friend.getvoice().length() > 1 || MyStaticSession.myVoice == 1)) {
					// While the thread is still writing, a toast asks the user to wait instead of
					// playing a partial file.
					if (!loading) {
						MyStaticSendMsg.playRecording(voice_file);

					} else {
						Toast.makeText(instance, "正在下载该好友的最新特色录音，请稍候再点击播放！",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(instance, "该好友未上传特色录音！",
							Toast.LENGTH_LONG).show();
				}

			}

		});

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees the event first; the result is ignored so child views still get it
		// normally.
		detector.onTouchEvent(ev);

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles only the touches that no child consumed.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent firstEvent, MotionEvent secondEvent,
			float velocityX, float velocityY) {
		// Fires for a horizontal travel of more than 100 pixels either way, e.g. x going from 300
		// to 150 (difference 150) opens the next screen; vertical movement is not checked.
		if (firstEvent.getX() - secondEvent.getX() > 100
				|| firstEvent.getX() - secondEvent.getX() < -100) {

			// The target gets only the id, a "show" flag of "1" and the conditions string.
			Intent intent = new Intent(this, MarryConditionActivity.class);
			intent.putExtra("user", friend.getId());
			intent.putExtra("show", "1");
			// The conditions come from MyStaticVar.myFriend, not from friend.
			intent.putExtra("marrycond", MyStaticVar.myFriend.getmarrycond());
			startActivity(intent);

		}
		// Returning false leaves the fling unconsumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	private void findView() {

		// The root layout is resized to the screen size stored in MyStaticVar, minus 24 pixels in
		// height.
		rlay = (RelativeLayout) findViewById(R.id.rLay1);
		ViewGroup.LayoutParams lp = rlay.getLayoutParams();
		lp.width = MyStaticVar.screenWidthpx;
		lp.height = MyStaticVar.screenHeightpx - 24;
		rlay.setLayoutParams(lp);

		// Default text size 15 and field width of 145 dp turned into pixels with the stored
		// density.
		int fontx = 15;
		int fontxpx = (int) (145 * MyStaticVar.screendensity);

		// Screen area compared with 480 by 728; e.g. 720 by 1280 gives at least 2, so size 18 and
		// a 246.5 dp width are chosen.
		double fontm = MyStaticVar.screenWidthpx * MyStaticVar.screenHeightpx
				/ 480 / 728;

		if (fontm >= 2) {
			fontx = 18;
			fontxpx = (int) (246.5 * MyStaticVar.screendensity);
		} else if (fontm > 1.5) {
			fontx = 16;
			fontxpx = (int) (188.5 * MyStaticVar.screendensity);
		}

		ImageView titleImage = (ImageView) findViewById(R.id.title_showdata);
		// Viewing one's own profile swaps the title image; the distance check further down can
		// replace it again.
		if (friend.getId().equals(MyStaticSession.myUser.getId())) {
			titleImage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.mydata_title));
		}

		// username
		username = (TextView) findViewById(R.id.mynickname);
		TextView x_username = (TextView) findViewById(R.id.x_mynickname);
		ViewGroup.LayoutParams lp1 = username.getLayoutParams();
		lp1.width = fontxpx;
		username.setLayoutParams(lp1);
		username.setTextSize(fontx);

		// An empty real name leaves the label as in the layout and shows the nickname; otherwise
		// the label changes and the real name is shown.
		if (friend.getName().equals("") || friend.getName().equals(null)) {
			username.setText(friend.getNickname());
		} else {
			x_username.setText("用户姓名：");
			username.setText(friend.getName());
		}

		// Each block below does the same four steps: find the field, keep the original value,
		// apply the computed width and text size, then show the value.
		etHobby = (EditText) findViewById(R.id.xqah);
		orgHobby = friend.gethobby();
		ViewGroup.LayoutParams lp21 = etHobby
				.getLayoutParams();
		lp21.width = fontxpx;
		etHobby
				.setLayoutParams(lp21);
		etHobby.setTextSize(fontx);
		etHobby.setText(orgHobby);

		etLovesaying = (EditText) findViewById(R.id.aqgy);
		orgLovesaying = friend.getlovesaying();
		ViewGroup.LayoutParams lp22 = etLovesaying
				.getLayoutParams();
		lp22.width = fontxpx;
		etLovesaying.setLayoutParams(lp22);
		etLovesaying.setTextSize(fontx);
		etLovesaying.setText(orgLovesaying);

		etDegree = (EditText) findViewById(R.id.yhxlSpinner);
		orgDegree = friend.getdegree();
		ViewGroup.LayoutParams lp2 = etDegree.getLayoutParams();
		lp2.width = fontxpx;
		etDegree.setLayoutParams(lp2);
		etDegree.setTextSize(fontx);
		etDegree.setText(orgDegree);

		etWorkindustry = (EditText) findViewById(R.id.gzhySpinner);
		orgWorkindustry = friend.getworkindustry();
		ViewGroup.LayoutParams lp3 = etWorkindustry.getLayoutParams();
		lp3.width = fontxpx;
		etWorkindustry.setLayoutParams(lp3);
		etWorkindustry.setTextSize(fontx);
		etWorkindustry.setText(orgWorkindustry);

		etWorkpost = (EditText) findViewById(R.id.gzgwSpinner);
		orgWorkpost = friend.getworkpost();
		ViewGroup.LayoutParams lp5 = etWorkpost.getLayoutParams();
		lp5.width = fontxpx;
		etWorkpost.setLayoutParams(lp5);
		etWorkpost.setTextSize(fontx);
		etWorkpost.setText(orgWorkpost);

		etSalary = (EditText) findViewById(R.id.gzyxSpinner);
		// The salary is turned into text by concatenation, so a number shows as its digits.
		orgSalary = friend.getsalary() + "";
		ViewGroup.LayoutParams lp6 = etSalary.getLayoutParams();
		lp6.width = fontxpx;
		etSalary.setLayoutParams(lp6);
		etSalary.setTextSize(fontx);
		etSalary.setText(orgSalary);

		playBtn = (ImageButton) findViewById(R.id.yhsxPlay);
		// Set to the cached file's length if it exists; otherwise dura keeps its current static
		// value, empty after a Back press.
		vc = (TextView) findViewById(R.id.vc_dura);

		// 存在本地文件,则显示
		File fl = new File(voice_file);
		if (fl.exists()) {

			seconds = findImage.videoDura(voice_file);

			// 75 seconds becomes 1'15"; 45 seconds becomes 45".
			if (seconds >= 60) {
				dura = seconds / 60 + "'" + seconds % 60 + "\"";

			} else {
				dura = seconds % 60 + "\"";
			}

		}

		vc.setText(dura);

		etJzg1 = (EditText) findViewById(R.id.jzg1Spinner);
		orgJzg1 = friend.getjzg1();
		ViewGroup.LayoutParams lp7 = etJzg1.getLayoutParams();
		lp7.width = fontxpx;
		etJzg1.setLayoutParams(lp7);
		etJzg1.setTextSize(fontx);
		etJzg1.setText(orgJzg1);

		etJzg2 = (EditText) findViewById(R.id.jzg2Spinner);
		orgJzg2 = friend.getjzg2();
		ViewGroup.LayoutParams lp8 = etJzg2.getLayoutParams();
		lp8.width = fontxpx;
		etJzg2.setLayoutParams(lp8);
		etJzg2.setTextSize(fontx);
		etJzg2.setText(orgJzg2);

		etJzg3 = (EditText) findViewById(R.id.jzg3Spinner);
		orgJzg3 = friend.getjzg3();
		ViewGroup.LayoutParams lp9 = etJzg3.getLayoutParams();
		lp9.width = fontxpx;
		etJzg3.setLayoutParams(lp9);
		etJzg3.setTextSize(fontx);
		etJzg3.setText(orgJzg3);

		etJzg4 = (EditText) findViewById(R.id.jzg4Spinner);
		orgJzg4 = friend.getjzg4();
		ViewGroup.LayoutParams lp10 = etJzg4.getLayoutParams();
		lp10.width = fontxpx;
		etJzg4.setLayoutParams(lp10);
		etJzg4.setTextSize(fontx);
		etJzg4.setText(orgJzg4);

		etJtbj = (EditText) findViewById(R.id.jtbj);
		orgJtbj = friend.getjtbj();
		ViewGroup.LayoutParams lp11 = etJtbj.getLayoutParams();
		lp11.width = fontxpx;
		etJtbj.setLayoutParams(lp11);
		etJtbj.setTextSize(fontx);
		etJtbj.setText(orgJtbj);

		etBnrr = (EditText) findViewById(R.id.bnrr);
		orgBnrr = friend.getbnrr();
		ViewGroup.LayoutParams lp12 = etBnrr.getLayoutParams();
		lp12.width = fontxpx;
		etBnrr.setLayoutParams(lp12);
		etBnrr.setTextSize(fontx);
		etBnrr.setText(orgBnrr);

		// 距离大于0时，更换标题图片
		if (friend.getDistance() > 0) {
			// Applied after the own-profile check, so a positive distance wins over it.
			titleImage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.wy_title));
		}

		etCar = (EditText) findViewById(R.id.carhouseSpinner);
		orgCar = friend.getcarhouse();
		ViewGroup.LayoutParams lp13 = etCar.getLayoutParams();
		lp13.width = fontxpx;
		etCar.setLayoutParams(lp13);
		etCar.setTextSize(fontx);
		etCar.setText(orgCar);

		etZdyd = (EditText) findViewById(R.id.maxadvSpinner);
		orgZdyd = friend.getmaxadv();
		ViewGroup.LayoutParams lp14 = etZdyd.getLayoutParams();
		lp14.width = fontxpx;
		etZdyd.setLayoutParams(lp14);
		etZdyd.setTextSize(fontx);
		etZdyd.setText(orgZdyd);

		etZdqd = (EditText) findViewById(R.id.maxdisadvSpinner);
		orgZdqd = friend.getmaxdisadv();
		ViewGroup.LayoutParams lp15 = etZdqd.getLayoutParams();
		lp15.width = fontxpx;
		etZdqd.setLayoutParams(lp15);
		etZdqd.setTextSize(fontx);
		etZdqd.setText(orgZdqd);

		etLike = (EditText) findViewById(R.id.liketypeSpinner);
		orgLike = friend.getliketype();
		ViewGroup.LayoutParams lp16 = etLike.getLayoutParams();
		lp16.width = fontxpx;
		etLike.setLayoutParams(lp16);
		etLike.setTextSize(fontx);
		etLike.setText(orgLike);

		etYdl = (EditText) findViewById(R.id.ydlSpinner);
		orgYdl = friend.getydl();
		ViewGroup.LayoutParams lp17 = etYdl.getLayoutParams();
		lp17.width = fontxpx;
		etYdl.setLayoutParams(lp17);
		etYdl.setTextSize(fontx);
		etYdl.setText(orgYdl);

		etYsxg = (EditText) findViewById(R.id.ysxgSpinner);
		orgYsxg = friend.getysxg();
		ViewGroup.LayoutParams lp18 = etYsxg
				.getLayoutParams();
		lp18.width = fontxpx;
		etYsxg
				.setLayoutParams(lp18);
		etYsxg.setTextSize(fontx);
		etYsxg.setText(orgYsxg);

		etZjxy = (EditText) findViewById(R.id.zjxySpinner);
		orgZjxy = friend.getzjxy();
		ViewGroup.LayoutParams lp19 = etZjxy
				.getLayoutParams();
		lp19.width = fontxpx;
		etZjxy
				.setLayoutParams(lp19);
		etZjxy.setTextSize(fontx);
		etZjxy.setText(orgZjxy);

		etXyjghz = (EditText) findViewById(R.id.xyjghzSpinner);
		orgXyjghz = friend.getxyjghz();
		ViewGroup.LayoutParams lp20 = etXyjghz.getLayoutParams();
		lp20.width = fontxpx;
		etXyjghz.setLayoutParams(lp20);
		etXyjghz.setTextSize(fontx);
		etXyjghz.setText(orgXyjghz);

		etLjhqqd = (EditText) findViewById(R.id.ljhqqdSpinner);
		orgLjhqqd = friend.getljhqqd();
		ViewGroup.LayoutParams lp23 = etLjhqqd.getLayoutParams();
		lp23.width = fontxpx;
		etLjhqqd.setLayoutParams(lp23);
		etLjhqqd.setTextSize(fontx);
		etLjhqqd.setText(orgLjhqqd);
	}

	// 多媒体文件下载线程，以备播放...
		class DownloadThread extends Thread {

			/**
			 * Takes the shared download flag, downloads only if needed, releases the flag, then
			 * reports the duration to the UI.
			 */
			public void run() {

				// 等待直到没有其他在下载
				while (!MyStaticVar.download_webfile) {
					// Polls in 10 ms steps until no other download holds the flag.
					MyStaticVar.wait_miliseconds(10);
				}

				if (MyStaticVar.download_webfile) {
					// Claims the flag; other threads keep waiting until it is set back to true
					// below.
					MyStaticVar.download_webfile = false;

					// 本地文件不存在或需要更新时下载
					fl = new File(voice_file);

					// Downloads when there is no cached file, or when the counter reads 2 and a
					// fresh copy is wanted.
					if (!fl.exists() || MyStaticSession.myVoice == 2) {
						HttpURLConnection conn = null;
						FileOutputStream fos = null;
						try {

							// Set before any network work so the play button refuses to play the
							// file being written.
							loading = true;

							// 创建新URL对象
							URL url = new URL(netUrl);

							// 打开URL连接
							conn = (HttpURLConnection) url
									.openConnection();

							// 使用超文本传输的InputStream方法 得到输入流
							InputStream in = conn.getInputStream();

							// 输出流,关联到本地文件...
							fos = new FileOutputStream(fl);

							// A 256 KiB buffer; each read copies only numRead bytes into the file.
							byte[] buf = new byte[262144];
							int numRead;

							// 连接指定的资源
							conn.connect();

							// 获取网络响应
							int code = conn.getResponseCode();
							// Bytes are written only for responses below 400; otherwise the file
							// is left as opened.
							if (code < 400)
								if (in != null) {
									while ((numRead = in.read(buf)) > 0) {
										fos.write(buf, 0, numRead);
									}
								}

							// 断开网络
							conn.disconnect();

							// 关闭输出
							fos.close();
							in.close();

						} catch (IOException e) {
							// On failure the stack trace is logged and the code below still runs,
							// so the flag is always released. A file cut short by a broken
							// connection is removed, else it would count as the whole recording.
							e.printStackTrace();
							if (conn != null) conn.disconnect();
							if (fos != null) {
								try { fos.close(); } catch (IOException e1) { }
								fl.delete();
							}
						}
					}

					// Released after the try and the catch alike, so waiting threads continue.
					MyStaticVar.download_webfile = true;
					loading = false;

					// 存在本地文件,则显示
					if (fl.exists()) {

						// Duration is worked out here on the worker thread, but the text is shown
						// by the handler on the UI thread.
						seconds = findImage.videoDura(voice_file);

						// 设置 对应id的时间
						if (seconds >= 60) {
							dura = seconds / 60 + "'" + seconds % 60
									+ "\"";

						} else {
							dura = seconds % 60 + "\"";
						}

						// 更新UI
						handler.sendEmptyMessage(0);
					}

				}
			}
		}

	// 更新录音时长显示
	public static Handler handler = new Handler() {
		// Created as a static field, so it is bound to the thread that first loads this class.
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Message 0 is the only one handled: it copies dura into vc.
			if (msg.what == 0) {
				vc.setText(dura);
			}

		}
	};

	// 按钮返回
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;

		// Only Back is handled; other keys return false and keep their default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 0) {

			// Drops any pending update so it cannot touch the view after this screen closes.
			handler.removeCallbacksAndMessages(null);
			// Cleared so that the next opening with no cached file starts with an empty duration.
			dura = "";
			// 返回列表
			finish();
			flag = true;
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also clears pending updates when the screen is destroyed without Back, e.g. by the
		// system.
		handler.removeCallbacksAndMessages(null);
	}

}
