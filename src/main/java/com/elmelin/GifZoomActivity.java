/*
 * Shows a GIF full-screen as an animated span in a TextView: onCreate reads a file path from the
 * "gifName" extra, toasts its size, clears MyStaticVar.inputting_outputting and hands off to
 * showGif. showGif decodes every frame with GifOpenHelper into an AnimationDrawable, attaches it
 * as an ImageSpan, and starts a thread that steps the frames until that shared flag turns true.
 * MyStaticVar.totalGif counts showGif calls and decides whether a new animation is started at all.
 */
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
    /**
     * Ten density-independent units in pixels, taken off both screen dimensions to bound the drawn
     * size; for example a density of 3.0 gives 30 px.
     */
    private int margin=(int)(10.0f*MyStaticVar.screendensity);	
   

        @Override
        public void onCreate(Bundle savedInstanceState) {
          
          super.onCreate(savedInstanceState);
          setContentView(R.layout.gifzoom);
          String gif_name =getIntent().getStringExtra("gifName");
          File file=new File(gif_name);  
          // Integer division reports whole kilobytes: 2560 bytes shows as "2 KB", and a path with
          // no file has length 0 and shows "0 KB".
          Toast toast = Toast.makeText(this,file.length()/1024+" KB",Toast.LENGTH_LONG);
          toast.setGravity(Gravity.BOTTOM, 0, (int)(14.4*MyStaticVar.screendensity));
          toast.show(); 
            myGifname =(TextView)findViewById(R.id.gif_filename);
            // The frame loop started in showGif runs only while this flag is false, so it must be
            // cleared before the call or the new thread exits at once.
            MyStaticVar.inputting_outputting=false;
           
            showGif(this, gif_name, 0, myGifname, MyStaticVar.screenWidthpx-margin, MyStaticVar.screenHeightpx-margin);
        }
    
    /**
     * picID 0 means picName is a file path to read; any other value is a raw resource id, and
     * picName is then only the span text. A positive height scales within the bounds given,
     * otherwise the frame's own size is used.
     */
    public static void showGif(Context context, String picName, int picID, final TextView tv, int width, int height) {
    	
    	// IAPListener forces this same value while its background request runs, so the check both
    	// caps the count and suspends new animations.
    	if (MyStaticVar.totalGif==71)	  
    	   return; //达到上限时不再显示gif图 
    	  
       MyStaticVar.totalGif++;
    	final SpannableString ss = new SpannableString(picName);
			
      final AnimationDrawable face =new AnimationDrawable();

      BitmapDrawable firstFrame;    
      GifOpenHelper gHelper = new GifOpenHelper();
             try {       	   
          	  if (picID==0) {
          	    // If the path has no file the stream constructor throws and the method returns
          	    // from the catch below, with totalGif already incremented.
          	    InputStream in = new FileInputStream(picName);          	  
          	      gHelper.read(in);
          	      firstFrame = new BitmapDrawable(gHelper.getImage());
          	      try {
  					                  in.close(); 
  				                      } catch (IOException e) {
  					                    e.printStackTrace();
  				                       }
           	      }           	    
          	else {
          		gHelper.read(context.getResources().openRawResource(picID));
      	         firstFrame = new BitmapDrawable(gHelper.getImage());
      	         }
      	       
      	      // Frame 0 comes from getImage and later frames from successive nextBitmap calls, so
      	      // the loop must run in index order to pair each bitmap with getDelay(i).
      	      face.addFrame(firstFrame, gHelper.getDelay(0));
            	
     		      
      		      for (int i=1;i<gHelper.getFrameCount();i++)
      		      {        	   
      	             face.addFrame(new BitmapDrawable(gHelper.nextBitmap()), 
      	         	        gHelper.getDelay(i));       
      	        }
             
               } catch (FileNotFoundException e) {
                  e.printStackTrace();
                  return;
                     }    
             int faceWidth = 0;
             if (height > 0) {
            	 // Scales to 1.37 times the bitmap but never past the bounds given: a 200x100 GIF
            	 // with bounds 1070x1900 gets 274x137, while a 1000x800 one gets 1070x1096.
            	 faceWidth = (int)Math.min(width, firstFrame.getBitmap().getWidth()*1.37);
            	 height = (int)Math.min(height, firstFrame.getBitmap().getHeight()*1.37);
             }
             else {
            	 // The width argument is not used in this branch; each side is at least 50 px.
            	 faceWidth = Math.max(firstFrame.getMinimumWidth(), 50);
            	 height = Math.max(firstFrame.getMinimumHeight(), 50);
             }
            	face.setBounds(0, 0, faceWidth,   height);    	    	
 		face.setOneShot(false);		 		
 		ImageSpan span = new ImageSpan(face, ImageSpan.ALIGN_BASELINE);
 		// The span covers the whole name text, so the text is drawn as the image rather than shown
 		// as characters.
 		ss.setSpan(span, 0, picName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
 		// setText is posted so it runs on the view's UI thread even when showGif is called from
 		// another thread.
 		tv.post(new Runnable() {
 		        @Override
 		        public void run() {
 		          tv.setText(ss);
 		        }
 		      });
 		      
 		  // Each call starts its own frame stepper; it redraws through postInvalidate, which may
 		  // be called off the UI thread, and wraps frame back to 0 after the last index.
 		  new Thread(new Runnable() {
  	       int frame = 0;
  	       @Override
  		      public void run() {
  	      	      	      	
  		        while (MyStaticVar.inputting_outputting ==false) {
  		          face.selectDrawable(frame++);
  		          if (frame==face.getNumberOfFrames())
  		        	   frame=0;
  		          tv.postInvalidate();		          
  		          try {   //动画播放速度
  		        	// Every frame is held a fixed 150 ms, so the per-frame delays added to the
  		        	// drawable are not used by this loop; an interrupt only cuts one sleep short.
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
			// Only the back key is consumed; any other key returns false without reaching the
			// superclass.
			case KeyEvent.KEYCODE_BACK: // 按退出键时
				finish();
				handle = true;
				break;
			}
		return handle;
	}




	
}
