package com.elmelin;

import android.app.Activity;

public class ImageZoomActivity extends Activity {
}
