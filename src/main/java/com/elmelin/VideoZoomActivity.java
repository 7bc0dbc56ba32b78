/*
 * Plays the clip at the "videoName" path in a loop on a SurfaceView and shows its size in KB with
 * a seconds counter; tapping the view toggles pause. surfaceCreated builds the player, resizes the
 * view by the clip's data rate, and starts a one-second Timer. The Timer's task posts to a static
 * Handler only while playing, so the counter freezes during pause. surfaceDestroyed and onDestroy
 * release the player and cancel the timer.
 */
package com.elmelin;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoZoomActivity extends Activity implements SurfaceHolder.Callback{
	private String video_name = "";

	private MediaPlayer player;
	private SurfaceHolder surfaceHolder;
	boolean isRunning = false;
	private SurfaceView surface;

	private static int second = 0;
	private static int dura = 0;

	private static Timer timer;
	private static TimerTask timerTask;
	private static TextView file_size; 

	private static String sizeText;
	private File videoFile;

 
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videozoom);
		video_name = this.getIntent().getStringExtra("videoName"); 
 		second = 0;
		file_size = (TextView) this.findViewById(R.id.filesize);
		 videoFile = new File(video_name);
		// Integer division: a 1536000-byte file shows 1500 KB.
		sizeText = videoFile.length()/1024 +" KB";

		surface = (SurfaceView) this.findViewById(R.id.video_zoom);
			ViewGroup.LayoutParams lp = surface.getLayoutParams();
        lp.width = 240;
        lp.height = 320;surface.setLayoutParams(lp);

	MyStaticVar.inputting_outputting = false;

		surfaceHolder = surface.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	
		surface.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v) 
			{
				if (isRunning){
					player.pause(); isRunning = false;}
				else{  
					player.start();
					isRunning = true;	
				}
			}	
		});
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {	}

	public void surfaceCreated(SurfaceHolder holder) {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDisplay(surfaceHolder);
		 
			try
			{
					player.setDataSource(video_name);
					player.setLooping(true);
					player.prepare();
				// Example: 20500 ms gives 21 and an exact 20000 ms also gives 21; the +1 keeps
				// dura above 0 for the divisions below.
				dura = player.getDuration()/1000+1;
				file_size.setText(sizeText+"      0"+'"'+"/"+dura+'"');
/*按码率调整显示尺寸*/
				if( videoFile.length()/1024/dura > 300 ){
					ViewGroup.LayoutParams lp = surface.getLayoutParams();
       				lp.width = (int)( MyStaticVar.screenWidthpx*0.59);
        			lp.height = (int)(lp.width*1.3334);
					   if( lp.width <330){
						lp.width = 330;lp.height = 440;
					}
					if(lp.width > MyStaticVar.screenWidthpx){
						lp.width = 315;lp.height = 420;
					}
					surface.setLayoutParams(lp); 
				}else if( videoFile.length()/1024/dura > 150 ){
					ViewGroup.LayoutParams lp = surface.getLayoutParams();
       				lp.width = 330;
        			lp.height = 440;
					if(lp.width > MyStaticVar.screenWidthpx){
						lp.width = 315;lp.height = 420;
					}
					surface.setLayoutParams(lp);
				}
				player.start();
				isRunning = true;

			//启动计时器
				timerTask = new TimerTask() {  
					public void run() {   
						Message msg = new Message();  
						msg.what = 0;
						// Messages are only sent while playing, so pausing freezes the counter.
						if(isRunning){
							handler.sendMessage(msg);
						}
					}  
				}; 
				timer = new Timer();
				timer.schedule(timerTask, 1000, 1000);

			}catch(Exception e)
			{
				e.printStackTrace();
				// a clip that can't be played: said, and the screen closes
				Toast.makeText(this, "视频无法播放", Toast.LENGTH_LONG).show();
				finish();
			}
	}

	// the surface comes back with a new player and timer (surfaceCreated)
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(player != null)
			player.release();
		player = null;
		if(timer != null)
			timer.cancel();
	}	
  	  
 	 static Handler handler = new Handler()  
     {  
		public void handleMessage(Message msg)  
		{  
			// Wraps to 1 after dura so the counter restarts along with the looping clip.
			if(second == dura){
				second = 1;
			}else{
			++second;
			}
			file_size.setText(sizeText+"      "+second+'"'+"/"+dura+'"');
		 }  
	 };  

	
	protected void onDestroy(){
		super.onDestroy();
		// player is already null here if surfaceDestroyed ran first.
		if(player != null){
			if(player.isPlaying())
				player.stop();
			player.release();
		}
		if(timer != null)
			timer.cancel();
		if(timerTask != null)
			timerTask.cancel();
	}
}
