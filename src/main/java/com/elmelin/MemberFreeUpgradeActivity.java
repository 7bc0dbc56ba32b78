/*
 * Lets the signed-in user view and edit a list of up to 30 friend account names, then opens
 * MemberFreeShowActivity with a grade value in its "GD" extra. onCreate binds the 30 text fields,
 * registers a receiver for the reply action, shows a progress dialog and broadcasts a lookup URL;
 * the reply is split into 30 strings that fill the fields. Pressing the button runs check() over
 * every field, joins the values into one "!Q"-separated string and broadcasts it as a submit URL.
 * The reply to that submit is counted, and the count together with the "startGD" extra picks the
 * grade. The activity itself makes no HTTP call: it broadcasts each URL on one action and waits
 * for the answer on another, so the static progress dialog, the static instance and isEdit carry
 * state between sending and receiving.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The receiver that handles every server reply lives only between onCreate, which registers it,
 * and onDestroy, which unregisters it.
 */
@SuppressLint("DefaultLocale")
public class MemberFreeUpgradeActivity extends Activity {
	/**
	 * Shared by onCreate, the click listener and the receiver. Each request creates a new dialog
	 * and stores it here, so onReceive always dismisses the dialog shown for the most recent
	 * request.
	 */
	private static ProgressDialog pd;	
	/**
	 * Set in onCreate before iniView runs. It is the Context the receiver uses for its toasts and
	 * for startActivity, and the one iniView hands to closeSoftkey.
	 */
	private static MemberFreeUpgradeActivity instance = null;
	/**
	 * Kept as a field so onDestroy can unregister the same receiver object that onCreate
	 * registered.
	 */
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Action of the outgoing broadcast that carries a request URL in its "data" extra.
	 */
	private static final String action = "com.elmelin.action";
	/**
	 * Action of the incoming broadcast whose "data_memfree" extra holds the reply. onCreate
	 * registers the receiver for this action only.
	 */
	private static final String action_memfree = "com.elmelin.action_memfree";
	/**
	 * start is read once from the "startGD" extra. It sets the lowest grade the receiver can
	 * choose and is appended as the last field of the submit string. myid is the current user's id
	 * and appears in both request URLs.
	 */
	private static String start,myid;
	/**
	 * orgID1 to orgID30 hold the accounts from the latest reply, in field order. The receiver
	 * fills them and findView copies them into etID1 to etID30. They stay null until the first
	 * reply fills them or sets them to "".
	 */
	private String orgID1,orgID2,orgID3,orgID4,orgID5,orgID6,orgID7,orgID8,orgID9;
	private String orgID10,orgID11,orgID12,orgID13,orgID14,orgID15,orgID16,orgID17,orgID18,orgID19;
	private String orgID20,orgID21,orgID22,orgID23,orgID24,orgID25,orgID26,orgID27,orgID28,orgID29;
	private String orgID30;
//==================界面控件===========Views=============================================================
	private EditText etID1,etID2,etID3,etID4,etID5,etID6,etID7,etID8,etID9,etID10,etID11,etID12,etID13,etID14,etID15;
	/**
	 * etID1 to etID30 are bound by iniView to the layout ids etFrndID1 to etFrndID30. check() and
	 * the click listener read them, and findView writes them.
	 */
	private EditText etID16,etID17,etID18,etID19,etID20,etID21,etID22,etID23,etID24,etID25,etID26,etID27,etID28,etID29,etID30;
	
