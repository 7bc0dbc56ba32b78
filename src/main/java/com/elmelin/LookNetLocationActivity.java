/*
 * Requests network-only location fixes and, on each fix, stores it in the shared
 * MyStaticVar.myGpsLocation and overwrites longlat.txt with "longitude latitude". When the
 * latitude changes at three-decimal precision, a net_type below 4 lets it send the position once
 * to a server. SendPositionTask performs the GET request on a background thread. The listener
 * polls the volatile sent flag until the task finishes, then on success shows a toast and sends a
 * back key event. The back key sets a result from whether a location exists, and a static handler
 * switches the shared loading-animation flags.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class LookNetLocationActivity extends Activity
		implements AMapLocationListener {
	
	private LocationManagerProxy mLocationManagerProxy;
	// Starts at 0.0, so the first fix always counts as a change unless its latitude rounds to 0.
	private Double lastLatitude = 0.0;
	private String httpurl;
	private boolean success = false;
	// Written by the background task and polled by the listener thread, hence volatile; it is
	// never reset, so at most one send happens per instance.
	private volatile boolean sent = false;
	private String from_act;
	
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		 setContentView(R.layout.look_my_map); // set the layout
		 from_act = getIntent().getStringExtra("from"); 
		 init();
		 if(MyStaticVar.net_type < 4){
			 MyStaticVar.inputting_outputting = true;
			 MyStaticVar.totalGif=71;
		 }
	}
	
	/**
	 * Sets up network location updates.
	 */
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		//callback when network/gps provider update location
		mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, this);
	}

	



	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
	
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 marks a usable fix; a null location falls through both branches and
		// is ignored.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {	
			 MyStaticVar.myGpsLocation = amapLocation;
			 File filename = new File(MyStaticVar.PHOTO_SDCARDPATH + "longlat.txt"); 
			 try {
			 FileOutputStream fos = new FileOutputStream(filename);
			 // Each fix replaces the whole file with one line, longitude first.
			 String position = MyStaticVar.myGpsLocation.getLongitude()+" "+MyStaticVar.myGpsLocation.getLatitude();
			 byte[] buf = position.getBytes();
			 try {
				fos.write(buf, 0, buf.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
			 try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			 } catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			 
			 // only act when the latitude has changed
			if (Math.round(lastLatitude * 1000) != Math.round(MyStaticVar.myGpsLocation.getLatitude() * 1000)) {
				lastLatitude = MyStaticVar.myGpsLocation.getLatitude();
				if(!sent){
				if(MyStaticVar.net_type<4){
                String latitude =""+ MyStaticVar.myGpsLocation.getLatitude();
                String longitude =""+ MyStaticVar.myGpsLocation.getLongitude();
                // Dots become "D!d" in the query, e.g. 31.2304 becomes "31D!d2304".
                latitude = latitude.replaceAll("\\.", "D!d");
                longitude = longitude.replaceAll("\\.", "D!d");
			    httpurl = "http://"+MyStaticVar.IP+"/js/ha_posi.php?M="+MyStaticSession.myUser.getId()+"&Lat="+latitude+"&Log="+longitude;
				SendPositionTask  task = new SendPositionTask();
				// Below Honeycomb plain execute is used; from Honeycomb on, the thread pool
				// executor is used so the task can run in parallel.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
	            task.execute();
				}else{
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				// Blocks this callback in 100 ms steps until the task's finally block has set
				// sent, so success is final by the time it is read.
				while(!sent){
					MyStaticVar.wait_miliseconds(100);
				}
				if(success){
				    Toast ts = Toast.makeText(LookNetLocationActivity.this, "\u6210\u529f\u53d1\u9001\u7ecf\u7eac\u5ea6\u5230\u54c8\u4eb2\u670d\u52a1\u5668!",Toast.LENGTH_SHORT);
				 ts.setGravity(Gravity.BOTTOM, 0,(int) (277*MyStaticVar.screendensity));
				 ts.show(); 
				 Runtime runtime = Runtime.getRuntime();
					try {
						runtime.exec("input keyevent " + KeyEvent.KEYCODE_BACK);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			}
			}
			}else if (amapLocation != null){
				// A non-zero error code is shown in a toast, and the activity then leaves through
				// the same injected back key.
				Toast ts = Toast.makeText(LookNetLocationActivity.this, "Location ERR:" + amapLocation.getAMapException().getErrorCode(),Toast.LENGTH_SHORT);
					ts.setGravity(Gravity.BOTTOM, 0,(int) (277*MyStaticVar.screendensity));
					ts.show();
				Runtime runtime = Runtime.getRuntime();
					try {
						runtime.exec("input keyevent " + KeyEvent.KEYCODE_BACK);
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		
	}

	

	@Override
	protected void onPause() {
		super.onPause();
		 // Stops updates and releases the proxy on every pause.
		 mLocationManagerProxy.removeUpdates(this);
         mLocationManagerProxy.destroy();
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	// leave on the back key
		@Override	
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		
			    MyStaticVar.inputting_outputting = false;
			    MyStaticVar.totalGif=0;		    
			    // For "from" = "1", the result is 1 when a location was stored and 0 otherwise;
			    // from_act must be non-null.
			    if(from_act.equals("1")){
			    	Intent intent = getIntent();  
			    	 if(MyStaticVar.myGpsLocation == null){
			    		setResult(0, intent);
			    	 }else{
					    setResult(1, intent);  
			    	 }
			    }
			    if(MyStaticVar.net_type == 4){
					MyStaticVar.myGpsLocation = null;
				   }
			    
				finish();
			}
			return false;
		}
		
		
		// Message 3 turns the shared loading flags on and message 4 turns them off; the task sends
		// these around its request.
		private static Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what==3)	// start the loading animation
				{
					MyStaticVar.inputting_outputting = true;
					MyStaticVar.totalGif=71;
					
				}
				else if (msg.what==4) // stop the loading animation
				{
					MyStaticVar.inputting_outputting = false;
                    MyStaticVar.totalGif=0;	
				}
			}
		};
		

		class SendPositionTask extends AsyncTask<Object, Integer, Void> {
		
			 @Override
			 protected void onPreExecute(){	
		            handler.sendEmptyMessage(3);                       // start the loading animation
		    }
			@Override
			protected Void doInBackground(Object... params) {
				
				HttpGet httpRequest = null;
		        httpRequest = new HttpGet(httpurl);
		        Log.i("http", httpurl);
		
		        try {
		            // execute the request with DefaultHttpClient
		            HttpClient httpclient = new DefaultHttpClient();
		            
		            HttpResponse httpResponse = null;
		            httpResponse = httpclient.execute(httpRequest);
		            // on a successful response
		            if (httpResponse.getStatusLine().getStatusCode() == 200) {
		                // read the returned text
		            	 String result = EntityUtils.toString(httpResponse.getEntity());
		            	 // Only a 200 response whose body is exactly "s" sets success; other
		            	 // bodies and caught exceptions leave it false.
		            	 if(result.equals("s")){
		            		 success = true;
		            	 }
		            }
		        } catch (ClientProtocolException e) {
		        } catch (ParseException e) {
		        } catch (IOException e) {
		        } finally {
		            // Runs in every case, so the polling loop in onLocationChanged always ends.
		            sent = true;
		        }
			    return null;
			}
			@Override
			protected void onProgressUpdate(Integer... progress) {
				
			}

			@Override  
			     
		    protected void onPostExecute(Void result){  
			
			  try {
		           // Ends the loading animation after the request, whether it succeeded or not.
		           handler.sendEmptyMessage(4);
			  } catch (Exception e) {

				}
			  
		    }     
		}
		
}
