/*
 * Fills a form from the User2 passed as the "user" extra, lets it be edited and checks it, then
 * saves through a broadcast round trip. save() sends the request URL under the shared action, and
 * the receiver registered for action_editdata handles the reply only while save()'s progress
 * dialog is showing. A confirmed save copies the form back into the extra's user, and into the
 * session user or the current friend when the ids match. A new photo is uploaded on its own thread
 * as soon as it is chosen, and only its name goes out with the form. The static upload helper is
 * also used by the other editors.
 */
package com.elmelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import entity.User2;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Editor of the basic data (extras "add": "1" when opened from the "请补齐基本资料" dialog, and "user":
 * whose data, one's own or a matchmaker's guest). A long press on the face picture takes or picks the
 * photo, which is uploaded at once; 保存 sends everything with ha_edit.php through HostActivity.
 */
public class EditDataActivity extends Activity {
	/**
	 * This broadcast carries the request URL in the extra "data". The reply comes back on
	 * action_editdata with the result in "data_editdata".
	 */
	private static final String action = "com.elmelin.action";
	private static final String action_editdata = "com.elmelin.action_editdata";
	/**
	 * The chosen item's text is what gets saved, so stored values must match these strings exactly
	 * for the spinner to preselect them.
	 */
	private static final String[] marrital = { "未婚", "离异", "丧偶" };
	private static final String[] lxjl = { "无", "有" };
	private static FindImage findImage = new FindImage();

	private User2 user;
	private String photopath, iconPath, star, pet;
	private ProgressDialog pd;
	private BroadcastReceiver broadcastReceiver;

