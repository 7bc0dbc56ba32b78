/*
 * Shows one person's profile at a time from a shared static list chosen by the intent's "type1"
 * extra, starting at its "index" extra, and lets swipes act on it. Every touch goes to a
 * GestureDetector whose onFling removes the entry (left), marks it and may add it as a friend
 * (right), or steps to the next or previous entry (down, up). Each path ends in showphoto, which
 * picks the list and calls lookbigphoto to fill the views. Swipes change the static lists in place
 * and collect ids in strings that the back key turns into request URLs and broadcasts.
 */
package com.elmelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import entity.User2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the gesture listener, so onFling below receives every fling that
 * dispatchTouchEvent forwards; the other listener callbacks do nothing.
 */
public class BigPhotoCheckActivity extends Activity implements GestureDetector.OnGestureListener {

	/**
	 * Id of the signed-in user, taken from the session in onCreate and sent as the U or F
	 * parameter of every request built in onKeyDown.
	 */
	private String id;
	/**
	 * Written just before each sendHttpurl call, which reads it at once, so onKeyDown can reuse it
	 * for up to three requests in a row.
	 */
	private String httpurl;
	private ImageView bigPhoto,safeIV;
	private TextView userText, f_num, check1,swipeTip,safeText;
	private GestureDetector detector;
	/**
	 * Filled from the shown entry by lookbigphoto; the two file fields hold the full-size and
	 * thumbnail paths under PHOTO_SDCARDPATH.
	 */
	private String star = "", pet = "", bloodType, Myphotofile,
			MyThumbphotofile;
	private Bitmap icon;
	/**
	 * fid holds the id of the entry on screen, set by showphoto from lookbigphoto's return value
	 * and read by onFling and rightmove as the id to record.
	 */
	private String photopath1, iconpath, photopath, fid, fid1;
	private File thumbFile, photoFile;
	/**
	 * Broadcast action used by sendHttpurl; the receiver that performs the request must listen for
	 * this exact string.
	 */
	private static final String action = "com.elmelin.action";
	/**
	 * ii is the index of the shown entry in the list chosen by type1. swipeX and swipeY are the
	 * horizontal and vertical swipe thresholds in pixels; photoWidth and photoHeight, the full photo.
	 */
	private int ii = 0, type1 = 1,swipeX,swipeY,photoHeight,photoWidth;
	/**
	 * Reused for both the photo view and the safety bar; each use fetches fresh params from its
	 * own view before changing them.
	 */
	private ViewGroup.LayoutParams para;
	private int safe=0;// 安全感进度条长度的像素值
	/**
	 * Set to the newest instance in onCreate; nothing in this class reads it.
	 */
	static BigPhotoCheckActivity instance = null;

	/**
	 * Each of delstr, eyestr and eyeaddstr grows by one id plus the "Ю" terminator per swipe, and
	 * matchstr gets one match index per eyeaddstr id in the same order, so the n-th id pairs with
	 * the n-th index. A repeated swipe on the same person adds the id again.
	 */
	private String delstr = "", eyestr = "", eyeaddstr = "", matchstr = "", tip1=" 向左滑屏删除，向右滑屏发送‘有眼缘’\n向下滑屏看下一张,向上滑屏看上一张", 
	tip2=" 向左滑屏删除，向右滑屏加为好友并发送‘有眼缘’\n向下滑屏看下一张,向上滑屏看上一张";

	/**
	 * Used only for getRoundedCornerBitmap, always with 2 as its second argument.
	 */
	private FindImage findImage = new FindImage();

