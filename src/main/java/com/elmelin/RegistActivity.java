/*
 * Runs a sign-up form that checks the account id as it is typed, asks a server whether the id is
 * free, and sends the full profile as one GET request. Each network call runs in a RegistTask,
 * which turns the server's first reply word into a message code for the static handle. handle then
 * updates the form, dismisses the progress dialog and, on success, opens a UserInfoPopwindow. The
 * static fields instance, pd, id and success are shared between the activity, its listeners and
 * handle. onCreate must set instance before any reply arrives, and registOCL must create pd before
 * registration codes 0 to 4 are handled.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import popupwindow.PopActivityGroup;
import popupwindow.UserInfoPopwindow;

/**
 * Hosts the registration form and serves as the ViewFactory that supplies the avatar
 * ImageSwitcher's views through makeView.
 */
@SuppressLint("NewApi")
public class RegistActivity extends PopActivityGroup implements
		ViewSwitcher.ViewFactory {
	/**
	 * Public and static so that handle can write the availability result without holding an
	 * activity reference.
	 */
	public static TextView checkidTextView;
	private static EditText etName;
	private static EditText etPwd1;
	private EditText etPwd2;
	private Button btnNext;
	private Button btnPrev;
	private Button checkButton;
	private CheckBox cbPhoneID;
	private static String pass;
	/**
	 * Set by both the availability check and the submit, and returned as the "account" extra when
	 * leaving after a successful registration.
	 */
	private static String id;
	private static String Email = "";// 电子邮件址地
	/**
	 * A new dialog is created on each submit; handle dismisses it only for codes 0 to 4, so
	 * availability checks never touch it.
	 */
	private static ProgressDialog pd;
	static RegistActivity instance = null;
	private static String nick = "";
	private String httpurl;
	/**
	 * Static, so it outlives one activity; onCreate resets it and code 0 sets it, and it decides
	 * the result code on leaving.
	 */
	private static boolean success = false;
	/**
	 * Created once per class, so it survives activities and reaches the current one only through
	 * instance; RegistTask posts codes to it from its background thread.
	 */
	public static Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 0 to 4 answer a registration: 0 success, 1 failure, 2 already registered, 3
			// daily quota used up, 4 too many accounts on one phone. Codes 6 to 8 answer an
			// availability check.
			if (msg.what == 0) {
				System.out.println("注册成功");
				pd.dismiss();
				success = true;

				// The popup gets the name and password exactly as typed, not the digest sent to
				// the server.
				instance.userInfoPopwindow = new UserInfoPopwindow(instance,
						etName.getText().toString(),
						etPwd1.getText().toString(), id, Email);
			} else if (msg.what == 1) {
				pd.dismiss();
				Toast.makeText(instance, "注册不成功，请稍后再试！", Toast.LENGTH_LONG).show();
			}else if (msg.what == 2) {
				pd.dismiss();
				Toast.makeText(instance, "用户新账号已注册", Toast.LENGTH_LONG).show();
			}else if (msg.what == 3) {
				pd.dismiss();
				Toast.makeText(instance, "抱歉，今天新用户账号配额已用完，请明天再试！", Toast.LENGTH_LONG).show();
			}else if (msg.what == 4) {
				pd.dismiss();
				Toast.makeText(instance, "抱歉，注册不成功，一部手机注册太多账号啦！", Toast.LENGTH_LONG).show();
			} else if (msg.what == 6)
				// 可以使用
				checkidTextView.setText(" 新账号可以使用");
			else if (msg.what == 7)
				// 不可以使用
				checkidTextView.setText(" 新账号不可以使用");
			else if (msg.what == 8)
				checkidTextView.setText(" 一部手机注册太多账号啦");
		}
	};
	private RadioButton rbA;
	private RadioButton rbB;
	private RadioButton rbAB;
	private RadioButton rbOther;
	private String star = "";
	private String pet = "";
	/**
	 * Starting icon index, used only if the random asset picked in findView cannot be opened.
	 */
	private int indexIcon = 14;
	private Bitmap bitmap;
	private EditText useridEditText;
	private ArrayList<String> allImageName;
	private ArrayList<Bitmap> bitmapList;
	/**
	 * Snapshot of the id text taken in beforeTextChanged, so afterTextChanged can tell whether
	 * anything changed.
	 */
	private String useridtmp = "";
	private String match = "";
	private String birth = "";
	private String sex = "";
	/**
	 * The only characters afterTextChanged keeps in the account id.
	 */
	private String userIDdigits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	AlertDialog imageChooseDialog;
	View imageChooseView;
	ImageButton imageButton;
	ImageSwitcher imageSwitcher;
	/**
	 * Set once the avatar dialog is confirmed, which makes registOCL look up the icon by asset
	 * file name instead of by number.
	 */
	boolean imageChanged;
	Gallery gallery;
	int currentImagePosition;// 当前选中的图像索引
	int previousImagePosition;// 之前选中的图像索引

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static state from a previous registration screen would otherwise leak into this one.
		success = false;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.regist2);
		Intent i = getIntent();
		match = i.getStringExtra("match");
		nick = i.getStringExtra("nick");
		birth = i.getStringExtra("birth");
		sex = i.getStringExtra("sex");
		star = i.getStringExtra("star");
		pet = i.getStringExtra("pet");
		findView();
		// Set after findView, so handle always finds the views it writes to already bound.
		instance = this;
		checkButton.setOnClickListener(new checkidOCL());

		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadImage();
				initImageChooseDialog();
				imageChooseDialog.show();
			}
		});

		btnNext.setOnClickListener(new registOCL());

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A result is set only when no match extra was given: 0 with the account on
				// success, 1 otherwise.
				if (match.equals("")) {
					Intent intent = getIntent();
					if (success) {
						intent.putExtra("account", id);
						setResult(0, intent);
					} else {
						setResult(1, intent);
					}
				}
				finish();
			}
		});
		useridEditText.setOnClickListener(new emptycheckidTextViewOCL());

		useridEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				useridtmp = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

				String temp = s.toString();
				// The setText call below starts the watcher again; that nested pass filters once
				// more and stops when the text before and after the change are equal. Example:
				// "ab#" becomes "ab", and the next pass sees "ab" both before and after.
				if (!temp.equals(useridtmp)) {
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < temp.length(); i++) {
						// Keeps allowed characters and drops every other one, showing one toast
						// for each dropped character.
						if (userIDdigits.indexOf(temp.charAt(i)) >= 0) {
							buffer.append(temp.charAt(i));
						} else
							Toast.makeText(RegistActivity.this,
									"账号只能由大、小写英文和数字等非空字符组成", Toast.LENGTH_LONG).show();
					}
					useridtmp = buffer.toString();
					// 记录光标的位置
					int cursorPos = useridEditText.getSelectionStart();
					int selectionEnd = useridEditText.getSelectionEnd();
					// The length limit is checked on the filtered text, so dropped characters do
					// not count toward the 15.
					if (useridtmp.length() > 15) {
						Toast.makeText(RegistActivity.this, "用户账号长度不能超过15位", Toast.LENGTH_LONG)
								.show();
						s.delete(cursorPos - 1, selectionEnd);
					}
					useridEditText.setText(useridtmp);
					// 设置新光标所在的位置
					useridEditText.setSelection(useridtmp.length());
				}
			}
		});
	}

	/**
	 * Builds the chooser view and its adapter only once; the adapter's constructor fills
	 * bitmapList. This must run before initImageChooseDialog, which places imageChooseView in the
	 * dialog.
	 */
	public void loadImage() {
		if (imageChooseView == null) {
			imageChooseView = LayoutInflater.from(this).inflate(
					R.layout.imageswitch, null);
			gallery = (Gallery) imageChooseView.findViewById(R.id.gallery);
			gallery.setAdapter(new ImageAdapter(this));

			// bitmapList is already filled by the ImageAdapter constructor above, so with 30
			// images the gallery opens at position 15.
			gallery.setSelection(bitmapList.size() / 2);
			imageSwitcher = (ImageSwitcher) imageChooseView
					.findViewById(R.id.imageswitch);

			imageSwitcher.setFactory(this);
			imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in));
			imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out));

			// 通过Gallery获得选中条目，并设置给ImageSwitcher显示
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				// 当把指针指向某一条目时，修改ImageView对象
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// 记录当前选中的position
					currentImagePosition = position;

					// The modulo keeps any gallery position inside the bitmap list.
					Drawable drawable = new BitmapDrawable(bitmapList
							.get(position % bitmapList.size()));
					imageSwitcher.setImageDrawable(drawable);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	// 该方法在调用setFactory时调用，返回一个Imageview对象
	public View makeView() {

		// Every ImageSwitcher child is a 120 by 120 black-backed view that keeps the image's
		// aspect ratio.
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(120, 120));
		return i;
	}

	public void initImageChooseDialog() {

		// Built once and reused, so the gallery position survives between openings.
		if (imageChooseDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择头像")
					.setView(imageChooseView)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									imageChanged = true;
									previousImagePosition = currentImagePosition;
									// bitmapList and allImageName are filled in the same order, so
									// this index also names the asset file used in registOCL.
									int imageindex = currentImagePosition
											% bitmapList.size();
									indexIcon = imageindex;
									imageButton
											.setImageBitmap(bitmapList.get(imageindex));
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel puts back the last confirmed position, so a later OK
									// does not commit an image that was only browsed.
									currentImagePosition = previousImagePosition;
								}
							});

			imageChooseDialog = builder.create();
		}
	}

	/**
	 * Checks id, name, password and confirmation in that order, shows a toast for the first rule
	 * that fails, and returns true only when all pass. For example, a one-letter name fails the 2
	 * to 15 rule.
	 */
	public boolean check() {
		String uID = useridEditText.getText().toString();
		String uname = etName.getText().toString();
		String upassword = etPwd1.getText().toString();
		String upassword1 = etPwd2.getText().toString();
		boolean ok = false;

		Pattern p1 = Pattern.compile("[A-Za-z0-9\\s]{1,15}");
		Matcher m1 = p1.matcher(uID);

		if (!m1.matches()) {
			Toast.makeText(this, "账号应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
		} else {
			Pattern p2 = Pattern.compile("[A-Za-z\\d\\u4E00-\\u9FA5]{2,15}");// 2-15个字母、数字或汉字
			Matcher m2 = p2.matcher(uname);
			if (!m2.matches()) {
				Toast.makeText(this, "姓名应为2-15个字符之间！", Toast.LENGTH_LONG).show();
			} else {
				Pattern p3 = Pattern.compile("[0-9a-zA-Z\\s]{6,15}");// 6-15个字母和数字
				Matcher m3 = p3.matcher(upassword);
				if (!m3.matches()) {
					Toast.makeText(this, "密码应为6-15个字符或数字之间(非汉字和空格)！", Toast.LENGTH_LONG).show();
				} else {
					// Only reached when the first password already matches its pattern, so a
					// mismatch is reported only for passwords of valid form.
					if (!upassword.equals(upassword1)) {
						Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_LONG).show();
					} else {
						ok = true;
					}
				}
			}
		}
		return ok;
	}

	/**
	 * Applies the same account rule as check on its own, returning false after the toast.
	 */
	public boolean checkUserID() {
		String userID = useridEditText.getText().toString();
		boolean ok = true;
		Pattern p1 = Pattern.compile("[A-Za-z0-9\\s]{1,15}");
		Matcher m1 = p1.matcher(userID);

		if (!m1.matches()) {
			Toast.makeText(this, "账号应由1-15个英文字母(非空格)和数字组成！", Toast.LENGTH_LONG).show();
			ok = false;
		}
		return ok;
	}

	/**
	 * Turns each character into uppercase, toneless pinyin, with ü written as v, keeping only the
	 * first reading of characters with several. ASCII characters are copied unchanged, so a name
	 * such as "A1" stays "A1".
	 */
	private static String toPinYin(String hanzhi) {
		char[] chars = new char[hanzhi.length()];
		for (int i = 0; i < hanzhi.length(); i++) {
			chars[i] = hanzhi.charAt(i);
		}
		String[] syllables = new String[hanzhi.length()];
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		String pinyin = "";
		try {
			for (char ch : chars) {

				if (ch > 127) {
					// Replaces the working array with the helper's readings; the loop then takes
					// reading 0.
					syllables = PinyinHelper.toHanyuPinyinStringArray(ch, format);
				} else {
					syllables[0] = String.valueOf(ch);
				}
				pinyin += syllables[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		} catch (Exception e) {
			;
		}
		return pinyin.trim();
	}

	private void findView() {
		LinearLayout llt1 = (LinearLayout) findViewById(R.id.llt_1);
		// Compares the screen area with 480 by 728; a 960 by 1456 screen gives 4 and a 10% top
		// margin, and a ratio up to 1.5 keeps the layout's own margin.
		double n = MyStaticVar.screenWidthpx * MyStaticVar.screenHeightpx / 480 / 728;
		if (n >= 2) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int h = (int) (MyStaticVar.screenHeightpx * 0.10);
			lp.setMargins(0, h, 0, 0);
			llt1.setLayoutParams(lp);
		} else if (n > 1.5) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int h = (int) (MyStaticVar.screenHeightpx * 0.07);
			lp.setMargins(0, h, 0, 0);
			llt1.setLayoutParams(lp);
		}
		cbPhoneID = (CheckBox) findViewById(R.id.phone_login);
		etName = (EditText) findViewById(R.id.etName);
		etPwd1 = (EditText) findViewById(R.id.etPwd1);
		etPwd2 = (EditText) findViewById(R.id.etPwd2);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnPrev = (Button) findViewById(R.id.btnPrev);
		checkButton = (Button) findViewById(R.id.checkID);
		checkidTextView = (TextView) findViewById(R.id.checkIDtextview);
		useridEditText = (EditText) findViewById(R.id.userid);
		imageButton = (ImageButton) findViewById(R.id.image_button);
		// Sum of three truncated values, each below 10, so i falls between 0 and 29 and chooses
		// the default avatar asset img/i.png.
		int i = (int) (Math.random() * 10 + Math.random() * 10 + Math.random() * 10);
		try {
			bitmap = BitmapFactory.decodeStream(getResources().getAssets().open(
					"img/" + i + ".png"));
			imageButton.setImageBitmap(bitmap);
			indexIcon = i;
		} catch (IOException e) {
			// If that asset cannot be opened, the button keeps its layout image and indexIcon
			// stays at 14.
			e.printStackTrace();
		}
		checkidTextView.setTextColor(Color.parseColor("black"));
		rbA = (RadioButton) findViewById(R.id.ax);
		rbB = (RadioButton) findViewById(R.id.bx);
		rbAB = (RadioButton) findViewById(R.id.abx);
		rbOther = (RadioButton) findViewById(R.id.qtx);

	}

	/**
	 * Hex-encodes the MD5 of the text's default-charset bytes, then rearranges the hex string;
	 * returns null if MD5 is unavailable.
	 */
	public static String Md5(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest();

			int i;

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Adds 256 to turn the signed byte back into 0 to 255, so -1 becomes "ff", and
				// pads values below 16, so 10 becomes "0a".
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			String pass = buf.toString();
			String p = pass.substring(0, 7) + "fa" + pass.substring(8, 17)
					+ "ir" + pass.substring(18);
			// For a 32-character hex digest this gives chars 0 to 6, "fa", chars 8 to 24, "ir",
			// then chars 18 to 31: 7 + 2 + 17 + 2 + 14 = 42 characters.
			p = pass.substring(0, 7) + "fa" + pass.substring(8, 25) + "ir"
					+ pass.substring(18);
			return p;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Back, whatever its repeat count, sets the same result as the previous button and finishes;
	 * every other key returns false so default handling still applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() >= 0) {
			// 按下的如果是BACK
			if (match.equals("")) {
				Intent intent = getIntent();
				if (success) {
					intent.putExtra("account", id);
					setResult(0, intent);
				} else {
					setResult(1, intent);
				}
			}
			finish();
		}else 
			handled = false;
		return handled;
	}

	/**
	 * After check passes, shows pd, hashes the password and sends the fields in order id, nick,
	 * digest, sex, birth, phone, icon path, blood type, busName, phone-login flag, star, pet,
	 * pinyin, name, joined by "!Q".
	 */
	class registOCL implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (check()) {
				pd = new ProgressDialog(RegistActivity.this);
				pd.setMessage("请稍候...");
				pd.show();
				pass = Md5(etPwd1.getText().toString());
				id = useridEditText.getText().toString();
				String name = etName.getText().toString();
				// 账号!Q昵称!Q密码!Q性别!Q出生日期!Q
				String newdata = id + "!Q" + nick + "!Q" + pass + "!Q" + 
				sex + "!Q" + birth + "!Q";
				String phone = MyStaticVar.phoneID;
				String phoneLogin = "0";
				if (cbPhoneID.isChecked()) {
					phoneLogin = "1";
				}
				String iconPath;
				// A confirmed dialog choice uses the asset's real file name, falling back to
				// img/0.png if indexIcon is out of range; otherwise the random default's number is
				// used.
				if (imageChanged) {
					iconPath = "img/0.png";
					try {
						iconPath = "img/" + allImageName.get(indexIcon);
					} catch (Exception e) {
					}
				} else {
					iconPath = "img/" + indexIcon + ".png";
				}
				// With no radio button checked the value sent is O型.
				String bloodType = "O型";
				if (rbA.isChecked()) {
					bloodType = "A型";
				} else if (rbB.isChecked()) {
					bloodType = "B型";
				} else if (rbAB.isChecked()) {
					bloodType = "AB型";
				} else if (rbOther.isChecked()) {
					bloodType = "其他";
				}
				String pinyin = toPinYin(name);
				newdata = newdata + phone + "!Q" + iconPath + "!Q" + bloodType + "!Q"
						+ MyStaticVar.busName + "!Q" + phoneLogin + "!Q" + star
						+ "!Q" + pet + "!Q" + pinyin + "!Q" + name;
				if (!match.equals("")) {
					newdata = newdata + "&M=" + match;
				}
				// Applied after match is appended, so every dot in any field changes; for example
				// "img/3.png" is sent as "img/3D!dpng".
				newdata = newdata.replaceAll("\\.", "D!d");
				newdata = newdata.replaceAll("<>", "[]");
				httpurl = "http://" + MyStaticVar.IP + "/js/ha_regist.php?D="
						+ newdata;
				RegistTask task = new RegistTask();
				// Release strings are compared as text: below "3.0.0" uses the serial execute, and
				// later releases use the thread pool so several requests can run at once.
				if (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0)
					task.execute();
				else
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

	}// 注册

	/**
	 * Stores the typed id in the shared id field, shows a prompt for an empty id, and otherwise
	 * asks the server with the phone id and match as extra parameters.
	 */
	class checkidOCL implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			id = useridEditText.getText().toString();
			if (id.equals("")) {
				checkidTextView.setText("请输入用户账号");
			} else {
				checkidTextView.setText("检查中...");
				httpurl = "http://" + MyStaticVar.IP + "/js/ha_id.php?ID=" + id
						+ "&Phn=" + MyStaticVar.phoneID + "&mt=" + match;
				RegistTask task = new RegistTask();
				if (android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0)
					task.execute();
				else
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Clears the old availability result whenever the id field is tapped.
	 */
	class emptycheckidTextViewOCL implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			checkidTextView.setText("");
		}
	}

	class RegistTask extends AsyncTask<Object, Integer, Void> {
		/**
		 * Copied when the task is built, so a later click that rewrites the activity's httpurl
		 * does not change the request this task sends.
		 */
		String httpurl = RegistActivity.this.httpurl;// 本任务自己的请求地址
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Object... params) {
			HttpGet httpRequest = new HttpGet(httpurl);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils
							.toString(httpResponse.getEntity());
					Log.i("progress", " 200 注册资料：" + strResult);
					// The first space-separated word of the body is the status; words not listed
					// below send no message.
					String[] reply = strResult.split(" ");
					// The kind of request is told apart by the URL path, so the same task serves
					// both the registration and the id check.
					if (httpurl.indexOf("_regist") > -1) {
						if (reply[0].equals("s")) {
							handle.sendEmptyMessage(0);
						} else if (reply[0].equals("m")) {
							handle.sendEmptyMessage(3);
						}else if (reply[0].equals("y")) {
							handle.sendEmptyMessage(2);
						} else if (reply[0].equals("f")) {
							handle.sendEmptyMessage(1);
						}else if (reply[0].equals("x")) {

							handle.sendEmptyMessage(4);
						} 
					} else if (httpurl.indexOf("_id") > -1) {
						if (reply[0].equals("s"))
							handle.sendEmptyMessage(6);
						else if (reply[0].equals("f"))
							handle.sendEmptyMessage(7);
						else if (reply[0].equals("m")) {
							handle.sendEmptyMessage(8);
						}
					}
				} else if (httpurl.indexOf("_regist") > -1)
					handle.sendEmptyMessage(1);
			} catch (ClientProtocolException e) {
				if (httpurl.indexOf("_regist") > -1)
					handle.sendEmptyMessage(1);
			} catch (ParseException e) {
			} catch (IOException e) {
				if (httpurl.indexOf("_regist") > -1)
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// handle is static, so pending messages would otherwise still reach instance after this
		// activity is gone.
		handle.removeCallbacksAndMessages(null);
	}

	// 图片选择器
	class ImageAdapter extends BaseAdapter {

		private Context context;

		/**
		 * Reads every file under the img assets folder, storing names and decoded bitmaps in
		 * matching order in allImageName and bitmapList. It also overwrites the activity's bitmap
		 * field.
		 */
		public ImageAdapter(Context context) {
			this.context = context;
			bitmapList = new ArrayList<Bitmap>();
			InputStream in;
			try {
				allImageName = new ArrayList<String>();
				String[] list = context.getAssets().list("img");
				for (int i = 0; i < list.length; i++) {
					allImageName.add(list[i]);
				}
				for (int i = 0; i < list.length; i++) {
					in = getResources().getAssets().open("img/" + list[i]);
					bitmap = BitmapFactory.decodeStream(in);
					bitmapList.add(bitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			// The count follows the names, while getView takes its position modulo the bitmap
			// list.
			return allImageName.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new 110 by 110 padded thumbnail is made on each call; convertView is never reused.
			ImageView iv = new ImageView(context);
			iv.setImageBitmap(bitmapList.get(position % bitmapList.size()));
			iv.setAdjustViewBounds(true);
			iv.setLayoutParams(new Gallery.LayoutParams(110, 110));
			iv.setPadding(5, 5, 5, 5);
			return iv;
		}

	}
}