	/**
	 * Submit button. onCreate attaches registOCL to it after iniView has bound it.
	 */
	private Button btnReg;
	/**
	 * The URL of the last request sent.
	 */
	private String httpurl;
	/**
	 * Whether the last request sent is a submit (ha_memfreeedit) rather than the first lookup.
	 * onReceive reads it to decide how to treat the reply.
	 */
	private boolean isEdit;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);//输入法弹出时平移窗口
		// Must come before iniView, because findViewById searches this layout and would return
		// null for ids it does not contain.
		setContentView(R.layout.editupgrademem);
		// Read once per creation. The value is used again both when the grade is chosen and when
		// the submit string is built.
		start = this.getIntent().getStringExtra("startGD");
        // Requires a user in the static session. Its id goes into the lookup URL now and into the
        // first field of the submit string later.
        myid = MyStaticSession.myUser.getId();
        // Has to be assigned before iniView, which passes instance to closeSoftkey as its Context.
        instance = this;//本名内部类用的
        iniView();
        
		// Appends a tag with the current time to the shared MyStaticVar.MyOperation string. At
		// 14:05:09, for example, the text added is "MemberFreeUpgrade_14-05-09_".
		SimpleDateFormat DFormat = new SimpleDateFormat ("HH-mm-ss",Locale.CHINESE);
		Date d=new Date();
		MyStaticVar.MyOperation += "MemberFreeUpgrade_"+DFormat.format(d)+"_";	
		
		// The listener is attached only after iniView has set btnReg.
		btnReg.setOnClickListener(new registOCL());
		
		// An anonymous receiver, so it can read and write the activity's fields (the orgIDs,
		// isEdit, start) directly. A receiver registered with registerReceiver and no Handler runs
		// on the main thread, which is why it may touch the views.
		broadcastReceiver = new BroadcastReceiver() 
   	    {  			
   		    @Override  
   		    public void onReceive(Context context, Intent intent) 
   		    {
   		    	// Dismissed before anything else, so the dialog closes on every kind of reply,
   		    	// including "net_err".
   		    	pd.dismiss();
   		    	// Number of non-empty accounts in the reply. Only the split branch raises it, so
   		    	// any reply that skips the split leaves it at 0.
   		    	int count = 0;
   		    	// The reply string is compared with the literals "n" and "net_err". Any other
   		    	// value is treated as the list of accounts.
   		    	String data = intent.getExtras().getString("data_memfree");	
   		    	// The reply is matched to the request by isEdit, not by anything in the reply.
   		    	// false means the first lookup from onCreate, true a submit from registOCL. An "n" reply to the lookup
   		    	// blanks all 30 accounts. An "n" reply to a submit falls through to the last
   		    	// branch with count left at 0.
   		    	if(data.equals("n") && !isEdit)
   				{//查询无返回数据时清空账号
   		    		// These 30 assignments only set the backing strings to "". This branch does
   		    		// not call findView.
   		    		orgID1 ="";orgID2 ="";orgID3 ="";orgID4 ="";orgID5 ="";orgID6 ="";orgID7 ="";orgID8 ="";orgID9 ="";orgID10 ="";
   		    		orgID11 ="";orgID12 ="";orgID13 ="";orgID14 ="";orgID15 ="";orgID16 ="";orgID17 ="";orgID18 ="";orgID19 ="";orgID20 ="";
   		    		orgID21 ="";orgID22 ="";orgID23 ="";orgID24 ="";orgID25 ="";orgID26 ="";orgID27 ="";orgID28 ="";orgID29 ="";orgID30 ="";
   				}
   		    	else if(data.equals("net_err")){
   		    		// A network error changes no field and opens no screen. The user stays on the
   		    		// form and can press the button again.
   		    		Toast.makeText(instance, "网络错误，请稍后再试。", Toast.LENGTH_LONG).show();
   		    	}
   		    	else
   		    	{
   		    		// Reached with "n" only when isEdit is true. The split is then skipped, the
   		    		// orgIDs keep whatever the previous reply put in them, and count stays 0.
   		    		if(data.equals("n") == false) 
   		    		{//从收到的data数据分拆出30个好友账号，并统计非空账号数
   		    			// A limit of -1 keeps trailing empty strings. A reply of "a<>b" followed
   		    			// by 28 more "<>" gives 30 entries, the last 28 of them "". Without the -1
   		    			// those trailing empties would be dropped, leaving only 2 entries.
   		    			String[] s = data.split("<>", -1);
   		    			// Entries 0 to 29 fill orgID1 to orgID30 in order, and any entries past
   		    			// index 29 are ignored. The reply must hold at least 30 entries, that is
   		    			// 29 "<>" separators, or the indexing here throws
   		    			// ArrayIndexOutOfBoundsException.
   		    			orgID1 =s[0];orgID2 =s[1];orgID3 =s[2];orgID4 =s[3];orgID5 =s[4];orgID6 =s[5];orgID7 =s[6];orgID8 =s[7];orgID9 =s[8];orgID10 =s[9];
   		    			orgID11 =s[10];orgID12 =s[11];orgID13 =s[12];orgID14 =s[13];orgID15 =s[14];orgID16 =s[15];orgID17 =s[16];orgID18 =s[17];orgID19 =s[18];orgID20 =s[19];
   		    			orgID21 =s[20];orgID22 =s[21];orgID23 =s[22];orgID24 =s[23];orgID25 =s[24];orgID26 =s[25];orgID27 =s[26];orgID28 =s[27];orgID29 =s[28];orgID30 =s[29];
   		    			// Each of these 30 tests adds 1 for a non-empty account. A reply with
   		    			// accounts only in positions 1 to 7 gives count = 7.
   		    			if(orgID1.equals("") == false) count++;
   		    			if(orgID2.equals("") == false) count++;
   		    			if(orgID3.equals("") == false) count++;
   		    			if(orgID4.equals("") == false) count++;
   		    			if(orgID5.equals("") == false) count++;
   		    			if(orgID6.equals("") == false) count++;
   		    			if(orgID7.equals("") == false) count++;
   		    			if(orgID8.equals("") == false) count++;
   		    			if(orgID9.equals("") == false) count++;
   		    			if(orgID10.equals("") == false) count++;
   		    			if(orgID11.equals("") == false) count++;
   		    			if(orgID12.equals("") == false) count++;
   		    			if(orgID13.equals("") == false) count++;
   		    			if(orgID14.equals("") == false) count++;
   		    			if(orgID15.equals("") == false) count++;
   		    			if(orgID16.equals("") == false) count++;
   		    			if(orgID17.equals("") == false) count++;
   		    			if(orgID18.equals("") == false) count++;
   		    			if(orgID19.equals("") == false) count++;
   		    			if(orgID20.equals("") == false) count++;
   		    			if(orgID21.equals("") == false) count++;
   		    			if(orgID22.equals("") == false) count++;
   		    			if(orgID23.equals("") == false) count++;
   		    			if(orgID24.equals("") == false) count++;
   		    			if(orgID25.equals("") == false) count++;
   		    			if(orgID26.equals("") == false) count++;
   		    			if(orgID27.equals("") == false) count++;
   		    			if(orgID28.equals("") == false) count++;
   		    			if(orgID29.equals("") == false) count++;
   		    			if(orgID30.equals("") == false) count++;
   		    		}
   		    		// Runs after both the lookup reply and the submit reply. After a submit, the
   		    		// fields are overwritten with the reply's list, replacing what the user had
   		    		// typed.
   		    		findView();
   		    		// Only a reply to a submit opens the next screen. The lookup reply just fills
   		    		// the fields.
   		    		if(isEdit)
   		    		{//编辑返回后按账号数或起始等级确定GD，并打开显示界面
   		    			// Shown only when the reply held at least one account. An "n" reply to a
   		    			// submit leaves count at 0 and skips this toast.
   		    			if(count > 0) Toast.makeText(instance, "显示出来的是审核通过的好友账号，没有通过的或已经登记过会员的账号不再显示。", Toast.LENGTH_LONG).show();
   		    			// A new Intent on each submit reply. Its only extra is the "GD" value
   		    			// chosen below.
   		    			Intent intet= new Intent(instance, MemberFreeShowActivity.class);
   		    			// The grade is the higher of what count earns and what start already
   		    			// gives. count 30 gives "5", 25 to 29 give "4", 15 to 24 give "3", 5 to 14
   		    			// give "2", and 0 to 4 give "1". For example, count 20 with start "2"
   		    			// gives "3", and count 3 with start "4" gives "4".
   		    			if(count == 30 || start.equals("5"))
   		    				intet.putExtra("GD", "5");
   		    			else if(count >= 25 || start.equals("4"))
   		    				intet.putExtra("GD", "4");
   		    			else if(count >= 15 || start.equals("3"))
   		    				intet.putExtra("GD", "3");
   		    			else if(count >= 5 || start.equals("2"))
   		    				intet.putExtra("GD", "2");
   		    			else
   		    				intet.putExtra("GD", "1");
   		    			// This activity is not finished here, so the back key on the next screen
   		    			// returns to this form.
   		    			instance.startActivity(intet);
   		    		}
   		    	}
   		    }
   	    };
   	    // The filter holds only action_memfree, so broadcasts on the outgoing action are not
   	    // received here.
   	    IntentFilter filter = new IntentFilter();
   	    filter.addAction(action_memfree);
   	    // Registered before the lookup is sent, so a reply that arrives quickly still finds a
   	    // receiver.
   	    registerReceiver(broadcastReceiver, filter);
   	   
   	    // The dialog must exist before the request goes out, because onReceive calls pd.dismiss()
   	    // with no null check.
   	    pd = new ProgressDialog(this);		       
   	    pd.setMessage("请稍候...");
   	    pd.show();
   	    
   	    // The first request fetches the accounts already saved for the current user. isEdit stays
   	    // false, which onReceive uses to recognise the reply.
   	    httpurl = "http://"+MyStaticVar.IP+"/js/ha_memfreeget.php?U="+myid;
   	    // The first request. Its reply either fills the form or, with "n", blanks the backing
   	    // strings.
   	    sendHttpurl();
	}
	
	/**
	 * Sends the current httpurl as the "data" extra on the "com.elmelin.action" broadcast. The
	 * answer is expected back as a "com.elmelin.action_memfree" broadcast with a "data_memfree"
	 * extra. httpurl and isEdit must be set before each call, because onReceive reads isEdit later
	 * to tell which request is being answered.
	 */
	private void sendHttpurl() 
	{//通过广播消息发送请求地址
		// Uses the constant action only, so the broadcast reaches whatever receivers are
		// registered for that action.
		Intent intet = new Intent(action);
		// The whole URL, query string included, travels as the "data" extra.
		intet.putExtra("data", httpurl);
		this.sendBroadcast(intet);
	}	
	
	/**
	 * Checks the 30 fields in order, 1 to 30, and stops at the first that fails, showing a toast
	 * with that field's number. An empty field always passes because of the length check. A filled
	 * one must match the whole pattern: 1 to 15 characters from letters and digits.
	 * Returns true only when all 30 pass, so one bad field blocks the whole submit.
	 */
	public boolean check() 
	{//每个好友账号为空或由1-15个字母、数字组成
		// Stays false unless every one of the 30 nested tests passes and control reaches the
		// innermost else.
		boolean result = false;
		// Reads etID1. Each deeper level then reuses uID for the next field.
		String uID = etID1.getText().toString();
		
    	// The same pattern is compiled again at each level. With matches(), "abc_1" fails on the
    	// underscore, a 16-character string fails the {1,15} bound, and non-ASCII letters fail
    	// because only A-Z, a-z and 0-9 are allowed.
    	Pattern p = Pattern.compile("[A-Za-z0-9]{1,15}");
    	Matcher m = p.matcher(uID);
    	// An empty field fails matches(), since {1,15} needs at least one character, but the
    	// length test lets it through.
    	if(!m.matches() && uID.length() > 0)
    	{
    		Toast.makeText(this, "好友账号1 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
    	}
    	else 
    	{    		
    		// The code reaches each deeper level only through the else branch above it, so a
    		// failure in field 1 means fields 2 to 30 are never read.
    		uID = etID2.getText().toString();    		
        	Pattern p2 = Pattern.compile("[A-Za-z0-9]{1,15}");
        	Matcher m2 = p2.matcher(uID);
        	if(!m2.matches() && uID.length() > 0)
        	{
        		Toast.makeText(this, "好友账号2 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
        	}
        	else 
        	{    		
        		uID = etID3.getText().toString();    		
            	Pattern p3 = Pattern.compile("[A-Za-z0-9]{1,15}");
            	Matcher m3 = p3.matcher(uID);
            	if(!m3.matches() && uID.length() > 0)
            	{
            		Toast.makeText(this, "好友账号3 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
            	}
            	else 
            	{    		
            		uID = etID4.getText().toString();    		
                	Pattern p4 = Pattern.compile("[A-Za-z0-9]{1,15}");
                	Matcher m4 = p4.matcher(uID);
                	if(!m4.matches() && uID.length() > 0)
                	{
                		Toast.makeText(this, "好友账号4 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                	}
                	else 
                	{    		
                		uID = etID5.getText().toString();    		
                    	Pattern p5 = Pattern.compile("[A-Za-z0-9]{1,15}");
                    	Matcher m5 = p5.matcher(uID);
                    	if(!m5.matches() && uID.length() > 0)
                    	{
                    		Toast.makeText(this, "好友账号5 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                    	}
                    	else 
                    	{    		
                    		uID = etID6.getText().toString();    		
                        	Pattern p6 = Pattern.compile("[A-Za-z0-9]{1,15}");
                        	Matcher m6 = p6.matcher(uID);
                        	if(!m6.matches() && uID.length() > 0)
                        	{
                        		Toast.makeText(this, "好友账号6 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                        	}
                        	else 
                        	{    		
                        		uID = etID7.getText().toString();    		
                            	Pattern p7 = Pattern.compile("[A-Za-z0-9]{1,15}");
                            	Matcher m7 = p7.matcher(uID);
                            	if(!m7.matches() && uID.length() > 0)
                            	{
                            		Toast.makeText(this, "好友账号7 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                            	}
                            	else 
                            	{    		
                            		uID = etID8.getText().toString();    		
                                	Pattern p8 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                	Matcher m8 = p8.matcher(uID);
                                	if(!m8.matches() && uID.length() > 0)
                                	{
                                		Toast.makeText(this, "好友账号8 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                	}
                                	else 
                                	{    		
                                		uID = etID9.getText().toString();    		
                                    	Pattern p9 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                    	Matcher m9 = p9.matcher(uID);
                                    	if(!m9.matches() && uID.length() > 0)
                                    	{
                                    		Toast.makeText(this, "好友账号9 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                    	}
                                    	else 
                                    	{    		
                                    		uID = etID10.getText().toString();    		
                                        	Pattern p10 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                        	Matcher m10 = p10.matcher(uID);
                                        	if(!m10.matches() && uID.length() > 0)
                                        	{
                                        		Toast.makeText(this, "好友账号10 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                        	}
                                        	else 
                                        	{    		
                                        		uID = etID11.getText().toString();    		
                                            	Pattern p11 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                            	Matcher m11 = p11.matcher(uID);
                                            	if(!m11.matches() && uID.length() > 0)
                                            	{
                                            		Toast.makeText(this, "好友账号11 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                            	}
                                            	else 
                                            	{    		
                                            		uID = etID12.getText().toString();  		
                                                	Pattern p12 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                	Matcher m12 = p12.matcher(uID);
                                                	if(!m12.matches() && uID.length() > 0)
                                                	{
                                                		Toast.makeText(this, "好友账号12 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                	}
                                                	else 
                                                	{    		
                                                		uID = etID13.getText().toString();
                                                    	Pattern p13 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                    	Matcher m13 = p13.matcher(uID);
                                                    	if(!m13.matches() && uID.length() > 0)
                                                    	{
                                                    		Toast.makeText(this, "好友账号13 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                    	}
                                                    	else 
                                                    	{    		
                                                    		uID = etID14.getText().toString();  		
                                                        	Pattern p14 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                        	Matcher m14 = p14.matcher(uID);
                                                        	if(!m14.matches() && uID.length() > 0)
                                                        	{
                                                        		Toast.makeText(this, "好友账号14 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                        	}
                                                        	else 
                                                        	{    		
                                                        		uID = etID15.getText().toString();
                                                            	Pattern p15 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                            	Matcher m15 = p15.matcher(uID);
                                                            	if(!m15.matches() && uID.length() > 0)
                                                            	{
                                                            		Toast.makeText(this, "好友账号15 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                            	}
                                                            	else 
                                                            	{    		
                                                            		uID = etID16.getText().toString();    		
                                                                	Pattern p16 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                	Matcher m16 = p16.matcher(uID);
                                                                	if(!m16.matches() && uID.length() > 0)
                                                                	{
                                                                		Toast.makeText(this, "好友账号16 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                	}
                                                                	else 
                                                                	{    		
                                                                		uID = etID17.getText().toString();    		
                                                                    	Pattern p17 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                    	Matcher m17 = p17.matcher(uID);
                                                                    	if(!m17.matches() && uID.length() > 0)
                                                                    	{
                                                                    		Toast.makeText(this, "好友账号17 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                    	}
                                                                    	else 
                                                                    	{    		
                                                                    		uID = etID18.getText().toString();    		
                                                                        	Pattern p18 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                        	Matcher m18 = p18.matcher(uID);
                                                                        	if(!m18.matches() && uID.length() > 0)
                                                                        	{
                                                                        		Toast.makeText(this, "好友账号18 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                        	}
                                                                        	else 
                                                                        	{    		
                                                                        		uID = etID19.getText().toString();    		
                                                                            	Pattern p19 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                            	Matcher m19 = p19.matcher(uID);
                                                                            	if(!m19.matches() && uID.length() > 0)
                                                                            	{
                                                                            		Toast.makeText(this, "好友账号19 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                            	}
                                                                            	else 
                                                                            	{    		
                                                                            		uID = etID20.getText().toString();    		
                                                                                	Pattern p20 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                                	Matcher m20 = p20.matcher(uID);
                                                                                	if(!m20.matches() && uID.length() > 0)
                                                                                	{
                                                                                		Toast.makeText(this, "好友账号20 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                                	}
                                                                                	else 
                                                                                	{    		
                                                                                		uID = etID21.getText().toString();    		
                                                                                    	Pattern p21 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                                    	Matcher m21 = p21.matcher(uID);
                                                                                    	if(!m21.matches() && uID.length() > 0)
                                                                                    	{
                                                                                    		Toast.makeText(this, "好友账号21 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                                    	}
                                                                                    	else 
                                                                                    	{    		
                                                                                    		uID = etID22.getText().toString();    		
                                                                                        	Pattern p22 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                                        	Matcher m22 = p22.matcher(uID);
                                                                                        	if(!m22.matches() && uID.length() > 0)
                                                                                        	{
                                                                                        		Toast.makeText(this, "好友账号22 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                                        	}
                                                                                        	else 
                                                                                        	{    		
                                                                                        		uID = etID23.getText().toString();    		
                                                                                            	Pattern p23 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                                            	Matcher m23 = p23.matcher(uID);
                                                                                            	if(!m23.matches() && uID.length() > 0)
                                                                                            	{
                                                                                            		Toast.makeText(this, "好友账号23 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                                            	}
                                                                                            	else 
                                                                                            	{    		
                                                                                            		uID = etID24.getText().toString();    		
                                                                                                	Pattern p24 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                                                	Matcher m24 = p24.matcher(uID);
                                                                                                	if(!m24.matches() && uID.length() > 0)
                                                                                                	{
                                                                                                		Toast.makeText(this, "好友账号24 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                                                	}
                                                                                                	else 
                                                                                                	{    		
                                                                                                		uID = etID25.getText().toString();    		
                                                                                                    	Pattern p25 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                                                    	Matcher m25 = p25.matcher(uID);
                                                                                                    	if(!m25.matches() && uID.length() > 0)
                                                                                                    	{
                                                                                                    		Toast.makeText(this, "好友账号25 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                                                    	}
                                                                                                    	else 
                                                                                                    	{    		
                                                                                                    		uID = etID26.getText().toString();    		
                                                                                                        	Pattern p26 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                                                        	Matcher m26 = p26.matcher(uID);
                                                                                                        	if(!m26.matches() && uID.length() > 0)
                                                                                                        	{
                                                                                                        		Toast.makeText(this, "好友账号26 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                                                        	}
                                                                                                        	else 
                                                                                                        	{    		
                                                                                                        		uID = etID27.getText().toString();    		
                                                                                                            	Pattern p27 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                                                            	Matcher m27 = p27.matcher(uID);
                                                                                                            	if(!m27.matches() && uID.length() > 0)
                                                                                                            	{
                                                                                                            		Toast.makeText(this, "好友账号27 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                                                            	}
                                                                                                            	else 
                                                                                                            	{    		
                                                                                                            		uID = etID28.getText().toString();    		
                                                                                                                	Pattern p28 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                                                                	Matcher m28 = p28.matcher(uID);
                                                                                                                	if(!m28.matches() && uID.length() > 0)
                                                                                                                	{
                                                                                                                		Toast.makeText(this, "好友账号28 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                                                                	}
                                                                                                                	else 
                                                                                                                	{    		
                                                                                                                		uID = etID29.getText().toString();    		
                                                                                                                    	Pattern p29 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                                                                    	Matcher m29 = p29.matcher(uID);
                                                                                                                    	if(!m29.matches() && uID.length() > 0)
                                                                                                                    	{
                                                                                                                    		Toast.makeText(this, "好友账号29 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                                                                    	}
                                                                                                                    	else 
                                                                                                                    	{    		
                                                                                                                    		// The last field. If it passes, the else below sets
                                                                                                                    		// result to true.
                                                                                                                    		uID = etID30.getText().toString();    		
                                                                                                                        	Pattern p30 = Pattern.compile("[A-Za-z0-9]{1,15}");
                                                                                                                        	Matcher m30 = p30.matcher(uID);
                                                                                                                        	if(!m30.matches() && uID.length() > 0)
                                                                                                                        	{
                                                                                                                        		Toast.makeText(this, "好友账号30 应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
                                                                                                                        	}
                                                                                                                        	else result = true;
                                                                                                                		}
                                                                                                                	}
                                                                                                            	}
                                                                                                        	}
                                                                                                    	}
                                                                                                	}
                                                                                            	}
                                                                                        	}
                                                                                    	}
                                                                                	}
                                                                            	}
                                                                        	}
                                                                    	}
                                                                	}
                                                            	}
                                                        	}
                                                    	}
                                                	}
                                            	}
                                        	}
                                    	}
                                	}
                            	}
                        	}
                    	}
                	}
            	}
        	}
    	}
		// Returns false after any toast, so the caller sends nothing until the user corrects the
		// field that was reported.
		return result;
	}
	
	private void closeSoftkey(Context context, View view)
	{
    	// Uses the Context passed in, not this, so it depends on instance having been set before
    	// iniView runs.
    	InputMethodManager imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
    	//隐藏软键盘
    	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	private void iniView()
	{		
		// Binds etFrndID1 to etFrndID30 to etID1 to etID30 in order. The index here is the index
		// used by check(), findView and the submit string.
		etID1=(EditText)findViewById(R.id.etFrndID1);
		etID2=(EditText)findViewById(R.id.etFrndID2);
		etID3=(EditText)findViewById(R.id.etFrndID3);
		etID4=(EditText)findViewById(R.id.etFrndID4);
		etID5=(EditText)findViewById(R.id.etFrndID5);
		etID6=(EditText)findViewById(R.id.etFrndID6);
		etID7=(EditText)findViewById(R.id.etFrndID7);
		etID8=(EditText)findViewById(R.id.etFrndID8);
		etID9=(EditText)findViewById(R.id.etFrndID9);
		etID10=(EditText)findViewById(R.id.etFrndID10);
		etID11=(EditText)findViewById(R.id.etFrndID11);
		etID12=(EditText)findViewById(R.id.etFrndID12);
		etID13=(EditText)findViewById(R.id.etFrndID13);
		etID14=(EditText)findViewById(R.id.etFrndID14);
		etID15=(EditText)findViewById(R.id.etFrndID15);
		etID16=(EditText)findViewById(R.id.etFrndID16);
		etID17=(EditText)findViewById(R.id.etFrndID17);
		etID18=(EditText)findViewById(R.id.etFrndID18);
		etID19=(EditText)findViewById(R.id.etFrndID19);
		etID20=(EditText)findViewById(R.id.etFrndID20);
		etID21=(EditText)findViewById(R.id.etFrndID21);
		etID22=(EditText)findViewById(R.id.etFrndID22);
		etID23=(EditText)findViewById(R.id.etFrndID23);
		etID24=(EditText)findViewById(R.id.etFrndID24);
		etID25=(EditText)findViewById(R.id.etFrndID25);
		etID26=(EditText)findViewById(R.id.etFrndID26);
		etID27=(EditText)findViewById(R.id.etFrndID27);
		etID28=(EditText)findViewById(R.id.etFrndID28);
		etID29=(EditText)findViewById(R.id.etFrndID29);
		etID30=(EditText)findViewById(R.id.etFrndID30);
		// Bound here so onCreate can attach registOCL after iniView returns.
		btnReg=(Button)findViewById(R.id.btnReg);
		// Hides the soft keyboard using etID1's window token, called once the views are bound.
		closeSoftkey(instance, etID1);
	}

	private void findView()
	{
		// Copies orgID1 to orgID30 into the fields in the same order iniView bound them, so field
		// n shows entry n-1 of the split reply.
		etID1.setText(orgID1); 
		etID2.setText(orgID2); 
		etID3.setText(orgID3); 
		etID4.setText(orgID4); 
		etID5.setText(orgID5); 
		etID6.setText(orgID6); 
		etID7.setText(orgID7); 
		etID8.setText(orgID8);
		etID9.setText(orgID9);
		etID10.setText(orgID10);
		etID11.setText(orgID11);
		etID12.setText(orgID12);
		etID13.setText(orgID13);
		etID14.setText(orgID14);
		etID15.setText(orgID15);
		etID16.setText(orgID16);
		etID17.setText(orgID17);
		etID18.setText(orgID18);
		etID19.setText(orgID19);
		etID20.setText(orgID20);
		etID21.setText(orgID21);
		etID22.setText(orgID22);
		etID23.setText(orgID23);
		etID24.setText(orgID24);
		etID25.setText(orgID25);
		etID26.setText(orgID26);
		etID27.setText(orgID27);
		etID28.setText(orgID28);
		etID29.setText(orgID29);
		etID30.setText(orgID30);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{//=================处理返回键======================================================
	
		// Stays false for keys other than back, so the system handles those keys as usual.
		boolean flag = false;
    	// getRepeatCount() is never negative, so every back key event, repeated or not, takes this
    	// branch.
    	if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() >= 0)  
    	{
    		// Clears the shared flag that the click listener sets to true when it submits.
    		MyStaticVar.inputting_outputting=false;
    		// Closes the screen directly instead of passing the key on to the default handler.
    		finish();
            flag = true;  
        } 
        return flag;  
	}
	
	@Override  
	protected void onDestroy()
	{
		// onDestroy then releases the receiver that onCreate registered, so each creation pairs
		// one register with one unregister.
		super.onDestroy();
		// Needs the same broadcastReceiver object that onCreate registered.
		unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * A non-static inner class, so onClick can call check() and read the fields, myid and start of
	 * the enclosing activity.
	 */
	@SuppressLint("DefaultLocale") class registOCL implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			// Nothing is sent, and no dialog is shown, unless all 30 fields pass check().
			if(check()) 
			{
				// A new dialog replaces the one in pd. onReceive dismisses whichever dialog pd
				// holds when the reply arrives.
				pd = new ProgressDialog(MemberFreeUpgradeActivity.this);		       
				pd.setMessage("请稍候...");
				pd.show();
				// Set to true before the request is sent. onKeyDown sets it back to false.
				MyStaticVar.inputting_outputting=true;
				
				// Builds 32 values joined by "!Q": myid, the 30 fields in order, then start. With
				// myid "u7", only field 1 set to "ab" and start "2", the string is "u7", "!Qab",
				// 29 empty "!Q" entries, and "!Q2".
				String newdata = myid+"!Q"+etID1.getText().toString()+"!Q"+etID2.getText().toString()+"!Q"+etID3.getText().toString();
				newdata += "!Q"+etID4.getText().toString()+"!Q"+etID5.getText().toString()+"!Q"+etID6.getText().toString();
				newdata += "!Q"+etID7.getText().toString()+"!Q"+etID8.getText().toString()+"!Q"+etID9.getText().toString();
				newdata += "!Q"+etID10.getText().toString()+"!Q"+etID11.getText().toString()+"!Q"+etID12.getText().toString();
				newdata += "!Q"+etID13.getText().toString()+"!Q"+etID14.getText().toString()+"!Q"+etID15.getText().toString();
				newdata += "!Q"+etID16.getText().toString()+"!Q"+etID17.getText().toString()+"!Q"+etID18.getText().toString();
				newdata += "!Q"+etID19.getText().toString()+"!Q"+etID20.getText().toString()+"!Q"+etID21.getText().toString();
				newdata += "!Q"+etID22.getText().toString()+"!Q"+etID23.getText().toString()+"!Q"+etID24.getText().toString();
				newdata += "!Q"+etID25.getText().toString()+"!Q"+etID26.getText().toString()+"!Q"+etID27.getText().toString();
				newdata += "!Q"+etID28.getText().toString()+"!Q"+etID29.getText().toString()+"!Q"+etID30.getText().toString();
				// start is the 32nd value, after the 30 account fields.
				newdata += "!Q"+start;
				
				// isEdit makes onReceive open the display screen after the reply.
				isEdit = true;
				// newdata is appended without URL encoding. check() limits the 30 account values
				// to letters and digits, so they add no characters that would need escaping.
				httpurl = "http://"+MyStaticVar.IP+"/js/ha_memfreeedit.php?MyData="+newdata;
				// Sent only after isEdit and httpurl are both set, so onReceive treats this reply
				// as a submit reply.
				sendHttpurl();
            }
		}
	}
}
