/*
 * Drives the friend-search screen from messages posted to this handler, reading and writing static
 * fields of AddhahafriendActivity as shared state. The message code picks the branch. Search
 * results in friendUserList are wrapped in a new list adapter, bound to sfriendlist and followed
 * by a membership prompt dialog. Other codes show a toast near the bottom, refresh the adapter, or
 * swap the fcwr and fcwrl views. Codes 0, 2, 3, 6, 7 and 8 dismiss the shared progress dialog
 * first, so it must already exist when they arrive.
 */
package com.elmelin;

import adapter.AddhahaFriendlListAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import entity.User2;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

	/**
	 * Holds no state of its own; every branch works on static fields of AddhahafriendActivity, so
	 * those fields must be set before a matching message is handled.
	 */
	class AddhahafriendHandler extends Handler {
		public void handleMessage(Message msg) {
			// Code 2 means the looked-up user was not found; only a toast is shown and the list is
			// left as it was.
			if (msg.what == 2) {
				AddhahafriendActivity.dialog.dismiss();
				AddhahafriendActivity.ts = Toast.makeText(
						MyStaticAddhahaFriend.addhahafriendActivity,
						"好友不存在!", Toast.LENGTH_LONG);
				// The offset is given in dp and scaled to pixels. At density 2.0 it is 548 px
				// above the bottom.
				AddhahafriendActivity.ts.setGravity(Gravity.BOTTOM, 0,
						(int) (274 * MyStaticVar.screendensity));
				AddhahafriendActivity.ts.show();
			} else if(msg.what!=1){
				if (msg.what == 0) {
					AddhahafriendActivity.dialog.dismiss();
					// The soft keyboard is closed before the results and the dialog appear.
					AddhahafriendActivity.closeSoftkey(AddhahafriendActivity.inst, AddhahafriendActivity.searchEdit);
					AddhahafriendActivity.ahfladapter = new AddhahaFriendlListAdapter(
							MyStaticAddhahaFriend.addhahafriendActivity,
							AddhahafriendActivity.friendUserList);
					AddhahafriendActivity.sfriendlist.setAdapter(AddhahafriendActivity.ahfladapter);
					AddhahafriendActivity.ahfladapter.notifyDataSetChanged();
					String message="您若成为正式会员，将得到更多相亲对象推荐；会员等级越高，排名越靠前，钻石会员能排在最前面，异性网友能第一眼看到您。";
					// A result of exactly 20 users gets an extra note about the cap on free
					// queries. With 19 users the note is left out.
					if (AddhahafriendActivity.friendUserList.size() == 20) {
						message=message+"[免费用户最多查询二十个网友，请尽量提供精确的查询条件或升级会员]";
					}
					message=message+"（本框会在4秒钟后自动消失）";

					AlertDialog.Builder builder = new AlertDialog.Builder(AddhahafriendActivity.inst);
					builder.setCancelable(true);
					builder.setMessage(message);
					// A gd of "5" or a ut of "3" or "4" gets a plain title and no paid or free
					// upgrade buttons; all other users are offered both.
					if (AddhahafriendActivity.gd.equals("5")||AddhahafriendActivity.ut.equals("3")||AddhahafriendActivity.ut.equals("4")) {
						builder.setTitle("提示");
						builder.setPositiveButton("", null);
					} else {
						builder.setTitle("提示申请会员资格");
						builder.setPositiveButton("付费申请会员", AddhahafriendActivity.inst.new updateMember());
						builder.setNeutralButton("免费申请会员", AddhahafriendActivity.inst.new updateMemberFree());
					}
					// This replaces any neutral button set just above, because a builder holds one
					// neutral button. A user who got the free-upgrade button sees the condition
					// button in its place.
					if(AddhahafriendActivity.search.equals("1")&&!AddhahafriendActivity.ut.equals("3")&&!AddhahafriendActivity.ut.equals("4"))
						builder.setNeutralButton("条件征婚", AddhahafriendActivity.inst.new askCondMarry());
					builder.setNegativeButton("擦出火花", AddhahafriendActivity.inst.new ckeckBigPhoto());
					// The back key and a cancel both stop the auto-close timer, so the simulated
					// back key is not sent after the dialog is already gone. Returning false lets
					// the dialog still handle the key itself.
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
								// 对返回键的响应
								AddhahafriendActivity.timer.cancel();
							}
							return false;
						}
					});

					builder.setOnCancelListener(new DialogInterface.OnCancelListener(){

						@Override
						public void onCancel(DialogInterface dialog) {
							AddhahafriendActivity.timer.cancel();
						}
					});
					AlertDialog update = builder.create();

					update.show();
					// A new Timer is stored in the shared field that the listeners above and the
					// task below cancel. A later dialog overwrites it, so only the newest timer
					// can be cancelled through the field.
					AddhahafriendActivity.timer = new Timer();
					// After 4000 ms the task runs on the timer's thread, cancels its own timer so
					// nothing repeats, and injects a back key through a shell command to close the
					// dialog.
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							Looper.prepare(); // 非由Looper执行的代码必须在此处加上Looper.prepare
							AddhahafriendActivity.timer.cancel();

							// 模拟返回键关闭对话框
							Runtime runtime = Runtime.getRuntime();
							try {
								// Sending KEYCODE_BACK closes the open dialog as if the user
								// pressed back.
								runtime.exec("input keyevent " + KeyEvent.KEYCODE_BACK);
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					};
					AddhahafriendActivity.timer.schedule(task, 4000);
				} else if (msg.what == -1) {
					AddhahafriendActivity.ahfladapter.notifyDataSetChanged();
				} else if (msg.what == 3) {
					AddhahafriendActivity.dialog.dismiss();
					AddhahafriendActivity.ahfladapter = new AddhahaFriendlListAdapter(
							MyStaticAddhahaFriend.addhahafriendActivity,
							AddhahafriendActivity.friendUserList);
					// For search "87" the list is sorted after the adapter is built but before it
					// is bound, so the bound list shows the sorted order.
					if(AddhahafriendActivity.search.equals("87")){
						Collections.sort(AddhahafriendActivity.friendUserList, new Comparator<User2>(){
							public int compare(User2 lhs, User2 rhs){
								int index1=lhs.getmatchindex();
								int index2=rhs.getmatchindex();
								// Sorts by match index, highest first. With lhs 5 and rhs 9 the
								// result is 4, which is positive, so rhs comes first.
								return index2-index1;
							}
						});
					}						
					AddhahafriendActivity.sfriendlist.setAdapter(AddhahafriendActivity.ahfladapter);
					AddhahafriendActivity.ahfladapter.notifyDataSetChanged();
					String message="您若成为正式会员，将得到更多相亲推荐；会员等级越高，排名越靠前，钻石会员能排在最前面，异性网友能第一眼看到您。";
					// Each check on gd overwrites the base text in turn. A gd of "4" ends with the
					// short diamond message.
					if(AddhahafriendActivity.gd.equals("2")) {
						message="您若成为中高级会员，将得到更多相亲对象推荐；会员等级越高，排名越靠前，钻石会员能排在最前面，异性网友能第一眼看到您。";
					}
					if(AddhahafriendActivity.gd.equals("3")) {
						message="您若成为高级会员，将得到更多相亲对象推荐；会员等级越高，排名越靠前，钻石会员能排在最前面，异性网友能第一眼看到您。";
					}
					if(AddhahafriendActivity.gd.equals("4")) {
						message="您若加入钻石会员，还能排在最前面，异性网友能第一眼看到您。";
					}
					if(AddhahafriendActivity.gd.equals("5")) {
						message="您是钻石会员，谢谢您，每次按求爱求婚、网上聚会或全面匹配，都使您排在最前面，异性网友能第一眼看到您。";
					}
					// The note appended depends on the search value. "101" and "87" get no note at
					// all.
					if(AddhahafriendActivity.search.equals("2")||AddhahafriendActivity.search.equals("22")) {
						message=message+"\n注：按下顶部‘求爱求婚网络相亲精彩推荐’按钮或‘求爱求婚网络相亲同性排名’按钮可以设置隐身。";
					}
					else if(AddhahafriendActivity.search.equals("103")) {
						message=message+"\n注：长按某个红娘可以申请一对一红娘服务及查看评价和约会安排。";
					}
					else if(!AddhahafriendActivity.search.equals("101")&&!AddhahafriendActivity.search.equals("87")) {
						message=message+"\n注：按下顶部‘......网上相亲精彩推荐’按钮可以设置隐身。";
					}
	
					message=message+"（本框会在4秒钟后自动消失）";
					// Search "102" throws away everything built above, note and timeout text
					// included, and uses one fixed message.
					if(AddhahafriendActivity.search.equals("102")) {
						message="点击‘擦出火花’可以看到嘉宾的大头照（本框会在4秒钟后自动消失）";
					}
					// Search "103" shows no dialog and starts no timer; only the list is bound.
					if(!AddhahafriendActivity.search.equals("103")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(AddhahafriendActivity.inst);
						builder.setCancelable(true);
						builder.setMessage(message);
						if (AddhahafriendActivity.gd.equals("5")||AddhahafriendActivity.ut.equals("3")||AddhahafriendActivity.ut.equals("4")) {
							builder.setTitle("提示");
							builder.setPositiveButton("", null);
						} else {
							builder.setTitle("提示申请会员资格");
							builder.setPositiveButton("付费申请会员", AddhahafriendActivity.inst.new updateMember());
							builder.setNeutralButton("免费申请会员", AddhahafriendActivity.inst.new updateMemberFree());
						}
						
						builder.setNegativeButton("擦出火花", AddhahafriendActivity.inst.new ckeckBigPhoto());
						builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
									// 对返回键的响应
									AddhahafriendActivity.timer.cancel();
								}
								return false;
							}
						});

						builder.setOnCancelListener(new DialogInterface.OnCancelListener(){

							@Override
							public void onCancel(DialogInterface dialog) {
								AddhahafriendActivity.timer.cancel();
							}
						});
						AlertDialog update = builder.create();

						update.show();
						// Same auto-close timer as in code 0, again stored in the shared field the
						// listeners cancel.
						AddhahafriendActivity.timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								Looper.prepare(); // 非由Looper执行的代码必须在此处加上Looper.prepare
								AddhahafriendActivity.timer.cancel();

								// 模拟返回键关闭对话框
								Runtime runtime = Runtime.getRuntime();
								try {
									runtime.exec("input keyevent " + KeyEvent.KEYCODE_BACK);
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						};
						AddhahafriendActivity.timer.schedule(task, 4000);
					}
	
				}
			}
			// These checks run after the chain above and are separate from it, so each code from 4
			// to 8 reaches only its own block.
			if (msg.what == 4) {
				AddhahafriendActivity.fcwr.setVisibility(View.GONE);
				AddhahafriendActivity.fcwrl.setVisibility(View.VISIBLE);
				// The checkbox mirrors the shared hide flag. Only "1" checks it; any other value
				// clears it.
				if(AddhahafriendActivity.hide.equals("1")) {
					AddhahafriendActivity.fcwrh.setChecked(true);
				}
				else {
					AddhahafriendActivity.fcwrh.setChecked(false);
				}
			} 
			// Code 5 reverses code 4 by hiding fcwrl and showing fcwr again.
			if (msg.what == 5) {
				AddhahafriendActivity.fcwrl.setVisibility(View.GONE);
				AddhahafriendActivity.fcwr.setVisibility(View.VISIBLE);
			}
			// Code 6 means an empty result. The toast text is picked by the search value, and any
			// value not listed keeps the default meeting-place message.
			if (msg.what == 6) {
				AddhahafriendActivity.dialog.dismiss();
				String message="该聚会场所还没有异性网友!";
				if(AddhahafriendActivity.search.equals("81")) {
					message="还没有血型相匹配的异性网友!";
				}
				else if(AddhahafriendActivity.search.equals("82")) {
					message="还没有星座相匹配的异性网友!";
				}
				else if(AddhahafriendActivity.search.equals("83")) {
					message="还没有属相相匹配的异性网友!";
				}
				else if(AddhahafriendActivity.search.equals("84")) {
					message="还没有姓名相匹配的异性网友!";
				}
				else if(AddhahafriendActivity.search.equals("85")) {
					message="还没有价值观相匹配的异性网友!";
				}
				else if(AddhahafriendActivity.search.equals("86")) {
					message="还没有同样按过居住地相匹配的异性网友!";
				}
				else if(AddhahafriendActivity.search.equals("87")) {
					message="你还没有好友!";
				}
				else if(AddhahafriendActivity.search.equals("101")) {
					message="没有找到符合您要求的相亲对象! 建议您过一段时间再试或放宽条件。";
				}
				else if(AddhahafriendActivity.search.equals("102")) {
					message="没有找到您代理注册的嘉宾资料! 先代理注册一下。";
				}
				else if(AddhahafriendActivity.search.equals("103")) {
					// For search "103" the text also depends on ut. Only "1" gets the city
					// message.
					if(AddhahafriendActivity.ut.equals("1")) {
						message="您所在城市还没有一对一红娘服务! 请稍等几日再试试。";
					}
					else {
						message="您还没有一对一红娘服务的客户! 请稍等几日再试试。";
					}
				}
				AddhahafriendActivity.ts = Toast.makeText(
						MyStaticAddhahaFriend.addhahafriendActivity,
						message, Toast.LENGTH_LONG);
				AddhahafriendActivity.ts.setGravity(Gravity.BOTTOM, 0,
						(int) (274 * MyStaticVar.screendensity));
				AddhahafriendActivity.ts.show();
			}
			// Code 7 reports that the request was queued on the server.
			if (msg.what == 7) {
				AddhahafriendActivity.dialog.dismiss();
				String message = "您的请求已经提交服务器后台处理，明天能查到姓名匹配的异性网友!";
				AddhahafriendActivity.ts = Toast.makeText(
						MyStaticAddhahaFriend.addhahafriendActivity,
						message, Toast.LENGTH_LONG);
				AddhahafriendActivity.ts.setGravity(Gravity.BOTTOM, 0,
						(int) (274 * MyStaticVar.screendensity));
				AddhahafriendActivity.ts.show();
			}
			// Code 8 asks the user to enter a real name on their home page before name matching
			// can run.
			if (msg.what == 8) {
				AddhahafriendActivity.dialog.dismiss();
				String message = "姓名匹配功能需要您在‘我的主页’输入真实姓名！";
				AddhahafriendActivity.ts = Toast.makeText(
						MyStaticAddhahaFriend.addhahafriendActivity,
						message, Toast.LENGTH_LONG);
				AddhahafriendActivity.ts.setGravity(Gravity.BOTTOM, 0,
						(int) (274 * MyStaticVar.screendensity));
				AddhahafriendActivity.ts.show();
			}
		}
	}
