/*
 * Hosts the five-tab main screen and serves as the network hub for the screens inside it. Screens
 * broadcast a request string on the shared action. The receiver starts a SelectMsgTask for server
 * URLs, and the task fetches the reply in the background. It then routes the reply by endpoint
 * name to the result action that screen listens for, or sends "net_err" there on failure. A
 * background thread polls the message endpoint: messages from known friends go to the static
 * handler, and the rest wait until the friend list confirms the sender. The field httpurl is the
 * handoff between the thread that picks an address and the task built right after it, so both
 * steps run under the activity's lock.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import entity.User2;

import cyteTec.AnimationTabHost;

import io.decoder.DecoderRecvMsg;
import io.handler.HandlerRecordMsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class HostActivity extends TabActivity implements TabHost.OnTabChangeListener {
	// Static and public, so other classes can switch tabs. It is assigned in findView, which must
	// run before init or setOnTabChangedListener touch it.
	public static AnimationTabHost mTabHost;
	private TabWidget mTabWidget;
	int pendingRetries = 0;
	// Same object as MyStaticSession.myUser, captured once in onCreate. The profile reply writes
	// grade to both references.
	private static User2 myinfo;
	private RelativeLayout topLayout;
	private ImageView myIcon, romance;
	private static TextView myName;
	private View localView;
	// Written on the UI thread (requests, exit) and on the poller thread. A new SelectMsgTask
	// copies it when constructed, so every write is followed by construction under
	// synchronized(HostActivity.this).
	private String httpurl;
	private AlertDialog.Builder exitDialogBuilder = null;
	private static final String tag = "tag";
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	// One notification id for the whole app, so each showNotification replaces the previous one
	// and deleteIconToStatusbar removes it.
	private static final int STATUS_BAR_ID = 0x10001;
	// The only custom action this activity receives. The other actions below are where replies are
	// sent back to the screens.
	private static final String action = "com.elmelin.action";
	private static final String action_addhahafriend = "com.elmelin.action_addhahafriend";
	private static final String action_editdata = "com.elmelin.action_editdata";
	private static final String action_editseconddata = "com.elmelin.action_editseconddata";
	private static final String action_editbankdata = "com.elmelin.action_editbankdata";
	private static final String action_myfriendlist = "com.elmelin.action_myfriendlist";
	private static final String action_nearfriend = "com.elmelin.action_nearfriend";
	private static final String action_marry = "com.elmelin.action_marry";
	private static final String action_memfree = "com.elmelin.action_memfree";
	private Button searchButton;
	// Holds the last broadcast value. URLprocess reads it, and run() is called directly on the UI
	// thread right after the value is set, so it sees that value.
	private String receivedValue;
	public static final int LENGTH_SHORT = 0;
	private static Toast Mytoast;
	private BroadcastReceiver broadcastReceiver;
	private GestureDetector gestureDetector;
	private long exitTime = 0;
	// Set to true when the user picks the background option in the exit dialog, and cleared in
	// onResume. While true, new friend messages raise notifications and showNotification vibrates.
	public static boolean home1 = false;
	private int currentTabID = 0;
	// The most recent poll task, replaced by SelectMsgTaskBackup on every poll.
	public static SelectMsgTask task0 =null;
	private static DecoderRecvMsg msgDecoder = null;
	// each message from a sender not yet in the friend list, until the friend is added
	private static Queue<DecoderRecvMsg> backupMsgDecoder = new ConcurrentLinkedQueue<DecoderRecvMsg>();
	// Shared by every message path. It is only called from handler, so decoded messages are
	// recorded on that handler's thread rather than on the network threads.
	private static HandlerRecordMsg recordMsgHandler = new HandlerRecordMsg();
	// Receives work from background tasks. The codes are: 0 appends the grade and activity to the
	// name label after the profile reply; 1 records one decoded message; 2 drains every held-back
	// message once a new friend is confirmed.
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				myName.setText(myName.getText() + " (" + myinfo.getGrade() + "级) A" + MyStaticSession.myUser.getactivity());
			}
			if (msg.what == 1) {
				recordMsgHandler.handle(msg.obj);
			}
			if (msg.what == 2) {
				while (!backupMsgDecoder.isEmpty()) recordMsgHandler.handle(backupMsgDecoder.poll());
			}
		}
	};
	private static Handler toastHandler = new Handler();
	// Posted with a delay by toast so the reused Toast disappears after the chosen number of
	// milliseconds.
	private static Runnable cancelToast = new Runnable() {
		@Override
		public void run() {
			Mytoast.cancel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabhost);
		// Polls every 100 ms until the session user exists, because the profile URL, the name
		// label and the poller all dereference it.
		while (MyStaticSession.myUser == null) {
			MyStaticVar.wait_miliseconds(100);
		}
		// The poll pause starts at 4. It becomes 9 for anything but Wi-Fi (net_type 2, 3 or 4),
		// and one more is added before API 14; see the loop in SelectMsgTaskBackup for how this
		// becomes seconds.
		if (MyStaticVar.net_type > 1) maxRetryCount = 9;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) maxRetryCount++;
		myinfo = MyStaticSession.myUser;
		// Profile request (the "_grd" route). Written without the lock because the poller thread
		// is not started until later in this method.
		httpurl = "http://" + MyStaticVar.IP + "/js/ha_grd.php?U=" + myinfo.getId() + "&J=5";
		SelectMsgTask task = new SelectMsgTask();
		// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool is
		// used to let this request run alongside the polls.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// findView assigns mTabHost, mTabWidget and the header views that the following lines use.
		findView();
		this.showNotification("哈亲婚恋运行中");
		mTabHost.setOnTabChangedListener(this);
		init();
		// Polling starts only after the tabs exist, so the friend list screen can receive "n_e_w"
		// broadcasts.
		new SelectMsgTaskBackup().start();
		gestureDetector = new GestureDetector(new TabHostTouch());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(action_myfriendlist);
				intent2.putExtra("data_myfriendlist", "addhaha");
				sendBroadcast(intent2);
			}
		});
		// Two inputs. A connectivity change recomputes net_type. The shared action carries a
		// string in extra "data", which is either a server URL to fetch or a status word from a
		// screen. Every branch except the status words, "style" and "newFrndOK" ends in
		// URLprocess.run(), which ignores anything that is not a server URL.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				receivedValue = intent.getAction();
				if (receivedValue.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					MyStaticVar.net_type = net_change();
				} else {
					receivedValue = intent.getExtras().getString("data");
					// The matching strings are only tested so the user sees a toast first; the
					// request itself is the same URLprocess call used by the other branches.
					if (receivedValue.indexOf("_delpartner") > -1 || receivedValue.indexOf("_del_partner") > -1
							|| receivedValue.indexOf("_eye") > -1) {
						Toast.makeText(HostActivity.this, "正在处理'擦出火花'或'一触即爱'", Toast.LENGTH_LONG).show();
						URLprocess.run();
					} else if (receivedValue.indexOf("_xmjh") > -1) {
						Toast.makeText(HostActivity.this, "正在处理'姓名匹配'", Toast.LENGTH_LONG).show();
						URLprocess.run();
					} else if ((receivedValue.equals("data") || receivedValue.equals("nodata") || receivedValue
							.equals("unchanged")) && receivedValue.indexOf("ha_") == -1) {
						// Status words from the friend list show the search button in place of the
						// decorative image.
						searchButton.setVisibility(View.VISIBLE);
						romance.setVisibility(View.GONE);
					} else if (receivedValue.indexOf("style") > -1 && receivedValue.indexOf("ha_") == -1) {
						// A style change rebuilds every tab with the icon set that init picks from
						// MyStaticVar.simple and MyStaticVar.young.
						if (MyStaticVar.simple) topLayout.setVisibility(View.GONE);
						else topLayout.setVisibility(View.VISIBLE);
						// Below API 14, the current tab is moved to 0 before clearAllTabs, and a
						// restart dialog follows because the new style only fully applies after
						// restart.
						if (MyStaticVar.SDKint < 14) mTabHost.setCurrentTab(0);
						mTabHost.clearAllTabs();
						init();
						if (MyStaticVar.SDKint < 14) {
							exitDialogBuilder = new AlertDialog.Builder(HostActivity.this);
							exitDialogBuilder.setTitle("退出温馨提示");
							exitDialogBuilder.setCancelable(false);
							exitDialogBuilder.setMessage("亲！你的安卓版本太低，要退出后重新启动哈亲，新的界面风格才起作用。");
							exitDialogBuilder.setNegativeButton("知道了", new QuitListener());
							exitDialogBuilder.create().show();
						}
					} else if (receivedValue.indexOf("_wagetj") > -1) {
						URLprocess.run();
					} else if (receivedValue.indexOf("_selmarrycond") > -1) {
						URLprocess.run();
					} else if (receivedValue.indexOf("newFrndOK") > -1 && receivedValue.indexOf("ha_") == -1) {
						// The friend list has added the sender(s), so the messages held in
						// backupMsgDecoder can now be recorded.
						handler.sendEmptyMessage(2);
					} else if (receivedValue.indexOf("_marrycond") > -1) {
						URLprocess.run();
					} else {
						URLprocess.run();
					}
				}
			}
		};
		// Only this activity's action and connectivity changes are registered; onDestroy
		// unregisters the same receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(broadcastReceiver, filter);
		myName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(2);
			}
		});
		myIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTab(2);
			}
		});
		SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss", Locale.CHINESE);
		Date now = new Date();
		// Appends "Host_" plus the time as HH-mm-ss to the operation trail, which is sent as the O
		// parameter of the logout request when the user exits with Back.
		MyStaticVar.MyOperation = MyStaticVar.MyOperation + "Host_" + DFormat.format(now) + "_";
	}

	// Tab Info
	private void init() {
		// Tabs are always added in index order 0 to 4 with the same activities; only the icon set
		// differs by style. Each tab's tag is its index, which onTabChanged relies on.
		if (MyStaticVar.simple) {
			setIndicator(R.drawable.chat, 0, new Intent(this, MyFriendListActivity.class), "我的好友");
			setIndicator(R.drawable.near, 1, new Intent(this, FindNearFriendActivity.class), "附近网友");
			setIndicator(R.drawable.home, 2, new Intent(this, MyHomePageActivity.class), "个人主页");
			setIndicator(R.drawable.hobby, 3, new Intent(this, NetPartyActivity.class), "网上聚会与匹配");
			setIndicator(R.drawable.match, 4, new Intent(this, MatchMakerActivity.class), "红娘专区");
		} else if (MyStaticVar.young) {
			setIndicator(R.drawable.chat1, 0, new Intent(this, MyFriendListActivity.class), "我的好友");
			setIndicator(R.drawable.near1, 1, new Intent(this, FindNearFriendActivity.class), "附近网友");
			setIndicator(R.drawable.home1, 2, new Intent(this, MyHomePageActivity.class), "个人主页");
			setIndicator(R.drawable.hobby1, 3, new Intent(this, NetPartyActivity.class), "网上聚会与匹配");
			setIndicator(R.drawable.match1, 4, new Intent(this, MatchMakerActivity.class), "红娘专区");
		} else {
			setIndicator(R.drawable.tab_myhayafriend, 0, new Intent(this, MyFriendListActivity.class), "我的好友");
			setIndicator(R.drawable.tab_near_friend, 1, new Intent(this, FindNearFriendActivity.class), "附近网友");
			setIndicator(R.drawable.tab_homepage, 2, new Intent(this, MyHomePageActivity.class), "个人主页");
			setIndicator(R.drawable.tab_party, 3, new Intent(this, NetPartyActivity.class), "网上聚会与匹配");
			setIndicator(R.drawable.tab_matchmaker, 4, new Intent(this, MatchMakerActivity.class), "红娘专区");
		}
		mTabHost.setOpenAnimation(true);
	}

	// Tab set
	private void setIndicator(int icon, int tabId, Intent intent, String tabName) {
		// A fresh indicator view is inflated for every tab; localView only ever holds the last
		// one.
		localView = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.tab_widget_view, null);
		ImageView image = (ImageView) localView.findViewById(R.id.tabhost_widget_image);
		image.setImageResource(icon);
		TextView text = (TextView) localView.findViewById(R.id.tabhost_widget_tv);
		text.setText(tabName);
		String tabTag = String.valueOf(tabId);
		// The tag is the decimal index, for example "3" for the party tab, so onTabChanged can
		// parse it back to a number.
		TabHost.TabSpec localTabSpec = mTabHost.newTabSpec(tabTag).setIndicator(localView).setContent(intent);
		mTabHost.addTab(localTabSpec);
	}

	public void onTabChanged(String tabId) {
		// Parses the tag set in setIndicator, so it equals the selected child's position in
		// mTabWidget.
		int tabID = Integer.valueOf(tabId);
		// Restyles every tab on each change, so only the selected one keeps its highlighted look.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			ImageView image = (ImageView) mTabWidget.getChildAt(i).findViewById(R.id.tabhost_widget_image);
			if (MyStaticVar.young) {
				// Icon size scales with the screen, capped at 70×50 (young) or 45×50 (simple).
				// Example: 1280×720 px gives min(70, 1280*70/730 = 122) = 70 and min(50,
				// 720*50/480 = 75) = 50.
				int height1 = Math.min(70, MyStaticVar.screenHeightpx * 70 / 730), width1 = Math.min(50,
						MyStaticVar.screenWidthpx * 50 / 480);
				image.getLayoutParams().height = height1;
				image.getLayoutParams().width = width1;
				// From KitKat the capped size is multiplied by the screen density, so 70 at
				// density 2.0 becomes 140.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					image.getLayoutParams().height = (int) (height1 * MyStaticVar.screendensity);
					image.getLayoutParams().width = (int) (width1 * MyStaticVar.screendensity);
				}
				// The selected tab gets the alternate icon set (chat2, near2…); all others get the
				// base set and the menu background.
				if (i == tabID) {
					switch (tabID) {
					case 0:
						image.setImageResource(R.drawable.chat2);
						break;
					case 1:
						image.setImageResource(R.drawable.near2);
						break;
					case 2:
						image.setImageResource(R.drawable.home2);
						break;
					case 3:
						image.setImageResource(R.drawable.hobby2);
						break;
					case 4:
						image.setImageResource(R.drawable.match2);
						break;
					default:
						break;
					}
				} else {
					mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.main_meun_bg);
					switch (i) {
					case 0:
						image.setImageResource(R.drawable.chat1);
						break;
					case 1:
						image.setImageResource(R.drawable.near1);
						break;
					case 2:
						image.setImageResource(R.drawable.home1);
						break;
					case 3:
						image.setImageResource(R.drawable.hobby1);
						break;
					case 4:
						image.setImageResource(R.drawable.match1);
						break;
					default:
						break;
					}
				}
			} else if (MyStaticVar.simple) {
				int height1 = Math.min(45, MyStaticVar.screenHeightpx * 45 / 730), width1 = Math.min(50,
						MyStaticVar.screenWidthpx * 50 / 480);
				image.getLayoutParams().height = height1;
				image.getLayoutParams().width = width1;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					image.getLayoutParams().height = (int) (height1 * MyStaticVar.screendensity);
					image.getLayoutParams().width = (int) (width1 * MyStaticVar.screendensity);
				}
				if (i == tabID) {
					switch (tabID) {
					case 0:
						image.setImageResource(R.drawable.chat0);
						break;
					case 1:
						image.setImageResource(R.drawable.near0);
						break;
					case 2:
						image.setImageResource(R.drawable.home0);
						break;
					case 3:
						image.setImageResource(R.drawable.hobby0);
						break;
					case 4:
						image.setImageResource(R.drawable.match0);
						break;
					default:
						break;
					}
				} else {
					mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.main_meun_bg);
					switch (i) {
					case 0:
						image.setImageResource(R.drawable.chat);
						break;
					case 1:
						image.setImageResource(R.drawable.near);
						break;
					case 2:
						image.setImageResource(R.drawable.home);
						break;
					case 3:
						image.setImageResource(R.drawable.hobby);
						break;
					case 4:
						image.setImageResource(R.drawable.match);
						break;
					default:
						break;
					}
				}
			} else {
				// The default style only swaps backgrounds: black for the selected tab and the
				// menu image for the rest.
				if (i == tabID) {
					mTabWidget.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.black));
				} else {
					mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.main_meun_bg);
				}
			}
		}
	}

	public void findView() {
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// A file named "simple" under the Honey folder turns on the simple style, unless the young
		// style is already on.
		File filedir = new File(Environment.getExternalStorageDirectory() + "/Honey");
		if (!filedir.exists()) filedir.mkdirs();
		File file1 = new File(filedir + "/simple");
		if (file1.exists()) {
			if (!MyStaticVar.young) MyStaticVar.simple = true;
		}
		mTabWidget.setBackgroundColor(Color.TRANSPARENT);
		topLayout = (RelativeLayout) findViewById(R.id.top1);
		// The header bar with name and photo appears only in the default style.
		if (MyStaticVar.simple || MyStaticVar.young) topLayout.setVisibility(View.GONE);
		else topLayout.setVisibility(View.VISIBLE);
		myIcon = (ImageView) findViewById(R.id.myicon);
		romance = (ImageView) findViewById(R.id.roman);
		myName = (TextView) findViewById(R.id.myname);
		searchButton = (Button) findViewById(R.id.cz1);
		// i is 1 to 10. Values 4, 5, 8 and 10 pick romance2; values 3, 6, 7 and 9 pick romance3;
		// values 1 and 2 keep the layout's own background.
		int i = (int) (Math.random() * 10 + 1);
		if (i % 4 == 0 || i % 5 == 0) {
			romance.setBackgroundDrawable(getResources().getDrawable(R.drawable.romance2));
		} else if (i % 3 == 0 || i % 7 == 0) {
			romance.setBackgroundDrawable(getResources().getDrawable(R.drawable.romance3));
		}
		// With no real name, the label shows the id alone if the nickname equals the id, otherwise
		// the id and nickname. Any label longer than 14 characters drops to text size 15.
		String title = myinfo.getId() + " " + myinfo.getName();
		if (myinfo.getName().equals(null) || myinfo.getName().equals("")) {
			if (myinfo.getId().equals(myinfo.getNickname())) myName.setText(myinfo.getId());
			else {
				title = myinfo.getId() + " " + myinfo.getNickname();
				if (title.length() > 14) myName.setTextSize(15);
				myName.setText(title);
			}
		} else {
			if (title.length() > 14) myName.setTextSize(15);
			myName.setText(title);
		}
		List<User2> image_icon = new ArrayList<User2>();
		image_icon.add(myinfo);
		String Myphotofile = MyStaticVar.PHOTO_SDCARDPATH + myinfo.getUserphotopath();
		File Myfile = new File(Myphotofile);
		// The local photo is used only when its file exists and the stored path is non-empty;
		// otherwise the icon is loaded from assets by getIconPath.
		if (Myfile.exists() && !myinfo.getUserphotopath().equals("")) {
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The later checks override earlier ones, so the sample size depends on file size.
				// At 2 MB or more it is 7; from 1 MB to under 2 MB it is 4; from 512 KB to under 1
				// MB it is 3; under 512 KB it is 2. Example: 700 KB gives 0 MB, so 4, then 3, and
				// stays 3.
				opts.inSampleSize = 7;
				if (Myfile.length() / 1024 / 1024 < 2) opts.inSampleSize = 4;
				if (Myfile.length() / 1024 / 1024 < 1) opts.inSampleSize = 3;
				if (Myfile.length() / 1024 < 512) opts.inSampleSize = 2;
				Bitmap icon;
				// Files under 300 KB are decoded at full size, so the options are not used for
				// them.
				if (Myfile.length() / 1024 < 300) icon = BitmapFactory.decodeFile(Myphotofile);
				else icon = BitmapFactory.decodeFile(Myphotofile, opts);
				this.myIcon.setImageBitmap(icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Bitmap icon = BitmapFactory.decodeStream(getResources().getAssets().open(myinfo.getIconPath()));
				this.myIcon.setImageBitmap(icon);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	// Full exit: removes the notification, finishes, and ends the process so the polling thread
	// stops too.
	class QuitListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			deleteIconToStatusbar();
			finish();
			System.exit(0);
		}
	}

	// Sends the user to the home screen instead of finishing. Setting home1 makes new messages
	// raise notifications and vibrate.
	class BackgroundListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			home1 = true;
			exitDialogBuilder = null;
		}
	}

	// A double Back press exits. The first press, or any press more than 2000 ms after the last
	// prompt, shows a toast and restarts the timer. A second down-event within 2000 ms runs the
	// exit sequence. Example: down at t=0 prompts; its up at t=80 fails the ACTION_DOWN test; down
	// at t=900 exits. All other keys go to the default dispatch, and Back always returns true.
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() <= 1) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				toast(getApplicationContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT);
				exitTime = System.currentTimeMillis();
			} else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() <= 1) {
				// Sends the contents of the error file (at most 2048 bytes read once) with the
				// logout request, then deletes the file so it is sent only once.
				File errFile = new File(MyStaticVar.SDCARDPATH + "/err.txt");
				String errText = "";
				// Stays 1024 if the file is missing. A read of -1 (empty file) leaves errText
				// empty.
				int numRead = 1024;
				if (errFile.exists()) {
					try {
						FileInputStream in = new FileInputStream(errFile);
						byte[] buf = new byte[2048];
						try {
							numRead = in.read(buf, 0, buf.length);
							if (numRead > 0) errText = new String(buf, 0, numRead);
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// Rewrites characters that would break the query string or the server's
					// parsing: spaces and tabs become commas, & becomes ~~, quotes and dots become
					// marker tokens. It is then URI-encoded in the URL below.
					errText = errText.trim().replace("：", ":").replace("手机", "phone").replace(" ", ",").replaceAll("&", "~~")
							.replaceAll("[\t]", ",").replaceAll("[\n\r]", "b!r").replaceAll("[\n]", "n!n").replaceAll("[\r]", "r!r")
							.replaceAll("'", "!!").replaceAll("\\.", "D!d");
					// keep at most as many characters as bytes were read
					if (numRead >= 0 && errText.length() > numRead) errText = errText.substring(0, numRead);
					errFile.delete();
				}
				SelectMsgTask task;
				// Locked like every httpurl write, because the poller thread may be setting its
				// own address at the same moment.
				synchronized (HostActivity.this) {
					httpurl = "http://" + MyStaticVar.IP + "/js/ha_out.php?U=" + MyStaticSession.myUser.getId() + "&E=" + Uri.encode(errText) + "&O="
							+ MyStaticVar.MyOperation;
					task = new SelectMsgTask();
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					task.execute();
				} else {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				// Blocks the UI thread for one second so the logout request can start before the
				// dialog appears.
				MyStaticVar.wait_miliseconds(1000);
				deleteIconToStatusbar();
				mTabHost.setCurrentTab(0);
				// The builder stays non-null while the dialog is up, which stops showNoNetwork's
				// toast. Cancel and the background choice reset it to null.
				exitDialogBuilder = new AlertDialog.Builder(this);
				exitDialogBuilder.setTitle("退出温馨提示");
				exitDialogBuilder.setCancelable(true);
				exitDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						exitDialogBuilder = null;
					}
				});
				exitDialogBuilder
						.setMessage("亲！及时回复相亲对象的信息，会大大增加相亲成功率，推荐选择‘后台运行’；但如果手机内存不够或不想被打扰，那就选择‘完全退出’。谢谢使用哈亲婚恋App！祝你早日找到恋人。");
				exitDialogBuilder.setPositiveButton("后台运行", new BackgroundListener());
				exitDialogBuilder.setNegativeButton("完全退出", new QuitListener());
				exitDialogBuilder.create().show();
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back in the foreground: message notifications and vibration stop until the background
		// option is chosen again.
		home1 = false;
	}

	// Turns server message HTML into plain text for display. Upload links become absolute URLs
	// with the anchor markup removed. Other messages lose simple tags, single quotes become double
	// quotes, and up to three span tags, one u tag and one anchor tag with attributes are removed.
	private String clean_msg(String str) {
		String ss = str.replaceAll("&nbsp;", "");
		if (ss.indexOf("upload/") > -1) {
			ss = ss.replaceAll("upload/", "http://www.dating-app.example/clusters/upload/").replaceAll("<a href='", "");
			ss = remove_str(ss, "'>", "</a>");
		} else {
			ss = ss.replaceAll("'", "\"").replaceAll("</span>", "").replaceAll("<b>", "").replaceAll("</b>", "").replaceAll("<p>", "")
					.replaceAll("</p>", "").replaceAll("<i>", "").replaceAll("</i>", "").replaceAll("<u>", "").replaceAll("</u>", "")
					.replaceAll("<a>", "").replaceAll("</a>", "").replaceAll("<br />", "");
			// Embedded content that is not audio or video is reduced to its source path by
			// dropping the embed wrapper.
			if (ss.indexOf(".3gp") == -1 && ss.indexOf(".amr") == -1 && ss.indexOf(".mp3") == -1 && ss.indexOf("<embed") > -1) {
				ss = ss.replaceAll("<embed src=\"", "");
				ss = remove_str(ss, "\"", ">");
			}
			ss = remove_str(ss, "<span", ">");
			ss = remove_str(ss, "<span", ">");
			ss = remove_str(ss, "<span", ">");
			ss = remove_str(ss, "<u ", ">");
			ss = remove_str(ss, "<a ", ">");
		}
		return ss;
	}

	private String remove_str(String str, String start, String end) {
		// Removes the text from the first start marker through the first end marker after it, both
		// included. Example: "a>b<span c>d" with "<span" and ">" finds the end at 1, before the
		// start at 3, so it searches again from 3 and finds 10, giving "a>bd".
		int beginIndex = str.indexOf(start), endIndex = str.indexOf(end);
		// Leaves the string unchanged if either marker is absent.
		if (beginIndex != -1 && endIndex != -1) {
			if (endIndex < beginIndex) {
				endIndex = str.substring(beginIndex).indexOf(end) + beginIndex;
			}
			str = str.substring(0, beginIndex) + str.substring(endIndex + end.length());
		}
		return str;
	}

	private void deleteIconToStatusbar() {
		NotificationManager barmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		barmanager.cancel(STATUS_BAR_ID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// On every stop, including the switch to another app, the notification is replaced with
		// the running-in-background text.
		showNotification("哈亲在后台为你服务");
	}

	private void showNotification(String msg) {
		NotificationManager barmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notice = new Notification(R.drawable.ha_launcher, "哈亲婚恋", System.currentTimeMillis());
		// The notification clears itself when tapped.
		notice.flags = Notification.FLAG_AUTO_CANCEL;
		Intent appIntent = new Intent(Intent.ACTION_MAIN);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Tapping relaunches this activity the same way the launcher does, so a running task is
		// brought forward rather than duplicated.
		appIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + "." + getLocalClassName()));
		appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notice.setLatestEventInfo(this, "哈亲婚恋小秘书", msg, contentIntent);
		barmanager.notify(STATUS_BAR_ID, notice);
		// Vibrates for 1.5 s only while in the background by the user's choice and with a network
		// (net_type 1 to 3).
		if (home1 && MyStaticVar.net_type < 4) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);  
			vibrator.vibrate(1500);
		}
	}

	// Maps the active network to net_type: 1 Wi-Fi, 2 mobile, 3 any other type, 4 none or
	// unavailable. Elsewhere, 4 stops polling and triggers the error path, and values above 1
	// lengthen the poll pause on the next onCreate.
	private int net_change() {
		int netType = 0;
		Log.d(tag, "网络状态已经改变");
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			String name = info.getTypeName();
			showNotification("当前网络：" + name);
			if (name.equals("WIFI")) {
				netType = 1;
			} else if (name.equals("MOBILE")) {
				netType = 2;
			} else {
				netType = 3;
			}
		} else {
			Log.d(tag, "没有可用网络");
			netType = 4;
		}
		return netType;
	}

	// Reuses one Toast so quick repeats update the text instead of stacking.
	private static void toast(Context context, CharSequence text, int duration) {
		// Drops any pending cancel from an earlier call, so a new message is not cut short by the
		// previous timer.
		toastHandler.removeCallbacks(cancelToast);
		// The duration becomes milliseconds for the delayed cancel: LENGTH_SHORT (0) becomes 1000
		// ms.
		switch (duration) {
		case LENGTH_SHORT:
			duration = 1000;
			break;
		default:
			break;
		}
		if (Mytoast != null) {
			Mytoast.setText(text);
			Mytoast.setGravity(Gravity.BOTTOM, 0, 0);
		}
		else {
			Mytoast = Toast.makeText(context, text, duration);
		}
		toastHandler.postDelayed(cancelToast, duration);
		Mytoast.show();
	}

	private int retryCount = 0;
	private int maxRetryCount = 4;
	// Starts a request for the URL in receivedValue. It runs synchronously on the UI thread from
	// the broadcast receiver.
	final Runnable URLprocess = new Runnable() {
		public void run() {
			// Status words such as "data" or "style_…" that reach the final else branch end here
			// without a request.
			if (!isServerUrl(receivedValue)) return;
			// Busy state for the screens: set here, and reset by whichever reply route runs or by
			// showNoNetwork on failure.
			MyStaticVar.inputting_outputting = true;
			MyStaticVar.totalGif = 71;
			SelectMsgTask task;
			synchronized (HostActivity.this) {
				httpurl = receivedValue;
				task = new SelectMsgTask();
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				task.execute();
			} else {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	};
	
	// The prefix includes the trailing slash, so only paths on exactly this host match. A host
	// that merely starts with the same text, such as IP + ".other", does not.
	private static boolean isServerUrl(String url) {
		if (url == null) return false;
		return url.startsWith("http://" + MyStaticVar.IP + "/") || url.startsWith("https://" + MyStaticVar.IP + "/");
	}

	// Created with the activity on the UI thread, so runnables posted from the poller thread run
	// there.
	final Handler resultHandler = new Handler();
	
	final Runnable showNoNetwork = new Runnable() {
		public void run() {
		showNotification("暂时无网络信号！但不必退出，一旦网络信号恢复正常，哈亲小秘书照常服务！");
		MyStaticVar.inputting_outputting = false;
		MyStaticVar.totalGif = 0;
		// The toast is skipped while the exit dialog is open or the app is in the background; the
		// notification above is always shown.
		if (MyStaticVar.net_type == 4 && exitDialogBuilder==null && (!home1)) {
			toast(HostActivity.this, "暂时无网络信号，你不用退出哈亲，一旦网络信号恢复正常，哈亲的功能全部好用！", Toast.LENGTH_SHORT);
		}
		}
	};
	
	// One HTTP GET per instance. The reply is split into fields by "Ю" when present, otherwise by
	// "<>". The endpoint part of the URL picks which parser or result broadcast handles it.
	public class SelectMsgTask extends AsyncTask<Object, Integer, Void> {
		/**
		 * Field initializers run in the constructor, so this is the thread that created the task:
		 * the UI thread for screen requests, the poller thread for polls.
		 */
		private Thread thread = Thread.currentThread();
		/**
		 * Copied when the task is built; this is why callers set httpurl under the lock just
		 * before constructing it.
		 */
		private final String url = HostActivity.this.httpurl;
		// the reply goes to the screen of the endpoint: words the user typed in the query route nothing
		private final String httpurl = url.split("\\?")[0];
		// each task's own outcome: a poll ending meanwhile does not change what this one reports
		private boolean success;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected Void doInBackground(Object... params) {
			HttpGet httpRequest = new HttpGet(url);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// Only status 200 counts as success. Any other status, or any exception, including
				// a parse or index error while routing the reply, leaves success false for
				// onPostExecute.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					success = true;
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					String ss[];
					if (strResult.indexOf("Ю") > -1) {
						ss = strResult.split("Ю");
					} else {
						ss = strResult.split("<>");
					}
					Log.i("progress", " 200 消息：" + ss.length + " " + strResult);
					// An empty body sends nothing and leaves the busy flags as they were.
					if (!strResult.equals("")) {
						if (httpurl.indexOf("slctmsg") > -1) {
							// Messages come as groups of four fields: sender id, message number,
							// text and time. A reply whose field count is not a multiple of 4 is
							// ignored whole.
							if (ss.length % 4 == 0) {
							// Steps by 4 (3 plus 1). Example: 8 fields give messages at 0 and 4.
							for (int idx = 0; idx < ss.length; idx += 3, idx++) {
								boolean have = false;
								// The sender counts as known only if its id appears in the friend
								// list screen's static list. This is why polling waits for
								// friendlist_ok.
								for (int k = 0; k < MyFriendListActivity.myfriend_list.size(); k++) {
									if (MyFriendListActivity.myfriend_list.get(k).getId().equals(ss[idx])) {
										have = true;
									}
								}
								// A new decoder for each message, so each posted or queued object
								// keeps its own values even though the static field is reused.
								msgDecoder = new DecoderRecvMsg();
								msgDecoder.setFromID(ss[idx]);
								msgDecoder.setMsgNO(Long.parseLong(ss[idx + 1]));
								msgDecoder.setMsg(clean_msg(ss[idx + 2]));
								msgDecoder.setTime(Long.parseLong(ss[idx + 3]));
								if (have) {
									// Notifications only while in the background. The text
									// describes emoji, images, audio or video by file markers,
									// otherwise it shows the message itself.
									if (home1) {
										if (msgDecoder.getMsg().indexOf(".gif") > -1) {
											showNotification(msgDecoder.getFromID() + " 给你发来了可爱表情！");
										} else if (msgDecoder.getMsg().indexOf("<img ") > -1) {
											showNotification(msgDecoder.getFromID() + " 给你发来了漂亮的图片！");
										} else if (msgDecoder.getMsg().indexOf(".amr") > -1) {
											showNotification(msgDecoder.getFromID() + " 给你发来了动听的音频！");
										} else if (msgDecoder.getMsg().indexOf(".3gp") > -1) {
											showNotification(msgDecoder.getFromID() + " 给你发来了迷人的视频！");
										} else {
											showNotification(msgDecoder.getFromID() + " 给你发来了：" + msgDecoder.getMsg());
										}										
									}
									// Sent to the handler, so recording happens off this
									// background thread.
									handler.obtainMessage(1, msgDecoder).sendToTarget();
								} else {
									// Held until the friend list answers "newFrndOK". The
									// broadcast asks that screen to add the sender, using the
									// "n_e_w" prefix plus the id.
									backupMsgDecoder.add(msgDecoder);
									Intent intent = new Intent(action_myfriendlist);
									intent.putExtra("data_myfriendlist", "n_e_w" + ss[idx]);
									sendBroadcast(intent);
								}
							}
						} } else if (httpurl.indexOf("_grd") > -1) {
							// The profile reply is positional, needing fields 0 to 42. A shorter
							// reply or a non-numeric field throws, and success becomes false.
							myinfo.setGrade(ss[0]);
							MyStaticSession.myUser.setGrade(ss[0]);
							MyStaticSession.myUser.setbankAccount(ss[1]);
							MyStaticSession.myUser.setbankName(ss[2]);
							MyStaticSession.myUser.setgradeIncome(Integer.parseInt(ss[3]));
							MyStaticSession.myUser.setchatIncome(Integer.parseInt(ss[4]));
							MyStaticSession.myUser.setintroIncome(Integer.parseInt(ss[5]));
							MyStaticSession.myUser.setjyIncome(Integer.parseInt(ss[6]));
							MyStaticSession.myUser.setpayed(Integer.parseInt(ss[7]));
							MyStaticSession.myUser.setpaymem(Integer.parseInt(ss[8]));
							MyStaticSession.myUser.setmz(ss[9]);
							MyStaticSession.myUser.setlovetimes(Integer.parseInt(ss[10]));
							MyStaticSession.myUser.setlovesaying(ss[11]);
							MyStaticSession.myUser.setdegree(ss[12]);
							MyStaticSession.myUser.setworkindustry(ss[13]);
							MyStaticSession.myUser.setworkpost(ss[14]);
							MyStaticSession.myUser.setsalary(Integer.parseInt(ss[15]));
							MyStaticSession.myUser.setvoice(ss[16]);
							MyStaticSession.myUser.setjzg1(ss[17]);
							MyStaticSession.myUser.setjzg2(ss[18]);
							MyStaticSession.myUser.setjzg3(ss[19]);
							MyStaticSession.myUser.setjzg4(ss[20]);
							MyStaticSession.myUser.setjtbj(ss[21]);
							MyStaticSession.myUser.setbnrr(ss[22]);
							MyStaticSession.myUser.setPykey(ss[23]);
							MyStaticSession.myUser.setbeauty(Integer.parseInt(ss[24]));
							MyStaticSession.myUser.setphone(ss[25]);
							MyStaticSession.myUser.setID(ss[26]);
							MyStaticSession.myUser.setmaxadv(ss[27]);
							MyStaticSession.myUser.setmaxdisadv(ss[28]);
							MyStaticSession.myUser.setliketype(ss[29]);
							MyStaticSession.myUser.setcarhouse(ss[30]);
							MyStaticSession.myUser.setydl(ss[31]);
							MyStaticSession.myUser.setborncountry(ss[32]);
							MyStaticSession.myUser.setbornProvince(ss[33]);
							MyStaticSession.myUser.setbornCity(ss[34]);
							MyStaticSession.myUser.setoverseasStudy(ss[35]);
							MyStaticSession.myUser.setusertype(ss[36]);
							MyStaticSession.myUser.setysxg(ss[37]);
							MyStaticSession.myUser.setzjxy(ss[38]);
							MyStaticSession.myUser.setxyjghz(ss[39]);
							MyStaticSession.myUser.setljhqqd(ss[40]);
							MyStaticSession.myUser.setactivity(ss[41]);
							MyStaticSession.myUser.setmarrycond(ss[42]);
							// The label update needs the view's thread, so it goes through the
							// handler.
							handler.sendEmptyMessage(0);
						} else if (httpurl.indexOf("_selmarrycond") > -1) {
							// The "_selmarrycond" and "_marrycond" routes must come before the
							// long list, which contains "marry" and would send these replies to
							// the add-friend action.
							MyStaticVar.inputting_outputting = false;
							MyStaticVar.totalGif = 0;
					Intent intent = new Intent(action_marry);
							intent.putExtra("data_marry", strResult);
							sendBroadcast(intent);
						} else if (httpurl.indexOf("_marrycond") > -1) {
							MyStaticVar.inputting_outputting = false;
							MyStaticVar.totalGif = 0;
					Intent intent = new Intent(action_marry);
							intent.putExtra("data_marry", strResult);
							sendBroadcast(intent);
						} else if (httpurl.indexOf("fcwrh2") > -1 || httpurl.indexOf("yyjhh2") > -1 || httpurl.indexOf("twjhh2") > -1
								|| httpurl.indexOf("lyjhh2") > -1 || httpurl.indexOf("srjhh2") > -1 || httpurl.indexOf("qmjhh2") > -1
								|| httpurl.indexOf("xxjhh2") > -1 || httpurl.indexOf("xzjhh2") > -1 || httpurl.indexOf("sxjhh2") > -1
								|| httpurl.indexOf("xmjhh2") > -1 || httpurl.indexOf("jzgjhh2") > -1 || httpurl.indexOf("jzdjhh2") > -1
								|| httpurl.indexOf("xbkjhh2") > -1 || httpurl.indexOf("zgfjhh2") > -1 || httpurl.indexOf("dscjhh2") > -1
								|| httpurl.indexOf("tsgjhh2") > -1 || httpurl.indexOf("fcwrh1") > -1 || httpurl.indexOf("yyjhh1") > -1
								|| httpurl.indexOf("twjhh1") > -1 || httpurl.indexOf("lyjhh1") > -1 || httpurl.indexOf("srjhh1") > -1
								|| httpurl.indexOf("qmjhh1") > -1 || httpurl.indexOf("xxjhh1") > -1 || httpurl.indexOf("xzjhh1") > -1
								|| httpurl.indexOf("sxjhh1") > -1 || httpurl.indexOf("xmjhh1") > -1 || httpurl.indexOf("jzgjhh1") > -1
								|| httpurl.indexOf("jzdjhh1") > -1 || httpurl.indexOf("xbkjhh1") > -1 || httpurl.indexOf("zgfjhh1") > -1
								|| httpurl.indexOf("dscjhh1") > -1 || httpurl.indexOf("tsgjhh1") > -1 || httpurl.indexOf("addfrnd") > -1
								|| httpurl.indexOf("lkforfrnd") > -1 || httpurl.indexOf("ppzs") > -1 || httpurl.indexOf("fcwr") > -1
								|| httpurl.indexOf("yyjh") > -1 || httpurl.indexOf("twjh") > -1 || httpurl.indexOf("lyjh") > -1
								|| httpurl.indexOf("srjh") > -1 || httpurl.indexOf("qmjh") > -1 || httpurl.indexOf("xxjh") > -1
								|| httpurl.indexOf("xzjh") > -1 || httpurl.indexOf("sxjh") > -1 || httpurl.indexOf("xmjh") > -1
								|| httpurl.indexOf("jzgjh") > -1 || httpurl.indexOf("jzdjh") > -1 || httpurl.indexOf("xbkjh") > -1
								|| httpurl.indexOf("zgfjh") > -1 || httpurl.indexOf("dscjh") > -1 || httpurl.indexOf("tsgjh") > -1
								|| httpurl.indexOf("marry") > -1 || httpurl.indexOf("matchguest") > -1 || httpurl.indexOf("matchmakerlist") > -1) {
							// Match, party and add-friend endpoints all reply on the add-friend
							// action with the raw body; the screen that asked decides how to use
							// it.
							MyStaticVar.inputting_outputting = false;
							MyStaticVar.totalGif = 0;
					Intent intent = new Intent(action_addhahafriend);
							intent.putExtra("data_addhahafriend", strResult);
							sendBroadcast(intent);
						} else if (httpurl.indexOf("_frndinfo") > -1 || httpurl.indexOf("_newlx") > -1 || httpurl.indexOf("_delfrnd") > -1
								|| httpurl.indexOf("_del_nophoto_frnd") > -1 || httpurl.indexOf("_del_nocontact_frnd") > -1
								|| httpurl.indexOf("PersonalityMatch") > -1 || httpurl.indexOf("BeautyMatch") > -1
								|| httpurl.indexOf("MostBeauty") > -1) {
							// Friend list operations and the beauty and personality rankings reply
							// to the friend list screen.
							MyStaticVar.inputting_outputting = false;
							MyStaticVar.totalGif = 0;
					Intent intent = new Intent(action_myfriendlist);
							intent.putExtra("data_myfriendlist", strResult);
							sendBroadcast(intent);
						} else if (httpurl.indexOf("_edit") > -1) {
							// The three edit routes send only the first field, ss[0], to their
							// screen.
							MyStaticVar.inputting_outputting = false;
							MyStaticVar.totalGif = 0;
					Intent intent = new Intent(action_editdata);
							intent.putExtra("data_editdata", ss[0]);
							sendBroadcast(intent);
						} else if (httpurl.indexOf("_secondedit") > -1) {
							MyStaticVar.inputting_outputting = false;
							MyStaticVar.totalGif = 0;
					Intent intent = new Intent(action_editseconddata);
							intent.putExtra("data_editseconddata", ss[0]);
							sendBroadcast(intent);
						} else if (httpurl.indexOf("_bedit") > -1) {
							MyStaticVar.inputting_outputting = false;
							MyStaticVar.totalGif = 0;
					Intent intent = new Intent(action_editbankdata);
							intent.putExtra("data_editbankdata", ss[0]);
							sendBroadcast(intent);
						} else if (httpurl.indexOf("_near") > -1 || httpurl.indexOf("_addnearfrnd") > -1) {
							MyStaticVar.inputting_outputting = false;
							MyStaticVar.totalGif = 0;
					Intent intent = new Intent(action_nearfriend);
							intent.putExtra("data_nearfriend", strResult);
							sendBroadcast(intent);
						} else if (httpurl.indexOf("_memfree") > -1) {
							MyStaticVar.inputting_outputting = false;
							MyStaticVar.totalGif = 0;
					Intent intent = new Intent(action_memfree);
							intent.putExtra("data_memfree", strResult);
							sendBroadcast(intent);
						} else {
							// Any other endpoint only clears the busy state.
							MyStaticVar.inputting_outputting = false;
							MyStaticVar.totalGif = 0;
						}
					}
				} else {
					success = false;
				}
			} catch (ClientProtocolException e) {
				success = false;
			} catch (ParseException e) {
				success = false;
			} catch (IOException e) {
				success = false;
			} catch (Exception e) {
				success = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// No network, or a failed request: the notice is shown and the screen that sent the
			// request gets "net_err" on its result action, so it stops waiting. Polls and the
			// profile request get only the notice.
			if (MyStaticVar.net_type == 4 || (!success)) {
				resultHandler.post(showNoNetwork);
				// Same endpoint order as doInBackground, so each failure reaches the same screen a
				// successful reply would.
				if (httpurl.indexOf("_selmarrycond") > -1) {
					Intent intent = new Intent(action_marry);
						intent.putExtra("data_marry", "net_err");
						sendBroadcast(intent);
				} else if (httpurl.indexOf("_marrycond") > -1) {
					Intent intent = new Intent(action_marry);
					intent.putExtra("data_marry", "net_err");
						sendBroadcast(intent);
				} else if (httpurl.indexOf("fcwrh2") > -1 || httpurl.indexOf("yyjhh2") > -1 || httpurl.indexOf("twjhh2") > -1
						|| httpurl.indexOf("lyjhh2") > -1 || httpurl.indexOf("srjhh2") > -1 || httpurl.indexOf("qmjhh2") > -1
						|| httpurl.indexOf("xxjhh2") > -1 || httpurl.indexOf("xzjhh2") > -1 || httpurl.indexOf("sxjhh2") > -1
						|| httpurl.indexOf("xmjhh2") > -1 || httpurl.indexOf("jzgjhh2") > -1 || httpurl.indexOf("jzdjhh2") > -1
						|| httpurl.indexOf("xbkjhh2") > -1 || httpurl.indexOf("zgfjhh2") > -1 || httpurl.indexOf("dscjhh2") > -1
						|| httpurl.indexOf("tsgjhh2") > -1 || httpurl.indexOf("fcwrh1") > -1 || httpurl.indexOf("yyjhh1") > -1
						|| httpurl.indexOf("twjhh1") > -1 || httpurl.indexOf("lyjhh1") > -1 || httpurl.indexOf("srjhh1") > -1
						|| httpurl.indexOf("qmjhh1") > -1 || httpurl.indexOf("xxjhh1") > -1 || httpurl.indexOf("xzjhh1") > -1
						|| httpurl.indexOf("sxjhh1") > -1 || httpurl.indexOf("xmjhh1") > -1 || httpurl.indexOf("jzgjhh1") > -1
						|| httpurl.indexOf("jzdjhh1") > -1 || httpurl.indexOf("xbkjhh1") > -1 || httpurl.indexOf("zgfjhh1") > -1
						|| httpurl.indexOf("dscjhh1") > -1 || httpurl.indexOf("tsgjhh1") > -1 || httpurl.indexOf("addfrnd") > -1
						|| httpurl.indexOf("lkforfrnd") > -1 || httpurl.indexOf("ppzs") > -1 || httpurl.indexOf("fcwr") > -1
						|| httpurl.indexOf("yyjh") > -1 || httpurl.indexOf("twjh") > -1 || httpurl.indexOf("lyjh") > -1
						|| httpurl.indexOf("srjh") > -1 || httpurl.indexOf("qmjh") > -1 || httpurl.indexOf("xxjh") > -1
						|| httpurl.indexOf("xzjh") > -1 || httpurl.indexOf("sxjh") > -1 || httpurl.indexOf("xmjh") > -1
						|| httpurl.indexOf("jzgjh") > -1 || httpurl.indexOf("jzdjh") > -1 || httpurl.indexOf("xbkjh") > -1
						|| httpurl.indexOf("zgfjh") > -1 || httpurl.indexOf("dscjh") > -1 || httpurl.indexOf("tsgjh") > -1
						|| httpurl.indexOf("marry") > -1 || httpurl.indexOf("matchguest") > -1 || httpurl.indexOf("matchmakerlist") > -1) {
					Intent intent = new Intent(action_addhahafriend);
						intent.putExtra("data_addhahafriend", "net_err");
						sendBroadcast(intent);
				} else if (httpurl.indexOf("_frndinfo") > -1 || httpurl.indexOf("_newlx") > -1 || httpurl.indexOf("_delfrnd") > -1
						|| httpurl.indexOf("_del_nophoto_frnd") > -1 || httpurl.indexOf("_del_nocontact_frnd") > -1
						|| httpurl.indexOf("PersonalityMatch") > -1 || httpurl.indexOf("BeautyMatch") > -1
						|| httpurl.indexOf("MostBeauty") > -1) {
					Intent intent = new Intent(action_myfriendlist);
						intent.putExtra("data_myfriendlist", "net_err");
						sendBroadcast(intent);
				} else if (httpurl.indexOf("_edit") > -1) {
					Intent intent = new Intent(action_editdata);
					intent.putExtra("data_editdata", "net_err");
						sendBroadcast(intent);
				} else if (httpurl.indexOf("_secondedit") > -1) {
					Intent intent = new Intent(action_editseconddata);
					intent.putExtra("data_editseconddata", "net_err");
						sendBroadcast(intent);
				} else if (httpurl.indexOf("_bedit") > -1) {
					Intent intent = new Intent(action_editbankdata);
					intent.putExtra("data_editbankdata", "net_err");
						sendBroadcast(intent);
				} else if (httpurl.indexOf("_near") > -1 || httpurl.indexOf("_addnearfrnd") > -1) {
					Intent intent = new Intent(action_nearfriend);
						intent.putExtra("data_nearfriend", "net_err");
						sendBroadcast(intent);
				} else if (httpurl.indexOf("_memfree") > -1) {
					Intent intent = new Intent(action_memfree);
						intent.putExtra("data_memfree", "net_err");
						sendBroadcast(intent);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (!thread.isInterrupted()) {
				thread.interrupt();
			}
		}
	}
	
	// Polls for messages until MyStaticVar.read_msg turns false, then the thread ends.
	class SelectMsgTaskBackup extends Thread {
		public void run() {
			super.run();
			Looper.prepare();
			// The user id is read once; every poll uses it.
			String myId = MyStaticSession.myUser.getId();
			while (MyStaticVar.read_msg) {
				// Polls only after the friend list is loaded and when a network exists. lock() is
				// called only when friendlist_ok is true, and a true result is always paired with
				// unlock() on both the normal and the exception path.
				if ((MyStaticVar.friendlist_ok && MyStaticVar.lock()) && MyStaticVar.net_type < 4) {
					try {
						// a screen's request, set on the UI thread meanwhile, keeps its own address
						synchronized (HostActivity.this) {
							httpurl = "http://" + MyStaticVar.IP + "/js/ha_slctmsg.php?U=" + myId;
							task0 = new SelectMsgTask();
						}
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							task0.execute();
						} else {
							task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						MyStaticVar.unlock();
					} catch (Exception e) {
						MyStaticVar.unlock();
					}
				} else {
					// Without a network, each pass posts the notice to the UI thread instead of
					// polling.
					if (MyStaticVar.net_type == 4) resultHandler.post(showNoNetwork);
				}
				
				// Each pass waits one second and adds 2, so the pause is about half of
				// maxRetryCount, rounded up, in seconds: 4 gives 2 s, 5 gives 3 s, 9 or 10 gives 5
				// s.
				retryCount = 0;
				while (retryCount < maxRetryCount) {
					MyStaticVar.wait_miliseconds(1000);
					retryCount++;
					retryCount++;
				}
			}
		}
	}

	// Swipes move between tabs and wrap around at both ends.
	private class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
		private static final int ON_TOUCH_DISTANCE = 400;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A swipe to the right of at least 400 px goes to the previous tab: with 5 tabs, from
			// 0 it goes to -1, which becomes 4. A swipe to the left goes to the next tab, and from
			// 4 wraps to 0.
			if (e1.getX() - e2.getX() <= -ON_TOUCH_DISTANCE) {
				currentTabID = mTabHost.getCurrentTab() - 1;
				if (currentTabID < 0) {
					currentTabID = mTabHost.getTabCount() - 1;
				}
			} else if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {
				currentTabID = mTabHost.getCurrentTab() + 1;
				if (currentTabID >= mTabHost.getTabCount()) {
					currentTabID = 0;
				}
			}
			mTabHost.setCurrentTab(currentTabID);
			// Returns false, so the gesture is not reported as consumed.
			return false;
		}
	}
}
