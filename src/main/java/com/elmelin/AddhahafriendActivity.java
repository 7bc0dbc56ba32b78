/*
 * Shows a list of other users that the signed-in member can search, browse by recommendation
 * category, and add as friends. The intent extra "search" picks the mode: an empty value or "1"
 * drives the typed search box, and every other value loads one category list. A category list
 * reuses a cached list on MyFriendListActivity when that list is non-empty, and otherwise builds a
 * request URL. Requests leave through sendHttpurl as a broadcast, and replies come back to the
 * receiver registered in onCreate, which hands them to processResult1 to fill the shared
 * friendUserList and post a what code to handle. List taps, long-press menus and dialog buttons
 * then start other activities, send an add-friend request, or finish with a result code for the
 * caller.
 */
package com.elmelin;

import adapter.AddhahaFriendlListAdapter;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import entity.User2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so that onClick can serve searchButton, fcwr and fcwrs, which
 * onCreate registers with this instance. Most state is static so that the inner listeners, dialog
 * callbacks and static handlers can reach it without holding a reference to a particular instance.
 */
public class AddhahafriendActivity extends Activity implements  View.OnClickListener{
	/**
	 * Set in onCreate to the most recently created instance. The static handler, the dialog
	 * listeners and closeSoftkey use it as their Context and to reach instance fields such as
	 * searchButton.
	 */
	static AddhahafriendActivity inst;
	private Button searchButton;
    static  EditText searchEdit;
    static TextView fcwr; 
    static LinearLayout fcwrl; 
    private TextView fcwrt;
    static CheckBox fcwrh;
    private Button fcwrs; 
    static ListView sfriendlist;
    /**
     * Backing list for every adapter built here. It is shared statically, cleared before each new
     * lookup or category load, and copied into a MyFriendListActivity cache after a category
     * reply. Indexes kept into it (position1, menu_pos) are only valid while it is unchanged.
     */
    public static List<User2> friendUserList=new ArrayList<User2>();
    static AddhahaFriendlListAdapter ahfladapter;
    static	ProgressDialog dialog;
    static Toast ts;
    private String id;
    private User2 user2;
    /**
     * Grade of the session user, copied in onCreate. It is sent as G in most request URLs and
     * passed as startGD to the member screens.
     */
    static String gd;
    /**
     * User type of the session user. It chooses the title and the T parameter for mode "103", and
     * which long-press menu friendLongpress builds.
     */
    static String ut;
    /**
     * Mode read from the intent extra "search" in onCreate. Branches throughout compare it with
     * the strings "", "1", "2", "22", "3"–"7", "81"–"87", "91"–"94" and "101"–"103".
     */
    static  String search="";
   
    /**
     * timer is cancelled by the member, condition and photo dialog listeners. timer1 drives the
     * four-second auto-close of the onResume dialog, and every path that closes that dialog
     * cancels it.
     */
    static Timer timer;
    private static Timer timer1;
   //http
    private String httpurl;
	/**
	 * Broadcast action that carries an outgoing request URL in the extra "data".
	 */
	private static final String action = "com.elmelin.action";   
	/**
	 * Action the receiver registered in onCreate listens for. The reply text arrives in the extra
	 * "data_addhahafriend".
	 */
	private static final String action_addhahafriend="com.elmelin.action_addhahafriend"; 
    private BroadcastReceiver broadcastReceiver;
    /**
     * Holds the first token of the last h1 reply. Any value other than "0" makes what code 4 tick
     * fcwrh.
     */
    static String hide="0";    
    /**
     * Row tapped last in sfriendlist. It is saved here because addfriendbu runs later, from the
     * confirmation dialog, and must read the same user.
     */
    private  int position1;
    /**
     * Set to 1 by onCreate, so the onResume that immediately follows creation is skipped. Later
     * resumes can show the push dialog.
     */
    private  int mstart=0;
    /**
     * checkMyFriend sets this to "1" only when the key equals a friend's id, ignoring case.
     * Callers read it right after that call to tell an exact id hit from a name or nickname hit.
     */
    private  static  String idsame="0";
    /**
     * Public static flag written by onTouchEvent: true while a finger is down or moving on the
     * activity, false after it lifts.
     */
    public static  boolean touch1 = false;  
    //监听键盘的输入
    private   TextWatcher textWatcher= new TextWatcher() {      
        // Runs the local friend lookup after every edit. Because checkMyFriend is the left operand
        // of &&, it always runs and rebuilds the list and adapter before idsame is read.
        public void afterTextChanged(Editable s) {
        	// The remote search button is hidden on each edit. It reappears only when the local
        	// lookup finds nothing in mode "1".
        	searchButton.setVisibility(View.GONE);
        	notfound=false;
        	String key = searchEdit.getText().toString().trim(); 
        	// An empty or all-space key leaves the list as it was and skips the lookup.
        	if(key.length()==0)
        		return;
        	if(key.equals(id)){
    			if(search.equals(""))
    				ts = Toast.makeText(AddhahafriendActivity.this,"不能添加自己为好友啰", Toast.LENGTH_LONG);
    			else
    				ts = Toast.makeText(AddhahafriendActivity.this,"不能查找自己啰", Toast.LENGTH_LONG);					
    			ts.setGravity(Gravity.BOTTOM,  0,(int)( 274*MyStaticVar.screendensity));
    			ts.show();
    		}
        	else{        		
    	    	// An exact id hit closes the keyboard. The "already a friend" toast shows only in
    	    	// add mode (search ""), so in mode "1" the matched row in the list is the only
    	    	// feedback.
    	    	if(checkMyFriend(key)&&idsame.equals("1")){
    	    		closeSoftkey(inst, searchEdit);
    	    		if(search.equals("")){
    	    			ts = Toast.makeText(AddhahafriendActivity.this,"该用户已经是你的好友啦!", Toast.LENGTH_LONG);
			        	ts.setGravity(Gravity.BOTTOM,  0,(int)( 274*MyStaticVar.screendensity));
			        	ts.show();
    	    		}
    	        }	    		
    	    else if(!(search.equals("1")&&idsame.equals("0"))||friendUserList.size()<=0)	{
    	    	if(search.equals("1")){
    	    		notfound=true;
    	    		searchButton.setVisibility(View.VISIBLE);
    	    	}
    	    }
        	}
        }     
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {      
        }      
        public void onTextChanged(CharSequence s, int start, int before, int count) {      
        }      
    };    
    
    /**
     * Records touch state in touch1 and returns true, so the activity consumes every touch event
     * that reaches it undispatched.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event)
	{		
		int action = event.getAction();   
        switch (action) { 
	        case MotionEvent.ACTION_DOWN:
	        	touch1 = true;
	        	break;
	        case MotionEvent.ACTION_UP:
	        	touch1 = false;
	        	break;
	        case MotionEvent.ACTION_MOVE:
	        	touch1 = true;
	        	break;        
	        default:
	        break;
        } 
        return true;
     }
    /**  
     * 关闭软键盘  
     */  
    public static void closeSoftkey(Context activity, View view) {  
        // Asks the input method manager to hide the keyboard for view's window token, with no
        // flags. The text watcher and the search button call it with inst and searchEdit.
        InputMethodManager imm = (InputMethodManager) activity  
                .getSystemService(Context.INPUT_METHOD_SERVICE);   
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
    }   
    public boolean onContextItemSelected(MenuItem item) {		
		// Item ids come from friendLongpress. The row is looked up in friendUserList by adapter
		// position, and MyStaticVar.myFriend and MyStaticVar.position are set before any branch,
		// so every launched screen can also read the chosen user from there.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int menu_pos = menuInfo.position;
		MyStaticVar.myFriend=friendUserList.get(menu_pos);
		MyStaticVar.position=menu_pos;
		// Ids 0 to 13 each start one screen, except id 1, which starts nothing. Unknown ids also
		// start nothing. Every path ends by returning super's result.
		if(item.getItemId()==0){
			Intent intent =new Intent(this,ShowDataActivity.class);
			intent.putExtra("user", MyStaticVar.myFriend);
			startActivity(intent);
		}
		else if(item.getItemId()==1){
			// item 1 has no action
		}
		else if(item.getItemId()==2){
			//condition
			Intent intent =new Intent(this,MarryConditionActivity.class);
			intent.putExtra("user", MyStaticVar.myFriend.getId());
			intent.putExtra("show","1");
			intent.putExtra("marrycond",MyStaticVar.myFriend.getmarrycond());
			startActivity(intent);
		}	
		else if(item.getItemId()==3){
			//edit
			Intent intent =new Intent(this,EditDataActivity.class);
			intent.putExtra("add","");
			intent.putExtra("user", MyStaticVar.myFriend);
			startActivity(intent);
		}
		else if(item.getItemId()==4){
			//edit
			Intent intent =new Intent(this,SecondDataActivity.class);
			intent.putExtra("add","");
			intent.putExtra("user", MyStaticVar.myFriend);
			startActivity(intent);
		}
		else if(item.getItemId()==5){
			//condition
			Intent intent =new Intent(this,MarryConditionActivity.class);
			intent.putExtra("user", MyStaticVar.myFriend.getId());
			intent.putExtra("show","0");
			intent.putExtra("marrycond",MyStaticVar.myFriend.getmarrycond());
			startActivity(intent);
		}	
		else if(item.getItemId()==6){
				// Ids 6, 7 and 8 pass the chosen user's id as match_id. Id 8 also adds the name
				// and nickname.
				Intent intent =new Intent(this,MatchMakerServiceActivity.class);		
				intent.putExtra("match_id",MyStaticVar.myFriend.getId());
				startActivity(intent);
		}	
		else if(item.getItemId()==7){
				Intent intent =new Intent(this,MatchMakerCommentActivity.class);
				intent.putExtra("match_id",MyStaticVar.myFriend.getId());				
				startActivity(intent);
		}		
		else if(item.getItemId()==8){
			//matchmaker service query
				Intent intent =new Intent(this,MatchMakerCommentQueryActivity.class);
				intent.putExtra("match_id",MyStaticVar.myFriend.getId());
				intent.putExtra("match_name",MyStaticVar.myFriend.getName());
				intent.putExtra("match_nickname",MyStaticVar.myFriend.getNickname());
				startActivity(intent);
		}		
		else if(item.getItemId()==9){
			//matchmaker progress
				Intent intent =new Intent(this,MatchMakerProgressActivity.class);
				intent.putExtra("user_id",MyStaticVar.myFriend.getId());
				intent.putExtra("user_name",MyStaticVar.myFriend.getName());
				intent.putExtra("user_nickname",MyStaticVar.myFriend.getNickname());
				startActivity(intent);
		}		
		else if(item.getItemId()==10){
			//matchmaker dating
				Intent intent =new Intent(this,MatchMakerDatingActivity.class);
				intent.putExtra("user_id",MyStaticVar.myFriend.getId());
				intent.putExtra("user_name",MyStaticVar.myFriend.getName());
				intent.putExtra("user_nickname",MyStaticVar.myFriend.getNickname());
				intent.putExtra("show","");
				startActivity(intent);
		}
		else if(item.getItemId()==11){
			//matchmaker dating
				Intent intent =new Intent(this,MatchMakerDatingActivity.class);
				intent.putExtra("user_id",MyStaticVar.myFriend.getId());
				intent.putExtra("user_name",MyStaticVar.myFriend.getName());
				intent.putExtra("user_nickname",MyStaticVar.myFriend.getNickname());
				intent.putExtra("show","1");
				startActivity(intent);
		}
		else if(item.getItemId()==12){
				Intent intent =new Intent(this,MatchMakerProgressActivity.class);
				intent.putExtra("user_id",MyStaticVar.myFriend.getId());
				intent.putExtra("user_name",MyStaticVar.myFriend.getName());
				intent.putExtra("user_nickname",MyStaticVar.myFriend.getNickname());
				startActivity(intent);
		}	
		else if(item.getItemId()==13){
			//matchmaker dating
				Intent intent =new Intent(this,MatchMakerDatingActivity.class);
				intent.putExtra("user_id",MyStaticVar.myFriend.getId());
				intent.putExtra("user_name",MyStaticVar.myFriend.getName());
				intent.putExtra("user_nickname",MyStaticVar.myFriend.getNickname());
				intent.putExtra("show","2");
				startActivity(intent);
		}
		return super.onContextItemSelected(item);
    }
    
