package com.elmelin;

import android.app.Activity;

public class EditDataActivity extends Activity {
}
