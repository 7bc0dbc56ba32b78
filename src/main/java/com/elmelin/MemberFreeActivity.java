/*
 * Shows the user's photo placed on a progress bar image at a height chosen by the "startGD" grade,
 * with a continue button that opens MemberFreeUpgradeActivity and passes the same grade on.
 * findView sizes the photo and button from screen size, density and SDK level. It loads the photo
 * from the sd-card path when the file exists, or otherwise from an asset named by the user's icon
 * path. The back key only finishes the activity.
 */
package com.elmelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MemberFreeActivity extends Activity
{
	private ImageView btnContinue,photo,mark;
	/**
	 * Static reference set to the current activity in onCreate before findView, which uses it to
	 * reach the assets for the fallback icon.
	 */
	private static MemberFreeActivity instance=null;
	private FindImage fm=new FindImage();
	private String photo_file;
	private File fl;
	private String start="1";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.memberfree);
        
        // Used both for the layout in findView and as the "startGD" extra forwarded by the
        // continue button.
        start=getIntent().getStringExtra("startGD");
        
        SimpleDateFormat DFormat=new SimpleDateFormat("HH-mm-ss",Locale.CHINESE);
		Date d=new Date();
		MyStaticVar.MyOperation+="MemberFree_"+DFormat.format(d)+"_";
		
		instance=MemberFreeActivity.this;

		findView();
		
		btnContinue.setOnClickListener(new android.view.View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MemberFreeActivity.this,MemberFreeUpgradeActivity.class);
				intent.putExtra("startGD", start);
				MemberFreeActivity.this.startActivity(intent);		
			}
		});
	}
	

	private void findView()
	{
		double n = MyStaticVar.screenWidthpx*MyStaticVar.screenHeightpx/480/728;
		photo = (ImageView)findViewById(R.id.photo1);
		mark = (ImageView)findViewById(R.id.mark);
		btnContinue = (ImageView)findViewById(R.id.contin);
		// Every dot in the joined path is removed, including any in PHOTO_SDCARDPATH, so a photo
		// path "a/b.jpg" becomes "a/bjpg"; the existence check below uses this altered name.
		photo_file=MyStaticVar.PHOTO_SDCARDPATH+MyStaticSession.myUser.getUserphotopath();
		photo_file=photo_file.replace(".", "");
		fl=new File(photo_file);
		// Below Ice Cream Sandwich the photo keeps these fixed 43x47 pixel sizes with weight 1.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(43, 47, 1);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
			{
				// On KitKat and later the factor is fixed at 1.3, so a density of 2 gives 135 by
				// 104 pixels. Between the two versions, the screen-area factor n is used instead.
				lp.height = (int) (52*MyStaticVar.screendensity*1.3);//头像高度
				lp.width = (int) (40*MyStaticVar.screendensity*1.3);//头像宽度
			}else
			{
				lp.height = (int) (52*MyStaticVar.screendensity*n);//头像高度
				lp.width = (int) (40*MyStaticVar.screendensity*n);//头像宽度
			}
			
		}
		
		int t =0;
		// Higher grades put the photo higher on the bar and swap the bar image. With a 1280-pixel
		// height, "1" gives a top of 832 and "3" gives 524. An unknown grade leaves the top at 0
		// and the layout's bar image in place.
		if(start.equals("1"))
		{
			t = (int) (MyStaticVar.screenHeightpx*0.65);//头像top距离上面的距离
		}else if(start.equals("2"))
		{
			t = (int) (MyStaticVar.screenHeightpx*0.53);//头像top距离上面的距离
			mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar2));
		}else if(start.equals("3"))
			{
				t = (int) (MyStaticVar.screenHeightpx*0.41);//头像top距离上面的距离
				mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar3));
			}else if(start.equals("4"))
				{
					t = (int) (MyStaticVar.screenHeightpx*0.29);//头像top距离上面的距离
					mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar4));
				}else if(start.equals("5"))
					{
						t = (int) (MyStaticVar.screenHeightpx*0.14);//头像top距离上面的距离
						mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar5));
					}
		// The left margin scales with width from a 480-pixel base: 720 pixels gives 21.
		int l = (int) (14*MyStaticVar.screenWidthpx/480);//头像left距离左边的距离
		lp.setMargins(l, t , 0, 0);
		photo.setLayoutParams(lp);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// t is reused here as the continue button's left margin; for example, density 2 and
			// width 720 give 510 on Ice Cream Sandwich and later.
			t = (int) (170*MyStaticVar.screendensity*MyStaticVar.screenWidthpx/480);//继续按钮left距离左边的距离
		}else
			t = (int) (210*MyStaticVar.screendensity*MyStaticVar.screenWidthpx/480);//继续按钮left距离左边的距离
		int h = (int) (16*MyStaticVar.screendensity*MyStaticVar.screenHeightpx/728);//继续按钮top距离上面的距离
		lp2.height = (int) (65*MyStaticVar.screendensity*MyStaticVar.screenWidthpx/480);//继续按钮高度
		// The weight is set equal to the button height, for example 195 for density 2 and width
		// 720.
		lp2.weight = lp2.height;
		lp2.setMargins(t, h, 0, 0);
		btnContinue.setLayoutParams(lp2);
		
		Bitmap bm;
		if (!MyStaticSession.myUser.getUserphotopath().equals("") && fl.exists())//如果指定文件存在
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
	        // The sample size depends on file size in KB: 120 or more decodes at 1/5 per side, 11
	        // to 119 at 1/2, and under 11 at full size. A 50 KB file therefore gets 2.
	        opts.inSampleSize = 5;
	        if((fl.length()/1024)<120)
	        	opts.inSampleSize = 2;
	        if((fl.length()/1024)<11)
	        	opts.inSampleSize = 1;
			bm = BitmapFactory.decodeFile(photo_file,opts);
			bm = fm.getRoundedCornerBitmap(bm,2);
			photo.setImageBitmap(bm);
		}else
		{	try
			{
				 // Used when the user's photo path is empty or the file is missing; any exception,
				 // such as a missing asset, is printed, and the photo view keeps its layout image.
				 bm = BitmapFactory.decodeStream(instance.getResources().getAssets().open(MyStaticSession.myUser.getIconPath()));
				 bm = fm.getRoundedCornerBitmap(bm,2);
				photo.setImageBitmap(bm);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() >= 0)
		{
			finish();
			return true;
		}
		else 
		return false;

	}
	   @Override
	    protected void onResume()
	    {
	            super.onResume();
	    }

	    @Override
	    protected void onRestart()
	    {
	            super.onRestart();
	    }

	    @Override
	    protected void onPause()
	    {
	            super.onPause();
	    }

	    @Override
	    protected void onStop()
	    {
	            super.onStop();
	    }

	    @Override
	    protected void onDestroy()
	    {
	            super.onDestroy();
	    }
}
