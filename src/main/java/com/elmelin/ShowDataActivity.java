/*
 * Shows a user's profile, read-only, from the user passed in the launching Intent, and fetches
 * that user's photo in the background. onCreate reads the user and fills the fields through
 * findView, which also sets the static saveFileName and MyPhoto. It then builds netUrl and starts
 * DownloadThread, so that order must hold. The thread waits for the shared
 * MyStaticVar.download_webfile flag and refreshes the local photo file when its length differs
 * from the server's. It then signals the static handler, which decodes the file into MyPhoto;
 * horizontal flings on another user's profile open ShowSecondDataActivity.
 */
package com.elmelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

public class ShowDataActivity extends Activity implements GestureDetector.OnGestureListener{
	private GestureDetector detector;
	private User2 friend = null;
	
	 private  String netUrl;
	 /**
	  * Local photo path with every dot removed, set in findView; static so the static handler can
	  * read it.
	  */
	 private static String saveFileName="";
	 
	 private static ImageButton MyPhoto;
	 private static File fl;
	 private boolean photoReady=false;
	 private static FindImage fm= new FindImage();
	 
	 // 下载完成后重新加载头像照片
	 public static Handler handler = new Handler() {
		 @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            // Message 0 is the only one acted on; DownloadThread sends it once the local photo
	            // is current, and the file is decoded again from saveFileName.
	            if (msg.what == 0) {
	            	
	            	fl= new File( saveFileName);
	    			if(fl.exists())
	    			{
	    				BitmapFactory.Options opts=new BitmapFactory.Options();
	    				// Larger files are decoded at lower resolution: 4 by default, 3 below 500
	    				// KB, 2 below 300 KB, 1 below 70 KB. A 400 KB file passes only the first
	    				// test and gets 3; a 50 KB file passes all three and ends at 1.
	    				opts.inSampleSize=4;
	    				if (fl.length()/1024<500) opts.inSampleSize=3;
	    				if (fl.length()/1024<300) opts.inSampleSize=2;
	    				if (fl.length()/1024<70) opts.inSampleSize=1;
	    				
	    				Bitmap bm ;
	    				// With a sample size of 1 the file is decoded without options, at full
	    				// size.
	    				if (opts.inSampleSize==1) bm= BitmapFactory.decodeFile(saveFileName);
	    				else bm=BitmapFactory.decodeFile(saveFileName,opts);
	    				bm=fm.getRoundedCornerBitmap(bm, 9);
	    				MyPhoto.setImageBitmap(bm);
	    			}
	            } 
	    }
	 };
	 
	private EditText useridEditText;
	private EditText etNickname;
	private EditText etName, marrital, birthday;
	private ImageButton imageButton;
	private TextView star,pet;

	private RadioButton et_man, et_woman;
	private EditText height, weight; 
	private EditText country, province, city, mz;
	private EditText lacs, IDno;
	private EditText country2, province2, city2, lxjl;

	private LinearLayout nameLayout;
	boolean imageChanged;
	private String orgIconPath, orgSex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showdata);

		// The user must arrive as a serializable extra named "user", since friend is dereferenced
		// throughout this class.
		friend = (User2) getIntent().getSerializableExtra("user");
		// Also kept in the shared static field so other screens can reach the user being shown.
		MyStaticVar.myFriend=friend;
		
		// 取页面控件
		findView();

		// Appends "ShowData_" and the current time as HH-mm-ss, e.g. "ShowData_14-05-09_", to the
		// running MyOperation trail.
		SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss",Locale.CHINESE);
		Date d=new Date();
		MyStaticVar.MyOperation=MyStaticVar.MyOperation+"ShowData_"+DFormat.format(d)+"_";
		
		// The activity itself is the gesture listener; dispatchTouchEvent feeds it every touch so
		// flings are seen even over child views.
		detector = new GestureDetector(this);
		// The swipe hint appears only for someone else's profile, matching onFling, which ignores
		// swipes on one's own profile.
		if (!friend.getId().equals(MyStaticSession.myUser.getId()))
		Toast.makeText(this, "左右滑屏可以切换详细资料和征婚条件，别切换太多次，避免返回时需要多次按返回键。",Toast.LENGTH_LONG).show();
    	
    	//设置监听事件
    	MyPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Built like saveFileName in findView: every dot in the whole path is removed, so
				// both name the same file.
				String picName = MyStaticVar.PHOTO_SDCARDPATH+friend.getUserphotopath();
				picName=picName.replace(".","");
				File fl=new File(picName);
				
				// photoReady is set only by DownloadThread, once the local copy matches the server length
				// or a download has finished.
				if ((fl.exists())&&(friend.getUserphotopath().length()>1))
				if (photoReady){
					Intent intent = new Intent(ShowDataActivity.this,ImageZoomActivity.class);
					intent.putExtra("photoName", picName);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(ShowDataActivity.this, "正在下载最新照片，请稍候再点击放大！",Toast.LENGTH_LONG).show();
				}
				else	
				{
					// No usable local file, so the message depends on whether this profile is the
					// signed-in user's own.
					if (friend.getId().equals(MyStaticSession.myUser.getId()))	
					{
						Toast.makeText(ShowDataActivity.this, "您本人还未上传照片！", Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(ShowDataActivity.this, "该好友未上传照片！", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
    	
		// The server URL keeps the photo path as stored, dots included, unlike the local file
		// name; it must be set before the thread, which reads it, starts.
		netUrl="http://"+MyStaticVar.IP+"/js/message_picture/photo/"+friend.getUserphotopath();
		
		
		// Started after findView so saveFileName and MyPhoto are set when the thread and the
		// handler use them.
		new DownloadThread().start();
	}

	// 滑屏事件
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees the event first, then normal dispatch continues, so child views still
		// get their touches.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
	// 滑屏事件
	public boolean onDown(MotionEvent e) {
		return false;
	}
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		
        // A fling counts when the finger moved more than 100 pixels left or right; from x=300 to
        // x=150 gives 150 and qualifies, and vertical motion is ignored.
        if (( ( e1.getX() - e2.getX()) > 100) || ((e1.getX() - e2.getX()) < -100)) {
			if (!friend.getId().equals(MyStaticSession.myUser.getId()))
        	{
       	       Intent intent=new Intent(this,ShowSecondDataActivity.class);
    		   intent.putExtra("user", friend);
	    		startActivity(intent); // 打开new的页面
        	}
		}

		// Returns false whether or not a screen was opened.
		return false;
	}
	public void onLongPress(MotionEvent e) {
	}
	public void onShowPress(MotionEvent e) {
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private void findView() {
		
		ImageView titleImage = (ImageView) this.findViewById(R.id.title_showdata);
		// The user's own profile gets its own title image; a valid distance further down replaces
		// the title again.
		if (friend.getId().equals(MyStaticSession.myUser.getId()))
		{
			titleImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mydata_title));
		}
			nameLayout = (LinearLayout) findViewById(R.id.llt_52);
			nameLayout.setVisibility(View.VISIBLE);

		// 获取头像图片按钮
    	MyPhoto=(ImageButton) findViewById(R.id.photo_button);   //取控件
    	
        // Also the file DownloadThread writes to and the handler reloads.
        saveFileName=MyStaticVar.PHOTO_SDCARDPATH+friend.getUserphotopath();
        saveFileName=saveFileName.replace(".","");
        fl = new File(saveFileName);
		// A cached file from an earlier download is shown at once; an empty photo path skips this.
		if ((fl.exists())&&(!friend.getUserphotopath().equals("")))	
	    	{
	    		BitmapFactory.Options opts=new BitmapFactory.Options();
				// Same size-to-sample-size ladder as in the handler.
				opts.inSampleSize=4;
				if (fl.length()/1024<500) opts.inSampleSize=3;
				if (fl.length()/1024<300) opts.inSampleSize=2;
				if (fl.length()/1024<70) opts.inSampleSize=1;
	    		
	    		Bitmap bm ;
	    		if (opts.inSampleSize==1) bm= BitmapFactory.decodeFile(saveFileName);
	    		else bm=BitmapFactory.decodeFile(saveFileName,opts);
	    		bm=fm.getRoundedCornerBitmap(bm, 9);
	    		MyPhoto.setImageBitmap(bm);
	    		
	    	}    	
		// 显示昵称和真实姓名
		etNickname = (EditText) findViewById(R.id.etNickname);
		etNickname.setText(friend.getNickname());
		etName = (EditText) findViewById(R.id.etName);
		etName.setText(friend.getName());
		marrital = (EditText) findViewById(R.id.marrital);
		marrital.setText(friend.getMarritalstatus());

		et_man = (RadioButton) findViewById(R.id.man);
		et_woman = (RadioButton) findViewById(R.id.woman);
		orgSex = friend.getSex();
		// Any value other than "男" checks the woman button.
		if (orgSex.equals("男"))
			et_man.setChecked(true);
		else
			et_woman.setChecked(true);

		// 无条件显示用户编号
		useridEditText = (EditText) findViewById(R.id.userid);
		useridEditText.setText(friend.getId());
		useridEditText.setKeyListener(null);//设置为不可编辑
		useridEditText.setTextColor(Color.GRAY);
		
		// 获取控件实例对象
		birthday =  (EditText) findViewById(R.id.yhsr);
		birthday.setText(friend.getBirthDay());
		// 显示用户头像
		imageButton = (ImageButton) findViewById(R.id.image_button);
		orgIconPath = friend.getIconPath();
		// The icon path names an asset; if it cannot be opened or decoded, the trace is printed
		// and the button keeps its layout image.
		try {
			Bitmap icon = BitmapFactory.decodeStream(this.getResources()
					.getAssets().open(orgIconPath));
			imageButton.setImageBitmap(icon);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 显示星座
			String bloodType=friend.getBloodtype();
			star = (TextView) findViewById(R.id.star);
			// Zodiac sign and the pet line are filled only when the pet value is non-empty;
			// otherwise only the blood type is shown.
			if (!friend.getpet().equals(""))
			{
				star.setText(friend.getstar()+"  血型:"+bloodType);
				pet = (TextView) findViewById(R.id.pet);
				pet.setText("属"+friend.getpet());
			}
			else
				star.setText("  血型:"+bloodType);

		height = (EditText) findViewById(R.id.yhsgSpinner);
		height.setText(friend.getheight()+"");
		weight = (EditText) findViewById(R.id.yhtzSpinner);
		weight.setText(friend.getweight()+"");
		country = (EditText) findViewById(R.id.jzgjSpinner);
		country.setText(friend.getlivingCountry());
		province = (EditText) findViewById(R.id.jzsfSpinner);
		province.setText(friend.getlivingProvince());
		city = (EditText) findViewById(R.id.jzcsSpinner);
		city.setText(friend.getlivingCity());
		mz = (EditText) findViewById(R.id.yhmzspinner);
		mz.setText(friend.getmz());
		
		lacs = (EditText) findViewById(R.id.lacsSpinner);
		lacs.setText(""+friend.getlovetimes());

		IDno = (EditText) findViewById(R.id.etID);
		IDno.setText(friend.getID());
		
		country2 = (EditText) findViewById(R.id.csgjSpinner);
		country2.setText(friend.getborncountry());
		province2 = (EditText) findViewById(R.id.cssfSpinner);
		province2.setText(friend.getbornProvince());
		city2 = (EditText) findViewById(R.id.cscsSpinner);
		city2.setText(friend.getbornCity());
		lxjl = (EditText) findViewById(R.id.lxjlSpinner);
		lxjl.setText(friend.getoverseasStudy());
		
		if (friend.getDistance()>0) //大于0表示有效
		{
			titleImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.wy_title));
			LinearLayout lx = (LinearLayout) findViewById(R.id.llt_17);
			lx.setVisibility(View.VISIBLE);
			EditText y_dist = (EditText) findViewById(R.id.dist);
			// Distances from 1000 up are shown in kilometers, smaller ones in meters, both to one
			// decimal via round.
			if ( friend.getDistance()>=1000)
			{
				y_dist.setText(round(friend.getDistance()/1000)+" 公里");
			}
			else
			{
				y_dist.setText(round(friend.getDistance())+" 米");
			}
		}
		
	}
	private double round(double value)
	{
		// Keeps one decimal: 2.37 becomes 23.7, rounds to 24, then 2.4.
		return (double) Math.round(value*10) / 10;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;

		// Back finishes this screen and consumes the key; other keys are reported unhandled
		// without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() >= 0) {
			finish();
			returnValue = true;
			
		} else {
			returnValue = false;
		}

		return returnValue;
	}
	 
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class DownloadThread extends Thread{
		 public void run() {
			 // Polls every 10 ms until the shared flag is true, then takes it by clearing it, so
			 // other code honoring the flag waits until this download ends.
			 while (MyStaticVar.download_webfile==false) // 忙的时候等待
					MyStaticVar.wait_miliseconds(10);
				if (MyStaticVar.download_webfile)
				{
					MyStaticVar.download_webfile=false;
					
					File fl;
					fl=new File(saveFileName);
					long flen=0;
					// A missing local file counts as length 0, so any nonzero server length
					// triggers a download.
					if (fl.exists()) flen=fl.length();
					
					try {
						URL url = new URL(netUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						
						// getContentLength returns -1 when the server sends no length, which never
						// matches and forces a fresh download.
						int filesize=conn.getContentLength();
						if (filesize==flen)  //如果文件长度一样的，
						{
							conn.disconnect();
							photoReady=true;
						}
						else
						{
							InputStream in = conn.getInputStream();
							FileOutputStream fos = new FileOutputStream(fl);
							// Copied in 256 KB chunks; photoReady is set only when the stream
							// reports its end.
							byte[] buf = new byte[1024*256]; 
							conn.connect();
							int count=0;
							
								// For responses of 400 and up the loop is skipped and photoReady
								// stays false, so the handler is not signaled.
								if (conn.getResponseCode()<400)   // 图像链接返回错误信息时不下载
								while ((count<=100)&(in!=null)) {
								     int numRead = in.read(buf);  
								     if (numRead <=0) {
								    	photoReady=true;
								        break;  //文件获取完毕
							        } 
									 else {
										 fos.write(buf, 0, numRead);
									 }
								} // end of while
						conn.disconnect();
						fos.close();
						in.close();
						}
						
					    if (photoReady)
						{
							// Asks the handler to reload the photo from saveFileName.
							handler.sendEmptyMessage(0);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				    // Releases the shared flag, also after an IOException, so waiting downloads
				    // can go on.
				    MyStaticVar.download_webfile=true;
                 } // end of if (MyStaticVar.download_webfile)	
		 } //end of run()
    }
}
