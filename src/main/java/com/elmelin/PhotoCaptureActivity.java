package com.elmelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;

import java.io.File;

/**
 * 拍照Activity
 */
public class PhotoCaptureActivity extends Activity {
	private static FindImage Fdimg = new FindImage();
	private String imageName;
	private String id;
	private int wid;
	private File fl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		imageName = intent.getStringExtra("imageName");
		id = intent.getStringExtra("id");
		// The width defaults to 320. It sets the sampling rule and the thumbnail width.
		wid = intent.getIntExtra("wid", 320);

		// 调用系统的拍照功能
		Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent2.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent2.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 1);
		// 指定调用相机拍照后照片的储存路径
		intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				MyStaticVar.PHOTO_SDCARDPATH + "Org" + imageName)));
		// Request code 5 is matched in onActivityResult.
		startActivityForResult(intent2, 5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照
		if (requestCode == 5) {
			String picFile = MyStaticVar.PHOTO_SDCARDPATH + "Org" + imageName;
			File pic1 = new File(picFile);
			// A missing file has length 0, so a cancelled capture ends with result 0.
			if (pic1.length() > 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The size rules override the width rule. A 1600 KB photo is decoded at 1/7
				// whatever the width; the 1/4 for narrow widths applies only to files of 1024 KB
				// or less.
				opts.inSampleSize = 3;
				if (wid < 400)
					opts.inSampleSize = 4;

				if (pic1.length() / 1024 > 1524)
					opts.inSampleSize = 7;
				else if (pic1.length() / 1024 > 1024)
					opts.inSampleSize = 5;
				Bitmap Msgphoto = BitmapFactory.decodeFile(picFile, opts);

				int degree = Fdimg.readPictureDegree(picFile);
				if (degree > 0) {
					// If rotation fails, the unrotated bitmap is kept.
					try {
						Msgphoto = Fdimg.rotateBitmap(degree, Msgphoto);
					} catch (Exception e) {
					}
				}
				Fdimg.saveImage(Msgphoto, MyStaticVar.PHOTO_SDCARDPATH, "Org"
						+ imageName, 100);
				Fdimg.saveImage(Msgphoto, MyStaticVar.PHOTO_SDCARDPATH,
						imageName, 100);
				String pic_file = MyStaticVar.PHOTO_SDCARDPATH + imageName;
				fl = new File(pic_file);
				// 文件过大时降低质量重新保存
				if ((fl.length() / 1024) > 800
						&& MyStaticVar.net_type == 1
						|| ((fl.length() / 1024) > 500 && MyStaticVar.net_type > 1)) {
					Fdimg.saveImage(Msgphoto, MyStaticVar.PHOTO_SDCARDPATH,
							imageName, 99);
					Msgphoto = BitmapFactory.decodeFile(pic_file);

				}

				// This full-size copy must be made before the thumbnail below overwrites
				// imageName.
				Fdimg.copyFile(pic_file, MyStaticVar.PHOTO_SDCARDPATH + id
						+ "_" + imageName);
				// For example, wid 320 gives a thumbnail width of 124.8.
				Msgphoto = Fdimg.extractThumbnail(Msgphoto, 0.39 * wid);
				Fdimg.saveImage(Msgphoto, MyStaticVar.PHOTO_SDCARDPATH,
						imageName, 100);

				Intent intent = getIntent();
				setResult(1, intent);

			} else {
				Intent intent = getIntent();
				setResult(0, intent);
			}

			finish();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String picFile = MyStaticVar.PHOTO_SDCARDPATH + "Org" + imageName;
			fl = new File(picFile);
			if (fl.exists())
				fl.delete();
			Intent intent = getIntent();
			setResult(0, intent);
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
