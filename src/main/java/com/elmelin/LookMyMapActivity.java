/*
 * Shows the device's last known location on a 2D map with a draggable marker and a text line built
 * from its address parts. The location comes from the shared MyStaticVar.myGpsLocation, which must
 * already be set when the activity is built. When started with send_switch "1", a send button
 * appears once the map loads. getMapScreenShot then keeps the screen strip below the map in bm and
 * asks the map for its own snapshot. onMapScreenShot crops that snapshot, stacks it on top of bm,
 * saves the pair as a JPEG and returns an HTML img tag as the result, so the two calls must run in
 * that order.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LookMyMapActivity extends Activity implements
AMap.OnMapLoadedListener,AMap.OnMapScreenShotListener  {
	
	private AMap aMap;	// map object
	private MapView mapView; // map view
	private Marker marker; // draggable marker
	private MarkerOptions markerOption;
	private TextView tv_latlng;
	private Button send_button;
	private Bitmap bm;
	/**
	 * Read when the instance is built, before onCreate, so the shared location must be non-null by
	 * then; dragging the marker never updates this value.
	 */
	private LatLng latlng = new LatLng(MyStaticVar.myGpsLocation.getLatitude(),MyStaticVar.myGpsLocation.getLongitude());
	private LinearLayout mapLayout;
	private int mapHeight;
	private String send_position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "1" shows the send button in onMapLoaded and "0" makes the back key set result 0; both
		// checks call equals on it, so the extra must be present.
		send_position = getIntent().getStringExtra("send_switch"); 
		setContentView(R.layout.look_my_map);
		mapView = (MapView) findViewById(R.id.map);
		mapLayout = (LinearLayout)findViewById(R.id.maplayout);
		SimpleDateFormat   DFormat = new SimpleDateFormat("HH-mm-ss",Locale.CHINESE);
	    Date now = new Date();
	    // Appends a marker such as "LookMap_14-05-09_" (time of day only) to the shared operation
	    // string.
	    MyStaticVar.MyOperation = MyStaticVar.MyOperation + "LookMap_" + DFormat.format(now) + "_"; 
		// The map takes 86.4% of the screen height, e.g. 1280 px gives 1105; the screenshot code
		// splits the screen at this same value.
		mapHeight = (int) (0.864*MyStaticVar.screenHeightpx);
		mapLayout.setLayoutParams(new  LinearLayout.LayoutParams(  
                ViewGroup.LayoutParams.WRAP_CONTENT,   mapHeight));
		
		// Screen pixel area relative to 480x728: 720x1280 gives about 2.64, so the font is 21;
		// 540x960 gives about 1.48, so it stays 13.
		double scale = MyStaticVar.screenWidthpx * MyStaticVar.screenHeightpx/480.0/728.0;
		int fontSize = 13;
		if(scale>=2){
			fontSize = 21;
        }else if(scale>1.5){
        	fontSize = 17;
        }
		tv_latlng = (TextView)findViewById(R.id.tv_latlng);
		tv_latlng.setTextSize(fontSize);
		ViewGroup.LayoutParams lp = tv_latlng.getLayoutParams();
	    // Screen width less 82 dp, but at least 239 dp: at 480 px and density 1.5, 357 is raised
	    // to 358.
	    lp.width = (int) (MyStaticVar.screenWidthpx - 82*MyStaticVar.screendensity);
	    if(lp.width < 239*MyStaticVar.screendensity){
	    	lp.width = (int)(239*MyStaticVar.screendensity);
	    }
	    tv_latlng.setLayoutParams(lp);
        send_button = (Button)findViewById(R.id.send_myPosition);
        
		MyStaticVar.inputting_outputting = true;
		MyStaticVar.totalGif=71;
		// Must run before init, because init calls getMap on this view.
		mapView.onCreate(savedInstanceState);// this call is required by the map view
		init();
	}
	
	

	
	private void init() {
		// Guards against setting up the listener and marker more than once.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}
	
	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);
		addMarkersToMap();// add the marker
	}
	
	
	/**
	 * Forwarded to the map view as required.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * Forwarded to the map view as required.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * Forwarded to the map view as required.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Forwarded to the map view as required.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	
	
	
	private void addMarkersToMap() {
		
		markerOption = new MarkerOptions();
		markerOption.position(latlng);
		markerOption.draggable(true);

		markerOption.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.start));
		// The marker is placed at the fixed latlng with the start icon, and its info window is
		// opened at once.
		marker = aMap.addMarker(markerOption);
		marker.setRotateAngle(0);
		marker.showInfoWindow();
	}
	
	@Override
	public void onMapLoaded() {
		// center the map on the current location
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,14));
		tv_latlng.setText(MyStaticVar.myGpsLocation.getProvince()+MyStaticVar.myGpsLocation.getCity()+MyStaticVar.myGpsLocation.getDistrict()+MyStaticVar.myGpsLocation.getRoad()+MyStaticVar.myGpsLocation.getPoiName()+"\u9644\u8fd1");
		
		if(send_position.equals("1"))
		  send_button.setVisibility(View.VISIBLE);
		
	}
	
	
   /**
    * Takes the view passed in, hides the send button, and caches the whole root view so the part
    * below the map can be cut out.
    */
   public void getMapScreenShot(View v){  
	   
	   try {
		MyStaticVar.wait_miliseconds(50);
	   send_button.setVisibility(View.GONE);
	   View rootView = v.getRootView();
	   rootView.setDrawingCacheEnabled(true);
       bm = rootView.getDrawingCache();// capture the whole screen
       Rect frame = new Rect();
       getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
       int statusBarHeight = frame.top; 
      
       // Keeps everything below the map, e.g. a 1280 px screen with a 50 px status bar and a 1105
       // px map gives a strip starting at y 1155 that is 75 px tall.
       bm = Bitmap.createBitmap(bm, 0, mapHeight+statusBarHeight,MyStaticVar.screenWidthpx, MyStaticVar.screenHeightpx-statusBarHeight-mapHeight);
       rootView.destroyDrawingCache();
	   // The snapshot arrives later in onMapScreenShot, which reads bm, so bm must be set before
	   // this call.
	   aMap.getMapScreenShot(this);
		} catch (Exception e) {
			// Any failure shows a toast and sends a back key event through the shell input
			// command, so the activity leaves through onKeyDown.
			ToastUtil.show(LookMyMapActivity.this, "\u622a\u5c4f\u5931\u8d251");
		     Runtime runtime = Runtime.getRuntime();
		     try {
				runtime.exec("input keyevent " + KeyEvent.KEYCODE_BACK);
			} catch (IOException e1) {
				e.printStackTrace();
			}
		}
   }
	
   
	@Override
	@SuppressLint("SimpleDateFormat")
	 public void onMapScreenShot(Bitmap bitmap) {
		MyStaticVar.Map_file = "map" + System.currentTimeMillis()
		+ ".jpg";
		try {
			FileOutputStream fos = new FileOutputStream(
					MyStaticVar.PHOTO_SDCARDPATH
							+ MyStaticVar.Map_file);   
			// The offsets trim the map snapshot: the left and right margins are both 36.67 dp, and
			// the rows cut are 93.34 dp from the top and 136 dp from the bottom. At density 2 with
			// a 720x1105 map, this gives a 574x647 region starting at (73,186).
			int x = (int)(36.67*MyStaticVar.screendensity);
			int y = (int)(93.34*MyStaticVar.screendensity);
			int width = (int)(73.34*MyStaticVar.screendensity);
			int height = (int)(229.34*MyStaticVar.screendensity); 
			Bitmap smallbitmap = Bitmap.createBitmap(bitmap,x,y,MyStaticVar.screenWidthpx-width,mapHeight-height);
	        // The map crop goes on top and the lower strip goes below it; the result is only as
	        // wide as the map crop, so the strip is clipped at its right edge.
	        bm = add2Bitmap(smallbitmap, bm);
			boolean saved = bm
					.compress(Bitmap.CompressFormat.JPEG, 72, fos);  // compress to jpeg
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			smallbitmap.recycle();
			// Both are recycled only after compress has written the file.
			bm.recycle();
		
				
			if (saved == true) {
				send_button.setVisibility(View.GONE);
				// The caller receives an HTML img tag pointing at the saved file, under "str1"
				// with result code 1.
				String cont_str = "<img src=\"" + MyStaticVar.PHOTO_SDCARDPATH+MyStaticVar.Map_file + "\" alt=\"\" />";
				Intent intent = getIntent();
				intent.putExtra("str1", cont_str);
				setResult(1, intent);
				finish(); 
		     } else{
		    	 ToastUtil.show(LookMyMapActivity.this, "\u622a\u5c4f\u5931\u8d253");
		    	 Intent intent = getIntent();
				 setResult(0, intent);
				 finish();
		     }
		}catch (FileNotFoundException e) {
			ToastUtil.show(LookMyMapActivity.this, "\u622a\u5c4f\u5931\u8d252");
			 e.printStackTrace();
			 Intent intent = getIntent();
			 setResult(0, intent);
			 finish();
		}
	}

	
	/** 
	 * Stacks two bitmaps vertically into one bitmap.
	 * 
	 * @param bg top bitmap, also sets the width
	 * @param fg bitmap drawn below it
	 * @return the combined bitmap
	 */  
	private Bitmap add2Bitmap(Bitmap bg, Bitmap fg) {  
		int w = bg.getWidth();  
		int h = bg.getHeight()+fg.getHeight();  
		Bitmap newmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
		Canvas canvas = new Canvas(newmap);  
		canvas.drawBitmap(bg, 0, 0, null);  
		canvas.drawBitmap(fg, 0, bg.getHeight(), null);  
		return newmap;  
	}
	
    
	
	// leave on the back key
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; a held key's repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	
		    MyStaticVar.inputting_outputting = false;
		    MyStaticVar.totalGif=0;
		    // With net_type 4 the shared location is cleared, so the next screen that needs it
		    // must obtain a new one.
		    if(MyStaticVar.net_type == 4){
		    MyStaticVar.myGpsLocation = null;
		    mapView.onDestroy();
		    }
		    if(send_position.equals("0")){
			    Intent intent = getIntent();  
				setResult(0, intent);  
		    }
		    
			finish();
		}
		// Always returns false, whatever the key.
		return false;
	}
	
	
}
