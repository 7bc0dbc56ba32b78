/*
 * Fetches every rating for one matchmaker and shows them as text under a header with the average
 * star count. onCreate reads match_id, name and nickname from the intent, shows a progress dialog
 * and starts matchTask at once. The task parses the reply into the static comments string and
 * reports through the handler, using the same message codes 0 to 3 as the comment screen.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class MatchMakerCommentQueryActivity extends Activity {
	private static String match_id = "";
	private static String match_name = "";
	private static String match_nickname = "";
	private static TextView TVcontract0, tvComment;

	private static MatchMakerCommentQueryActivity instance = null;
	private static ProgressDialog pd;
	/**
	 * Built on the background thread and read by the handler when message 0 arrives.
	 */
	private static String comments = "";
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 2) pd.dismiss();
			if (msg.what == 0) {
				TVcontract0.setText("一对一红娘服务点评一览表");
				tvComment.setText(comments);
			} else if (msg.what == 1) {
				TVcontract0.setText("抱歉，查询红娘服务点评不成功或暂时没有内容！请重试。");
			} else if (msg.what == 2) {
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
		setContentView(R.layout.matchmakerquery);
		TVcontract0 = (TextView) findViewById(R.id.contracttitle);
		tvComment = (TextView) findViewById(R.id.comment);

		Intent intent = getIntent();
		match_id = intent.getStringExtra("match_id");
		match_name = intent.getStringExtra("match_name");
		match_nickname = intent.getStringExtra("match_nickname");
		instance = this;
		TVcontract0.setText("哈•亲一对一红娘服务点评列表");
				
		// The dialog is created before the task starts, so the dismiss call for messages 0, 1 and
		// 3 always finds it.
		pd = new ProgressDialog(instance);
		pd.setMessage("请稍候...");
		pd.show();
		httpurl = "http://" + MyStaticVar.IP
				+ "/js/ha_matchservicecommquery.php?M=" + match_id;
		
		matchTask t = new matchTask();
		if (Build.VERSION.RELEASE.compareTo("3.0.0") < 0) {
			t.execute();
		} else {
			t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


	class matchTask extends AsyncTask<Object, Integer, Void> {

		@Override
		protected void onPreExecute() {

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
					Log.i("progress", " 200 点评资料："+strResult);
					// Fields are separated by "<>", and a first field of "f" marks failure.
					String[] sbf1 = strResult.split("<>");

					if (httpurl.indexOf("_matchservicecommquery") > -1) {

						if (sbf1[0].equals("f")) {
							handler.sendEmptyMessage(1);// 查询失败
						} else {
							// The loop skips any incomplete group of fields at the end. For
							// example, "A<>3<>good<>B<>5<>great" gives 6 fields and two entries.
							int k;
							double starSum = 0;
							comments = "";
							// 每条点评占三项：名称、星数、内容
							for (k = 0; k + 2 < sbf1.length; k += 3) {
								
								comments += sbf1[k] + " ";
								// A non-numeric star field throws NumberFormatException, which is
								// caught below and reported as message 1.
								int stars = Integer.parseInt(sbf1[k + 1]);
								starSum = starSum + stars;
								for (int j = 0; j < stars; j++) {
									comments += "★";
								}
								comments += "\n" + sbf1[k + 2] + "\n";
							}
							// The count divides the field total by 3 as an integer, and Math.round
							// rounds the mean. For example, ratings 3 and 4 give 7.0/2 = 3.5,
							// shown as 4; the header is then placed before the list.
							comments = "红娘："+match_name+"("+match_nickname+")  平均：" + Math.round(starSum / (sbf1.length / 3))
									+ "星\n\n" + comments;
							// Message 0 makes the handler copy comments into tvComment on the UI
							// thread.
							handler.sendEmptyMessage(0);// 查询成功
						}

					} 

				} else handler.sendEmptyMessage(1);// 查询失败

			} catch (ClientProtocolException e) {
				handler.sendEmptyMessage(1);
			} catch (ParseException e) {
			} catch (NumberFormatException e) {
				handler.sendEmptyMessage(1);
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

			// Message 3 clears the shared flags after the result message has been sent.
			handler.sendEmptyMessage(3);

		}

	}
}
