/*
 * Runs one chat. It binds the friend's shared record list to a grid, turns typed text, emoticons,
 * photos, voice clips, videos, map pictures and history entries into MessageRecords, and hands
 * each to send. Every send first appends its record and refreshes the grid through handler.
 * SendTask then uploads any file on a pool thread and calls the message endpoint, and the server's
 * reply decides whether the record stays and goes into history or is removed. Capture and picker
 * screens are started for results, and onActivityResult maps their request codes back to the
 * matching send method. Much state is static, so other screens can reach the open chat.
 */
package com.elmelin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import adapter.MessageRecordAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
	/**
	 * Built once per onCreate by initMenu and dismissed in onDestroy; the top-right button toggles
	 * it.
	 */
	public static PopupWindow menupopup;
	/**
	 * Holds only the most recent SendTask; each send replaces it, so earlier tasks are no longer
	 * reachable here.
	 */
	public static AsyncTask<String, Integer, String> UploadTask;

	/**
	 * Prefix of every emoticon src built by sendFace, followed by the face name and ".gif".
	 */
	private static final String EMOTICONS = "/clusters/script/plugins/emoticons/";
	/** 拥有表情数 by grade 1..5 (MemberFreeShowActivity). */
	private static final int[] FACES = { 100, 110, 120, 140, 150 };
	/**
	 * The order must match the positions handled by the switch in initMenu's item listener: 0
	 * opens the emoticon popup and 9 starts ExitActivity.
	 */
	private static final String[] MENU = { "表情", "拍拍", "抱抱", "拍照", "相册图片", "语音", "视频", "我的位置", "聊天记录", "退出" };
	private User2 my, friend;
	/**
	 * OK is the remaining monthly allowance; its default of 0 makes send refuse everything. wid
	 * defaults to 320 and scales video thumbnails.
	 */
	private int OK, wid;
	private EditText textsend;
	private GridView record_gv;
	private MessageRecordAdapter mra;
	private PopupWindow facepopup;
	/**
	 * These are set when a capture screen is started and read again in onActivityResult, because
	 * the photo, voice and video results bring no name back.
	 */
	private String imageName, recordName, videoName;
	private FindImage findImage = new FindImage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmsgactivity);
		Intent intent = getIntent();
		friend = (User2) intent.getSerializableExtra("user");
		my = (User2) intent.getSerializableExtra("my");
		OK = intent.getIntExtra("OK", 0);
		wid = intent.getIntExtra("wid", 320);
		MyStaticSendMsg.SendmsgWindow = this;
		to_userid = friend.getId();
		to_friend = friend;
		MyStaticVar.myFriend = friend;
		// the messages received from this friend while the chat was closed, and those of earlier chats
		list = MyStaticVar.hym_chat_record.get(to_userid);
		// The first chat with this friend finds no list, so an empty one is stored in the map. The
		// adapter, the map and later chats then all share this same object.
		if (list == null) {
			list = new LinkedList<MessageRecord>();
			MyStaticVar.hym_chat_record.put(to_userid, list);
		}
		MyStaticVar.totalGif = 0;
		try {
			Bitmap icon = BitmapFactory.decodeStream(getAssets().open("img/" + findImage.getIconNameByuser(friend)));
			((ImageView) findViewById(R.id.friend_icon)).setImageBitmap(icon);
		} catch (IOException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.friend_name)).setText(friend.getName().equals("") ? friend.getNickname() : friend.getName());
		// The friend's name is shown, or the nickname when the name is the empty string.
		textsend = (EditText) findViewById(R.id.textsend);
		record_gv = (GridView) findViewById(R.id.record_area);
		mra = new MessageRecordAdapter(this, list);
		record_gv.setAdapter(mra);
		// Other code reaches this chat's adapter and grid through these static fields of
		// MyFriendListActivity.
		MyFriendListActivity.mra = mra;
		MyFriendListActivity.record_gv = record_gv;
		// The handler is created on the UI thread, so a message posted from any thread refreshes
		// the grid there. It scrolls to the last record.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mra.notifyDataSetChanged();
					record_gv.setSelection(list.size() - 1);
				}
			}
		};
		findViewById(R.id.btsend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = textsend.getText().toString();
				// Whitespace-only input is refused, but a message with text is sent untrimmed,
				// exactly as typed.
				if (text.trim().equals("")) {
					Toast.makeText(SendMessageActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The box is cleared before sending. A refused or failed send therefore leaves the
				// text gone, although the record is removed again.
				textsend.setText("");
				send(record(text, 0), null, null, text);
			}
		});
		findViewById(R.id.btback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.select_recored).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHistory();
			}
		});
		findViewById(R.id.ibt_topsetting).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (menupopup.isShowing()) {
					menupopup.dismiss();
				} else {
					// The menu anchors at the top right of the window, 60 px down.
					menupopup.showAtLocation((View) findViewById(R.id.ibt_topsetting), Gravity.RIGHT | Gravity.TOP, 0, 60);
				}
			}
		});
		initMenu();
		initFaces();
		// a record forwarded from the history of another chat (MoreMsgRecordActivity result 2)
		if (!MyStaticVar.selectedContent.equals("")) {
			// The forwarded content is sent as soon as the new chat opens. Clearing it afterwards
			// stops a later chat from sending it again.
			sendContent(MyStaticVar.selectedContent, MyStaticVar.coming);
			MyStaticVar.selectedContent = "";
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ExitActivity's "确认退出" leaves the chat
		if (MyStaticVar.My_back) {
			// The flag is reset before finishing so that it only closes this one chat.
			MyStaticVar.My_back = false;
			finish();
			return;
		}
		// GIFs of the bubbles animate while the chat is shown
		MyStaticVar.inputting_outputting = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another chat may have replaced SendmsgWindow already; only this activity's own reference
		// is cleared.
		if (MyStaticSendMsg.SendmsgWindow == this) {
			MyStaticSendMsg.SendmsgWindow = null;
		}
		menupopup.dismiss();
		facepopup.dismiss();
	}

	/** The menu of ibt_topsetting: emoticons, 拍拍/抱抱, photo, picture, voice, video, position, history, exit. */
	private void initMenu() {
		// The popup is half the screen wide. Being focusable and touchable outside lets a tap
		// elsewhere dismiss it.
		View view = getLayoutInflater().inflate(R.layout.main_menu, null);
		ListView menu = (ListView) view.findViewById(R.id.listView);
		menu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MENU));
		menupopup = new PopupWindow(view, MyStaticVar.screenWidthpx / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		menupopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.data_bg));
		menupopup.setFocusable(true);
		menupopup.setOutsideTouchable(true);
		view.findViewById(R.id.menu_close_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menupopup.dismiss();
			}
		});
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menupopup.dismiss();
				// The current time in milliseconds names captured files: now = 1234 gives
				// "1234.jpg" for a photo and "1234.amr" for a voice clip.
				long now = System.currentTimeMillis();
				Intent intent;
				switch (position) {
				case 0:
					facepopup.showAtLocation((View) findViewById(R.id.textsend), Gravity.BOTTOM, 0, 0);
					break;
				case 1:
					sendFace("pai");
					break;
				case 2:
					sendFace("bao");
					break;
				case 3:
					imageName = now + ".jpg";
					intent = new Intent(SendMessageActivity.this, PhotoCaptureActivity.class);
					intent.putExtra("imageName", imageName);
					intent.putExtra("id", my.getId());
					intent.putExtra("wid", wid);
					// Request 1. On result 1, onActivityResult sends the stored imageName, so that
					// field must not change before the result arrives.
					startActivityForResult(intent, 1);
					break;
				case 4:
					intent = new Intent(SendMessageActivity.this, PhotoGalleryActivity.class);
					intent.putExtra("imageName", "");
					intent.putExtra("id", my.getId());
					// Request 2. The picker returns the chosen file name in the result's
					// "imageName" extra.
					startActivityForResult(intent, 2);
					break;
				case 5:
					recordName = now + ".amr";
					// The record directory is created before capture so that the recorder can
					// write to flname.
					new File(MyStaticVar.RECORD_SDCARDPATH).mkdirs();
					intent = new Intent(SendMessageActivity.this, AudioCaptureActivity.class);
					intent.putExtra("flname", MyStaticVar.RECORD_SDCARDPATH + recordName);
					startActivityForResult(intent, 3);
					break;
				case 6:
					// The video name has no extension, because sendVideo appends ".3gp" for the
					// clip and ".jpg" for its thumbnail.
					videoName = String.valueOf(now);
					new File(MyStaticVar.VIDEO_SDCARDPATH).mkdirs();
					intent = new Intent(SendMessageActivity.this, VideoCaptureActivity.class);
					intent.putExtra("videoName", MyStaticVar.VIDEO_SDCARDPATH + videoName + ".3gp");
					startActivityForResult(intent, 4);
					break;
				case 7:
					// Without a GPS fix, request 7 goes first. Its result 1 then opens the map
					// through showMyMap, just as the else branch does directly.
					if (MyStaticVar.myGpsLocation == null) {
						// no fix yet: the location screen answers 1 with one, 0 without
						intent = new Intent(SendMessageActivity.this, LookNetLocationActivity.class);
						intent.putExtra("from", "1");
						startActivityForResult(intent, 7);
					} else {
						showMyMap();
					}
					break;
				case 8:
					showHistory();
					break;
				case 9:
					// Confirming in ExitActivity sets MyStaticVar.My_back, which onResume checks
					// to close this chat.
					intent = new Intent(SendMessageActivity.this, ExitActivity.class);
					intent.putExtra("errinfo", "");
					startActivity(intent);
					break;
				}
			}
		});
	}

	/** The emoticon picker: as many faces as the grade owns; a tap sends one. */
	private void initFaces() {
		// faceIds must hold at least as many entries as the grade allows, because the grid shows
		// exactly faces items.
		final Integer[] faceIds = new FaceDate().getFaceIds();
		String grade = my.getGrade();
		final int faces = FACES[grade.matches("[1-5]") ? grade.charAt(0) - '1' : 0];
		GridView grid = (GridView) getLayoutInflater().inflate(R.layout.select_icon, null);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return faces;
			}

			public Object getItem(int position) {
				return faceIds[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused and only its image is changed.
				ImageView face = convertView == null ? new ImageView(SendMessageActivity.this) : (ImageView) convertView;
				face.setImageResource(faceIds[position]);
				return face;
			}
		});
		facepopup = new PopupWindow(grid, MyStaticVar.screenWidthpx, ViewGroup.LayoutParams.WRAP_CONTENT);
		facepopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.data_bg));
		facepopup.setFocusable(true);
		facepopup.setOutsideTouchable(true);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				facepopup.dismiss();
				// The grid position doubles as the emoticon name: position 12 sends
				// ".../emoticons/12.gif".
				sendFace(String.valueOf(position));
			}
		});
	}

	/** My map: its send button answers 5 with the map's picture. */
	private void showMyMap() {
		// "send_switch" "1" gives the map screen a send button. Its result 5 carries the picture
		// path in "str1".
		Intent intent = new Intent(this, LookMyMapActivity.class);
		intent.putExtra("send_switch", "1");
		startActivityForResult(intent, 5);
	}

	private void showHistory() {
		Intent intent = new Intent(this, MoreMsgRecordActivity.class);
		intent.putExtra("friend", friend);
		// Request 6. The history screen reports through MyStaticVar.selectedContent and
		// MyStaticVar.coming rather than through the result Intent.
		startActivityForResult(intent, 6);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 6 is handled for every result code. All other requests act only on result 1, so
		// a cancelled capture sends nothing.
		if (requestCode == 6) {
			// history: 0 copy (Back also answers 0, with selectedContent ""), 1 resend, 2 forward to the friend chosen next
			if (resultCode == 0 && !MyStaticVar.selectedContent.equals("")) {
				textsend.setText(MyStaticVar.selectedContent);
			} else if (resultCode == 1) {
				sendContent(MyStaticVar.selectedContent, MyStaticVar.coming);
			} else if (resultCode == 2) {
				Toast.makeText(this, "请选择要转发的好友", Toast.LENGTH_LONG).show();
				// Finishing returns to the friend list with selectedContent still set, because the
				// return skips the clearing below. The next chat's onCreate then forwards it.
				finish();
				return;
			}
			MyStaticVar.selectedContent = "";
		} else if (resultCode == 1) {
			if (requestCode == 1) {
				sendPhoto(imageName, false);
			} else if (requestCode == 2) {
				sendPhoto(data.getStringExtra("imageName"), false);
			} else if (requestCode == 3) {
				sendVoice(recordName);
			} else if (requestCode == 4) {
				sendVideo(videoName);
			} else if (requestCode == 5) {
				// Only the last path segment of the map picture is passed on: "a/b/map.png"
				// becomes "map.png", which sendPhoto looks up under PHOTO_SDCARDPATH.
				String path = findImage.subNameBypath(data.getStringExtra("str1"));
				sendPhoto(path.substring(path.lastIndexOf("/") + 1), false);
			} else if (requestCode == 7) {
				showMyMap();
			}
		}
	}

	/** Sends again a record of the history: video, photo, voice or text as its content shows. */
	private void sendContent(String content, boolean coming) {
		// The record type is recognised from its markup. For ".../video/123.jpg" the name between
		// "/video/" and ".jpg" is "123", and sendVideo rebuilds the paths from it.
		if (content.indexOf("/video/") > -1) {
			sendVideo(content.substring(content.lastIndexOf("/video/") + 7, content.indexOf(".jpg")));
		} else if (content.indexOf("alt=") > -1) {
			String path = findImage.subNameBypath(content);
			sendPhoto(path.substring(path.lastIndexOf("/") + 1), coming);
		} else if (content.endsWith(".amr")) {
			// Voice records hold the bare file name, which is why the test is on the ".amr"
			// suffix.
			sendVoice(content);
		} else {
			send(record(content, 0), null, null, content);
		}
	}

	/** An emoticon N (0..150), or 拍拍 "pai" / 抱抱 "bao". */
	private void sendFace(String name) {
		// The same markup is both shown in the bubble and sent as the message, with no file to
		// upload.
		String content = "<img src=\"" + EMOTICONS + name + ".gif\">";
		send(record(content, 0), null, null, content);
	}

	/**
	 * A picture under PHOTO_SDCARDPATH: the bubble shows the thumbnail; the full-size copy (mine "id_name",
	 * a received one "Orgname"; GIFs and map pictures have only the file itself) is uploaded.
	 */
	private void sendPhoto(String name, boolean coming) {
		// The full-size copy is preferred. With my id "7", a name "a.jpg" of my own gives
		// PHOTO_SDCARDPATH + "7_a.jpg", and a received one gives "Orga.jpg".
		String up = MyStaticVar.PHOTO_SDCARDPATH + (coming ? "Org" : my.getId() + "_") + name;
		if (!new File(up).exists()) {
			up = MyStaticVar.PHOTO_SDCARDPATH + name;
		}
		// The bubble points at the local thumbnail. The net text points at /js/message_picture/
		// under the same name that upload passes as N, so both sides refer to one file.
		send(record("<img src=\"" + MyStaticVar.PHOTO_SDCARDPATH + name + "\" alt=\"\" />", 1), up, name,
				"<img src=\"/js/message_picture/" + name + "\" alt=\"\" />");
	}

	/** A voice clip under RECORD_SDCARDPATH, its length shown as HandlerRecordMsg does. */
	private void sendVoice(String name) {
		MessageRecord msg = record(name, 0);
		int secnd = findImage.videoDura(MyStaticVar.RECORD_SDCARDPATH + name);
		// Lengths over 60 seconds show minutes and seconds: 75 gives 1'15". Shorter ones show
		// seconds only: 45 gives 45".
		msg.setDura(secnd > 60 ? secnd / 60 + "'" + secnd % 60 + "\"" : secnd % 60 + "\"");
		send(msg, MyStaticVar.RECORD_SDCARDPATH + name, name,
				"<embed src=\"/js/message_picture/" + name + "\">");
	}

	/** A video name.3gp under VIDEO_SDCARDPATH, shown by its thumbnail name.jpg marked with its length. */
	private void sendVideo(String name) {
		String video = MyStaticVar.VIDEO_SDCARDPATH + name + ".3gp";
		// No thumbnail means the clip can't be decoded. Nothing is sent or added to the list in
		// that case.
		Bitmap thumb = findImage.createVideoThumbnail(video);
		if (thumb == null) {
			Toast.makeText(this, "视频格式不支持!", Toast.LENGTH_LONG).show();
			return;
		}
		// The thumbnail is scaled against the screen width from the Intent: with wid 320, the
		// target is 124.8.
		thumb = findImage.extractThumbnail(thumb, 0.39 * wid);
		thumb = findImage.watermarkBitmap(thumb, null, findImage.videoDura(video) + "\"", 0);
		// The thumbnail is saved beside the clip as name.jpg, the path that the bubble markup and
		// sendContent's "/video/" parsing expect.
		findImage.saveImage(thumb, MyStaticVar.VIDEO_SDCARDPATH, name + ".jpg", 100);
		send(record("<img src=\"" + MyStaticVar.VIDEO_SDCARDPATH + name + ".jpg\" alt=\"\" />", 1), video,
				name + ".3gp", "<embed src=\"/js/message_picture/" + name + ".3gp\">");
	}

	/**
	 * Builds an outgoing record from me to the friend. isMsgPhoto 1 marks the image and video
	 * bubbles, and text, emoticons and voice use 0.
	 */
	private MessageRecord record(String content, int isMsgPhoto) {
		MessageRecord msg = new MessageRecord();
		msg.setFrom_userId(my.getId());
		msg.setFromName(my.getName());
		msg.setFromNickname(my.getNickname());
		msg.setTo_userId(friend.getId());
		// The clock is shifted by MyStaticVar.differenceTime before formatting, so the record's
		// time is the device time plus that offset.
		msg.setTime(MyStaticVar.getFormatData(System.currentTimeMillis() + MyStaticVar.differenceTime));
		msg.setMsgType(false);
		msg.setIconName(findImage.getIconNameByuser(my));
		msg.setIsMsgPhoto(isMsgPhoto);
		msg.setContent(content);
		return msg;
	}

	/**
	 * Shows the record and sends it: the file (if any) is uploaded as upName, then net, the content as the
	 * friend receives it, goes out. Each message counts against the monthly allowance OK.
	 */
	private void send(MessageRecord msg, String file, String upName, String net) {
		// The allowance is checked before anything is shown. A refused message never reaches the
		// list or the network.
		if (OK <= 0) {
			Toast.makeText(this, "本月的信息额度已用完，升级会员可获得更多额度", Toast.LENGTH_LONG).show();
			return;
		}
		if (file != null) {
			msg.setProgress("0%");
			// Only file sends get a progress and a size. The size is whole kilobytes, rounded
			// down: 3000 bytes gives "2KB".
			msg.setFilelength(new File(file).length() / 1024 + "KB");
		}
		list.add(msg);
		handler.sendEmptyMessage(1);
		// The flag is reset so that a cancel of an earlier upload does not stop this one at its
		// first chunk.
		MyStaticVar.cancel_uploading = false;
		UploadTask = new SendTask(msg);
		// The pool executor lets several sends run at once instead of queueing behind each other.
		// The params are file, upName and net, in that order.
		UploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file, upName, net);
	}

	/**
	 * Carries one record through upload and send. Results are "s" for success, "m" for an
	 * exhausted allowance, "c" for cancelled, and "f" or anything else for failure.
	 */
	class SendTask extends AsyncTask<String, Integer, String> {
		private final MessageRecord msg;

		SendTask(MessageRecord msg) {
			this.msg = msg;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// A file is uploaded first. The message goes out only if the server accepted the
				// file.
				if (params[0] != null && !upload(params[0], params[1])) {
					return "f";
				}
				if (isCancelled()) {
					return "c";
				}
				// The reply body of the message endpoint becomes the task's result as it stands.
				// The text is URL-encoded as UTF-8 because it may hold markup and non-ASCII
				// characters.
				return reply((HttpURLConnection) new URL("http://" + MyStaticVar.IP + "/js/ha_sendmsg.php?F=" + my.getId()
						+ "&T=" + friend.getId() + "&M=" + URLEncoder.encode(params[2], "UTF-8")).openConnection());
			} catch (IOException e) {
				return "f";
			}
		}

		/** POST /js/ha_upfile.php?N=name with the file as the body; progress up to 99% until the server has it. */
		private boolean upload(String file, String name) throws IOException {
			File f = new File(file);
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + MyStaticVar.IP + "/js/ha_upfile.php?N=" + name)
					.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Fixed-length streaming sends the body without buffering it all and needs the exact
			// size, here the file length cast to int.
			conn.setFixedLengthStreamingMode((int) f.length());
			InputStream in = new FileInputStream(f);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[4096];
			long done = 0;
			int n;
			// The cancel flag is checked before each 4096-byte chunk. Progress stops at 99: 2048
			// of 4096 bytes gives 49.
			while (!MyStaticVar.cancel_uploading && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				publishProgress((int) (done * 99 / f.length()));
			}
			in.close();
			// On cancel the connection is dropped without reading a reply, and the task ends with
			// "f".
			if (MyStaticVar.cancel_uploading) {
				conn.disconnect();
				return false;
			}
			out.close();
			// Closing the output finishes the body before the response is read. Only the reply "s"
			// counts as a stored file.
			return reply(conn).equals("s");
		}

		private String reply(HttpURLConnection conn) throws IOException {
			// Any status other than 200 is treated as failure. The body is read only for 200.
			if (conn.getResponseCode() != 200) {
				return "f";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			// The whole body is decoded as UTF-8 and compared against the result codes as is.
			return body.toString("UTF-8");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, so the bubble's progress text can be updated and redrawn
			// here.
			msg.setProgress(values[0] + "%");
			mra.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("s")) {
				// Only a confirmed send uses up one message of the allowance.
				OK--;
				// A non-empty progress marks a file send, which is set to 100%. Other records keep
				// their progress as it is.
				if (!msg.getProgress().equals("")) {
					msg.setProgress("100%");
				}
				// Only successful sends are written to the stored history between me and the
				// friend.
				new Hahayaya_msgHistoryDao(my, friend).insertMsgHistory(msg);
			} else {
				// A failed record is taken off the list, so the chat shows only messages the
				// server accepted.
				list.remove(msg);
				if (result.equals("m")) {
					// Zeroing the allowance makes send refuse later messages locally, without
					// asking the server.
					OK = 0;
					Toast.makeText(SendMessageActivity.this, "本月的信息额度已用完，升级会员可获得更多额度", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SendMessageActivity.this, "发送失败，请稍后再试", Toast.LENGTH_LONG).show();
				}
			}
			mra.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			// A cancelled task gets this call instead of onPostExecute, so its record is removed
			// here.
			list.remove(msg);
			Toast.makeText(SendMessageActivity.this, "已取消发送", Toast.LENGTH_SHORT).show();
			mra.notifyDataSetChanged();
		}
	}
}
