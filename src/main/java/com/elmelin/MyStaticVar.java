/*
 * Keeps app-wide state in public static fields, from server addresses, screen metrics and login
 * flags to folders under external storage. It also adds helpers that open the per-user SQLite
 * database, play the message sound, check free space, format times and turn image tags in messages
 * into bracketed names. Path fields are built once, when the class loads. The database helpers
 * read MyStaticSession.myUser, so a user must be set before openDatabase is first called.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;

import entity.User2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 静态变量集合
 */
@SuppressLint("SdCardPath")
public class MyStaticVar {

	public static int download_finish = 0;
	public static SQLiteDatabase db;
	public static int SDKint = 0;
	// 当前在聊天的好友
	public static User2 myFriend = null;
	// gif表情总数
	public static int totalGif = 0;
	// 纪录聊天记录
	public static HashMap<String, List<MessageRecord>> hym_chat_record = new HashMap<String, List<MessageRecord>>();

	public static String IP = "";
	public static String IP2 = "";
	public static int PORT = 0;
	public static int PORT2 = 0;
	public static int isTest = 0;
	public static String betaNo = "1.4";

	public static String busName = "MM";

	public static String appPath = "";

	public static String appFilename = "";

	public static int searchfriendTimes = 0;

	public static int search_nearfriendTimes = 0;

	/**
	 * Evaluated once at class load. The video, record, photo and WEIBO folders are joined from it
	 * at that moment, so assigning SDCARDPATH later leaves them on the old folder.
	 */
	public static String SDCARDPATH = Environment.getExternalStorageDirectory()
			+ "/honey";
	public static String SDPATH = "/data/data/com.elmelin/databases/honey";

	public static String Map_file = "";

	public static String VIDEO_SDCARDPATH = SDCARDPATH + "/video/";
	public static String RECORD_SDCARDPATH = SDCARDPATH + "/record/";

	public static String PHOTO_SDCARDPATH = SDCARDPATH + "/photo/";

	public static String WEIBOPIC_SDCARDPATH = SDCARDPATH + "/WEIBO/";

	public static String DATABASE_PATH = SDPATH + "/filedb";
	public static String DatingParty = "";
	public static String MyOperation = "";
	public static String IMAGE_PATH = SDPATH + "/login/img/";
	// 同步块对象
	public static Object o1 = new Object();
	public static Object o2 = new Object();
	public static Object o3 = new Object();
	public static Object o4 = new Object();
	// 存放位置信息
	public static AMapLocation myGpsLocation = null;

	public static int screenWidthpx;

	public static int screenHeightpx;

	public static int screenWidthdip;

	public static int screenHeightdip;
	public static float screendensity;

	// 1为wifi,大于1为非wifi网络
	public static int net_type = 1;

	public static String phoneID = "";
	public static String myOperator = "";

	public static String selectedContent = "";

	public static boolean refreshFriendlist = false;

	public static boolean download_webfile = true;

	public static int maintabheight = 0;

	public static int downmaintabheight = 0;

	public static boolean login_ok = false;

	public static boolean friendIDs_ok = false;

	public static long localtimeBefore = 0l;

	public static long localtimeAfter = 0l;

	public static long differenceTime = 0l;

	public static boolean coming = false;

	public static int history = 0;
	public static int inforaward = 0;
	public static int infornum = 0;
	public static int position = 0;
	public static int msgshown = 0;
	public static String emo1;
	public static String emo2;
	public static String emo3;
	public static String emo4;
	// 输入、输出时同步块信号
	public static boolean inputting_outputting = true;

	public static boolean My_back = false;

	public static boolean friendlist_ok = false;

	public static boolean cancel_uploading = false;

	public static boolean read_msg = true;

	// 极简模式
	public static boolean simple = false;

	// 青少年模式
	public static boolean young = false;

	public static boolean swipe = false;

	// 忙等待指定的毫秒数
	public static void wait_miliseconds(int millis) {
		long start, kk;
		kk = 1;
		start = System.currentTimeMillis();
		// Spins on the clock, keeping a core busy, and exits once more than millis milliseconds
		// have passed; kk only flips so the loop has a body.
		while (System.currentTimeMillis() - start <= millis) {
			if (kk == 1)
				kk = 0;
			else
				kk = 1;

		}
	}

	/**
	 * Returns only once inputting_outputting is false, polling in 100 ms busy waits. The field
	 * starts true and nothing here clears it, so a caller blocks until other code does.
	 */
	public static boolean lock() {
		while (inputting_outputting == true) {
			wait_miliseconds(100);

		}
		return (true);
	}

	public static boolean unlock() {
		return (true);
	}

