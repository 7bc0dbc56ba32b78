/*
 * Shows the signed-in user's own home page: a header that switches between two display styles, and
 * four profile sections (personal data, secondary data, bank and income figures, and marriage
 * conditions) read from MyStaticSession.myUser. onResume fills all four sections through initData,
 * initSecond, initBank and initMarryData, but only while the act field is -1 or 1; each click that
 * opens an editor sets act to 1 so the page is rebuilt on return. The header button and the
 * marriage section open MarryConditionActivity with request 11. On result 1 the profile is checked
 * for completeness, and either a dialog sends the user to an editor or AddhahafriendActivity
 * starts with request 10. Its result 0 turns the returned extras into a User2 that is added to the
 * friend list, while results 1 to 3 are passed on as broadcasts.
 */
package com.elmelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import entity.User2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The act field works as a refresh flag: -1 before the first resume, 1 after any action that may
 * change the profile, and 0 once onResume has redrawn the page. Any new editor launch must set act
 * to 1 first, or the page keeps its old values when the user comes back.
 */
public class MyHomePageActivity extends Activity 
{
	/**
	 * Set by initData to the photo-directory prefix plus the user's photo path, with every '.'
	 * then removed; this is the file initData decodes for the large photo.
	 */
	private static String upload_file ="";
	/**
	 * Copied from MyStaticSession.myUser in onCreate and shown as the account value in initData.
	 */
	private static String id = "";
	/**
	 * -1 means never filled, 1 means refresh on the next onResume, and 0 means up to date. Only
	 * onResume resets it to 0.
	 */
	private int act = -1;
	private FindImage fm = new FindImage();
	
	/**
	 * tv1 is the clickable style toggle. Its current text decides which style a click switches to.
	 * tv2 is the header title, which shows grade and activity only in the simple style.
	 */
	private TextView tv1, tv2;
	private LinearLayout dataLayout;
	private LinearLayout dataLayout2;
	private LinearLayout dataLayout3;
	private LinearLayout dataLayout4;
	private RelativeLayout rlTop;
	/**
	 * Holds the User2 built from the most recent request-10 result that had result code 0. The
	 * same object is added to both static friend lists.
	 */
	private User2 newUser2;
	private File fl;
	/**
	 * Set in onCreate and used by onActivityResult and the two dialog listener classes to build
	 * intents and dialogs. If it is read before onCreate runs, it is still null.
	 */
	private static MyHomePageActivity instance = null;
	/**
	 * Static handle on the header button. Its click listener is attached in onCreate.
	 */
	private static ImageButton muenbutton;
	
