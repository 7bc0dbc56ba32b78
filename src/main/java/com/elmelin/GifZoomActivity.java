package com.elmelin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import cyteTec.GifOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GifZoomActivity extends Activity {
	
	private TextView myGifname;
    private int margin=(int)(10.0f*MyStaticVar.screendensity);	
   

        @Override
        public void onCreate(Bundle savedInstanceState) {
          
          super.onCreate(savedInstanceState);
          setContentView(R.layout.gifzoom);
          String gif_name =getIntent().getStringExtra("gifName");
          File file1=new File(gif_name);  
          Toast toast1;
          toast1 = Toast.makeText(this,file1.length()/1024+" KB",Toast.LENGTH_LONG);
          toast1.setGravity(Gravity.BOTTOM, 0, (int)(14.4*MyStaticVar.screendensity));
          toast1.show(); 
            myGifname =(TextView)findViewById(R.id.gif_filename);
            MyStaticVar.inputting_outputting=false;
           
            showGif(this, gif_name, 0, myGifname, MyStaticVar.screenWidthpx-margin, MyStaticVar.screenHeightpx-margin);
        }
    
    public static void showGif(Context context, String picName, int picID, final TextView tv, int width1, int height1) {
    	
    	if (MyStaticVar.totalGif==71)	  
    	   return; //达到上限时不再显示gif图 
    	  
       MyStaticVar.totalGif++;
    	final SpannableString ss = new SpannableString(picName);
			
      final AnimationDrawable mFace =new AnimationDrawable();

      int mFrame = 0;
      BitmapDrawable bd;    
      GifOpenHelper gHelper = new GifOpenHelper();
             try {       	   
          	  if (picID==0) {
          	    InputStream Is = new FileInputStream(picName);          	  
          	      gHelper.read(Is);
          	      bd = new BitmapDrawable(gHelper.getImage());
          	      try {
  					                  Is.close(); 
  				                      } catch (IOException e) {
  					                    e.printStackTrace();
  				                       }
           	      }           	    
          	else {
          		gHelper.read(context.getResources().openRawResource(picID));
      	         bd = new BitmapDrawable(gHelper.getImage());
      	         }
      	       
      	      mFace.addFrame(bd, gHelper.getDelay(0));
            	
     		      
      		      for (int i=1;i<gHelper.getFrameCount();i++)
      		      {        	   
      	             mFace.addFrame(new BitmapDrawable(gHelper.nextBitmap()), 
      	         	        gHelper.getDelay(i));       
      	        }
             
               } catch (FileNotFoundException e) {
                  e.printStackTrace();
                  return;
                     }    
             int mWidthHeight = 0;
             if (height1 > 0) {
            	 mWidthHeight = (int)Math.min(width1, bd.getBitmap().getWidth()*1.37);
            	 height1 = (int)Math.min(height1, bd.getBitmap().getHeight()*1.37);
             }
             else {
            	 mWidthHeight = Math.max(bd.getMinimumWidth(), 50);
            	 height1 = Math.max(bd.getMinimumHeight(), 50);
             }
            	mFace.setBounds(0, 0, mWidthHeight,   height1);    	    	
 		mFace.setOneShot(false);		 		
 		ImageSpan span = new ImageSpan(mFace, ImageSpan.ALIGN_BASELINE);
 		ss.setSpan(span, 0, picName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 		tv.post(new Runnable() {
 		        @Override
 		        public void run() {
 		          tv.setText(ss);
 		        }
 		      });
 		      
 		AnimationDrawable tmFace = mFace;
 		int  tmFrame= mFrame;
 		  new Thread(new Runnable() {
  	          AnimationDrawable mface=tmFace;
  	       int mframe= tmFrame;	
  	       @Override
  		      public void run() {
  	      	      	      	
  		        while (MyStaticVar.inputting_outputting ==false) {
  		          mface.selectDrawable(mframe++);
  		          if (mframe==mface.getNumberOfFrames())
  		        	   mframe=0;
  		          tv.postInvalidate();		          
  		          try {   //动画播放速度
  		        	Thread.sleep(150);
  			      }
  		        catch (InterruptedException e) {
  			          e.printStackTrace();
  			           }
   		             }
  		      }
  		    }).start();   	  
     }   
    
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;

		switch (keyCode) {					
			case KeyEvent.KEYCODE_BACK: // 按退出键时
				finish();
				handle = true;
				break;
			}
		return handle;
	}




	
}
