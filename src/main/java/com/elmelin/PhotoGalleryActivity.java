/*
 * Lets the user pick an image, checks its size and copies it into PHOTO_SDCARDPATH under a new
 * name. That name is returned as the intent's imageName with result 1, or result 0 when the pick
 * is refused or fails. Limits are 2254 KB, 800 KB when net_type is above 1, and 70 KB for GIFs.
 * Other images are decoded, rotated when wider than 1.2 times their height, and stored as an Org
 * copy, an id_ copy and a thumbnail under the plain name. getImagepath turns the chosen Uri into a
 * file path, first copying content that has none.
 */
package com.elmelin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoGalleryActivity extends Activity {
	private static FindImage findImage = new FindImage();

	private String imageName;
	private String id;
	private File fl = null;
	private String maxFilelengthstr = "2.2兆";
	private String maxGifFilelengthstr = "70K";
	/**
	 * In KB, matching the checks that divide file length by 1024; the display strings above must
	 * be kept in step.
	 */
	private int maxFilelength = 2254;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		imageName = intent.getStringExtra("imageName");
		id = intent.getStringExtra("id");
		if (MyStaticVar.net_type > 1){
			maxFilelength=800;
			maxFilelengthstr="800 KB(非wifi模式)";
		}

		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");

		startActivityForResult(pick, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3) {
			// Cleared so a refused pick returns an empty imageName. If data is null, as after a
			// cancel, the call below throws and the catch reports 0.
			imageName = "";
			try {
				Uri originalUri = data.getData(); // 获得图片的uri
				String pickedPath = getImagepath(originalUri);
				File pickedFile = new File(pickedPath);
				// Whole KB: 2,309,000 bytes is 2254 KB and passes on wifi, while 2,310,200 bytes
				// is 2255 KB and fails.
				if (pickedFile.length() / 1024 > maxFilelength) {
					Toast.makeText(this, "静态图片文件太大，长度不能超过" + (maxFilelengthstr),
							Toast.LENGTH_LONG).show();
					Intent intent = getIntent();
					intent.putExtra("imageName", imageName);
					setResult(0, intent);
					finish();

				} else if ((pickedFile.length() / 1024) > 70
						&& (pickedPath.indexOf(".gif") > -1 || pickedPath
								.indexOf(".GIF") > -1)) {

					Toast.makeText(this,
							"Gif动画文件太大，长度不能超过" + (maxGifFilelengthstr),
							Toast.LENGTH_LONG).show();
					Intent intent = getIntent();
					intent.putExtra("imageName", imageName);
					setResult(0, intent);
					finish();

				} else {
					if (pickedPath.indexOf(".gif") > -1
							|| pickedPath.indexOf(".GIF") > -1) {

						// GIFs keep the id prefix and are copied byte for byte, so animation
						// survives; no Org copy or thumbnail is made for them.
						imageName = id + "_" + System.currentTimeMillis()
								+ ".gif";
						String photoPath = MyStaticVar.PHOTO_SDCARDPATH
								+ imageName;
						findImage.copyFile(pickedPath, photoPath);
					} else {
						// Only a path containing .png keeps png; every other format is named jpg.
						imageName = System.currentTimeMillis() + ".jpg";
						if (pickedPath.indexOf(".png") > -1
								|| pickedPath.indexOf(".PNG") > -1)
							imageName = System.currentTimeMillis() + ".png";
						String photoPath = MyStaticVar.PHOTO_SDCARDPATH
								+ imageName;
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// The half-size decode is saved only when the picture is rotated;
						// otherwise the original file is copied.
						opts.inSampleSize = 2;

						Bitmap photo = BitmapFactory.decodeFile(pickedPath,
								opts);
						// 横向图片旋转90度后存为Org图片（所选的原文件不变）
						if (photo.getWidth() > 1.2 * photo.getHeight()) {
							// For example, 1200x900 rotates because 1200 > 1080.
							photo = findImage.rotateBitmap(90, photo);
							findImage.saveImage(photo, MyStaticVar.PHOTO_SDCARDPATH, "Org" + imageName, 100);
						} else {
							findImage.copyFile(pickedPath, MyStaticVar.PHOTO_SDCARDPATH
									+ "Org" + imageName);
						}
						// Order matters. The Org copy and the id_ copy keep full size, and the
						// thumbnail saved last replaces photoPath.
						findImage.copyFile(MyStaticVar.PHOTO_SDCARDPATH + "Org" + imageName, photoPath);
						fl = new File(photoPath);
						photo = BitmapFactory.decodeFile(photoPath);
						findImage.copyFile(photoPath, MyStaticVar.PHOTO_SDCARDPATH
								+ id + "_" + imageName);
						// Thumbnail size comes from 0.39 × screen width in pixels, which is 421.2
						// for a 1080 px screen.
						photo = findImage.extractThumbnail(photo,
								0.39 * MyStaticVar.screenWidthpx);
						findImage.saveImage(photo, MyStaticVar.PHOTO_SDCARDPATH,
								imageName, 100);
					}

					Intent intent = getIntent();
					intent.putExtra("imageName", imageName);
					setResult(1, intent);
					finish();
				}
			} catch (Exception e) {
				// Any exception, such as a failed decode or copy, reports 0 with whatever
				// imageName was set.
				Intent intent = getIntent();
				intent.putExtra("imageName", imageName);
				setResult(0, intent);
				finish();
			}
		}
	}

	/**
	 * Reads the file path from the DATA column of the first row the content resolver returns; a
	 * picture without one (a document or cloud link) is first copied into the app's folder.
	 */
	private String getImagepath(Uri originalUri) throws IOException {

		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String filePath = column_index < 0 ? null : cursor.getString(column_index);
		if (filePath == null) {
			String type = getContentResolver().getType(originalUri);
			// The MIME subtype becomes the extension, so image/png gives Picked.png, and each such
			// pick reuses that file.
			filePath = MyStaticVar.PHOTO_SDCARDPATH + "Picked." + type.substring(type.indexOf('/') + 1);
			InputStream in = getContentResolver().openInputStream(originalUri);
			OutputStream out = new FileOutputStream(filePath);
			byte[] buf = new byte[64 * 1024];
			// n > 0 stops at end of stream, where read returns -1.
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			out.close();
			in.close();
		}
		return filePath;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// imageName is the launch value before a pick returns, and the new name, or empty,
			// after.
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
