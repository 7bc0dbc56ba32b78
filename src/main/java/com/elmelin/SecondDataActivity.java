package com.elmelin;

import android.app.Activity;

public class SecondDataActivity extends Activity {
}