	private ImageButton myPhoto, imageButton;
	private TextView star_tv, pet_tv;
	private EditText etNickname, etName, birthday, height, weight, country, province, city, mz, lacs, phone, IDno,
			country2, province2, city2;
	private RadioButton et_man, et_woman, ax, bx, abx, qtx;
	private Spinner spMarrital, spLxjl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editdata);
		user = (User2) getIntent().getSerializableExtra("user");
		findView();

		SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss", Locale.CHINESE);
		// Appends a marker with this screen's name and the time of day to the global operation
		// trail, for example "EditData_14-05-09_".
		MyStaticVar.MyOperation = MyStaticVar.MyOperation + "EditData_" + DFormat.format(new Date()) + "_";
		if ("1".equals(getIntent().getStringExtra("add")))
			Toast.makeText(this, "请补齐基本资料，长按哈哈脸上传自己的照片！", Toast.LENGTH_LONG).show();

		// 长按哈哈脸：拍照或从相册选择照片
		myPhoto.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(EditDataActivity.this).setTitle("上传自己的照片")
						.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(EditDataActivity.this,
										which == 0 ? PhotoCaptureActivity.class : PhotoGalleryActivity.class);
								// A fresh timestamp name per attempt, so each capture or pick asks
								// for a different file name.
								intent.putExtra("imageName", System.currentTimeMillis() + ".jpg");
								intent.putExtra("id", user.getId());
								intent.putExtra("wid", MyStaticVar.screenWidthpx);
								startActivityForResult(intent, 1);
							}
						}).show();
				return true;
			}
		});
		// 点击头像换下一个哈哈脸
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Steps to the next asset icon and wraps around. With 5 files under img,
					// "img/3.png" becomes "img/4.png" and "img/4.png" becomes "img/0.png". A
					// non-numeric name, an empty folder (division by zero) or a listing failure
					// all fall back to img/0.png.
					int n = getAssets().list("img").length;
					int i = Integer.parseInt(iconPath.replace("img/", "").replace(".png", ""));
					iconPath = "img/" + (i + 1) % n + ".png";
				} catch (Exception e) {
					iconPath = "img/0.png";
				}
				showIcon();
			}
		});
		birthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onCreateDialog ignores the id and always builds the date picker.
				showDialog(1);
			}
		});
		findViewById(R.id.btnReg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// check() shows its own toast on failure, and nothing is sent then.
				if (check())
					save();
			}
		});

		broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// only the reply to a save this screen sent
				if (pd == null || !pd.isShowing())
					return;
				pd.dismiss();
				// The extra must be present. Any reply other than "s" keeps the screen open so the
				// user can correct the form and resend.
				if (intent.getExtras().getString("data_editdata").equals("s")) {
					apply(user);
					// one's own data goes into the session, a guest's into the list entry being edited
					if (user.getId().equals(MyStaticSession.myUser.getId()))
						apply(MyStaticSession.myUser);
					else if (MyStaticVar.myFriend != null && user.getId().equals(MyStaticVar.myFriend.getId()))
						apply(MyStaticVar.myFriend);
					Toast.makeText(EditDataActivity.this, "恭喜您，基本资料更新成功！", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(EditDataActivity.this, "基本资料更新不成功！", Toast.LENGTH_LONG).show();
				}
			}
		};
		registerReceiver(broadcastReceiver, new IntentFilter(action_editdata));
	}

	private void findView() {
		myPhoto = (ImageButton) findViewById(R.id.Myphoto);
		photopath = user.getUserphotopath();
		// Local photo files are kept without dots, so "7_a.jpg" is looked up as "7_ajpg", the same
		// name onActivityResult copies to.
		showPhoto(MyStaticVar.PHOTO_SDCARDPATH + photopath.replace(".", ""));
		imageButton = (ImageButton) findViewById(R.id.image_button);
		iconPath = user.getIconPath();
		showIcon();
		star_tv = (TextView) findViewById(R.id.star);
		pet_tv = (TextView) findViewById(R.id.pet);
		star = user.getstar();
		pet = user.getpet();
		star_tv.setText(star);
		pet_tv.setText("属" + pet);

		etNickname = (EditText) findViewById(R.id.etNickname);
		etNickname.setText(user.getNickname());
		etName = (EditText) findViewById(R.id.etName);
		etName.setText(user.getName());
		et_man = (RadioButton) findViewById(R.id.man);
		et_woman = (RadioButton) findViewById(R.id.woman);
		// Any sex value other than "女" shows as man.
		if (user.getSex().equals("女"))
			et_woman.setChecked(true);
		else
			et_man.setChecked(true);
		// A stored status that matches none of the choices leaves the first item selected.
		spMarrital = spinner(R.id.marrital_status, marrital, user.getMarritalstatus());
		birthday = (EditText) findViewById(R.id.yhsr);
		birthday.setText(user.getBirthDay());

		ax = (RadioButton) findViewById(R.id.ax);
		bx = (RadioButton) findViewById(R.id.bx);
		abx = (RadioButton) findViewById(R.id.abx);
		qtx = (RadioButton) findViewById(R.id.qtx);
		// At most one radio can match. An unknown or O-type value leaves all four unchecked, which
		// blood() reads back as "O型".
		ax.setChecked(user.getBloodtype().equals("A型"));
		bx.setChecked(user.getBloodtype().equals("B型"));
		abx.setChecked(user.getBloodtype().equals("AB型"));
		qtx.setChecked(user.getBloodtype().equals("其他"));

		// Numbers go into plain text fields and are parsed back by number() when saving.
		height = text(R.id.yhsgSpinner, user.getheight() + "");
		weight = text(R.id.yhtzSpinner, user.getweight() + "");
		country = text(R.id.jzgjSpinner, user.getlivingCountry());
		province = text(R.id.jzsfSpinner, user.getlivingProvince());
		city = text(R.id.jzcsSpinner, user.getlivingCity());
		mz = text(R.id.yhmzspinner, user.getmz());
		lacs = text(R.id.lacsSpinner, user.getlovetimes() + "");
		phone = text(R.id.etPhone, user.getphone());
		IDno = text(R.id.etID, user.getID());
		country2 = text(R.id.csgjSpinner, user.getborncountry());
		province2 = text(R.id.cssfSpinner, user.getbornProvince());
		city2 = text(R.id.cscsSpinner, user.getbornCity());
		spLxjl = spinner(R.id.lxjlSpinner, lxjl, user.getoverseasStudy());
	}

	private EditText text(int id, String value) {
		EditText et = (EditText) findViewById(id);
		et.setText(value);
		return et;
	}

	private Spinner spinner(int id, String[] items, String value) {
		Spinner sp = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		// The last match wins; with no match the spinner stays at position 0.
		for (int i = 0; i < items.length; i++)
			if (items[i].equals(value))
				sp.setSelection(i);
		return sp;
	}

	private void showIcon() {
		try {
			// A missing asset is only logged, and the previous icon stays.
			imageButton.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(iconPath)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPhoto(String file) {
		Bitmap bm = BitmapFactory.decodeFile(file);
		// A missing or undecodable file leaves the current picture.
		if (bm != null)
			myPhoto.setImageBitmap(findImage.getRoundedCornerBitmap(bm, 9));
	}

	protected Dialog onCreateDialog(int id) {
		// The picker opens on 14 February (month index 1) twenty years before the current year,
		// not on the stored birthday.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				// as RegistNewActivity: months are 0-based, the year alone gives the zodiac animal
				star = findImage.getAstro(month + 1, dayOfMonth);
				pet = findImage.getPet(year);
				// Pads month and day to two digits. Year 1990, month index 2 and day 5 give
				// "1990-03-05"; month index 9 gives "-10".
				birthday.setText(year + (month < 9 ? "-0" : "-") + (month + 1) + (dayOfMonth < 10 ? "-0" : "-")
						+ dayOfMonth);
				star_tv.setText(star);
				pet_tv.setText("属" + pet);
			}
		}, calendar.get(Calendar.YEAR) - 20, 1, 14);
		dialog.setTitle("请选择你的出生日期");
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PhotoCapture keeps the name it was given, PhotoGallery returns its own; both leave the
		// thumbnail under that name and the full photo under id_name.
		if (requestCode == 1 && resultCode == 1) {
			// Runs only for result code 1, the photo screens' own success value (RESULT_OK is -1).
			final String imageName = data.getStringExtra("imageName");
			// For example, user 7 and the name a.jpg give full photo 7_a.jpg and thumbnail a.jpg,
			// both in the photo folder.
			final String newPhoto = user.getId() + "_" + imageName;
			final String full = MyStaticVar.PHOTO_SDCARDPATH + newPhoto;
			final String thumb = MyStaticVar.PHOTO_SDCARDPATH + imageName;
			// the names the home page, ShowData and BigPhotoCheck look for
			findImage.copyFile(full, MyStaticVar.PHOTO_SDCARDPATH + newPhoto.replace(".", ""));
			findImage.copyFile(thumb, MyStaticVar.PHOTO_SDCARDPATH + "thumb" + newPhoto.replace(".", ""));
			// The thumbnail is shown at once, before the upload finishes or even succeeds.
			showPhoto(thumb);
			new Thread() {
				public void run() {
					// && stops after a failed full photo, so the thumbnail is sent only when the
					// first upload succeeds. The network work stays off the UI thread.
					final boolean ok = upload("photo/" + newPhoto, full)
							&& upload("photo/thm/thumb" + newPhoto, thumb);
					runOnUiThread(new Runnable() {
						public void run() {
							// photopath changes only on success, so a failed upload keeps saving
							// the previous photo name.
							if (ok)
								photopath = newPhoto;
							Toast.makeText(EditDataActivity.this, ok ? "照片已上传，保存后生效！" : "照片上传不成功！",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}.start();
		}
	}

	/** POSTs a file to the upload route, where it is then served at /js/message_picture/<name>. */
	static boolean upload(String name, String file) {
		try {
			// The server-side name travels in the N parameter, for example "photo/7_a.jpg" or
			// "voice/7.amr". The request body is the raw file bytes.
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + MyStaticVar.IP + "/js/ha_upfile.php?N="
					+ name).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Streams 8 KiB at a time. The file is closed before the reply is read.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			out.close();
			BufferedReader reply = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String s = reply.readLine();
			reply.close();
			conn.disconnect();
			// Success means the reply's first line is exactly "s". A missing file, a connection
			// error or an HTTP error status ends in the catch and gives false.
			return "s".equals(s);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private String blood() {
		if (ax.isChecked())
			return "A型";
		if (bx.isChecked())
			return "B型";
		if (abx.isChecked())
			return "AB型";
		if (qtx.isChecked())
			return "其他";
		// No checked radio counts as O type, since there is no O button among the four.
		return "O型";
	}

	private static int number(EditText et) {
		try {
			return Integer.parseInt(et.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Returns -1 for empty or non-numeric text, which lies outside every range check()
			// accepts; for example, an empty height fails 140 to 240.
			return -1;
		}
	}

	private boolean check() {
		// Rules run in order, and only the first failure is shown. The phone may be empty or up to
		// 15 digits. The ID may be empty, 15 digits, or 17 digits followed by a digit or X/x.
		String msg = null;
		if (etNickname.getText().toString().trim().length() < 1)
			msg = "昵称不能为空！";
		else if (!etName.getText().toString().matches("[A-Za-z\\u4E00-\\u9FA5·]{1,15}"))
			msg = "姓名应为1-15个中文或英文字符！";
		else if (number(height) < 140 || number(height) > 240)
			msg = "身高应在140-240厘米之间！";
		else if (number(weight) < 35 || number(weight) > 200)
			msg = "体重应在35-200公斤之间！";
		else if (number(lacs) < 0 || number(lacs) > 100)
			msg = "恋爱次数应在0-100之间！";
		else if (!phone.getText().toString().matches("\\d{0,15}"))
			msg = "手机号码应由数字组成！";
		else if (!IDno.getText().toString().matches("|\\d{15}|\\d{17}[\\dXx]"))
			msg = "身份证号应为15或18位！";
		if (msg != null)
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		return msg == null;
	}

	private void save() {
		// Twenty-four fields are sent in this order: the user id first and the overseas-study
		// choice last.
		String[] f = { user.getId(), etNickname.getText().toString(), etName.getText().toString(),
				et_woman.isChecked() ? "女" : "男", spMarrital.getSelectedItem().toString(),
				birthday.getText().toString(), star, pet, blood(), iconPath, photopath, number(height) + "",
				number(weight) + "", country.getText().toString(), province.getText().toString(),
				city.getText().toString(), mz.getText().toString(), number(lacs) + "", phone.getText().toString(),
				IDno.getText().toString(), country2.getText().toString(), province2.getText().toString(),
				city2.getText().toString(), spLxjl.getSelectedItem().toString() };
		String data = "";
		for (int i = 0; i < f.length; i++)
			data += (i > 0 ? "!Q" : "") + f[i].trim().replace("!Q", "");
		try {
			// On an encoding failure the exception is swallowed and the raw text is used.
			data = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// Shown before the broadcast, so the receiver's isShowing check passes when the reply
		// arrives.
		pd = new ProgressDialog(this);
		pd.setMessage("请稍候...");
		pd.show();
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra("data", "http://" + MyStaticVar.IP + "/js/ha_edit.php?D=" + data);
		sendBroadcast(intent);
	}

	/** Puts the saved values into a copy of the user (the session's, the guest's or the extra). */
	private void apply(User2 u) {
		// Takes values from the form rather than the server reply, trimmed as in save(), with the
		// numeric fields run through number() again.
		u.setNickname(etNickname.getText().toString().trim());
		u.setName(etName.getText().toString().trim());
		u.setSex(et_woman.isChecked() ? "女" : "男");
		u.setMarritalstatus(spMarrital.getSelectedItem().toString());
		u.setBirthDay(birthday.getText().toString().trim());
		u.setBloodtype(blood());
		u.setIconPath(iconPath);
		u.setUserphotopath(photopath);
		u.setheight(number(height));
		u.setweight(number(weight));
		u.setlivingCountry(country.getText().toString().trim());
		u.setlivingProvince(province.getText().toString().trim());
		u.setlivingCity(city.getText().toString().trim());
		u.setmz(mz.getText().toString().trim());
		u.setlovetimes(number(lacs));
		u.setphone(phone.getText().toString().trim());
		u.setID(IDno.getText().toString().trim());
		u.setborncountry(country2.getText().toString().trim());
		u.setbornProvince(province2.getText().toString().trim());
		u.setbornCity(city2.getText().toString().trim());
		u.setoverseasStudy(spLxjl.getSelectedItem().toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver lives exactly as long as the
		// activity.
		unregisterReceiver(broadcastReceiver);
	}
}