    /**
     * Broadcast actions for other home tabs. Each receiver reads its own extra key, such as
     * data_myfriendlist or data_netparty, so the key in each putExtra below has to match what that
     * tab expects.
     */
    private static final String action_home_myfriendlist = "com.elmelin.action_home_myfriendlist";
    private static final String action_home_near = "com.elmelin.action_home_near";
    private static final String action_home_matchmaker = "com.elmelin.action_home_matchmaker";
    private static final String action_home_netparty = "com.elmelin.action_home_netparty";
    /**
     * Shared broadcast action. The style toggle sends it with extra data set to "style".
     */
    private static final String action = "com.elmelin.action";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myhomepage);
        
		muenbutton = (ImageButton) findViewById(R.id.addfriend1);
        rlTop = (RelativeLayout)findViewById(R.id.rl_1);
        
        tv1 = (TextView)findViewById(R.id.style1);
        tv2 = (TextView)findViewById(R.id.hatitle1);
        // Picks the header to match the current style flags. The simple style is used when either
        // simple or young is set, and it shows the grade and activity values in a blue title.
        // Otherwise the plain title and the other background are used.
        if(MyStaticVar.simple || MyStaticVar.young)
        {
        	rlTop.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.line));
        	tv1.setText("标准界面");
        	tv2.setText("我的主页(" + MyStaticSession.myUser.getGrade() + "级)" + " A" + MyStaticSession.myUser.getactivity());
        	tv2.setTextColor(0xFF189EC4);
        }
        else
        {
        	rlTop.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.friendact_top_bg));
        	tv1.setText("简约界面");
        	tv2.setText("我的主页");
        	tv2.setTextColor(0xFF233B88);
        }
        
	    // MyStaticSession.myUser must already be loaded here, because onCreate and every init
	    // method dereference it without a null check.
	    id = MyStaticSession.myUser.getId();
	    instance = this;		
		// Appends a marker such as "MyHomePage_14-05-09_" to the shared MyStaticVar.MyOperation
		// trail, so each creation of this screen adds one more entry.
		SimpleDateFormat  DFormat = new SimpleDateFormat("HH-mm-ss", Locale.CHINESE);
		Date d = new Date();
		MyStaticVar.MyOperation += "MyHomePage_"+DFormat.format(d)+"_";
        
        // Toggles the display style, updates the header in place, stores the choice as a marker
        // file and broadcasts the change to the other tabs.
        tv1.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				// Clears young on every toggle, so from now on only MyStaticVar.simple decides the
				// header style.
				MyStaticVar.young = false;
				File filedir = new File(Environment.
						getExternalStorageDirectory()+"/"+"Honey");
		    	// Creates the Honey directory on external storage if it is missing, so the marker
		    	// file can be created inside it.
		    	if (!filedir.exists()) 
		    	{
		    		filedir.mkdirs();
		    	}
		    	File file1 = new File(filedir+"/"+"simple");
		    	
		    	// The branch follows the label text, not MyStaticVar.simple. A label naming the
		    	// simple style means the page is currently in the standard style and should switch
		    	// to simple. onCreate keeps the label and the flag in step.
		    	if(tv1.getText().equals("简约界面"))
		    	{	
		    		// Switching to simple creates an empty "simple" file. An IOException is only
		    		// printed, so the flag and header still change even if the file could not be
		    		// written.
		    		if(!file1.exists())
		    		{
		    			try 
		    			{
		    				file1.createNewFile();
		    			} 
		    			catch (IOException e) 
		    			{
		    				e.printStackTrace();
		    			}
		    		}
		    		MyStaticVar.simple = true;
		    		rlTop.setBackgroundDrawable(MyHomePageActivity.this.getResources().getDrawable(R.drawable.line));
		    		tv1.setText("标准界面");
		    		tv2.setText("我的主页(" + MyStaticSession.myUser.getGrade() + "级)" + " A" + MyStaticSession.myUser.getactivity());
		    		tv2.setTextColor(0xFF189EC4);
		    	}
		    	else
		    	{
		    		// Switching back to standard deletes the marker, so the file's presence always
		    		// tracks MyStaticVar.simple after a toggle.
		    		if(file1.exists())
		    			file1.delete();
		    		MyStaticVar.simple = false;
		    		rlTop.setBackgroundDrawable(MyHomePageActivity.this.getResources().getDrawable(R.drawable.friendact_top_bg));
		    		tv1.setText("简约界面");		    		
		    		tv2.setText("我的主页");
		    		tv2.setTextColor(0xFF233B88);

		    	}
		    	// The broadcasts go out after both branches, so every listener is told about the
		    	// change whichever way the style went. The friend-list tab gets "newSearch", and
		    	// the net-party, nearby and matchmaker tabs each get "newStyle".
		    	Intent intent1=new Intent(action);
		    	intent1.putExtra("data", "style");
		    	MyHomePageActivity.this.sendBroadcast(intent1);  
		    	
				Intent intent = new Intent(action_home_myfriendlist);
				intent.putExtra("data_myfriendlist", "newSearch");
				sendBroadcast(intent);
				
				Intent intet2 = new Intent(action_home_netparty);
				intet2.putExtra("data_netparty", "newStyle");
				sendBroadcast(intet2);
				
				Intent intet3 = new Intent(action_home_near);
				intet3.putExtra("data_nearfriend", "newStyle");
				sendBroadcast(intet3);
				
				Intent intet4 = new Intent(action_home_matchmaker);
				intet4.putExtra("data_matchmaker", "newStyle");
				sendBroadcast(intet4);
			}
		});
        
        // Opens the marriage-condition screen with request 11, exactly as a tap on the marriage
        // section does, so both paths end up in the same completeness check in onActivityResult.
        muenbutton.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				// When MyStaticVar.net_type is 4 or more, the tap does nothing at all, including
				// not setting act.
				if(MyStaticVar.net_type<4)
				{
					// Setting act to 1 makes the page refresh on return, because
					// MarryConditionActivity may have changed the stored condition string.
					act = 1;
					Intent intent = new Intent(MyHomePageActivity.this, MarryConditionActivity.class);
					intent.putExtra("user", "");
					intent.putExtra("show", "0");
					intent.putExtra("marrycond", MyStaticSession.myUser.getmarrycond());
					// The extras mark this as the user's own conditions: an empty "user", "show"
					// set to "0", and the current marrycond string to edit.
					startActivityForResult(intent, 11);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() 
	{		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) 
		{
			// Result code 0 has the same value as Activity.RESULT_CANCELED, so this branch expects
			// the child to return every extra read below whenever it finishes with 0.
			if (resultCode == 0) 
			{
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
		    	
				// Integer.parseInt throws NumberFormatException when the extra is missing or not a
				// number. This applies to height, weight, lacs, salary, beauty and matchindex, and
				// if it happens the friend is not added.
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
		        
		        // The user goes into both static lists of MyFriendListActivity before
		        // insertfindinfo runs, so those lists already hold the entry when that method is
		        // called.
		        MyFriendListActivity.myfriend_list.add(newUser2);
		    	MyFriendListActivity.newList.add(newUser2);
		    	
				// Passes the same extras again as raw strings, in a fixed order. The numeric
				// fields arrive here as text, and the argument order must match insertfindinfo's
				// parameter list exactly.
				MyStaticMyFriendList.myFriendListActivity.insertfindinfo
				(data.getStringExtra("id"),data.getStringExtra("name"),
						data.getStringExtra("nickname"),
						data.getStringExtra("sex"),
						data.getStringExtra("bloodtype"),
						data.getStringExtra("iconpath"),
						data.getStringExtra("birthday"),
						data.getStringExtra("marrital"),
						data.getStringExtra("photopath"),
						data.getStringExtra("grade"),
						data.getStringExtra("pykey"),
						data.getStringExtra("height") ,
						data.getStringExtra("weight"),
						data.getStringExtra("country"),
						data.getStringExtra("province"),
						data.getStringExtra("city"), 
						data.getStringExtra("mz"),
				    data.getStringExtra("lacs"), 
				    data.getStringExtra("hobby"),
				    data.getStringExtra("lovesaying"), 
				    data.getStringExtra("degree"), 
				    data.getStringExtra("workindustry"), 
				    data.getStringExtra("workpost"),
				    data.getStringExtra("salary"),
				    data.getStringExtra("voice"),
					data.getStringExtra("jzg1"),
					data.getStringExtra("jzg2"),
					data.getStringExtra("jzg3"),
					data.getStringExtra("jzg4"),
					data.getStringExtra("jtbj"),
					data.getStringExtra("bnrr"),
					data.getStringExtra("beauty"),
					data.getStringExtra("matchindex"),
					data.getStringExtra("phone"),
					data.getStringExtra("ID"),
							
					data.getStringExtra("Zdyd"),
					data.getStringExtra("Zdqd"),
					data.getStringExtra("Liketype"),
					data.getStringExtra("Yfyc"),
					data.getStringExtra("Ydl"),
					data.getStringExtra("Csgj"),
					data.getStringExtra("Cssf"),
					data.getStringExtra("Cscs"),
					data.getStringExtra("Lxjl"),
					
					data.getStringExtra("Ysxg"),
					data.getStringExtra("Zjxy"),
					data.getStringExtra("Xyjghz"),
					data.getStringExtra("Ljhqqd"),
					
					data.getStringExtra("Marrycond"),
					
					data.getStringExtra("Activity"),
					data.getStringExtra("Safety"));
				// Switches the host's tab bar to the first tab once the new friend has been
				// recorded.
				HostActivity.mTabHost.setCurrentTab(0);
			} 
			else if(resultCode == 1)
			{
				// Results 1, 2 and 3 only tell the friend-list tab which kind of new-friend event
				// occurred, as newfriend1, newfriend2 or newfriend3. No user data is copied here.
				Intent intent = new Intent(action_home_myfriendlist);
				intent.putExtra("data_myfriendlist", "newfriend1");
				sendBroadcast(intent);
			}
			else if(resultCode == 2)
			{
				Intent intent = new Intent(action_home_myfriendlist);
				intent.putExtra("data_myfriendlist", "newfriend2");
				sendBroadcast(intent);
			}
			else if(resultCode == 3)
			{
				Intent intent = new Intent(action_home_myfriendlist);
				intent.putExtra("data_myfriendlist", "newfriend3");
				sendBroadcast(intent);
			}
		}
		else if (requestCode == 11) 
		{
			// Only result 1 from the marriage-condition screen moves on to the completeness checks
			// and the search. Other results are dropped.
			if (resultCode == 1) 
			{
				// Basic-data gate. It trips if the photo path, name, living city, born city,
				// phone, ID or overseas-study value is empty, if the living city is the unknown
				// placeholder, or if height or weight is 0.
				if(MyStaticSession.myUser.getUserphotopath().equals("")||
						MyStaticSession.myUser.getName().equals("")||
						MyStaticSession.myUser.getheight()==0||MyStaticSession.myUser.getweight()==0||
						MyStaticSession.myUser.getlivingCity().equals("")
						||MyStaticSession.myUser.getlivingCity().equals("未知")
						||MyStaticSession.myUser.getbornCity().equals("")||
						MyStaticSession.myUser.getphone().equals("")||
						MyStaticSession.myUser.getID().equals("")||
						MyStaticSession.myUser.getoverseasStudy().equals(""))
				{
					String message = "";
					// The extra sentence about uploading a photo is added only when the photo path
					// is empty. The fixed text is then wrapped around it, so a missing photo gives
					// the same dialog with one more clause.
					if(MyStaticSession.myUser.getUserphotopath().equals(""))
					{
						message += "尤其缺少照片(请长按哈哈脸上传自己的照片，会被审核)，";
					}
					
					message = "您的基本资料不全，"+message+"请补全后，才能聊天和匹配，一小时内补齐资料（包括：上传自己的照片）可以获得每月200条免费信息额度，如：上传非本人照片将通不过审核，并扣除每月150条免费信息额度，其他的错误信息也会造成免费信息额度扣减。免费信息额度扣完后，只有付费加入会员才能聊天和匹配，会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。  齐全准确的资料是 对自己和相亲对象负责，祝您早日相亲成功！";
					
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	                builder.setTitle("请补齐基本资料");
					// The dialog cannot be cancelled, so the positive button is the only way to
					// close it. That button always opens the matching editor.
					builder.setCancelable(false);
	                builder.setMessage(message);
	                // instance.new is used because addBasicdata is an inner class. The listener
	                // opens EditDataActivity with "add" set to "1".
	                builder.setPositiveButton("马上补充", instance.new addBasicdata());
	                builder.create().show();
	                // Returning here stops the secondary check and the search from running while
	                // the basic data is incomplete.
	                return;
				}
				
				// Secondary-data gate. It runs only after the basic data has passed, and any empty
				// field among those listed here shows the secondary-data dialog instead of
				// starting the search.
				if(MyStaticSession.myUser.gethobby().equals("")||
						MyStaticSession.myUser.getlovesaying().equals("")||
						MyStaticSession.myUser.getdegree().equals("")||
						MyStaticSession.myUser.getworkindustry().equals("")||
						MyStaticSession.myUser.getworkpost().equals("")||
						MyStaticSession.myUser.getvoice().equals("")||
						MyStaticSession.myUser.getjzg1().equals("")||
						MyStaticSession.myUser.getjzg2().equals("")||
						MyStaticSession.myUser.getjzg3().equals("")||
						MyStaticSession.myUser.getjzg4().equals("")||
						MyStaticSession.myUser.getjtbj().equals("")||
						MyStaticSession.myUser.getbnrr().equals("")||
						MyStaticSession.myUser.getmaxadv().equals("")||
						MyStaticSession.myUser.getmaxdisadv().equals("")||
						MyStaticSession.myUser.getliketype().equals("")||
						MyStaticSession.myUser.getydl().equals(""))
		        {
					String message = "您的辅助资料不全，请补全后，才能聊天和匹配，一小时内补齐基本资料和辅助资料可以获得每月200条免费信息额度，如：乱输入错误信息会造成免费信息额度扣减，每条错误信息扣减5条-20条免费信息额度，免费信息额度扣完后，只有付费加入会员才能聊天和匹配。会员费最低每月仅5元。活跃且有效回复率高的用户可获得奖励每月100-1000条免费信息额度。 齐全准确的资料是 对自己和相亲对象负责，祝您早日相亲成功！";
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	                builder.setTitle("请补齐辅助资料");
					builder.setCancelable(false);
	                builder.setMessage(message);
	                builder.setPositiveButton("马上补充", instance.new addSeconddata());
	                builder.create().show();
	                return;
	            }
				else
				{
					Intent intent = new Intent(instance,AddhahafriendActivity.class);
					intent.putExtra("search", "101");
					// With both gates passed, the search opens with "search" set to "101" and
					// request 10. Its result comes back to the request-10 branch above, which
					// records the chosen friend.
					instance.startActivityForResult(intent, 10);
				}
			}
		}
	}
	
	/**
	 * Fills the personal-data section: click handler, rounded icon, sized photo or placeholder,
	 * text sizes, and the values read from the session user.
	 */
	private void initData() 
	{
		dataLayout = (LinearLayout) findViewById(R.id.personalData);
		// Scales the screen area against a 480 by 728 pixel reference. For a 1080 by 1920 screen n
		// is about 5.9, and for a 480 by 800 screen it is about 1.1.
		double n = MyStaticVar.screenWidthpx * MyStaticVar.screenHeightpx / 480/728;
		// The clamp keeps the pre-4.4 photo size below from shrinking under the 152 by 120 dp
		// base.
		if(n<1.0)
			n = 1.0;
		
		// Text size steps with n: 16 when n is at least 2, 14 when n is over 1.5, and 13
		// otherwise. For example, a 720 by 1280 screen gives n of about 2.6 and size 16.
		int textSize = 13;
		if(n>=2)
			textSize = 16;
		else if(n>1.5)
			textSize = 14;
		
        // Tapping the section opens EditDataActivity with "add" set to empty. This is unlike the
        // dialog path, which passes "1". act is set to 1 so the new values show on return.
        dataLayout.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				act = 1;
				Intent intent = new Intent(MyHomePageActivity.this, EditDataActivity.class);
				intent.putExtra("add", "");
				intent.putExtra("user", MyStaticSession.myUser);
				startActivity(intent);
			}
		});
        ImageView y_image = (ImageView) findViewById(R.id.y_icon);
        try 
        {
			// The icon path is read as an asset name. Any failure to open or decode it is only
			// printed, and the icon view is left unchanged.
			Bitmap icon = BitmapFactory.decodeStream(getResources().
					getAssets().open(MyStaticSession.myUser.getIconPath()));
			icon = fm.getRoundedCornerBitmap(icon,9);
			y_image.setImageBitmap(icon);
		} 
        catch (Exception e1) 
        {	
			e1.printStackTrace();
		}    
        ImageView y_photo = (ImageView) findViewById(R.id.y_photo);
        
        // upload_file and fl are rebuilt on every refresh, so a new photo path picked up from the
        // session takes effect on the next resume.
        upload_file = MyStaticVar.PHOTO_SDCARDPATH+MyStaticSession.myUser.getUserphotopath();
        // replace removes every '.' in the whole string, prefix included. The file looked up and
        // decoded below is therefore this dot-free path.
        upload_file = upload_file.replace(".","");
        fl = new File(upload_file);
        // The real photo is shown only when the stored path is non-empty and the dot-free file
        // exists. Otherwise a fixed 100 by 80 pixel placeholder is used.
        if(!MyStaticSession.myUser.getUserphotopath().equals("")&&fl.exists())
        {
        	BitmapFactory.Options  opts = new BitmapFactory.Options();
        	// Picks the downsampling factor from the file size in kilobytes. An 8 KB file decodes
        	// at full size, an 80 KB file at a factor of 2, and a 500 KB file at a factor of 5.
        	// Larger photos are decoded smaller, which keeps the bitmap's memory low.
        	opts.inSampleSize = 5; 
        	if(fl.length()/1024<120)
	        	opts.inSampleSize = 2;
        	if(fl.length()/1024<11)
	        	opts.inSampleSize = 1;
	        // The view's layout size is set before decoding. The bitmap then fills a box whose
	        // size depends only on density, and on pre-4.4 devices also on n, not on the decoded
	        // pixel count.
	        ViewGroup.LayoutParams  para=y_photo.getLayoutParams();
	        
	        // Android 4.4 (KitKat) and later take this branch.
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	        {
		        // At density 2 this gives a 395 by 312 pixel box. The 1.3 factor replaces the
		        // screen-area factor n used on older versions.
		        para.height=(int)(152*MyStaticVar.screendensity*1.3);
		        para.width=(int)(120*MyStaticVar.screendensity*1.3);
	        }
	        else
	        {
	        	// With n clamped to at least 1, at density 1.5 the box is at least 228 by 180
	        	// pixels and grows with screen area. For example, n of 2 gives 456 by 360.
	        	para.height=(int)(152*MyStaticVar.screendensity*n);
		        para.width=(int)(120*MyStaticVar.screendensity*n);
	        }
	        y_photo.setLayoutParams(para);
        	// opts carries the sample size chosen above. The result is rounded by fm before
        	// display.
        	Bitmap bm = BitmapFactory.decodeFile(upload_file, opts);
	        
	        bm = fm.getRoundedCornerBitmap(bm,9);
	        y_photo.setImageBitmap(bm);
        }
        else
        {        	
        	// Placeholder case. The size is in raw pixels, not scaled by density, and the drawable
        	// is set as the background, not as the image.
        	ViewGroup.LayoutParams  para=y_photo.getLayoutParams();
	        para.height=100;
	        para.width=80;
	        y_photo.setLayoutParams(para);
        	y_photo.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tab_find_frd_normal));
        }
        
        TextView x_icon = (TextView) findViewById(R.id.x_icon);
        TextView x_photo = (TextView) findViewById(R.id.x_photo);
        TextView x_account = (TextView) findViewById(R.id.x_account);
        TextView y_account = (TextView) findViewById(R.id.y_account);
        TextView x_nickname = (TextView) findViewById(R.id.x_nickname);
        TextView y_nickname = (TextView) findViewById(R.id.y_nickname);
        TextView x_name = (TextView) findViewById(R.id.x_name);
        TextView y_name = (TextView) findViewById(R.id.y_name);
        TextView x_birthday = (TextView) findViewById(R.id.x_birthday);
        TextView y_birthday = (TextView) findViewById(R.id.y_birthday);
        TextView x_sex = (TextView) findViewById(R.id.x_sex);
        TextView y_sex = (TextView) findViewById(R.id.y_sex);
        TextView x_marry = (TextView) findViewById(R.id.x_marry);
        TextView y_marry = (TextView) findViewById(R.id.y_marry);
        TextView x_blood = (TextView) findViewById(R.id.x_blood);
        TextView y_blood = (TextView) findViewById(R.id.y_blood);
        TextView star = (TextView) findViewById(R.id.star);
        TextView pet = (TextView) findViewById(R.id.pet);
        
        LinearLayout l_phoneid = (LinearLayout) findViewById(R.id.l_phoneID);
        // The phone-ID row is always made visible here, so it appears whenever this section is
        // built.
        l_phoneid.setVisibility(View.VISIBLE);
        TextView x_phoneid = (TextView) findViewById(R.id.x_phoneID);
        TextView y_phoneid = (TextView) findViewById(R.id.y_phoneID);
        
        TextView x_height = (TextView) findViewById(R.id.x_height);
        TextView y_height = (TextView) findViewById(R.id.y_height);
        TextView x_weight = (TextView) findViewById(R.id.x_weight);
        TextView y_weight = (TextView) findViewById(R.id.y_weight);
        TextView x_jzgj = (TextView) findViewById(R.id.x_jzgj);
        TextView y_jzgj = (TextView) findViewById(R.id.y_jzgj);
        
        TextView x_jzsf = (TextView) findViewById(R.id.x_jzsf);
        TextView y_jzsf = (TextView) findViewById(R.id.y_jzsf);
        TextView x_jzcs = (TextView) findViewById(R.id.x_jzcs);
        TextView y_jzcs = (TextView) findViewById(R.id.y_jzcs);
        TextView x_yhmz = (TextView) findViewById(R.id.x_yhmz);
        TextView y_yhmz = (TextView) findViewById(R.id.y_yhmz);
        TextView x_lacs = (TextView) findViewById(R.id.x_lacs);
        TextView y_lacs = (TextView) findViewById(R.id.y_lacs);
        TextView x_phone = (TextView) findViewById(R.id.x_phone);
        TextView y_phone = (TextView) findViewById(R.id.y_phone);
        TextView x_id = (TextView) findViewById(R.id.x_id);
        TextView y_id = (TextView) findViewById(R.id.y_id);
        
        TextView x_csgj = (TextView) findViewById(R.id.x_csgj);
        TextView y_csgj = (TextView) findViewById(R.id.y_csgj);
        TextView x_cssf = (TextView) findViewById(R.id.x_cssf);
        TextView y_cssf = (TextView) findViewById(R.id.y_cssf);
        TextView x_cscs = (TextView) findViewById(R.id.x_cscs);
        TextView y_cscs = (TextView) findViewById(R.id.y_cscs);
        
        TextView x_lxjl = (TextView) findViewById(R.id.x_lxjl);
        TextView y_lxjl = (TextView) findViewById(R.id.y_lxjl);

        // Every label (x_) and value (y_) view in the section gets the same size, so the rows stay
        // aligned at any screen size.
        x_icon.setTextSize(textSize);
        x_photo.setTextSize(textSize);
        x_account.setTextSize(textSize);
        y_account.setTextSize(textSize);
        x_nickname.setTextSize(textSize);
        y_nickname.setTextSize(textSize);
        x_name.setTextSize(textSize);
        y_name.setTextSize(textSize);
        x_birthday.setTextSize(textSize);
        y_birthday.setTextSize(textSize);
        x_sex.setTextSize(textSize);
        y_sex.setTextSize(textSize);
        x_marry.setTextSize(textSize);
        y_marry.setTextSize(textSize);
        x_blood.setTextSize(textSize);
        y_blood.setTextSize(textSize);
        x_phoneid.setTextSize(textSize);
        y_phoneid.setTextSize(textSize);
        
        x_height.setTextSize(textSize);
        y_height.setTextSize(textSize);
        x_weight.setTextSize(textSize);
        y_weight.setTextSize(textSize);
        x_jzgj.setTextSize(textSize);
        y_jzgj.setTextSize(textSize);
        
        x_jzsf.setTextSize(textSize);
        y_jzsf.setTextSize(textSize);
        x_jzcs.setTextSize(textSize);
        y_jzcs.setTextSize(textSize);
        x_yhmz.setTextSize(textSize);
        y_yhmz.setTextSize(textSize);
        x_lacs.setTextSize(textSize);
        y_lacs.setTextSize(textSize);
        x_phone.setTextSize(textSize);
        y_phone.setTextSize(textSize);
        x_id.setTextSize(textSize);
        y_id.setTextSize(textSize);
        
        x_csgj.setTextSize(textSize);
        y_csgj.setTextSize(textSize);
        x_cssf.setTextSize(textSize);
        y_cssf.setTextSize(textSize);
        x_cscs.setTextSize(textSize);
        y_cscs.setTextSize(textSize);
        
        x_lxjl.setTextSize(textSize);
        y_lxjl.setTextSize(textSize);

        star.setTextSize(textSize);
        pet.setTextSize(textSize);
		
		// Values come straight from the session user. Numeric getters are turned into text by
		// concatenation with an empty string.
		y_account.setText(id+"");
		y_nickname.setText(MyStaticSession.myUser.getNickname());
		y_name.setText(MyStaticSession.myUser.getName());
		y_birthday.setText(MyStaticSession.myUser.getBirthDay());
		y_sex.setText(MyStaticSession.myUser.getSex());
		y_marry.setText(MyStaticSession.myUser.getMarritalstatus());
		y_blood.setText(MyStaticSession.myUser.getBloodtype());
		star.setText(MyStaticSession.myUser.getstar());
		// The pet value is shown after a fixed prefix character.
		pet.setText("属"+MyStaticSession.myUser.getpet());
		
		y_height.setText(""+MyStaticSession.myUser.getheight());
		y_weight.setText(""+MyStaticSession.myUser.getweight());
		y_jzgj.setText(MyStaticSession.myUser.getlivingCountry());
		y_jzsf.setText(MyStaticSession.myUser.getlivingProvince());
		y_jzcs.setText(MyStaticSession.myUser.getlivingCity());
		y_yhmz.setText(MyStaticSession.myUser.getmz());
		y_lacs.setText(""+MyStaticSession.myUser.getlovetimes());
		y_phone.setText(MyStaticSession.myUser.getphone());
		y_id.setText(MyStaticSession.myUser.getID());
		
		y_csgj.setText(MyStaticSession.myUser.getborncountry());
		y_cssf.setText(MyStaticSession.myUser.getbornProvince());
		y_cscs.setText(MyStaticSession.myUser.getbornCity());		
		y_lxjl.setText(MyStaticSession.myUser.getoverseasStudy());
		
		// The phone ID comes from MyStaticVar, not from the user object.
		y_phoneid.setText(MyStaticVar.phoneID);
	}
	
	/**
	 * Fills the bank and income section. The same screen-area formula as initData picks the text
	 * size, but here n is not clamped, which does not matter because only the size thresholds use
	 * it.
	 */
	private void initBank() 
	{
		dataLayout3 = (LinearLayout) findViewById(R.id.bankData);
        // Opens BankDataActivity and sets act to 1, so the income and bank values are re-read on
        // return.
        dataLayout3.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				act = 1;
				Intent intent = new Intent(MyHomePageActivity.this, BankDataActivity.class);
				startActivity(intent);
			}
		});
        
		double n = MyStaticVar.screenWidthpx * MyStaticVar.screenHeightpx / 480/728;
		int textSize = 13;
		if(n>=2)
			textSize = 16;
		else if(n>1.5)
			textSize = 14;
		
        TextView x_name = (TextView) findViewById(R.id.x_name3);
        TextView y_name = (TextView) findViewById(R.id.y_name3);
        TextView x_bname = (TextView) findViewById(R.id.x_bankname);
        TextView y_bname = (TextView) findViewById(R.id.y_bankname);
        TextView x_bacc = (TextView) findViewById(R.id.x_bankacc);
        TextView y_bacc = (TextView) findViewById(R.id.y_bankacc);
        
        x_name.setTextSize(textSize);
        y_name.setTextSize(textSize);
        x_bname.setTextSize(textSize);
        y_bname.setTextSize(textSize);
        x_bacc.setTextSize(textSize);
        y_bacc.setTextSize(textSize);
        
		y_name.setText(MyStaticSession.myUser.getName());
		y_bname.setText(MyStaticSession.myUser.getbankName());
		y_bacc.setText(MyStaticSession.myUser.getbankAccount());
        
        LinearLayout l_gradein = (LinearLayout) findViewById(R.id.l_gradein);
        l_gradein.setVisibility(View.VISIBLE);
        TextView xgrd_in = (TextView) findViewById(R.id.x_gradein);
        TextView grd_in = (TextView) findViewById(R.id.y_gradein);
        xgrd_in.setTextSize(textSize);
        grd_in.setTextSize(textSize);
        // Each income row is made visible and shows its getter's value followed by the currency
        // suffix. The same pattern repeats for chat, introduction, jy and paid income.
        grd_in.setText(MyStaticSession.myUser.getgradeIncome()+"元");
        
        LinearLayout l_chatin = (LinearLayout) findViewById(R.id.l_chatin);
        l_chatin.setVisibility(View.VISIBLE);
        TextView xcht_in = (TextView) findViewById(R.id.x_chatin);
        TextView cht_in = (TextView) findViewById(R.id.y_chatin);
        xcht_in.setTextSize(textSize);
        cht_in.setTextSize(textSize);
        cht_in.setText(MyStaticSession.myUser.getchatIncome()+"元");
        
        LinearLayout l_introin = (LinearLayout) findViewById(R.id.l_introin);
        l_introin.setVisibility(View.VISIBLE);
        TextView xinr_in = (TextView) findViewById(R.id.x_introin);
        TextView inr_in = (TextView) findViewById(R.id.y_introin);
        xinr_in.setTextSize(textSize);
        inr_in.setTextSize(textSize);
        inr_in.setText(MyStaticSession.myUser.getintroIncome()+"元");
        
        LinearLayout l_jyin = (LinearLayout) findViewById(R.id.l_jyin);
        l_jyin.setVisibility(View.VISIBLE);
        TextView xjy_in = (TextView) findViewById(R.id.x_jyin);
        TextView jy_in = (TextView) findViewById(R.id.y_jyin);
        xjy_in.setTextSize(textSize);
        jy_in.setTextSize(textSize);
        jy_in.setText(MyStaticSession.myUser.getjyIncome()+"元");

        LinearLayout l_payedin = (LinearLayout) findViewById(R.id.l_payedin);
        l_payedin.setVisibility(View.VISIBLE);
        TextView xpay_in = (TextView) findViewById(R.id.x_payedin);
        TextView pay_in = (TextView) findViewById(R.id.y_payedin);
        xpay_in.setTextSize(textSize);
        pay_in.setTextSize(textSize);
        pay_in.setText(MyStaticSession.myUser.getpayed()+"元");
        
        LinearLayout l_unpayed = (LinearLayout) findViewById(R.id.l_unpayed);
        l_unpayed.setVisibility(View.VISIBLE);
        TextView xunpay = (TextView) findViewById(R.id.x_unpayed);
        TextView unpay = (TextView) findViewById(R.id.y_unpayed);
        xunpay.setTextSize(textSize);
        unpay.setTextSize(textSize);
        // The unpaid row is built from the grade, chat, introduction and jy income getters only.
        // getpayed is not part of this expression.
        unpay.setText(MyStaticSession.myUser.getgradeIncome()+MyStaticSession.myUser.getchatIncome()
        		+MyStaticSession.myUser.getintroIncome()+MyStaticSession.myUser.getjyIncome()+"元");
	}
	/**
	 * Fills the marriage-condition section from the user's marrycond string, and wires the section
	 * to the same condition editor that the header button opens.
	 */
	private void initMarryData() 
	{
		dataLayout4 = (LinearLayout) findViewById(R.id.marryData);
        dataLayout4.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				act = 1;
				Intent intent = new Intent(MyHomePageActivity.this, MarryConditionActivity.class);
				intent.putExtra("user", "");
				intent.putExtra("show", "0");
				intent.putExtra("marrycond", MyStaticSession.myUser.getmarrycond());
				// Request 11 sends the result through the same completeness check and search chain
				// as the header button.
				startActivityForResult(intent, 11);
			}
		});
        
		double n = MyStaticVar.screenWidthpx * MyStaticVar.screenHeightpx / 480/728;
		int textSize = 13;
		if(n>=2)
			textSize = 16;
		else if(n>1.5)
			textSize = 14;
		
        TextView x_name = (TextView) findViewById(R.id.x_name4);
        TextView y_name = (TextView) findViewById(R.id.y_name4);
        
        TextView x_hidarling = (TextView) findViewById(R.id.x_hidarling);
        TextView y_hidarling = (TextView) findViewById(R.id.y_hidarling);
        TextView z_hidarling = (TextView) findViewById(R.id.z_hidarling);
        TextView x_beauty = (TextView) findViewById(R.id.x_beauty);
        TextView y_beauty = (TextView) findViewById(R.id.y_beauty);
        TextView z_beauty = (TextView) findViewById(R.id.z_beauty);
        TextView x_dxnl = (TextView) findViewById(R.id.x_dxnl);
        TextView y_dxnl = (TextView) findViewById(R.id.y_dxnl);
        TextView z_dxnl = (TextView) findViewById(R.id.z_dxnl);
        
        
        TextView x_height4 = (TextView) findViewById(R.id.x_height4);
        TextView y_height4 = (TextView) findViewById(R.id.y_height4);
        TextView z_height4 = (TextView) findViewById(R.id.z_height4);
        TextView x_weight4 = (TextView) findViewById(R.id.x_weight4);
        TextView y_weight4 = (TextView) findViewById(R.id.y_weight4);
        TextView z_weight4 = (TextView) findViewById(R.id.z_weight4);
        TextView x_jzgj4 = (TextView) findViewById(R.id.x_jzgj4);
        TextView y_jzgj4 = (TextView) findViewById(R.id.y_jzgj4);
        
        TextView x_jzsf4 = (TextView) findViewById(R.id.x_jzsf4);
        TextView y_jzsf4 = (TextView) findViewById(R.id.y_jzsf4);
        TextView x_jzcs4 = (TextView) findViewById(R.id.x_jzcs4);
        TextView y_jzcs4 = (TextView) findViewById(R.id.y_jzcs4);
        TextView x_dxmz4 = (TextView) findViewById(R.id.x_dxmz4);
        TextView y_dxmz4 = (TextView) findViewById(R.id.y_dxmz4);
        TextView x_lacs4 = (TextView) findViewById(R.id.x_lacs4);
        TextView y_lacs4 = (TextView) findViewById(R.id.y_lacs4);
        TextView z_lacs4 = (TextView) findViewById(R.id.z_lacs4);
        
        
        TextView x_dxxl4 = (TextView) findViewById(R.id.x_dxxl4);
        TextView y_dxxl4 = (TextView) findViewById(R.id.y_dxxl4);
        TextView z_dxxl4 = (TextView) findViewById(R.id.z_dxxl4);
        TextView x_gzyx4 = (TextView) findViewById(R.id.x_gzyx4);
        TextView y_gzyx4 = (TextView) findViewById(R.id.y_gzyx4);
        TextView z_gzyx4 = (TextView) findViewById(R.id.z_gzyx4);
        TextView x_carhouse4 = (TextView) findViewById(R.id.x_carhouse4);
        TextView y_carhouse4 = (TextView) findViewById(R.id.y_carhouse4);
        TextView x_lxjl4 = (TextView) findViewById(R.id.x_lxjl4);
        TextView y_lxjl4 = (TextView) findViewById(R.id.y_lxjl4);
        
        x_name.setTextSize(textSize);
        y_name.setTextSize(textSize);
        
        x_hidarling.setTextSize(textSize);
        y_hidarling.setTextSize(textSize);
        z_hidarling.setTextSize(textSize);
        x_beauty.setTextSize(textSize);
        y_beauty.setTextSize(textSize);
        z_beauty.setTextSize(textSize);
        x_dxnl.setTextSize(textSize);
        y_dxnl.setTextSize(textSize);
        z_dxnl.setTextSize(textSize);
        
        x_height4.setTextSize(textSize);
        y_height4.setTextSize(textSize);
        z_height4.setTextSize(textSize);
        x_weight4.setTextSize(textSize);
        y_weight4.setTextSize(textSize);
        z_weight4.setTextSize(textSize);
        x_jzgj4.setTextSize(textSize);
        y_jzgj4.setTextSize(textSize);
        
        x_jzsf4.setTextSize(textSize);
        y_jzsf4.setTextSize(textSize);
        x_jzcs4.setTextSize(textSize);
        y_jzcs4.setTextSize(textSize);
        x_dxmz4.setTextSize(textSize);
        y_dxmz4.setTextSize(textSize);
        x_lacs4.setTextSize(textSize);
        y_lacs4.setTextSize(textSize);
        z_lacs4.setTextSize(textSize);
        
        x_dxxl4.setTextSize(textSize);
        y_dxxl4.setTextSize(textSize);
        z_dxxl4.setTextSize(textSize);
        x_gzyx4.setTextSize(textSize);
        y_gzyx4.setTextSize(textSize);
        z_gzyx4.setTextSize(textSize);
        x_carhouse4.setTextSize(textSize);
        y_carhouse4.setTextSize(textSize);
        x_lxjl4.setTextSize(textSize);
        y_lxjl4.setTextSize(textSize);
		
		y_name.setText(MyStaticSession.myUser.getName());
		
		// The conditions are kept as one string whose fields are separated by "!Q". Fields 0 to 13
		// map in order to the value views below.
		String[] sbf1 = MyStaticSession.myUser.getmarrycond().split("!Q");
		// Values are written only when there are exactly 14 parts. String.split drops trailing
		// empty fields, so a string whose last fields are blank gives fewer parts, and every value
		// view then keeps its previous text.
		if(sbf1.length == 14)
		{
			y_hidarling.setText(sbf1[0]);
			y_beauty.setText(sbf1[1]);
			y_dxnl.setText(sbf1[2]);
			y_height4.setText(sbf1[3]);
			y_weight4.setText(sbf1[4]);
			y_jzgj4.setText(sbf1[5]);
			
			y_jzsf4.setText(sbf1[6]);
			y_jzcs4.setText(sbf1[7]);
			y_dxmz4.setText(sbf1[8]);
			y_lacs4.setText(sbf1[9]);
			y_dxxl4.setText(sbf1[10]);
			
			y_gzyx4.setText(sbf1[11]);
			y_carhouse4.setText(sbf1[12]);
			y_lxjl4.setText(sbf1[13]);
		}
	}
	
	@Override
	protected void onResume() 
	{
		// Every return to the page passes here, but the sections are rebuilt only on the first
		// resume or after an action that set act to 1. A plain tab switch back keeps the existing
		// views.
		super.onResume();
		// The order matters for nothing shared except act. Each init method reads the session user
		// on its own and sets its own text size.
		if (act == -1 || act == 1) 
		{
			initData();
			initSecond();
			initBank();
			initMarryData();
			// Cleared after all four sections are rebuilt, so the next resume skips the work
			// unless something sets act to 1 again.
			act = 0;
		}
		
	}
	
	
	/**
	 * Fills the secondary-data section with hobby, degree, work, salary, the jzg1 to jzg4, jtbj
	 * and bnrr fields, and the later personality fields. Its click handler opens
	 * SecondDataActivity for editing.
	 */
	private void initSecond() 
	{
		dataLayout2 = (LinearLayout) findViewById(R.id.secondData);
        // Opens SecondDataActivity with "add" set to empty and sets act to 1 for a refresh on
        // return. The dialog path uses addSeconddata with "add" set to "1".
        dataLayout2.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				act = 1;
				Intent intent = new Intent(MyHomePageActivity.this, SecondDataActivity.class);
				intent.putExtra("add", "");
				intent.putExtra("user", MyStaticSession.myUser);
				startActivity(intent);
			}
		});
        
		double n = MyStaticVar.screenWidthpx * MyStaticVar.screenHeightpx / 480/728;
		int textSize = 13;
		if(n>=2)
			textSize = 16;
		else if(n>1.5)
			textSize = 14;
		
        TextView x_name = (TextView) findViewById(R.id.x_name2);
        TextView y_name = (TextView) findViewById(R.id.y_name2);
        TextView x_hobby = (TextView) findViewById(R.id.x_hobby);
        TextView y_hobby = (TextView) findViewById(R.id.y_hobby);
        TextView x_lovesaying = (TextView) findViewById(R.id.x_lovesaying);
        TextView y_lovesaying = (TextView) findViewById(R.id.y_lovesaying);
        TextView x_degree = (TextView) findViewById(R.id.x_degree);
        TextView y_degree = (TextView) findViewById(R.id.y_degree);
        TextView x_gzhy = (TextView) findViewById(R.id.x_gzhy);
        TextView y_gzhy = (TextView) findViewById(R.id.y_gzhy);
        TextView x_gzgw = (TextView) findViewById(R.id.x_gzgw);
        TextView y_gzgw = (TextView) findViewById(R.id.y_gzgw);
        TextView x_gzyx = (TextView) findViewById(R.id.x_gzyx);
        TextView y_gzyx = (TextView) findViewById(R.id.y_gzyx);
        TextView x_carhouse = (TextView) findViewById(R.id.x_carhouse);
        TextView y_carhouse = (TextView) findViewById(R.id.y_carhouse);
        TextView x_yhsx = (TextView) findViewById(R.id.x_yhsx);
        TextView x_jzg1 = (TextView) findViewById(R.id.x_jzg1);
        TextView y_jzg1 = (TextView) findViewById(R.id.y_jzg1);
        TextView x_jzg2 = (TextView) findViewById(R.id.x_jzg2);
        TextView y_jzg2 = (TextView) findViewById(R.id.y_jzg2);
        TextView x_jzg3 = (TextView) findViewById(R.id.x_jzg3);
        TextView y_jzg3 = (TextView) findViewById(R.id.y_jzg3);
        TextView x_jzg4 = (TextView) findViewById(R.id.x_jzg4);
        TextView y_jzg4 = (TextView) findViewById(R.id.y_jzg4);
        TextView x_jtbj = (TextView) findViewById(R.id.x_jtbj);
        TextView y_jtbj = (TextView) findViewById(R.id.y_jtbj);
        TextView x_bnrr = (TextView) findViewById(R.id.x_bnrr);
        TextView y_bnrr = (TextView) findViewById(R.id.y_bnrr);
        
        TextView x_maxadv = (TextView) findViewById(R.id.x_maxadv);
        TextView y_maxadv = (TextView) findViewById(R.id.y_maxadv);
        TextView x_maxdisadv = (TextView) findViewById(R.id.x_maxdisadv);
        TextView y_maxdisadv = (TextView) findViewById(R.id.y_maxdisadv);
        TextView x_liketype = (TextView) findViewById(R.id.x_liketype);
        TextView y_liketype = (TextView) findViewById(R.id.y_liketype);
        TextView x_ydl = (TextView) findViewById(R.id.x_ydl);
        TextView y_ydl = (TextView) findViewById(R.id.y_ydl);
        
        TextView x_ysxg = (TextView) findViewById(R.id.x_ysxg);
        TextView y_ysxg = (TextView) findViewById(R.id.y_ysxg);
        TextView x_zjxy = (TextView) findViewById(R.id.x_zjxy);
        TextView y_zjxy = (TextView) findViewById(R.id.y_zjxy);
        TextView x_xyjghz = (TextView) findViewById(R.id.x_xyjghz);
        TextView y_xyjghz = (TextView) findViewById(R.id.y_xyjghz);
        TextView x_ljhqqd = (TextView) findViewById(R.id.x_ljhqqd);
        TextView y_ljhqqd = (TextView) findViewById(R.id.y_ljhqqd);
        
        x_name.setTextSize(textSize);
        y_name.setTextSize(textSize);
        x_hobby.setTextSize(textSize);
        y_hobby.setTextSize(textSize);
        x_lovesaying.setTextSize(textSize);
        y_lovesaying.setTextSize(textSize);
        x_degree.setTextSize(textSize);
        y_degree.setTextSize(textSize);
        x_gzhy.setTextSize(textSize);
        y_gzhy.setTextSize(textSize);
        x_gzgw.setTextSize(textSize);
        y_gzgw.setTextSize(textSize);
        x_gzyx.setTextSize(textSize);
        y_gzyx.setTextSize(textSize);
        x_carhouse.setTextSize(textSize);
        y_carhouse.setTextSize(textSize);
        x_yhsx.setTextSize(textSize);
        x_jzg1.setTextSize(textSize);
        y_jzg1.setTextSize(textSize);
        x_jzg2.setTextSize(textSize);
        y_jzg2.setTextSize(textSize);
        x_jzg3.setTextSize(textSize);
        y_jzg3.setTextSize(textSize);
        x_jzg4.setTextSize(textSize);
        y_jzg4.setTextSize(textSize);
        x_jtbj.setTextSize(textSize);
        y_jtbj.setTextSize(textSize);
        x_bnrr.setTextSize(textSize);
        y_bnrr.setTextSize(textSize);
        
        x_maxadv.setTextSize(textSize);
        y_maxadv.setTextSize(textSize);
        x_maxdisadv.setTextSize(textSize);
        y_maxdisadv.setTextSize(textSize);
        x_liketype.setTextSize(textSize);
        y_liketype.setTextSize(textSize);
        x_ydl.setTextSize(textSize);
        y_ydl.setTextSize(textSize);
        
        x_ysxg.setTextSize(textSize);
        y_ysxg.setTextSize(textSize);
        x_zjxy.setTextSize(textSize);
        y_zjxy.setTextSize(textSize);
        x_xyjghz.setTextSize(textSize);
        y_xyjghz.setTextSize(textSize);
        x_ljhqqd.setTextSize(textSize);
        y_ljhqqd.setTextSize(textSize);
        
		// With no real name, the first row is relabelled with the nickname label and shows the
		// nickname instead.
		if(MyStaticSession.myUser.getName().equals("")||
				MyStaticSession.myUser.getName().equals(null))
		{
			x_name.setText("昵称：");
			y_name.setText(MyStaticSession.myUser.getNickname());
		}
		else
			y_name.setText(MyStaticSession.myUser.getName());
		
		y_hobby.setText(MyStaticSession.myUser.gethobby());
        y_lovesaying.setText(MyStaticSession.myUser.getlovesaying());
		y_degree.setText(MyStaticSession.myUser.getdegree());
		y_gzhy.setText(MyStaticSession.myUser.getworkindustry());
		y_gzgw.setText(MyStaticSession.myUser.getworkpost());
		// Salary is numeric, so it is turned into text by concatenation, the same way height and
		// weight are in initData.
		y_gzyx.setText(""+MyStaticSession.myUser.getsalary());
		y_carhouse.setText(MyStaticSession.myUser.getcarhouse());
		y_jzg1.setText(MyStaticSession.myUser.getjzg1());
		y_jzg2.setText(MyStaticSession.myUser.getjzg2());
		y_jzg3.setText(MyStaticSession.myUser.getjzg3());
		y_jzg4.setText(MyStaticSession.myUser.getjzg4());
		y_jtbj.setText(MyStaticSession.myUser.getjtbj());
		y_bnrr.setText(MyStaticSession.myUser.getbnrr());
		y_maxadv.setText(MyStaticSession.myUser.getmaxadv());
		
		y_maxdisadv.setText(MyStaticSession.myUser.getmaxdisadv());
		y_liketype.setText(MyStaticSession.myUser.getliketype());
		y_ydl.setText(MyStaticSession.myUser.getydl());
		
		y_ysxg.setText(MyStaticSession.myUser.getysxg());
		y_zjxy.setText(MyStaticSession.myUser.getzjxy());
		y_xyjghz.setText(MyStaticSession.myUser.getxyjghz());
		y_ljhqqd.setText(MyStaticSession.myUser.getljhqqd());
	}
	
	/**
	 * Positive-button handler of the basic-data dialog. It opens EditDataActivity in "add" mode
	 * "1" with the session user attached.
	 */
	class addBasicdata  implements android.content.DialogInterface.OnClickListener 
	{
		public void onClick(DialogInterface arg0, int arg1) 
		{
			Intent intent = new Intent(instance, EditDataActivity.class);
			intent.putExtra("add", "1");
			intent.putExtra("user", MyStaticSession.myUser);
			// act is set before the launch, so the profile page refreshes once the user finishes
			// editing and returns.
			act = 1;
			instance.startActivity(intent);
		}
	}
	
	/**
	 * Positive-button handler of the secondary-data dialog. It follows the same pattern as
	 * addBasicdata but opens SecondDataActivity.
	 */
	class addSeconddata  implements android.content.DialogInterface.OnClickListener 
	{
	    public void onClick(DialogInterface arg0, int arg1) 
	    {
	    	Intent intent = new Intent(instance, SecondDataActivity.class);
	    	intent.putExtra("add", "1");
	    	intent.putExtra("user", MyStaticSession.myUser);
	    	// Setting act to 1 makes onResume redraw all four sections. The next pass through the
	    	// marriage-condition screen then finds the newly filled fields.
	    	act = 1;
			instance.startActivity(intent);
	    }
	}	
}
