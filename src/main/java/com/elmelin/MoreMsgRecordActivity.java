/*
 * Shows one friend's chat history four records at a time in a grid, with page buttons, a drop-down
 * delete menu and a long-press context menu. onCreate loads the records once into the static
 * allRecords and opens on the last page. It fills the static page list msg, which the adapter
 * shows. Every later change edits allRecords, recomputes pageCount and calls showMsgReorcd to
 * rebuild msg. Deletions go both to the history DAO and to dele_message, which removes the media
 * files named in a record's content. Leaving by back or by context items 0 to 2 sets a result,
 * nulls the shared lists and resets MyStaticVar flags before finishing.
 */
package com.elmelin;

import adapter.MessageRecordAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import entity.User2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MoreMsgRecordActivity extends Activity implements View.OnClickListener
{
	static final int limit = 4;
	/**
	 * Public and static, so it outlives this instance; onClick also clicks it twice after each
	 * page turn.
	 */
	public static ImageButton menu_Button;
	private PopupWindow menupopup;// 下拉菜单
	private ViewFlipper mViewFlipper;
	/**
	 * Set from the same msg position both when the context menu is built and when an item is
	 * picked.
	 */
	private static MessageRecord selectedRecord;
	Button down_Page;
	Button up_Page;
	GridView record_gv;
	private String PhotoNames,temp_name;
	private String[] PhotoNamearray;
	/**
	 * One-based page number; its first value, 1, is the page passed to the DAO load, after which
	 * onCreate replaces it with pageCount.
	 */
	int pageNo = 1;
	int j = 0;
	/**
	 * i and j are shared loop counters: onCreate, showMsgReorcd and the delete menu reuse i, and
	 * dele_message reuses j.
	 */
	int i=0;
	private File file;
	private String deleteFilename,messg;
	/**
	 * Ceiling of record count over 4, and 0 when there are no records.
	 */
	private int pageCount = 1;
	User2 friend;
	private static MessageRecordAdapter recordAdapter = null;
	/**
	 * msg is the visible page, possibly led by a "hello...." header, and allRecords holds every loaded
	 * record. Both are static and are nulled on leaving.
	 */
	private static List<MessageRecord> msg = null;
	private static List<MessageRecord> allRecords = null;
	private Hahayaya_msgHistoryDao hhyy_mhdao = null;
	private FindImage findImage = new FindImage();
	TextView text_pageNo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.morechatrecordactivity);
		findView();
		// history stays 1 while this screen is open; every exit path sets it back to 0 and sets
		// inputting_outputting to true.
		MyStaticVar.inputting_outputting = false;
		MyStaticVar.totalGif    = 0;
		MyStaticVar.history = 1;
		// The adapter is static, so any adapter left from an earlier instance is dropped before a
		// new one is built.
		recordAdapter = null;
		friend = (User2)this.getIntent().getSerializableExtra("friend");
		// Reuses the shared list if it still exists, emptied: a screen made again (e.g. turned)
		// shows its page once. It is nulled on back and on menu items 0 to 2.
		if (msg == null)
			msg = new LinkedList<MessageRecord>();
		else
			msg.clear();
		hhyy_mhdao = new Hahayaya_msgHistoryDao(MyStaticSession.myUser, friend);
		// Loads with a page size of 300. All paging below is done in memory over allRecords.
		allRecords = hhyy_mhdao.getMsgHistoryByFromid(MyStaticSession.myUser, friend, pageNo, 300);
		// Example: 10 records give 10/4 = 2 with remainder 2, so 3 pages, and the screen opens on
		// page 3 showing indexes 8 and 9.
		pageCount = allRecords.size() / 4;
		if (allRecords.size() % 4 > 0)
			pageCount += 1;
		// With no records pageCount is 0, so pageNo becomes 0, the label reads "0/0" and the fill
		// loop below is skipped.
		pageNo = pageCount;
		setpageNo(pageNo);
		if (allRecords.size()>0) {
			for (i=(pageNo-1)*4; i<pageNo*4; i++)
			{	if (i < allRecords.size())
					msg.add(allRecords.get(i));
			}
		}
		// May insert the "hello...." header at index 0, which shifts every msg position by one.
		addhishello();
		recordAdapter = new MessageRecordAdapter(this, msg);
		record_gv.setAdapter(recordAdapter);
		initpopupMenu();
		menu_Button.setOnClickListener(this);
		down_Page.setOnClickListener(this);
		up_Page.setOnClickListener(this);
		record_gv.setOnCreateContextMenuListener(new PicLongpress());
		SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss",Locale.CHINESE);  
		Date d = new Date();
		MyStaticVar.MyOperation += "MoreMsg_" + DFormat.format(d) + "_";
	}
	@Override  
	@SuppressLint("SdCardPath")
	public boolean onContextItemSelected(MenuItem item) { 
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();  
		int menu_pos = menuInfo.position;
		// position indexes msg, which may begin with the header, not allRecords.
		selectedRecord = msg.get(menu_pos);
		MyStaticVar.selectedContent = selectedRecord.getContent();
		MyStaticVar.coming   = selectedRecord.getMsgType();
		Intent imIntent = this.getIntent();
		// For copy, resend and forward, the caller reads the content from MyStaticVar.selectedContent and the
		// direction from coming.
		if (item.getItemId() == 0) {
			// The result code equals the item id, 0 to 2.
			this.setResult(0, imIntent);
		}else if (item.getItemId() == 1) {
			this.setResult(1, imIntent);	
		}else if (item.getItemId() == 2) {
			this.setResult(2, imIntent);	
		}else if (item.getItemId() == 3) {
			msg.remove(menu_pos);
			if (msg.size()>0) {
				// If a header still leads the list, one is subtracted so that menu_pos counts
				// records only. Example: on page 2 with a header, position 2 drops to 1, giving
				// global index (2-1)*4+1 = 5.
				if (msg.get(0).getContent().equals("hello....")) {
					menu_pos -- ;
				}
			}
			// Turns the position on the page into an index in allRecords for the DAO.
			menu_pos = (pageNo-1)*4 + menu_pos;
			hhyy_mhdao.deleteLastMsgHistory(MyStaticSession.myUser, friend, menu_pos);
			dele_message(selectedRecord.getContent().trim());
			// selectedRecord is the same object taken from allRecords, so removal by reference finds it.
			allRecords.remove(selectedRecord);
			pageCount = allRecords.size() / 4;
			if (allRecords.size() % 4 > 0)
				pageCount += 1;
			// the last record of the last page gone: the page before it is shown
			if (pageNo > pageCount)
				pageNo = pageCount;
			setpageNo(pageNo);
			MyStaticVar.selectedContent = "";
			showMsgReorcd(MyStaticSession.myUser, friend, pageNo, 4);
		}
		// Only items 0 to 2 close the screen; a delete stays on it.
		if (item.getItemId()<3) {
			MyStaticVar.inputting_outputting = true;
			MyStaticVar.totalGif    = 0;
			recordAdapter = null;
			msg = null;
			allRecords = null;
			MyStaticVar.history = 0;
			this.finish();
		}
		return super.onContextItemSelected(item);  
	} 
	private void findView()
	{
		record_gv = (GridView) findViewById(R.id.record_area);
		menu_Button = (ImageButton) this.findViewById(R.id.to_menu);
		down_Page = (Button) this.findViewById(R.id.down_page);
		up_Page = (Button) this.findViewById(R.id.up_page);
		text_pageNo = (TextView) this.findViewById(R.id.page_count);
	}
	/**
	 * Shows indexes (pageNo-1)*limit through pageNo*limit-1 of allRecords, skipping past the end.
	 */
	private void showMsgReorcd(User2 my, User2 friend, int pageNo,int limit)
	{
		// msg is cleared and refilled in place because it is the list object handed to the adapter
		// in onCreate; recordAdapter must already exist.
		msg.clear();
		if (allRecords.size() > 0) 
		{
			// Example: page 2 with limit 4 copies indexes 4 to 7.
			for (i=(pageNo-1)*limit; i<pageNo*limit; i++)
			{	
				if (i < allRecords.size())
					msg.add(allRecords.get(i));
			}
		}
		addhishello();
		recordAdapter.notifyDataSetChanged();
	}
	private void initpopupMenu() {// 初始化下拉菜单
		mViewFlipper = new ViewFlipper(this);
		// 设置菜单展开和收缩动画效果
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.menu_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.menu_out));
		ListView list = new ListView(this);
		ArrayList<String> ls = new ArrayList<String>();
		ls.add("删除一条");
		ls.add("删除本页");
		ls.add("删除全部");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, ls);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		list.setAdapter(adapter);
		mViewFlipper.addView(list);
		// Only one view is ever added, so flipping has nothing to change to.
		mViewFlipper.setFlipInterval(60000);
		// Example: a screen 720 px wide gives a popup 225 px wide.
		int popupWidth = (int) (MyStaticVar.screenWidthpx / 3.2);
		// 创建弹出层菜单（PopupWindow）
		menupopup = new PopupWindow(mViewFlipper, popupWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menupopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.data_bg)); // 背景
		menupopup.setFocusable(true); // 设置为获得焦点
		menupopup.setOutsideTouchable(true);
		menupopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				Log.i("ID", event.getAction() + "");
				// Outside touches close the popup and are consumed; all others return false and
				// pass on.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					menupopup.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		menupopup.update();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions follow the labels: delete one, delete this page, delete all.
				switch (position) {
				case 0:
					// Deletes allRecords entry 0, which is not necessarily on the current page.
					hhyy_mhdao.deleteOneMsgHistory(MyStaticSession.myUser, friend);
					if (allRecords.size()>0) {
						dele_message(allRecords.get(0).getContent().trim());
						allRecords.remove(0);
					}
					break;
				case 1:
					hhyy_mhdao.deleteMsgHistory(MyStaticSession.myUser, friend, pageNo, 4);
					// Runs four times, each time removing the page's first index, so the rest
					// shift into it. Example: 10 records on page 3 remove index 8 twice, then 8 is
					// no longer below the size and the remaining passes do nothing.
					for(i=(pageNo-1)*4;i<pageNo*4;i++){
						if ((pageNo-1)*4<allRecords.size())
						{
							dele_message(allRecords.get((pageNo-1)*4).getContent().trim());
							allRecords.remove((pageNo-1)*4);
						}
					}
					break;
				case 2:
					hhyy_mhdao.deleteAllMsgHistory(MyStaticSession.myUser, friend);
					// Files go first while the records can still be read; the list is cleared
					// afterwards.
					for(i=0;i<allRecords.size();i++){
						dele_message(allRecords.get(i).getContent().trim());
					}
					allRecords.clear();
					break;
				}
				menupopup.dismiss();
				pageCount = allRecords.size() / 4;
				if (allRecords.size() % 4 > 0)
					pageCount += 1;
				// Every menu delete returns to page 1; with nothing left the label still reads
				// "0/0".
				pageNo = 1;
				setpageNo(pageNo);
				showMsgReorcd(MyStaticSession.myUser, friend, pageNo, 4);
			}
		});
	}
	@Override
	public void onClick(View v) {
		if ((v.getId() == R.id.to_menu) && menupopup != null) {
			if (menupopup.isShowing()) {
				menupopup.dismiss();
			} else {
				menupopup.showAtLocation((View) MoreMsgRecordActivity.this.findViewById(R.id.to_menu), Gravity.RIGHT, 0, 12);
				mViewFlipper.startFlipping();
			}
		}
		if (v.getId() == R.id.down_page) {
			// Once totalGif passes 40, each page turn first asks the system to kill background
			// processes.
			if (MyStaticVar.totalGif>40){
				killProcess();
			}
			pageNo++;
			// Wraps from the last page to page 1.
			if (pageNo > pageCount)	pageNo = 1;
			setpageNo(pageNo);
			if (MyStaticVar.inputting_outputting)
				MyStaticVar.wait_miliseconds(100);
			showMsgReorcd(MyStaticSession.myUser, friend, pageNo, 4);
			// Two clicks toggle the popup twice, so it ends shown or hidden as before.
			menu_Button.performClick();
			menu_Button.performClick();
		}
		if (v.getId() == R.id.up_page) {
			if (MyStaticVar.totalGif>40){
				killProcess();
			}
			pageNo--;
			// Wraps from page 1 to the last page; with no pages this gives 0.
			if (pageNo < 1) pageNo = pageCount;
			setpageNo(pageNo);
			if (MyStaticVar.inputting_outputting)
				MyStaticVar.wait_miliseconds(100);
			showMsgReorcd(MyStaticSession.myUser, friend, pageNo, 4);
			menu_Button.performClick();
			menu_Button.performClick();
		}
	}
	private void setpageNo(int pageNo)
	{
		String text = "0/0";
		if (pageCount>0)
			text = pageNo+"/"+pageCount;
		text_pageNo.setText(text);
	}
	/**
	 * Removes media files named in a message. For ".amr", the content is appended to
	 * RECORD_SDCARDPATH. For "/video/", the name after the last "/video/" up to ".jpg" is taken,
	 * and both that thumbnail and the matching ".3gp" file under VIDEO_SDCARDPATH are deleted.
	 * Example: ".../video/v1.jpg" deletes v1.jpg and then v1.3gp.
	 */
	private void dele_message(String mess)
	{
		messg = mess;
		if (messg.indexOf(".amr")>-1 || messg.indexOf("/video/")>-1)
		{	
			// When both markers appear, the ".amr" branch wins.
			if (messg.indexOf(".amr")>-1)
				deleteFilename = MyStaticVar.RECORD_SDCARDPATH + messg;
			else
			{
				// 7 is the length of "/video/".
				temp_name = messg.substring(messg.lastIndexOf("/video/") + 7);
				temp_name = temp_name.substring(0,temp_name.indexOf(".jpg")+4);
				deleteFilename = MyStaticVar.VIDEO_SDCARDPATH + temp_name;
				file =  new File(deleteFilename);
				if (file.exists()){	file.delete();	}
				deleteFilename = deleteFilename.substring(0,deleteFilename.indexOf(".jpg")) + ".3gp";
			}
			file =  new File(deleteFilename);
			if (file.exists()){	file.delete();	}
		}
		if (messg.indexOf("/photo/")>-1)
		{
			// The names are split on spaces. For each name that is not a GIF, three files are
			// deleted: the path itself, its "Org" copy, and a copy prefixed with the user's id. A
			// GIF name is deleted only as given.
			PhotoNames = findImage.subNameBypath(messg);
			PhotoNamearray=PhotoNames.split(" ");	
			for(j=0;j<PhotoNamearray.length;j++){
				deleteFilename = PhotoNamearray[j];
				if (PhotoNamearray[j].indexOf(".gif")==-1 && PhotoNamearray[j].indexOf(".GIF")==-1)
				{
					file =  new File(deleteFilename);
					if (file.exists()){	file.delete();	}
					deleteFilename = deleteFilename.replaceAll(MyStaticVar.PHOTO_SDCARDPATH, MyStaticVar.PHOTO_SDCARDPATH+"Org");
					file =  new File(deleteFilename);
					if (file.exists()){	file.delete();	}
					deleteFilename = deleteFilename.replaceAll(MyStaticVar.PHOTO_SDCARDPATH+"Org", MyStaticVar.PHOTO_SDCARDPATH+MyStaticSession.myUser.getId()+"_");
				}
				
				file =  new File(deleteFilename);
				if (file.exists()){	file.delete();	}
			}
			// longlat.txt under PHOTO_SDCARDPATH is removed whenever any photo message is deleted.
			file =  new File(MyStaticVar.PHOTO_SDCARDPATH+"longlat.txt");
			if (file.exists()){	file.delete();	}
		}
	}
	/**
	 * When the page's first record contains ".gif", a "hello...." header is prepended. It copies
	 * that record's sender, receiver, icon, time and direction, with type 0; the delete and
	 * context-menu code test for this text.
	 */
	private void addhishello(){
		if (msg.size()>0) {
			if (msg.get(0).getContent().indexOf(".gif")>-1) {
				MessageRecord msg0 = new MessageRecord();
				msg0.setFrom_userId(msg.get(0).getFrom_userId());
				msg0.setFromName(msg.get(0).getFromName());
				msg0.setFromNickname(msg.get(0).getFromNickname());
				msg0.setIconName(msg.get(0).getIconName());
				msg0.setTo_userId(msg.get(0).getTo_userId());
				msg0.setTime(msg.get(0).getTime());
				msg0.setContent("hello....");
				msg0.setIsMsgPhoto(0);
				msg0.setMsgType(msg.get(0).getMsgType());
				msg.add(0, msg0);
			}
		}
	}
	private void killProcess()
	{
		ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				ActivityManager.RunningAppProcessInfo processInfo = list.get(i);
				String pkgList[] = processInfo.pkgList;
				// A larger importance value means less important, so every process beyond
				// foreground has each of its packages passed to killBackgroundProcesses.
				if (processInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					for (int j = 0; j < pkgList.length; j++)
					{
						activityManager.killBackgroundProcesses(pkgList[j]);
					}
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
	    // Back runs the same cleanup as context items 0 to 2, with result code 0; other keys
	    // return false without calling super.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyStaticVar.inputting_outputting = true;
			MyStaticVar.totalGif    = 0;
			recordAdapter = null;
			msg = null;
			allRecords = null;
			MyStaticVar.history = 0;
			Intent imIntent = this.getIntent();
			this.setResult(0, imIntent);
			this.finish();
			flag = true;
	    }
	    return flag;
	}
	
	/**
	 * Builds the long-press menu from the content. Emoticon-and-image content or multi-image
	 * content gets only a toast saying it cannot be copied, resent or forwarded. Media content
	 * gets resend, forward and delete. Anything else gets copy, resend and forward, plus delete.
	 */
	class PicLongpress implements View.OnCreateContextMenuListener {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;    
			int mPos = info.position;  
			selectedRecord = msg.get(mPos);
			// Prefixing "" turns null content into "null" instead of throwing.
			String content =  ""+selectedRecord.getContent();
			// && binds tighter than ||, so only the ".gif" test also needs "alt="; ".png", ".jpg"
			// or ".bmp" alone match.
			if (content.indexOf("/emoticons/")>-1 && (content.indexOf(".png")>-1 || content.indexOf(".jpg")>-1 || content.indexOf(".bmp")>-1 || content.indexOf(".gif")>-1&&content.indexOf("alt=")>-1)){
				Toast.makeText(MoreMsgRecordActivity.this, "来自哈哈丫丫社交网站的表情和图片或动画组合信息不能被复制、重发和转发", Toast.LENGTH_LONG).show();
			}
			else if (content.split("alt=").length>2){
				Toast.makeText(MoreMsgRecordActivity.this, "来自哈哈丫丫社交网站的多张图片或动画组合信息不能被复制、重发和转发", Toast.LENGTH_LONG).show();
			}
			else if ((content.indexOf("/emoticons/")==-1 || content.indexOf("bao.gif")>-1 ||content.indexOf("pai.gif")>-1) && (content.indexOf("<img")>-1 || content.indexOf("<embed")>-1||content.indexOf(".amr")>-1)){
				menu.add(0, 1, 0, "重发"); 
				menu.add(0, 2, 0, "转发"); 
				menu.add(0, 3, 0, "删除"); 
			}
			else
			{
				menu.add(0, 0, 0, "复制"); 
				menu.add(0, 1, 0, "重发"); 
				menu.add(0, 2, 0, "转发"); 
				// The header can be deleted only when it is the sole entry in msg.
				if (!content.equals("hello....") || msg.size()==1)
					menu.add(0, 3, 0, "删除"); 
			}
		}
	};
}
