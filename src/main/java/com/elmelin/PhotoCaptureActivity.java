/*
 * Opens the system camera to write a photo to the Org-prefixed path in PHOTO_SDCARDPATH, then
 * turns it into several files and reports result 1, or 0 when no photo was written. After the shot
 * the photo is decoded downsampled and turned upright. It is saved over the Org file and under the
 * plain name, and copied to id_ plus the name. The plain-name file is then replaced by a
 * thumbnail. Back deletes the Org file and reports 0.
 */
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
	private static FindImage findImage = new FindImage();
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
		wid = intent.getIntExtra("wid", 320);

		// 调用系统的拍照功能
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		capture.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 1);
		// 指定调用相机拍照后照片的储存路径
		capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				MyStaticVar.PHOTO_SDCARDPATH + "Org" + imageName)));
		// Request code 5 is what onActivityResult checks before reading back the Org file by the
		// same imageName.
		startActivityForResult(capture, 5);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照
		if (requestCode == 5) {
			String orgPath = MyStaticVar.PHOTO_SDCARDPATH + "Org" + imageName;
			File orgFile = new File(orgPath);
			if (orgFile.length() > 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 3;
				// Sample size is 3 by default and 4 when wid is under 400. File size then
				// overrides width: 5 above 1024 KB, 7 above 1524 KB. A 1,300 KB shot at wid 320
				// decodes at one fifth per side.
				if (wid < 400)
					opts.inSampleSize = 4;

				if (orgFile.length() / 1024 > 1524)
					opts.inSampleSize = 7;
				else if (orgFile.length() / 1024 > 1024)
					opts.inSampleSize = 5;
				Bitmap photo = BitmapFactory.decodeFile(orgPath, opts);

				int degree = findImage.readPictureDegree(orgPath);
				// Rotation failures are swallowed and the unrotated bitmap is kept.
				if (degree > 0) {
					try {
						photo = findImage.rotateBitmap(degree, photo);
					} catch (Exception e) {
					}
				}
				findImage.saveImage(photo, MyStaticVar.PHOTO_SDCARDPATH, "Org"
						+ imageName, 100);
				findImage.saveImage(photo, MyStaticVar.PHOTO_SDCARDPATH,
						imageName, 100);
				String photoPath = MyStaticVar.PHOTO_SDCARDPATH + imageName;
				fl = new File(photoPath);
				// 文件过大时降低质量重新保存
				if ((fl.length() / 1024) > 800
						&& MyStaticVar.net_type == 1
						|| ((fl.length() / 1024) > 500 && MyStaticVar.net_type > 1)) {
					findImage.saveImage(photo, MyStaticVar.PHOTO_SDCARDPATH,
							imageName, 99);
					photo = BitmapFactory.decodeFile(photoPath);

				}

				// The id_ copy takes the full image before the plain name is overwritten with a
				// thumbnail sized from 0.39 × wid, which is 124.8 for the default 320.
				findImage.copyFile(photoPath, MyStaticVar.PHOTO_SDCARDPATH + id
						+ "_" + imageName);
				photo = findImage.extractThumbnail(photo, 0.39 * wid);
				findImage.saveImage(photo, MyStaticVar.PHOTO_SDCARDPATH,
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
			String orgPath = MyStaticVar.PHOTO_SDCARDPATH + "Org" + imageName;
			fl = new File(orgPath);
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