    @Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	/**
	 * Counts push dialogs shown by this instance. onResume stops at two, and the count starts
	 * again at zero only in a new instance.
	 */
	private int resumeCount=0;
    @Override
   	protected void onResume() {
   		super.onResume();  
   		// Clearing the flag here means only the first resume after onCreate is skipped.
   		if(mstart==1){
   			mstart=0;
   		}   		
   		else{		
   			// Runs only for modes "2" and "22". The compareTo test adds nothing, because both
   			// values already sort after "1".
   			if(search.compareTo("1")>0&&(search.equals("2")||search.equals("22"))){
   				if(resumeCount<2){
   				resumeCount=resumeCount+1;
   		        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(inst);   		  
   		        dialogBuilder.setTitle("智能推送三");	        
   		        dialogBuilder.setCancelable(true);// 设置可否用back键关闭对话框
   		        dialogBuilder.setMessage("看看有同样兴趣爱好的异性网友。（本框会在4秒钟后自动消失）");	        
   				// All three buttons share switchToNetparty, so whichever is pressed, the user is
   				// taken to host tab 3.
   				dialogBuilder.setPositiveButton("喜欢音乐",inst.new switchToNetparty()); 
   				dialogBuilder.setNeutralButton("喜欢夜店",inst.new switchToNetparty()); 
   				dialogBuilder.setNegativeButton("喜欢旅游",inst.new switchToNetparty()); 
   				// Back with no repeat cancels the auto-close timer. Returning false lets the
   				// dialog still handle the key, so the cancel listener below also runs; a second
   				// Timer.cancel has no effect.
   				dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
   	                 @Override
   	                 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
   	                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 	                       
   	                     timer1.cancel();
   	                      }   	                      
   	                    return false;
   	                 }
   	               });
   				dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                 @Override
	                 public void onCancel(DialogInterface dialog) {	                     
	                     timer1.cancel();                      
	                 }
	               });
   				dialogBuilder.create().show();
   				
   		    	// A fresh timer is made for each dialog and assigned to the static timer1, which
   		    	// is the timer the listeners above cancel.
   		    	timer1=new Timer();
   		    	TimerTask ttask = new TimerTask() {
   					@Override
   					public void run() {
   						// The task cancels timer1 first so that the timer thread ends. It then
   						// injects a back key through the shell input command to close the dialog
   						// 4000 ms after scheduling.
   						timer1.cancel();
   						Runtime runtime = Runtime.getRuntime();   					    	  
   					    	try {
   							runtime.exec("input keyevent "+KeyEvent.KEYCODE_BACK);
   						} catch (IOException e) {
   							e.printStackTrace();
   						} 
   					}	
   				        			
   				};
   				timer1.schedule(ttask,4000);   				
   				}
   			}   			      
   		}
   	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	   
    @Override
   	protected void onDestroy() {
   		super.onDestroy(); 
        // Pending messages on the static handle are dropped so that none reach the views of a
        // destroyed instance.
        handle.removeCallbacksAndMessages(null); 
   		// Pairs with the registration in onCreate.
   		unregisterReceiver(broadcastReceiver);
   	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// Published before any adapter is built, because every AddhahaFriendlListAdapter here
		// takes MyStaticAddhahaFriend.addhahafriendActivity as its context.
		MyStaticAddhahaFriend.addhahafriendActivity=this;
		setContentView(R.layout.addfriendactivity);
		// id, gd and ut come from the session user and are reused in every request URL, so
		// MyStaticSession.myUser has to be set before this activity starts.
		id=MyStaticSession.myUser.getId();
		gd=MyStaticSession.myUser.getGrade();
		ut=MyStaticSession.myUser.getusertype();
		// findView has to run before the listener calls below, because it fills the view fields
		// they use.
		findView();
		inst=this;
		mstart=1;
		// Every later mode test calls methods on search, so the caller has to pass this extra.
		search=this.getIntent().getStringExtra("search");
		// Appends "Addhahafriend_", the current time as HH-mm-ss and an underscore (for example
		// "Addhahafriend_14-05-09_") to the running MyStaticVar.MyOperation trail.
		SimpleDateFormat DFormat=new SimpleDateFormat ("HH-mm-ss",Locale.CHINESE);
		Date now=new Date();
		MyStaticVar.MyOperation=MyStaticVar.MyOperation+"Addhahafriend_"+DFormat.format(now)+"_";	
		searchButton.setOnClickListener(this);
		fcwr.setOnClickListener(this);
		fcwrs.setOnClickListener(this);
		sfriendlist.setOnItemClickListener(new addfriend());
	    sfriendlist.setOnCreateContextMenuListener(new friendLongpress());
	    searchEdit.addTextChangedListener(textWatcher);
	    
	    
        // Replies are delivered here on the main thread. The current progress dialog is dismissed
        // first, and an empty reply stops there. A non-empty reply reaches processResult1 only if
        // httpurl holds one of the listed fragments. The h1 and h2 hide URLs qualify too, because
        // each contains its category's fragment, for example ha_yyjhh1.php contains "yyjh". Since
        // httpurl is one field, a reply is always read as the answer to the request sent last.
        broadcastReceiver = new BroadcastReceiver() { 
			@Override
			public void onReceive(Context context, Intent intent) {				
				String reply = intent.getExtras().getString("data_addhahafriend"); 
				dialog.dismiss();
				if(!reply.equals("")){
					if(httpurl.indexOf("addfrnd")>-1||httpurl.indexOf("lkforfrnd")>-1||
					  httpurl.indexOf("ppzs")>-1||
					  httpurl.indexOf("fcwr")>-1||
					  httpurl.indexOf("yyjh")>-1||
					  httpurl.indexOf("twjh")>-1||
					  httpurl.indexOf("lyjh")>-1||
					  httpurl.indexOf("srjh")>-1||
					  httpurl.indexOf("qmjh")>-1||
					  httpurl.indexOf("xxjh")>-1||
					  httpurl.indexOf("xzjh")>-1||
					  httpurl.indexOf("sxjh")>-1||
					  httpurl.indexOf("xmjh")>-1||
					  httpurl.indexOf("jzgjh")>-1||
					  httpurl.indexOf("jzdjh")>-1||
					  httpurl.indexOf("xbkjh")>-1||
					  httpurl.indexOf("zgfjh")>-1||
					  httpurl.indexOf("dscjh")>-1||
					  httpurl.indexOf("tsgjh")>-1||
					  httpurl.indexOf("marry")>-1||
					  httpurl.indexOf("matchguest")>-1||
					  httpurl.indexOf("matchmakerlist")>-1)
					processResult1(reply);					
				}
			}		 
   	};
   	IntentFilter filter = new IntentFilter();
   	filter.addAction(action_addhahafriend);
   	// Only a sender holding the package-named permission can deliver replies. onDestroy
   	// unregisters this receiver.
   	registerReceiver(broadcastReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    
    
    // Sex code sent as S: "2" when the session user's sex is 女, and "1" otherwise.
    String sex="1";
    if(MyStaticSession.myUser.getSex().equals("女"))
    	sex="2";
    // Hides the search box in category modes. The test compares strings: "2" to "94" sort at or
    // above "2", and "101" to "103" sort below it (they start with "1") but are caught by length
    // over two. "" and "1" match neither test and keep the search UI. Clearing the list stops rows
    // from an earlier mode showing.
    if(search.compareTo("2")>=0||search.length()>2){
    	searchButton.setVisibility(View.GONE);
		searchEdit.setFocusable(false);
    	searchEdit.setVisibility(View.GONE);
    	fcwr.setVisibility(View.VISIBLE);
    	friendUserList.clear(); 		
    }
    // Every category block follows one pattern: set the title, show a progress dialog, then either
    // copy the non-empty cache into friendUserList and post what 3, or build that category's URL
    // and send it. The reply later fills the same cache in processResult1, so the next visit skips
    // the request.
    if(search.equals("2")){  
    	fcwr.setText("求爱求婚网络相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找相亲对象，请稍等...");		
		if(MyFriendListActivity.fcwrList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.fcwrList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	// U is the session id, S the sex code and G the grade; J=5 is sent as given.
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_fcwr.php?U="+id+
	    		"&S="+sex+"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }
    
    // Mode "22" has its own cache, fcwrList2, and its own URL. Because "ha_fcwr2.php" also
    // contains "fcwr", processResult1 tests "fcwr2" first when choosing the cache.
    if(search.equals("22")){  
    	fcwr.setText("求爱求婚网络相亲同性排名");
		showProgressDialog("哈•亲正在全球为你寻找同性排名，请稍等...");		
		if(MyFriendListActivity.fcwrList2.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.fcwrList2);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_fcwr2.php?U="+id+
	    		"&S="+sex+"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }
    
    if(search.equals("3")){  
    	fcwr.setText("音乐聚会网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加音乐聚会的相亲对象，请稍等...");		
		if(MyFriendListActivity.yyjhList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.yyjhList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_yyjh.php?U="+id+
	    		"&S="+sex+"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }
    if(search.equals("4")){  
    	fcwr.setText("夜店聚会网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加夜店聚会的相亲对象，请稍等...");		
		if(MyFriendListActivity.twjhList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.twjhList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_twjh.php?U="+id+
	    		"&S="+sex+"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }
    if(search.equals("5")){  
    	fcwr.setText("旅游聚会网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加旅游聚会的相亲对象，请稍等...");		
		if(MyFriendListActivity.lyjhList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.lyjhList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_lyjh.php?U="+id+
	    		"&S="+sex+"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }
    if(search.equals("6")){  
    	fcwr.setText("生日聚会网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加生日聚会的相亲对象，请稍等...");		
		if(MyFriendListActivity.srjhList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.srjhList);
			handle.sendEmptyMessage(3);
		}
		else{
			// Only the birthday category adds B, taken from the session user's birthday string.
			String birthDay=MyStaticSession.myUser.getBirthDay();
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_srjh.php?U="+id+
	    		"&S="+sex+"&G="+gd+"&B="+birthDay+"&J=5";
	        sendHttpurl();
		}
    }
    if(search.equals("7")){  
    	fcwr.setText("球迷聚会网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加球迷聚会的相亲对象，请稍等...");		
		if(MyFriendListActivity.qmjhList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.qmjhList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_qmjh.php?U="+id+
	    		"&S="+sex+"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }
    
    if(search.equals("81")){  
    	fcwr.setText("血型匹配网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加血型匹配的相亲对象，请稍等...");		
		if(MyFriendListActivity.xxjhList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.xxjhList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	// The three categories "81", "82" and "83" send no S parameter.
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_xxjh.php?U="+id+
	    		"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }

    if(search.equals("82")){  
    	fcwr.setText("星座匹配网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加星座匹配的相亲对象，请稍等...");		
		if(MyFriendListActivity.xzjhList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.xzjhList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_xzjh.php?U="+id+
	    		"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }
    
    if(search.equals("83")){  
    	fcwr.setText("属相匹配网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加属相匹配的相亲对象，请稍等...");		
		if(MyFriendListActivity.sxjhList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.sxjhList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_sxjh.php?U="+id+
	    		"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }
    
    if(search.equals("84")){ 
    	fcwr.setText("姓名匹配网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加姓名匹配的相亲对象，请稍等...");
		String userName=MyStaticSession.myUser.getName();
	 	// The name category needs a session name. When it is empty, what 8 is posted and neither
	 	// the cache nor the server is consulted.
	 	if(userName.equals("")){
	 		handle.sendEmptyMessage(8);
	 	}
		else{
			if(MyFriendListActivity.xmjhList.size()>0){
				friendUserList.clear();
	    		friendUserList.addAll(MyFriendListActivity.xmjhList);
				handle.sendEmptyMessage(3);
			}
			else{
		    	httpurl="http://"+MyStaticVar.IP+"/js/ha_xmjh.php?U="+id+
		    		"&S="+sex+"&G="+gd+"&X="+userName+"&J=5";
		        sendHttpurl();
			}
		}
    }
    
    
    if(search.equals("85")){  
    	fcwr.setText("价值观匹配网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加价值观匹配的相亲对象，请稍等...");
		// The three jzg values of the session user go out as J1, J2 and J3, alongside the fixed
		// J=5.
		String jzgValue1=MyStaticSession.myUser.getjzg1();
		String jzgValue2=MyStaticSession.myUser.getjzg2();
		String jzgValue3=MyStaticSession.myUser.getjzg3();
		
		if(MyFriendListActivity.jzgjhList.size()>0){
			friendUserList.clear();
			friendUserList.addAll(MyFriendListActivity.jzgjhList);
			handle.sendEmptyMessage(3);
		}
		else{
		httpurl="http://"+MyStaticVar.IP+"/js/ha_jzgjh.php?U="+id
				+"&S="+sex+"&G="+gd+"&J1="+jzgValue1+"&J2="+jzgValue2
				+"&J3="+jzgValue3+"&J=5";
		  sendHttpurl();
		}
    }
    
    if(search.equals("86")){  
    	fcwr.setText("居住地匹配网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加居住地匹配的相亲对象，请稍等...");
		// Country, province and city of residence go out as J1, J2 and J3.
		String livingValue1=MyStaticSession.myUser.getlivingCountry();
		String livingValue2=MyStaticSession.myUser.getlivingProvince();
		String livingValue3=MyStaticSession.myUser.getlivingCity();
		
		if(MyFriendListActivity.jzdjhList.size()>0){
			friendUserList.clear();
			friendUserList.addAll(MyFriendListActivity.jzdjhList);
			handle.sendEmptyMessage(3);
		}
		else{
		httpurl="http://"+MyStaticVar.IP+"/js/ha_jzdjh.php?U="+id
				+"&S="+sex+"&G="+gd+"&J1="+livingValue1+"&J2="+livingValue2
				+"&J3="+livingValue3+"&J=5";
		  sendHttpurl();
		}
    }  
    
    // Mode "87" sends only U. processResult1 reads its reply as pairs of friend id and index, not
    // as full records.
    if(search.equals("87")){
    	fcwr.setText("好友的哈•亲匹配指数排行榜");
    	showProgressDialog("哈•亲正在为你进行全部好友的匹配指数的计算，请稍等...");	
		if(MyFriendListActivity.ppzsList.size()>0){
			friendUserList.clear();
			friendUserList.addAll(MyFriendListActivity.ppzsList);
			handle.sendEmptyMessage(3);
		}
		else{
			httpurl="http://"+MyStaticVar.IP+"/js/ha_ppzs.php?U="+id;
			sendHttpurl();
		}
    }
    
    if(search.equals("91")){  
    	fcwr.setText("星巴克聚会网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加星巴克聚会的相亲对象，请稍等...");		
		if(MyFriendListActivity.xbkjhList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.xbkjhList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_xbkjh.php?U="+id+
	    		"&S="+sex+"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }    
    if(search.equals("92")){  
    	fcwr.setText("真功夫聚会网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加真功夫聚会的相亲对象，请稍等...");		
		if(MyFriendListActivity.zgfjhList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.zgfjhList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_zgfjh.php?U="+id+
	    		"&S="+sex+"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }
    if(search.equals("93")){  
    	fcwr.setText("大商场聚会网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加大商场聚会的相亲对象，请稍等...");		
		if(MyFriendListActivity.dscjhList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.dscjhList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_dscjh.php?U="+id+
	    		"&S="+sex+"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }
    if(search.equals("94")){  
    	fcwr.setText("图书馆聚会网上相亲精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找参加图书馆聚会的相亲对象，请稍等...");		
		if(MyFriendListActivity.tsgjhList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.tsgjhList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_tsgjh.php?U="+id+
	    		"&S="+sex+"&G="+gd+"&J=5";
	        sendHttpurl();
		}
    }
    // Mode "101" uses marryList. Its URL contains "marry", which is the fragment the receiver and
    // the cache chain look for.
    if(search.equals("101")){  
    	fcwr.setText("哈•亲条件征婚精彩推荐");
		showProgressDialog("哈•亲正在全球为你寻找符合您的征婚条件的相亲对象，请稍等...");		
		if(MyFriendListActivity.marryList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.marryList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_marrypartner.php?U="+id+"&J=5";
	        sendHttpurl();
		}
    }
    // Mode "102" loads matchguestList. Tapping a row in this mode leaves the screen instead of
    // offering an add.
    if(search.equals("102")){ 
		fcwr.setText("哈•亲加盟红娘的代理嘉宾");
		showProgressDialog("哈•亲正在查找您的代理嘉宾资料，请稍等...");		
		if(MyFriendListActivity.matchguestList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.matchguestList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_matchguest.php?U="+id+"&J=5";
	        sendHttpurl();
		}		
	}
    // Mode "103" shows one of two titles depending on whether ut is "1", and sends ut as T so the
    // reply matches that user type.
    if(search.equals("103")){
		if(ut.equals("1")){
			fcwr.setText("哈•亲一对一红娘列表");	
			showProgressDialog("哈•亲正在查找红娘，请稍等...");
		}
		else{
			fcwr.setText("哈•亲一对一红娘服务的客户列表");
			showProgressDialog("哈•亲正在查找您的红娘服务的客户，请稍等...");
		}
		if(MyFriendListActivity.matchmakerList.size()>0){
			friendUserList.clear();
    		friendUserList.addAll(MyFriendListActivity.matchmakerList);
			handle.sendEmptyMessage(3);
		}
		else{
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_matchmakerlist.php?U="+id+"&T="+ut+"&J=5";
	        sendHttpurl();
		}		
	}
   }

    /**
     * Binds the view fields from R.layout.addfriendactivity. The search button starts hidden and
     * is shown only when notfound is set or what -1 arrives.
     */
    private void findView(){
    	searchButton=(Button)findViewById(R.id.sseachfried);
    	searchEdit=(EditText)findViewById(R.id.sseachfriendid);
    	fcwr=(TextView)findViewById(R.id.fcwr);
    	fcwrl=(LinearLayout)findViewById(R.id.fcwrl);
    	fcwrt=(TextView)findViewById(R.id.fcwrt);
    	fcwrh=(CheckBox)findViewById(R.id.fcwrh);
    	fcwrs=(Button)findViewById(R.id.fcwrs);
    	sfriendlist=(ListView)findViewById(R.id.sfriendlist);
    	searchButton.setVisibility(View.GONE);
    }

	@Override
	public void onClick(View v) {
		// The checks run in order: empty key, own id, exact friend id, partial local hits in mode
		// "1", then a remote lookup. Each later check assumes the earlier ones failed.
		if (v.equals(searchButton)){
			String key = searchEdit.getText().toString().trim(); 
			if(key.equals("")){
				ts = Toast.makeText(this,"请输入要查找的好友条件",Toast.LENGTH_LONG);
				ts.setGravity(Gravity.BOTTOM,  0,(int)( 274*MyStaticVar.screendensity));
		        ts.show(); 
			}
			else if(key.equals(id)){
				// The toast wording depends on mode: add mode (search "") gets one message and
				// every other mode gets the other.
				if(search.equals(""))
					ts = Toast.makeText(this,"不能添加自己为好友啰", Toast.LENGTH_LONG);
				else
					ts = Toast.makeText(this,"不能查找自己啰", Toast.LENGTH_LONG);					
				ts.setGravity(Gravity.BOTTOM,  0,(int)( 274*MyStaticVar.screendensity));
				ts.show();
			}
			else if(checkMyFriend(key)&&idsame.equals("1")){
				closeSoftkey(inst, searchEdit);
				if(search.equals(""))
					ts = Toast.makeText(this,"该用户已经是你的好友啦", Toast.LENGTH_LONG);
				else
					ts = Toast.makeText(this,"你的好友找到啦", Toast.LENGTH_LONG);					
				ts.setGravity(Gravity.BOTTOM,  0,(int)( 274*MyStaticVar.screendensity));
		        ts.show();
			}
			else if(search.equals("1")&&idsame.equals("0")&&friendUserList.size()>0){
				closeSoftkey(inst, searchEdit);
				ts = Toast.makeText(this,"你的好友找到啦！", Toast.LENGTH_LONG);
			    ts.setGravity(Gravity.BOTTOM,  0,(int)( 274*MyStaticVar.screendensity));
			    ts.show();										
			}
			else if(search.equals("1")){
				notfound=true;
	    		searchButton.setVisibility(View.VISIBLE);
				// MyStaticVar.searchfriendTimes counts remote lookups across screens. Values 0 to
				// 6 pass and are each incremented, so after the seventh request the count is 7 and
				// every later press only shows the limit toast.
				if(MyStaticVar.searchfriendTimes>6){
					closeSoftkey(inst, searchEdit);
					ts = Toast.makeText(this,"查找次数已经超过7次，暂时不能再查找啦", Toast.LENGTH_LONG);
				    ts.setGravity(Gravity.BOTTOM,  0,(int)( 274*MyStaticVar.screendensity));
				    ts.show();
				}
				else{
					// The list is emptied first because processResult1 appends the parsed records
					// to it.
					friendUserList.clear(); 	
					showProgressDialog("请稍等...");
					MyStaticVar.searchfriendTimes=MyStaticVar.searchfriendTimes+1;
					// U carries the typed key here, not the session id.
					httpurl="http://"+MyStaticVar.IP+"/js/ha_lkforfrnd.php?U="+key+
				        		"&J=5";
					sendHttpurl();
				}
			}
			else{
				if(MyStaticVar.searchfriendTimes>6){
					closeSoftkey(inst, searchEdit);
					ts = Toast.makeText(this,"查找次数已经超过7次，暂时不能再查找啦", Toast.LENGTH_LONG);
				    ts.setGravity(Gravity.BOTTOM,  0,(int)( 274*MyStaticVar.screendensity));
				    ts.show();
				}
				else{
					friendUserList.clear(); 	
					showProgressDialog("请稍等...");
					MyStaticVar.searchfriendTimes=MyStaticVar.searchfriendTimes+1;
					httpurl="http://"+MyStaticVar.IP+"/js/ha_lkforfrnd.php?U="+key+
				        		"&J=5";
					sendHttpurl();
				}
			}
			
		}
		else if (v.equals(fcwr)){	 	
			if(search.equals("2")||search.equals("22")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_fcwrh1.php?U="+id;
			}
			else if(search.equals("3")){
				fcwrt.setText("想在音乐聚会中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_yyjhh1.php?U="+id;
			}
			else if(search.equals("4")){
				fcwrt.setText("想在夜店聚会中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_twjhh1.php?U="+id;
			}
			else if(search.equals("5")){
				fcwrt.setText("想在旅游聚会中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_lyjhh1.php?U="+id;
			}
			else if(search.equals("6")){
				fcwrt.setText("想在生日聚会中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_srjhh1.php?U="+id;
			}
			else if(search.equals("7")){
				fcwrt.setText("想在球迷聚会中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_qmjhh1.php?U="+id;
			}
			else if(search.equals("81")){
				fcwrt.setText("想在血型匹配中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_xxjhh1.php?U="+id;
			}
			else if(search.equals("82")){
				fcwrt.setText("想在星座匹配中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_xzjhh1.php?U="+id;
			}
			else if(search.equals("83")){
				fcwrt.setText("想在属相匹配中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_sxjhh1.php?U="+id;
			}		
			else if(search.equals("84")){
				fcwrt.setText("想在姓名匹配中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_xmjhh1.php?U="+id;
			}
			else if(search.equals("85")){
				fcwrt.setText("想在价值观匹配中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_jzgjhh1.php?U="+id;
			}			
			else if(search.equals("86")){
				fcwrt.setText("想在居住地匹配中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_jzdjhh1.php?U="+id;
			}
			else if(search.equals("91")){
				fcwrt.setText("在星巴克聚会中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_xbkjhh1.php?U="+id;
			}
			else if(search.equals("92")){
				fcwrt.setText("在真功夫聚会中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_zgfjhh1.php?U="+id;
			}
			else if(search.equals("93")){
				fcwrt.setText("在大商场聚会中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_dscjhh1.php?U="+id;
			}
			else if(search.equals("94")){
				fcwrt.setText("在图书馆聚会中隐身，不感兴趣");
				httpurl="http://"+MyStaticVar.IP+"/js/ha_tsgjhh1.php?U="+id;
			}
			// Modes "87" and "101" to "103" set no URL above. Without this guard they would resend
			// whatever httpurl was built last.
			if(!search.equals("87")&&!search.equals("101")&&
				!search.equals("102")&&!search.equals("103")){	
				sendHttpurl();			
			}
		}
		else if (v.equals(fcwrs)){
			// The checkbox state goes out as H: "1" when ticked, "0" otherwise. The reply only
			// triggers the what 5 toast.
			String H="1";
			if(!fcwrh.isChecked())
				H="0";
			if(search.equals("2")||search.equals("22")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_fcwrh2.php?U="+id+"&H="+H;
		    }
			else if(search.equals("3")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_yyjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("4")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_twjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("5")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_lyjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("6")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_srjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("7")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_qmjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("81")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_xxjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("82")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_xzjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("83")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_sxjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("84")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_xmjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("85")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_jzgjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("86")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_jzdjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("91")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_xbkjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("92")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_zgfjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("93")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_dscjhh2.php?U="+id+"&H="+H;
			}
			else if(search.equals("94")){
				httpurl="http://"+MyStaticVar.IP+"/js/ha_tsgjhh2.php?U="+id+"&H="+H;
			}
			// Same guard as in the fcwr branch, so modes without a hide setting send nothing.
			if(!search.equals("87")&&!search.equals("101")&&!search.equals("102")&&!search.equals("103")){	
				sendHttpurl();			
			}			
		}	
	}
    
   /**
    * Rebuilds friendUserList and its adapter from MyFriendListActivity.myfriend_list for the key
    * ID. It returns true on an exact id match, or, when no id matches, if any friend's name or
    * nickname contains the key. idsame records which of the two happened.
    */
   private   boolean checkMyFriend(String ID){  
		
		// Both the key and the compared fields are lowercased with the same locale, which makes
		// the comparison ignore case.
		String s = ID.toLowerCase(Locale.CHINESE);		
		idsame="0";
		// When both lists are empty, nothing is rebuilt and false is returned.
		if (MyFriendListActivity.myfriend_list.size()!=0||friendUserList.size()!=0) {
        	// Rows are added only in mode "1". In other modes an exact id hit returns true with an
        	// empty list, and anything else returns false.
        	friendUserList.clear(); 	
			for (int i = 0; i < MyFriendListActivity.myfriend_list.size(); i++) {					
				if (MyFriendListActivity.myfriend_list.get(i).getId().toLowerCase(Locale.CHINESE).equals(s)){
					if(search.equals("1"))
						friendUserList.add(0,MyFriendListActivity.myfriend_list.get(i));
					idsame="1"; 
					ahfladapter=new AddhahaFriendlListAdapter(MyStaticAddhahaFriend.addhahafriendActivity,friendUserList);
	        		sfriendlist.setAdapter(ahfladapter);
	        		ahfladapter.notifyDataSetChanged();
					// The early return keeps partial hits found before the exact match in the
					// list, and friends after it are not examined.
					return true;					
				}
				else{
				    if(search.equals("1")&&(MyFriendListActivity.myfriend_list.get(i).getName().toLowerCase(Locale.CHINESE).indexOf(s)>-1||
				    		MyFriendListActivity.myfriend_list.get(i).getNickname().toLowerCase(Locale.CHINESE).indexOf(s)>-1))
				    	friendUserList.add(0,MyFriendListActivity.myfriend_list.get(i)); 
				}
			}
			ahfladapter=new AddhahaFriendlListAdapter(MyStaticAddhahaFriend.addhahafriendActivity,friendUserList);
    		sfriendlist.setAdapter(ahfladapter);
    		ahfladapter.notifyDataSetChanged();
			// Without an exact id hit, the result is whether any partial hit was listed.
			return friendUserList.size()>0;	
		} 
		return false;  
    } 
    /**
     * Replaces the static dialog reference. The receiver dismisses whichever dialog this last
     * created.
     */
    public void showProgressDialog(String msg){
		dialog= new ProgressDialog(this);
        dialog.setMessage(msg);
        dialog.show();
	}
    
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 12 is the one ckeckBigPhoto uses, and 0 equals Activity.RESULT_CANCELED.
		// The -1 code posted here is the one inlineHandle answers by showing searchButton again.
		if(requestCode==12&&resultCode==0)
			handle.sendEmptyMessage(-1);	
	}	
    @Override
   	public boolean onKeyDown(int keyCode, KeyEvent event){
   	   boolean handled=false;
   	   // Back returns result 6 with the launching intent and finishes, after clearing queued
   	   // messages. Other keys return false without calling super.
   	   if(keyCode==KeyEvent.KEYCODE_BACK){
   		handle.removeCallbacksAndMessages(null);
   		Intent intent= getIntent(); 
   		setResult(6,intent); 
   		finish(); 
   		handled=true;
   	   }
   	   return handled;   	   
     }
   
    /**
     * Handles taps on list rows. The action depends on the mode: leave the screen, confirm an add,
     * or open a message screen.
     */
    class addfriend implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			position1=position;
			// In mode "102", a tap drops pending messages, injects a back key through the shell
			// input command to leave, and switches the host to tab 0.
			if(search.equals("102")){
				handle.removeCallbacksAndMessages(null);
				Runtime runtime = Runtime.getRuntime();					    	  
		    	try {
					runtime.exec("input keyevent "+KeyEvent.KEYCODE_BACK);
				} catch (IOException e) {
					e.printStackTrace();
				} 
				HostActivity.mTabHost.setCurrentTab(0); 
			}				
			else if(search.equals("")||
					(search.equals("1")&&notfound)||
					search.equals("2")||search.equals("22")||
					search.equals("3")||search.equals("4")||
					search.equals("5")||search.equals("6")||
					search.equals("7")||search.equals("81")||
					search.equals("81")||search.equals("82")||
					search.equals("83")||search.equals("84")||
					search.equals("85")||search.equals("86")||
					search.equals("91")||search.equals("92")||
					search.equals("93")||search.equals("94")||search.equals("101")||search.equals("103")){
				// The dialog shows the nickname with the name in brackets. The id stands in when
				// the name is empty.
				String name=friendUserList.get(position).getName();
				if(name.equals(""))
					name=friendUserList.get(position).getId();
				AlertDialog.Builder builder= new AlertDialog.Builder(AddhahafriendActivity.this);
		    	builder.setTitle("提示");    
		    	builder.setMessage("是否加 "+friendUserList.get(position).getNickname()+"("+name+") 为好友？");
		    	builder.setPositiveButton("确定",new addfriendbu());
		    	builder.setNegativeButton("取消", null);
		    	builder.create().show(); 
			}
			else if(!search.equals("102")){	 			
				User2 friend=friendUserList.get(position1);
			    Intent intent= new Intent(MyStaticMyFriendList.myFriendListActivity,
										  SendMessageActivity.class);
				intent.putExtra("user",friend);
				intent.putExtra("my",MyStaticSession.myUser);
				intent.putExtra("OK", MyFriendListActivity.OK);
				intent.putExtra("OK2", MyFriendListActivity.OK2);
				intent.putExtra("wid",MyStaticVar.screenWidthpx);					
				MyStaticMyFriendList.myFriendListActivity.startActivity(intent);
			}
		}	
		/**
		 * Positive button of the add dialog. It either sends the add request or finishes at once
		 * when the user cannot be added.
		 */
		class addfriendbu implements DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialogInterface, int which) 
			{
				user2=friendUserList.get(position1);
				notfound=false;
				searchButton.setVisibility(View.GONE);
				boolean friend=false;
				// The loop does not stop at a hit, but the OR keeps friend true once any id
				// matches, ignoring case.
				for(User2 f:MyFriendListActivity.myfriend_list)
					friend=friend||f.getId().equalsIgnoreCase(user2.getId());
				if(!friend&&
						!user2.getId().equals(MyStaticSession.myUser.getId())){
					httpurl="http://"+MyStaticVar.IP+"/js/ha_addfrnd.php?M="+
							id+"&F="+user2.getId()+
							"&G="+gd+"&I="+user2.getmatchindex();
		            sendHttpurl();
		            handle.removeCallbacksAndMessages(null); 
				}
				else{
					handle.removeCallbacksAndMessages(null);
					Intent intent= getIntent(); 
					
					// Result 3 means the chosen user is the session user, and 2 means they are
					// already a friend. A "y" add reply also returns 2.
					if(user2.getId().equals(MyStaticSession.myUser.getId()))
						setResult(3,intent);
					else
						setResult(2,intent);
					finish(); 
				}
			}		
		}
    }	    
  
    /**
     * Dialog button that opens MemberActivity, passing the grade as startGD. It first cancels
     * timer and clears queued messages so neither fires over the new screen.
     */
    class updateMember implements  DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			timer.cancel();
			handle.removeCallbacksAndMessages(null);   	        		   				
			Intent intent =new Intent(inst, MemberActivity.class);
			intent.putExtra("startGD",gd);
			inst.startActivity(intent);			
		}
    	
    }
    /**
     * Same as updateMember, but opens MemberFreeActivity.
     */
    class updateMemberFree implements  DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			timer.cancel();
			handle.removeCallbacksAndMessages(null);   	        		   				
			Intent intent =new Intent(inst, MemberFreeActivity.class);
			intent.putExtra("startGD",gd);
			inst.startActivity(intent);			
		}
    	
    }
    /**
     * Cancels timer, leaves through an injected back key, shows the same hint toast twice in a
     * row, and switches the host to tab 2.
     */
    class askCondMarry implements  DialogInterface.OnClickListener{
  		@Override
  		public void onClick(DialogInterface dialog, int which) {
  			timer.cancel();
  			handle.removeCallbacksAndMessages(null);
  			
  			Runtime runtime = Runtime.getRuntime();					    	  
  	    	try {
  				runtime.exec("input keyevent "+KeyEvent.KEYCODE_BACK);
  			} catch (IOException e) {
  				e.printStackTrace();
  			} 
  			
 	        Toast.makeText(AddhahafriendActivity.this,
 	         "请点击‘我的主页’右上角的‘三横杠’按钮完成条件征婚",
 			 Toast.LENGTH_LONG).show();
 	        Toast.makeText(AddhahafriendActivity.this,
 	         "请点击‘我的主页’右上角的‘三横杠’按钮完成条件征婚",
 			 Toast.LENGTH_LONG).show();  			
  			HostActivity.mTabHost.setCurrentTab(2);		
  		}    	
      }
    /**
     * Opens BigPhotoCheckActivity for a result with the mode as type1 and index 0. Request code 12
     * returns to onActivityResult.
     */
    class ckeckBigPhoto implements  DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			timer.cancel();
			handle.removeCallbacksAndMessages(null);
			Intent photoIntent =new Intent(inst, BigPhotoCheckActivity.class); 
			String search1=search;
			// Integer.parseInt("") throws NumberFormatException, so add mode is mapped to 0 first.
			if(search.equals(""))
				search1="0";
			// Each listed mode passes its own number. Modes absent from the switch send no type1
			// extra.
			switch(Integer.parseInt(search1)){
			case 0:
				photoIntent.putExtra("type1",0);
				break;
			case 1:
				photoIntent.putExtra("type1",1);
				break;
			case 2:
				photoIntent.putExtra("type1",2);
				break;
			case 3:
				photoIntent.putExtra("type1",3);
				break;
			case 4:
				photoIntent.putExtra("type1",4);
				break;
			case 5:
				photoIntent.putExtra("type1",5);
				break;
			case 6:
				photoIntent.putExtra("type1",6);
				break;
			case 7:
				photoIntent.putExtra("type1",7);
				break;
			case 22:
				photoIntent.putExtra("type1",22);
				break;
			case 81:
				photoIntent.putExtra("type1",81);
				break;
			case 82:
				photoIntent.putExtra("type1",82);
				break;
			case 83:
				photoIntent.putExtra("type1",83);
				break;
			case 84:
				photoIntent.putExtra("type1",84);
				break;
			case 85:
				photoIntent.putExtra("type1",85);
				break;
			case 86:
				photoIntent.putExtra("type1",86);
				break;
			case 87:
				photoIntent.putExtra("type1",87);
				break;
			case 91:
				photoIntent.putExtra("type1",91);
				break;
			case 92:
				photoIntent.putExtra("type1",92);
				break;
			case 93:
				photoIntent.putExtra("type1",93);
				break;
			case 94:
				photoIntent.putExtra("type1",94);
				break;
			case 101:
				photoIntent.putExtra("type1",101);
				break;	
			case 102:
				photoIntent.putExtra("type1",102);
				break;	
			case 103:
				photoIntent.putExtra("type1",103);
				break;	
			}
			photoIntent.putExtra("index",0);
			inst.startActivityForResult(photoIntent,12);				
		}    	
    }	
    /**
     * Shared by all three push-dialog buttons. It cancels the auto-close timer so no second back
     * key follows, closes the dialog with an injected back key, and switches the host to tab 3.
     */
    class switchToNetparty implements  DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			timer1.cancel();
			 handle.removeCallbacksAndMessages(null);
		        
		     Runtime runtime = Runtime.getRuntime();					    	  
		    	try {
					runtime.exec("input keyevent "+KeyEvent.KEYCODE_BACK);
				} catch (IOException e) {
					e.printStackTrace();
				} 
			
			HostActivity.mTabHost.setCurrentTab(3);
		}
    	
    }
    class friendLongpress implements  View.OnCreateContextMenuListener{
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// The condition reduces to mode "103" with ut neither "3" nor "4". That case gets the
			// matchmaker menu with ids 0, 6, 7, 8, 12 and 13.
			if(search.equals("103")&&(!search.equals("103")||!ut.equals("3")&&
					!ut.equals("4"))){
				menu.add(0, 0, 0, "查看红娘的资料");
				menu.add(0, 6, 0, "一对一红娘服务");
				menu.add(0, 7, 0, "一对一服务点评");
				menu.add(0, 8, 0, "查看一对一点评");
				menu.add(0, 12, 0, "查看合同和点评");
				menu.add(0, 13, 0, "查我的约会安排");
			}
			else{
				// Every other case gets ids 0 and 2, plus ids 9, 10 and 11 in mode "103".
				menu.add(0, 0, 0, "查看详细资料");
				menu.add(0, 2, 0, "查看征婚条件");
				if(search.equals("103")){
					menu.add(0, 9, 0, "查合同和点评");
					menu.add(0, 10, 0, "嘉宾约会管理");
					menu.add(0, 11, 0, "查看约会安排");
				}
			}
			// Mode "102" adds the three edit items, ids 3, 4 and 5, to whichever menu was built
			// above.
			if(search.equals("102")){
				menu.add(0, 3, 0, "编辑基本资料");
				menu.add(0, 4, 0, "编辑辅助资料");
				menu.add(0, 5, 0, "编辑征婚条件");
			}	
		}
	}  
    /**
     * Every what code in this activity is posted to handle. Being static, its queue outlives an
     * instance, which is why it is cleared in onDestroy, onKeyDown and before leaving for other
     * screens.
     */
    private static Handler handle=new AddhahafriendHandler();
    /**
     * Acts on static fields and inst, so it always works on the most recent instance. The codes:
     * -1 shows searchButton, 0 and 1 do nothing, 2 empties the list with a toast, 3 rebinds the
     * adapter, 4 ticks fcwrh, and 5 to 8 show centred toasts.
     */
    private static Handler inlineHandle=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				inst.searchButton.setVisibility(View.VISIBLE);
			    break;
			case 0:	    			
			    break;
			case 1:
				break;
			case 2:
				// A new adapter is built on the emptied list so that stale rows disappear along
				// with the toast.
				friendUserList.clear();	
	        	ahfladapter=new AddhahaFriendlListAdapter(MyStaticAddhahaFriend.addhahafriendActivity,friendUserList);
        		sfriendlist.setAdapter(ahfladapter);
        		ahfladapter.notifyDataSetChanged();
				ts = Toast.makeText(AddhahafriendActivity.inst,
						"没有符合条件的的好友！", Toast.LENGTH_LONG);
				ts.setGravity(Gravity.BOTTOM,  0,  (int)(274*MyStaticVar.screendensity));
	   	        ts.show(); 
				break;
			case 3:				
				// A new adapter is built rather than only notified, so the list view picks up
				// friendUserList however it changed.
				ahfladapter=new AddhahaFriendlListAdapter(MyStaticAddhahaFriend.addhahafriendActivity,friendUserList);
        		sfriendlist.setAdapter(ahfladapter);
        		ahfladapter.notifyDataSetChanged();	
				break;
			case 4:
				// hide stays "0" until an h1 reply replaces it, so the box is ticked only for a
				// non-"0" reply.
				if(!hide.equals("0"))
					fcwrh.setChecked(true);
				break;
			case 5:
				ts = Toast.makeText(AddhahafriendActivity.inst,
						"由于个人信息不足、网络用户人数太少、网络太卡、系统跟踪测试等原因，目前不能进行本级相亲匹配。请点击顶栏“自动算”按钮，成功计算哈•亲指数匹配后，重新进行网上相亲。", Toast.LENGTH_LONG);
				ts.setGravity(Gravity.CENTER,  0,  0);
	   	        ts.show(); 
				break;
			case 6:
				ts = Toast.makeText(AddhahafriendActivity.inst,"哈•亲指数排序错误", Toast.LENGTH_LONG);
				ts.setGravity(Gravity.CENTER,  0,  0);
				ts.show(); 
				break;
			case 7:
				ts = Toast.makeText(AddhahafriendActivity.inst,"没有红娘", Toast.LENGTH_LONG);
				ts.setGravity(Gravity.CENTER,  0,  0);
				ts.show(); 
				break;
			case 8:
				ts = Toast.makeText(AddhahafriendActivity.inst,"你尚未填写姓名", Toast.LENGTH_LONG);
				ts.setGravity(Gravity.CENTER,  0,  0);
				ts.show();
				break;			
			}
			
		}

    };	
    /**
     * Set in mode "1" when nothing was found locally. It lets addfriend offer the add dialog for
     * remote results, and it is cleared on every edit and after an add is confirmed.
     */
    private boolean notfound=false;    
   
    /**
     * Fetches nothing itself: it broadcasts httpurl under action for another component to handle,
     * and the reply returns through the receiver from onCreate. httpurl has to stay unchanged
     * until then, because the reply is classified by it.
     */
    private void sendHttpurl(){
    	Intent intent = new Intent(action);
        intent.putExtra("data", httpurl);
        sendBroadcast(intent);
    }
    private FindImage findImage=new FindImage();    
    /**
     * Parses one reply according to httpurl. The tests run in order: lkforfrnd records, addfrnd
     * status, h1 hide flag, h2 acknowledgement, ppzs pairs, and otherwise category records. The h1
     * and h2 tests must come before the final branch, because their URLs also contain category
     * fragments.
     */
    private void processResult1(String reply) {
    	String []sFindListTmp;
    	// Tokens split on "<>" when it occurs anywhere, else on single spaces. For example, "a<>b
    	// c" gives "a" and "b c", while "a b" gives "a" and "b".
    	if(reply.indexOf("<>")>-1)
    	    sFindListTmp = reply.split("<>");
    	else
    		sFindListTmp = reply.split(" ");    		
    	if(httpurl.indexOf("lkforfrnd")>-1){
    		if (sFindListTmp.length > 1) {  
    			// each record spans 52 fields
    			for(int k=0;k+51<sFindListTmp.length;k=k+51){
    				User2 friendUser=new User2();
	   			    friendUser.setId(sFindListTmp[k+0]);
	   			    friendUser.setName(sFindListTmp[k+1]);
		   	  		friendUser.setNickname(sFindListTmp[k+2]);  
		   	  		friendUser.setSex(sFindListTmp[k+3]);
	   	  			friendUser.setBloodtype(sFindListTmp[k+4]);
	   	  			friendUser.setBirthDay(sFindListTmp[k+5]);
	   	  			friendUser.setMarritalstatus(sFindListTmp[k+6]);
	   	  			friendUser.setUserphotopath(sFindListTmp[k+7]);
	   	  			friendUser.setIconPath(sFindListTmp[k+8]);
	   	  			friendUser.setGrade(sFindListTmp[k+9]);
	   	  			friendUser.setOn(sFindListTmp[k+10]);    				
	   	  			// The height, weight, lovetimes, salary and beauty tokens go through
	   	  			// Integer.parseInt. A non-numeric token throws NumberFormatException, which
	   	  			// ends the parse in the middle of the list.
	   	  			friendUser.setheight(Integer.parseInt(sFindListTmp[k+11]));
	   	  			friendUser.setweight(Integer.parseInt(sFindListTmp[k+12]));	    	
    			    friendUser.setlivingCountry(sFindListTmp[k+13]);
    			    // The province is stored empty when token 14 matches one of the listed
    			    // literals or the city token is empty. Otherwise token 14 is kept.
    			    if(sFindListTmp[k+14].equals("未知")|| sFindListTmp[k+14].equals("山东省")||sFindListTmp[k+15].equals("")||
    			    		sFindListTmp[k+14].equals("美国"))
    				    friendUser.setlivingProvince("");
    			    else
    				    friendUser.setlivingProvince(sFindListTmp[k+14]);    				
    			    // The city is stored empty when token 15 matches either listed literal.
    			    if(sFindListTmp[k+15].equals("未知")|| sFindListTmp[k+15].equals("美国"))
    				    friendUser.setlivingCity("");
    			    else
    				    friendUser.setlivingCity(sFindListTmp[k+15]);
    			    friendUser.setmz(sFindListTmp[k+16]);
    			    friendUser.setlovetimes(Integer.parseInt(sFindListTmp[k+17]));    			    
    			    friendUser.sethobby(sFindListTmp[k+18]);
    			    friendUser.setlovesaying(sFindListTmp[k+19]);           			    
    			    friendUser.setdegree(sFindListTmp[k+20]);
    			    friendUser.setworkindustry(sFindListTmp[k+21]);
    			    friendUser.setworkpost(sFindListTmp[k+22]);    			    
    			    friendUser.setsalary(Integer.parseInt(sFindListTmp[k+23])); 
    			    friendUser.setvoice(sFindListTmp[k+24]);
    			    friendUser.setjzg1(sFindListTmp[k+25]);
    			    friendUser.setjzg2(sFindListTmp[k+26]);
    			    friendUser.setjzg3(sFindListTmp[k+27]);
    			    friendUser.setjzg4(sFindListTmp[k+28]);    			        			    
    			    friendUser.setjtbj(sFindListTmp[k+29]);
    			    friendUser.setbnrr(sFindListTmp[k+30]);
    			    friendUser.setPykey(sFindListTmp[k+31]);	    			    
    			    friendUser.setbeauty(Integer.parseInt(sFindListTmp[k+32]));    			    
    			    friendUser.setphone(sFindListTmp[k+33]);
    			    friendUser.setID(sFindListTmp[k+34]);
    			    friendUser.setmaxadv(sFindListTmp[k+35]);
    			    friendUser.setmaxdisadv(sFindListTmp[k+36]);
    			    friendUser.setliketype(sFindListTmp[k+37]);
    			    friendUser.setcarhouse(sFindListTmp[k+38]);
    			    friendUser.setydl(sFindListTmp[k+39]);
    			    friendUser.setborncountry(sFindListTmp[k+40]);
    			    friendUser.setbornProvince(sFindListTmp[k+41]);
    			    friendUser.setbornCity(sFindListTmp[k+42]);
    			    friendUser.setoverseasStudy(sFindListTmp[k+43]);    			    
    			    friendUser.setmarrycond(sFindListTmp[k+45]);
    			    friendUser.setysxg(sFindListTmp[k+46]);
    			    friendUser.setzjxy(sFindListTmp[k+47]);
    			    friendUser.setxyjghz(sFindListTmp[k+48]);
    			    friendUser.setljhqqd(sFindListTmp[k+49]);
    			    friendUser.setactivity(sFindListTmp[k+50]);
    			    friendUser.setsafety(sFindListTmp[k+51]);
    			    // The value returned by findImage.zs for the session user and this record is
    			    // stored as the match index. addfriendbu later sends it as I.
    			    int matchIndex=findImage.zs(MyStaticSession.myUser,friendUser);
    			    friendUser.setmatchindex(matchIndex);
				    friendUserList.add(friendUser); 
    			    k=k+1;
    			}
    			handle.sendEmptyMessage(0);
			}    	
	    	else
	    		handle.sendEmptyMessage(2);	    			        	        
		}  
    	else if(httpurl.indexOf("addfrnd")>-1){
    		// The first token decides the result code: "s" gives 0 and returns the added user's
    		// profile, "j" gives 1, "y" gives 2, "m" gives 4 and anything else 5. Every outcome
    		// finishes the activity.
    		if (sFindListTmp[0].equals("s")){
    			// The launching intent is reused as result data, so the caller gets its own extras
    			// back plus the profile fields set below.
    			Intent intent= getIntent(); 
    			intent.putExtra("id",user2.getId());
    			intent.putExtra("name",user2.getName());
    			intent.putExtra("nickname",user2.getNickname());
    			intent.putExtra("iconpath",user2.getIconPath());
    			intent.putExtra("sex",user2.getSex());
    			intent.putExtra("bloodtype",user2.getBloodtype());
    			intent.putExtra("birthday",user2.getBirthDay());
    			intent.putExtra("marrital",user2.getMarritalstatus());
    			intent.putExtra("photopath",user2.getUserphotopath());
    			intent.putExtra("grade",user2.getGrade());
    			intent.putExtra("pykey",user2.getPykey());
    			intent.putExtra("on",user2.getOn());
    			// Numeric fields are sent as strings via +"", so the caller reads them with
    			// getStringExtra.
    			intent.putExtra("height",user2.getheight()+"");
    			intent.putExtra("weight",user2.getweight()+"");
    			intent.putExtra("country",user2.getlivingCountry());
    			intent.putExtra("province",user2.getlivingProvince());
    			intent.putExtra("city",user2.getlivingCity());
    			intent.putExtra("mz",user2.getmz());
    			intent.putExtra("lacs",user2.getlovetimes()+"");
    			intent.putExtra("hobby",user2.gethobby());
    			intent.putExtra("lovesaying",user2.getlovesaying());
    			intent.putExtra("degree",user2.getdegree());
    			intent.putExtra("workindustry",user2.getworkindustry());
    			intent.putExtra("workpost",user2.getworkpost());
    			intent.putExtra("salary",user2.getsalary()+"");
    			intent.putExtra("voice",user2.getvoice());
    			intent.putExtra("jzg1",user2.getjzg1());
    			intent.putExtra("jzg2",user2.getjzg2());
    			intent.putExtra("jzg3",user2.getjzg3());
    			intent.putExtra("jzg4",user2.getjzg4());    			
    			intent.putExtra("jtbj",user2.getjtbj());
    			intent.putExtra("bnrr",user2.getbnrr());
    			intent.putExtra("beauty",user2.getbeauty()+"");
    			intent.putExtra("matchindex",user2.getmatchindex()+"");
    			intent.putExtra("phone",user2.getphone());
    			intent.putExtra("ID",user2.getID());    			 
    			intent.putExtra("Zdyd",user2.getmaxadv());
    			intent.putExtra("Zdqd",user2.getmaxdisadv());    			
    			intent.putExtra("Liketype",user2.getliketype());
    			intent.putExtra("Yfyc",user2.getcarhouse());
    			intent.putExtra("Ydl",user2.getydl());
    			intent.putExtra("Csgj",user2.getborncountry());
    			intent.putExtra("Cssf",user2.getbornProvince());    			
    			intent.putExtra("Cscs",user2.getbornCity());
    			intent.putExtra("Lxjl",user2.getoverseasStudy());
    			intent.putExtra("Ysxg",user2.getysxg());    			
    			intent.putExtra("Zjxy",user2.getzjxy());
    			intent.putExtra("Xyjghz",user2.getxyjghz());
    			intent.putExtra("Ljhqqd",user2.getljhqqd());    			
    			intent.putExtra("Marrycond",user2.getmarrycond());
    			intent.putExtra("Activity",user2.getactivity());
    			intent.putExtra("Safety",user2.getsafety());    					
    			setResult(0,intent);   							
    			finish();    			
    		}
    		else if (sFindListTmp[0].equals("j")){    			
    			Intent intent= getIntent(); 
    			setResult(1,intent);   							
    			finish(); 
    		}
    		else if (sFindListTmp[0].equals("y")){
    			Intent intent= getIntent(); 
    			setResult(2,intent);   							
    			finish(); 
    		}
    		else if (sFindListTmp[0].equals("m")){
    			Intent intent= getIntent(); 
    			setResult(4,intent);   							
    			finish();
    		}
    		else{
    			Intent intent= getIntent(); 
    			setResult(5,intent);   							
    			finish();
    		}
    	}  			    	    	
    	else if(httpurl.indexOf("fcwrh1")>-1||httpurl.indexOf("yyjhh1")>-1||
    	   httpurl.indexOf("twjhh1")>-1||httpurl.indexOf("lyjhh1")>-1||
    	   httpurl.indexOf("srjhh1")>-1||httpurl.indexOf("qmjhh1")>-1||
    	   httpurl.indexOf("xxjhh1")>-1||httpurl.indexOf("xzjhh1")>-1||
    	   httpurl.indexOf("sxjhh1")>-1||httpurl.indexOf("xmjhh1")>-1||
    	   httpurl.indexOf("jzgjhh1")>-1||httpurl.indexOf("jzdjhh1")>-1||
    	   httpurl.indexOf("xbkjhh1")>-1||httpurl.indexOf("zgfjhh1")>-1||
    	   httpurl.indexOf("dscjhh1")>-1||httpurl.indexOf("tsgjhh1")>-1){
    		// Only the first token is used, trimmed so that trailing whitespace does not break the
    		// comparison with "0".
    		hide=sFindListTmp[0].trim();
    		handle.sendEmptyMessage(4);
    	}
    	else if(httpurl.indexOf("fcwrh2")>-1||httpurl.indexOf("yyjhh2")>-1||
    		  httpurl.indexOf("twjhh2")>-1||httpurl.indexOf("lyjhh2")>-1||
    		  httpurl.indexOf("srjhh2")>-1||httpurl.indexOf("qmjhh2")>-1||
    		  httpurl.indexOf("xxjhh2")>-1||httpurl.indexOf("xzjhh2")>-1||
    	      httpurl.indexOf("sxjhh2")>-1||httpurl.indexOf("xmjhh2")>-1||
    	      httpurl.indexOf("jzgjhh2")>-1||httpurl.indexOf("jzdjhh2")>-1||
    	      httpurl.indexOf("xbkjhh2")>-1||httpurl.indexOf("zgfjhh2")>-1||
    	      httpurl.indexOf("dscjhh2")>-1||httpurl.indexOf("tsgjhh2")>-1)
    		handle.sendEmptyMessage(5);
    	else if(httpurl.indexOf("ppzs")>-1){
    		// Tokens are friend id and index pairs. For example, "a<>80<>b<>75" visits k = 0 and k
    		// = 2, setting a to 80 and b to 75, but only for friends present in myfriend_list.
    		if (sFindListTmp.length > 1) {     				
				// pairs of friend id and match index
				for(int k=0;k+1<sFindListTmp.length;k++){
				   String fID=sFindListTmp[k+0];
				   // A non-numeric index throws NumberFormatException here.
				   int ppzs=Integer.parseInt(sFindListTmp[k+1]);
				   for(int kk=0;kk<MyFriendListActivity.myfriend_list.size();kk++){
				       if(MyFriendListActivity.myfriend_list.get(kk).getId().equals(fID)){
						   MyFriendListActivity.myfriend_list.get(kk).setmatchindex(ppzs);
						   friendUserList.add(MyFriendListActivity.myfriend_list.get(kk));
						   // Setting kk to the list size ends the inner loop after the first
						   // match.
						   kk=MyFriendListActivity.myfriend_list.size();
				       }  
			        }    			
					k=k+1;
				}
				// The result is cached so that the next visit to mode "87" reuses it without a
				// request.
				MyFriendListActivity.ppzsList.addAll(friendUserList);
				handle.sendEmptyMessage(3);
			}
			else{
				// "f" posts what 6. Any other short reply leaves the list and screen unchanged.
				if(reply.equals("f"))
					handle.sendEmptyMessage(6);
			}    		
    	}
    	else {    		
    		// Fewer than three tokens counts as no records. The "f" and "t" status replies are
    		// checked below.
    		if (sFindListTmp.length > 2) {     				
				// each record spans 51 fields
				for(int k=0;k+50<sFindListTmp.length;k=k+50){
					User2 friendUser=new User2();
					friendUser.setId(sFindListTmp[k+0]);
					friendUser.setName(sFindListTmp[k+1]);
					friendUser.setNickname(sFindListTmp[k+2]);  
					friendUser.setSex(sFindListTmp[k+3]);
					friendUser.setBloodtype(sFindListTmp[k+4]);
					friendUser.setBirthDay(sFindListTmp[k+5]);
					friendUser.setMarritalstatus(sFindListTmp[k+6]);
					friendUser.setUserphotopath(sFindListTmp[k+7]);
					friendUser.setIconPath(sFindListTmp[k+8]);
					friendUser.setGrade(sFindListTmp[k+9]);
					friendUser.setOn(sFindListTmp[k+10]);    				
					friendUser.setheight(Integer.parseInt(sFindListTmp[k+11]));
					friendUser.setweight(Integer.parseInt(sFindListTmp[k+12]));	    	
					friendUser.setlivingCountry(sFindListTmp[k+13]);
					if(sFindListTmp[k+14].equals("未知")|| sFindListTmp[k+14].equals("山东省")||sFindListTmp[k+15].equals("")||
						sFindListTmp[k+14].equals("美国"))
						friendUser.setlivingProvince("");
					else
						friendUser.setlivingProvince(sFindListTmp[k+14]);    				
					if(sFindListTmp[k+15].equals("未知")|| sFindListTmp[k+15].equals("美国"))
						friendUser.setlivingCity("");
					else
						friendUser.setlivingCity(sFindListTmp[k+15]);
					friendUser.setmz(sFindListTmp[k+16]);
					friendUser.setlovetimes(Integer.parseInt(sFindListTmp[k+17]));    			    
					friendUser.sethobby(sFindListTmp[k+18]);
					friendUser.setlovesaying(sFindListTmp[k+19]);           			    
					friendUser.setdegree(sFindListTmp[k+20]);
					friendUser.setworkindustry(sFindListTmp[k+21]);
					friendUser.setworkpost(sFindListTmp[k+22]);    			    
					friendUser.setsalary(Integer.parseInt(sFindListTmp[k+23])); 
					friendUser.setvoice(sFindListTmp[k+24]);
					friendUser.setjzg1(sFindListTmp[k+25]);
					friendUser.setjzg2(sFindListTmp[k+26]);
					friendUser.setjzg3(sFindListTmp[k+27]);
					friendUser.setjzg4(sFindListTmp[k+28]);    			        			    
					friendUser.setjtbj(sFindListTmp[k+29]);
					friendUser.setbnrr(sFindListTmp[k+30]);
					friendUser.setPykey(sFindListTmp[k+31]);	    			    
					friendUser.setbeauty(Integer.parseInt(sFindListTmp[k+32]));    			    
					friendUser.setphone(sFindListTmp[k+33]);
					friendUser.setID(sFindListTmp[k+34]);
					friendUser.setmaxadv(sFindListTmp[k+35]);
					friendUser.setmaxdisadv(sFindListTmp[k+36]);
					friendUser.setliketype(sFindListTmp[k+37]);
					friendUser.setcarhouse(sFindListTmp[k+38]);
					friendUser.setydl(sFindListTmp[k+39]);
					friendUser.setborncountry(sFindListTmp[k+40]);
					friendUser.setbornProvince(sFindListTmp[k+41]);
					friendUser.setbornCity(sFindListTmp[k+42]);
					friendUser.setoverseasStudy(sFindListTmp[k+43]);    			    
					// From marrycond on, offsets in this layout are one lower than in the
					// lkforfrnd layout, which reads marrycond at 45.
					friendUser.setmarrycond(sFindListTmp[k+44]);
					friendUser.setysxg(sFindListTmp[k+45]);
					friendUser.setzjxy(sFindListTmp[k+46]);
					friendUser.setxyjghz(sFindListTmp[k+47]);
					friendUser.setljhqqd(sFindListTmp[k+48]);
					friendUser.setactivity(sFindListTmp[k+49]);
					friendUser.setsafety(sFindListTmp[k+50]);
					int matchIndex=findImage.zs(MyStaticSession.myUser,friendUser);
					friendUser.setmatchindex(matchIndex);
					friendUserList.add(friendUser);  			 			
					k=k+1;
				}
				// Substring tests choose the cache, so "fcwr2" must be tested before "fcwr", which
				// also matches "ha_fcwr2.php".
				if(httpurl.indexOf("fcwr2")>-1)
					MyFriendListActivity.fcwrList2.addAll(friendUserList);
				else if(httpurl.indexOf("fcwr")>-1)
					MyFriendListActivity.fcwrList.addAll(friendUserList);
				else if(httpurl.indexOf("yyjh")>-1)
    				MyFriendListActivity.yyjhList.addAll(friendUserList);
				else if(httpurl.indexOf("twjh")>-1)
    				MyFriendListActivity.twjhList.addAll(friendUserList);
				else if(httpurl.indexOf("lyjh")>-1)
    				MyFriendListActivity.lyjhList.addAll(friendUserList);
				else if(httpurl.indexOf("srjh")>-1)
    				MyFriendListActivity.srjhList.addAll(friendUserList);
				else if(httpurl.indexOf("qmjh")>-1)
    				MyFriendListActivity.qmjhList.addAll(friendUserList);
				else if(httpurl.indexOf("xxjh")>-1) 
    				MyFriendListActivity.xxjhList.addAll(friendUserList);				
				else if(httpurl.indexOf("xzjh")>-1)
    				MyFriendListActivity.xzjhList.addAll(friendUserList);
				else if(httpurl.indexOf("sxjh")>-1)
    				MyFriendListActivity.sxjhList.addAll(friendUserList);
				else if(httpurl.indexOf("xmjh")>-1) 
    				MyFriendListActivity.xmjhList.addAll(friendUserList);					
				else if(httpurl.indexOf("jzgjh")>-1)
    				MyFriendListActivity.jzgjhList.addAll(friendUserList);
				else if(httpurl.indexOf("jzdjh")>-1)
    				MyFriendListActivity.jzdjhList.addAll(friendUserList);    				
				else if(httpurl.indexOf("xbkjh")>-1){
    				MyFriendListActivity.xbkjhList.addAll(friendUserList);
				}				
				else if(httpurl.indexOf("zgfjh")>-1)
    				MyFriendListActivity.zgfjhList.addAll(friendUserList);
				else if(httpurl.indexOf("dscjh")>-1)
    				MyFriendListActivity.dscjhList.addAll(friendUserList);
				else if(httpurl.indexOf("tsgjh")>-1)
    				MyFriendListActivity.tsgjhList.addAll(friendUserList);
				else if(httpurl.indexOf("marry")>-1)
					MyFriendListActivity.marryList.addAll(friendUserList);
				else if(httpurl.indexOf("matchguest")>-1)
					MyFriendListActivity.matchguestList.addAll(friendUserList);
				else if(httpurl.indexOf("matchmakerlist")>-1)
					MyFriendListActivity.matchmakerList.addAll(friendUserList);
				// what 3 binds the new rows. Only the cache for this URL changes.
				handle.sendEmptyMessage(3);
			}
			else{
				// "f" posts what 6 and "t" posts what 7. Other short replies are ignored.
				if(reply.equals("f")) 
					handle.sendEmptyMessage(6);
				else if(reply.equals("t")) 
					handle.sendEmptyMessage(7);
			}  	  
    	}
   }
}
