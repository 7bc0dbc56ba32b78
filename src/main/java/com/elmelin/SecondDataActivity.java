/*
 * Fills the secondary-data form from the "user" extra and saves it with the same broadcast round
 * trip as the basic editor. save() sends the URL on the shared action, and the receiver for
 * action_editseconddata accepts a reply only while the progress dialog shows. The voice clip is
 * recorded to a fixed local file per user and uploaded at once on its own thread. voice holds the
 * server-side name, changes only after a successful upload, and is sent as the last saved field.
 */
package com.elmelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import entity.User2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Editor of the secondary data (extras "add" and "user" as EditDataActivity). The 录音 button records
 * the voice clip (AudioCaptureActivity), which is uploaded as voice/<id>.amr; 保存 sends everything
 * with ha_secondedit.php through HostActivity.
 */
public class SecondDataActivity extends Activity {
	/**
	 * The reply arrives on action_editseconddata with the result in "data_editseconddata".
	 */
	private static final String action = "com.elmelin.action";
	private static final String action_editseconddata = "com.elmelin.action_editseconddata";
	/**
	 * The chosen spinner text is saved as is. A stored value not in the list leaves the first item
	 * selected.
	 */
	private static final String[] degree = { "初中", "高中", "中专", "大专", "本科", "硕士", "博士" };
	private static final String[] yfyc = { "无车无房", "有房无车", "有车无房", "有房有车" };
	private static FindImage findImage = new FindImage();

	private User2 user;
	/**
	 * voice is the name saved to the server record. voiceFile is this user's local clip; for
	 * example, user 7 records to RECORD_SDCARDPATH + "7.amr".
	 */
	private String voice, voiceFile;
	private ProgressDialog pd;
	private BroadcastReceiver broadcastReceiver;

