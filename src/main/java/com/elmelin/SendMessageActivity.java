package com.elmelin;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.PopupWindow;

import entity.User2;

/** The chat screen with one friend. */
public class SendMessageActivity extends Activity {
	/** Id of the friend whose chat is open. */
	public static String to_userid = "";
	public static User2 to_friend;
	/** Records of the open chat. */
	public static List<MessageRecord> list = new ArrayList<MessageRecord>();
	/** what 1: a record was appended to list. */
	public static Handler handler;
	public static PopupWindow menupopup;
	public static AsyncTask<String, Integer, String> UploadTask;
}
