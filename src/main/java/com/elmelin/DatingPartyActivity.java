package com.elmelin;

import android.app.Activity;

public class DatingPartyActivity extends Activity {
}