	private TextView dura;
	private Spinner spDegree, spCarhouse;
	private EditText hobby, lovesaying, workindustry, workpost, salary, jzg1, jzg2, jzg3, jzg4, jtbj, bnrr, maxadv,
			maxdisadv, liketype, ydl, ysxg, zjxy, xyjghz, ljhqqd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seconddata);
		user = (User2) getIntent().getSerializableExtra("user");
		voice = user.getvoice();
		voiceFile = MyStaticVar.RECORD_SDCARDPATH + user.getId() + ".amr";
		findView();

		SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss", Locale.CHINESE);
		// Adds the same operation-trail marker as the basic editor, with this screen's name.
		MyStaticVar.MyOperation = MyStaticVar.MyOperation + "SecondData_" + DFormat.format(new Date()) + "_";
		if ("1".equals(getIntent().getStringExtra("add")))
			Toast.makeText(this, "请补齐辅助资料，并录一段自己的特色声音！", Toast.LENGTH_LONG).show();

		findViewById(R.id.yhsx).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Creates the recording folder first so the capture screen has somewhere to write
				// the clip.
				new File(MyStaticVar.RECORD_SDCARDPATH).mkdirs();
				Intent intent = new Intent(SecondDataActivity.this, AudioCaptureActivity.class);
				intent.putExtra("flname", voiceFile);
				startActivityForResult(intent, 3);
			}
		});
		findViewById(R.id.yhsxPlay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Plays only the local file. A clip that exists only on the server is reported as
				// not yet recorded.
				if (new File(voiceFile).exists())
					MyStaticSendMsg.playRecording(voiceFile);
				else
					Toast.makeText(SecondDataActivity.this, "还未录制特色声音！", Toast.LENGTH_LONG).show();
			}
		});
		findViewById(R.id.btnReg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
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
				// Any reply other than "s" keeps the screen open so the user can correct the form
				// and resend.
				if (intent.getExtras().getString("data_editseconddata").equals("s")) {
					apply(user);
					// The session user or the current friend is updated only when its id matches
					// the edited user.
					if (user.getId().equals(MyStaticSession.myUser.getId()))
						apply(MyStaticSession.myUser);
					else if (MyStaticVar.myFriend != null && user.getId().equals(MyStaticVar.myFriend.getId()))
						apply(MyStaticVar.myFriend);
					Toast.makeText(SecondDataActivity.this, "恭喜您，辅助资料更新成功！", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(SecondDataActivity.this, "辅助资料更新不成功！", Toast.LENGTH_LONG).show();
				}
			}
		};
		registerReceiver(broadcastReceiver, new IntentFilter(action_editseconddata));
	}

	private void findView() {
		TextView name = (TextView) findViewById(R.id.mynickname);
		// Shows the real name, or the nickname when the name is empty.
		name.setText(user.getName().equals("") ? user.getNickname() : user.getName());
		hobby = text(R.id.xqah, user.gethobby());
		lovesaying = text(R.id.aqgy, user.getlovesaying());
		spDegree = spinner(R.id.yhxlspinner, degree, user.getdegree());
		workindustry = text(R.id.gzhySpinner, user.getworkindustry());
		workpost = text(R.id.gzgwSpinner, user.getworkpost());
		salary = text(R.id.gzyxSpinner, user.getsalary() + "");
		spCarhouse = spinner(R.id.carhouseSpinner, yfyc, user.getcarhouse());
		dura = (TextView) findViewById(R.id.vc_dura);
		showDura();
		jzg1 = text(R.id.jzg1Spinner, user.getjzg1());
		jzg2 = text(R.id.jzg2Spinner, user.getjzg2());
		jzg3 = text(R.id.jzg3Spinner, user.getjzg3());
		jzg4 = text(R.id.jzg4Spinner, user.getjzg4());
		jtbj = text(R.id.jtbj, user.getjtbj());
		bnrr = text(R.id.bnrr, user.getbnrr());
		maxadv = text(R.id.maxadvSpinner, user.getmaxadv());
		maxdisadv = text(R.id.maxdisadvSpinner, user.getmaxdisadv());
		liketype = text(R.id.liketypeSpinner, user.getliketype());
		ydl = text(R.id.ydlSpinner, user.getydl());
		ysxg = text(R.id.ysxgSpinner, user.getysxg());
		zjxy = text(R.id.zjxySpinner, user.getzjxy());
		xyjghz = text(R.id.xyjghzSpinner, user.getxyjghz());
		ljhqqd = text(R.id.ljhqqdSpinner, user.getljhqqd());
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
		for (int i = 0; i < items.length; i++)
			if (items[i].equals(value))
				sp.setSelection(i);
		return sp;
	}

	/** The local clip's length as ShowSecondData shows it: m'ss" or ss". */
	private void showDura() {
		// No local file counts as 0, which shows as empty text.
		int d = new File(voiceFile).exists() ? findImage.videoDura(voiceFile) : 0;
		// For example, d = 75 gives 1'15", d = 65 gives 1'05", and d = 42 gives 42".
		dura.setText(d == 0 ? "" : d >= 60 ? d / 60 + "'" + (d % 60 < 10 ? "0" : "") + d % 60 + "\"" : d + "\"");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result 1: the clip is recorded in voiceFile; it counts once it is on the server
		if (requestCode == 3 && resultCode == 1) {
			// Reached only for request 3 with result 1. The new length is shown before the upload
			// starts.
			showDura();
			new Thread() {
				public void run() {
					// Always uploaded as voice/<id>.amr, the same server name for a given user.
					final boolean ok = EditDataActivity.upload("voice/" + user.getId() + ".amr", voiceFile);
					runOnUiThread(new Runnable() {
						public void run() {
							// voice changes only on success, so a failed upload keeps saving the
							// previous name.
							if (ok)
								voice = user.getId() + ".amr";
							Toast.makeText(SecondDataActivity.this, ok ? "特色声音已上传，保存后生效！" : "特色声音上传不成功！",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}.start();
		}
	}

	private static int number(EditText et) {
		try {
			return Integer.parseInt(et.getText().toString().trim());
		} catch (NumberFormatException e) {
			// Returns -1 for empty or non-numeric text, which check() rejects.
			return -1;
		}
	}

	private boolean check() {
		// For example, "" or "abc" gives -1 and "130000" exceeds the limit; both are refused with
		// a toast.
		if (number(salary) < 0 || number(salary) > 120000) {
			Toast.makeText(this, "月薪应在0-120000元之间！", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void save() {
		// Twenty-three fields are sent in this order: the user id first and the voice name last.
		String[] f = { user.getId(), hobby.getText().toString(), lovesaying.getText().toString(),
				spDegree.getSelectedItem().toString(), workindustry.getText().toString(),
				workpost.getText().toString(), number(salary) + "", spCarhouse.getSelectedItem().toString(),
				jzg1.getText().toString(), jzg2.getText().toString(), jzg3.getText().toString(),
				jzg4.getText().toString(), jtbj.getText().toString(), bnrr.getText().toString(),
				maxadv.getText().toString(), maxdisadv.getText().toString(), liketype.getText().toString(),
				ydl.getText().toString(), ysxg.getText().toString(), zjxy.getText().toString(),
				xyjghz.getText().toString(), ljhqqd.getText().toString(), voice };
		String data = "";
		for (int i = 0; i < f.length; i++)
			data += (i > 0 ? "!Q" : "") + f[i].trim().replace("!Q", "");
		try {
			// An encoding failure is swallowed and the raw text is sent.
			data = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// The showing dialog is what lets the receiver accept the reply.
		pd = new ProgressDialog(this);
		pd.setMessage("请稍候...");
		pd.show();
		// not "_second_edit": HostActivity would route that reply as the basic data's "_edit"
		Intent intent = new Intent(action);
		// Restricts the broadcast to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtra("data", "http://" + MyStaticVar.IP + "/js/ha_secondedit.php?D=" + data);
		sendBroadcast(intent);
	}

	private void apply(User2 u) {
		// Copies the form, not the server reply, into u; the salary goes through number() again.
		u.sethobby(hobby.getText().toString().trim());
		u.setlovesaying(lovesaying.getText().toString().trim());
		u.setdegree(spDegree.getSelectedItem().toString());
		u.setworkindustry(workindustry.getText().toString().trim());
		u.setworkpost(workpost.getText().toString().trim());
		u.setsalary(number(salary));
		u.setcarhouse(spCarhouse.getSelectedItem().toString());
		u.setjzg1(jzg1.getText().toString().trim());
		u.setjzg2(jzg2.getText().toString().trim());
		u.setjzg3(jzg3.getText().toString().trim());
		u.setjzg4(jzg4.getText().toString().trim());
		u.setjtbj(jtbj.getText().toString().trim());
		u.setbnrr(bnrr.getText().toString().trim());
		u.setmaxadv(maxadv.getText().toString().trim());
		u.setmaxdisadv(maxdisadv.getText().toString().trim());
		u.setliketype(liketype.getText().toString().trim());
		u.setydl(ydl.getText().toString().trim());
		u.setysxg(ysxg.getText().toString().trim());
		u.setzjxy(zjxy.getText().toString().trim());
		u.setxyjghz(xyjghz.getText().toString().trim());
		u.setljhqqd(ljhqqd.getText().toString().trim());
		u.setvoice(voice);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
}
