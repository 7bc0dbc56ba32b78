/*
 * Lists users near the current location and lets the user add one of them as a friend, from a
 * screen hosted inside a parent activity. Requests are never sent directly: sendDistance or
 * AddNearFriToMyFri builds a URL into httpurl, and sendHttpurl broadcasts it. The receiver
 * registered in onCreate gets the reply text and uses httpurl to tell which request it answers. It
 * parses results into myNearFriListInfo and posts codes to the static nearFriendHandler, which
 * updates dialogs, toasts and the list. That handler reaches the screen only through the static
 * instance, dialog, adapter and view fields, so onCreate must run before any message is handled.
 */
package com.elmelin;

import adapter.NearFriendAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import entity.User2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FindNearFriendActivity extends Activity implements View.OnClickListener
{

	/**
	 * Receives reply broadcasts; created and registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Action of outgoing request broadcasts sent by sendHttpurl with the URL in the "data" extra.
	 */
	private static final String action = "com.elmelin.action";
	/**
	 * Reply actions the receiver listens for; both carry the reply in the "data_nearfriend" extra.
	 */
	private static final String action_nearfriend = "com.elmelin.action_nearfriend";
	private static final String action_home_near = "com.elmelin.action_home_near";
	static ListView find_nearfriend_lv;
	ImageButton find_nearfriend_ib;
	Button look_map_btn;
	private RelativeLayout rlTop;
	/**
	 * Cleared together with myNearFriListInfo at the start of every search.
	 */
	public static ArrayList<NeigUser> myNearFriListID = new ArrayList<NeigUser>();
	/**
	 * Parsed search results shared by both adapters, item clicks and the context menu; positions
	 * in the list view index straight into it.
	 */
	public static ArrayList<User2> myNearFriListInfo = new ArrayList<User2>();
	/**
	 * Set by onTouchEvent while a finger is down or moving and cleared on lift; public so other
	 * classes can read it.
	 */
	public static boolean touch1 = false;
	/**
	 * Radius in metres of the last search, kept so handler message 1 can print it in kilometres.
	 */
	private static int dist;

	private static String message;
	private static ProgressDialog dialog;
	static NearFriendAdapter adapter;
	NearFriendAdapter adapter2;
	double dbl;
	private static TextView f_num;
	private TextView f_title;
	/**
	 * Copy of the tapped list entry, read later by the add-friend dialog and by handler message 5.
	 */
	static User2 nearUser;
	/**
	 * Set in onCreate; the static handler and static helpers use it as their context.
	 */
	static FindNearFriendActivity instance;
	/**
	 * Last request URL; the receiver checks it for "_near" or "addnearfrnd" to choose how to parse
	 * a reply, so each send must set it first.
	 */
	private String httpurl;
	/**
	 * Only written by the item click; the receiver uses its own local with the same name.
	 */
	private int matchIndex = 1;
	private FindImage findImage = new FindImage();
	/**
	 * Becomes 1 after the first automatic search in onResume, so returning to the screen does not
	 * search again.
	 */
	private int first = 0;
	/** Called when the activity is first created. */
	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Published before layout so other classes can reach this activity through
		// MyStaticFindNearFriend.
		MyStaticFindNearFriend.findNearFriendActivity = this;
		setContentView(R.layout.findnear_friend);

		// findView must run before setAdapter below, since it assigns find_nearfriend_lv.
		findView();
		instance = this;

		adapter = new NearFriendAdapter(this, myNearFriListInfo);

		find_nearfriend_lv.setAdapter(adapter);

		SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss", Locale.CHINESE);
		Date now = new Date();
		// Appends a visit marker to the operation log, e.g. "FindNearFriend_09-05-07_" at 9:05:07.
		MyStaticVar.MyOperation += "FindNearFriend_" + DFormat.format(now) + "_";

		// Registers this activity's onCreateContextMenu for long presses on list rows.
		find_nearfriend_lv.setOnCreateContextMenuListener(this);

		find_nearfriend_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressLint("DefaultLocale")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Builds a fresh User2 from the tapped row instead of keeping the row object; the
				// id is lower-cased like ids parsed in the receiver.
				nearUser = new User2();
				nearUser.setId(myNearFriListInfo.get(position).getId().toLowerCase());
				nearUser.setIconPath(myNearFriListInfo.get(position).getIconPath());
				nearUser.setNickname(myNearFriListInfo.get(position).getNickname());
				nearUser.setName(myNearFriListInfo.get(position).getName());
				nearUser.setSex(myNearFriListInfo.get(position).getSex());
				nearUser.setBloodtype(myNearFriListInfo.get(position).getBloodtype());
				nearUser.setBirthDay(myNearFriListInfo.get(position).getBirthDay());
				nearUser.setMarritalstatus(myNearFriListInfo.get(position).getMarritalstatus());
				nearUser.setUserphotopath(myNearFriListInfo.get(position).getUserphotopath());
				nearUser.setGrade(myNearFriListInfo.get(position).getGrade());
				nearUser.setPykey(myNearFriListInfo.get(position).getPykey());
				nearUser.setOn("1");
				nearUser.setheight(myNearFriListInfo.get(position).getheight());
				nearUser.setweight(myNearFriListInfo.get(position).getweight());
				nearUser.setlivingCountry(myNearFriListInfo.get(position).getlivingCountry());
				nearUser.setlivingProvince(myNearFriListInfo.get(position).getlivingProvince());
				nearUser.setlivingCity(myNearFriListInfo.get(position).getlivingCity());
				nearUser.setmz(myNearFriListInfo.get(position).getmz());
				nearUser.setlovetimes(myNearFriListInfo.get(position).getlovetimes());
				nearUser.sethobby(myNearFriListInfo.get(position).gethobby());
				nearUser.setlovesaying(myNearFriListInfo.get(position).getlovesaying());
				nearUser.setdegree(myNearFriListInfo.get(position).getdegree());
				nearUser.setworkindustry(myNearFriListInfo.get(position).getworkindustry());
				nearUser.setworkpost(myNearFriListInfo.get(position).getworkpost());
				nearUser.setsalary(myNearFriListInfo.get(position).getsalary());
				nearUser.setvoice(myNearFriListInfo.get(position).getvoice());
				nearUser.setjzg1(myNearFriListInfo.get(position).getjzg1());
				nearUser.setjzg2(myNearFriListInfo.get(position).getjzg2());
				nearUser.setjzg3(myNearFriListInfo.get(position).getjzg3());
				nearUser.setjzg4(myNearFriListInfo.get(position).getjzg4());
				nearUser.setjtbj(myNearFriListInfo.get(position).getjtbj());
				nearUser.setbnrr(myNearFriListInfo.get(position).getbnrr());
				nearUser.setbeauty(myNearFriListInfo.get(position).getbeauty());
				nearUser.setphone(myNearFriListInfo.get(position).getphone());
				nearUser.setID(myNearFriListInfo.get(position).getID());
				nearUser.setmaxadv(myNearFriListInfo.get(position).getmaxadv());
				nearUser.setmaxdisadv(myNearFriListInfo.get(position).getmaxdisadv());
				nearUser.setliketype(myNearFriListInfo.get(position).getliketype());
				nearUser.setcarhouse(myNearFriListInfo.get(position).getcarhouse());
				nearUser.setydl(myNearFriListInfo.get(position).getydl());
				nearUser.setborncountry(myNearFriListInfo.get(position).getborncountry());
				nearUser.setbornProvince(myNearFriListInfo.get(position).getbornProvince());
				nearUser.setbornCity(myNearFriListInfo.get(position).getbornCity());
				nearUser.setoverseasStudy(myNearFriListInfo.get(position).getoverseasStudy());
				nearUser.setmarrycond(myNearFriListInfo.get(position).getmarrycond());

				// The match index is computed once the fields up to marrycond are copied; the six
				// fields set after it follow the same order used when parsing replies.
				matchIndex = findImage.zs(MyStaticSession.myUser, nearUser);

				nearUser.setmatchindex(matchIndex);

				nearUser.setysxg(myNearFriListInfo.get(position).getysxg());
				nearUser.setzjxy(myNearFriListInfo.get(position).getzjxy());
				nearUser.setxyjghz(myNearFriListInfo.get(position).getxyjghz());
				nearUser.setljhqqd(myNearFriListInfo.get(position).getljhqqd());
				nearUser.setactivity(myNearFriListInfo.get(position).getactivity());
				nearUser.setsafety(myNearFriListInfo.get(position).getsafety());

				// Uses the parent activity as the dialog context, so it expects this screen to be
				// embedded in another activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(FindNearFriendActivity.this.getParent());
				builder.setTitle("提示");
				builder.setMessage("是否添加 " + myNearFriListInfo.get(position).getName() + " " + myNearFriListInfo.get(position).getNickname() + "(" + myNearFriListInfo.get(position).getId() + ") 为好友？");
				// Confirming runs AddNearFriToMyFri, which checks for an existing friend before
				// sending the add request.
				builder.setPositiveButton("确定", new AddNearFriToMyFri());
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}

		});

		find_nearfriend_ib.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Code 10 opens the map screen for a result; onActivityResult starts a new search
				// when it returns.
				nearFriendHandler.sendEmptyMessage(10);
			}
		});

		broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The same reply extra carries search results, add-friend results, "net_err" or a
				// "newStyle" theme notice.
				String reply = intent.getExtras().getString("data_nearfriend");
				String[] sbf1;

				// Fields are split on "<>" when that marker appears anywhere in the reply,
				// otherwise on single spaces.
				if (reply.indexOf("<>") > -1)
					sbf1 = reply.split("<>");
				else
					sbf1 = reply.split(" ");

				// A theme notice repaints the header with the same colour rules as findView and is
				// not treated as a request reply.
				if (reply.indexOf("newStyle") > -1)
				{
					if (MyStaticVar.simple || MyStaticVar.young)
					{
						rlTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.line));
						f_title.setTextColor(0xff189ec4);
					}
					else
					{
						rlTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendact_top_bg));
						f_title.setTextColor(0xff233b88);
					}
				}
				else if (httpurl.indexOf("_near") > -1)
				{
					// A network error only dismisses the progress dialog; the list keeps whatever
					// it held.
					if (reply.equals("net_err"))
						nearFriendHandler.sendEmptyMessage(0);
					else if (sbf1.length > 1)
					{
						// each user record takes 51 fields, followed by one separator field
						for (int k = 0; k + 50 < sbf1.length; k = k + 51, k++)
						{
							User2 friendUser = new User2();

							friendUser.setId(sbf1[k + 0].toLowerCase());
							friendUser.setName(sbf1[k + 1]);
							friendUser.setNickname(sbf1[k + 2]);
							friendUser.setSex(sbf1[k + 3]);
							friendUser.setBloodtype(sbf1[k + 4]);
							friendUser.setBirthDay(sbf1[k + 5]);
							friendUser.setIconPath(sbf1[k + 6]);
							// Numeric fields are parsed with parseDouble or parseInt, so a
							// non-numeric value throws NumberFormatException out of onReceive.
							friendUser.setDistance(Double.parseDouble(sbf1[k + 7]));
							friendUser.setMarritalstatus(sbf1[k + 8]);
							friendUser.setUserphotopath(sbf1[k + 9]);
							friendUser.setGrade(sbf1[k + 10]);
							friendUser.setOn("1");

							friendUser.setheight(Integer.parseInt(sbf1[k + 11]));
							friendUser.setweight(Integer.parseInt(sbf1[k + 12]));
							friendUser.setlivingCountry(sbf1[k + 13]);
							// The province is cleared when it holds one of the listed values or
							// the city field is empty; otherwise it is kept.
							if (sbf1[k + 14].equals("未知") || sbf1[k + 14].equals("山东省") || sbf1[k + 15].equals("") || sbf1[k + 14].equals("美国"))
								friendUser.setlivingProvince("");
							else
								friendUser.setlivingProvince(sbf1[k + 14]);

							if (sbf1[k + 15].equals("未知") || sbf1[k + 15].equals("美国"))
								friendUser.setlivingCity("");
							else
								friendUser.setlivingCity(sbf1[k + 15]);

							friendUser.setmz(sbf1[k + 16]);
							friendUser.setlovetimes(Integer.parseInt(sbf1[k + 17]));
							friendUser.sethobby(sbf1[k + 18]);
							friendUser.setlovesaying(sbf1[k + 19]);
							friendUser.setdegree(sbf1[k + 20]);
							friendUser.setworkindustry(sbf1[k + 21]);
							friendUser.setworkpost(sbf1[k + 22]);
							friendUser.setsalary(Integer.parseInt(sbf1[k + 23]));
							friendUser.setvoice(sbf1[k + 24]);
							friendUser.setjzg1(sbf1[k + 25]);
							friendUser.setjzg2(sbf1[k + 26]);
							friendUser.setjzg3(sbf1[k + 27]);
							friendUser.setjzg4(sbf1[k + 28]);
							friendUser.setjtbj(sbf1[k + 29]);
							friendUser.setbnrr(sbf1[k + 30]);
							friendUser.setPykey(sbf1[k + 31]);
							friendUser.setbeauty(Integer.parseInt(sbf1[k + 32]));
							friendUser.setphone(sbf1[k + 33]);
							friendUser.setID(sbf1[k + 34]);
							friendUser.setmaxadv(sbf1[k + 35]);
							friendUser.setmaxdisadv(sbf1[k + 36]);
							friendUser.setliketype(sbf1[k + 37]);
							friendUser.setcarhouse(sbf1[k + 38]);
							friendUser.setydl(sbf1[k + 39]);
							friendUser.setborncountry(sbf1[k + 40]);
							friendUser.setbornProvince(sbf1[k + 41]);
							friendUser.setbornCity(sbf1[k + 42]);
							friendUser.setoverseasStudy(sbf1[k + 43]);
							friendUser.setmarrycond(sbf1[k + 44]);

							// Each parsed user gets a match index against the logged-in user
							// before the remaining six fields are filled in.
							int matchIndex = findImage.zs(MyStaticSession.myUser, friendUser);

							friendUser.setmatchindex(matchIndex);
							friendUser.setysxg(sbf1[k + 45]);
							friendUser.setzjxy(sbf1[k + 46]);
							friendUser.setxyjghz(sbf1[k + 47]);
							friendUser.setljhqqd(sbf1[k + 48]);
							friendUser.setactivity(sbf1[k + 49]);
							friendUser.setsafety(sbf1[k + 50]);

							myNearFriListInfo.add(friendUser);
						}
						// Code 4 rebinds the list to the newly filled results and shows their
						// count.
						nearFriendHandler.sendEmptyMessage(4);
					}
					else
					{
						// A reply with one field or fewer counts as no users found.
						nearFriendHandler.sendEmptyMessage(1);
					}
				}
				else if (httpurl.indexOf("addnearfrnd") > -1)
				{
					// Only the first token matters: "s" adds the friend locally, "j" and "m"
					// report refusal and a full friend quota, and anything else is a failure.
					if (sbf1[0].equals("s"))
						nearFriendHandler.sendEmptyMessage(5);
					else if (sbf1[0].equals("j"))
						nearFriendHandler.sendEmptyMessage(6);
					else if (sbf1[0].equals("m"))
						nearFriendHandler.sendEmptyMessage(7);
					else
						nearFriendHandler.sendEmptyMessage(8);
				}

			}

		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(action_nearfriend);
		filter.addAction(action_home_near);
		// Only broadcasters holding the package-specific permission can deliver to this receiver;
		// a null scheduler means onReceive runs on the main thread.
		registerReceiver(broadcastReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction();
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:// 手指按下
				touch1 = true;
				break;

			case MotionEvent.ACTION_MOVE:// 手指移动
				touch1 = true;
				break;

			case MotionEvent.ACTION_UP:// 手指离开
				touch1 = false;
				break;
			case MotionEvent.ACTION_HOVER_MOVE:
				touch1 = true;
				break;
			default:
				break;
		}
		// Always consumes the event, so touches reaching the activity are not passed on.
		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestart()
	{


		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Searches only when net_type is below 4; without a GPS fix, code 9 opens the network
		// location screen instead.
		if (MyStaticVar.net_type < 4)
		{
			if (MyStaticVar.myGpsLocation == null)
				nearFriendHandler.sendEmptyMessage(9);
			else
				if (first == 0)
				{
					first = 1;
					// First search uses a 150000 m radius, shown as 150 km if nothing is found.
					sendDistance(150000);
				}
		}
	}

	private void findView()
	{
		rlTop = (RelativeLayout) findViewById(R.id.nearTop);
		find_nearfriend_lv = (ListView) this.findViewById(R.id.find_nearfriend);
		find_nearfriend_ib = (ImageButton) this.findViewById(R.id.find_nearfriend_ib);
		f_num = (TextView) this.findViewById(R.id.nearfnum);
		f_title = (TextView) this.findViewById(R.id.neartitle);

		// The header look depends on the simple or young mode flags; the receiver repeats this
		// choice on a theme notice.
		if (MyStaticVar.simple || MyStaticVar.young)
		{
			rlTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.line));
			f_title.setTextColor(0xff189ec4);
		}
		else
		{
			rlTop.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendact_top_bg));
			f_title.setTextColor(0xff233b88);
		}
	}

	@Override
	public void onClick(View v)
	{
		v.equals(find_nearfriend_lv);
	}

	private void sendDistance(int distance)
	{
		// Blocks the search once the counter reaches 15 or more.
		if (MyStaticVar.search_nearfriendTimes > 14)
		{
			Toast.makeText(FindNearFriendActivity.instance, "查找次数已经超过15次，暂时不能查找啦", Toast.LENGTH_LONG).show();
		}
		else if (MyStaticVar.net_type < 4)
		{
			// The progress text changes when a GPS fix exists; without one, the fixed coordinates
			// below are searched.
			message = "正查找深圳附近的网友，请稍候..";
			if (MyStaticVar.myGpsLocation != null)
			{
				message = "正查找你所在位置附近网友，请稍候..";
			}
			showProgressDialog(message, this);

			// Old results are dropped so the receiver's appends do not stack on an earlier search.
			myNearFriListInfo.clear();
			myNearFriListID.clear();

			dist = distance;

			// Cleared again by the back key in onKeyDown.
			MyStaticVar.inputting_outputting = true;

			String latitude, longitude;

			if (MyStaticVar.myGpsLocation != null)
			{
				latitude = MyStaticVar.myGpsLocation.getLatitude() + "";
				longitude = MyStaticVar.myGpsLocation.getLongitude() + "";
			}
			else
			{
				latitude = "22.640287";
				longitude = "114.003065";
			}

			// Every decimal point is replaced before going into the query string, e.g. 22.5
			// becomes 22D!d5.
			latitude = latitude.replaceAll("\\.", "D!d");
			longitude = longitude.replaceAll("\\.", "D!d");

			// Current time in milliseconds is sent as T with each search.
			String now = System.currentTimeMillis() + "";

			httpurl = "http://" + MyStaticVar.IP + "/js/";
			httpurl = httpurl + "ha_near.php";
			// Query sends user id M, radius D, the encoded coordinates, a fixed J=5 and the
			// timestamp T.
			httpurl = httpurl + "?M=" + MyStaticSession.myUser.getId() + "&D=" + dist + "&Lat=" + latitude + "&Log=" + longitude + "&J=5&T=" + now;

			sendHttpurl();
		}
	}

	/**
	 * Static so the receiver and static helpers can post to it; it reaches the screen through
	 * instance and other static fields and runs on the main thread.
	 */
	private static Handler nearFriendHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					// Codes 0, 1 and 4 dismiss the dialog from the last showProgressDialog call.
					dialog.dismiss();
					break;
				case 1:
					dialog.dismiss();
					myNearFriListInfo.clear();
					adapter.notifyDataSetChanged();
					// Integer division gives whole kilometres: 150000 shows as 150.
					message = "没有找到深圳附近" + dist / 1000 + "公里的网友";
					if (MyStaticVar.myGpsLocation != null)
					{
						message = "没有找到你所在位置附近" + dist / 1000 + "公里的网友";
					}
					Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(instance, "网友不存在", Toast.LENGTH_LONG).show();
					break;
				case 4:
					dialog.dismiss();
					// A new adapter is bound rather than notifying the one from onCreate, which
					// also holds myNearFriListInfo.
					adapter = new NearFriendAdapter(instance, myNearFriListInfo);
					find_nearfriend_lv.setAdapter(adapter);
					f_num.setText(myNearFriListInfo.size() + "");
					break;
				case 5:
					// Uses nearUser as last set by an item click, since the add reply carries no
					// user data.
					insertDbfriend(nearUser, instance);
					Toast.makeText(instance, "添加附近好友成功", Toast.LENGTH_LONG).show();
					break;
				case 6:
					Toast.makeText(instance, "附近网友拒绝啦，遗憾！", Toast.LENGTH_LONG).show();
					break;
				case 7:
					String warning = "你的好友名额已满，请赶快加入会员行列，可以享受更多服务！";
					// Grade "1" or user type "3" keeps the join message, with type "3" getting its
					// own text; any other grade gets the upgrade message, and grade "5" the
					// delete-friends message. Grade "2" with type "1" gets the upgrade message.
					if (MyStaticSession.myUser.getGrade().equals("1") || MyStaticSession.myUser.getusertype().equals("3"))
					{
						if (MyStaticSession.myUser.getusertype().equals("3"))
						{
							warning = "你的好友名额已满，请您购买新的嘉宾沟通权和红娘代理权，可以享受更多服务！";
						}
					}
					else
					{
						warning = "你的好友名额已满，请赶快升级会员等级，可以享受更多服务！";
						if (MyStaticSession.myUser.getGrade().equals("5"))
							warning = "谢谢您，您是钻石会员，您的好友名额已满，请先删除一些多余好友后，再添加新的好友！";
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setTitle("好友数量超限，待申请会员资格");
					builder.setCancelable(false);
					builder.setMessage(warning);
					// Inner-class instance created from the static handler through instance.
					builder.setPositiveButton("确认", instance.new updateMember());
					builder.setNegativeButton("取消", null);
					builder.create().show();
					break;
				case 8:
					Toast.makeText(instance, "添加附近好友失败", Toast.LENGTH_LONG).show();
					break;
				case 9:
					try
					{
						// Starting either screen is wrapped so any exception only shows a location
						// error toast.
						Intent intent = new Intent(instance, LookNetLocationActivity.class);
						intent.putExtra("from", "0");
						instance.startActivity(intent);
					}
					catch (Exception e)
					{
						Toast.makeText(instance, "定位出错，请稍后再试", Toast.LENGTH_LONG).show();
					}
					break;
				case 10:
					try
					{
						Intent intent = new Intent(instance, LookMyMapActivity.class);
						intent.putExtra("send_switch", "0");
						// Request code 10 is matched in onActivityResult.
						instance.startActivityForResult(intent, 10);
					}
					catch (Exception e)
					{
						Toast.makeText(instance, "定位出错，请稍后再试", Toast.LENGTH_LONG).show();
					}
					break;

			}
		}
	};

	/**
	 * Replaces the shared dialog each time, so a later dismiss only reaches the newest one.
	 */
	public static void showProgressDialog(String msg, Context context)
	{
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
	}

	/**
	 * Returns 2 and shows a toast when the id already appears in
	 * MyFriendListActivity.myfriend_list, and 1 otherwise; the add request goes out only on 1.
	 */
	public int UpdateMyfriendList(User2 user2, Context context)
	{
		int result = 1;
		for (int i = 0; i < MyFriendListActivity.myfriend_list.size(); i++)
		{
			if (user2.getId().equals(MyFriendListActivity.myfriend_list.get(i).getId()))
			{
				result = 2;
				Toast.makeText(context, "该用户已经是你的好友！", Toast.LENGTH_LONG).show();
				return result;
			}

		}
		return result;
	}

	/**
	 * Runs only for handler code 5; the user goes to the front of both friend lists, then into
	 * storage through insertfindinfo with numbers turned into strings.
	 */
	private static void insertDbfriend(final User2 user2, Context context)
	{
		MyFriendListActivity.myfriend_list.add(0, user2);

		MyFriendListActivity.newList.add(0, user2);

		MyStaticMyFriendList.myFriendListActivity.insertfindinfo(user2.getId(), user2.getName(), user2.getNickname(), user2.getSex(), user2.getBloodtype(), user2.getIconPath(), user2.getBirthDay(), user2.getMarritalstatus(), user2.getUserphotopath(), user2.getGrade(), user2.getPykey(), user2.getheight() + "", user2.getweight() + "", user2.getlivingCountry(), user2.getlivingProvince(), user2.getlivingCity(), user2.getmz(), user2.getlovetimes() + "", user2.gethobby(), user2.getlovesaying(), user2.getdegree(), user2.getworkindustry(), user2.getworkpost(),
				user2.getsalary() + "", user2.getvoice(), user2.getjzg1(), user2.getjzg2(), user2.getjzg3(), user2.getjzg4(), user2.getjtbj(), user2.getbnrr(), user2.getbeauty() + "", user2.getmatchindex() + "", user2.getphone(), user2.getID(), user2.getmaxadv(), user2.getmaxdisadv(), user2.getliketype(), user2.getcarhouse(), user2.getydl(), user2.getborncountry(), user2.getbornProvince(), user2.getbornCity(), user2.getoverseasStudy(), user2.getysxg(), user2.getzjxy(), user2.getxyjghz(), user2.getljhqqd(), user2.getmarrycond(), user2.getactivity(), user2.getsafety());

		MyFriendListActivity.lx = 4;

		MyFriendListActivity.totalfrnd++;

		// After the counters change, the friend list redraws and the host switches to tab 0.
		MyFriendListActivity.shownewList();

		HostActivity.mTabHost.setCurrentTab(0);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Item ids 0 and 2 match the branches in onContextItemSelected.
		menu.add(0, 0, 0, "查看详细资料");
		menu.add(0, 2, 0, "查看征婚条件");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// The row's user is stored in the shared MyStaticVar.myFriend before either screen opens.
		MyStaticVar.myFriend = myNearFriListInfo.get(menuInfo.position);

		if (item.getItemId() == 0)
		{
			Intent intent = new Intent(FindNearFriendActivity.this, ShowDataActivity.class);
			// Passes the whole User2 object for details, but only the id and marrycond for the
			// marriage-condition screen.
			intent.putExtra("user", MyStaticVar.myFriend);
			startActivity(intent);
		}
		else if (item.getItemId() == 1)
		{

		}
		else if (item.getItemId() == 2)
		{
			Intent intent = new Intent(FindNearFriendActivity.this, MarryConditionActivity.class);
			intent.putExtra("user", MyStaticVar.myFriend.getId());
			intent.putExtra("show", "1");
			intent.putExtra("marrycond", MyStaticVar.myFriend.getmarrycond());
			startActivity(intent);
		}
		return super.onContextItemSelected(item);

	}

	@Override
	protected void onDestroy()
	{

		super.onDestroy();
		// Pending messages are dropped before unregistering, since the static handler outlives
		// this activity.
		nearFriendHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Searches again only when the map screen returns with code 0, equal to
		// Activity.RESULT_CANCELED.
		if (requestCode == 10 && resultCode == 0)
		{
			sendDistance(150000);
		}
	}

	/**
	 * Dialog click handler for confirming an add; works on nearUser from the last item click.
	 */
	class AddNearFriToMyFri implements android.content.DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			System.out.println("执行添加为好友确定事件");

			final String friendID = nearUser.getId();

			int result = UpdateMyfriendList(nearUser, FindNearFriendActivity.this);

			if (result == 1)
			{
				httpurl = "http://" + MyStaticVar.IP + "/js/";
				httpurl = httpurl + "ha_addnearfrnd.php";
				// Sends own id M, friend id F, own grade G and the precomputed match index I;
				// httpurl now contains "addnearfrnd", so the receiver treats the reply as an add
				// result.
				httpurl = httpurl + "?M=" + MyStaticSession.myUser.getId() + "&F=" + friendID + "&G=" + MyStaticSession.myUser.getGrade() + "&I=" + nearUser.getmatchindex();

				sendHttpurl();
			}
		}
	}

	/**
	 * Opens the membership screen with the current grade, then drops any pending handler messages.
	 */
	class updateMember implements android.content.DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Intent intent = new Intent(instance, MemberActivity.class);
			intent.putExtra("startGD", MyStaticSession.myUser.getGrade());
			instance.startActivity(intent);
			nearFriendHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Hands the current httpurl to whatever handles the action broadcast; the answer returns
	 * through the receiver.
	 */
	private void sendHttpurl()
	{
		Intent intent = new Intent(action);
		intent.putExtra("data", httpurl);
		sendBroadcast(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back resets the shared inputting_outputting and totalGif values before finishing;
			// other keys return false and are left unhandled here.
			MyStaticVar.inputting_outputting = false;
			MyStaticVar.totalGif = 0;

			instance.finish();

			return true;
		}
		return false;
	}

}
