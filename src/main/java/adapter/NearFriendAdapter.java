/*
 * Fills each row of a nearby-users list from a User2 in the given ArrayList, building text for
 * home and birth region, grade, body details, safety and distance, and choosing a head image. The
 * head image comes from an asset icon when beauty is under 10, from a cached thumbnail file, or
 * from a background thread that downloads the thumbnail to PHOTO_SDCARDPATH and posts
 * mUpdateResults, whose updateUI decodes it on the handler's thread. The per-position arrays IV,
 * Photofile_list, OKPhoto and icons are shared by getView, the download thread and updateUI, so
 * each position index must stay below 300. Downloads also set the shared
 * MyStaticVar.inputting_outputting and totalGif flags, which are reset when the thread ends or
 * fails.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelin.FindImage;
import com.elmelin.FindNearFriendActivity;
import com.elmelin.MyStaticVar;
import com.elmelin.R;

import entity.User2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NearFriendAdapter extends BaseAdapter {

	/*
	 * 网页下载用
	 */
	private ImageView[] IV = new ImageView[300];
	/**
	 * File name under PHOTO_SDCARDPATH of each downloaded thumbnail, written by the download
	 * thread before it posts to the handler and read by updateUI.
	 */
	private String[] Photofile_list = new String[300];
	/**
	 * Image state per position: 0 not loaded, 1 shown after a download, 2 decoded from a cached
	 * thumbnail, 3 an asset icon, -1 a failed download that blocks any further download for that
	 * row.
	 */
	private int[] OKPhoto = new int[300];

	private Bitmap icon = null;
	/**
	 * Bitmap kept per position, so getView can redraw it directly whenever OKPhoto is 1 or more.
	 */
	private Bitmap[] icons = new Bitmap[300];
	/**
	 * Last-modified time of the thumbnail file, compared with ctm to judge its age.
	 */
	private long time;
	private long ctm;

	private String lovesaying;
	private String maritalStatus;
	private String ageText;
	private String height;
	private String weight;
	private String loves;
	private String pet;
	private String gradeText;
	private String country;
	private String province;
	private String city;


	private ViewGroup.LayoutParams params;

	/**
	 * Rounds the corners of every head bitmap with radius 9.
	 */
	private FindImage fm = new FindImage();
	private ArrayList<User2> myNearFriList;
	private LayoutInflater mInflater;
	private Context context;

	private double distance;
	private int age;
	private int beauty;
	private String beautyText, place, name;
	private String bloodType, safetyText;
	private int safe;
	private File MyThumbfile;
	private String MyThumbphotofile;
	private String photopath, photopath1;



	/**
	 * Stores the list reference itself, so getCount reflects the list's size on each call.
	 */
	public NearFriendAdapter(Context context, ArrayList<User2> myNearFriList) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.myNearFriList = myNearFriList;
	}

	@Override
	public int getCount() {
		return myNearFriList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Inflates and caches the child views once per row view; recycled views reuse the holder
		// kept in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.nearfriend_list_item, null);
			holder = new ViewHolder();

			holder.n_ID = (TextView) convertView.findViewById(R.id.f_ID);
			holder.n_name = (TextView) convertView.findViewById(R.id.f_name);
			holder.n_sex = (TextView) convertView.findViewById(R.id.f_sex);
			holder.n_lovesaying = (TextView) convertView.findViewById(R.id.f_lovesaying);
			holder.n_dis_unit = (TextView) convertView.findViewById(R.id.f_dis_unit);
			holder.n_head = (ImageView) convertView.findViewById(R.id.head);
			holder.f_safe = (TextView) convertView.findViewById(R.id.f_safe);
			holder.safepg = (ImageView) convertView.findViewById(R.id.f_progress);

			convertView.setTag(holder);

		} else
			holder = (ViewHolder) convertView.getTag();

		photopath = myNearFriList.get(position).getUserphotopath();
		// Dots are stripped only from the local name: photopath "a/b.jpg" becomes file
		// PHOTO_SDCARDPATH + "thumba/bjpg", while the URL keeps "thumba/b.jpg".
		photopath1 = photopath.replace(".", "");
		MyThumbphotofile = MyStaticVar.PHOTO_SDCARDPATH
				+ "thumb" + photopath1;
		MyThumbfile = new File(MyThumbphotofile);

		beauty = myNearFriList.get(position).getbeauty();
		distance = myNearFriList.get(position).getDistance();
		bloodType = " " + myNearFriList.get(position).getBloodtype();
		age = myNearFriList.get(position).getage();
		ageText = "";
		// Ages of 4 or less leave the age blank; 25 gives "25岁".
		if (age > 4)
			ageText = age + "岁";
		maritalStatus = "(" + myNearFriList.get(position).getMarritalstatus() + ")";
		height = "";
		if (myNearFriList.get(position).getheight() > 0)
			height = myNearFriList.get(position).getheight() + "cm ";
		weight = "";
		if (myNearFriList.get(position).getweight() > 0)
			weight = myNearFriList.get(position).getweight() + "kg ";
		loves = "";
		// A love count of -1 hides the field, while 0 is shown.
		if (myNearFriList.get(position).getlovetimes() > -1)
			loves = " 恋爱数:" + myNearFriList.get(position).getlovetimes();

		/************** 家乡地域 ************/

		place = "(地域未知)";

		country = myNearFriList.get(position).getlivingCountry();
		province = myNearFriList.get(position).getlivingProvince();
		city = myNearFriList.get(position).getlivingCity();

		// Region text appears when any part is non-empty; for the seven listed city names the city
		// is left out, so country "中国", province "北京", city "北京" gives "(中国北京)".
		if (!country.equals("") || !province.equals("") || !city.equals("")) {
			if (city.equals("北京") || city.equals("上海") || city.equals("天津")
					|| city.equals("重庆") || city.equals("香港")
					|| city.equals("澳门") || city.equals("新加坡")) {
				place = "(" + country + province + ")";
			} else {
				place = "(" + country + province + city + ")";
			}
		}

		name = myNearFriList.get(position).getName();
		// Without a real name, the nickname prefixes the region text.
		if(name.equals(null)||name.equals(""))
			place = myNearFriList.get(position).getNickname() + " " + place;
		else
			place = name + " " + place;

		holder.n_ID.setText(place);

		gradeText = "(" + myNearFriList.get(position).getGrade() + "级  A"
				+ myNearFriList.get(position).getactivity() + ")";
		// A match index other than 1 is appended to the grade text.
		if (myNearFriList.get(position).getmatchindex() != 1)
			gradeText = gradeText + " 哈亲匹配指数:"
					+ myNearFriList.get(position).getmatchindex();

		holder.n_name.setText(gradeText);

		/************** 出生地域 ************/

		place = "\n[出生地未知]";

		country = myNearFriList.get(position).getborncountry();
		province = myNearFriList.get(position).getbornProvince();
		city = myNearFriList.get(position).getbornCity();

		if (!country.equals("") || !province.equals("") || !city.equals("")) {
			if (city.equals("北京") || city.equals("上海") || city.equals("天津")
					|| city.equals("重庆") || city.equals("香港")
					|| city.equals("澳门") || city.equals("新加坡")) {
				place = "\n[出生:" + country + province + "]";
			} else {
				place = "\n[出生:" + country + province + city + "]";
			}
		}
		/************** 男/女美丽度 *************/
		beautyText = "";
		// Beauty shows only above 50; a male with 72 gets "♂ 帅72分", any other sex value gets the ♀
		// 美 form.
		if (beauty > 50) {
			if (myNearFriList.get(position).getSex().equals("男"))
				beautyText += "♂ 帅";
			else
				beautyText += "♀ 美";
			beautyText += beauty + "分";
		}
		/************** 安全感 *************/
		safe = Integer.parseInt(myNearFriList.get(position).getsafety());
		safetyText = "安全感:" + safe;
		params = holder.safepg.getLayoutParams();
		params.width = safe;
		holder.safepg.setLayoutParams(params);

		pet = "\n" + height + weight;
		if (!myNearFriList.get(position).getpet().equals(""))
			pet += " 属" + myNearFriList.get(position).getpet();
		holder.n_sex.setText(myNearFriList.get(position).getSex() + " " + bloodType
				+ maritalStatus + ageText + " "
				+ myNearFriList.get(position).getBirthDay() + pet
				+ " " + myNearFriList.get(position).getstar() + loves + " "
				+ place);

		holder.f_safe.setText(beautyText + " " + safetyText);

		/********* 恋爱格言/词 *********/
		lovesaying = myNearFriList.get(position).getlovesaying();
		holder.n_lovesaying.setText(lovesaying.equals("") ? "" : "爱情格言:" + lovesaying);

		// Distance is in metres: 1530 shows "(1.5公里)", 850.26 shows "(850.3米)".
		if (distance >= 1000.0)
			holder.n_dis_unit.setText("(" + round((distance / 1000.0))
					+ "公里)");
		else
			holder.n_dis_unit.setText("(" + round(distance) + "米)");

		////////// 显示头像图标，低于10分，直接显示默认图标，否则网页下载 //////////////////
		holder.n_head.setTag(position);
		// The position tag lets updateUI check the view still belongs to this row; a recycled view
		// with no stored image is cleared.
		if(OKPhoto[position]>=1)
			holder.n_head.setImageBitmap(icons[position]);
		else
			holder.n_head.setImageDrawable(null);

		// Low-beauty users get their asset icon, falling back to img/0.png if it cannot be opened;
		// state 3 stops this from repeating.
		if (beauty < 10 && OKPhoto[position]==0) {
			try {
				icon = BitmapFactory.decodeStream(context.getResources().getAssets().open(myNearFriList.get(position).getIconPath()));
				icon = fm.getRoundedCornerBitmap(icon, 9);
				holder.n_head.setImageBitmap(icon);

			} catch (IOException ex) {
				try {
					icon = BitmapFactory.decodeStream(context.getResources().getAssets().open("img/0.png"));
					icon = fm.getRoundedCornerBitmap(icon, 9);
					holder.n_head.setImageBitmap(icon);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			OKPhoto[position] = 3;
			icons[position]=icon;

		} else {
			// lastModified gives 0 when the file is missing, so age checks only matter once
			// exists() is true.
			time = MyThumbfile.lastModified();
			ctm = System.currentTimeMillis();

			// Downloads only when no failure is recorded, beauty exceeds 50, touch1 is false, and
			// the thumbnail is missing or older than 20 days (20*24*3600*1000 = 1,728,000,000 ms,
			// within int range).
			if (OKPhoto[position] != -1
					&& beauty > 50
					&& !FindNearFriendActivity.touch1
					&& (!(MyThumbfile.exists()) || (MyThumbfile.exists() && (ctm
					- time > 20 * 24 * 3600 * 1000)))) {

				icon = null;
				// Busy flags are raised before the thread starts and cleared here if setup throws.
				MyStaticVar.inputting_outputting = true;
				MyStaticVar.totalGif = 71;
				try {
					LoadWebPic lp = new LoadWebPic();
					lp.setUrl("http://" + MyStaticVar.IP
							+ "/js/message_picture/photo/thm/thumb"
							+ photopath);
					lp.setImageView(holder.n_head, position,
							"thumb" + photopath1);
					lp.new LoadWebPicThread().start();
				} catch (Exception e) {
					MyStaticVar.inputting_outputting = false;
					MyStaticVar.totalGif = 0;
				}
			} else if (beauty > 50 && (MyThumbfile.exists())
					&& OKPhoto[position]==0) {
				try {
					icon = BitmapFactory.decodeFile
							(MyThumbphotofile);
					icon = fm.getRoundedCornerBitmap(icon, 9);
					holder.n_head.setImageBitmap(icon);
				} catch (Exception ex) {}
				OKPhoto[position]=2;
				icons[position]=icon;
			}
		}

		return convertView;
	}


	/**
	 * Holds the row's child views so findViewById runs only when a view is inflated.
	 */
	private class ViewHolder {
		TextView n_ID, n_name, n_sex, n_lovesaying, n_dis_unit;
		ImageView n_head, safepg;
		TextView f_safe;
	}

	////////////////////// 用于显示图片  //////////////////////////////
	final Handler cwjHandler = new Handler();
	/**
	 * Posted by the download thread so updateUI runs on the thread that built the Handler.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	/**
	 * Keeps one decimal: 12.345 gives 123.45, rounds to 123, then 12.3.
	 */
	private double round(double value) {
		// 取1位小数
		return Math.round(value * 10) / 10.0;
	}

	/**
	 * Walks all 300 slots and takes in every downloaded file not yet marked 1 or -1, showing it
	 * on the row's view only while that view still shows its position.
	 */
	private void updateUI() {
		for (int ii = 0; ii < IV.length; ++ii) {
			if (Photofile_list[ii] != null && OKPhoto[ii]!=1 && OKPhoto[ii]!=-1) { //已显示了的就不用显示了
				Bitmap icon = null;
				try {
					icon = BitmapFactory.decodeFile(MyStaticVar.PHOTO_SDCARDPATH
							+ Photofile_list[ii]);
					icon = fm.getRoundedCornerBitmap(icon, 9);
					// Skips drawing when the row view has since been reused for another position,
					// but still stores the bitmap.
					if (IV[ii].getTag().equals(ii))
						IV[ii].setImageBitmap(icon);
					// State 1 keeps later passes from decoding this file again.
					OKPhoto[ii] = 1;
					icons[ii]=icon;
				}
				catch (Exception ex) {}
			}
		}
	}

	/**
	 * Carries the URL, position and local file name for one thumbnail download; setImageView also
	 * registers the target view in IV.
	 */
	private class LoadWebPic {
		private String url;
		private String photopath;
		private int Position;
		/**
		 * Set to 1 once any bytes are written, which decides success.
		 */
		private int OK = 0;

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageView(ImageView iv, int pos, String photoPath) {
			Position = pos;
			photopath = photoPath;
			IV[Position] = iv;
		}

		public class LoadWebPicThread extends Thread {

			public void run() {
				// Gives the worker thread its own Looper.
				Looper.prepare();

				String savefile = MyStaticVar.PHOTO_SDCARDPATH
						+ photopath;
				File filename = new File(savefile);
				try {
					URL myFileUrl;
					myFileUrl = new URL(url);
					try {
						HttpURLConnection conn = (HttpURLConnection) myFileUrl
								.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(filename);

						// Reads in 256 KB chunks.
						byte[] buf = new byte[1024 * 256];
						int numRead, count = 0;
						int code = conn.getResponseCode();
						// Codes of 400 or more copy nothing, leaving an empty file and OK at 0, so
						// the position is marked -1.
						if (code < 400)
							while ((count <= 100) && (is != null)
									&& (numRead = is.read(buf)) > 0) {
								fos.write(buf, 0, numRead);
								OK = 1;
							}
						is.close();
						fos.close();

						// On success the file name is published before posting, since updateUI
						// only processes slots with a name.
						if (OK == 1) {
							Photofile_list[Position] = photopath;
							cwjHandler.post(mUpdateResults);
						} else {
							OKPhoto[Position]=-1;
						}
						MyStaticVar.inputting_outputting = false;
						MyStaticVar.totalGif = 0;

					} catch (IOException e) {
						e.printStackTrace();
						OKPhoto[Position]=-1;
						MyStaticVar.inputting_outputting = false;
						MyStaticVar.totalGif = 0;
					}

				} catch (Exception e) {
					e.printStackTrace();
					OKPhoto[Position]=-1;
					MyStaticVar.inputting_outputting = false;
					MyStaticVar.totalGif = 0;
				}
			}
		}
	}
}
