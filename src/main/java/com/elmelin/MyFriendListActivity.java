/*
 * Shows the signed-in user's friends in one of five views held in the static lx: all friends (1),
 * recently contacted (2), online (3), newly added (4) and friends with a photo (5). Tapping the
 * title or swiping right moves to the next view. Friend data arrives two ways. MyFriendIDsTask
 * fetches a URL over HTTP itself and posts its results to the rHandler1 runnables, while
 * sendHttpurl broadcasts the URL and the reply comes back through the broadcast receiver into
 * processResult1. Records are cached in MyDatabase: startup loads the cached friends and compares
 * their ids with the server's id list. The full records are fetched again only when the two id
 * sets differ. Nearly all state is static and shared with the handlers, so httpurl must be set
 * just before each request, because replies are routed by matching text in it.
 */
package com.elmelin;

import adapter.FriendAdapter;
import adapter.MessageRecordAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import data.Database;
import data.MyDatabase;

import entity.User2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint({ "DefaultLocale", "NewApi" })
public class MyFriendListActivity extends Activity implements GestureDetector.OnGestureListener,
		AdapterView.OnItemLongClickListener {
	// Action used both to hand a URL to another component (sendHttpurl) and to announce load
	// outcomes such as "unchanged", "nodata", "data" and "newFrndOK" in the "data" extra.
	private static final String action = "com.elmelin.action";
	// The five actions below are the ones the receiver registered in onCreate listens to; every
	// one of them carries its command in the "data_myfriendlist" extra.
	private static final String action_home_myfriendlist = "com.elmelin.action_home_myfriendlist";
	private static final String action_myfriendlist = "com.elmelin.action_myfriendlist";
	private static final String action_netparty_myfriendlist = "com.elmelin.action_netparty_myfriendlist";
	private static final String action_bigphoto_myfriendlist = "com.elmelin.action_bigphoto_myfriendlist";
	private static final String action_matchmaker_myfriendlist = "com.elmelin.action_matchmaker_myfriendlist";
	// The single list widget shared by all five views; each show*List method installs a new
	// FriendAdapter and item-click listener on it.
	private static ListView myfirenslist;
	private static ImageButton abc, doc1, lxbtn;
	public static TextView ha_title, f_num, from_name;
	private TextView sqr;
	public static TextView swp;
	private static Database data = null;
	public static MyDatabase myData;
	private static ProgressDialog dialog;
	private static ImageButton muenbutton = null;
	public static Bitmap to_icon;
	public static GridView record_gv;
	public static FriendAdapter friAdapter = null;
	public static MessageRecordAdapter mra = null;
	public static HashMap<String, List<entity.MessageRecord>> hym_record;

	// Lists from here to xbkjhList and beyond that are not touched in this class keep their
	// initial empty state here.
	public static List<User2> messageFriends = new ArrayList<User2>();
	// All friends of the user. It is sorted by pykey whenever showFriendsList runs and is the
	// source from which the recent, online and photo views are derived.
	public static List<User2> myfriend_list = new ArrayList<User2>();
	// Friends whose ids appear in the newlx reply; rebuilt from myfriend_list each time that reply
	// arrives.
	public static List<User2> zjlx_list = new ArrayList<User2>();
	// Friends whose on flag equals "1"; rebuilt by the title-tap handler and by showonList.
	public static List<User2> on_list = new ArrayList<User2>();
	public static List<User2> fcwrList = new ArrayList<User2>();
	public static List<User2> fcwrList2 = new ArrayList<User2>();
	public static List<User2> yyjhList = new ArrayList<User2>();
	public static List<User2> twjhList = new ArrayList<User2>();
	public static List<User2> lyjhList = new ArrayList<User2>();
	public static List<User2> srjhList = new ArrayList<User2>();
	public static List<User2> qmjhList = new ArrayList<User2>();
	public static List<User2> xxjhList = new ArrayList<User2>();
	public static List<User2> xzjhList = new ArrayList<User2>();
	public static List<User2> sxjhList = new ArrayList<User2>();
	public static List<User2> xmjhList = new ArrayList<User2>();
	public static List<User2> xbkjhList = new ArrayList<User2>();
	public static List<User2> jzgjhList = new ArrayList<User2>();
	public static List<User2> jzdjhList = new ArrayList<User2>();
	public static List<User2> zgfjhList = new ArrayList<User2>();
	public static List<User2> dscjhList = new ArrayList<User2>();
	public static List<User2> tsgjhList = new ArrayList<User2>();
	public static List<User2> ppzsList = new ArrayList<User2>();
	// Friends added in this session through search results, match additions or a single-friend
	// (infoOne) reply; shown in view 4.
	public static List<User2> newList = new ArrayList<User2>();
	// Friends with a non-empty photo path; rebuilt every time showphotoList runs.
	public static List<User2> photoList = new ArrayList<User2>();

	public static List<User2> marryList = new ArrayList<User2>();
	public static List<User2> matchguestList = new ArrayList<User2>();
	public static List<User2> matchmakerList = new ArrayList<User2>();
	private static User2 newUser2;

	// Ids present on only one side when the cached ids are compared with the server ids. Empty
	// means the cache is current, which is also a condition for the first prompt in
	// showFriendsList.
	private static List<String> nOequalIDList = new ArrayList<String>();
	// Friend ids from the latest accepted IDs reply; its size becomes totalfrnd in mUpdateResult1.
	private static List<String> WebIDlist = new ArrayList<String>();
	// 0 lets the parse loops run and the over-limit dialog appear; stopReceiveFrnd sets it to 1,
	// which ends parsing at the next record and suppresses that dialog.
	private static int stopFlag = 0;
	// The friend chosen for a single delete. delfriendHandler reads it when the reply arrives, so
	// it must not change while that request is pending.
	private static User2 delfriendUser2;
	// Friend count used as the denominator in the "shown/total" text of f_num. It is set from the
	// server id count or the list size, incremented for each added friend and decremented on a
	// single delete.
	public static int totalfrnd = 0;

	// URL of the latest request. Reply handling in both MyFriendIDsTask and processResult1 picks
	// its branch by substring tests on a URL, so it must still identify the pending request when
	// its reply is handled.
	private static String httpurl = "";
	private static String id = "";
	// Grade as a string. The quota switches parse it with Integer.parseInt, and it is appended to
	// the message-count and personality URLs; onCreate waits until the session gives a non-empty
	// value.
	private static String gd = "1";
	private static String ut = "";
	// Current view, 1 to 5. The context menu and mHandler use it to pick which list a position or
	// count refers to.
	public static int lx = 1;
	// Becomes true once a newlx reply has been shown. Until then, tapping the title in view 1
	// requests the recent list instead of cycling.
	private static boolean zjlx = false;
	private GestureDetector detector;
	private PopupWindow muenpopup, data_popup;
	private ViewFlipper mViewFlipper;
	private LinearLayout dataLayout;
	private RelativeLayout rlTop;
	// Set to 1 in onCreate so the first onResume after creation is not counted in zn2.
	private int mstart = 0;

	// Online flag per friend id, filled from the IDs reply and from added friends. It is copied
	// onto the friend objects only when it has exactly one entry per loaded friend.
	private static HashMap<String, String> Onlist = new HashMap<String, String>();
	private BroadcastReceiver broadcastReceiver;

	// Message counts from the _cntmsg2 reply; -1 means not yet known. They are volatile because
	// the background task writes them while the UI thread polls them in busy waits before opening
	// a chat.
	public static volatile int OK = -1, OK2 = -1;
	// Ids of the cached friends read at startup. getNOequalID removes the shared ids from this
	// list in place, and a refresh clears it.
	private static List<String> getlocalID;
	// Per friend id, a "(a/b)" string built from fields 2 and 3 of that friend's IDs-reply group;
	// leerall uses fields 4 and 5.
	public static HashMap<String, String> eyeall = new HashMap<String, String>();
	public static HashMap<String, String> leerall = new HashMap<String, String>();
	private static MyFriendListActivity mFriendAct;
	private static AlertDialog.Builder friendDialogBuilder = null;
	// Ensures the first prompt in showFriendsList is shown at most once while the class stays
	// loaded.
	private static boolean zn1 = false;
	// timer closes the prompts and timer0 closes the 15-received dialog; each TimerTask cancels
	// its own timer before injecting a back key.
	private static Timer timer = null, timer0 = null;
	// Set by delfriendHandler so that the next lxbtn click refreshes even in simple or young mode.
	private static boolean doRefresh = false;
	public static boolean touch1 = false;

	// Selects the branch of mUpdateResult3 (3 recent list, 4 to 7 eye or leer result, 11
	// received-15 prompt). It must be assigned before that runnable is posted.
	private int msgwhat;
	private int menu_pos = 0;
	final int COMMON_DIALOGG = 3;
	// Horizontal fling distance needed to count as a swipe: a quarter of the screen width, e.g.
	// 1080 px wide gives 270 px.
	private int slid = MyStaticVar.screenWidthpx / 4;
	// firstPos and type1 are captured while scrolling and passed as "index" and "type1" to
	// BigPhotoCheckActivity.
	private int firstPos = 0;
	private int type1 = 0;
	private FindImage findImage = new FindImage();
	// Counts onResume calls after the first; the second prompt appears on the third one.
	private int zn2 = 0;
	// True while a search started from lxbtn or the "addhaha" command is open; onActivityResult
	// clears it, and while it is set onResume does not show the second prompt.
	private boolean czhaha = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_list);
		// Static handlers and other classes reach this instance through MyStaticMyFriendList, so
		// it is registered before any request is started.
		MyStaticMyFriendList.myFriendListActivity = MyFriendListActivity.this;

		MyDatabase mydata = new MyDatabase(MyFriendListActivity.this);
		mydata.createMsgHistory();

		id = MyStaticSession.myUser.getId();
		mFriendAct = this;

		showProgressDialog("正在加载好友列表...");
		// Polls without sleeping until the session reports a user type; ut is then read once more
		// after the loop.
		while (MyStaticSession.myUser.getusertype().equals(""))
			ut = MyStaticSession.myUser.getusertype();
		ut = MyStaticSession.myUser.getusertype();
		findView();
		data = new Database(this);
		data.open();
		myData = new MyDatabase(MyFriendListActivity.this);

		// Waits in 100 ms steps for the grade, because the first URL and the quota switches need
		// it.
		while (MyStaticSession.myUser.getGrade().equals(""))
			MyStaticVar.wait_miliseconds(100);
		gd = MyStaticSession.myUser.getGrade();

		detector = new GestureDetector(this);

		mstart = 1;
		// Appends a marker such as "MyFriendList_14-05-09_" to the shared operation trace string.
		SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss", Locale.CHINESE);
		Date now = new Date();
		MyStaticVar.MyOperation += "MyFriendList_" + DFormat.format(now) + "_";

		// First request: message counts. Its reply sets OK and OK2, which Get_sendIDforFriendList
		// waits for further down in this method.
		httpurl = "http://" + MyStaticVar.IP + "/js/ha_cntmsg2.php?U=" + id + "&G=" + gd;
		MyFriendIDsTask task = new MyFriendIDsTask();
		// The release string is compared as text with "3.0.0", e.g. "2.3.7" sorts lower and uses
		// execute(). Otherwise the task goes to the thread-pool executor, so it can run while
		// other tasks are in flight.
		Boolean isBefore3 = (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0);
		if (isBefore3)
			task.execute();
		else
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Long press opens the context menu built by friendLongpress; onContextItemSelected then
		// acts on the chosen entry.
		myfirenslist.setOnCreateContextMenuListener(new friendLongpress());
		myfirenslist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Stores the first visible row, and type1 as the negative of the view number (view
				// 3 gives -3), for the big-photo screen.
				firstPos = myfirenslist.getFirstVisiblePosition();
				type1 = -lx;
			}
		});

		initMuenPopupMenu();

		// The menu button lets the user choose a same-sex or opposite-sex ranking, which opens the
		// search activity with search "22" or "2".
		muenbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mFriendAct);
				builder.setTitle("求爱求婚温馨提示");
				builder.setCancelable(true);
				builder.setMessage("您既可选择看异性排名，也可看同性排名（短时间内可看到自己的排名）");
				builder.setPositiveButton("看同性", mFriendAct.new sameSex());
				builder.setNegativeButton("看异性", mFriendAct.new differentSex());
				builder.create().show();
			}
		});

		lxbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parses as (!simple && !young) || doRefresh. Normal mode, or a forced refresh,
				// reloads the friend data; simple or young mode without doRefresh opens the search
				// screen instead.
				if (!MyStaticVar.simple && !MyStaticVar.young || doRefresh) {
					doRefresh = false;
					// refreshFriendlist becomes true after any full info load, so a further
					// refresh is refused until delfriendHandler case 7 resets it.
					if (MyStaticVar.refreshFriendlist)
						Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "好友列表已经是最新的，无需再刷新.", Toast.LENGTH_SHORT)
								.show();
					else {
						showProgressDialog("正在刷新好友资料......");
						// Lists and cached rows are cleared first, because the frndinfo reply
						// appends to myfriend_list rather than replacing it.
						myfriend_list.clear();
						newList.clear();
						on_list.clear();
						zjlx_list.clear();
						photoList.clear();
						getlocalID.clear();
						myData.deleteAlluserinfo();

						MyStaticVar.friendlist_ok = false;
						// The frndinfo reply is parsed in MyFriendIDsTask, then shown by
						// mUpdateResult2, which also switches to view 1.
						httpurl = "http://" + MyStaticVar.IP + "/js/ha_frndinfo.php?U=" + id + "&J=5";
						MyFriendIDsTask task3 = MyStaticMyFriendList.myFriendListActivity.new MyFriendIDsTask();
						Boolean isBefore3 = (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0);
						if (isBefore3)
							task3.execute();
						else
							task3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					czhaha = true;
					Intent searchIntent = new Intent(MyFriendListActivity.this, AddhahafriendActivity.class);
					searchIntent.putExtra("search", "1");
					startActivityForResult(searchIntent, 10);
				}
			}
		});

		doc1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDocuPopup();
				data_popup.showAtLocation((View) findViewById(R.id.addfriend), Gravity.CENTER_HORIZONTAL, 0, 0);
				mViewFlipper.startFlipping();
			}
		});
		ha_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// View 1 before any recent list exists broadcasts a newlx request; its reply
				// reaches mUpdateResult3 through processResult1. Otherwise the views cycle
				// 1→2→3→4→5→1, skipping empty online and new lists: e.g. from view 2 with nobody
				// online and newList empty, lx goes 3, 4, then 5 and the photo view is shown.
				if (!zjlx && lx == 1) {
					showProgressDialog("请稍等... ");
					httpurl = "http://" + MyStaticVar.IP + "/js/ha_newlx.php?U=" + id;
					sendHttpurl();
				} else {
					if (lx == 5) {
						lx = 1;
						showFriendsList();
					} else {

						if (lx == 1) {
							lx = 2;
							showlxList();
						} else if (lx == 2) {
							lx = 3;
							// Online flags are copied only when Onlist has one entry per friend,
							// so partial data is not mixed in.
							if (Onlist.size() == myfriend_list.size())
								for (int i = 0; i < myfriend_list.size(); i++) {
									myfriend_list.get(i).setOn(Onlist.get(myfriend_list.get(i).getId()));
								}
							on_list.clear();
							for (int k = 0; k < myfriend_list.size(); k++) {
								try {
									// The empty catch also skips friends whose on flag is null.
									if (myfriend_list.get(k).getOn().equals("1"))
										on_list.add(myfriend_list.get(k));
								} catch (Exception e) {
								}
							}
							if (on_list.size() > 0)
								showonList();
							else {
								lx = 4;
								if (newList.size() > 0) {
									shownewList();
								} else {
									lx = 5;
									showphotoList();
								}
							}
						} else if (lx == 3) {
							lx = 4;
							if (newList.size() > 0) {
								shownewList();
							} else {
								lx = 5;
								showphotoList();
							}
						} else if (lx == 4) {
							lx = 5;
							showphotoList();
						}
					}
					// Clears the swipe flag set by onFling, which re-enables item clicks in the
					// all-friends view and the context menu.
					MyStaticVar.swipe = false;
				}
			}
		});
		swp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swp.setVisibility(View.GONE);
			}
		});
		// Touches on the index strip jump the list to the first friend whose pykey starts with the
		// letter under the finger.
		abc.setOnTouchListener(abcListener);
		// Blocks until OK is known, then starts the IDs request and fills myfriend_list from the
		// cache.
		Get_sendIDforFriendList();
		getNewVersion();
		// The "data_myfriendlist" extra selects an action; any string that matches no command is
		// taken as the reply to a broadcast URL request and passed to processResult1.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String uc = intent.getExtras().getString("data_myfriendlist");
				if (uc.equals("addhaha")) {
					czhaha = true;
					Intent searchIntent = new Intent(MyFriendListActivity.this, AddhahafriendActivity.class);
					searchIntent.putExtra("search", "1");
					startActivityForResult(searchIntent, 10);
				} else if (uc.equals("2"))
					Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "你们已经是好友", Toast.LENGTH_LONG).show();
				else if (uc.equals("3"))
					Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "不必将自己加为好友！", Toast.LENGTH_LONG).show();
				else if (uc.equals("newfriend0"))
					newfriend.sendEmptyMessage(0);
				else if (uc.equals("newfriend1"))
					newfriend.sendEmptyMessage(1);
				else if (uc.equals("newfriend2"))
					newfriend.sendEmptyMessage(2);
				else if (uc.equals("newfriend3"))
					newfriend.sendEmptyMessage(3);
				else if (uc.equals("newfriend4"))
					newfriend.sendEmptyMessage(4);
				else if (uc.equals("newfriend5"))
					newfriend.sendEmptyMessage(5);
				else if (uc.equals("delHandles")) {
					// Pending handler messages are removed and the database is closed before
					// finishing, so no queued message runs against closed state.
					mHandler.removeCallbacksAndMessages(null);
					delfriendHandler.removeCallbacksAndMessages(null);
					newfriend.removeCallbacksAndMessages(null);
					try {
						data.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					MyStaticMyFriendList.myFriendListActivity.finish();
				} else if (uc.indexOf("n_e_w") > -1) {
					// substring(5) drops the five-character prefix, e.g. "n_e_wabc" gives "abc".
					// mHandler case 3 then requests that friend's single record.
					mHandler.obtainMessage(3, uc.substring(5)).sendToTarget();// 每个新好友带上自己的ID
				} else if (uc.indexOf("newSearch") > -1) {
					// Reapplies the top bar drawables and title colour that findView chooses for
					// simple or young mode versus normal mode.
					if (MyStaticVar.simple || MyStaticVar.young) {
						rlTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.line));
						lxbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.fd2));
						ha_title.setTextColor(0xff049ec4);
					} else {
						rlTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendact_top_bg));
						lxbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.zjlx));
						ha_title.setTextColor(0xff233b88);
					}
				} else
					processResult1(uc);
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(action_myfriendlist);
		filter.addAction(action_netparty_myfriendlist);
		filter.addAction(action_bigphoto_myfriendlist);
		filter.addAction(action_matchmaker_myfriendlist);
		filter.addAction(action_home_myfriendlist);
		// From API 33 the receiver is registered as not exported. Before that, senders must hold a
		// permission named after this package.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(broadcastReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}

	// Feeds every touch to the gesture detector before normal dispatch, so flings over the list
	// are detected even though the list consumes the events.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	// Tracks whether a finger is down in touch1. Only hover moves reach the detector here, and the
	// event is always reported as handled.
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch1 = true;
			break;
		case MotionEvent.ACTION_UP:
			touch1 = false;
			break;
		case MotionEvent.ACTION_MOVE:
			touch1 = true;
			break;
		case MotionEvent.ACTION_HOVER_MOVE:
			touch1 = true;
			handled = detector.onTouchEvent(ev);
			break;
		}
		return handled;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	// Flings are the only gesture callback with an effect; all the others do nothing or return
	// false.
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// With slid 270, a leftward fling from x 800 to 400 (difference 400) opens the big photos.
		// A rightward fling over 270 px opens the next view, as long as the finger moved down less
		// than 135 px (slid / 2); both set the swipe flag.
		if (e1.getX() - e2.getX() > slid) {
			// swipe left: show the big photos
			MyStaticVar.swipe = true;
			Intent intent = new Intent(this, BigPhotoCheckActivity.class);
			intent.putExtra("type1", type1);
			intent.putExtra("index", firstPos);
			startActivity(intent);
		} else if (e1.getX() - e2.getX() < -slid && e1.getY() - e2.getY() > -slid / 2) {
			// swipe right: switch the friend list type
			MyStaticVar.swipe = true;
			// Reuses the title-tap state machine, so a swipe and a tap advance the view the same
			// way.
			ha_title.performClick();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	// Maps the finger's height on the index strip to one of 36 labels (digits then A–Z) and
	// scrolls the current view's list to the first friend whose pykey starts with it.
	private View.OnTouchListener abcListener = new View.OnTouchListener() {
		@Override
		@SuppressLint("DefaultLocale")
		public boolean onTouch(View v, MotionEvent event) {
			int y = (int) event.getY();
			if (y < 0)
				y = 0;
			int iconsize = 9;
			// offset is the strip's top margin (9 dp); jl is the usable height: screen height
			// minus 210 dp, or 100 dp in simple or young mode, minus the offset.
			int offset = (int) (iconsize * MyStaticVar.screendensity);
			int jl = (int) (MyStaticVar.screenHeightpx - 210 * MyStaticVar.screendensity - offset);
			if (MyStaticVar.simple || MyStaticVar.young)
				jl = (int) (MyStaticVar.screenHeightpx - 100 * MyStaticVar.screendensity - offset);
			// height of one of the 36 index letters
			int std = jl / iconsize / 4;
			// Example: height 1920 px, density 3 gives offset 27 and jl 1920 − 630 − 27 = 1263, so
			// std = 1263 / 9 / 4 = 35. A touch at y 500 gives n = 473 / 35 = 13, the label "D". n
			// is then clamped to 0–35.
			int n = (y - offset) / std;
			if (n < 0)
				n = 0;
			else if (n > 35)
				n = 35;
			String[] rows = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E",
					"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
					"Z" };

			String s = rows[n];
			int postt = 1;
			int i;
			// The title text decides which list is searched; any title not matched below,
			// including the photo view's, falls through to photoList.
			if (ha_title.getText().equals("我的哈亲好友")) {
				for (i = 0; i < myfriend_list.size(); i++) {
					if (myfriend_list
							.get(i).getPykey().substring(0, 1).toUpperCase(Locale.ENGLISH).equals(s)) {
						postt = 2;
						f_num.setText(myfriend_list.size() + "/" + totalfrnd);
						break;
					}
				}
				if (postt == 2)
					myfirenslist.setSelectionFromTop(i, 0);
			} else if (ha_title.getText().equals("最近联系好友")) {
				for (i = 0; i < zjlx_list.size(); i++) {
					if (zjlx_list
							.get(i).getPykey().substring(0, 1).toUpperCase(Locale.ENGLISH).equals(s)) {
						postt = 2;
						f_num.setText(zjlx_list.size() + "/" + totalfrnd);
						break;
					}
				}
				if (postt == 2)
					myfirenslist.setSelectionFromTop(i, 0);
			} else if (ha_title.getText().equals("我的在线好友")) {
				for (i = 0; i < on_list.size(); i++) {
					if (on_list.get(i).getPykey().substring(0, 1).toUpperCase(Locale.ENGLISH).equals(s)) {
						postt = 2;
						f_num.setText(on_list.size() + "/" + totalfrnd);
						break;
					}
				}
				if (postt == 2)
					myfirenslist.setSelectionFromTop(i, 0);
			} else if (ha_title.getText().equals("我的新加好友")) {
				for (i = 0; i < newList.size(); i++) {
					if (newList.get(i).getPykey().substring(0, 1).toUpperCase(Locale.ENGLISH).equals(s)) {
						postt = 2;
						f_num.setText(newList.size() + "/" + totalfrnd);
						break;
					}
				}
				if (postt == 2)
					myfirenslist.setSelectionFromTop(i, 0);
			} else {
				for (i = 0; i < photoList.size(); i++) {
					if (photoList.get(i).getPykey().substring(0, 1).toUpperCase(Locale.ENGLISH).equals(s)) {
						postt = 2;
						f_num.setText(photoList.size() + "/" + totalfrnd);
						break;
					}
				}
				if (postt == 2)
					myfirenslist.setSelectionFromTop(i, 0);
			}

			// While the finger is down, the sqr overlay shows the current label; lifting it hides
			// the overlay and restores the strip background.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				abc.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_h));
				sqr.setVisibility(View.VISIBLE);
				sqr.setText(s);
				Log.i("tc1", "down " + y + " " + MyStaticVar.screendensity);
				break;
			case MotionEvent.ACTION_UP:
				sqr.setVisibility(View.GONE);
				abc.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc));
				break;
			case MotionEvent.ACTION_MOVE:
				sqr.setText(s);
				break;
			}
			// Returning false leaves the event to the button's own handling.
			return false;
		}
	};

	// Downloads the file at appPath to SDCARDPATH plus appFilename in 256 KiB reads. The loop ends
	// when a read returns zero or less (setting download_finish to 1) or throws; any exception is
	// swallowed.
	Runnable downLoadUpdateFile = new Runnable() {
		@Override
		public void run() {
			URL url;
			try {
				url = new URL(MyStaticVar.appPath);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return;
			} catch (Exception e) {
				return;
			}
			try {
				Log.i("apk", "" + MyStaticVar.appPath);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream is = conn.getInputStream();
				Log.i("apk", String.valueOf(MyStaticVar.SDCARDPATH) + MyStaticVar.appFilename);
				File file1 = new File(String.valueOf(MyStaticVar.SDCARDPATH) + MyStaticVar.appFilename);
				if (!file1.exists()) {
					try {
						file1.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FileOutputStream fos = new FileOutputStream(file1);
				byte[] buf = new byte[262144];
				conn.connect();
				double count = 0.0;
				// Responses with status 400 or above write nothing and only log, leaving an empty
				// or unchanged file.
				if (conn.getResponseCode() < 400) {
					while (count <= 100.0 && is != null) {
						int numRead = is.read(buf);
						if (numRead <= 0) {
							MyStaticVar.download_finish = 1;
							break;
						}
						fos.write(buf, 0, numRead);
					}
				} else
					Log.i("apk", "连接超时.");
				// Clears the busy flag that getNewVersion set before starting this thread.
				MyStaticVar.inputting_outputting = false;
				conn.disconnect();
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
	};

	// OK turns non-negative once the message-count task finishes, or is forced to 0 if it fails,
	// so this wait always ends after the first request.
	private void Get_sendIDforFriendList() {

		while (OK == -1)
			MyStaticVar.wait_miliseconds(100);
		// The thread sets httpurl and starts the IDs task. The task copies the URL when it is
		// constructed, so later reassignments of httpurl do not affect it.
		new send_ID_for_userlist().start();
		// Cached friends are loaded now; mUpdateResult1 later compares these ids with the server's
		// to decide whether to refetch.
		getlocalID = getsqlfriendid();
		if (getlocalID.size() > 0) {
			for (int j = 0; j < getlocalID.size(); j++) {
				User2 userinfor = Sqlfriendinfo(getlocalID.get(j));
				myfriend_list.add(userinfor);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to an empty recent view asks for it again through a broadcast; otherwise
		// mHandler case 1 refreshes the count and the adapter.
		if (zjlx_list.size() == 0 && lx == 2) {
			showProgressDialog("请稍等... ");
			httpurl = "http://" + MyStaticVar.IP + "/js/ha_newlx.php?U=" + id;
			sendHttpurl();
		} else {
			mHandler.sendEmptyMessage(1);
			if (mstart == 1)
				mstart = 0;
			else {
				// The second prompt fires on the third counted resume, only on tab 0 and only when
				// not returning from a search started from here.
				zn2++;
				if (zn2 == 3 && !czhaha && HostActivity.mTabHost.getCurrentTab() == 0) {
					friendDialogBuilder = new AlertDialog.Builder(mFriendAct);
					friendDialogBuilder.setTitle("智能推送二");
					friendDialogBuilder.setCancelable(true);
					friendDialogBuilder
							.setMessage("（1）一触即爱--弹出嘉宾大头照供你鉴赏，既可删除，也可发送‘有眼缘’，（2）匹配计算--计算你与好友的匹配指数，显示在好友列表，（3）附近网友--显示附近100公里内匹配网友。（本框会在4秒钟后自动消失）");
					friendDialogBuilder.setPositiveButton("一触即爱", mFriendAct.new ckeckBigPhoto());
					friendDialogBuilder.setNeutralButton("匹配计算", mFriendAct.new matchCalcul());
					friendDialogBuilder.setNegativeButton("附近网友", mFriendAct.new findNearFrnd());
					friendDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
								// Cancelling the timer on back or cancel stops the pending task,
								// which would otherwise inject a back key into whatever screen is
								// showing four seconds later.
								timer.cancel();
							}
							return false;
						}
					});
					friendDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							timer.cancel();
						}
					});
					friendDialogBuilder.create().show();
					timer = new Timer();
					// closes the dialog after a while by injecting a back key
					TimerTask task = new TimerTask() {
						public void run() {
							timer.cancel();
							Runtime runtime = Runtime.getRuntime();
							try {
								// Runs the shell input tool to send a back key, which dismisses
								// the cancelable dialog.
								runtime.exec("input keyevent " + KeyEvent.KEYCODE_BACK);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					};
					timer.schedule(task, 4000);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Installs the all-friends view. It sets totalfrnd to the loaded count, copies the online
	// flags, sorts by pykey and may show the first prompt.
	private static void showFriendsList() {
		MyStaticVar.inputting_outputting = false;
		MyStaticVar.friendlist_ok = true;
		totalfrnd = myfriend_list.size();

		ha_title.setText("我的哈亲好友");
		if (Onlist.size() == myfriend_list.size())
			for (int i = 0; i < myfriend_list.size(); i++) {
				myfriend_list.get(i).setOn(Onlist.get(myfriend_list.get(i).getId()));
			}
		f_num.setText(myfriend_list.size() + "/" + totalfrnd);

		// The adapter wraps the same list object, so sorting it right after still changes the
		// order the adapter shows.
		friAdapter = new FriendAdapter(MyStaticMyFriendList.myFriendListActivity, myfriend_list);
		Collections.sort(myfriend_list, new Comparator<User2>() {
			@Override
			public int compare(User2 u1, User2 u2) {
				String s1 = u1.getPykey().toUpperCase(Locale.ENGLISH);
				String s2 = u2.getPykey().toUpperCase(Locale.ENGLISH);
				return s1.compareTo(s2);
			}
		});
		myfirenslist.setAdapter(friAdapter);
		myfirenslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While a swipe flag is set, taps are ignored; the title handler clears it.
				if (!MyStaticVar.swipe) {
					User2 fincUser = myfriend_list.get(position);
					Log.i("Icon", fincUser.getId());
					fincUser.setIcon(41);
					try {
						// Waits until the message counts are known, because SendMessageActivity
						// receives them as "OK" and "OK2".
						while (OK == -1)
							MyStaticVar.wait_miliseconds(10);
						swp.setVisibility(View.GONE);
						Intent intent = new Intent(MyStaticMyFriendList.myFriendListActivity, SendMessageActivity.class);
						intent.putExtra("user", fincUser);
						intent.putExtra("my", MyStaticSession.myUser);
						intent.putExtra("OK", OK);
						intent.putExtra("OK2", OK2);
						intent.putExtra("wid", MyStaticVar.screenWidthpx);
						MyStaticMyFriendList.myFriendListActivity.startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		});

		// First prompt: fewer than 40 friends, cache matching the server (or receiving stopped),
		// not shown before, and no 15-received timer ever created.
		if (totalfrnd < 40 && (nOequalIDList.size() == 0 || stopFlag == 1) && !zn1 && timer0 == null) {
			zn1 = true;
			friendDialogBuilder = new AlertDialog.Builder(mFriendAct);
			friendDialogBuilder.setTitle("智能推送一");
			friendDialogBuilder.setCancelable(true);
			friendDialogBuilder.setMessage("好友数量仅：" + totalfrnd + "名，你可选择添加以下三类网友，每次添加5名以内。（本框会在4秒钟后自动消失）");
			friendDialogBuilder.setPositiveButton("添加性格匹配异性网友", mFriendAct.new addPersonalityMatch());
			friendDialogBuilder.setNeutralButton("添加美丽帅气异性网友", mFriendAct.new addMostBeauty());
			friendDialogBuilder.setNegativeButton("添加长相般配异性网友", mFriendAct.new addBeautyMatch());
			friendDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						timer.cancel();
					}
					return false;
				}
			});
			friendDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					timer.cancel();
				}
			});
			friendDialogBuilder.create().show();
			timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					timer.cancel();
					Runtime runtime = Runtime.getRuntime();
					try {
						runtime.exec("input keyevent " + KeyEvent.KEYCODE_BACK);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			timer.schedule(task, 4000);
		}
	}

	// Adds up to five personality-matched users. The quota is the grade's cap minus totalfrnd,
	// limited to 5.
	class addPersonalityMatch implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			MyStaticVar.wait_miliseconds(1000);
			timer.cancel();
			int quota = 0;
			// Example: grade 2 with 97 friends gives 100 − 97 = 3, so Q=3. Grade 1 with 70 friends
			// gives −7 and no request. A grade outside 1–5 leaves the quota at 0.
			switch (Integer.parseInt(gd)) {
			case 1:
				quota = 63 - totalfrnd;
				break;
			case 2:
				quota = 100 - totalfrnd;
				break;
			case 3:
				quota = 150 - totalfrnd;
				break;
			case 4:
				quota = 200 - totalfrnd;
				break;
			case 5:
				quota = 500 - totalfrnd;
				break;
			}
			// The reply is parsed as added friends: each one raises totalfrnd and joins newList.
			quota = Math.min(5, quota);
			if (quota > 0) {
				showProgressDialog("正在添加性格般配网友...");
				httpurl = "http://" + MyStaticVar.IP + "/js/ha_addPersonalityMatch.php?U=" + id + "&G=" + gd + "&Q="
						+ quota + "&J=5";
				MyFriendIDsTask task8 = new MyFriendIDsTask();
				Boolean isBefore3 = (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0);
				if (isBefore3)
					task8.execute();
				else
					task8.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	// Same quota rule as addPersonalityMatch; the request also sends the user's beauty value as B.
	class addBeautyMatch implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			timer.cancel();
			MyStaticVar.wait_miliseconds(1000);
			int quota = 0;
			switch (Integer.parseInt(gd)) {
			case 1:
				quota = 63 - totalfrnd;
				break;
			case 2:
				quota = 100 - totalfrnd;
				break;
			case 3:
				quota = 150 - totalfrnd;
				break;
			case 4:
				quota = 200 - totalfrnd;
				break;
			case 5:
				quota = 500 - totalfrnd;
				break;
			}
			quota = Math.min(5, quota);
			if (quota > 0) {
				showProgressDialog("正在添加长相般配网友...");
				httpurl = "http://" + MyStaticVar.IP + "/js/ha_addBeautyMatch.php?U=" + id + "&B="
						+ MyStaticSession.myUser.getbeauty() + "&Q=" + quota + "&J=5";
				MyFriendIDsTask task8 = new MyFriendIDsTask();
				Boolean isBefore3 = (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0);
				if (isBefore3)
					task8.execute();
				else
					task8.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	// Same quota rule again, for the most-beauty request.
	class addMostBeauty implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			timer.cancel();
			MyStaticVar.wait_miliseconds(1000);
			int quota = 0;
			switch (Integer.parseInt(gd)) {
			case 1:
				quota = 63 - totalfrnd;
				break;
			case 2:
				quota = 100 - totalfrnd;
				break;
			case 3:
				quota = 150 - totalfrnd;
				break;
			case 4:
				quota = 200 - totalfrnd;
				break;
			case 5:
				quota = 500 - totalfrnd;
				break;
			}
			quota = Math.min(5, quota);
			if (quota > 0) {
				showProgressDialog("正在添加美丽帅气网友...");
				httpurl = "http://" + MyStaticVar.IP + "/js/ha_addMostBeauty.php?U=" + id + "&Q=" + quota + "&J=5";
				MyFriendIDsTask task8 = new MyFriendIDsTask();
				Boolean isBefore3 = (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0);
				if (isBefore3)
					task8.execute();
				else
					task8.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	// Opens the big-photo screen at the row and view recorded by the scroll listener.
	class ckeckBigPhoto implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (timer != null)
				timer.cancel();
			Intent intent = new Intent(MyFriendListActivity.this, BigPhotoCheckActivity.class);
			intent.putExtra("type1", type1);
			intent.putExtra("index", firstPos);
			startActivity(intent);
		}
	}

	// Switches the host to tab 3; findNearFrnd below switches to tab 1.
	class matchCalcul implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			timer.cancel();
			HostActivity.mTabHost.setCurrentTab(3);
		}
	}

	class findNearFrnd implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			timer.cancel();
			HostActivity.mTabHost.setCurrentTab(1);
		}
	}

	class procTooMamyfrnds implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Asks the server to delete friends beyond the limit. Example: totalfrnd 70 with 63
			// loaded gives Q = 70 − 63 + 5 = 12.
			httpurl = "http://" + MyStaticVar.IP + "/js/ha_del_extrafrnd.php?M=" + id + "&Q="
					+ (totalfrnd - myfriend_list.size() + 5);
			MyFriendIDsTask task7 = new MyFriendIDsTask();
			Boolean isBefore3 = (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0);
			if (isBefore3)
				task7.execute();
			else
				task7.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	// Opens the membership screen with the current grade as "startGD".
	class updateMember implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (timer != null)
				timer.cancel();
			Intent intent = new Intent(MyStaticMyFriendList.myFriendListActivity, MemberActivity.class);
			intent.putExtra("startGD", gd);
			MyStaticMyFriendList.myFriendListActivity.startActivity(intent);
		}
	}

	class stopReceiveFrnd implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Setting stopFlag makes the running parse loops stop at their next record check; the
			// user is then offered deletion of extra friends.
			stopFlag = 1;
			timer0.cancel();
			AlertDialog.Builder builder = new AlertDialog.Builder(mFriendAct);
			builder.setTitle("好友数量太多待处理");
			builder.setCancelable(false);
			builder.setMessage("你的好友数量：" + totalfrnd + "名，你可以嫌太多了，可以删除多余的不太漂亮的好友！");
			builder.setPositiveButton("删除多余好友", mFriendAct.new procTooMamyfrnds());
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}

	// Resumes receiving and refreshes the count, leaving the parse loops to continue.
	class contReceiveFrnd implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			stopFlag = 0;
			timer0.cancel();
			f_num.setText(myfriend_list.size() + "/" + totalfrnd);
		}
	}

	// sameSex sends search "22" and differentSex sends "2"; both results return through
	// onActivityResult with request code 10.
	class sameSex implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(MyFriendListActivity.this, AddhahafriendActivity.class);
			intent.putExtra("search", "22");
			startActivityForResult(intent, 10);
		}
	}

	class differentSex implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(MyFriendListActivity.this, AddhahafriendActivity.class);
			intent.putExtra("search", "2");
			startActivityForResult(intent, 10);
		}
	}

	// Menu item ids match the branches of onContextItemSelected, and id 2 is never added. User
	// types "3" and "4" get guest wording and no item 7.
	class friendLongpress implements View.OnCreateContextMenuListener {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			if (!MyStaticVar.swipe) {
				menu.add(0, 0, 0, "删除单个好友");
				menu.add(0, 1, 0, "查看详细资料");
				menu.add(0, 3, 0, "查看征婚条件");
				if (ut.equals("3") || ut.equals("4")) {
					menu.add(0, 4, 0, "嘉宾有眼缘");
					menu.add(0, 5, 0, "嘉宾送秋波");
					menu.add(0, 6, 0, "删除全部无照片好友");
				} else {
					menu.add(0, 4, 0, "有眼缘");
					menu.add(0, 5, 0, "送秋波");
					menu.add(0, 6, 0, "删除全部无照片好友");
					menu.add(0, 7, 0, "删除全部未联系我的好友");
				}
			}
		}
	}

	// Runs off the UI thread only to build the IDs URL and start its task.
	class send_ID_for_userlist extends Thread {
		@Override
		public void run() {
			// The IDs reply is parsed in groups of six fields in MyFriendIDsTask, and
			// mUpdateResult1 then decides whether to refetch full records.
			httpurl = "http://" + MyStaticVar.IP + "/js/ha_frndIDs.php?U=" + id + "&J=3";
			MyFriendIDsTask IDstask1 = new MyFriendIDsTask();
			Boolean isBefore3 = (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0);
			if (isBefore3)
				IDstask1.execute();
			else
				IDstask1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	// Mirrors the "delHandles" command: the database is closed, queued handler messages are
	// dropped and the receiver is removed.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.removeCallbacksAndMessages(null);
		delfriendHandler.removeCallbacksAndMessages(null);
		newfriend.removeCallbacksAndMessages(null);
		unregisterReceiver(broadcastReceiver);
	}

	// Builds a popup holding an empty list inside a flipper; its width is the screen width / 3.4,
	// e.g. 1080 px gives 317 px.
	private void initMuenPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_out));

		ListView list = new ListView(this);
		List<String> l = new ArrayList<String>();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, l);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		list.setAdapter(adapter);
		mViewFlipper.addView(list);
		mViewFlipper.setFlipInterval(60000);

		int slid = (int) (MyStaticVar.screenWidthpx / 3.4);
		muenpopup = new PopupWindow(mViewFlipper, slid, ViewGroup.LayoutParams.WRAP_CONTENT);
		muenpopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.data_bg));
		muenpopup.setFocusable(true);
		muenpopup.update();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	// Rebuilds mViewFlipper, replacing the one made by initMuenPopupMenu, and wraps the help
	// layout in data_popup. Tapping the help layout dismisses it.
	private void initDocuPopup() {
		mViewFlipper = new ViewFlipper(this);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_out));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.docu, null);
		dataLayout = (LinearLayout) v.findViewById(R.id.showDocu);

		// screen area relative to 480x728, chooses the text sizes
		double slid = MyStaticVar.screenWidthpx * MyStaticVar.screenHeightpx / 480 / 728;
		// The area ratio is computed in integer arithmetic before widening, e.g. 1080×1920:
		// 2073600 / 480 = 4320, / 728 = 5, so the sizes become 15 and 17; a ratio of 0 or 1 keeps
		// 12 and 17.
		int size1 = 12, size2 = 17;
		if (slid >= 2) {
			size1 = 15;
			size2 = 17;
		} else if (slid > 1.5) {
			size1 = 13;
			size2 = 17;
		}
		TextView tc0 = (TextView) v.findViewById(R.id.dc0);
		TextView tc1 = (TextView) v.findViewById(R.id.dc1);
		TextView tc2 = (TextView) v.findViewById(R.id.dc2);
		TextView tc3 = (TextView) v.findViewById(R.id.dc3);
		TextView tc4 = (TextView) v.findViewById(R.id.dc4);
		TextView tc5 = (TextView) v.findViewById(R.id.dc5);
		TextView tc6 = (TextView) v.findViewById(R.id.dc6);
		TextView tc7 = (TextView) v.findViewById(R.id.dc7);
		TextView tc8 = (TextView) v.findViewById(R.id.dc8);
		TextView tc9 = (TextView) v.findViewById(R.id.dc9);
		tc0.setTextSize(size2);
		tc1.setTextSize(size1);
		tc2.setTextSize(size1);
		tc3.setTextSize(size1);
		tc4.setTextSize(size1);
		tc5.setTextSize(size1);
		tc6.setTextSize(size1);
		tc7.setTextSize(size1);
		tc8.setTextSize(size1);
		tc9.setTextSize(size1);

		dataLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				data_popup.dismiss();
			}
		});
		mViewFlipper.addView(v);
		mViewFlipper.setFlipInterval(60000);

		// The popup is just under the full screen width, e.g. 1080 / 1.02 gives 1058 px.
		int popupWidth = (int) (MyStaticVar.screenWidthpx / 1.02);
		data_popup = new PopupWindow(mViewFlipper, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		data_popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.data_bg));
		data_popup.setFocusable(true);
		data_popup.update();
	}

	// Binds the views. It also sizes the newlx container and themes the top bar for simple or
	// young mode versus normal mode.
	private void findView() {
		myfirenslist = (ListView) findViewById(R.id.friendlist);
		doc1 = (ImageButton) findViewById(R.id.doc1);
		ha_title = (TextView) findViewById(R.id.hatitle);
		f_num = (TextView) findViewById(R.id.fnum);
		abc = (ImageButton) findViewById(R.id.abc);
		sqr = (TextView) findViewById(R.id.sqr);
		swp = (TextView) findViewById(R.id.swipe);
		rlTop = (RelativeLayout) findViewById(R.id.frndlistTop);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.newlxrl);
		ViewGroup.LayoutParams lp = rl.getLayoutParams();
		// Half the screen minus 147 dp, floored at 55 px: 1080 px at density 3 gives 540 − 441 =
		// 99; 480 px at density 1.5 gives 20, raised to 55.
		lp.width = (int) (MyStaticVar.screenWidthpx / 2 - 147 * MyStaticVar.screendensity);
		if (lp.width < 55)
			lp.width = 55;
		rl.setLayoutParams(lp);
		muenbutton = (ImageButton) findViewById(R.id.addfriend);
		lxbtn = (ImageButton) findViewById(R.id.newlx);

		if (MyStaticVar.simple || MyStaticVar.young) {
			rlTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.line));
			lxbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.fd2));
			ha_title.setTextColor(0xff049ec4);
		} else {
			rlTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendact_top_bg));
			lxbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.zjlx));
			ha_title.setTextColor(0xff233b88);
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
		return false;
	}

	// Builds a friend from the cached row for one id. If no row matches, an empty User2 is
	// returned; if several match, the last one wins.
	public static User2 Sqlfriendinfo(String userid) {
		User2 user2 = new User2();
		Cursor cu = myData.getfriendinfo(userid);
		// Columns are read by position in the same order as the arguments of insertfindinfo, so
		// both must change together.
		while (cu.moveToNext()) {
			user2.setId(cu.getString(0));
			user2.setName(cu.getString(1));
			user2.setNickname(cu.getString(2));
			user2.setSex(cu.getString(3));
			user2.setBloodtype(cu.getString(4));
			user2.setIconPath(cu.getString(5));
			user2.setBirthDay(cu.getString(6));
			user2.setMarritalstatus(cu.getString(7));
			user2.setUserphotopath(cu.getString(8));
			user2.setGrade(cu.getString(9));
			user2.setPykey(cu.getString(10));
			// Columns 11, 12, 17, 23, 31 and 32 are stored as text and parsed to int here; a
			// non-numeric value throws.
			user2.setheight(Integer.parseInt(cu.getString(11)));
			user2.setweight(Integer.parseInt(cu.getString(12)));
			user2.setlivingCountry(cu.getString(13));
			user2.setlivingProvince(cu.getString(14));
			user2.setlivingCity(cu.getString(15));
			user2.setmz(cu.getString(16));
			user2.setlovetimes(Integer.parseInt(cu.getString(17)));
			user2.sethobby(cu.getString(18));
			user2.setlovesaying(cu.getString(19));
			user2.setdegree(cu.getString(20));
			user2.setworkindustry(cu.getString(21));
			user2.setworkpost(cu.getString(22));
			user2.setsalary(Integer.parseInt(cu.getString(23)));
			user2.setvoice(cu.getString(24));
			user2.setjzg1(cu.getString(25));
			user2.setjzg2(cu.getString(26));
			user2.setjzg3(cu.getString(27));
			user2.setjzg4(cu.getString(28));
			user2.setjtbj(cu.getString(29));
			user2.setbnrr(cu.getString(30));
			user2.setbeauty(Integer.parseInt(cu.getString(31)));
			user2.setmatchindex(Integer.parseInt(cu.getString(32)));
			user2.setphone(cu.getString(33));
			user2.setID(cu.getString(34));
			user2.setmaxadv(cu.getString(35));
			user2.setmaxdisadv(cu.getString(36));
			user2.setliketype(cu.getString(37));
			user2.setcarhouse(cu.getString(38));
			user2.setydl(cu.getString(39));
			user2.setborncountry(cu.getString(40));
			user2.setbornProvince(cu.getString(41));
			user2.setbornCity(cu.getString(42));
			user2.setoverseasStudy(cu.getString(43));
			user2.setysxg(cu.getString(44));
			user2.setzjxy(cu.getString(45));
			user2.setxyjghz(cu.getString(46));
			user2.setljhqqd(cu.getString(47));
			user2.setmarrycond(cu.getString(48));
			user2.setactivity(cu.getString(49));
			user2.setsafety(cu.getString(50));
		}
		cu.close();
		return user2;
	}

	// Forwards one friend's 51 text fields to the cache in the order Sqlfriendinfo reads them
	// back.
	public void insertfindinfo(String userid, String username, String usernickname, String usergender,
			String userbloodtype, String usericon, String birthday, String marrital, String photopath, String grade,
			String pykey, String height, String weight, String country, String province, String city, String mz,
			String lacs, String hobby, String lovesaying, String degree, String workindustry, String workpost,
			String salary, String voice, String jzg1, String jzg2, String jzg3, String jzg4, String jtbj, String bnrr,
			String beauty, String matchindex, String phone, String ID, String Zdyd, String Zdqd, String Liketype,
			String Ycyf, String Ydl, String Csgj, String Cssf, String Cscs, String Lxjl, String Ysxg, String Zjxy,
			String Xyjghz, String Ljhqqd, String Marrycond, String Activity, String Safety) {
		myData.insertfriendinfo(userid, username, usernickname, usergender, userbloodtype, usericon, birthday,
				marrital, photopath, grade, pykey, height, weight, country, province, city, mz, lacs, hobby,
				lovesaying, degree, workindustry, workpost, salary, voice, jzg1, jzg2, jzg3, jzg4, jtbj, bnrr, beauty,
				matchindex, phone, ID, Zdyd, Zdqd, Liketype, Ycyf, Ydl, Csgj, Cssf, Cscs, Lxjl, Ysxg, Zjxy, Xyjghz,
				Ljhqqd, Marrycond, Activity, Safety);
	}

	// Reads column 0 of every cached friend row, in cursor order.
	private List<String> getsqlfriendid() {
		List<String> li = new ArrayList<String>();
		String id = "";
		Cursor cu = myData.getfriendlist();
		while (cu.moveToNext()) {
			id = cu.getString(0);
			li.add(id);
		}
		cu.close();
		return li;
	}

	// Returns the ids found on only one side. Both arguments are changed in place: the shared ids
	// are removed from localIds and webIds.
	private static List<String> getNOequalID(List<String> localIds, List<String> webIds) {
		List<String> localIds2 = new ArrayList<String>(localIds);
		List<String> tempL = new ArrayList<String>(localIds);
		tempL.retainAll(webIds);
		// Example: local [a,b,c], web [b,c,d]: the shared ids are [b,c], so localIds becomes [a],
		// webIds becomes [d] and the result is [a,d].
		localIds.removeAll(tempL);
		webIds.removeAll(tempL);
		List<String> temp = new ArrayList<String>();
		temp.addAll(localIds);
		temp.addAll(webIds);
		// With exactly 63 cached ids, all on the server, and grade 1, extra server ids are ignored
		// and an empty list is returned, so the cache counts as current.
		if (localIds2.size() == 63 && localIds.size() == 0 && gd.equals("1"))
			return localIds;
		else
			return temp;
	}

	// Intersection of the two lists, keeping l1's order and duplicates; neither input is changed.
	public static List<String> getequalID(List<String> l1, List<String> l2) {
		List<String> temp = new ArrayList<String>(l1);
		temp.retainAll(l2);
		return temp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			// Result 0 carries a new friend in extras. The numeric extras go through
			// Integer.parseInt, so a missing or non-numeric value throws here.
			if (resultCode == 0) {
				newUser2 = new User2();
				newUser2.setIconPath(data.getStringExtra("iconpath"));
				newUser2.setId(data.getStringExtra("id"));
				newUser2.setName(data.getStringExtra("name"));
				newUser2.setNickname(data.getStringExtra("nickname"));
				newUser2.setSex(data.getStringExtra("sex"));
				newUser2.setBloodtype(data.getStringExtra("bloodtype"));
				newUser2.setBirthDay(data.getStringExtra("birthday"));
				newUser2.setMarritalstatus(data.getStringExtra("marrital"));
				newUser2.setUserphotopath(data.getStringExtra("photopath"));
				newUser2.setGrade(data.getStringExtra("grade"));
				newUser2.setPykey(data.getStringExtra("pykey"));
				newUser2.setOn(data.getStringExtra("on"));
				newUser2.setheight(Integer.parseInt(data.getStringExtra("height")));
				newUser2.setweight(Integer.parseInt(data.getStringExtra("weight")));
				newUser2.setlivingCountry(data.getStringExtra("country"));
				newUser2.setlivingProvince(data.getStringExtra("province"));
				newUser2.setlivingCity(data.getStringExtra("city"));
				newUser2.setmz(data.getStringExtra("mz"));
				newUser2.setlovetimes(Integer.parseInt(data.getStringExtra("lacs")));
				newUser2.sethobby(data.getStringExtra("hobby"));
				newUser2.setlovesaying(data.getStringExtra("lovesaying"));
				newUser2.setdegree(data.getStringExtra("degree"));
				newUser2.setworkindustry(data.getStringExtra("workindustry"));
				newUser2.setworkpost(data.getStringExtra("workpost"));
				newUser2.setsalary(Integer.parseInt(data.getStringExtra("salary")));
				newUser2.setvoice(data.getStringExtra("voice"));
				newUser2.setjzg1(data.getStringExtra("jzg1"));
				newUser2.setjzg2(data.getStringExtra("jzg2"));
				newUser2.setjzg3(data.getStringExtra("jzg3"));
				newUser2.setjzg4(data.getStringExtra("jzg4"));
				newUser2.setjtbj(data.getStringExtra("jtbj"));
				newUser2.setbnrr(data.getStringExtra("bnrr"));
				newUser2.setbeauty(Integer.parseInt(data.getStringExtra("beauty")));
				newUser2.setmatchindex(Integer.parseInt(data.getStringExtra("matchindex")));
				newUser2.setphone(data.getStringExtra("phone"));
				newUser2.setID(data.getStringExtra("ID"));
				newUser2.setmaxadv(data.getStringExtra("Zdyd"));
				newUser2.setmaxdisadv(data.getStringExtra("Zdqd"));
				newUser2.setliketype(data.getStringExtra("Liketype"));
				newUser2.setcarhouse(data.getStringExtra("Yfyc"));
				newUser2.setydl(data.getStringExtra("Ydl"));
				newUser2.setborncountry(data.getStringExtra("Csgj"));
				newUser2.setbornProvince(data.getStringExtra("Cssf"));
				newUser2.setbornCity(data.getStringExtra("Cscs"));
				newUser2.setoverseasStudy(data.getStringExtra("Lxjl"));
				newUser2.setysxg(data.getStringExtra("Ysxg"));
				newUser2.setzjxy(data.getStringExtra("Zjxy"));
				newUser2.setxyjghz(data.getStringExtra("Xyjghz"));
				newUser2.setljhqqd(data.getStringExtra("Ljhqqd"));
				newUser2.setmarrycond(data.getStringExtra("Marrycond"));
				newUser2.setactivity(data.getStringExtra("Activity"));
				newUser2.setsafety(data.getStringExtra("Safety"));
				// The friend enters both the all-friends list and newList before newfriend case 0
				// shows the new view and raises totalfrnd.
				myfriend_list.add(newUser2);
				newList.add(newUser2);
				// The cache gets the same extras in insertfindinfo order. The car and house value
				// is read from the "Yfyc" key in both places.
				insertfindinfo(data.getStringExtra("id"), data.getStringExtra("name"),
						data.getStringExtra("nickname"), data.getStringExtra("sex"),
						data.getStringExtra("bloodtype"), data.getStringExtra("iconpath"),
						data.getStringExtra("birthday"),
						data.getStringExtra("marrital"),
						data.getStringExtra("photopath"), data.getStringExtra("grade"),
						data.getStringExtra("pykey"), data.getStringExtra("height"),
						data.getStringExtra("weight"),
						data.getStringExtra("country"),
						data.getStringExtra("province"),
						data.getStringExtra("city"), data.getStringExtra("mz"),
						data.getStringExtra("lacs"), data.getStringExtra("hobby"),
						data.getStringExtra("lovesaying"), data.getStringExtra("degree"),
						data.getStringExtra("workindustry"), data.getStringExtra("workpost"),
						data.getStringExtra("salary"), data.getStringExtra("voice"),
						data.getStringExtra("jzg1"), data.getStringExtra("jzg2"),
						data.getStringExtra("jzg3"), data.getStringExtra("jzg4"),
						data.getStringExtra("jtbj"), data.getStringExtra("bnrr"),
						data.getStringExtra("beauty"), data.getStringExtra("matchindex"),
						data.getStringExtra("phone"), data.getStringExtra("ID"),
						data.getStringExtra("Zdyd"), data.getStringExtra("Zdqd"),
						data.getStringExtra("Liketype"), data.getStringExtra("Yfyc"),
						data.getStringExtra("Ydl"), data.getStringExtra("Csgj"),
						data.getStringExtra("Cssf"), data.getStringExtra("Cscs"),
						data.getStringExtra("Lxjl"), data.getStringExtra("Ysxg"),
						data.getStringExtra("Zjxy"), data.getStringExtra("Xyjghz"),
						data.getStringExtra("Ljhqqd"), data.getStringExtra("Marrycond"),
						data.getStringExtra("Activity"), data.getStringExtra("Safety"));
				newfriend.sendEmptyMessage(0);
			} else if (resultCode == 1)
				newfriend.sendEmptyMessage(1);
			else if (resultCode == 2)
				newfriend.sendEmptyMessage(2);
			else if (resultCode == 3)
				newfriend.sendEmptyMessage(3);
			else if (resultCode == 4)
				newfriend.sendEmptyMessage(4);
			else if (resultCode == 5)
				newfriend.sendEmptyMessage(5);
			else if (resultCode == 6 && czhaha && zn2 != 2 && HostActivity.mTabHost.getCurrentTab() == 0) {
				// Result 6 shows the add-users prompt again when the search was opened here, the
				// resume count is not 2 and tab 0 is showing; no auto-close task is scheduled.
				friendDialogBuilder = new AlertDialog.Builder(mFriendAct);
				friendDialogBuilder.setTitle("智能推送一");
				friendDialogBuilder.setCancelable(true);
				friendDialogBuilder.setMessage("你可选择添加以下三类网友，每次添加5名以内。");
				friendDialogBuilder.setPositiveButton("添加性格匹配异性网友", mFriendAct.new addPersonalityMatch());
				friendDialogBuilder.setNeutralButton("添加美丽帅气异性网友", mFriendAct.new addMostBeauty());
				friendDialogBuilder.setNegativeButton("添加长相般配异性网友", mFriendAct.new addBeautyMatch());
				friendDialogBuilder.create().show();
				timer = new Timer();
			}
			// Cleared for every result of request 10, so onResume prompts may appear again.
			czhaha = false;
		}
	}

	// Replaces the shared dialog field, so later dismiss calls close only the most recent progress
	// dialog. It is placed at the bottom, 5 px up.
	public void showProgressDialog(String msg) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(msg);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		params.y = 5;
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		menu_pos = menuInfo.position;
		// Maps the long-pressed position onto the list of the current view; the chosen friend is
		// shared through MyStaticVar.myFriend.
		switch (lx) {
		case 1:
			MyStaticVar.myFriend = myfriend_list.get(menu_pos);
			break;
		case 2:
			MyStaticVar.myFriend = zjlx_list.get(menu_pos);
			break;
		case 3:
			MyStaticVar.myFriend = on_list.get(menu_pos);
			break;
		case 4:
			MyStaticVar.myFriend = newList.get(menu_pos);
			break;
		case 5:
			MyStaticVar.myFriend = photoList.get(menu_pos);
			break;
		}

		// A single delete goes through a broadcast; its reply returns through the receiver and
		// processResult1 to delfriendHandler case 1 or 2.
		if (item.getItemId() == 0) {
			showProgressDialog("正在删除‘单个好友’，请稍等...");
			delfriendUser2 = MyStaticVar.myFriend;
			httpurl = "http://" + MyStaticVar.IP + "/js/ha_delfrnd.php?M=" + id + "&D=" + delfriendUser2.getId();
			sendHttpurl();
		} else if (item.getItemId() == 1) {
			Intent intent = new Intent(this, ShowDataActivity.class);
			intent.putExtra("user", MyStaticVar.myFriend);
			startActivity(intent);
		} else if (item.getItemId() == 2) {
		} else if (item.getItemId() == 3) {
			Intent intent = new Intent(this, MarryConditionActivity.class);
			intent.putExtra("user", MyStaticVar.myFriend.getId());
			intent.putExtra("show", "1");
			intent.putExtra("marrycond", MyStaticVar.myFriend.getmarrycond());
			startActivity(intent);
		} else if (item.getItemId() == 4) {
			// Eye and leer requests use a direct task; replies set msgwhat 4/5 or 6/7 for
			// mUpdateResult3. The progress dialog is shown after the task starts.
			httpurl = "http://" + MyStaticVar.IP + "/js/ha_eye.php?F=" + id + "&T=" + MyStaticVar.myFriend.getId();
			MyFriendIDsTask task4 = new MyFriendIDsTask();
			Boolean isBefore3 = (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0);
			if (isBefore3)
				task4.execute();
			else
				task4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			showProgressDialog("正在发送‘有眼缘’，请稍等...");
		} else if (item.getItemId() == 5) {
			httpurl = "http://" + MyStaticVar.IP + "/js/ha_leer.php?F=" + id + "&T=" + MyStaticVar.myFriend.getId();
			MyFriendIDsTask task5 = new MyFriendIDsTask();
			Boolean isBefore3 = (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0);
			if (isBefore3)
				task5.execute();
			else
				task5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			showProgressDialog("正在发送‘送秋波’，请稍等...");
		} else if (item.getItemId() == 6) {
			// Bulk deletes also go through a broadcast; delfriendHandler receives 3/4 for no-photo
			// and 7/8 for no-contact.
			httpurl = "http://" + MyStaticVar.IP + "/js/ha_del_nophoto_frnd.php?M=" + id;
			sendHttpurl();
			showProgressDialog("正在删除‘没有照片的全部好友’，请稍等...");
		} else if (item.getItemId() == 7) {
			httpurl = "http://" + MyStaticVar.IP + "/js/ha_del_nocontact_frnd.php?M=" + id;
			sendHttpurl();
			showProgressDialog("正在删除‘未联系我的全部好友’，请稍等...");
		}
		return super.onContextItemSelected(item);
	}

	// A non-empty appPath means an update file is to be fetched; the busy flag stays set until the
	// download thread ends.
	private void getNewVersion() {
		if (!MyStaticVar.appPath.equals("")) {
			Toast.makeText(this, "哈亲有新版本，正在后台下载...", Toast.LENGTH_LONG).show();
			MyStaticVar.inputting_outputting = true;
			new Thread(downLoadUpdateFile).start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() <= 3) {
			try {
				data.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHandler.removeCallbacksAndMessages(null);
			delfriendHandler.removeCallbacksAndMessages(null);
			newfriend.removeCallbacksAndMessages(null);
			finish();
			// Ends the whole process after finishing, so static lists and flags start fresh on the
			// next launch.
			System.exit(0);
			handled = true;
		}
		return handled;
	}

	// Runs one HTTP GET and routes the reply by text in the captured URL. Shared lists and the UI
	// are updated by posting to rHandler1 or sending to the static handlers.
	class MyFriendIDsTask extends AsyncTask<Object, Integer, Void> {
		/**
		 * Copied when the task is constructed, so the task keeps its own URL even after the static
		 * httpurl is reassigned for another request.
		 */
		private final String httpurl = MyFriendListActivity.httpurl;

		@Override
		protected void onPreExecute() {
			MyStaticVar.inputting_outputting = true;
			MyStaticVar.totalGif = 71;
		}

		@Override
		protected Void doInBackground(Object... params) {
			// net_type 4 skips the request, and mUpdateResult0 shows the no-network toast.
			if (MyStaticVar.net_type == 4)
				rHandler1.post(mUpdateResult0);
			else {
				HttpGet httpRequest = new HttpGet(httpurl);
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						String[] values = {};
						// Separator priority: "Ю" if present, otherwise "<>", otherwise a single
						// space.
						if (strResult.indexOf("Ю") > -1)
							values = strResult.split("Ю");
						else if (strResult.indexOf("<>") > -1)
							values = strResult.split("<>");
						else
							values = strResult.split(" ");
						Log.i("progress", "" + httpurl + " " + 200 + " " + values.length + " 好友IDs：" + strResult);

						// Message counts: values[0] becomes OK; values[1] becomes OK2, or 0 when
						// the reply holds a single value.
						if (httpurl.indexOf("_cntmsg2") > -1) {
							OK = Integer.parseInt(values[0]);
							MyStaticVar.infornum = OK;
							if (values.length == 1)
								OK2 = 0;
							else
								OK2 = Integer.parseInt(values[1]);
							MyStaticVar.inforaward = OK2;
							rHandler1.post(mUpdateResult0);
						} else if (httpurl.indexOf("IDs") > -1) {
							Log.i("progress", "" + httpurl + " " + values.length + " 好友IDs：" + strResult);
							// friendIDs_ok lets only the first IDs reply after it was reset be
							// processed; later replies are ignored.
							if (!MyStaticVar.friendIDs_ok) {
								MyStaticVar.friendIDs_ok = true;
								WebIDlist.clear(); // this reply's ids only, not those of an earlier load
								if (!values[0].equals("")) {
									// each friend takes six fields
									for (int k = 0; k < values.length; k += 6) {
										// Example: "a 1 2 3 4 5" gives WebIDlist [a], Onlist
										// a→"1", eyeall a→"(2/3)", leerall a→"(4/5)".
										WebIDlist.add(values[k]);
										Onlist.put(values[k], values[k + 1]);
										eyeall.put(values[k], "(" + values[k + 2] + "/" + values[k + 3] + ")");
										leerall.put(values[k], "(" + values[k + 4] + "/" + values[k + 5] + ")");
									}
								} else
									WebIDlist.clear();
								rHandler1.post(mUpdateResult1);
							}
						} else if (httpurl.indexOf("frndinfo") > -1 || httpurl.indexOf("PersonalityMatch") > -1
								|| httpurl.indexOf("BeautyMatch") > -1 || httpurl.indexOf("MostBeauty") > -1) {
							// A reply with one value or none counts as empty. It goes to
							// mUpdateResult1, except for a single-friend reply.
							if (values.length > 1) {
								// parsed here, handed to the shown list on the UI thread
								final List<User2> parsed = new ArrayList<User2>(), added = new ArrayList<User2>();
								// With the k++ in the header, the k += 51 below advances k by 52
								// per record, e.g. 104 values give k = 0 and k = 52.
								for (int k = 0; k < values.length && stopFlag == 0; k++) {
									Log.i("progress", "" + httpurl + " " + values.length / 50 + " 好友IDs：");
									User2 fincUser = new User2();
									fincUser.setId(values[k + 0].toLowerCase());
									fincUser.setName(values[k + 1]);
									fincUser.setNickname(values[k + 2]);
									fincUser.setSex(values[k + 3]);
									fincUser.setBloodtype(values[k + 4]);
									fincUser.setBirthDay(values[k + 5]);
									fincUser.setMarritalstatus(values[k + 6]);
									fincUser.setUserphotopath(values[k + 7]);
									fincUser.setIconPath(values[k + 8]);
									fincUser.setGrade(values[k + 9]);
									fincUser.setOn(values[k + 10]);
									fincUser.setheight(Integer.parseInt(values[k + 11]));
									fincUser.setweight(Integer.parseInt(values[k + 12]));
									fincUser.setlivingCountry(values[k + 13]);
									// The province is blanked when it is one of the listed values
									// or the city field is empty; the city is blanked for two of
									// those values.
									if (values[k + 14].equals("未知") || values[k + 14].equals("山东省")
											|| values[k + 15].equals("") || values[k + 14].equals("美国"))
										fincUser.setlivingProvince("");
									else
										fincUser.setlivingProvince(values[k + 14]);
									if (values[k + 15].equals("未知") || values[k + 15].equals("美国"))
										fincUser.setlivingCity("");
									else
										fincUser.setlivingCity(values[k + 15]);
									fincUser.setmz(values[k + 16]);
									fincUser.setlovetimes(Integer.parseInt(values[k + 17]));
									fincUser.sethobby(values[k + 18]);
									fincUser.setlovesaying(values[k + 19]);
									fincUser.setdegree(values[k + 20]);
									fincUser.setworkindustry(values[k + 21]);
									fincUser.setworkpost(values[k + 22]);
									fincUser.setsalary(Integer.parseInt(values[k + 23]));
									fincUser.setvoice(values[k + 24]);
									fincUser.setjzg1(values[k + 25]);
									fincUser.setjzg2(values[k + 26]);
									fincUser.setjzg3(values[k + 27]);
									fincUser.setjzg4(values[k + 28]);
									fincUser.setjtbj(values[k + 29]);
									fincUser.setbnrr(values[k + 30]);
									fincUser.setPykey(values[k + 31]);
									fincUser.setbeauty(Integer.parseInt(values[k + 32]));
									fincUser.setmatchindex(Integer.parseInt(values[k + 33]));
									fincUser.setphone(values[k + 34]);
									fincUser.setID(values[k + 35]);
									fincUser.setmaxadv(values[k + 36]);
									fincUser.setmaxdisadv(values[k + 37]);
									fincUser.setliketype(values[k + 38]);
									fincUser.setcarhouse(values[k + 39]);
									fincUser.setydl(values[k + 40]);
									fincUser.setborncountry(values[k + 41]);
									fincUser.setbornProvince(values[k + 42]);
									fincUser.setbornCity(values[k + 43]);
									fincUser.setoverseasStudy(values[k + 44]);
									fincUser.setmarrycond(values[k + 45]);
									fincUser.setysxg(values[k + 46]);
									fincUser.setzjxy(values[k + 47]);
									fincUser.setxyjghz(values[k + 48]);
									fincUser.setljhqqd(values[k + 49]);
									fincUser.setactivity(values[k + 50]);
									fincUser.setsafety(values[k + 51]);

									// A match index of 1 from the server is replaced by one
									// computed locally by findImage.zs from the user and this
									// friend.
									if (Integer.parseInt(values[k + 33]) == 1) {
										int zs = findImage.zs(MyStaticSession.myUser, fincUser);
										fincUser.setmatchindex(zs);
									}

									parsed.add(fincUser);
									Log.i("progress", "好友info：" + values.length + " " + values[k + 0] + " "
											+ values[k + 46] + " " + values[k + 47] + " " + values[k + 48] + " 渠道："
											+ values[k + 49]);
									// Each record is cached as soon as it is parsed, on the
									// background thread.
									MyStaticMyFriendList.myFriendListActivity.insertfindinfo(fincUser.getId(),
											fincUser.getName(), fincUser.getNickname(), fincUser.getSex(),
											fincUser.getBloodtype(), fincUser.getIconPath(), fincUser.getBirthDay(),
											fincUser.getMarritalstatus(), fincUser.getUserphotopath(),
											fincUser.getGrade(), fincUser.getPykey(), fincUser.getheight() + "",
											fincUser.getweight() + "", fincUser.getlivingCountry(),
											fincUser.getlivingProvince(), fincUser.getlivingCity(), fincUser.getmz(),
											fincUser.getlovetimes() + "", fincUser.gethobby(), fincUser.getlovesaying(),
											fincUser.getdegree(), fincUser.getworkindustry(), fincUser.getworkpost(),
											fincUser.getsalary() + "", fincUser.getvoice(), fincUser.getjzg1(),
											fincUser.getjzg2(), fincUser.getjzg3(), fincUser.getjzg4(),
											fincUser.getjtbj(), fincUser.getbnrr(), fincUser.getbeauty() + "",
											fincUser.getmatchindex() + "", fincUser.getphone(), fincUser.getID(),
											fincUser.getmaxadv(), fincUser.getmaxdisadv(), fincUser.getliketype(),
											fincUser.getcarhouse(), fincUser.getydl(), fincUser.getborncountry(),
											fincUser.getbornProvince(), fincUser.getbornCity(),
											fincUser.getoverseasStudy(), fincUser.getysxg(), fincUser.getzjxy(),
											fincUser.getxyjghz(), fincUser.getljhqqd(), fincUser.getmarrycond(),
											fincUser.getactivity(), fincUser.getsafety());

									// Single-friend and match-addition replies count as new
									// friends: totalfrnd rises, the online flag is stored and the
									// friend is queued for newList.
									if (httpurl.indexOf("infoOne") > -1 || httpurl.indexOf("BeautyMatch") > -1
											|| httpurl.indexOf("MostBeauty") > -1
											|| httpurl.indexOf("PersonalityMatch") > -1) {
										totalfrnd++;
										Onlist.put(values[k + 0], values[k + 10]);
										added.add(fincUser);
									} else {
										// During a full load, the 15th parsed friend, when more
										// are expected, triggers the received-15 dialog. Its stop
										// button can end this loop through stopFlag.
										if (myfriend_list.size() + parsed.size() == 15 && totalfrnd > 15) {
											msgwhat = 11;
											rHandler1.post(mUpdateResult3);
										}
									}
									// each friend record takes 52 fields
									k += 51;
									Log.i("progress", "好友：" + k);
								}
								// Marks the list as freshly loaded, so a manual refresh is refused
								// until something resets this flag.
								MyStaticVar.refreshFriendlist = true;
								// Shared lists are extended only on the UI thread, in one posted
								// step, right before mUpdateResult2 redisplays them.
								rHandler1.post(new Runnable() {
									public void run() {
										myfriend_list.addAll(parsed);
										newList.addAll(added);
										mUpdateResult2.run();
									}
								});
							} else if (httpurl.indexOf("infoOne") == -1)
								rHandler1.post(mUpdateResult1);
						} else if (httpurl.indexOf("delfrnd") > -1) {
							if (values[0].equals("s"))
								delfriendHandler.sendEmptyMessage(1);
							else
								delfriendHandler.sendEmptyMessage(2);
						} else if (httpurl.indexOf("del_nophoto_frnd") > -1) {
							if (values[0].equals("s"))
								delfriendHandler.sendEmptyMessage(3);
							else
								delfriendHandler.sendEmptyMessage(4);
						} else if (httpurl.indexOf("del_extrafrnd") > -1) {
							if (values[0].equals("s"))
								delfriendHandler.sendEmptyMessage(5);
							else
								delfriendHandler.sendEmptyMessage(6);
						} else if (httpurl.indexOf("newlx") > -1) {
							// The newlx reply lists recent ids separated by spaces; "f" means
							// none.
							final List<User2> recent = new ArrayList<User2>();
							if (!strResult.equals("f")) {
								recent.addAll(myfriend_list);
								for (int k = 0; k < recent.size(); k++) {
									// A leading space is added so each id matches only as a whole
									// word: with reply "a b " and friends a and c, only a is kept.
									// An id is kept only when a space follows it in the reply.
									if ((" " + strResult).indexOf(" " + recent.get(k).getId() + " ") == -1) {
										recent.remove(k);
										k--;
									}
								}
							}
							// lx and msgwhat are set before the post, so mUpdateResult3 takes its
							// recent-list branch and shows view 2.
							lx = 2;
							msgwhat = 3;
							rHandler1.post(new Runnable() {
								public void run() {
									zjlx_list.clear();
									zjlx_list.addAll(recent);
									mUpdateResult3.run();
								}
							});
						} else if (httpurl.indexOf("_eye") > -1) {
							msgwhat = 4;
							if (values[0].equals("s"))
								rHandler1.post(mUpdateResult3);
							else {
								msgwhat = 5;
								rHandler1.post(mUpdateResult3);
							}
						} else if (httpurl.indexOf("_leer") > -1) {
							msgwhat = 6;
							if (values[0].equals("s"))
								rHandler1.post(mUpdateResult3);
							else {
								msgwhat = 7;
								rHandler1.post(mUpdateResult3);
							}
						} else if (httpurl.indexOf("ppzs") > -1) {
							// Reply pairs are an id and a match index. The inner loop stops at the
							// first friend with that id by setting j to the list size.
							if (values.length > 1) {
								for (int k = 0; k < values.length; k += 2) {
									String frndid = values[k + 0];
									int ppzs = Integer.parseInt(values[k + 1]);
									for (int j = 0; j < myfriend_list.size(); j++) {
										if (myfriend_list.get(j).getId().equals(frndid)) {
											myfriend_list.get(j).setmatchindex(ppzs);
											j = myfriend_list.size();
										}
									}
								}
								mHandler.sendEmptyMessage(1);
							} else if (strResult.equals("f")) {
								mHandler.sendEmptyMessage(2);
							}
						}
					}
				} catch (ClientProtocolException e) {
					rHandler1.post(mUpdateResult4);
				} catch (ParseException e) {
					rHandler1.post(mUpdateResult4);
				} catch (IOException e) {
					rHandler1.post(mUpdateResult4);
				} catch (Exception e) {
					rHandler1.post(mUpdateResult4);
				}
			}
			// no message count came: the waits for it end, with no allowance
			if (OK == -1 && httpurl.indexOf("_cntmsg2") > -1)
				OK = 0;
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				MyStaticVar.inputting_outputting = false;
				MyStaticVar.totalGif = 0;
			} catch (Exception e) {
			}
		}
	}

	// Created with the activity on the main thread, so everything posted to it runs on the UI
	// thread.
	final Handler rHandler1 = new Handler();

	// Only clears the busy and gif flags; the toast appears only when the network type is still 4.
	final Runnable mUpdateResult0 = new Runnable() {
		@Override
		public void run() {
			MyStaticVar.inputting_outputting = false;
			MyStaticVar.totalGif = 0;
			if (MyStaticVar.net_type == 4)
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "暂时无网络信号，请稍后再试！", Toast.LENGTH_LONG).show();
		}
	};

	// a request that failed: its progress closes and the user is told
	final Runnable mUpdateResult4 = new Runnable() {
		@Override
		public void run() {
			dialog.dismiss();
			Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "暂时无网络信号，请稍后再试！", Toast.LENGTH_LONG).show();
		}
	};

	// Decides what follows the IDs reply: refetch full records, show the cache, or prompt a user
	// with no friends.
	final Runnable mUpdateResult1 = new Runnable() {
		@Override
		public void run() {
			// The server's id count becomes the total before any record is loaded.
			totalfrnd = WebIDlist.size();
			if (WebIDlist.size() > 0) {
				// getNOequalID also strips the shared ids out of getlocalID and WebIDlist.
				nOequalIDList = getNOequalID(getlocalID, WebIDlist);
				// Any difference discards the whole cache and fetches every record again, rather
				// than only the differing ones.
				if (nOequalIDList.size() != 0) {
					myfriend_list.clear();
					getlocalID.clear();
					myData.deleteAlluserinfo();

					httpurl = "http://" + MyStaticVar.IP + "/js/ha_frndinfo.php?U=" + id + "&J=5";
					MyFriendIDsTask task2 = MyStaticMyFriendList.myFriendListActivity.new MyFriendIDsTask();
					Boolean isBefore3 = (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0);
					if (isBefore3)
						task2.execute();
					else
						task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					// The cache matches the server: it is shown at once and listeners are told the
					// data is "unchanged".
					dialog.dismiss();
					showFriendsList();

					Intent intent = new Intent(action);
					intent.putExtra("data", "unchanged");
					MyFriendListActivity.this.sendBroadcast(intent);
				}
			} else {
				dialog.dismiss();
				// Failed match additions share this empty-reply path, so the URL decides which
				// toast appears. "MostBeauty" is tested before "BeautyMatch" because
				// "ha_addMostBeauty" does not contain "BeautyMatch".
				if (httpurl.indexOf("PersonalityMatch") > -1)
					Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "添加性格匹配网友不成功，以后再试吧。", Toast.LENGTH_LONG).show();
				else if (httpurl.indexOf("MostBeauty") > -1)
					Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "添加美丽帅气网友不成功，以后再试吧。", Toast.LENGTH_LONG).show();
				else if (httpurl.indexOf("BeautyMatch") > -1)
					Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "添加长相般配的在线网友不成功，以后再试吧。", Toast.LENGTH_LONG).show();
				else {
					// No friends at all: listeners get "nodata" and a prompt that cannot be
					// cancelled offers the three add choices.
					Intent intent = new Intent(action);
					intent.putExtra("data", "nodata");
					MyFriendListActivity.this.sendBroadcast(intent);

					friendDialogBuilder = new AlertDialog.Builder(mFriendAct);
					friendDialogBuilder.setTitle("智能推送一");
					friendDialogBuilder.setCancelable(false);
					friendDialogBuilder.setMessage("你还没有好友，你可选择添加以下三类网友，每次添加5名以内。");
					friendDialogBuilder.setPositiveButton("添加性格匹配异性网友", mFriendAct.new addPersonalityMatch());
					friendDialogBuilder.setNeutralButton("添加美丽帅气异性网友", mFriendAct.new addMostBeauty());
					friendDialogBuilder.setNegativeButton("添加长相般配异性网友", mFriendAct.new addBeautyMatch());
					friendDialogBuilder.create().show();
					timer = new Timer();
				}
			}
		}
	};

	// Shows all friends after a records reply and tells listeners whether it was a full load
	// ("data") or a single added friend ("newFrndOK").
	final Runnable mUpdateResult2 = new Runnable() {
		@Override
		public void run() {
			dialog.dismiss();
			lx = 1;
			showFriendsList();

			Intent intent2 = new Intent(action);
			if (httpurl.indexOf("infoOne") == -1)
				intent2.putExtra("data", "data");
			else
				intent2.putExtra("data", "newFrndOK");
			MyFriendListActivity.this.sendBroadcast(intent2);
			// The dialog offers deletion only for grade 5; grade 1 adds a join-membership button
			// and other grades an upgrade button.
			if (myfriend_list.size() < totalfrnd - 1 && stopFlag == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mFriendAct);
				builder.setTitle("好友数量超限待处理");
				builder.setCancelable(false);

				if (gd.equals("5")) {
					builder.setMessage("你的好友数量超限：" + (totalfrnd - myfriend_list.size()) + "名，请删除多余的不太漂亮的好友！");
					builder.setPositiveButton("确定", mFriendAct.new procTooMamyfrnds());
				} else if (gd.equals("1")) {
					builder.setMessage("你的好友数量超限：" + (totalfrnd - myfriend_list.size()) + "名，请删除多余的不太漂亮的好友，或申请加入会员！");
					builder.setPositiveButton("删除多余好友", mFriendAct.new procTooMamyfrnds());
					builder.setNegativeButton("申请加入会员", mFriendAct.new updateMember());
				} else {
					builder.setMessage("你的好友数量超限：" + (totalfrnd - myfriend_list.size()) + "名，请删除多余的不太漂亮的好友，或升级会员等级！");
					builder.setPositiveButton("删除多余好友", mFriendAct.new procTooMamyfrnds());
					builder.setNegativeButton("升级会员等级", mFriendAct.new updateMember());
				}
				builder.create().show();
			}
		}
	};

	// One runnable serves several replies; the shared msgwhat, set just before posting, picks the
	// branch.
	final Runnable mUpdateResult3 = new Runnable() {
		@Override
		public void run() {
			if (msgwhat == 3) {
				dialog.dismiss();
				zjlx = true;
				showlxList();
			} else if (msgwhat == 4) {
				dialog.dismiss();
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "‘有眼缘’发送成功！", Toast.LENGTH_LONG).show();
			} else if (msgwhat == 5) {
				dialog.dismiss();
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "‘有眼缘’发送不成功！", Toast.LENGTH_LONG).show();
			} else if (msgwhat == 6) {
				dialog.dismiss();
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "‘送秋波’发送成功！", Toast.LENGTH_LONG).show();
			} else if (msgwhat == 7) {
				dialog.dismiss();
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "‘送秋波’发送不成功！", Toast.LENGTH_LONG).show();
			} else if (msgwhat == 11) {
				friendDialogBuilder = new AlertDialog.Builder(mFriendAct);
				friendDialogBuilder.setTitle("好友资料已接收15个提示");
				friendDialogBuilder.setCancelable(true);
				friendDialogBuilder.setMessage("好友资料已接收15个！ 总共有："
						+ totalfrnd
						+ "个。  操作提示：1、左滑屏可看大头照，右滑屏可切换好友类型，如：最近联系好友等；也可点击上面的‘好友类型’切换；2、点击好友可与其聊天，长按好友可查看详细资料、删除该好友、发送有眼缘送秋波；3、点击右上角的三横线按钮看求爱求婚排行榜；4、点击右上角的三个小人图标可刷新好友。（本框会在几秒钟后自动消失）");
				friendDialogBuilder.setPositiveButton("继续接收资料", mFriendAct.new contReceiveFrnd());
				friendDialogBuilder.setNegativeButton("停止接收资料", mFriendAct.new stopReceiveFrnd());
				friendDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
							timer0.cancel();
						}
						return false;
					}
				});
				friendDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						timer0.cancel();
					}
				});
				friendDialogBuilder.create().show();
				timer0 = new Timer();
				TimerTask task0 = new TimerTask() {
					public void run() {
						timer0.cancel();
						Runtime runtime = Runtime.getRuntime();
						try {
							runtime.exec("input keyevent " + KeyEvent.KEYCODE_BACK);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				// The dialog stays up 30 ms per friend, at least four seconds: 200 friends give
				// 6000 ms, 100 give 4000 ms.
				timer0.schedule(task0, Math.max(totalfrnd * 30, 4000));
			}
		}
	};

	// Applies delete outcomes: odd codes are successes, even codes failures, and each pair belongs
	// to one kind of delete.
	private static Handler delfriendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every case first closes the current progress dialog, including failures that only
			// show a toast.
			dialog.dismiss();
			if (msg.what == 1) {
				totalfrnd--;
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity,
						"删除单个好友 " + delfriendUser2.getId() + " " + delfriendUser2.getNickname() + " 成功！", Toast.LENGTH_LONG).show();
				// List removal uses User2.equals, so the same object taken from the view's list is
				// removed from every list it is in.
				myfriend_list.remove(delfriendUser2);
				newList.remove(delfriendUser2);
				on_list.remove(delfriendUser2);
				zjlx_list.remove(delfriendUser2);
				photoList.remove(delfriendUser2);
				myData.deleteOneuserinfo(delfriendUser2.getId());
				f_num.setText(myfriend_list.size() + "/" + totalfrnd);
				showFriendsList();
			} else if (msg.what == 2)
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "删除单个好友失败，请稍后再试", Toast.LENGTH_LONG).show();
			else if (msg.what == 3) {
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "删除全部无照片好友  成功！", Toast.LENGTH_LONG).show();
				// ii is decremented after each removal so the element that moves into the freed
				// index is checked too.
				for (int ii = 0; ii < myfriend_list.size(); ii++) {
					if (myfriend_list.get(ii).getUserphotopath().equals("")) {
						myData.deleteOneuserinfo(myfriend_list.get(ii).getId());
						myfriend_list.remove(ii);
						ii--;
					}
				}
				// The total is reset to what remains locally; photoList is not filtered here and
				// is rebuilt the next time showphotoList runs.
				totalfrnd = myfriend_list.size();
				f_num.setText(myfriend_list.size() + "/" + totalfrnd);
				for (int ii = 0; ii < newList.size(); ii++) {
					if (newList.get(ii).getUserphotopath().equals("")) {
						newList.remove(ii);
						ii--;
					}
				}
				for (int ii = 0; ii < on_list.size(); ii++) {
					if (on_list.get(ii).getUserphotopath().equals("")) {
						on_list.remove(ii);
						ii--;
					}
				}
				for (int ii = 0; ii < zjlx_list.size(); ii++) {
					if (zjlx_list.get(ii).getUserphotopath().equals("")) {
						zjlx_list.remove(ii);
						ii--;
					}
				}
				friAdapter.notifyDataSetChanged();
			} else if (msg.what == 4)
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "删除全部无照片好友失败，请稍后再试", Toast.LENGTH_LONG).show();
			else if (msg.what == 5)
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "删除多余超限好友  成功！", Toast.LENGTH_LONG).show();
			else if (msg.what == 6)
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "删除多余超限失败，请稍后再试", Toast.LENGTH_LONG).show();
			else if (msg.what == 7) {
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "删除全部未联系我的好友  成功！", Toast.LENGTH_LONG).show();
				// Forces the refresh branch of the lxbtn handler in every mode, so the server's
				// reduced list is fetched again.
				MyStaticVar.refreshFriendlist = false;
				doRefresh = true;
				lxbtn.performClick();
			} else if (msg.what == 8)
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "删除全部未联系我的好友失败，请稍后再试", Toast.LENGTH_LONG).show();
		}
	};

	// Applies the outcome codes of an add-friend attempt, from onActivityResult or from the
	// receiver's "newfriend" commands.
	public static Handler newfriend = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				lx = 4;
				// The friend was already appended to the lists by onActivityResult; here only the
				// total rises and view 4 is shown.
				totalfrnd++;
				shownewList();
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "新好友添加成功", Toast.LENGTH_LONG).show();
			} else if (msg.what == 1) {
				showFriendsList();
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "对方拒绝加为好友！", Toast.LENGTH_LONG).show();
			} else if (msg.what == 2)
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "你们已经是好友！", Toast.LENGTH_LONG).show();
			else if (msg.what == 3)
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "不必将自己加为好友！", Toast.LENGTH_LONG).show();
			else if (msg.what == 4) {
				String warning = "你的好友名额已满，请赶快加入会员行列，可以享受更多服务！";
				// User types "3" and "4" get the guest-rights text. For others, grade 1 keeps the
				// join text, grade 5 gets the delete-first text and other grades the upgrade text.
				if (!gd.equals("1") && !ut.equals("3") && !ut.equals("4")) {
					warning = "你的好友名额已满，请赶快升级会员等级，可以享受更多服务！";
					if (gd.equals("5"))
						warning = "谢谢您，您是钻石会员，您的好友名额已满，请先删除一些多余好友后，再添加新的好友！";
				} else if (ut.equals("3") || ut.equals("4"))
					warning = "你的好友名额已满，请您购买新的嘉宾沟通权和红娘代理权，可以享受更多服务！";
				AlertDialog.Builder builder = new AlertDialog.Builder(mFriendAct);
				builder.setTitle("好友数量超限，待申请会员资格");
				builder.setCancelable(false);
				builder.setMessage(warning);
				builder.setPositiveButton("确认", mFriendAct.new updateMember());
				builder.setNegativeButton("取消", null);
				builder.create().show();
			} else
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "新好友添加失败", Toast.LENGTH_LONG).show();
		}
	};

	// Hands the URL to whichever component handles action; the reply returns as a string in the
	// receiver's extra and ends up in processResult1.
	private void sendHttpurl() {
		Intent intent = new Intent(action);
		intent.putExtra("data", httpurl);
		sendBroadcast(intent);
	}

	// Same routing as MyFriendIDsTask, on the UI thread, for replies to broadcast requests. It
	// relies on httpurl still naming the request whose reply this is.
	private void processResult1(String result) {
		String[] values = {};
		// Unlike the task, only "<>" and space are tried as separators.
		if (result.indexOf("<>") > -1)
			values = result.split("<>");
		else
			values = result.split(" ");

		if (httpurl.indexOf("frndinfo") > -1 || httpurl.indexOf("PersonalityMatch") > -1
				|| httpurl.indexOf("BeautyMatch") > -1 || httpurl.indexOf("MostBeauty") > -1) {

			if (values.length > 1) {
				// each friend record takes 52 fields
				for (int k = 0; k < values.length && stopFlag == 0; k += 52) {
					// Records are appended to myfriend_list directly, since this already runs on
					// the UI thread; the loop header advances k by 52.
					User2 fincUser = new User2();
					fincUser.setId(values[k + 0].toLowerCase());
					fincUser.setName(values[k + 1]);
					fincUser.setNickname(values[k + 2]);
					fincUser.setSex(values[k + 3]);
					fincUser.setBloodtype(values[k + 4]);
					fincUser.setBirthDay(values[k + 5]);
					fincUser.setMarritalstatus(values[k + 6]);
					fincUser.setUserphotopath(values[k + 7]);
					fincUser.setIconPath(values[k + 8]);
					fincUser.setGrade(values[k + 9]);
					fincUser.setOn(values[k + 10]);
					fincUser.setheight(Integer.parseInt(values[k + 11]));
					fincUser.setweight(Integer.parseInt(values[k + 12]));
					fincUser.setlivingCountry(values[k + 13]);
					if (values[k + 14].equals("未知") || values[k + 14].equals("山东省") || values[k + 15].equals("")
							|| values[k + 14].equals("美国"))
						fincUser.setlivingProvince("");
					else
						fincUser.setlivingProvince(values[k + 14]);
					if (values[k + 15].equals("未知") || values[k + 15].equals("美国"))
						fincUser.setlivingCity("");
					else
						fincUser.setlivingCity(values[k + 15]);
					fincUser.setmz(values[k + 16]);
					fincUser.setlovetimes(Integer.parseInt(values[k + 17]));
					fincUser.sethobby(values[k + 18]);
					fincUser.setlovesaying(values[k + 19]);
					fincUser.setdegree(values[k + 20]);
					fincUser.setworkindustry(values[k + 21]);
					fincUser.setworkpost(values[k + 22]);
					fincUser.setsalary(Integer.parseInt(values[k + 23]));
					fincUser.setvoice(values[k + 24]);
					fincUser.setjzg1(values[k + 25]);
					fincUser.setjzg2(values[k + 26]);
					fincUser.setjzg3(values[k + 27]);
					fincUser.setjzg4(values[k + 28]);
					fincUser.setjtbj(values[k + 29]);
					fincUser.setbnrr(values[k + 30]);
					fincUser.setPykey(values[k + 31]);
					fincUser.setbeauty(Integer.parseInt(values[k + 32]));
					fincUser.setmatchindex(Integer.parseInt(values[k + 33]));
					fincUser.setphone(values[k + 34]);
					fincUser.setID(values[k + 35]);
					fincUser.setmaxadv(values[k + 36]);
					fincUser.setmaxdisadv(values[k + 37]);
					fincUser.setliketype(values[k + 38]);
					fincUser.setcarhouse(values[k + 39]);
					fincUser.setydl(values[k + 40]);
					fincUser.setborncountry(values[k + 41]);
					fincUser.setbornProvince(values[k + 42]);
					fincUser.setbornCity(values[k + 43]);
					fincUser.setoverseasStudy(values[k + 44]);
					fincUser.setmarrycond(values[k + 45]);
					fincUser.setysxg(values[k + 46]);
					fincUser.setzjxy(values[k + 47]);
					fincUser.setxyjghz(values[k + 48]);
					fincUser.setljhqqd(values[k + 49]);
					fincUser.setactivity(values[k + 50]);
					fincUser.setsafety(values[k + 51]);

					if (Integer.parseInt(values[k + 33]) == 1) {
						int zs = findImage.zs(MyStaticSession.myUser, fincUser);
						fincUser.setmatchindex(zs);
					}
					// The friend is listed before it is cached, so a cache failure leaves it shown
					// but not stored.
					myfriend_list.add(fincUser);
					MyStaticMyFriendList.myFriendListActivity.insertfindinfo(fincUser.getId(), fincUser.getName(),
							fincUser.getNickname(), fincUser.getSex(), fincUser.getBloodtype(), fincUser.getIconPath(),
							fincUser.getBirthDay(), fincUser.getMarritalstatus(), fincUser.getUserphotopath(),
							fincUser.getGrade(), fincUser.getPykey(), fincUser.getheight() + "",
							fincUser.getweight() + "", fincUser.getlivingCountry(), fincUser.getlivingProvince(),
							fincUser.getlivingCity(), fincUser.getmz(), fincUser.getlovetimes() + "",
							fincUser.gethobby(), fincUser.getlovesaying(), fincUser.getdegree(),
							fincUser.getworkindustry(), fincUser.getworkpost(), fincUser.getsalary() + "",
							fincUser.getvoice(), fincUser.getjzg1(), fincUser.getjzg2(), fincUser.getjzg3(),
							fincUser.getjzg4(), fincUser.getjtbj(), fincUser.getbnrr(), fincUser.getbeauty() + "",
							fincUser.getmatchindex() + "", fincUser.getphone(), fincUser.getID(), fincUser.getmaxadv(),
							fincUser.getmaxdisadv(), fincUser.getliketype(), fincUser.getcarhouse(), fincUser.getydl(),
							fincUser.getborncountry(), fincUser.getbornProvince(), fincUser.getbornCity(),
							fincUser.getoverseasStudy(), fincUser.getysxg(), fincUser.getzjxy(), fincUser.getxyjghz(),
							fincUser.getljhqqd(), fincUser.getmarrycond(), fincUser.getactivity(),
							fincUser.getsafety());

					// Match additions count as new friends. The other info replies only check the
					// received-15 condition against the growing list.
					if (httpurl.indexOf("BeautyMatch") > -1 || httpurl.indexOf("MostBeauty") > -1
							|| httpurl.indexOf("PersonalityMatch") > -1) {
						totalfrnd++;
						Onlist.put(values[k + 0], values[k + 10]);
						newList.add(fincUser);
					} else {
						// The 15-received dialog fires when the list reaches exactly 15 and more
						// friends are expected.
						if (myfriend_list.size() == 15 && totalfrnd > 15) {
							msgwhat = 11;
							rHandler1.post(mUpdateResult3);
						}
					}
				}
				MyStaticVar.refreshFriendlist = true;
				rHandler1.post(mUpdateResult2);
			} else
				rHandler1.post(mUpdateResult1);
		} else if (httpurl.indexOf("delfrnd") > -1) {
			if (values[0].equals("s"))
				delfriendHandler.sendEmptyMessage(1);
			else
				delfriendHandler.sendEmptyMessage(2);
		} else if (httpurl.indexOf("del_nophoto_frnd") > -1) {
			if (values[0].equals("s"))
				delfriendHandler.sendEmptyMessage(3);
			else
				delfriendHandler.sendEmptyMessage(4);
		} else if (httpurl.indexOf("del_nocontact_frnd") > -1) {
			// Only broadcast requests produce the no-contact delete codes 7 and 8.
			if (values[0].equals("s"))
				delfriendHandler.sendEmptyMessage(7);
			else
				delfriendHandler.sendEmptyMessage(8);
		} else if (httpurl.indexOf("del_extrafrnd") > -1) {
			if (values[0].equals("s"))
				delfriendHandler.sendEmptyMessage(5);
			else
				delfriendHandler.sendEmptyMessage(6);
		} else if (httpurl.indexOf("newlx") > -1) {
			// The recent list is rebuilt in place from all friends, keeping only ids found as
			// whole words in the reply.
			zjlx_list.clear();
			if (!result.equals("f")) {
				zjlx_list.addAll(myfriend_list);
				for (int k = 0; k < zjlx_list.size(); k++) {
					if ((" " + result).indexOf(" " + zjlx_list.get(k).getId() + " ") == -1) {
						zjlx_list.remove(k);
						k--;
					}
				}
			}
			lx = 2;
			msgwhat = 3;
			rHandler1.post(mUpdateResult3);
		} else if (httpurl.indexOf("_eye") > -1) {
			msgwhat = 4;
			if (values[0].equals("s"))
				rHandler1.post(mUpdateResult3);
			else {
				msgwhat = 5;
				rHandler1.post(mUpdateResult3);
			}
		} else if (httpurl.indexOf("_leer") > -1) {
			msgwhat = 6;
			if (values[0].equals("s"))
				rHandler1.post(mUpdateResult3);
			else {
				msgwhat = 7;
				rHandler1.post(mUpdateResult3);
			}
		} else if (httpurl.indexOf("ppzs") > -1) {
			// Match-index pairs update friends in place; mHandler case 1 then refreshes the count
			// and adapter, and "f" reports failure through case 2.
			if (values.length > 1) {
				for (int k = 0; k < values.length; k += 2) {
					String frndid = values[k + 0];
					int ppzs = Integer.parseInt(values[k + 1]);
					for (int j = 0; j < myfriend_list.size(); j++) {
						if (myfriend_list.get(j).getId().equals(frndid)) {
							myfriend_list.get(j).setmatchindex(ppzs);
							j = myfriend_list.size();
						}
					}
				}
				mHandler.sendEmptyMessage(1);
			} else if (result.equals("f")) {
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	// Case 1 refreshes the count and adapter of the current view, case 2 reports a failed match
	// calculation and case 3 requests one friend's record.
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (friAdapter != null) {

					// The numerator follows the view, e.g. in view 3 with 4 online and totalfrnd
					// 50 the text is "4/50".
					int totalNum = 0;
					switch (lx) {
					case 1:
						totalNum = myfriend_list.size();
						break;
					case 2:
						totalNum = zjlx_list.size();
						break;
					case 3:
						totalNum = on_list.size();
						break;
					case 4:
						totalNum = newList.size();
						break;
					case 5:
						totalNum = photoList.size();
						break;
					}
					f_num.setText(totalNum + "/" + totalfrnd);
					// More loaded friends than the total resets every online flag to "0" and
					// rebuilds view 1, which also resets totalfrnd to the list size.
					if (totalfrnd < myfriend_list.size()) {
						lx = 1;
						for (int i = 0; i < myfriend_list.size(); i++) {
							Onlist.put(myfriend_list.get(i).getId(), "0");
							myfriend_list.get(i).setOn("0");
						}
						showFriendsList();
					} else
						friAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 2) {
				dialog.dismiss();
				Toast.makeText(MyStaticMyFriendList.myFriendListActivity, "性格兴趣价值观匹配指数计算不成功，以后再试吧。", Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				MyStaticVar.friendlist_ok = false;
				// msg.obj is the friend id taken from an "n_e_w" command. The reply is handled as
				// an added friend because the URL contains "infoOne".
				httpurl = "http://" + MyStaticVar.IP + "/js/ha_frndinfoOne.php?U=" + msg.obj + "&J=5";
				MyFriendIDsTask task3 = MyStaticMyFriendList.myFriendListActivity.new MyFriendIDsTask();
				Boolean isBefore3 = (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0);
				if (isBefore3)
					task3.execute();
				else
					task3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	};

	// Rebuilds the online view from the friends' on flags, sorted by pykey; taps here do not check
	// the swipe flag.
	private static void showonList() {
		MyStaticVar.inputting_outputting = false;
		MyStaticVar.friendlist_ok = true;
		// Same guard as in showFriendsList: flags are copied only when Onlist has exactly one
		// entry per friend.
		if (Onlist.size() == myfriend_list.size())
			for (int i = 0; i < myfriend_list.size(); i++) {
				myfriend_list.get(i).setOn(Onlist.get(myfriend_list.get(i).getId()));
			}
		ha_title.setText("我的在线好友");
		on_list.clear();
		for (int k = 0; k < myfriend_list.size(); k++) {
			try {
				if (myfriend_list.get(k).getOn().equals("1"))
					on_list.add(myfriend_list.get(k));
			} catch (Exception e) {
			}
		}
		f_num.setText(on_list.size() + "/" + totalfrnd);

		friAdapter = new FriendAdapter(MyStaticMyFriendList.myFriendListActivity, on_list);
		Collections.sort(on_list, new Comparator<User2>() {
			@Override
			public int compare(User2 u1, User2 u2) {
				String s1 = u1.getPykey().toUpperCase(Locale.ENGLISH);
				String s2 = u2.getPykey().toUpperCase(Locale.ENGLISH);
				return s1.compareTo(s2);
			}
		});
		myfirenslist.setAdapter(friAdapter);
		myfirenslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("DefaultLocale")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User2 fincUser = on_list.get(position);
				fincUser.setIcon(41);
				try {
					// Waits for the message counts before opening the chat, as in the all-friends
					// view.
					while (OK == -1)
						MyStaticVar.wait_miliseconds(10);
					swp.setVisibility(View.GONE);
					Intent intent = new Intent(MyStaticMyFriendList.myFriendListActivity, SendMessageActivity.class);
					intent.putExtra("user", fincUser);
					intent.putExtra("my", MyStaticSession.myUser);
					intent.putExtra("OK", OK);
					intent.putExtra("OK2", OK2);
					intent.putExtra("wid", MyStaticVar.screenWidthpx);
					MyStaticMyFriendList.myFriendListActivity.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	// Shows the recent list as last built from a newlx reply, sorted by pykey, without fetching
	// again.
	private static void showlxList() {
		MyStaticVar.inputting_outputting = false;
		MyStaticVar.friendlist_ok = true;
		ha_title.setText("最近联系好友");
		f_num.setText(zjlx_list.size() + "/" + totalfrnd);

		friAdapter = new FriendAdapter(MyStaticMyFriendList.myFriendListActivity, zjlx_list);
		Collections.sort(zjlx_list, new Comparator<User2>() {
			@Override
			public int compare(User2 u1, User2 u2) {
				String s1 = u1.getPykey().toUpperCase(Locale.ENGLISH);
				String s2 = u2.getPykey().toUpperCase(Locale.ENGLISH);
				return s1.compareTo(s2);
			}
		});
		myfirenslist.setAdapter(friAdapter);
		myfirenslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("DefaultLocale")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User2 fincUser = zjlx_list.get(position);
				fincUser.setIcon(41);
				try {
					while (OK == -1)
						MyStaticVar.wait_miliseconds(10);
					swp.setVisibility(View.GONE);
					Intent intent = new Intent(MyStaticMyFriendList.myFriendListActivity, SendMessageActivity.class);
					intent.putExtra("user", fincUser);
					intent.putExtra("my", MyStaticSession.myUser);
					intent.putExtra("OK", OK);
					intent.putExtra("OK2", OK2);
					intent.putExtra("wid", MyStaticVar.screenWidthpx);
					MyStaticMyFriendList.myFriendListActivity.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	// Public so other classes can switch to the newly added friends; it sorts newList in place.
	public static void shownewList() {
		MyStaticVar.inputting_outputting = false;
		MyStaticVar.friendlist_ok = true;
		ha_title.setText("我的新加好友");
		f_num.setText(newList.size() + "/" + totalfrnd);

		friAdapter = new FriendAdapter(MyStaticMyFriendList.myFriendListActivity, newList);
		Collections.sort(newList, new Comparator<User2>() {
			@Override
			public int compare(User2 u1, User2 u2) {
				String s1 = u1.getPykey().toUpperCase(Locale.ENGLISH);
				String s2 = u2.getPykey().toUpperCase(Locale.ENGLISH);
				return s1.compareTo(s2);
			}
		});
		myfirenslist.setAdapter(friAdapter);
		myfirenslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("DefaultLocale")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User2 fincUser = newList.get(position);
				fincUser.setIcon(41);
				try {
					while (OK == -1)
						MyStaticVar.wait_miliseconds(10);
					swp.setVisibility(View.GONE);
					Intent intent = new Intent(MyStaticMyFriendList.myFriendListActivity, SendMessageActivity.class);
					intent.putExtra("user", fincUser);
					intent.putExtra("my", MyStaticSession.myUser);
					intent.putExtra("OK", OK);
					intent.putExtra("OK2", OK2);
					intent.putExtra("wid", MyStaticVar.screenWidthpx);
					MyStaticMyFriendList.myFriendListActivity.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	// Rebuilds the photo view from all friends with a non-empty photo path; a null path is skipped
	// by the empty catch.
	public static void showphotoList() {
		MyStaticVar.inputting_outputting = false;
		MyStaticVar.friendlist_ok = true;
		photoList.clear();
		for (int k = 0; k < myfriend_list.size(); k++) {
			try {
				if (!myfriend_list.get(k).getUserphotopath().equals(""))
					photoList.add(myfriend_list.get(k));
			} catch (Exception e) {
			}
		}
		ha_title.setText("有照片好友");
		f_num.setText(photoList.size() + "/" + totalfrnd);

		friAdapter = new FriendAdapter(MyStaticMyFriendList.myFriendListActivity, photoList);
		Collections.sort(photoList, new Comparator<User2>() {
			@Override
			public int compare(User2 u1, User2 u2) {
				String s1 = u1.getPykey().toUpperCase(Locale.ENGLISH);
				String s2 = u2.getPykey().toUpperCase(Locale.ENGLISH);
				return s1.compareTo(s2);
			}
		});
		myfirenslist.setAdapter(friAdapter);
		myfirenslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("DefaultLocale")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User2 fincUser = photoList.get(position);
				fincUser.setIcon(41);
				try {
					while (OK == -1)
						MyStaticVar.wait_miliseconds(10);
					swp.setVisibility(View.GONE);
					Intent intent = new Intent(MyStaticMyFriendList.myFriendListActivity, SendMessageActivity.class);
					intent.putExtra("user", fincUser);
					intent.putExtra("my", MyStaticSession.myUser);
					intent.putExtra("OK", OK);
					intent.putExtra("OK2", OK2);
					intent.putExtra("wid", MyStaticVar.screenWidthpx);
					MyStaticMyFriendList.myFriendListActivity.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	public static void updateFriendsList() {
	}
}