	/**
	 * Reads the list choice and start index, sizes the swipe thresholds, builds the views and
	 * shows the first entry, then sets the detector and user id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigphotocheck);

		Intent intent = getIntent();
		// Without the extra, type1 is 1, which selects AddhahafriendActivity.friendUserList.
		type1 = intent.getIntExtra("type1", 1);
		ii=intent.getIntExtra("index", 0);
		
		// Both thresholds scale from a 480-pixel-wide screen and both use the width; on a
		// 720-pixel screen swipeX is 720*100/480 = 150 and swipeY is 720*70/480 = 105 pixels.
		swipeX=MyStaticVar.screenWidthpx*100/480;
		swipeY=MyStaticVar.screenWidthpx*70/480;
		 
		// findView already displays the first entry through showphoto, which needs type1, ii and
		// the swipe values above but not detector or id, so this order works; it relies on
		// MyStaticVar.screenWidthpx being set before this activity starts.
		findView();
		instance = this;
		detector = new GestureDetector(this);

		id = MyStaticSession.myUser.getId();
		
		// Appends an entry like "BigPhotoCheck_14-05-09_" to the shared operation log string.
		SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss", Locale.CHINESE);
		Date d = new Date();
		MyStaticVar.MyOperation += "BigPhotoCheck_" +DFormat.format(d) + "_";

		// Sets shared flags read elsewhere; this class only writes them.
		MyStaticVar.inputting_outputting = true;
		MyStaticVar.totalGif = 71;	
	}

	/**
	 * Binds the views, works out the full-photo size and shows the entry at ii.
	 */
	private void findView() {

		userText = (TextView) findViewById(R.id.usertext);
		f_num = (TextView) findViewById(R.id.f_num);
		check1 = (TextView) findViewById(R.id.check1);
		safeText= (TextView) findViewById(R.id.safe_text);
		safeIV= (ImageView) findViewById(R.id.safe_progress);
				
		swipeTip = (TextView) findViewById(R.id.swipe);
		// Tapping the swipe tip hides it for the rest of this screen; nothing here shows it again.
		swipeTip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				swipeTip.setVisibility(View.GONE);
			}
		});
		
		bigPhoto = (ImageView) findViewById(R.id.big_photo);
		// The full photo is 80% of the screen width with a height of 1.12 times that; a 720-pixel
		// screen gives 576 by 645 (576 * 1.12 = 645.12, cut to 645).
		photoWidth = (int) (MyStaticVar.screenWidthpx*0.8);
		photoHeight = (int) (photoWidth * 1.12);
		
		// Shown once per screen; until the full photo is saved, lookbigphoto falls back to the
		// thumbnail or the bundled icon.
		Toast.makeText(this, "如果大图还未下载好，先浏览缩略图。",Toast.LENGTH_LONG).show();
		showphoto(type1, ii);
	}

	/**
	 * Hands the request URL to whatever listens for "com.elmelin.action" under the "data" extra. The
	 * request itself is not made in this class.
	 */
	private void sendHttpurl() {

		// Handing the URL off this way keeps network work out of the gesture and key handlers.
		Intent intent = new Intent(action);
		intent.putExtra("data", httpurl);
		sendBroadcast(intent);
	}

	/**
	 * Normalises the index into the list, shows the best available image for that entry, fills the
	 * text, safety bar and counter, and returns the entry's id. When it wraps the index it also
	 * writes ii, which is how the down and up flings in onFling get their wrap-around. It expects
	 * List1 to have at least one entry.
	 */
	private String lookbigphoto(List<User2> List1, int i, ImageView bigPhoto,
			TextView userText, TextView f_num, TextView check1, String label,String suffix) {

		// Past the end wraps to the first entry and before the start to the last: with 5 entries,
		// i = 5 gives 0 and i = -1 gives 4.
		if(i>=List1.size()){i=0; ii=0;}
		if(i<0){i=List1.size()-1;ii=i;}
		
		bloodType = List1.get(i).getBloodtype();
		star = List1.get(i).getstar();
		pet = List1.get(i).getpet();
		
		photopath = List1.get(i).getUserphotopath();
		// String.replace swaps every "." for nothing, so "ab.jpg" becomes the local name "abjpg";
		// the thumbnail is looked for as PHOTO_SDCARDPATH + "thumbabjpg".
		photopath1 = photopath.replace(".", "");
		iconpath = List1.get(i).getIconPath();
		fid1 = List1.get(i).getId();
		MyThumbphotofile = MyStaticVar.PHOTO_SDCARDPATH + "thumb" + photopath1;
		thumbFile = new File(MyThumbphotofile);
		
		// An empty photo path or a missing thumbnail skips both photo files and goes straight to
		// the bundled icon.
		if (!photopath.equals("") && thumbFile.exists()) {

			Myphotofile = MyStaticVar.PHOTO_SDCARDPATH + photopath1;

			photoFile = new File(Myphotofile);

			icon = null;
			// The full-size file exists only after a complete download, because LoadWebPicThread
			// writes to a temporary name and renames it at the end.
			if (!photoFile.exists()) {
				icon = BitmapFactory.decodeFile(MyThumbphotofile);
				para = bigPhoto.getLayoutParams();
				// Thumbnails and icons use a fixed 270 by 300 pixel view; only the full photo uses
				// the screen-scaled size.
				para.height = 300;
				para.width = 270;
				bigPhoto.setLayoutParams(para);
				try {
					// If rounding throws, a toast names the thumbnail and the bundled icon at
					// iconpath is loaded instead; if that also fails, icon stays as the last value
					// assigned.
					icon = findImage
							.getRoundedCornerBitmap(
									icon, 2);
				} catch (Exception e) {
					Toast.makeText(BigPhotoCheckActivity.this, "thumb" + photopath1 + "缩略图还未下载完", Toast.LENGTH_LONG).show();
					
					try {
						icon = BitmapFactory
								.decodeStream(getResources()
										.getAssets().open(iconpath));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				bigPhoto.setImageBitmap(icon);
				// The remote URL keeps the original name with its dots, while the save path is the
				// dot-stripped name, which matches the Myphotofile check above. The thread does
				// not refresh this view, so the full photo appears only the next time this entry
				// is shown.
				LoadWebPic lp = new LoadWebPic();
				lp.setUrl("http://" + MyStaticVar.IP + "/js/message_picture/photo/"
						+ photopath);
				lp.setPath(photopath1);
				lp.new LoadWebPicThread().start();

			}else {

				// Full photo present: resize the view to photoWidth by photoHeight before decoding
				// it.
				para = bigPhoto.getLayoutParams();
				para.height = photoHeight;
				para.width = photoWidth;
				bigPhoto.setLayoutParams(para);
				icon = BitmapFactory.decodeFile(Myphotofile);
				
				try {
					icon = findImage.getRoundedCornerBitmap(
									icon, 2);
				} catch (Exception e) {
					Toast.makeText(BigPhotoCheckActivity.this, photopath
							+ "大照片还未下载完", Toast.LENGTH_LONG).show();
								
					try {
						icon = BitmapFactory
								.decodeStream(getResources()
										.getAssets().open(iconpath));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				bigPhoto.setImageBitmap(icon);
			}

		} else {
			// Fallback to the bundled icon; an IOException from opening the asset leaves the
			// previous image and size in place.
			try {
	
				icon = BitmapFactory.decodeStream(getResources().getAssets()
						.open(iconpath));

				para = bigPhoto.getLayoutParams();
				para.height = 300;
				para.width = 270;
				bigPhoto.setLayoutParams(para);

				icon = findImage.getRoundedCornerBitmap(
						icon, 2);

				bigPhoto.setImageBitmap(icon);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The profile line joins name, sex, nickname, age, height, weight, star, pet, blood type,
		// home and birth places, saying, strength and match index with fixed Chinese labels.
		userText.setText(List1.get(i).getName() + " " + List1.get(i).getSex()
				+ " " + List1.get(i).getNickname() + " "
				+ List1.get(i).getage() + "岁 " + List1.get(i).getheight()
				+ "cm " + List1.get(i).getweight() + "kg " +star+ " "
				+pet+ " " +bloodType
				+ "血  居住:" + List1.get(i).getlivingCountry()
				+ List1.get(i).getlivingProvince()
				+ List1.get(i).getlivingCity() + "  出生:"
				+ List1.get(i).getborncountry()
				+ List1.get(i).getbornProvince() + List1.get(i).getbornCity()
				+ ", " +List1.get(i).getlovesaying()+", 优点:"+List1.get(i).getmaxadv()
				+ ", 哈亲匹配指数:" + List1.get(i).getmatchindex());
		
		// getsafety must return a decimal integer string; the number is shown as text and also
		// used directly as the bar width in pixels, so 80 draws an 80-pixel bar.
		safe=Integer.parseInt(List1.get(i).getsafety());
		safeText.setText("安全感:"+safe+" ");
		
		para = safeIV.getLayoutParams();
		para.width=safe;
		safeIV.setLayoutParams(para);
		

		check1.setText(label);

		// The counter is one-based: index 2 of 10 entries shows "3/10" followed by the swipe tip
		// passed as suffix, which begins with a space and holds a line break.
		f_num.setText((i + 1) + "/" + List1.size()+suffix);

		return fid1;

	}

	/**
	 * Maps type1 to one shared list plus a label and tip, shows entry i and stores its id in fid.
	 * Types 0 and 87 and -1 to -5 get the friend label and tip1, whose tip says a right swipe only
	 * sends the mark; every other type gets tip2, which says it also adds a friend. A type1 with
	 * no case leaves the views and fid as they were.
	 */
	private void showphoto(int type1, int i) {

		switch(type1){
		
		// Types 0 and 1 read the same list and differ only in label and tip.
		case 0:
			fid = lookbigphoto(AddhahafriendActivity.friendUserList, i, bigPhoto,
					userText, f_num, check1, "一触即爱-现好友",tip1);
			break;
			
		case 1:
			fid = lookbigphoto(AddhahafriendActivity.friendUserList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 2:
			fid = lookbigphoto(MyFriendListActivity.fcwrList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
			
		case 3:
			fid = lookbigphoto(MyFriendListActivity.yyjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 4:
			fid = lookbigphoto(MyFriendListActivity.twjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 5:
			fid = lookbigphoto(MyFriendListActivity.lyjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 6:
			fid = lookbigphoto(MyFriendListActivity.srjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 7:
			fid = lookbigphoto(MyFriendListActivity.qmjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
			
 
		case 22:
			fid = lookbigphoto(MyFriendListActivity.fcwrList2, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
			
		case 81:
			fid = lookbigphoto(MyFriendListActivity.xxjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 82:
			fid = lookbigphoto(MyFriendListActivity.xzjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 83:
			fid = lookbigphoto(MyFriendListActivity.sxjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 84:
			fid = lookbigphoto(MyFriendListActivity.xmjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
			
		case 85:
			fid = lookbigphoto(MyFriendListActivity.jzgjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
			
		case 86:
			fid = lookbigphoto(MyFriendListActivity.jzdjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
			
		case 87:
			fid = lookbigphoto(MyFriendListActivity.ppzsList, i, bigPhoto,
					userText, f_num, check1, "一触即爱-现好友",tip1);
			break;
		case 91:
			fid = lookbigphoto(MyFriendListActivity.xbkjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 92:
			fid = lookbigphoto(MyFriendListActivity.zgfjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 93:
			fid = lookbigphoto(MyFriendListActivity.dscjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 94:
			fid = lookbigphoto(MyFriendListActivity.tsgjhList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
			
			
		case 101:
			fid = lookbigphoto(MyFriendListActivity.marryList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 102:
			fid = lookbigphoto(MyFriendListActivity.matchguestList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		case 103:
			fid = lookbigphoto(MyFriendListActivity.matchmakerList, i, bigPhoto,
					userText, f_num, check1, "擦出火花-新网友",tip2);
			break;
		// Negative types read MyFriendListActivity's friend lists, which onFling edits in several
		// lists at once.
		case -1:
			fid = lookbigphoto(MyFriendListActivity.myfriend_list, i, bigPhoto,
					userText, f_num, check1, "一触即爱-现好友",tip1);
			break;
		case -2:
			fid = lookbigphoto(MyFriendListActivity.zjlx_list, i, bigPhoto,
					userText, f_num, check1, "一触即爱-现好友",tip1);
			break;
		case -3:
			fid = lookbigphoto(MyFriendListActivity.on_list, i, bigPhoto,
					userText, f_num, check1, "一触即爱-现好友",tip1);
			break;
		case -4:
			fid = lookbigphoto(MyFriendListActivity.newList, i, bigPhoto,
					userText, f_num, check1, "一触即爱-现好友",tip1);
			break;
		case -5:
			fid = lookbigphoto(MyFriendListActivity.photoList, i, bigPhoto,
					userText, f_num, check1, "一触即爱-现好友",tip1);
			break;
			
		}

	}

	/**
	 * Feeding the detector before normal dispatch means flings are seen even when they start on a
	 * child view such as the clickable swipe tip; the event still reaches its views afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Events that no view consumed are offered to the detector here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * Drops entry i from a list outside the friend lists and shows whatever then sits at i.
	 * Nothing is added to delstr, so these removals are never sent.
	 */
	private int leftmove(List<User2> List1, int i, int type1) {
		// The last remaining entry is never removed, so the list never becomes empty; with one
		// entry the same person is shown again.
		if (List1.size() > 1) {
			List1.remove(i);
		}

		// Removing the last item pushes i past the end, so it wraps to 0: with 3 entries and i =
		// 2, removal leaves 2, and i becomes 0.
		if (i > List1.size() - 1) {
			i = 0;
		}
		
		showphoto(type1, i);
		return i;
	}

	/**
	 * Records the shown entry as a "match" request, adds it as a local friend when its id is not
	 * already in friends, then moves to the next entry with wrap-around. It returns the new index,
	 * which onFling stores in ii.
	 */
	private int rightmove(List<User2> List1, List<User2> friends,
			List<User2> newFriends, int i, int type1) {

		boolean found = false;
		String ffid = fid;
		// Matches by id string so a User2 object from another list still counts as the same
		// person.
		for (int kk = 0; kk < friends.size(); kk++) {
			if (friends.get(kk).getId().equals(List1.get(i).getId())) {
				found = true;
			}
		}

		// The id and match index are recorded whether or not the person is already a friend.
		eyeaddstr += ffid + "Ю";
		matchstr += List1.get(i).getmatchindex() + "Ю";

		// For a new friend the full profile is stored through the friend list activity, appended
		// to myfriend_list and put at the front of newList; these lists are the ones showphoto
		// reads for types -1 and -4.
		if (!found) {

			MyStaticMyFriendList.myFriendListActivity.insertfindinfo(
					List1.get(i).getId(), List1.get(i).getName(),
					List1.get(i).getNickname(), List1.get(i).getSex(),
					List1.get(i).getBloodtype(), List1.get(i).getIconPath(),
					List1.get(i).getBirthDay(),
					List1.get(i).getMarritalstatus(),
					List1.get(i).getUserphotopath(), List1.get(i).getGrade(),
					List1.get(i).getPykey(),
					List1.get(i).getheight() + "", List1.get(i).getweight()
							+ "", List1.get(i).getlivingCountry(),
					List1.get(i).getlivingProvince(),
					List1.get(i).getlivingCity(), List1.get(i).getmz(),
					List1.get(i).getlovetimes() + "",
					List1.get(i).gethobby(),List1.get(i).getlovesaying(),
					List1.get(i).getdegree(), List1.get(i).getworkindustry(),
					List1.get(i).getworkpost(),
					List1.get(i).getsalary() + "", List1.get(i).getvoice(),
					List1.get(i).getjzg1(), List1.get(i).getjzg2(), List1
							.get(i).getjzg3(), List1.get(i).getjzg4(), List1
							.get(i).getjtbj(), List1.get(i).getbnrr(),
					List1.get(i).getbeauty() + "", List1.get(i).getmatchindex()
							+ "", List1.get(i).getphone(), List1.get(i).getID(),
					List1.get(i).getmaxadv(),List1.get(i).getmaxdisadv(),List1.get(i).getliketype(),
					List1.get(i).getcarhouse(),List1.get(i).getydl(),
					List1.get(i).getborncountry(),List1.get(i).getbornProvince(),
					List1.get(i).getbornCity(),List1.get(i).getoverseasStudy(),
					List1.get(i).getysxg(),List1.get(i).getzjxy(),
					List1.get(i).getxyjghz(),List1.get(i).getljhqqd(),
					List1.get(i).getmarrycond(),List1.get(i).getactivity(),
					List1.get(i).getsafety());

			MyFriendListActivity.myfriend_list.add(List1.get(i));

			MyFriendListActivity.newList.add(0, List1.get(i));
		}

		// Steps forward and wraps: with 4 entries, i = 3 becomes 4 and then 0. Nothing is removed,
		// so the size is the same as before.
		if (i < List1.size()) {
			i = i + 1;
		}

		if (i == List1.size()) {
			i = 0;
		}

		showphoto(type1, i);

		return i;
	}

	/**
	 * Tests the fling against the thresholds in this order: left, right, down, up, so only one
	 * action runs per fling. ii is updated by every branch, and each one ends by showing the new
	 * entry. It returns false in every case.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		String ffid = fid;

		// Horizontal swipes are checked first, so a diagonal fling past swipeX never counts as up
		// or down.
		if (e1.getX() - e2.getX() > swipeX) {// 向左划，去掉它，不想看了！
			
			// Types that map to the same list here must match showphoto and onKeyDown, or a
			// removal would hit a different list from the one shown.
			switch (type1) {
			
			case 0:
				ii = leftmove(AddhahafriendActivity.friendUserList, ii, type1);
				break;	
			case 1:
				ii = leftmove(AddhahafriendActivity.friendUserList, ii, type1);
				break;
				
			case 2:
				ii = leftmove(MyFriendListActivity.fcwrList, ii, type1);
				break;
			case 3:
				ii = leftmove(MyFriendListActivity.yyjhList, ii, type1);
				break;
			case 4:
				ii = leftmove(MyFriendListActivity.twjhList, ii, type1);
				break;
			case 5:
				ii = leftmove(MyFriendListActivity.lyjhList, ii, type1);
				break;
			case 6:
				ii = leftmove(MyFriendListActivity.srjhList, ii, type1);
				break;
			case 7:
				ii = leftmove(MyFriendListActivity.qmjhList, ii, type1);
				break;
				
				
			
			case 22:
				ii = leftmove(MyFriendListActivity.fcwrList2, ii, type1);
				break;
				
			case 81:
				ii = leftmove(MyFriendListActivity.xxjhList, ii, type1);
				break;
			case 82:
				ii = leftmove(MyFriendListActivity.xzjhList, ii, type1);
				break;
			case 83:
				ii = leftmove(MyFriendListActivity.sxjhList, ii, type1);
				break;
			case 84:
				ii = leftmove(MyFriendListActivity.xmjhList, ii, type1);
				break;
				
			case 85:
				ii = leftmove(MyFriendListActivity.jzgjhList, ii, type1);
				break;
				
			case 86:
				ii = leftmove(MyFriendListActivity.jzdjhList, ii, type1);
				break;
				
			case 87:
				// Friend deletion records the id for the server, removes the same person from the
				// other friend lists, deletes the local record and then shrinks this list.
				delstr +=  ffid + "Ю";
				
				// The other lists are cleared first because they look up the person with get(ii),
				// which still points at the shown entry only before this list's own removal.
				MyFriendListActivity.newList.remove(MyFriendListActivity.ppzsList
						.get(ii));
				MyFriendListActivity.zjlx_list.remove(MyFriendListActivity.ppzsList
						.get(ii));
				MyFriendListActivity.myfriend_list.remove(MyFriendListActivity.ppzsList
						.get(ii));
				MyFriendListActivity.on_list.remove(MyFriendListActivity.ppzsList
						.get(ii));
				MyFriendListActivity.photoList.remove(MyFriendListActivity.ppzsList
						.get(ii));
				
				// Deletes the stored record by fid; this runs even when the list's one entry stays
				// on screen.
				MyFriendListActivity.myData.deleteOneuserinfo(ffid);
				
				// As in leftmove, a single entry is kept in this list and totalfrnd is only
				// lowered when an entry is actually removed, though its id is still in delstr and
				// it is gone from the other lists.
				if (MyFriendListActivity.ppzsList.size() > 1) {
					MyFriendListActivity.ppzsList.remove(ii);
					MyFriendListActivity.totalfrnd--;
				}

				if (ii > MyFriendListActivity.ppzsList.size() - 1) {
					ii = 0;
				}
				
				showphoto(type1, ii);
				break;
			case 91:
				ii = leftmove(MyFriendListActivity.xbkjhList, ii, type1);
				break;
			case 92:
				ii = leftmove(MyFriendListActivity.zgfjhList, ii, type1);
				break;
			case 93:
				ii = leftmove(MyFriendListActivity.dscjhList, ii, type1);
				break;
			case 94:
				ii = leftmove(MyFriendListActivity.tsgjhList, ii, type1);
				break;
				
			case 101:
				ii = leftmove(MyFriendListActivity.marryList, ii, type1);
				break;
			case 102:
				ii = leftmove(MyFriendListActivity.matchguestList, ii, type1);
				break;
			case 103:
				ii = leftmove(MyFriendListActivity.matchmakerList, ii, type1);
				break;
			// The same delete steps as type 87, with myfriend_list as the source list.
			case -1:

				delstr += ffid + "Ю";

				MyFriendListActivity.newList
						.remove(MyFriendListActivity.myfriend_list.get(ii));
				MyFriendListActivity.on_list
						.remove(MyFriendListActivity.myfriend_list.get(ii));
				MyFriendListActivity.zjlx_list
						.remove(MyFriendListActivity.myfriend_list.get(ii));

				MyFriendListActivity.photoList
						.remove(MyFriendListActivity.myfriend_list.get(ii));
								
				MyFriendListActivity.myData.deleteOneuserinfo(ffid);
					
				if (MyFriendListActivity.myfriend_list.size() > 1) {
					MyFriendListActivity.myfriend_list.remove(ii);
					MyFriendListActivity.totalfrnd--;
				}

				if (ii > MyFriendListActivity.myfriend_list.size() - 1) {
					ii = 0;

				}

				showphoto(type1, ii);
				break;
			case -2:

				delstr += ffid + "Ю";

				MyFriendListActivity.newList
						.remove(MyFriendListActivity.zjlx_list.get(ii));
				MyFriendListActivity.on_list
						.remove(MyFriendListActivity.zjlx_list.get(ii));
				MyFriendListActivity.myfriend_list
						.remove(MyFriendListActivity.zjlx_list.get(ii));
				
				MyFriendListActivity.photoList
				.remove(MyFriendListActivity.zjlx_list.get(ii));

				MyFriendListActivity.myData.deleteOneuserinfo(ffid);
				
				if (MyFriendListActivity.zjlx_list.size() > 1) {
					MyFriendListActivity.zjlx_list.remove(ii);
					MyFriendListActivity.totalfrnd--;
				}

				if (ii > MyFriendListActivity.zjlx_list.size() - 1) {
					ii = 0;
				}
				
				showphoto(type1, ii);
				break;
			case -3:
				delstr += ffid + "Ю";

				MyFriendListActivity.newList
						.remove(MyFriendListActivity.on_list.get(ii));
				MyFriendListActivity.zjlx_list
						.remove(MyFriendListActivity.on_list.get(ii));
				MyFriendListActivity.myfriend_list
						.remove(MyFriendListActivity.on_list.get(ii));
				
				MyFriendListActivity.photoList
				.remove(MyFriendListActivity.on_list.get(ii));
				
				MyFriendListActivity.myData.deleteOneuserinfo(ffid);
				
				if (MyFriendListActivity.on_list.size() > 1) {
					MyFriendListActivity.on_list.remove(ii);
					MyFriendListActivity.totalfrnd--;
				}

				if (ii > MyFriendListActivity.on_list.size() - 1) {
					ii = 0;
				}
				
				showphoto(type1, ii);
				break;
			case -4:
				delstr += ffid + "Ю";

				MyFriendListActivity.on_list
						.remove(MyFriendListActivity.newList.get(ii));
				MyFriendListActivity.zjlx_list
						.remove(MyFriendListActivity.newList.get(ii));
				MyFriendListActivity.myfriend_list
						.remove(MyFriendListActivity.newList.get(ii));
				
				MyFriendListActivity.photoList
				.remove(MyFriendListActivity.newList.get(ii));
				
				MyFriendListActivity.myData.deleteOneuserinfo(ffid);
				
				if (MyFriendListActivity.newList.size() > 1) {
					MyFriendListActivity.newList.remove(ii);
					MyFriendListActivity.totalfrnd--;
				}

				if (ii > MyFriendListActivity.newList.size() - 1) {
					ii = 0;
				}
				
				showphoto(type1, ii);
				break;
			case -5:
				delstr += ffid + "Ю";

				MyFriendListActivity.newList
						.remove(MyFriendListActivity.photoList.get(ii));
				MyFriendListActivity.zjlx_list
						.remove(MyFriendListActivity.photoList.get(ii));
				MyFriendListActivity.myfriend_list
						.remove(MyFriendListActivity.photoList.get(ii));
				MyFriendListActivity.on_list
						.remove(MyFriendListActivity.photoList.get(ii));
				
				MyFriendListActivity.myData.deleteOneuserinfo(ffid);
				
				if (MyFriendListActivity.photoList.size() > 1) {
					MyFriendListActivity.photoList.remove(ii);
					MyFriendListActivity.totalfrnd--;
				}

				if (ii > MyFriendListActivity.photoList.size() - 1) {
					ii = 0;
				}
				
				showphoto(type1, ii);
				break;
			}
		} else if (e1.getX() - e2.getX() < -swipeX) {// 向右划，加为好友and有眼缘！

			// A right fling (finger moved more than swipeX to the right) marks the person; only
			// the non-friend lists go through rightmove and may add a friend.
			switch (type1) {
			
			case 0:
				ii = rightmove(AddhahafriendActivity.friendUserList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
				
			case 1:
				ii = rightmove(AddhahafriendActivity.friendUserList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 2:
				ii = rightmove(MyFriendListActivity.fcwrList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			
			case 3:
				ii = rightmove(MyFriendListActivity.yyjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 4:
				ii = rightmove(MyFriendListActivity.twjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 5:
				ii = rightmove(MyFriendListActivity.lyjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 6:
				ii = rightmove(MyFriendListActivity.srjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 7:
				ii = rightmove(MyFriendListActivity.qmjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;	
				
			case 22:
				ii = rightmove(MyFriendListActivity.fcwrList2, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
				
			case 81:
				ii = rightmove(MyFriendListActivity.xxjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 82:
				ii = rightmove(MyFriendListActivity.xzjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 83:
				ii = rightmove(MyFriendListActivity.sxjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 84:
				ii = rightmove(MyFriendListActivity.xmjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
				
			case 85:
				ii = rightmove(MyFriendListActivity.jzgjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
				
			case 86:
				ii = rightmove(MyFriendListActivity.jzdjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
				
			case 87:
				
				// Friend lists only record the id in eyestr and advance with the same wrap as
				// rightmove.
				if (ii<MyFriendListActivity.ppzsList.size()) {
					ii = ii+1;
				}
				if(ii==MyFriendListActivity.ppzsList.size()){
					ii=0;
				}
				eyestr += ffid + "Ю";
				
				showphoto(type1, ii);
				break;
			case 91:
				ii = rightmove(MyFriendListActivity.xbkjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 92:
				ii = rightmove(MyFriendListActivity.zgfjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 93:
				ii = rightmove(MyFriendListActivity.dscjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 94:
				ii = rightmove(MyFriendListActivity.tsgjhList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
				
			case 101:
				ii = rightmove(MyFriendListActivity.marryList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 102:
				ii = rightmove(MyFriendListActivity.matchguestList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			case 103:
				ii = rightmove(MyFriendListActivity.matchmakerList, MyFriendListActivity.myfriend_list,MyFriendListActivity.newList, ii, type1);
				break;
			// For existing friends a right fling adds nothing; it only advances and records the id
			// in eyestr, as in type 87.
			case -1:
				if (ii<MyFriendListActivity.myfriend_list.size()) {
					ii = ii+1;
				}
				if(ii==MyFriendListActivity.myfriend_list.size()){
					ii=0;
				}
				eyestr += ffid + "Ю";
				
				showphoto(type1, ii);
				break;
			case -2:
				if (ii<MyFriendListActivity.zjlx_list.size()) {
					ii = ii+1;
				}
				if(ii==MyFriendListActivity.zjlx_list.size()){
					ii=0;
				}
				eyestr += ffid + "Ю";
				
				showphoto(type1, ii);
				break;
			case -3:
				if (ii<MyFriendListActivity.on_list.size()) {
					ii = ii+1;
				}
				if(ii==MyFriendListActivity.on_list.size()){
					ii=0;
				}
				eyestr += ffid + "Ю";
				
				showphoto(type1, ii);
				break;
			case -4:
				if (ii<MyFriendListActivity.newList.size()) {
					ii = ii+1;
				}
				if(ii==MyFriendListActivity.newList.size()){
					ii=0;
				}
				eyestr += ffid + "Ю";
				
				showphoto(type1, ii);
				break;
			case -5:
				if (ii<MyFriendListActivity.photoList.size()) {
					ii = ii+1;
				}
				if(ii==MyFriendListActivity.photoList.size()){
					ii=0;
				}
				eyestr += ffid + "Ю";
				
				showphoto(type1, ii);
				break;
			}
		}

		else if (e2.getY() - e1.getY() > swipeY) {// Slide down,向下,看下一张照片

			// Moving down shows the next entry; at the last entry lookbigphoto wraps it to 0 and
			// resets ii.
			ii = ii+1;
			showphoto(type1,ii);
		}

		else if (e2.getY() - e1.getY() <-swipeY) {// Slide up,向上,看上一张照片

			// Moving up shows the previous entry; from 0 it becomes -1 and lookbigphoto wraps to
			// the last entry.
			ii = ii - 1;
			showphoto(type1,ii);
		}
		return false;
	}

	/**
	 * The remaining listener callbacks do nothing and return false.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Pending ids are not sent here; only the back key path in onKeyDown sends them.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The back key writes this session's changes back to the shared lists, sends the collected ids
	 * as up to three broadcast requests and closes the screen. Repeat counts are never negative,
	 * so every back event qualifies. Other keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() >= 0)) {

			MyStaticVar.swipe = false;

			// friendUserList is cleared and refilled from the browsed list for types above 1. For
			// types 0 and 1 it is itself the browsed list, and for the negative types it is left
			// as it is.
			if (type1 > 1) {
				AddhahafriendActivity.friendUserList.clear();
			}
			
			switch(type1){
				
			case 2:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.fcwrList);
				break;
			case 3:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.yyjhList);
				break;
				
			case 4:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.twjhList);
				break;
				
			case 5:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.lyjhList);
				break;
				
			case 6:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.srjhList);
				break;
				
			case 7:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.qmjhList);
				break;
				
			case 22:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.fcwrList2);
				break;
				
			case 81:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.xxjhList);
				break;
			case 82:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.xzjhList);
				break;
			case 83:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.sxjhList);
				break;
			case 84:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.xmjhList);
				break;
				
			case 85:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.jzgjhList);
				break;
				
			case 86:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.jzdjhList);
				break;
				
			// After type 87 the friend list is rebuilt from ppzsList, and totalfrnd is reset to
			// its size.
			case 87:
				MyFriendListActivity.myfriend_list.clear();
				MyFriendListActivity.myfriend_list.addAll(MyFriendListActivity.ppzsList);
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.ppzsList);
				MyFriendListActivity.totalfrnd = MyFriendListActivity.myfriend_list.size();
				break;
				
			case 91:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.xbkjhList);
				break;
			case 92:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.zgfjhList);
				break;
			case 93:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.dscjhList);
				break;
			case 94:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.tsgjhList);
				break;
				
			case 101:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.marryList);
				break;
			case 102:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.matchguestList);
				break;
			case 103:
				AddhahafriendActivity.friendUserList.addAll(MyFriendListActivity.matchmakerList);
				break;
			}
			
			// Deletions go out as U=user and F=the "Ю"-terminated id list, for example F=12Ю34Ю
			// for two deletions.
			if (!delstr.equals("")) {

				httpurl = "http://" + MyStaticVar.IP + "/js/ha_del_partner.php?"
						+ "U=" + id + "&F=" + delstr;

				sendHttpurl();
			}
			
			// Marks on existing friends send the user as F and the collected ids as T.
			if (!eyestr.equals("")) {

				httpurl = "http://" + MyStaticVar.IP + "/js/ha_eyes.php?" + "F=" + id
						+ "&T=" + eyestr;

				sendHttpurl();
			}

			// Marks that went through rightmove also send I, whose indices line up one-to-one with
			// the ids in T.
			if (!eyeaddstr.equals("")) {

				httpurl = "http://" + MyStaticVar.IP + "/js/ha_eyeAdds.php?" + "F=" + id
						+ "&T=" + eyeaddstr + "&I="+matchstr;

				sendHttpurl();
			}

			// finish is reached only after all broadcasts have been sent, so httpurl is never read
			// after this point.
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Holds a source URL and a local file name for one background download; setUrl and setPath
	 * must both be called before the thread starts.
	 */
	private class LoadWebPic {

		private String url, photopath;

		public void setUrl(String sUserName) {
			url = sUserName;
		}

		public void setPath(String path) {
			photopath = path;
		}

		public class LoadWebPicThread extends Thread {

			public LoadWebPicThread() {
			}

			/**
			 * Downloads url into PHOTO_SDCARDPATH + photopath, the name lookbigphoto checks for
			 * the full photo.
			 */
			public void run() {

				// Gives this worker thread its own Looper so Looper-based calls made on it do not
				// fail for lack of one.
				Looper.prepare();
				String savefile = MyStaticVar.PHOTO_SDCARDPATH + photopath;
				File filename = new File(savefile);
				// The thread id in the temporary name keeps two downloads of the same photo from
				// writing into one file.
				File part = new File(savefile + ".part" + getId());

				URL myFileUrl = null;
				try {
					myFileUrl = new URL(url);

					// 下载大图
					try {
						HttpURLConnection conn = (HttpURLConnection) myFileUrl
								.openConnection();

						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(part);
						// Copies the response in 256 KB chunks until read returns 0 or less into a
						// file of this thread's own, which takes the dot-stripped name passed to
						// setPath only when complete.
						byte[] buf = new byte[256 * 1024];
						// count is never changed, so the loop ends only on a break.
						int count = 0;
						// Error responses of 400 and above skip the copy loop.
						if (conn.getResponseCode() < 400) {
							while (count <= 100) {
								if (is != null) {
									int numRead = is.read(buf);
									if (numRead <= 0) {
										break;
									} else {
										fos.write(buf, 0, numRead);
									}
								} else {
									break;
								}
							}
						}

						is.close();
						fos.close();
						// The rename is the last step, so the final name appears only once both
						// streams are closed; a failed rename leaves the .part file behind.
						part.renameTo(filename);

					} catch (IOException e) {
						// Any I/O failure deletes the temporary file, so lookbigphoto keeps
						// showing the thumbnail and starts a new download the next time this entry
						// is shown.
						part.delete();
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();

				}

			}

		}

	}
}
