/*
 * Opens one picture in a single image view and closes itself on the Back key.
 */
package com.elmelin;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

/** Shows the picture named by the extra "photoName" (a full path) as large as the screen allows. */
public class ImageZoomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagezoomactivity);
		String photoName = getIntent().getStringExtra("photoName");
		ImageView zoom = (ImageView) findViewById(R.id.image_zoom);
		// The screen width and height are passed as the bounds for decoding.
		zoom.setImageBitmap(new FindImage().getDrawable(photoName, 1, MyStaticVar.screenWidthpx,
				MyStaticVar.screenHeightpx));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is consumed. Any other key returns false and is left
		// unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
}