	/**
	 * For a user id of 42 this gives DATABASE_PATH + /42hhyy.db; MyStaticSession.myUser must be
	 * non-null.
	 */
	public static String getDatabaseFilename() {
		return (DATABASE_PATH + "/" + MyStaticSession.myUser.getId()
				+ "hhyy.db");
	}

	public static SQLiteDatabase openDatabase() {
		File path = new File(DATABASE_PATH);
		File f = new File(getDatabaseFilename());
		if (!path.exists())
			path.mkdirs();
		if (!f.exists())
			try {
				f.createNewFile();
			} catch (IOException e) {
				// A failed create is only printed, and opening is still tried.
				e.printStackTrace();
			}
		// Once db is set, later calls return it without reading the file name again, so the handle
		// stays on the user of the first call.
		if (db == null)
			db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFilename(),
					null);
		return db;
	}

	public static void startRceMsgMedia() {
		// 仅在9点到22点之间且home1为false时播放提示音
		Calendar date = Calendar.getInstance();
		int hour = date.get(Calendar.HOUR_OF_DAY);
		// Plays only from 09:00 to 22:59. Any failure, such as a missing music/msg.mp3, is
		// swallowed and the sound is skipped, its player and file let go; a played sound lets its
		// player go when it ends.
		if (hour > 8 && hour < 23 && HostActivity.home1 == false) {
			MediaPlayer mp = new MediaPlayer();
			FileInputStream fis = null;
			try {
				File file = new File(MyStaticVar.SDCARDPATH + "/music/" + "msg"
						+ ".mp3");
				fis = new FileInputStream(file);
				mp.setDataSource(fis.getFD());
				mp.prepare();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				mp.release();
				try {
					if (fis != null) fis.close();
				} catch (IOException e1) {
				}
			}

		}
	}

	/**
	 * A formatter is made per call, so no SimpleDateFormat instance, which is not thread-safe, is
	 * shared; the device's default time zone applies.
	 */
	public static String getFormatData(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss",
				Locale.CHINESE);
		Date curDate = new Date(time);
		return formatter.format(curDate);
	}

	// 判断手机是否有SD卡
	public static boolean isExistSDcard() {
		// A card mounted read-only reports MEDIA_MOUNTED_READ_ONLY and so counts as absent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	// SD卡是否所剩容量不足
	public static void SDcardSize(Context context) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Warns below 10 MB free, as measured by getAvailaleSize.
			if (getAvailaleSize() < 10)
				Toast.makeText(context, "sd卡剩余容量不足10兆，将图影响图片及视频功能，请清除不用的图片和视频",
						Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, "没有SD卡，请插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取SD卡可用容量 单位MB
	 */
	public static double getAvailaleSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		double blockSize = stat.getBlockSize();
		double availableBlocks = stat.getAvailableBlocks();
		// For example, 2,560 free blocks of 4,096 bytes give 10,485,760 bytes, exactly 10.0 MB,
		// which is not under the warning limit.
		return (availableBlocks * blockSize) / 1024 / 1024;
	}

	// 将消息中的<img src="...gif">标签替换为[文件名]形式的表情
	public static String ChangeMsgTOExpression(String s) {
		String result = "";
		String[] strings = s.split("<img src=\"");
		// n tags split into n+1 parts, so one part means no tag and s comes back unchanged.
		if (strings.length != 1) {
			int i;
			int j;
			String before;
			String face;
			int slash;

			int gifEnd;
			String tail;
			try {
				// Each pass moves the text before the next tag into result and swaps the tag for
				// its file name in brackets. For hi<img src="f/smile.gif">yo, one pass adds
				// hi[smile.gif] and leaves s as yo.
				for (j = 0; j < strings.length - 1; j++) {
					i = s.indexOf("<img src=\"");
					before = s.substring(0, i);
					s = s.substring(i, s.length());
					gifEnd = s.indexOf(".gif");

					i = s.indexOf("<img src=\"");
					face = s.substring(i, gifEnd + 4);
					slash = face.lastIndexOf("/");
					// face starts at index 0 of s, so the slash index found in face also fits s,
					// giving the name through .gif.
					face = s.substring(slash + 1, face.length());
					face = "[" + face + "]";

					s = s.substring(s.indexOf(">") + 1, s.length());
					result = result + before + face;
				}
			} catch (Exception e) {
				// On any exception the remaining s is returned, without the text already moved
				// into result.
				return (s);
			}
			// In the example s is yo, lastIndexOf gives -1 and the tail is all of yo, so the
			// result is hi[smile.gif]yo.
			i = s.lastIndexOf("\">");
			tail = "";
			if (i + 1 < s.length())
				tail = s.substring(i + 1, s.length());
			s = result + tail;

		}
		return (s);
	}

}
