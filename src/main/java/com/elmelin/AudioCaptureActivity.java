/*
 * Records microphone audio into the file whose path arrives as the "flname" intent extra, and
 * starts recording by itself as soon as onCreate has wired the buttons. The record handler deletes
 * any old file, then builds, prepares and starts a MediaRecorder. The stop handler ends the take
 * and returns result 1, while Back ends it, deletes the file and returns 0. The mr field is the
 * shared state: non-null means a recorder is live, and every exit path nulls it so onDestroy only
 * releases one left open.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class AudioCaptureActivity extends Activity {

	private MediaRecorder mr;
	private Button recordButton;
	private Button stopButton;
	private File file = null;
	private String flname, myVoiceFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiocapture);

		recordButton = (Button) findViewById(R.id.Button01);
		recordButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {

				// Acts only while the button shows the start label; once recording begins the
				// label changes, so further taps cannot open a second recorder.
				if (recordButton.getText().equals("开始录音")) {

					file = new File(flname);

					if (file.exists()) {
						file.delete();
					}

					mr = new MediaRecorder();
					// MediaRecorder needs source, then output format, then encoder, then output
					// file, all before prepare; calling them out of order throws
					// IllegalStateException.
					mr.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置音频的来源
					mr.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);// 设置录音的格式
					mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置编码格式
					mr.setOutputFile(file.getAbsolutePath());

					try {
						file.createNewFile();// 创建文件
						mr.prepare();

					} catch (IllegalStateException e) {
						e.printStackTrace();
						mr.release();
						mr = null;
					} catch (IOException e) {
						e.printStackTrace();
						mr.release();
						mr = null;
					}
					// nothing to record into: the screen closes as with Back
					if (mr == null) {
						Toast.makeText(AudioCaptureActivity.this, "录音失败", Toast.LENGTH_LONG).show();
						file.delete();
						AudioCaptureActivity.this.setResult(0, getIntent());
						finish();
						return;
					}
					mr.start();

					// When the target path contains the current user's id followed by ".amr", both
					// buttons get their own labels; any other path only relabels the record
					// button.
					if (flname.indexOf(myVoiceFile) > -1) {
						recordButton.setText("特色声音录音中……");
						stopButton.setText("结束我动听的录音");
					} else {
						recordButton.setText("录音中……");
					}

				}
			}
		});

		stopButton = (Button) findViewById(R.id.Button02);
		stopButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mr != null) {
					mr.stop(); // 停止录音
					mr.release(); // 释放资源
					mr = null; // 并将对象设置为null

					Intent intent = getIntent();
					AudioCaptureActivity.this.setResult(1, intent);
					finish();
				}
			}
		});

		flname = getIntent().getStringExtra("flname");

		myVoiceFile = MyStaticSession.myUser.getId() + ".amr";

		// Must come after the two assignments above, since the record handler reads flname and
		// myVoiceFile.
		recordButton.performClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mr != null) {
				mr.stop(); // 停止录音
				mr.release(); // 释放资源
				mr = null; // 并将对象设置为null
			}

			File file = new File(flname);
			if (file.exists()) {
				file.delete();
			}

			Intent intent = getIntent();
			AudioCaptureActivity.this.setResult(0, intent);
			finish();

			handled = true;
		}

		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closed while recording (not by stop or Back): the microphone is freed
		if (mr != null) {
			mr.release();
			mr = null;
		}
	}

}
