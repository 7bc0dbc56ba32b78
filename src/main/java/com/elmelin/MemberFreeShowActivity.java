/*
 * Shows the user's membership after an upgrade: the grade from the "GD" extra is stored on the
 * session user, then the photo, name and per-grade quotas are filled in. The photo is sized by SDK
 * level and screen density, and is loaded from the dot-stripped sd-card path or, failing that,
 * from an asset named by the icon path. For grades "2" to "5" the shared MyStaticVar.infornum
 * message quota is raised to at least that tier's minimum before it is displayed. The back key
 * clears MyStaticVar.inputting_outputting before finishing.
 */
package com.elmelin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MemberFreeShowActivity extends Activity
{
	private TextView etID1,etID2,etID3,etID4,myname,mygrade;
	private ImageView titleImage;
	private FindImage fm=new FindImage();
	private String photo_file;
	/**
	 * Static, so the last grade shown stays after the activity is gone; onCreate sets it before
	 * iniView reads it.
	 */
	private static String Grade;
	private File fl;
	private static MemberFreeShowActivity instance=null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        
        setContentView(R.layout.showupgrademem);

        Grade=getIntent().getStringExtra("GD");
        
        // The session user's grade is updated as soon as the screen opens, before anything is
        // displayed.
        MyStaticSession.myUser.setGrade(Grade);
        
        instance=MemberFreeShowActivity.this;
        
        iniView();
  
		SimpleDateFormat DFormat=new SimpleDateFormat("HH-mm-ss",Locale.CHINESE);
		Date d=new Date();

		MyStaticVar.MyOperation+="MemberFreeShow_"+DFormat.format(d)+"_";
    }
	
    private void iniView() {

			etID1=(TextView)findViewById(R.id.etFrndID1);
			etID2=(TextView)findViewById(R.id.etFrndID2);
			etID3=(TextView)findViewById(R.id.etFrndID3);
			etID4=(TextView)findViewById(R.id.etFrndID4);
			titleImage=(ImageView)findViewById(R.id.title_regist);
			
			photo_file=MyStaticVar.PHOTO_SDCARDPATH+MyStaticSession.myUser.getUserphotopath();
			// As in MemberFreeActivity, all dots are removed from the whole path, so "a/b.jpg" is
			// checked as "a/bjpg".
			photo_file=photo_file.replace(".", "");
			fl=new File(photo_file);
			
			double n = MyStaticVar.screenWidthpx*MyStaticVar.screenHeightpx/480/728;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
				ViewGroup.LayoutParams para;
				para=titleImage.getLayoutParams();
				// On KitKat and later a density of 2 gives 395 by 312 pixels. Between Ice Cream
				// Sandwich and KitKat the screen-area factor n is used, and older versions keep
				// the layout size.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
				{
					para.height = (int)(152*MyStaticVar.screendensity*1.3);
					para.width = (int)(120*MyStaticVar.screendensity*1.3);
				}else
				{
					para.height = (int)(152*MyStaticVar.screendensity*n);
					para.width = (int)(120*MyStaticVar.screendensity*n);
				}
				
				titleImage.setLayoutParams(para);
			}
			
			Bitmap bm;
			if (!MyStaticSession.myUser.getUserphotopath().equals("") && fl.exists())//如果指定文件存在
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
		        // The sample size steps down with file size: 120 KB or more gives 1/5, 11 to 119
		        // KB gives 1/2, and under 11 KB gives full size.
		        opts.inSampleSize = 5;
		        if((fl.length()/1024)<120)
		        	opts.inSampleSize = 2;
		        if((fl.length()/1024)<11)
		        	opts.inSampleSize = 1;
				bm = BitmapFactory.decodeFile(photo_file,opts);
				bm = fm.getRoundedCornerBitmap(bm,2);
				titleImage.setImageBitmap(bm);
			}else
			{	try
				{
					bm = BitmapFactory.decodeStream(instance.getResources().getAssets().open(MyStaticSession.myUser.getIconPath()));
					bm = fm.getRoundedCornerBitmap(bm,2);
					titleImage.setImageBitmap(bm);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			myname=(TextView)findViewById(R.id.myname);
			mygrade=(TextView)findViewById(R.id.mygrade);
			
			myname.setText(MyStaticSession.myUser.getName());
			
			etID2.setText("未来一月信息额度            每次相亲推荐数");
			etID4.setText("好友数上限                      拥有表情数");
			
			// Each grade sets the quota line, the friend and emoticon limits, and the level label.
			// The quota is only ever raised: with infornum 700, grade "3" makes it 900 while grade
			// "2" leaves 700. Grade "1" shows infornum unchanged, and any other grade leaves these
			// three texts as laid out.
			if(Grade.equals("1"))
			{
				etID1.setText(MyStaticVar.infornum+"                          5");
				etID3.setText("63                        100");
				mygrade.setText("LV1   起点用户");
			}else if(Grade.equals("2"))
				{
					MyStaticVar.infornum = Math.max(500, MyStaticVar.infornum);
					etID1.setText(MyStaticVar.infornum+"                         10");
					etID3.setText("100                       110");
					mygrade.setText("LV2   普通永久会员");
				}else if(Grade.equals("3"))
					{
						MyStaticVar.infornum = Math.max(900, MyStaticVar.infornum);
						etID1.setText(MyStaticVar.infornum+"                       50");
						etID3.setText("150                       120");
						mygrade.setText("LV3   中级永久会员");
					}else if(Grade.equals("4"))
						{
							MyStaticVar.infornum = Math.max(1200, MyStaticVar.infornum);
							etID1.setText(MyStaticVar.infornum+"                      100");
							etID3.setText("200                       140");
							mygrade.setText("LV4   高级永久会员");
						}else if(Grade.equals("5"))
							{
								MyStaticVar.infornum = Math.max(3000, MyStaticVar.infornum);
								etID1.setText(MyStaticVar.infornum+"                      300");
								etID3.setText("500                       150");
								mygrade.setText("LV5   钻石永久会员");
									
			}
		}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() >= 0)
		{
			// The shared flag is cleared only on the back key; other ways of closing this screen
			// leave it as it was.
			MyStaticVar.inputting_outputting = false;
			finish();
			return true;
		}
		else 
		return false;
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
