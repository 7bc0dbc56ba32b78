/*
 * Loads one organiser's party record, shows it in text fields and spinners and, when editable,
 * sends it back in the same 18-field layout. Load and save share the httpurl field: request()
 * starts a PartyTask for whatever URL is set, and onPostExecute reads that field again to tell a
 * load reply from a save reply. A newly picked logo is copied into the local photo folder and
 * flagged in logoChanged, so the next save uploads the picture before the record. A load fetches
 * the named logo when no local copy exists.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * A matchmaker's offline dating party (相亲大会): "user" = the organiser, "show" = "1" shows it read-only (as
 * MarryConditionActivity), "0" lets the organiser fill it in, choose a logo and save it. Loaded with
 * ha_seldatingparty.php?U= ("k" = none yet), saved with ha_datingparty.php?U=&MyData= (18 fields joined by "!Q":
 * name, date, time, city, grade, price, places, logo, country, province, venue, address, transport, revenue, cost,
 * contact, phone, e-mail); the logo is uploaded to photo/<logo> and read from there.
 */
@SuppressLint("NewApi")
public class DatingPartyActivity extends Activity {
	/**
	 * id is the organiser whose record is loaded and saved. orgLogo is the logo file name, empty
	 * until one is loaded or picked, and is sent as field 7.
	 */
	private String id, show, httpurl, orgLogo = "";
	/**
	 * Set only after a picked logo has been copied locally, and cleared only after its upload
	 * succeeds, so a failed upload is tried again on the next save.
	 */
	private boolean logoChanged = false;
	private ProgressDialog pd;
	private EditText[] ets;
	private Spinner spCountry, spProvince, spCity, spGrade;
	private ImageView logoImg;
	private RelativeLayout rl1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.datingparty);
		Intent intent = getIntent();
		id = intent.getStringExtra("user");
		show = intent.getStringExtra("show");
		// A missing or empty extra falls back to the logged-in user, so the organiser edits their
		// own party.
		if (id == null || id.equals("")) id = MyStaticSession.myUser.getId();
		iniView();
		httpurl = "http://" + MyStaticVar.IP + "/js/ha_seldatingparty.php?U=" + id;
		request();
	}

	private void iniView() {
		RelativeLayout rlay = (RelativeLayout) findViewById(R.id.rLay1);
		ViewGroup.LayoutParams lp = rlay.getLayoutParams();
		lp.width = MyStaticVar.screenWidthpx;
		lp.height = MyStaticVar.screenHeightpx - 24;
		rlay.setLayoutParams(lp);
		int[] ids = { R.id.etdatingpartyname, R.id.etdatingpartydate, R.id.datingpartytime, R.id.xqvn, R.id.xqdz,
				R.id.xqjt, R.id.xqpj, R.id.xqsl, R.id.yqsr, R.id.xqcb, R.id.lxrm, R.id.lxdh, R.id.lxyx };
		ets = new EditText[ids.length];
		for (int i = 0; i < ids.length; i++) ets[i] = (EditText) findViewById(ids[i]);
		spCountry = (Spinner) findViewById(R.id.xqgjSpinner);
		spProvince = (Spinner) findViewById(R.id.xqsfSpinner);
		spCity = (Spinner) findViewById(R.id.xqcsSpinner);
		spGrade = (Spinner) findViewById(R.id.xqdjSpinner);
		logoImg = (ImageView) findViewById(R.id.datinglogo);
		rl1 = (RelativeLayout) findViewById(R.id.llt_37);
		Button btnReg = (Button) findViewById(R.id.btnReg);
		btnReg.setText("保存");
		// Read-only mode hides the logo row, makes the fields unfocusable and the spinners
		// unclickable. It then returns before any listener is set, so the save button does
		// nothing.
		if (show.equals("1")) {
			rl1.setVisibility(View.GONE);
			for (EditText et : ets) et.setFocusable(false);
			spCountry.setClickable(false);
			spProvince.setClickable(false);
			spCity.setClickable(false);
			spGrade.setClickable(false);
			return;
		}
		// 点击标志选择图片
		((LinearLayout) findViewById(R.id.llt_01)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, 1);
			}
		});
		btnReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wire order: 0 to 2 are ets[0..2], 3 city, 4 grade, 5 and 6 ets[6..7], 7 logo, 8
				// country, 9 province, 10 to 12 ets[3..5], 13 to 17 ets[8..12]. The table in
				// findView reverses exactly this, so change both together.
				String s = ets[0].getText() + "!Q" + ets[1].getText() + "!Q" + ets[2].getText() + "!Q"
						+ spCity.getSelectedItem() + "!Q" + spGrade.getSelectedItem() + "!Q" + ets[6].getText() + "!Q"
						+ ets[7].getText() + "!Q" + orgLogo + "!Q" + spCountry.getSelectedItem() + "!Q"
						+ spProvince.getSelectedItem() + "!Q" + ets[3].getText() + "!Q" + ets[4].getText() + "!Q"
						+ ets[5].getText() + "!Q" + ets[8].getText() + "!Q" + ets[9].getText() + "!Q"
						+ ets[10].getText() + "!Q" + ets[11].getText() + "!Q" + ets[12].getText();
				try {
					s = URLEncoder.encode(s, "UTF-8");
				} catch (IOException e) {
				}
				httpurl = "http://" + MyStaticVar.IP + "/js/ha_datingparty.php?U=" + id + "&MyData=" + s;
				request();
			}
		});
	}

	private void request() {
		pd = new ProgressDialog(this);
		pd.setMessage("请稍候...");
		pd.show();
		PartyTask task = new PartyTask();
		// The release string is compared character by character, so "2.3.6" takes execute() and
		// "4.4" takes executeOnExecutor with the thread pool.
		if (Build.VERSION.RELEASE.compareTo("3.0.0") < 0) task.execute();
		else task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the image pick started from the logo row. A cancelled pick, or one
		// with no content Uri, changes nothing.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) return;
		String name = id + "_party.jpg";
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(MyStaticVar.PHOTO_SDCARDPATH + name);
			byte[] buf = new byte[64 * 1024];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			out.close();
			in.close();
		} catch (IOException e) {
			Toast.makeText(this, "抱歉，读取图片不成功！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Reached only after a complete copy. A read failure returns early and leaves the old logo
		// name and flag untouched.
		orgLogo = name;
		logoChanged = true;
		showLogo();
	}

	private void showLogo() {
		File fl = new File(MyStaticVar.PHOTO_SDCARDPATH + orgLogo);
		if (!orgLogo.equals("") && fl.exists()) logoImg.setImageBitmap(BitmapFactory.decodeFile(fl.getPath()));
	}

	private static void select(Spinner sp, String value) {
		// Compares each item's text with value. With duplicates the last match ends up selected;
		// with no match the selection stays as it was.
		for (int i = 0; i < sp.getCount(); i++) if (sp.getItemAtPosition(i).toString().equals(value)) sp.setSelection(i);
	}

	/** Shows a loaded party. */
	private void findView(String party) {
		// The -1 limit keeps trailing empty fields, so a record whose e-mail is empty still splits
		// into 18 parts.
		String[] f = party.split("!Q", -1);
		if (f.length < 18) return;
		// at[i] is the wire position shown in ets[i]. For example, ets[3] takes field 10 and
		// ets[6] takes field 5, matching the save order.
		int[] at = { 0, 1, 2, 10, 11, 12, 5, 6, 13, 14, 15, 16, 17 };
		for (int i = 0; i < ets.length; i++) ets[i].setText(f[at[i]]);
		select(spCity, f[3]);
		select(spGrade, f[4]);
		select(spCountry, f[8]);
		select(spProvince, f[9]);
		orgLogo = f[7];
		showLogo();
	}

	class PartyTask extends AsyncTask<Object, Integer, String> {
		@Override
		protected String doInBackground(Object... params) {
			try {
				// Only the save URL contains "_datingparty", because "ha_seldatingparty" has "l"
				// before "datingparty", so a load never uploads.
				if (httpurl.indexOf("_datingparty") > -1 && logoChanged) {
					// 先上传标志图片
					if (!EditDataActivity.upload("photo/" + orgLogo, MyStaticVar.PHOTO_SDCARDPATH + orgLogo)) return "f";
					// Reached only when the upload replied "s". A failed upload has already
					// returned "f", which onPostExecute reports as a failed save, and the flag
					// stays set.
					logoChanged = false;
				}
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(new HttpGet(httpurl));
				if (httpResponse.getStatusLine().getStatusCode() != 200) return null;
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				String[] f = strResult.split("!Q", -1);
				// 标志图片不在本地时下载
				if (httpurl.indexOf("_seldatingparty") > -1 && f.length >= 18 && f[7].matches("[A-Za-z0-9_.-]+")
						&& !new File(MyStaticVar.PHOTO_SDCARDPATH + f[7]).exists()) {
					// The file is stored under the server's name in the local photo folder, where
					// showLogo looks once findView sets orgLogo. The name check admits only
					// letters, digits, "_", "." and "-", so it stays a single file name.
					HttpURLConnection conn = (HttpURLConnection) new URL("http://" + MyStaticVar.IP
							+ "/js/message_picture/photo/" + f[7]).openConnection();
					// An error status skips the download, and the record is still returned and
					// shown without a logo.
					if (conn.getResponseCode() < 400) {
						InputStream in = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(MyStaticVar.PHOTO_SDCARDPATH + f[7]);
						byte[] buf = new byte[64 * 1024];
						for (int n; (n = in.read(buf)) > 0;) fos.write(buf, 0, n);
						fos.close();
						in.close();
					}
					conn.disconnect();
				}
				return strResult;
			} catch (ClientProtocolException e) {
			} catch (ParseException | IOException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result == null) {
				Toast.makeText(DatingPartyActivity.this, "抱歉，网络信号中断，稍后再试！", Toast.LENGTH_SHORT).show();
			} else if (httpurl.indexOf("_seldatingparty") > -1) {
				// "k" means the organiser has no party yet, so the empty form stays as it is.
				if (!result.equals("k")) findView(result);
			} else if (result.equals("s")) {
				// 让约会门票重新读取本城的相亲大会
				MyStaticVar.DatingParty = "";
				Toast.makeText(DatingPartyActivity.this, "相亲大会资料保存成功！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(DatingPartyActivity.this, "抱歉，相亲大会资料保存不成功！请检查名称、日期和城市。", Toast.LENGTH_LONG).show();
			}
		}
	}
}
