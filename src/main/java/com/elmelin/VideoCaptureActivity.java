/*
 * Records a clip from a device camera into the file path given by the "videoName" intent extra. It
 * returns result 1 after Stop, or result 0 after Back, which also deletes the file. Surface
 * callbacks open the camera and start its preview, and Start hands the unlocked camera to a
 * MediaRecorder bounded by time and size limits. Start also launches a 25 ms Timer that posts to a
 * static Handler, which counts seconds and clicks Stop once the limit is reached. onInfo forces
 * that same path by pushing the second counter past the limit. Camera, counters, timer and two
 * views are static fields, shared by every instance of the activity.
 */
package com.elmelin;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCaptureActivity extends Activity implements SurfaceHolder.Callback,MediaRecorder.OnInfoListener {
	
	private static Camera camera = null;
	private SurfaceHolder msurfaceHolder;
	private SurfaceView msurface;
	
	private MediaRecorder mRecorder = null;
	/**
	 * Whole seconds recorded; the Handler compares it with max_sec, and onInfo sets it to
	 * max_sec+1 to end recording through the Handler.
	 */
	private static int second = 0;  
	private static int max_sec = 42;
	private static TextView timeText;
	private static Timer timer; 
	private static TimerTask timerTask;
	/**
	 * Index passed to Camera.open; the reverse button toggles it between 0 and 1, and the stop,
	 * back and surface-destroyed paths set it back to 0.
	 */
	private static int cameraID = 0;
	/**
	 * Shared loop index; surfaceChanged reads it after its size search to choose the preview size.
	 */
	private static int i  = 0;

	private static Button buttonStop;
	private Button buttonReverse;
    private Button buttonStart;
	/**
	 * Count of 25 ms timer ticks since the last whole second; 40 of them make one second.
	 */
	private static int ticks = 0;
	private String video_name;
	private static int cam_quantity = 2;
	private List<Camera.Size> sizes;
	/**
	 * Size limit in megabytes, turned into bytes in startRecord.
	 */
	private double max_size = 5;

	 /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videocapture);
		video_name = getIntent().getStringExtra("videoName");
		msurface = (SurfaceView) this.findViewById(R.id.video_capture);
		ViewGroup.LayoutParams lp = msurface.getLayoutParams();
        lp.width = 240;
        lp.height = 320;
        msurface.setLayoutParams(lp);

		msurfaceHolder = msurface.getHolder();
		msurfaceHolder.addCallback(this);
		msurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mRecorder = new MediaRecorder();

		buttonReverse = (Button) findViewById(R.id.reverse_Camera);
		buttonStart = (Button) findViewById(R.id.startVideo);
		buttonStop =(Button) findViewById(R.id.stopVideo);
		timeText = (TextView) findViewById(R.id.myTime);
		
		/*检查摄像头数量*/
		cam_quantity = Camera.getNumberOfCameras();
		// With one camera there is nothing to switch to, so the reverse button is hidden.
		if(cam_quantity == 1){buttonReverse.setVisibility(View.GONE);}
		
		max_sec = 42;
		// When MyStaticVar.net_type is above 1 both limits shrink: 21 seconds and 0.8 MB instead
		// of 42 seconds and 5 MB.
		if(MyStaticVar.net_type > 1){
			max_sec = 21;max_size = 0.8;
		}
		timeText.setText("0\"/"+max_sec+"\"");

		buttonReverse.setOnClickListener(new  View.OnClickListener(){
				public void onClick(View v) {
				
					if( camera != null){
							// A Camera object is opened for one index, so switching means
							// releasing it and reopening through cameraFrontBackPreview, which
							// attaches the surface before the preview restarts.
							if(cameraID ==0){cameraID = 1;}else{cameraID = 0;}
						
							camera.stopPreview(); 
							camera.release();
							camera = null;
							cameraFrontBackPreview();
							camera.startPreview();
					}
				}
 		});


		buttonStart.setOnClickListener(new  View.OnClickListener(){
			public void onClick(View v) {
				startRecord();
			}
		});


		buttonStop.setOnClickListener(new  View.OnClickListener(){
			public void onClick(View v) {

				// Cancelling the timer first stops further tick messages while the recorder is
				// torn down.
				timerFinish ();
				if (mRecorder != null) {
					// stop throws right after start (no data yet) or after the recorder stopped itself at a
					// limit; the caller then finds the clip it can read, or says it can't
					try { mRecorder.stop(); } catch (RuntimeException e) { }
					mRecorder.reset();
					mRecorder.release();
					mRecorder = null;

					msurfaceHolder = null;
					msurface = null;
					// startRecord unlocked the camera for the recorder, so it is locked back to
					// this process before stopPreview and release.
					camera.lock();
					camera.stopPreview(); 
					camera.release();
					camera = null;
					cameraID = 0;
					Intent intent = getIntent();
					// Result code 1 tells the caller a clip was recorded to video_name; Back
					// returns 0 instead.
					setResult(1, intent);
					finish();//点击停止 退出照相
				}
			}
		});
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
			 
			// Needs the camera already opened by surfaceCreated; preview size, focus, white
			// balance and zoom are reapplied on every surface change before the preview starts.
			Camera.Parameters params = camera.getParameters();
			sizes = params.getSupportedPreviewSizes();
			if(cameraID ==0){
				// Scans from the end of the supported list and stops at the first size no wider
				// than 320, leaving its index in i for setPreviewSize.
				for( i = sizes.size()-1; i >=0;--i)
				{
					if( sizes.get(i).width <= 320 )break;
				}
			}else{
				for( i = sizes.size()-1; i >=0;--i)
				{
					if( sizes.get(i).width <= 320 )break;
				}
			}
			params.setPreviewSize(sizes.get(i).width, sizes.get(i).height);

		 	List<String> focusModes =params.getSupportedFocusModes();

				// Continuous video focus wins if any supported mode contains "continuous".
				// Otherwise auto is set if supported. An empty list leaves the focus mode unchanged.
				for(i = 0;i<focusModes.size();++i){
						if(focusModes.get(i).contains("continuous")){
							Log.i("contin","continuous");
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);	
							break;
						}else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
							Log.i("contin","non continuous");
							params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						}
				}
			
	/*********************  白平衡***************************/
			String whiteBalanceList = "";
			List<String> whiteBalances = params.getSupportedWhiteBalance(); //白平衡曝光模式 返回null或支持的WhiteBalance值列表
			if (whiteBalances != null) {
				for (i = 0; i < whiteBalances.size(); ++i) {
					whiteBalanceList = whiteBalanceList + whiteBalances.get(i) + " ";
				}
				params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}
	/***********************  zoom 放大功能   *****************/
			if(params.isSmoothZoomSupported() ){  //支持平滑缩放
				Log.i("zoom","1:"+params.getMaxZoom());
				try{
					// Math.min with 0 yields 0 for any non-negative maximum, so this zooms to the
					// unzoomed level; a failure is ignored.
					camera.startSmoothZoom( Math.min( params.getMaxZoom() , 0));  //开始平滑缩放
				}catch(Exception e){
				}
			}else if( params.isZoomSupported() ){
				Log.i("zoom","2:"+params.getMaxZoom());
				try{
					// Same zero level set directly, under both the standard key and the raw
					// "taking-picture-zoom" key.
					params.setZoom( Math.min( params.getMaxZoom() , 0));
					params.set("taking-picture-zoom", Math.min( params.getMaxZoom() , 0));
				}catch(Exception e){
				}
			}
		camera.setParameters(params);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens a camera only when none is held, for example after surfaceDestroyed released it.
		if (camera == null){
			cameraFrontBackPreview();
		}
	}

	private void cameraFrontBackPreview(){

			// Opens camera cameraID, fixes the preview at 320 by 240 and attaches msurfaceHolder;
			// it does not start the preview, which surfaceChanged or the reverse button does.
			camera = Camera.open(cameraID);
			Camera.Parameters params = camera.getParameters();

			sizes = params.getSupportedPreviewSizes();
			if(cameraID ==0){
				for( i = sizes.size()-1; i >=0;--i)
				{
					if( sizes.get(i).width <= 320 )break;
				}
			}else{
				for( i = sizes.size()-1; i >=0;--i)
				{
					if( sizes.get(i).width <= 320 )break;
				}
			}
			params.setPreviewSize(320, 240);
			// Example: on SDK 10, camera 1 keeps its default orientation while camera 0 is still
			// turned by 90 degrees.
			if(MyStaticVar.SDKint > 10 || cameraID ==0){ //SDK 10以上 或后置摄像头
   //setDisplayOrientation必须在调用setPreviewDisplay 和开始预览的之前调用
				camera.setDisplayOrientation(90); //顺时针 即逆时针 270
			}

			try {
				camera.setPreviewDisplay(msurfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		 if(camera!=null){   
			 camera.stopPreview();   
			 camera.release();    
			 camera=null;
			 cameraID = 0;
		 }   
	}
	 private void startRecord(){                              
			if(camera != null){
					second = 0; 
					
					 // Only Stop stays visible while recording, so switching cameras or starting
					 // again can't interrupt the recorder.
					 buttonStart.setVisibility(View.GONE);
					 buttonReverse.setVisibility(View.GONE);
					 buttonStop.setVisibility(View.VISIBLE);
					 
					 // The preview is stopped and the camera unlocked before setCamera so
					 // MediaRecorder can take it over; MediaRecorder also needs setCamera and the
					 // sources before setProfile, and prepare before start.
					 camera.stopPreview();
					 try {
						 	camera .unlock();
						 	mRecorder.setCamera(camera);
							mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
							mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
					 		mRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
							mRecorder.setOutputFile(video_name);
							mRecorder.setPreviewDisplay(msurfaceHolder.getSurface());
								if(cameraID ==0){
									for( i = sizes.size()-1; i >=0;--i)
									{
										if( sizes.get(i).width <= 320 )break;
									}
								}else{
									for( i = sizes.size()-1; i >=0;--i)
									{
										if( sizes.get(i).width <= 320 )break;
									}
								}
							 
							// Set after setProfile, so it replaces the profile's frame size with
							// 320 by 240.
							mRecorder.setVideoSize(320, 240);
							
							mRecorder.setMaxDuration(max_sec*1000); 		//最大录制时间					
							// Example: 5 MB gives 5242880 bytes, and 0.8 MB gives 838860 after the
							// int cast.
							mRecorder.setMaxFileSize((int)(max_size*1024*1024)); 	//录制文件限制

							mRecorder.setOnInfoListener(this);
							   if(MyStaticVar.SDKint > 10 ){
					 				// Example: camera 0 gets 90 on either branch; camera 1 gets
					 				// 270 above SDK 10 and 0 otherwise.
					 				mRecorder.setOrientationHint(90+cameraID*180);
								}else{
									mRecorder.setOrientationHint( 90 - cameraID*90);
					 			}
							mRecorder.prepare();  
							mRecorder.start();    

						
						//启动定时器,录制时间显示
							timerTask = new TimerTask() { 
								public void run() 
								{ 
									Message msg = new Message();  
									msg.what = 0;  
									handler.sendMessage(msg);  
								}  
							}; 

							timer = new Timer();
							// Fires at once and then every 25 ms; the task only posts to handler,
							// so views change on the handler's thread, not on the Timer thread.
							timer.schedule(timerTask, 0, 25);

					 } catch (IOException e){
						 // If prepare fails, the recorder is dropped and the camera locked back,
						 // and the screen stays open.
						 mRecorder.release();
						 mRecorder = null;
						 camera.lock();
						 e.printStackTrace();
						 Toast.makeText(this,""+e,Toast.LENGTH_LONG).show();
					 }
			}
	}  

	@Override 
	public void onInfo(MediaRecorder recorder, int what, int extra) { 
		String TAG = "videoinfo";                 			
		switch (what) { 
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
			Log.v(TAG, "MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED extra is :" + extra); 
			// Pushing second past max_sec makes the next Handler tick show the size-limit text and
			// click Stop.
			second = max_sec+1;
			break; 
		case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:               
			Log.v(TAG, "MEDIA_INFO_UNKNOWN extar is :" + extra); 
			second = max_sec+1;
			break; 
		}
	}
	 /**
	  * Runs every 25 ms while recording: each 40 ticks add a second and update the label, and once
	  * second reaches max_sec it clicks Stop. Example: with max_sec 21, tick 840 sets second to 21
	  * and the next message stops.
	  */
	 static Handler handler = new Handler(){  
        public void handleMessage(Message msg){  
			if(second >= max_sec){
				// Equal means the time limit ran out; only onInfo can push second above it.
				if( second == max_sec){ timeText.setText("时间到");}
				else{ timeText.setText("长度到"); }
				buttonStop.performClick();
			}else{ 
				++ticks;
				if( ticks == 40){
					++second;
					timeText.setText(second+"\"/"+max_sec+"\""); 
					ticks = 0;
				}
			}
        }  
	 }; 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean handled = false;
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				handled = true;
				// the timer runs exactly while the recorder records
				boolean recording = timer != null;
				timerFinish ();

				if(recording){ 
					try { mRecorder.stop(); } catch (RuntimeException e) { }
					mRecorder.reset();
					mRecorder.release();
					mRecorder = null;
					camera.lock();
				} else if (mRecorder != null) {
					mRecorder.release();
					mRecorder = null;
				}
					// The camera is released whether or not recording ran, and any partial file is
					// deleted before result 0 is returned.
					camera.stopPreview(); 
					camera.release();
					camera = null;
					cameraID = 0;

					msurfaceHolder = null;
					msurface = null;

					File videoFile = new File(video_name);
						if(videoFile.exists()){
							videoFile.delete();
						}
				
			Intent intent = getIntent();
 			setResult(0, intent);
			finish();
			break;
		}
		return handled;
	 } 

	@Override
	protected void onDestroy(){
		timerFinish ();
		super.onDestroy(); 
	}
	/**
	 * Does nothing for a timer that is already gone, so Stop, Back and onDestroy can each call it.
	 */
	private static void timerFinish () {
		if (timer!=null){timer.cancel();timer=null;}
		if(timerTask != null){
			timerTask = null; 
		}
	}

 }
