/*
 * Hosts a menu of partner searches. Each entry starts AddhahafriendActivity with a "search" code
 * under request code 10. muenbutton, menu13 to menu16 first check the shared
 * MyStaticSession.myUser profile in two tiers, and menu13 also checks membership grade. A failed
 * check shows a dialog leading to an editing or membership screen instead of the search. A
 * returned contact is added to MyFriendListActivity's static lists, and other result codes are
 * passed on as a broadcast. A runtime receiver re-applies the header style when a style-change
 * broadcast arrives; it is registered in onCreate and unregistered in onDestroy.
 */
package com.elmelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import entity.User2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Nearly all state read here lives in static holders (MyStaticSession, MyStaticVar,
 * MyFriendListActivity, MyStaticMyFriendList, HostActivity), so those must be initialised before
 * this screen is shown.
 */
public class NetPartyActivity extends Activity {

	/**
	 * Text entries menu1 to menu15 of the netparty layout. menu1 to menu12 launch a search at
	 * once, while menu13 to menu15 run the profile gate first.
	 */
	private TextView menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8,
			menu9, menu10, menu11, menu12, menu13, menu14, menu15;
	/**
	 * Image entry bound to R.id.pic5; it runs the same profile gate as muenbutton and sends the
	 * same search code.
	 */
	private ImageView menu16;
	/**
	 * Header button bound to R.id.addfriend3. It is static, so it holds the most recently created
	 * instance's view.
	 */
	private static ImageButton muenbutton;
	/**
	 * Rebuilt from the result extras each time a search returns resultCode 0, then added to both
	 * friend lists.
	 */
	private User2 newUser2;
	/**
	 * Action of the broadcast sent from onActivityResult for result codes other than 0 and 6.
	 */
	private static final String action_netparty_myfriendlist = "com.elmelin.action_netparty_myfriendlist";
	/**
	 * Only action the style receiver listens for; senders must also put a "data_netparty" extra.
	 */
	private static final String action_home_netparty = "com.elmelin.action_home_netparty";
	/**
	 * Created and registered in onCreate and released in onDestroy; the two calls must stay
	 * paired.
	 */
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Header bar whose background, together with tv2's colour, is chosen from the MyStaticVar
	 * style flags.
	 */
	private RelativeLayout rlTop;
	private TextView tv2;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.netparty);

		// Both header views must be looked up before the style branch below, which uses them, and
		// the receiver uses them again later.
		rlTop = (RelativeLayout) findViewById(R.id.topline);
		tv2 = (TextView) findViewById(R.id.hatitle3);
		// Default style applies only when neither simple nor young is set: friendact_top_bg with
		// dark blue text 0xff233b88. Either flag switches to the line drawable with 0xff189ec4
		// text. The receiver repeats this branch, so both copies must stay in step.
		if (!MyStaticVar.simple && !MyStaticVar.young) {
			rlTop.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.friendact_top_bg));
			tv2.setTextColor(0xff233b88);

		} else {
			rlTop.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.line));
			tv2.setTextColor(0xff189ec4);
		}

		// Every entry view is resolved here, before any listener is attached below; a missing id
		// would return null and fail at setOnClickListener.
		muenbutton = (ImageButton) findViewById(R.id.addfriend3);
		menu1 = (TextView) findViewById(R.id.menu1);
		menu2 = (TextView) findViewById(R.id.menu2);
		menu3 = (TextView) findViewById(R.id.menu3);
		menu4 = (TextView) findViewById(R.id.menu4);
		menu5 = (TextView) findViewById(R.id.menu5);
		menu6 = (TextView) findViewById(R.id.menu6);
		menu7 = (TextView) findViewById(R.id.menu7);
		menu8 = (TextView) findViewById(R.id.menu8);
		menu9 = (TextView) findViewById(R.id.menu9);
		menu10 = (TextView) findViewById(R.id.menu10);
		menu11 = (TextView) findViewById(R.id.menu11);
		menu12 = (TextView) findViewById(R.id.menu12);
		menu13 = (TextView) findViewById(R.id.menu13);
		menu14 = (TextView) findViewById(R.id.menu14);
		menu15 = (TextView) findViewById(R.id.menu15);
		menu16 = (ImageView) findViewById(R.id.pic5);

		// Appends a visit marker to the shared MyStaticVar.MyOperation trail. A visit at 14:05:09
		// appends "NetParty_14-05-09_", so each time this screen is created the string grows by
		// one segment.
		SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss",
				Locale.CHINESE);
		Date now = new Date();
		MyStaticVar.MyOperation = MyStaticVar.MyOperation + "NetParty_"
				+ DFormat.format(now) + "_";

		// Exact string match on the platform release, so only devices reporting "4.0.4" get the
		// replacement label on menu2.
		if (Build.VERSION.RELEASE.equals("4.0.4")) {
			menu2.setText("夜店");
		}
		
		// Three-tier gate. A missing basic field shows the basic-data dialog. Otherwise, a missing
		// secondary field shows the secondary-data dialog. Only a complete profile starts the
		// search with code "87" under request 10.
		muenbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = "您的基本资料不全，";
				// The basic tier is failed by an empty photo path, name, born city, phone, ID or
				// overseas-study value, a zero height or weight, or a living city that is empty or
				// "未知". The getters are compared with equals directly, so they must return
				// non-null values.
				if (MyStaticSession.myUser.getUserphotopath().equals("")
						|| MyStaticSession.myUser.getName().equals("")
						|| MyStaticSession.myUser.getheight() == 0
						|| MyStaticSession.myUser.getweight() == 0
						|| MyStaticSession.myUser.getlivingCity().equals("")
						|| MyStaticSession.myUser.getlivingCity().equals("未知")
						|| MyStaticSession.myUser.getbornCity().equals("")
						|| MyStaticSession.myUser.getphone().equals("")
						|| MyStaticSession.myUser.getID().equals("")
						|| MyStaticSession.myUser.getoverseasStudy().equals(""))
				// 系统字段资料没有
				{
					// The photo notice is inserted between the prefix and the main text only when
					// the photo path is empty. Other missing basic fields get only the general
					// text.
					if (MyStaticSession.myUser.getUserphotopath().equals(""))
						message += "尤其缺少照片(请长按哈哈脸上传自己的照片，会被审核)，";

					message += "请补全后，才能聊天和匹配，一小时内补齐资料（包括：上传自己的照片）可以获得每月200条免费信息额度，如：上传非本人照片将通不过审核，并扣除每月150条免费信息额度，其他的错误信息也会造成免费信息额度扣减。免费信息额度扣完后，只有付费加入会员才能聊天和匹配。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。 齐全准确的资料是 对自己和相亲对象负责，祝您早日相亲成功！";
					// The dialog is not cancelable and has a single positive button, so the back
					// key does not dismiss it. The only way out is addBasicdata, which opens
					// EditDataActivity.
					AlertDialog.Builder aDialog = new AlertDialog.Builder(
							NetPartyActivity.this);
					aDialog.setTitle("请补齐基本资料");
					aDialog.setCancelable(false);
					aDialog.setMessage(message);
					aDialog.setPositiveButton("马上补充", new addBasicdata());
					aDialog.create().show();
				} else if (MyStaticSession.myUser.gethobby().equals("")
						|| MyStaticSession.myUser.getlovesaying().equals("")
						|| MyStaticSession.myUser.getdegree().equals("")
						|| MyStaticSession.myUser.getworkindustry().equals("")
						|| MyStaticSession.myUser.getworkpost().equals("")
						|| MyStaticSession.myUser.getvoice().equals("")
						|| MyStaticSession.myUser.getjzg1().equals("")
						|| MyStaticSession.myUser.getjzg2().equals("")
						|| MyStaticSession.myUser.getjzg3().equals("")
						|| MyStaticSession.myUser.getjzg4().equals("")
						|| MyStaticSession.myUser.getjtbj().equals("")
						|| MyStaticSession.myUser.getbnrr().equals("")
						|| MyStaticSession.myUser.getmaxadv().equals("")
						|| MyStaticSession.myUser.getmaxdisadv().equals("")
						|| MyStaticSession.myUser.getliketype().equals("")
						|| MyStaticSession.myUser.getydl().equals("")) {
					// Assigned with =, not +=, so the basic-tier prefix set above is discarded and
					// the secondary-tier text stands alone.
					message = "您的辅助资料不全，请补全后，才能聊天和匹配，一小时内补齐基本资料和辅助资料可以获得每月200条免费信息额度，如：乱输入错误信息会造成免费信息额度扣减，每条错误信息扣减5条-20条免费信息额度，免费信息额度扣完后，只有付费加入会员才能聊天和匹配。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。齐全准确的资料是 对自己和相亲对象负责，祝您早日相亲成功！";
					AlertDialog.Builder aDialog = new AlertDialog.Builder(
							NetPartyActivity.this);
					aDialog.setTitle("请补齐辅助资料");
					aDialog.setCancelable(false);
					aDialog.setMessage(message);

					// Leads to SecondDataActivity through addSeconddata; like the basic dialog it
					// cannot be cancelled.
					aDialog.setPositiveButton("马上补充", new addSeconddata());
					aDialog.create().show();

				} else {
					// Every search shares request code 10, so onActivityResult handles a reply the
					// same way whichever entry started it.
					Intent intent = new Intent(NetPartyActivity.this,
							AddhahafriendActivity.class);
					intent.putExtra("search", "87");
					startActivityForResult(intent, 10);
				}
			}
		});
		// menu1 to menu12 skip all profile and grade checks; each differs from the others only in
		// the search code it sends.
		menu1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NetPartyActivity.this,
						AddhahafriendActivity.class);
				intent.putExtra("search", "3");
				startActivityForResult(intent, 10);
			}
		});
		menu2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NetPartyActivity.this,
						AddhahafriendActivity.class);
				intent.putExtra("search", "4");
				startActivityForResult(intent, 10);
			}

		});
		menu3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(NetPartyActivity.this,
						AddhahafriendActivity.class);
				intent.putExtra("search", "5");
				startActivityForResult(intent, 10);

			}

		});
		menu4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NetPartyActivity.this,
						AddhahafriendActivity.class);
				intent.putExtra("search", "6");
				startActivityForResult(intent, 10);
			}

		});
		menu5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(NetPartyActivity.this,
						AddhahafriendActivity.class);
				intent.putExtra("search", "7");
				startActivityForResult(intent, 10);

			}

		});
		menu6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NetPartyActivity.this,
						AddhahafriendActivity.class);
				intent.putExtra("search", "91");
				startActivityForResult(intent, 10);
			}

		});
		menu7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NetPartyActivity.this,
						AddhahafriendActivity.class);
				intent.putExtra("search", "92");
				startActivityForResult(intent, 10);

			}

		});
		menu8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(NetPartyActivity.this,
						AddhahafriendActivity.class);
				intent.putExtra("search", "93");
				startActivityForResult(intent, 10);

			}

		});
		menu9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NetPartyActivity.this,
						AddhahafriendActivity.class);
				intent.putExtra("search", "94");
				startActivityForResult(intent, 10);
			}

		});
		menu10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NetPartyActivity.this,
						AddhahafriendActivity.class);
				intent.putExtra("search", "81");
				startActivityForResult(intent, 10);
			}

		});
		menu11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NetPartyActivity.this,
						AddhahafriendActivity.class);
				intent.putExtra("search", "82");
				startActivityForResult(intent, 10);
			}

		});
		menu12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NetPartyActivity.this,
						AddhahafriendActivity.class);
				intent.putExtra("search", "83");
				startActivityForResult(intent, 10);
			}

		});
		// Same two profile tiers as muenbutton, plus a membership check that runs only once the
		// profile is complete.
		menu13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = "您的基本资料不全，";
				if (MyStaticSession.myUser.getUserphotopath().equals("")
						|| MyStaticSession.myUser.getName().equals("")
						|| MyStaticSession.myUser.getheight() == 0
						|| MyStaticSession.myUser.getweight() == 0
						|| MyStaticSession.myUser.getlivingCity().equals("")
						|| MyStaticSession.myUser.getlivingCity().equals("未知")
						|| MyStaticSession.myUser.getbornCity().equals("")
						|| MyStaticSession.myUser.getphone().equals("")
						|| MyStaticSession.myUser.getID().equals("")
						|| MyStaticSession.myUser.getoverseasStudy().equals(""))
				// 系统字段资料没有
				{
					if (MyStaticSession.myUser.getUserphotopath().equals(""))
						message += "尤其缺少照片(请长按哈哈脸上传自己的照片，会被审核)，";

					// The text differs from muenbutton's copy, which repeats one sentence twice;
					// editing one copy does not change the others.
					message += "请补全后，才能聊天和匹配，一小时内补齐资料（包括：上传自己的照片）可以获得每月200条免费信息额度，如：上传非本人照片将通不过审核，并扣除每月150条免费信息额度，其他的错误信息也会造成免费信息额度扣减。免费信息额度扣完后，只有付费加入会员才能聊天和匹配。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。齐全准确的资料是 对自己和相亲对象负责，祝您早日相亲成功！";
					AlertDialog.Builder aDialog = new AlertDialog.Builder(
							NetPartyActivity.this);
					aDialog.setTitle("请补齐基本资料");
					aDialog.setCancelable(false);
					aDialog.setMessage(message);
					aDialog.setPositiveButton("马上补充", new addBasicdata());
					aDialog.create().show();
				} else if (MyStaticSession.myUser.gethobby().equals("")
						|| MyStaticSession.myUser.getlovesaying().equals("")
						|| MyStaticSession.myUser.getdegree().equals("")
						|| MyStaticSession.myUser.getworkindustry().equals("")
						|| MyStaticSession.myUser.getworkpost().equals("")
						|| MyStaticSession.myUser.getvoice().equals("")
						|| MyStaticSession.myUser.getjzg1().equals("")
						|| MyStaticSession.myUser.getjzg2().equals("")
						|| MyStaticSession.myUser.getjzg3().equals("")
						|| MyStaticSession.myUser.getjzg4().equals("")
						|| MyStaticSession.myUser.getjtbj().equals("")
						|| MyStaticSession.myUser.getbnrr().equals("")
						|| MyStaticSession.myUser.getmaxadv().equals("")
						|| MyStaticSession.myUser.getmaxdisadv().equals("")
						|| MyStaticSession.myUser.getliketype().equals("")
						|| MyStaticSession.myUser.getydl().equals("")) {
					message = "您的辅助资料不全，请补全后，才能聊天和匹配，一小时内补齐基本资料和辅助资料可以获得每月200条免费信息额度，如：乱输入错误信息会造成免费信息额度扣减，每条错误信息扣减5条-20条免费信息额度，免费信息额度扣完后，只有付费加入会员才能聊天和匹配。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。齐全准确的资料是 对自己和相亲对象负责，祝您早日相亲成功！";
					AlertDialog.Builder aDialog = new AlertDialog.Builder(
							NetPartyActivity.this);
					aDialog.setTitle("请补齐辅助资料");
					aDialog.setCancelable(false);
					aDialog.setMessage(message);
					aDialog.setPositiveButton("马上补充", new addSeconddata());
					aDialog.create().show();

				} else {
					// A grade of exactly "1" blocks this search with a membership prompt. Any
					// other grade string, including an empty one, goes straight to the search with
					// code "84".
					if (MyStaticSession.myUser.getGrade().equals("1")) 
					{
						AlertDialog.Builder aDialog = new AlertDialog.Builder(
								NetPartyActivity.this);
						aDialog.setCancelable(false);
						aDialog.setMessage("姓名匹配功能只对会员开放，请加入会员，会员还能享受更多其他服务，祝您早日相亲成功！");
						aDialog.setTitle("提示申请会员资格");
						aDialog.setPositiveButton("付费申请会员",new updateMember());
						// A null listener on the negative button only dismisses the dialog,
						// leaving the user on this screen.
						aDialog.setNegativeButton("取消",null);
						aDialog.create().show();
					} else {
						Intent intent = new Intent(NetPartyActivity.this,
								AddhahafriendActivity.class);
						intent.putExtra("search", "84");
						startActivityForResult(intent, 10);
					}
				}
			}

		});
		// Same profile gate as muenbutton with no grade check; it passes on with search code "85".
		menu14.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = "您的基本资料不全，";
				if (MyStaticSession.myUser.getUserphotopath().equals("")
						|| MyStaticSession.myUser.getName().equals("")
						|| MyStaticSession.myUser.getheight() == 0
						|| MyStaticSession.myUser.getweight() == 0
						|| MyStaticSession.myUser.getlivingCity().equals("")
						|| MyStaticSession.myUser.getlivingCity().equals("未知")
						|| MyStaticSession.myUser.getbornCity().equals("")
						|| MyStaticSession.myUser.getphone().equals("")
						|| MyStaticSession.myUser.getID().equals("")
						|| MyStaticSession.myUser.getoverseasStudy().equals(""))
				// 系统字段资料没有
				{
					if (MyStaticSession.myUser.getUserphotopath().equals(""))
						message += "尤其缺少照片(请长按哈哈脸上传自己的照片，会被审核)，";

					message += "请补全后，才能聊天和匹配，一小时内补齐资料（包括：上传自己的照片）可以获得每月200条免费信息额度，如：上传非本人照片将通不过审核，并扣除每月150条免费信息额度，其他的错误信息也会造成免费信息额度扣减。免费信息额度扣完后，只有付费加入会员才能聊天和匹配。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。齐全准确的资料是 对自己和相亲对象负责，祝您早日相亲成功！";
					AlertDialog.Builder aDialog = new AlertDialog.Builder(
							NetPartyActivity.this);
					aDialog.setTitle("请补齐基本资料");
					aDialog.setCancelable(false);
					aDialog.setMessage(message);
					aDialog.setPositiveButton("马上补充", new addBasicdata());
					aDialog.create().show();
				} else if (MyStaticSession.myUser.gethobby().equals("")
						|| MyStaticSession.myUser.getlovesaying().equals("")
						|| MyStaticSession.myUser.getdegree().equals("")
						|| MyStaticSession.myUser.getworkindustry().equals("")
						|| MyStaticSession.myUser.getworkpost().equals("")
						|| MyStaticSession.myUser.getvoice().equals("")
						|| MyStaticSession.myUser.getjzg1().equals("")
						|| MyStaticSession.myUser.getjzg2().equals("")
						|| MyStaticSession.myUser.getjzg3().equals("")
						|| MyStaticSession.myUser.getjzg4().equals("")
						|| MyStaticSession.myUser.getjtbj().equals("")
						|| MyStaticSession.myUser.getbnrr().equals("")
						|| MyStaticSession.myUser.getmaxadv().equals("")
						|| MyStaticSession.myUser.getmaxdisadv().equals("")
						|| MyStaticSession.myUser.getliketype().equals("")
						|| MyStaticSession.myUser.getydl().equals("")) {
					message = "您的辅助资料不全，请补全后，才能聊天和匹配，一小时内补齐基本资料和辅助资料可以获得每月200条免费信息额度，如：乱输入错误信息会造成免费信息额度扣减，每条错误信息扣减5条-20条免费信息额度，免费信息额度扣完后，只有付费加入会员才能聊天和匹配。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。齐全准确的资料是 对自己和相亲对象负责，祝您早日相亲成功！";
					AlertDialog.Builder aDialog = new AlertDialog.Builder(
							NetPartyActivity.this);
					aDialog.setTitle("请补齐辅助资料");
					aDialog.setCancelable(false);
					aDialog.setMessage(message);

					aDialog.setPositiveButton("马上补充", new addSeconddata());
					aDialog.create().show();

				} else {
					Intent intent = new Intent(NetPartyActivity.this,
							AddhahafriendActivity.class);
					intent.putExtra("search", "85");
					startActivityForResult(intent, 10);
				}
			}
		});
		// Same profile gate as menu14; it passes on with search code "86".
		menu15.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = "您的基本资料不全，";
				if (MyStaticSession.myUser.getUserphotopath().equals("")
						|| MyStaticSession.myUser.getName().equals("")
						|| MyStaticSession.myUser.getheight() == 0
						|| MyStaticSession.myUser.getweight() == 0
						|| MyStaticSession.myUser.getlivingCity().equals("")
						|| MyStaticSession.myUser.getlivingCity().equals("未知")
						|| MyStaticSession.myUser.getbornCity().equals("")
						|| MyStaticSession.myUser.getphone().equals("")
						|| MyStaticSession.myUser.getID().equals("")
						|| MyStaticSession.myUser.getoverseasStudy().equals(""))
				// 系统字段资料没有
				{
					if (MyStaticSession.myUser.getUserphotopath().equals(""))
						message += "尤其缺少照片(请长按哈哈脸上传自己的照片，会被审核)，";

					message += "请补全后，才能聊天和匹配，一小时内补齐资料（包括：上传自己的照片）可以获得每月200条免费信息额度，如：上传非本人照片将通不过审核，并扣除每月150条免费信息额度，其他的错误信息也会造成免费信息额度扣减。免费信息额度扣完后，只有付费加入会员才能聊天和匹配。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。齐全准确的资料是 对自己和相亲对象负责，祝您早日相亲成功！";
					AlertDialog.Builder aDialog = new AlertDialog.Builder(
							NetPartyActivity.this);
					aDialog.setTitle("请补齐基本资料");
					aDialog.setCancelable(false);
					aDialog.setMessage(message);
					aDialog.setPositiveButton("马上补充", new addBasicdata());
					aDialog.create().show();
				} else if (MyStaticSession.myUser.gethobby().equals("")
						|| MyStaticSession.myUser.getlovesaying().equals("")
						|| MyStaticSession.myUser.getdegree().equals("")
						|| MyStaticSession.myUser.getworkindustry().equals("")
						|| MyStaticSession.myUser.getworkpost().equals("")
						|| MyStaticSession.myUser.getvoice().equals("")
						|| MyStaticSession.myUser.getjzg1().equals("")
						|| MyStaticSession.myUser.getjzg2().equals("")
						|| MyStaticSession.myUser.getjzg3().equals("")
						|| MyStaticSession.myUser.getjzg4().equals("")
						|| MyStaticSession.myUser.getjtbj().equals("")
						|| MyStaticSession.myUser.getbnrr().equals("")
						|| MyStaticSession.myUser.getmaxadv().equals("")
						|| MyStaticSession.myUser.getmaxdisadv().equals("")
						|| MyStaticSession.myUser.getliketype().equals("")
						|| MyStaticSession.myUser.getydl().equals("")) {
					message = "您的辅助资料不全，请补全后，才能聊天和匹配，一小时内补齐基本资料和辅助资料可以获得每月200条免费信息额度，如：乱输入错误信息会造成免费信息额度扣减，每条错误信息扣减5条-20条免费信息额度，免费信息额度扣完后，只有付费加入会员才能聊天和匹配。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。齐全准确的资料是 对自己和相亲对象负责，祝您早日相亲成功！";
					AlertDialog.Builder aDialog = new AlertDialog.Builder(
							NetPartyActivity.this);
					aDialog.setTitle("请补齐辅助资料");
					aDialog.setCancelable(false);
					aDialog.setMessage(message);
					aDialog.setPositiveButton("马上补充", new addSeconddata());
					aDialog.create().show();

				} else {
					Intent intent = new Intent(NetPartyActivity.this,
							AddhahafriendActivity.class);
					intent.putExtra("search", "86");
					startActivityForResult(intent, 10);
				}
			}
		});

		// Same gate and the same search code "87" as muenbutton, so both entries reach the same
		// search.
		menu16.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String message = "您的基本资料不全，";
				if (MyStaticSession.myUser.getUserphotopath().equals("")
						|| MyStaticSession.myUser.getName().equals("")
						|| MyStaticSession.myUser.getheight() == 0
						|| MyStaticSession.myUser.getweight() == 0
						|| MyStaticSession.myUser.getlivingCity().equals("")
						|| MyStaticSession.myUser.getlivingCity().equals("未知")
						|| MyStaticSession.myUser.getbornCity().equals("")
						|| MyStaticSession.myUser.getphone().equals("")
						|| MyStaticSession.myUser.getID().equals("")
						|| MyStaticSession.myUser.getoverseasStudy().equals(""))
				// 系统字段资料没有
				{
					if (MyStaticSession.myUser.getUserphotopath().equals(""))
						message += "尤其缺少照片(请长按哈哈脸上传自己的照片，会被审核)，";

					message += "请补全后，才能聊天和匹配，一小时内补齐资料（包括：上传自己的照片）可以获得每月200条免费信息额度，如：上传非本人照片将通不过审核，并扣除每月150条免费信息额度，其他的错误信息也会造成免费信息额度扣减。免费信息额度扣完后，只有付费加入会员才能聊天和匹配。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。齐全准确的资料是 对自己和相亲对象负责，祝您早日相亲成功！";
					AlertDialog.Builder aDialog = new AlertDialog.Builder(
							NetPartyActivity.this);
					aDialog.setTitle("请补齐基本资料");
					aDialog.setCancelable(false);
					aDialog.setMessage(message);
					aDialog.setPositiveButton("马上补充", new addBasicdata());
					aDialog.create().show();
				} else if (MyStaticSession.myUser.gethobby().equals("")
						|| MyStaticSession.myUser.getlovesaying().equals("")
						|| MyStaticSession.myUser.getdegree().equals("")
						|| MyStaticSession.myUser.getworkindustry().equals("")
						|| MyStaticSession.myUser.getworkpost().equals("")
						|| MyStaticSession.myUser.getvoice().equals("")
						|| MyStaticSession.myUser.getjzg1().equals("")
						|| MyStaticSession.myUser.getjzg2().equals("")
						|| MyStaticSession.myUser.getjzg3().equals("")
						|| MyStaticSession.myUser.getjzg4().equals("")
						|| MyStaticSession.myUser.getjtbj().equals("")
						|| MyStaticSession.myUser.getbnrr().equals("")
						|| MyStaticSession.myUser.getmaxadv().equals("")
						|| MyStaticSession.myUser.getmaxdisadv().equals("")
						|| MyStaticSession.myUser.getliketype().equals("")
						|| MyStaticSession.myUser.getydl().equals("")) {
					message = "您的辅助资料不全，请补全后，才能聊天和匹配，一小时内补齐基本资料和辅助资料可以获得每月200条免费信息额度，如：乱输入错误信息会造成免费信息额度扣减，每条错误信息扣减5条-20条免费信息额度，免费信息额度扣完后，只有付费加入会员才能聊天和匹配。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。齐全准确的资料是 对自己和相亲对象负责，祝您早日相亲成功！";
					AlertDialog.Builder aDialog = new AlertDialog.Builder(
							NetPartyActivity.this);
					aDialog.setTitle("请补齐辅助资料");
					aDialog.setCancelable(false);
					aDialog.setMessage(message);
					aDialog.setPositiveButton("马上补充", new addSeconddata());
					aDialog.create().show();

				} else {
					Intent intent = new Intent(NetPartyActivity.this,
							AddhahafriendActivity.class);
					intent.putExtra("search", "87");
					startActivityForResult(intent, 10);
				}
			}
		});

		// 修改样式的广播接收
		broadcastReceiver = new BroadcastReceiver() {

			// Runs on the main thread for each matching broadcast and re-applies the header style
			// from the current MyStaticVar flags.
			@Override
			public void onReceive(Context context, Intent intent) {
				// The sent Intent must carry extras with a "data_netparty" string, because
				// getExtras() and getString() are dereferenced without checks. Only the value
				// "newStyle" triggers a restyle; any other value is ignored.
				if (intent.getExtras().getString("data_netparty")
						.equals("newStyle")) {
					if (!MyStaticVar.simple && !MyStaticVar.young) {
						rlTop.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.friendact_top_bg));
						tv2.setTextColor(0xff233b88);

					} else {
						rlTop.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.line));
						tv2.setTextColor(0xff189ec4);
					}
				}
			}
		};
		// Only action_home_netparty is matched; the action this class sends,
		// action_netparty_myfriendlist, is not received here.
		IntentFilter filter = new IntentFilter();
		filter.addAction(action_home_netparty);
		// This overload is registerReceiver(receiver, filter, broadcastPermission, scheduler). A
		// sender must hold the permission named by the package name plus
		// ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION". A null scheduler delivers onReceive on the
		// main thread.
		registerReceiver(broadcastReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}
	/**
	 * Unregisters the receiver from onCreate; calling unregisterReceiver without that registration
	 * throws IllegalArgumentException.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
	/**
	 * Handles replies from AddhahafriendActivity. Code 0 carries a full contact record in string
	 * extras. Code 6 is ignored, and any other code is forwarded as a broadcast.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			// The result branch reads every field from data, so a code-0 reply must include an
			// Intent with all the extras read below.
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
				// height, weight, lacs, salary, beauty and matchindex go through Integer.parseInt.
				// Each must be a decimal integer string, such as "170"; an absent or non-numeric
				// value throws NumberFormatException.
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
				// The reply uses its own key names here ("Zdyd" for maxadv, "Zdqd" for maxdisadv,
				// "Yfyc" for carhouse, and so on), so keys must be changed on both sides together.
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

				// The same User2 instance goes into both static lists of MyFriendListActivity, so
				// a change made through one list is visible in the other.
				MyFriendListActivity.myfriend_list.add(newUser2);
				MyFriendListActivity.newList.add(newUser2);
				
				// Passes the raw extra strings, including the numeric ones unparsed, to the
				// friend-list screen's insertfindinfo. This requires
				// MyStaticMyFriendList.myFriendListActivity to be set before a reply arrives.
				MyStaticMyFriendList.myFriendListActivity.insertfindinfo(data.getStringExtra("id"),data.getStringExtra("name"),data.getStringExtra("nickname"),data.getStringExtra("sex"),data.getStringExtra("bloodtype"),data.getStringExtra("iconpath"),data.getStringExtra("birthday"),data.getStringExtra("marrital"),data.getStringExtra("photopath"),data.getStringExtra("grade"),data.getStringExtra("pykey"),data.getStringExtra("height"),data.getStringExtra("weight"),data.getStringExtra("country"),data.getStringExtra("province"),data.getStringExtra("city"),data.getStringExtra("mz"),data.getStringExtra("lacs"),data.getStringExtra("hobby"),data.getStringExtra("lovesaying"),data.getStringExtra("degree"),data.getStringExtra("workindustry"),data.getStringExtra("workpost"),data.getStringExtra("salary"),data.getStringExtra("voice"),data.getStringExtra("jzg1"),data.getStringExtra("jzg2"),data.getStringExtra("jzg3"),data.getStringExtra("jzg4"),data.getStringExtra("jtbj"),data.getStringExtra("bnrr"),data.getStringExtra("beauty"),data.getStringExtra("matchindex"),data.getStringExtra("phone"),data.getStringExtra("ID"),data.getStringExtra("Zdyd"),data.getStringExtra("Zdqd"),data.getStringExtra("Liketype"),data.getStringExtra("Yfyc"),data.getStringExtra("Ydl"),data.getStringExtra("Csgj"),data.getStringExtra("Cssf"),data.getStringExtra("Cscs"),data.getStringExtra("Lxjl"),data.getStringExtra("Ysxg"),data.getStringExtra("Zjxy"),data.getStringExtra("Xyjghz"),data.getStringExtra("Ljhqqd"),data.getStringExtra("Marrycond"),data.getStringExtra("Activity"),data.getStringExtra("Safety"));
				
				// 跳转到主界面
				HostActivity.mTabHost.setCurrentTab(0);

			} else if (resultCode != 6) {
				// The result code is sent as "newfriend" and the code, for example resultCode 3 becomes
				// "newfriend3" under "data_myfriendlist". Back (6, nothing added) is no reply to pass on.
				Intent intent = new Intent(action_netparty_myfriendlist);
				intent.putExtra("data_myfriendlist", "newfriend" + resultCode);
				sendBroadcast(intent);
			}
		}
	}
	/**
	 * Positive action of the basic-data dialog: opens EditDataActivity with "add" set to "1" and
	 * the session user.
	 */
	class addBasicdata implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(NetPartyActivity.this,EditDataActivity.class);
			intent.putExtra("add", "1");
			// This putExtra overload only compiles if the user type is Serializable or Parcelable,
			// so the user object is marshalled into the Intent.
			intent.putExtra("user", MyStaticSession.myUser);
			startActivity(intent);
		}
	}
	/**
	 * Positive action of the secondary-data dialog: the same pattern as addBasicdata, but it
	 * targets SecondDataActivity.
	 */
	class addSeconddata implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(NetPartyActivity.this,SecondDataActivity.class);
			intent.putExtra("add", "1");
			intent.putExtra("user",  MyStaticSession.myUser);
			startActivity(intent);
		}
	}
	
	/**
	 * Positive action of menu13's membership prompt; it opens MemberActivity.
	 */
	class updateMember implements DialogInterface.OnClickListener {
		
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(NetPartyActivity.this,MemberActivity.class);
			// Passes the current grade string, "1" when reached from menu13, under the key
			// "startGD".
			intent.putExtra("startGD", MyStaticSession.myUser.getGrade());
			startActivity(intent);
		}
	}

}
