/*
 * Lets the user give a matchmaker service a rating of 1 to 5 stars and a written comment, and
 * sends both to the server in one HTTP GET. onCreate stores the views in static fields so the
 * static handler can update them. The submit button builds the request URL from the user id,
 * match_id, rating and encoded text, shows a progress dialog and starts matchTask. The task posts
 * message 2 before the request, then 0 or 1 for the result, then 3 when it finishes. The handler
 * dismisses the dialog on every message except 2, and on 0 it hides the input widgets.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class MatchMakerCommentActivity extends Activity {
	/**
	 * User id and match id are kept static and read by the click handler when it builds the
	 * request URL.
	 */
	private static String id = "";
	private static String match_id = "";
	private static TextView TVcontract0, TVcontract1, st1, st2, st3, st4, st5;
	private static ImageButton muenbutton;
	private static RelativeLayout rl1, rl2, stars;
	private RelativeLayout ln1, ln2, ln3, ln4;
	private static EditText etComment;
	private Button btn1;
	/**
	 * Star count from 0 to 5, set only by the star click handlers; it stays 0 if no star is chosen
	 * or star 1 is toggled off.
	 */
	private int rating=0;

	private static MatchMakerCommentActivity instance = null;
	private static ProgressDialog pd;
	/**
	 * Message codes: 0 means the comment was saved, 1 means failure, 2 means the task is starting
	 * and 3 means the task has finished.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				rl1.setVisibility(View.GONE);
				stars.setVisibility(View.GONE);
				etComment.setVisibility(View.GONE);
				TVcontract1.setText("");
			}
			// Runs for 0, 1 and 3, so pd must already exist when the task posts them; message 3
			// dismisses it again after 0 or 1.
			if (msg.what != 2) pd.dismiss();
			if (msg.what == 0) {
				TVcontract0.setText("谢谢您的点评！我们会不断改进红娘服务");
			} else if (msg.what == 1) {
				TVcontract0.setText("抱歉，红娘服务点评不成功！请重试。");
			} else if (msg.what == 2) {
				// These shared flags are set while the request is in flight and cleared by message
				// 3.
				MyStaticVar.inputting_outputting = true;
				MyStaticVar.totalGif = 71;
			}else if (msg.what == 3) {
				MyStaticVar.inputting_outputting = false;
				MyStaticVar.totalGif = 0;
			}
		}

	};
	private String httpurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.matchmaker);
		TVcontract0 = (TextView) findViewById(R.id.contracttitle);
		TVcontract1 = (TextView) findViewById(R.id.contractcont);
		st1 = (TextView) findViewById(R.id.star1);
		st2 = (TextView) findViewById(R.id.star2);
		st3 = (TextView) findViewById(R.id.star3);
		st4 = (TextView) findViewById(R.id.star4);
		st5 = (TextView) findViewById(R.id.star5);
		rl1 = (RelativeLayout) findViewById(R.id.llt_37);
		rl2 = (RelativeLayout) findViewById(R.id.matchbott);
		stars = (RelativeLayout) findViewById(R.id.stars);
		btn1 = (Button) findViewById(R.id.btnagreetojoin);
		etComment = (EditText) findViewById(R.id.comment);
		// MyStaticSession.myUser must be non-null before this screen opens, because getId is
		// called on it here.
		id = MyStaticSession.myUser.getId();
		match_id = getIntent().getStringExtra("match_id");
		instance = this;
		TVcontract0.setText("哈•亲一对一红娘服务点评");
		TVcontract1.setText("");
		TVcontract1.setVisibility(View.GONE);
		btn1.setText("发表点评");
		rl1.setVisibility(View.VISIBLE);
		rl2.setVisibility(View.VISIBLE);
		stars.setVisibility(View.VISIBLE);

		muenbutton = (ImageButton) findViewById(R.id.addfriend3);
		muenbutton.setVisibility(View.GONE);
		ln1 = (RelativeLayout) findViewById(R.id.ln1);
		ln2 = (RelativeLayout) findViewById(R.id.ln2);
		ln3 = (RelativeLayout) findViewById(R.id.ln3);
		ln4 = (RelativeLayout) findViewById(R.id.ln4);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty comment blocks sending; a rating of 0 is still sent.
				if (etComment.getText().toString().equals("")) {
					Toast.makeText(instance, "请输入点评内容！", Toast.LENGTH_LONG)
							.show();
				} else {
					closeSoftkey(instance, etComment);
					pd = new ProgressDialog(instance);
					pd.setMessage("请稍候...");
					pd.show();
					// Only the comment text is URI-encoded. For example, with rating 3 the URL
					// ends in "&S=3&C=" followed by the encoded text.
					httpurl = "http://" + MyStaticVar.IP
							+ "/js/ha_matchservicecomm.php?U=" + id + "&M="
							+ match_id + "&S=" + rating+ "&C="
							+ Uri.encode(etComment.getText().toString());
					
					// A new task is made on each click, because an AsyncTask instance can run only
					// once.
					matchTask t = new matchTask();
						// The release string is compared as text: a value sorting below "3.0.0"
						// uses plain execute, and any other value uses the thread pool executor.
						if (Build.VERSION.RELEASE.compareTo("3.0.0") < 0) {
							t.execute();
						} else {
							t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						
				}
			}
		});

		st1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Star 1 toggles: black turns it red with rating 1, red turns it black with rating
				// 0, and stars 2 to 5 are always cleared.
				if (st1.getCurrentTextColor() == Color.BLACK) {
					st1.setTextColor(Color.RED);
					rating=1;
				} else {
					st1.setTextColor(Color.BLACK);
					rating=0;
				}
				st2.setTextColor(Color.BLACK);
				st3.setTextColor(Color.BLACK);
				st4.setTextColor(Color.BLACK);
				st5.setTextColor(Color.BLACK);
				
			}
		});
		st2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stars 2 to 5 colour every star up to and including the clicked one, and set
				// rating to that star's position; clicking the same star again leaves the rating
				// unchanged.
				st1.setTextColor(Color.RED);
				st2.setTextColor(Color.RED);
				st3.setTextColor(Color.BLACK);
				st4.setTextColor(Color.BLACK);
				st5.setTextColor(Color.BLACK);
				rating=2;
				
				
			}
		});
		st3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				st1.setTextColor(Color.RED);
				st2.setTextColor(Color.RED);
				st3.setTextColor(Color.RED);
				st4.setTextColor(Color.BLACK);
				st5.setTextColor(Color.BLACK);
				rating=3;
				
			}
		});
		st4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				st1.setTextColor(Color.RED);
				st2.setTextColor(Color.RED);
				st3.setTextColor(Color.RED);
				st4.setTextColor(Color.RED);
				st5.setTextColor(Color.BLACK);
				rating=4;
				
			}
		});
		st5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				st1.setTextColor(Color.RED);
				st2.setTextColor(Color.RED);
				st3.setTextColor(Color.RED);
				st4.setTextColor(Color.RED);
				st5.setTextColor(Color.RED);
				rating=5;
				
			}
		});

		// 判断是否显示隐藏菜单
		if (ln1.getVisibility() == View.GONE) {
			// The initial visibility of ln1 from the layout picks the mode; showLayout hides the
			// rating area and button, and blanks the title set just above.
			showLayout();
		} else {
			hideLayout();
		}
	}

	private void hideLayout() {
		ln1.setVisibility(View.GONE);
		ln2.setVisibility(View.GONE);
		ln3.setVisibility(View.GONE);
		ln4.setVisibility(View.GONE);
		rl1.setVisibility(View.VISIBLE);
		// The button appears only when the title has text, and onCreate has already set it.
		if (!TVcontract0.getText().equals(""))
			btn1.setVisibility(View.VISIBLE);
		else
			btn1.setVisibility(View.GONE);
	}

	private void showLayout() {
		ln1.setVisibility(View.VISIBLE);
		ln2.setVisibility(View.VISIBLE);
		ln3.setVisibility(View.VISIBLE);
		ln4.setVisibility(View.VISIBLE);
		rl1.setVisibility(View.GONE);
		btn1.setVisibility(View.GONE);
		TVcontract0.setText("");
		TVcontract1.setText("");
	}

	/**
	 * Hides the soft keyboard attached to the given view's window.
	 */
	private void closeSoftkey(Context context, View view) {
		// 关闭软键盘
		((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	class matchTask extends AsyncTask<Object, Integer, Void> {

		@Override
		protected void onPreExecute() {

			// onPreExecute runs on the UI thread before doInBackground starts.
			handler.sendEmptyMessage(2);

		}

		@Override
		protected Void doInBackground(Object... arg0) {

			HttpGet httpRequest = new HttpGet(httpurl);
			String strResult = "";
			try {
				/* HttpClient 对象 */
				HttpClient httpclient = new DefaultHttpClient();

				/* 发出HTTP request */
				HttpResponse httpResponse = httpclient.execute(httpRequest);

				/* 若状态码为200 ok */
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					/* 取出响应字符串 */
					strResult = EntityUtils.toString(httpResponse.getEntity());

					// The reply is split on spaces, and only a first token of "f" counts as
					// failure; an empty body gives [""] and is treated as success.
					String[] sbf1 = strResult.split(" ");

					// The URL built by the click always contains this marker, so this branch is
					// always taken.
					if (httpurl.indexOf("_matchservicecomm") > -1) {

						if (sbf1[0].equals("f")) {
							handler.sendEmptyMessage(1);// 点评失败
						} else {
							handler.sendEmptyMessage(0);// 点评成功
																				
						}

					} 

				} else handler.sendEmptyMessage(1);// 点评失败

			} catch (ClientProtocolException e) {
				handler.sendEmptyMessage(1);
			} catch (ParseException e) {
			} catch (IOException e) {
				handler.sendEmptyMessage(1);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Void result) {

			// onPostExecute runs after doInBackground returns, so message 3 always follows message
			// 0 or 1.
			handler.sendEmptyMessage(3);

		}

	}
}
