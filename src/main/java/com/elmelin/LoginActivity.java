/*
 * Runs the login screen: on creation it picks one of two layouts at random, makes the app's
 * folders under MyStaticVar.SDCARDPATH, opens the local Database and fills the account fields from
 * the last saved row. A login tap checks the fields, puts the user name and hashed password in
 * static fields, and starts LoginTask. LoginTask builds a GET URL from those statics, splits the
 * server reply on "<>" and posts a code to the static Handler. The Handler reaches the screen
 * through the static instance field; on success it saves or clears the stored credentials and
 * opens HostActivity, otherwise it shows a toast. Two popup menus list saved accounts and offer
 * about and exit.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ViewFlipper;

import data.Database;

import entity.User2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("DefaultLocale")
public class LoginActivity extends Activity implements View.OnClickListener {
	// 自己的帐号 和 自己的密码
	public static String name, pass;
	/**
	 * Neither list is read or assigned anywhere in this class.
	 */
	public static List<User2> users, myFriends;
	private static CheckBox remember_code;
	/**
	 * Static so the static handler can read them after login; they are bound in viewinit.
	 */
	private static EditText account, password;
	/**
	 * Opened in onCreate and closed before every exit path and after a successful login, so it
	 * must not be used after the handler's success branch.
	 */
	public static Database data;
	private PopupWindow popup;
	public static String tip;
	/**
	 * Replaced on each showProgressDialog call; the handler dismisses whichever dialog was shown
	 * last.
	 */
	private static ProgressDialog dialog;
	/**
	 * Holds the plain text typed into the password field, not the hashed value sent to the server.
	 */
	public static String password_to_next;
	private static Button loginbutton, registbutton;
	private ImageButton setting, accountbutton;
	private PopupWindow accountpopup;
	/**
	 * Shared by both popup menus; whichever init method ran last leaves its flipper here.
	 */
	private ViewFlipper mViewFlipper;
	/**
	 * Lets the static handler and the resolution dialog reach the running screen; set in onCreate
	 * before anything that needs it.
	 */
	public static LoginActivity instance = null;
	private RelativeLayout loginLayout;
	private CheckBox cbPhoneLogin;
	private static int clicksrc = 0;// 0 帐号登录 1 手机登录
	/**
	 * Empty for account login and MyStaticVar.phoneID for phone login; sent as the Ph parameter.
	 */
	public static String phoneID;// 手机机身号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Math.random()*10+1 lies in [1, 11), so i is 1 to 10 and even and odd values are equally
		// likely; even picks login2 and sets MyStaticVar.young.
		int i = (int) (Math.random() * 10 + 1);
		if (i % 2 == 0) {
			MyStaticVar.young = true;
			setContentView(R.layout.login2);
			loginLayout = (RelativeLayout) findViewById(R.id.login_rl);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The form starts 22.6% down the screen, for example 180 px on an 800 px tall screen.
			lp.setMargins(0, (int) (MyStaticVar.screenHeightpx * 0.226), 0, 0);
			loginLayout.setLayoutParams(lp);
		} else {
			setContentView(R.layout.login);
		}

		instance = LoginActivity.this;
		creatSDDir(MyStaticVar.SDCARDPATH);
		// createPath returns true only when the folder did not exist before, so the raw sounds are
		// copied only on the first run.
		if (createPath(MyStaticVar.SDCARDPATH + "/music"))
			copyResToSdcard(MyStaticVar.SDCARDPATH + "/music");
		createPath(MyStaticVar.SDCARDPATH + "/photo");
		createPath(MyStaticVar.SDCARDPATH + "/video");
		createPath(MyStaticVar.SDCARDPATH + "/record");
		// Below 320 px wide or 480 px tall, a dialog that cannot be cancelled is shown and its
		// only button exits the process.
		if (MyStaticVar.screenWidthpx < 320 || MyStaticVar.screenHeightpx < 480) {
			new AlertDialog.Builder(LoginActivity.this)
					.setTitle("最低分辨率")
					.setCancelable(false)
					.setMessage(
							"本软件需要手机屏幕的最低分辨率为：480X320, 您的手机屏幕的分辨率只有 "
									+ MyStaticVar.screenHeightpx + "X" + MyStaticVar.screenWidthpx)
					.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// data is assigned further down in onCreate, which finishes before the
							// user can tap this button.
							data.close();
							LoginActivity.instance.finish();
							System.exit(0);
						}
					}).show();
		}
		MyFriendListActivity.myfriend_list.clear();
		viewinit();

		// Must be opened before initAccountPopupMenu and rememberpass_and_autologin, which both
		// query it.
		data = new Database(LoginActivity.this);
		data.open();
		initAccountPopupMenu();
		accountbutton.setOnClickListener(new accountbuttonOCL());
		initPopupMenu();
		setting.setOnClickListener(new settingOCL());
		rememberpass_and_autologin();
		loginbutton.setOnClickListener(this);
		cbPhoneLogin.setOnClickListener(this);
		registbutton.setOnClickListener(this);
		File fl = new File(MyStaticVar.SDCARDPATH + "/err.txt");
		if (fl.exists())
			fl.delete();

		// Appends a tag such as "Login_14-05-09_" to the shared MyStaticVar.MyOperation string
		// each time this screen is created.
		SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss", Locale.CHINESE);
		Date d = new Date();
		MyStaticVar.MyOperation = MyStaticVar.MyOperation + "Login_" + DFormat.format(d) + "_";
	}

	/**
	 * Only fills the fields from the last row of getAllAccount; it never starts a login, and when
	 * the table is empty the fields are left as they are.
	 */
	private void rememberpass_and_autologin() {
		if (data.getAllAccount().getCount() != 0) {
			Cursor cursor = data.getAllAccount();
			cursor.moveToLast();
			int account_index = cursor.getColumnIndex("account");
			account.setText(cursor.getString(account_index));
			int password_index = cursor.getColumnIndex("password");
			password.setText(cursor.getString(password_index));
			cursor.close();
		}
	}

	/**
	 * Reports only the first empty field, account before password, and returns false so onClick
	 * starts no login.
	 */
	private boolean loginCheck() {
		boolean flag = true;
		String u_id = account.getText().toString();
		String password = LoginActivity.password.getText().toString();

		if (u_id == null || "".equals(u_id)) {
			flag = false;
			Toast.makeText(this, "账户不能为空 ", Toast.LENGTH_LONG).show();
		} else if (password == null || "".equals(password)) {
			flag = false;
			Toast.makeText(this, "输入密码不能为空", Toast.LENGTH_LONG).show();
		}
		return flag;
	}

	private void initAccountPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_out));
		ListView list = new ListView(this);
		final ArrayList<String> accountNames = new ArrayList<String>();
		// The cursor stays open because the click listener reuses it; list position i matches
		// cursor row i since names are added in row order.
		final Cursor cur = data.getAll_Accounts();
		if (cur.getCount() != 0) {
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				int index = cur.getColumnIndex("account");
				accountNames.add(cur.getString(index));
			}
		}
		// 使用ArrayAdapter封装String列表
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, accountNames);
		// 为适配器设置下拉列表下拉时的菜单样式。
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		list.setAdapter(adapter);

		mViewFlipper.addView(list);
		// 设置翻转间隔
		mViewFlipper.setFlipInterval(60000);
		accountpopup = new PopupWindow(mViewFlipper, 200, LayoutParams.WRAP_CONTENT);
		accountpopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.text));
		accountpopup.setFocusable(true);
		accountpopup.update();
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the chosen account and its saved password from the same cursor row into
				// the form, then closes the popup.
				account.setText(accountNames.get(position));
				cur.moveToPosition(position);
				int index = cur.getColumnIndex("password");
				password.setText(cur.getString(index));
				accountpopup.dismiss();
			}
		});
	}

	/**
	 * Builds the settings popup as a two-column grid with an about entry and an exit entry; this
	 * replaces mViewFlipper with the new flipper.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_out));
		LinearLayout mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		GridView mGridView = new GridView(this);
		mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.muen_selectimagechage);
		mGridView.setNumColumns(2);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);

		// Only as many images are used as there are names, so the third drawable is never shown.
		mGridView.setAdapter(getMenuAdapter(
				new String[] { "关于我们", "退出程序" },
				new int[] { R.drawable.menu_recv_gmsg, R.drawable.clear_acct_menu_icon, R.drawable.exit_menu_icon,

				}));

		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		// 设置翻转间隔
		mViewFlipper.setFlipInterval(60000);
		popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.loadingdialogbackground));
		popup.setFocusable(true);
		popup.update();
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {

				// Position 0 is the about entry and position 1 is exit, which closes the database
				// and ends the process.
				case 0:
					about();
					break;
				case 1:
					popup.dismiss();
					data.close();
					finish();
					System.exit(0);
					break;
				default:
					break;
				}
			}
		});
	}

	// 这里来对图片的加载 与文本数据关联
	private SimpleAdapter getMenuAdapter(String[] menuNameArray, int[] imageResourceArray) {

		// Each map holds an image resource under itemImage and a label under itemText, bound by
		// position to item_image and item_text in item_menu.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		return new SimpleAdapter(this, data, R.layout.item_menu, new String[] { "itemImage",
				"itemText" }, new int[] { R.id.item_image, R.id.item_text });
	}

	private void about() {
		new AlertDialog.Builder(this)
				.setTitle("示例互联网公司 www.company.example 版权所有")
				.setCancelable(false)
				.setMessage(
						"欢迎使用  哈亲婚恋 1.4版  安卓手机客户端进行相亲求婚和聊天互动，意见或建议请通过哈亲发送到'开发团队', 客服电话：000-00000000")
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/*
	 * 创建手机目录
	 */
	public File creatSDDir(String dirName) {
		// Returns the new directory only when it was missing, otherwise null; the mkdir result is
		// not checked.
		File dir = null;
		if (dirIsMissing(dirName)) {
			dir = new File(dirName);
			dir.mkdir();
		} else
			dir = null;
		return dir;
	}

	/*
	 * 判断文件是否存在，不存在则创建并返回true
	 */
	public boolean fileIsExists(String imgName, String path) {
		// Returns true only when the file was missing and was created now; it returns false when
		// it already existed or createNewFile threw.
		File f = new File(path + imgName);
		if (!f.exists()) {
			try {
				f.createNewFile();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/*
	 * 手机目录不存在时返回true
	 */
	public boolean dirIsMissing(String dirName) {
		File f = new File(dirName);
		if (!f.exists()) {
			return true;
		}
		return false;
	}

	public void showProgressDialog(String str) {
		dialog = new ProgressDialog(LoginActivity.this);
		dialog.setMessage(str);
		dialog.show();
	}

	public void viewinit() {
		account = (EditText) findViewById(R.id.number1);
		password = (EditText) findViewById(R.id.password);
		accountbutton = (ImageButton) findViewById(R.id.numberbutton);
		setting = (ImageButton) findViewById(R.id.settingbuttob);
		remember_code = (CheckBox) findViewById(R.id.hide);
		cbPhoneLogin = (CheckBox) findViewById(R.id.phoneLog);
		loginbutton = (Button) findViewById(R.id.loginbutton);
		registbutton = (Button) findViewById(R.id.registbutton);
		// Screen area is compared to 480x728; for example 720x1280 gives about 2.6, so the buttons
		// become 68 dp, while 480x800 gives about 1.1 and keeps 40 dp.
		double n = ((MyStaticVar.screenWidthpx * MyStaticVar.screenHeightpx) / 480 / 728);
		int h = (int) (40 * MyStaticVar.screendensity);
		if (n >= 2.0) {
			h = (int) (68.0 * MyStaticVar.screendensity);
		} else if (n > 1.5) {
			h = (int) (52.0 * MyStaticVar.screendensity);
		}
		LayoutParams lp1 = loginbutton.getLayoutParams();
		lp1.height = h;
		loginbutton.setLayoutParams(lp1);
		LayoutParams lp2 = registbutton.getLayoutParams();
		lp2.height = h;
		registbutton.setLayoutParams(lp2);
	}

	/**
	 * Register opens RegistNewActivity with request code 10; login and phone login each show a
	 * dialog, set the statics LoginTask reads, then run it.
	 */
	public void onClick(View v) {
		if (v.equals(registbutton)) {
			Intent intent = new Intent(LoginActivity.this, RegistNewActivity.class);
			intent.putExtra("match", "");
			startActivityForResult(intent, 10);
		} else if (v.equals(loginbutton)) {
			if (loginCheck()) {
				name = account.getText().toString();
				pass = password.getText().toString();
				// Only the hashed value from RegistActivity.Md5 is sent; the password field keeps
				// the plain text.
				pass = RegistActivity.Md5(pass);
				showProgressDialog(getString(R.string.loading));
				clicksrc = 0;
				// LoginTask reads name, pass and phoneID when it is constructed, so they must be
				// set before new LoginTask().
				phoneID = "";
				LoginTask logintask = new LoginTask();
				logintask.execute();
			}
		} else if (v.equals(cbPhoneLogin)) {
			if (cbPhoneLogin.isChecked()) {
				clicksrc = 1;
				showProgressDialog(getString(R.string.phone_loading));
				name = account.getText().toString();
				pass = "";
				phoneID = MyStaticVar.phoneID;
				// The box is unchecked straight away, so it acts as a one-shot button.
				cbPhoneLogin.setChecked(false);
				LoginTask logintask = new LoginTask();
				logintask.execute();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10 comes from the register screen; result 0 with data fills the new account and
		// clears the password, and the remember box is checked whatever the result.
		if (requestCode == 10) {
			if (resultCode == 0 && data != null) {
				account.setText(data.getStringExtra("account"));
				password.setText("");
			}
			remember_code.setChecked(true);
		}
	}

	/**
	 * Returns true only when the folder was missing before mkdir was called, whether or not mkdir
	 * succeeded.
	 */
	public static boolean createPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
			return true;
		}
		return false;
	}

	/**
	 * Copies every R.raw resource except allapps to dirPath as name.mp3 in 20 KB chunks; a failure
	 * is printed and the loop moves on to the next resource.
	 */
	public void copyResToSdcard(String dirPath) {
		Field[] fields = R.raw.class.getFields();
		for (Field field : fields) {
			try {
				int id = getResources().getIdentifier(field.getName(), "raw", getPackageName());
				if (field.getName().equals("allapps"))
					continue;
				String path = dirPath + "/" + field.getName() + ".mp3";
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(path)));
				BufferedInputStream in = new BufferedInputStream(getResources().openRawResource(id));

				byte[] buff = new byte[20 * 1024];
				int len;
				while ((len = in.read(buff)) > 0) {
					out.write(buff, 0, len);
				}
				out.flush();
				out.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class LoginTask extends AsyncTask<Object, Integer, Void> {
		/**
		 * Built once when the task is created, from the static fields at that moment; J, S and ID
		 * are always sent, with ID the device's own phoneID.
		 */
		String httpurl = "http://" + MyStaticVar.IP + "/js/ha_in.php?U=" + encode(name) + "&P=" + encode(pass)
				+ "&Ph=" + encode(phoneID) + "&J=4&S=1&ID=" + encode(MyStaticVar.phoneID);

		// URL编码查询参数
		private String encode(String value) {
			// Returns null for null input and the raw value if UTF-8 is unavailable, which cannot
			// happen on Android.
			if (value == null) {
				return null;
			}
			try {
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Object... arg0) {
			HttpGet httpRequest = new HttpGet(httpurl);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// 取得HTTP response
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// 若状态码为200
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					// The reply is fields joined by "<>": field 0 is a status code, and on success
					// fields 1 to 15 describe the user.
					String[] arr = strResult.split("<>");
					// 登录按钮是一次操作 加上一层锁
					if (!MyStaticVar.login_ok) {
						// While login_ok is set, later replies are dropped and no message is sent;
						// failure branches in the handler clear it, and success leaves it set.
						MyStaticVar.login_ok = true;
						if (arr[0].equals("0")) { // 登录成功
							User2 userinfo = new User2();
							userinfo.setId(arr[1]);
							userinfo.setName(arr[2]);
							userinfo.setNickname(arr[3]);
							userinfo.setSex(arr[4]);
							userinfo.setBloodtype(arr[5]);
							userinfo.setBirthDay(arr[6]);
							userinfo.setMarritalstatus(arr[7]);
							userinfo.setUserphotopath(arr[8]);
							// Height and weight must be integers; if not, parseInt throws
							// NumberFormatException, which none of the catch clauses below handle.
							userinfo.setheight(Integer.parseInt(arr[9]));
							userinfo.setweight(Integer.parseInt(arr[10]));
							userinfo.setlivingCountry(arr[11]);
							userinfo.setlivingProvince(arr[12]);
							userinfo.setlivingCity(arr[13]);
							userinfo.sethobby(arr[14]);
							userinfo.setIconPath(arr[15]);
							// 保存到全局变量中
							MyStaticSession.myUser = userinfo;
							// Messages go to the static handler, which runs on the main thread
							// because it was created there, so views are touched only there.
							handle.sendEmptyMessage(0);
						} else if (arr[0].equals("1")) { // 登录失败
							handle.sendEmptyMessage(1);
						} else if (arr[0].equals("2")) { // 已经登录
							handle.sendEmptyMessage(2);
						} else if (arr[0].equals("3")) { // 新账号未激活
							handle.sendEmptyMessage(3);
						} else { // 其他回复 登录失败
							handle.sendEmptyMessage(1);
						}
					}
				} else {
					// Any HTTP status other than 200 is treated as a failed login.
					handle.sendEmptyMessage(1);
				}
			} catch (ClientProtocolException e) {
				handle.sendEmptyMessage(1);
			} catch (ParseException e) {

			} catch (IOException e) {
				handle.sendEmptyMessage(1);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	/**
	 * Codes 0 to 5 are handled; code 6, sent from onStart, matches no branch and does nothing.
	 */
	public static Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (dialog != null) {
					if (dialog.isShowing())// 存在则移除进度条
					{
						dialog.dismiss();
					}
				}
				// 已经登录上,将UserID 插入到本地数据库
				String userID = account.getText().toString();
				// Saves the plain text from the form, not the hash, so the saved password can
				// refill the field next time.
				String pass = password.getText().toString();
				password_to_next = pass;
				if (remember_code.isChecked()) {
					remmberPassword(userID, pass, data, instance);
				} else {
					noRemmberpass(data, userID);
				}
				// The database is closed before the next screen opens; this screen finishes, so it
				// does not query it again.
				data.close();
				Intent i = new Intent(instance, HostActivity.class);
				instance.startActivity(i);
				instance.finish();
			} else if (msg.what == 1) {
				dialog.dismiss();
				MyStaticVar.login_ok = false;
				tip = "帐号 或 密码错误";
				// Code 1 covers both a bad password and a network error; clicksrc only changes the
				// text to fit phone login.
				if (clicksrc == 1) {
					tip = "机身号未注册";
				}
				Toast.makeText(instance, tip, Toast.LENGTH_LONG).show();

			} else if (msg.what == 2) {
				dialog.dismiss();
				tip = "该帐号已经登陆";
				MyStaticVar.login_ok = false;
				if (clicksrc == 1) {
					tip = "该手机机身号已经登陆";
				}
				Toast.makeText(instance, tip, Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				dialog.dismiss();
				MyStaticVar.login_ok = false;
				Toast.makeText(instance, "请登录自己的邮箱激活新账号", Toast.LENGTH_LONG).show();
			} else if (msg.what == 4) {
				dialog.dismiss();
				MyStaticVar.login_ok = false;
				Toast.makeText(instance, "数据库更新在线状态出错", Toast.LENGTH_LONG).show();
			} else if (msg.what == 5) {
				dialog.dismiss();
				MyStaticVar.login_ok = false;
				Log.i("log_err", "该账号的原登录方已经被强行退出，你可以重新登录啦");
			}
		}
	};

	public void setVolume() {
		AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		am.setMode(AudioManager.STREAM_MUSIC);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		am.setStreamVolume(AudioManager.STREAM_RING, max, 0);
	}

	/**
	 * The first insertAccount writes every time; the second table is updated only when its stored
	 * password, column 2 of the last matching row, differs from pass, or is inserted when there is
	 * no matching row. Empty user or password stores nothing.
	 */
	public static void remmberPassword(String userID, String pass, Database data, Context mContext) {
		System.out.println("已经记住密码");
		if (userID.length() != 0 && pass.length() != 0) {
			// 插入passwordlist表
			if (data == null) {
				data = new Database(mContext);
			}
			data.insertAccount(userID, pass);
			// 插入Accounts 表
			Cursor cur_id = data.getAccountByID(userID);
			if (cur_id.getCount() != 0) {
				String datapass = "";
				while (cur_id.moveToNext()) {
					datapass = cur_id.getString(2);
				}
				cur_id.close();
				if (!datapass.equals(pass)) {
					data.update_Accounts(userID, pass);
				}
			} else {
				data.insert_Accounts(userID, pass);
			}
			cur_id.close();
		}
	}

	/**
	 * Removes all rows through deleteAllAccount and this user's row through deletepassByID.
	 */
	public static void noRemmberpass(Database data, String userID) {
		data.deleteAllAccount();
		data.deletepassByID(userID);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back closes the database and ends the whole process rather than only this screen; any
		// other key returns false and is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			data.close();
			instance.finish();
			System.exit(0);
			flag = true;
		}
		return flag;
	}

    protected void onDestroy() {
       super.onDestroy();
        // The handler is static and outlives this screen, so pending messages are removed here and
        // none reach a destroyed screen.
        handle.removeCallbacksAndMessages(null);   
    }
    
    protected void onStart(){
    	super.onStart();
    	handle.sendEmptyMessage(6);
    }
    
	class accountbuttonOCL implements View.OnClickListener {
		public void onClick(View v) {
			if (accountpopup != null) {
				if (accountpopup.isShowing()) {
					accountpopup.dismiss();
				} else {
					// Drops the account list below the account button; mViewFlipper at this point
					// is the one made last, in initPopupMenu.
					accountpopup.showAtLocation((View) findViewById(R.id.numberbutton), Gravity.CENTER_HORIZONTAL, 35, 0);
					mViewFlipper.startFlipping();
				}
			}
		}
	}

	class settingOCL implements View.OnClickListener {
		public void onClick(View v) {
			if (popup != null) {
				if (popup.isShowing()) {
					popup.dismiss();
				} else {
					// Shows the settings grid at the bottom of the screen, 35 px above the edge.
					popup.showAtLocation((View) findViewById(R.id.settingbuttob), Gravity.BOTTOM, 0, 35);
					mViewFlipper.startFlipping();
				}
			}
		}
	}
}
