/*
 * Stateless helpers for an Android app: image resizing, compression, rotation, greyscale, rounded
 * corners and watermarking with Bitmap, Matrix and Canvas; reading video duration and a preview
 * frame; copying and zipping single files; pulling file names out of HTML fragments; and a pairing
 * score for two User2 records. The methods share no state and need no call order. Only the score
 * method calls other methods here: it uses the star-sign and year-animal lookups and compares
 * their results. Failures are mostly swallowed and reported as null, false or zero.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextPaint;
import android.util.Log;

import entity.User2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FindImage {
	/**
	 * Size in bytes of zipFile's copy buffer and of both of its buffered streams.
	 */
	private static final int BUFFER_SIZE = 1150976;

	/**
	 * Returns a copy of the image that fits in a box of itemw*zoom by itemh*zoom and keeps its
	 * aspect ratio, or null if the file cannot be decoded.
	 */
	public Bitmap getDrawable(String imagepath, int zoom, int itemw, int itemh) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode reads the pixel size without allocating the bitmap.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagepath, opts);
		int mWidth = opts.outWidth;
		int mHeight = opts.outHeight;
		int s = 1;
		// Doubles the sample size until both sides fit within twice the target box. Example:
		// 4000x3000, item 100x100, zoom 2 gives a limit of 400 and s goes 1, 2, 4, 8, 16, so the
		// decoded bitmap is about 250x187.
		while ((mWidth / s > (itemw * 2 * zoom))
				|| (mHeight / s > (itemh * 2 * zoom))) {
			s *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = s;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap zoomBitmap = BitmapFactory.decodeFile(imagepath, opts);

		Bitmap resizeBmp = null;
		if (zoomBitmap != null) {
			int hh = zoomBitmap.getHeight();
			int ww = zoomBitmap.getWidth();
			float ft = (float) ww / hh;

			float fs = (float) itemw / itemh;
			int nw;
			// A source wider (relative to height) than the box is fitted to the box width,
			// otherwise to the box height. Continuing the example: ft is about 1.34 and fs is 1,
			// so nw=200, the height becomes (int)(200/1.34)=149, and the result is about 200x149.
			if (ft >= fs) {
				nw = itemw * zoom;
			} else {
				nw = (int) (itemh * zoom * ft);
			}
			float scaleWidth = (float) (nw) / ww;
			float scaleHeight = 0;
			if (ft >= fs) {
				scaleHeight = (float) ((int) (itemw * zoom / ft)) / hh;
			} else {
				scaleHeight = (float) (itemh * zoom) / hh;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			resizeBmp = Bitmap.createBitmap(zoomBitmap, 0, 0, ww, hh, matrix,
					true);
		}
		return resizeBmp;
	}

	/**
	 * Returns the part of the icon path after "img/"; if "img/" is absent, start is -1 and only
	 * the first three characters are dropped.
	 */
	public String getIconNameByuser(User2 users) {
		String iconName;
		int start = users.getIconPath().indexOf("img/");
		iconName = users.getIconPath().substring(start + 4);

		return iconName;
	}

	// 文件保存方法
	public boolean saveImage(Bitmap bitmap, String dir, String imageName,
			int quality) {
		// The format follows whichever extension text appears anywhere in imageName, ".bmp" names
		// are written as JPEG, and a name with none of these leaves the file empty while still
		// returning true; a FileNotFoundException or IOException returns false.
		boolean saved = false;
		File file = new File(dir);
		if (!file.exists()) {

			file.mkdirs();// 创建文件夹
		}
		// dir is joined to imageName directly, so it must end with a separator.
		File img = new File(dir + imageName);
		if (!img.exists()) {
			try {
				// A failed create is only logged; the stream open below still tries and falls into
				// the catch if it fails.
				img.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {

			FileOutputStream fos = new FileOutputStream(img);
			if (imageName.indexOf(".png") > -1
					|| imageName.indexOf(".PNG") > -1) {
				bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
			}
			if (imageName.indexOf(".jpg") > -1
					|| imageName.indexOf(".JPG") > -1) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			}
			if (imageName.indexOf(".bmp") > -1
					|| imageName.indexOf(".BMP") > -1) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			}
			fos.close();
			saved = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return saved;

	}

	// 压缩图片
	public Bitmap yasuo_image(Bitmap source) {
		// Scales both sides by 0.67, or by 0.8 when the width is under 270; a 600x400 source gives
		// about 402x268.
		int w = source.getWidth();
		int h = source.getHeight();

		Matrix mtx = new Matrix();
		float a = 0.67f;
		float b = 0.67f;
		if (w < 270) {
			a = 0.8f;
			b = 0.8f;
		}
		mtx.setScale(a, b);
		Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, w, h, mtx, true);
		return bitmap;
	}

	// 压缩图片指定尺寸
	public Bitmap extractThumbnail(Bitmap source, double width1) {

		int w = source.getWidth();
		int h = source.getHeight();
		Log.i("suotu", " w=" + w + " w1=" + width1);
		Matrix mtx = new Matrix();
		// One factor for both axes keeps the aspect ratio: width 800 and width1 200 give 0.25, so
		// a height of 600 becomes 150.
		float a = (float) width1 / w;
		float b = a;
		mtx.setScale(a, b);
		Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, w, h, mtx, true);
		return bitmap;
	}

	@SuppressLint("NewApi")
	public Bitmap createVideoThumbnail(String filePath) {
		// Returns a frame near 31/160 of the video's length, or null if the source, metadata or
		// frame cannot be read; a 10000 ms video gives 10,000,000 µs and a frame time of 1,937,500
		// µs.
		Bitmap frame = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// A missing duration makes parseLong throw NumberFormatException, a RuntimeException
			// caught below, so frame stays null.
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// 时长由毫秒换算为微秒
			long durationUs=(Long.parseLong(duration)) * 1000;
			// 取时长31/160处的帧
			frame = retriever.getFrameAtTime(31*durationUs/160);
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} catch (Error err) {
			// An Error still releases the retriever before it is rethrown, so the native resources
			// are not left open.
			try {
				retriever.release();
			} catch (RuntimeException | IOException ex) {
				// Ignore failures while cleaning up.
			}
			throw err;
		}
		try {
			retriever.release();
		} catch (RuntimeException | IOException ex) {
			// Ignore failures while cleaning up.
			frame = null;
		}
		return frame;
	}

	public void zipFile(String baseDirName, File resFile, File zipFilename)
			throws FileNotFoundException, IOException {

		// Writes resFile as the only entry of a new archive at zipFilename, replacing it. The
		// entry name is baseDirName, a separator and the file name, or the file name alone when
		// baseDirName is blank: "docs" and a.txt give "docs/a.txt" with Android's "/" separator.
		String filename = baseDirName
				+ (baseDirName.trim().length() == 0 ? "" : File.separator)
				+ resFile.getName();
		baseDirName = filename;
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(zipFilename), BUFFER_SIZE));
		byte[] buffer = new byte[BUFFER_SIZE];
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
				resFile), BUFFER_SIZE);
		out.putNextEntry(new ZipEntry(baseDirName));
		int realLength;
		while ((realLength = bis.read(buffer)) != -1) {
			out.write(buffer, 0, realLength);
		}
		bis.close();
		out.flush();
		out.closeEntry();
		out.close();
	}

	/**
	 * Returns a new ARGB copy of src with the optional overlays drawn on it; src itself is not
	 * modified.
	 */
	public Bitmap watermarkBitmap(Bitmap src, Bitmap watermark, String title,
			int intb) {
		if (src == null) {
			return null;
		}

		int w = src.getWidth();
		int h = src.getHeight();
		int ww = 0;
		int wh = 0;
		// create the new blank bitmap
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
		Canvas cv = new Canvas(newb);
		// draw src into
		cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
		// draw watermark into
		Paint paint = new Paint();
		if (watermark != null) {
			ww = watermark.getWidth();
			wh = watermark.getHeight();
			paint.setAlpha(50);
			// The watermark's corner is offset by +5 on each axis, so its last 5 pixels on the
			// right and bottom fall outside the canvas and are clipped; alpha 50 of 255 makes it
			// faint.
			cv.drawBitmap(watermark, w - ww + 5, h - wh + 5, paint);// 在src的右下角画入水印
		}
		if (title != null) {
			Typeface font = Typeface.create("宋体", Typeface.BOLD);
			TextPaint textPaint = new TextPaint();
			// intb selects both the colour and the position below: zero draws white text with its
			// baseline start at (w-42, h-5), any other value draws blue text at (w-304, h-17).
			if (intb == 0) {
				textPaint.setColor(Color.WHITE);
			} else {
				textPaint.setColor(Color.BLUE);
			}
			textPaint.setTypeface(font);
			textPaint.setTextSize(27);
			if (intb == 0) {
				cv.drawText(title, w - 6 * 7, h - 5, textPaint);
			} else {
				cv.drawText(title, w - 19 * 16, h - 17, textPaint);
			}
		}
		// save all clip
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();
		return newb;
	}

	/**
	 * Returns the duration in whole seconds plus one, so 2500 ms gives 3 and 3000 ms gives 4; any
	 * caught failure leaves 0.
	 */
	public int videoDura(String video_name) {
		MediaPlayer player = new MediaPlayer();
		int seconds = 0;
		try {
			player.setDataSource(video_name);

			player.setLooping(true);
			player.prepare();
			seconds = player.getDuration() / 1000 + 1;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();

		} catch (SecurityException e) {
			e.printStackTrace();

		} catch (IllegalStateException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
			seconds = 0;
		}
		// Release runs after each caught failure as well, since every handler falls through to it.
		player.release();
		return seconds;
	}

	// 复制单个文件
	public long copyFile(String oldPath, String newPath) { // 复制文件
		// Overwrites newPath with the bytes of oldPath and returns the source length; a missing
		// source or any exception returns 0, which cannot be told apart from copying an empty
		// file.
		File oldfile = null;
		try {
			int byteread = 0;
			oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					// 把数组里面的有用数据放到输出流里面
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				return oldfile.length();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}
		return 0L;
	}

	public String subAudioVideoNameBypath(String audiopathName, String audio_video) {
		String name = "";

		// The offset of 12 skips the 11 characters of "<embed src=" and the opening quote. For
		// `<embed src="a/b.mp3">` with ".mp3", the rest is `a/b.mp3">`, the extension is at 3, and
		// the cut at 3+4 keeps "a/b.mp3".
		int a = audiopathName.indexOf("<embed src=");// 提取<embed src="...">中的文件名
		name = audiopathName.substring(a + 12);
		a = name.indexOf(audio_video);// 截取到扩展名为止
		name = name.substring(0, a + 4);
		name = name.trim();
		return name;
	}

	// 提纯出所有img标签的图片地址
	public String subNameBypath(String picpathName) {
		// Collects the src value of each tag that has an " alt=" attribute, separated by single
		// spaces.
		String names = "";// 存储并返回最终数据
		String rest = picpathName;// 新建一个接收变量

		while (true) {
			// While a '>' comes before the next " alt=", text up to that '>' (such as a preceding
			// `<p>`) is dropped and the check repeats. This way the tag being read is the one
			// holding " alt=".
			int a = rest.indexOf(">");
			int b = rest.indexOf(" alt=");
			if (a < b) {
				rest = rest.substring(a + 1);
			}// 去掉最前面的<img src=
			a = rest.indexOf(">");
			b = rest.indexOf(" alt=");
			if (a < b) {
				continue;
			}
			rest = rest.substring(rest.indexOf("<"));
			int e = 0;
			// a1+5 skips `src="`. The value ends one character before " border=", else " width=",
			// else " alt=", which drops the closing quote: `<img src="images/x.jpg" alt=""/>`
			// yields images/x.jpg.
			int a1 = rest.indexOf("src=");// 提取<img src="images/1345185249tC6.jpg"
										// alt=""/>中（images/1345185249tC6.jpg）
			b = rest.indexOf(" alt=");// 到" alt=之间字符

			int c = rest.indexOf(" width=");
			e = rest.indexOf(" border=");
			if (e > -1) {
				names = names + rest.substring(a1 + 5, e - 1) + " ";
			} else {
				if (c > -1) {
					names = names + rest.substring(a1 + 5, c - 1) + " ";
				} else {
					names = names + rest.substring(a1 + 5, b - 1) + " ";
				}
			}

			// Skips ten characters from the start of " alt=", past its value, so that the next
			// search starts after this tag; the loop ends when no further " alt=" remains.
			rest = rest.substring(b + 10);// 处理完第一个图片后将临时变量切除
			b = rest.indexOf(" alt=");
			if (b <= -1) {
				break;
			}
		}
		names = names.trim();
		return names;
	}

	// 将彩色图转换为黑白图
	public Bitmap toGray(Bitmap bmpOriginal) {
		// The RGB_565 target has no alpha channel, so transparent areas of the source come out
		// black.
		int height = bmpOriginal.getHeight();
		int width = bmpOriginal.getWidth();
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each pixel to its luminance, giving grey values.
		cm.setSaturation(0f);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	// 获得星座
	public String getAstro(int month, int day) {
		// astro has 13 entries for 12 months, so the sign at the end of December can be read at
		// index 12; month must be 1 to 12.
		String[] astro = new String[] { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座",
				"双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		int[] arr = new int[] { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };// 两个星座分割日
		int index = month;
		// 所查询日期在分割日之前，索引-1，否则不变
		if (day < arr[month - 1]) {
			index = index - 1;
		}
		// 返回索引指向的星座string
		return astro[index];
	}

	public String getPet(int year) {
		String pet = "";
		int y = 1901;
		// Java's % keeps the sign of the dividend, so years after 1901 give negative offsets,
		// hence the paired values in each test. Example: 1990 gives -89 % 12 = -5. Years 1901 and
		// 1913 give 0.
		int offset = (y - year) % 12;
		if (offset == 1 || offset == -11) {
			pet = "鼠";
		}
		if (offset == 0) {
			pet = "牛";
		}
		if (offset == 11 || offset == -1) {
			pet = "虎";
		}
		if (offset == 10 || offset == -2) {
			pet = "兔";
		}
		if (offset == 9 || offset == -3) {
			pet = "龙";
		}
		if (offset == 8 || offset == -4) {
			pet = "蛇";
		}
		if (offset == 7 || offset == -5) {
			pet = "马";
		}
		if (offset == 6 || offset == -6) {
			pet = "羊";
		}
		if (offset == 5 || offset == -7) {
			pet = "猴";
		}
		if (offset == 4 || offset == -8) {
			pet = "鸡";
		}
		if (offset == 3 || offset == -9) {
			pet = "狗";
		}
		if (offset == 2 || offset == -10) {
			pet = "猪";
		}
		return pet;
	}

	/**
	 * Maps the EXIF orientation to a clockwise angle; mirrored or missing orientations and read
	 * failures all give 0.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// For 90 or 270 degrees the returned bitmap has width and height swapped.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return rotated;
	}

	/**
	 * Sums a blood-type term (30, 20 or 10), a star-sign term (13 or 5), a year-animal term (13 or
	 * 5) and a fixed 22, so the result lies between 42 and 78. Each term depends on which user is
	 * U1, since the pairs are tested in order.
	 */
	public int zs(User2 U1, User2 U2) {
		int zs = 0;
		int S1 = 1;// 男
		int S2 = 1;
		String XZ1 = "";
		String XZ2 = "";
		String SX1 = "";
		String SX2 = "";
		String XX1 = U1.getBloodtype();
		String XX2 = U2.getBloodtype();
		String birth = U1.getBirthDay();
		// The birthday must be ten characters with the year at 0-3, the month at 5-6 and the day
		// at 8-9. "1990-05-25" gives getAstro(5, 25), which is index 5, and getPet(1990) with
		// offset -5. A year of "0000" or another length leaves both labels empty, and so the
		// default 5 points.
		if (birth.length() == 10) {
			if (!birth.substring(0, 4).equals("0000")) {
				XZ1 = getAstro(Integer.parseInt(birth.substring(5, 7)),
						Integer.parseInt(birth.substring(8, 10)));
				SX1 = getPet(Integer.parseInt(birth.substring(0, 4)));
			}
		}

		birth = U2.getBirthDay();
		if (birth.length() == 10) {
			if (!birth.substring(0, 4).equals("0000")) {
				XZ2 = getAstro(Integer.parseInt(birth.substring(5, 7)),
						Integer.parseInt(birth.substring(8, 10)));
				SX2 = getPet(Integer.parseInt(birth.substring(0, 4)));
			}
		}
		// Any sex value other than "女" counts as 1.
		if (U1.getSex().equals("女")) {
			S1 = 2;
		}
		if (U2.getSex().equals("女")) {
			S2 = 2;
		}
		if ("O型".equals(XX1) && "A型".equals(XX2) && S1 == 1 && S2 == 2) {
			zs = zs + 30;
		} else if ("O型".equals(XX1) && "A型".equals(XX2) && S1 == 2 && S2 == 1) {
			zs = zs + 20;
		} else if ("O型".equals(XX1) && "B型".equals(XX2) && S1 == 2 && S2 == 1) {
			zs = zs + 30;
		} else if ("A型".equals(XX1) && "A型".equals(XX2)) {
			zs = zs + 30;
		} else if ("B型".equals(XX1) && "AB型".equals(XX2)) {
			zs = zs + 30;
		} else if ("AB型".equals(XX1) && "B型".equals(XX2)) {
			zs = zs + 30;
		} else if ("其他".equals(XX1) && "AB型".equals(XX2)) {
			zs = zs + 30;
		} else if ("AB型".equals(XX1) && "其他".equals(XX2)) {
			zs = zs + 30;
		} else {
			zs = zs + 10;
		}
		// == works here because getAstro and getPet return literals from this class, which are
		// interned; the empty defaults never match, so they score 5.
		if (XZ1 == "摩羯座" && (XZ2 == "金牛座" || XZ2 == "处女座")) {
			zs = zs + 13;
		} else if (XZ1 == "水瓶座" && (XZ2 == "双子座" || XZ2 == "天秤座")) {
			zs = zs + 13;
		} else if (XZ1 == "双鱼座" && (XZ2 == "巨蟹座" || XZ2 == "天蝎座")) {
			zs = zs + 13;
		} else if (XZ1 == "白羊座" && (XZ2 == "狮子座" || XZ2 == "射手座")) {
			zs = zs + 13;
		} else if (XZ1 == "金牛座" && (XZ2 == "摩羯座" || XZ2 == "处女座")) {
			zs = zs + 13;
		} else if (XZ1 == "双子座" && (XZ2 == "天秤座" || XZ2 == "水瓶座")) {
			zs = zs + 13;
		} else if (XZ1 == "巨蟹座" && (XZ2 == "处女座" || XZ2 == "双鱼座")) {
			zs = zs + 13;
		} else if (XZ1 == "狮子座" && (XZ2 == "白羊座" || XZ2 == "射手座")) {
			zs = zs + 13;
		} else if (XZ1 == "处女座" && (XZ2 == "金牛座" || XZ2 == "摩羯座")) {
			zs = zs + 13;
		} else if (XZ1 == "天秤座" && (XZ2 == "双子座" || XZ2 == "水瓶座")) {
			zs = zs + 13;
		} else if (XZ1 == "天蝎座" && (XZ2 == "处女座" || XZ2 == "双鱼座")) {
			zs = zs + 13;
		} else if (XZ1 == "射手座" && (XZ2 == "白羊座" || XZ2 == "狮子座")) {
			zs = zs + 13;
		} else {
			zs = zs + 5;
		}

		if (SX1 == "鼠" && (SX2 == "龙" || SX2 == "猴" || SX2 == "牛")) {
			zs = zs + 13;
		} else if (SX1 == "牛" && (SX2 == "鼠" || SX2 == "蛇" || SX2 == "鸡")) {
			zs = zs + 13;
		} else if (SX1 == "虎" && (SX2 == "猪" || SX2 == "马" || SX2 == "狗")) {
			zs = zs + 13;
		} else if (SX1 == "兔" && (SX2 == "羊" || SX2 == "狗" || SX2 == "猪")) {
			zs = zs + 13;
		} else if (SX1 == "龙" && (SX2 == "猪" || SX2 == "鸡" || SX2 == "猴")) {
			zs = zs + 13;
		} else if (SX1 == "蛇" && (SX2 == "猴" || SX2 == "牛" || SX2 == "鸡")) {
			zs = zs + 13;
		} else if (SX1 == "马" && (SX2 == "羊" || SX2 == "虎" || SX2 == "狗")) {
			zs = zs + 13;
		} else if (SX1 == "羊" && (SX2 == "马" || SX2 == "兔" || SX2 == "猪")) {
			zs = zs + 13;
		} else if (SX1 == "猴" && (SX2 == "蛇" || SX2 == "鼠" || SX2 == "马")) {
			zs = zs + 13;
		} else if (SX1 == "鸡" && (SX2 == "龙" || SX2 == "牛" || SX2 == "蛇")) {
			zs = zs + 13;
		} else if (SX1 == "狗" && (SX2 == "虎" || SX2 == "兔" || SX2 == "马")) {
			zs = zs + 13;
		} else if (SX1 == "猪" && (SX2 == "羊" || SX2 == "兔" || SX2 == "虎")) {
			zs = zs + 13;
		} else {
			zs = zs + 5;
		}
		zs = zs + 22;
		return zs;
	}

	// 圆角处理
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		// 圆角
		Bitmap output = null;
		// Returns a copy clipped to a rounded rectangle, or null when memory runs out. pixels must
		// be non-zero; zero throws an ArithmeticException that is not caught here.
		try{
		output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// Integer division sets the radius: a 200x100 bitmap with pixels 10 gives max(20, 10) =
		// 20.
		float roundPx = Math.max(
				bitmap.getWidth() / pixels,
				bitmap.getHeight()/ pixels);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		final Rect src = rect;
		final Rect dst = rect;
		canvas.drawBitmap(bitmap, src, dst, paint);
		} catch (OutOfMemoryError oom) {
			if (output != null && !output.isRecycled()) {
				output.recycle();
			}
			System.gc();
			output = null;
		}
		return output;

	}
}
