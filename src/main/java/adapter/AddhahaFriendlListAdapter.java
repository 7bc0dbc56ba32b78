/*
 * A list adapter that turns User2 profiles into rows, building the name, place, body, safety and
 * rating text and choosing an avatar for each row. The avatar comes from the app assets, from a
 * thumbnail file cached under MyStaticVar.PHOTO_SDCARDPATH, or from a background HTTP download.
 * Per-position state lives in parallel arrays shared by getView, the download thread and updateUI.
 * A finished download posts mUpdateResults through cwjHandler, and updateUI then decodes the saved
 * file and fills in the matching ImageView.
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
import android.widget.Toast;

import com.elmelin.AddhahafriendActivity;
import com.elmelin.FindImage;
import com.elmelin.MyStaticAddhahaFriend;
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
import java.util.List;

public class AddhahaFriendlListAdapter extends BaseAdapter {
	/**
	 * Scratch bitmap for the row being bound; like the other plain fields below it, each getView
	 * call overwrites it, so it carries nothing between rows.
	 */
	private Bitmap icon = null;
	/**
	 * These arrays are indexed by row position and sized from AddhahafriendActivity.friendUserList
	 * when the adapter is created, so positions must stay below that size.
	 */
	private Bitmap[] icons = new Bitmap[AddhahafriendActivity.friendUserList.size()]; //存放已加载的头像缩略图
	
	/**
	 * Values used: 0 not loaded, 1 downloaded and shown, 2 read from the cached file, 3 taken from
	 * assets, -1 download failed and not retried.
	 */
	private int[] OKPhoto = new int[AddhahafriendActivity.friendUserList.size()];	//表示是否下载了图像的位置
	private String[] Photofile_list =  new String[AddhahafriendActivity.friendUserList.size()];	//暂时存放头像位置上的文件名
	private ImageView[] IV =  new ImageView[AddhahafriendActivity.friendUserList.size()];	//暂时存放头像位置上的imageview

	private FindImage fm = new FindImage();
	private ViewGroup.LayoutParams params;
	private int age;
	private String province,city,country,place,photopath,photopath1,MyThumbphotofile,bloodType,details,beautyText;
	private int beauty,height,weight;
	private long ctm,time;
	private File MyThumbfile;
	private String gradeText,pet,star,lovesaying,name,loves,safetyText;
	private int safe;	
	
	private LayoutInflater mInflater;
	private Context context;

	private List<User2> items;
	
	/**
	 * Starts with an empty list, so getCount is 0 until setUsers supplies users.
	 */
	public AddhahaFriendlListAdapter(Context context){
		mInflater=LayoutInflater.from(context);
		this.context=context;
		items=new ArrayList<User2>();
	}
	
	public AddhahaFriendlListAdapter(Context context,List<User2> items){
		mInflater=LayoutInflater.from(context);
		this.context=context;
		this.items=items;
	}
	
	/**
	 * Replaces the list and redraws; the per-position arrays keep their original size and
	 * contents.
	 */
	public void setUsers(List<User2> items){
		this.items=items;	
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.addfriend_list_item, null);
			holder=new ViewHolder();
			holder.text=(TextView) convertView.findViewById(R.id.f_name);
			holder.icon=(ImageView) convertView.findViewById(R.id.head);
			holder.sex=(TextView) convertView.findViewById(R.id.f_sex);
			holder.email=(TextView) convertView.findViewById(R.id.f_email);
			holder.f_safe=(TextView) convertView.findViewById(R.id.f_safe);
			holder.safepg=(ImageView) convertView.findViewById(R.id.f_progress);
			holder.lovesaying=(TextView) convertView.findViewById(R.id.f_lovesaying);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
        
		beauty=items.get(position).getbeauty();

		place = "(地域未知)";
		photopath = items.get(position).getUserphotopath();
		// Removes every dot, e.g. "a/b.jpg" becomes "a/bjpg", and the result is the local
		// thumbnail name that the download also saves to.
		photopath1 = photopath.replace(".", "");	
		MyThumbphotofile = MyStaticVar.PHOTO_SDCARDPATH + "thumb" + photopath1;
		MyThumbfile = new File(MyThumbphotofile);
		country =  items.get(position).getlivingCountry();
		province =  items.get(position).getlivingProvince();
		city =  items.get(position).getlivingCity();

		// A place is shown if any one of the three parts is set; for the listed city names the
		// city is dropped, so "中国", "北京", "北京" gives "(中国北京)".
		if (!country.equals("") || !province.equals("") || !city.equals("")){		
			if (city.equals("北京") || city.equals("上海") || city.equals("天津") || city.equals("重庆")
					|| city.equals("香港") || city.equals("澳门")|| city.equals("新加坡")){
				place = "(" + country + province + ")";
			}else place = "(" + country  + province + city + ")";
		}
		
		name = items.get(position).getName();
		if (name == null || name.equals(""))
			holder.text.setText(items.get(position).getNickname() + " " + place);// 文本(用户姓名) 	
		else  holder.text.setText(name + " " + place);// 文本(用户姓名) 	
		bloodType = " " + items.get(position).getBloodtype();		
		
		//年龄岁，体征
		age = items.get(position).getage();  //年龄
		details = "";
		height = items.get(position).getheight();
		weight = items.get(position).getweight();
		// Age and birthday appear only when age is above 4; without a height the newline is still
		// added so weight and zodiac start a second line.
		if (age > 4) details = age + "岁 " + items.get(position).getBirthDay() + " ";	
		if (height > 0) details += "\n" + height + "cm";	
		else details +="\n";	
		if (weight > 0) details += " " +weight + "kg ";	
		//属相，星座
		pet = items.get(position).getpet();	
		star = items.get(position).getstar();	
		if (!pet.equals("")) {
			pet = " 属" + pet;	
			star = " " + star + " ";
		}else {
			pet = " ";
			star = " ";
		}

		details += pet + star;

		beautyText = "";
		safetyText = "";
		//安全感
		safe = Integer.parseInt(items.get(position).getsafety());	
		safetyText = "安全感:" + safe;
		params = holder.safepg.getLayoutParams();
		params.width = safe;
		holder.safepg.setLayoutParams(params);

		lovesaying = items.get(position).getlovesaying();	
		place = "\n[出生地未知]";

		country =  items.get(position).getborncountry();
		province =  items.get(position).getbornProvince();
		city =  items.get(position).getbornCity();	
		if (!country.equals("") || !province.equals("") || !city.equals("")){
			if (city.equals("北京") || city.equals("上海") || city.equals("天津") || city.equals("重庆")
					|| city.equals("香港") || city.equals("澳门")|| city.equals("新加坡")){
				place = "\n[出生:" + country + province + "]";
			}else place = "\n[出生:" + country + province + city + "]";
		}
		
		if (beauty > 50) {
			if (items.get(position).getSex().equals("男")) beautyText = "♂ 帅";	
			else beautyText = "♀ 美";
			beautyText = beautyText + beauty + "分";
		}
		loves = "";
		if (items.get(position).getlovetimes() > -1) {
			loves = " 恋爱数:" + items.get(position).getlovetimes();				
		}
		holder.sex.setText(items.get(position).getSex() + " "+ bloodType + "(" + items.get(position).getMarritalstatus() + ")" +  details +loves+ place);// 文本(性别,血型,婚姻状况等)
		holder.f_safe.setText(beautyText+ " " +safetyText);// 文本(颜值,安全感)
		gradeText = "(" + items.get(position).getGrade()+ "级 A" + items.get(position).getactivity() + ")";
		// The match index is appended for every value except 1.
		if (items.get(position).getmatchindex() != 1) gradeText +=  " 哈亲匹配指数:" +  items.get(position).getmatchindex(); 
		holder.email.setText(gradeText);// 文本(等级,活跃度)
		
		holder.lovesaying.setText(lovesaying.equals("") ? "" : "爱情格言:" + lovesaying);// 文本(爱情格言)
		
		icon = null;

		// The tag records which row this recycled view now shows; updateUI compares it before
		// setting a downloaded image.
		holder.icon.setTag(position);
		if (OKPhoto[position] >= 1) holder.icon.setImageBitmap(icons[position]);// 设置缩略图
		else holder.icon.setImageDrawable(null);
		// Low-scored users (below 10) get an asset icon, falling back to img/0.png; state 3 keeps
		// the bitmap in icons so later binds skip the asset read.
		if (beauty < 10 && OKPhoto[position] == 0){			
			try {
				icon = BitmapFactory.decodeStream(context.getResources().getAssets().open(items.get(position).getIconPath()));
				icon = fm.getRoundedCornerBitmap(icon, 9);// 圆角处理
				holder.icon.setImageBitmap(icon);// 设置缩略图
			} catch (IOException e) {
				
				try {
					icon = BitmapFactory.decodeStream(context.getResources().getAssets().open("img/0.png"));
					icon = fm.getRoundedCornerBitmap(icon, 9);// 圆角处理
					holder.icon.setImageBitmap(icon);// 设置缩略图
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			OKPhoto[position] = 3;
			icons[position] = icon;
		}else {			
			time = MyThumbfile.lastModified();	//缩略图生成时间
			ctm = System.currentTimeMillis();
			// A download starts only if no earlier download for this row failed, touch1 is false,
			// the score is above 50, and the thumbnail is missing or older than 20 days
			// (20*24*60*60*1000 = 1,728,000,000 ms, within int range).
			if (OKPhoto[position] != -1 && !AddhahafriendActivity.touch1 && beauty > 50 && (!MyThumbfile.exists() || MyThumbfile.exists() && (ctm - time) > 20*24*60*60*1000)){	//缩略图不存在或超过20天时重新下载
				icon = null;
				
				// These shared busy flags are cleared by the download thread when it ends, or here
				// if starting it throws.
				MyStaticVar.inputting_outputting = true;
				MyStaticVar.totalGif = 71;
				try{
					LoadWebPic lp = new LoadWebPic();
				    lp.setUrl("http://" + MyStaticVar.IP + "/js/message_picture/photo/thm/thumb" + photopath);
				    lp.setImageView(holder.icon, position, "thumb" + photopath1); 
				    lp.new LoadWebPicThread().start();

				}catch (Exception e) {
					MyStaticVar.inputting_outputting = false;
					MyStaticVar.totalGif = 0;
					}				
			}else if (beauty > 50 && MyThumbfile.exists() && OKPhoto[position] == 0){	
				try {
					icon = BitmapFactory.decodeFile(MyThumbphotofile);
					icon = fm.getRoundedCornerBitmap(icon, 9);// 圆角处理
					holder.icon.setImageBitmap(icon);// 设置缩略图
				}catch(Exception ex) {}
				// Marked loaded so later binds reuse icons instead of decoding the file again.
				OKPhoto[position] = 2;
				icons[position] = icon;
			}
		}

		return convertView;
	}
	
	private class ViewHolder{
		TextView text ;
		ImageView icon ;
		TextView sex;
		TextView email;		
		TextView f_safe;
		ImageView safepg;
		TextView lovesaying;		
	}
	
/** 下载图片的内部类 */	
	private class LoadWebPic {
		private int OK = 0 ;
		private String url ;
		private int Position ;
		private String photopath ;	

		public void setUrl(String url) { this.url = url; }		
		/**
		 * Records this row's ImageView in the shared IV array so updateUI can reach it after the
		 * download.
		 */
		public void setImageView(ImageView iv, int pos, String photoPath) { 
			this.Position = pos; 
			this.photopath = photoPath; 
			IV[Position] = iv;	//获取imageview
			}
		/*   从网络获取图片   */
		public class LoadWebPicThread extends Thread {			
			public void run() {
				Looper.prepare();
				// The file is saved as "thumb" plus the dot-free path, the same file getView
				// checks for freshness.
				String savefile = MyStaticVar.PHOTO_SDCARDPATH + photopath;  
				File filename = new File(savefile);
				try {
					URL myFileUrl = new URL(url);	
						try {
							HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();
							FileOutputStream fos = new FileOutputStream(filename);
			                int numRead = 0 ; //每次读取到的字节数
			                int count = 0;
					        byte[] buf= new byte[256 * 1024]; //读取缓冲区
	                        // The body is written only for status codes below 400, reading 256 KB
	                        // chunks until read returns 0 or -1.
	                        if (conn.getResponseCode() < 400 ){

				                while(count <= 100 && is != null){
				                	numRead = is.read(buf);
				                    if (numRead > 0 ){ //当有数据读到文件中时
			                    		fos.write(buf, 0, numRead);
			                    		// Any bytes written count as success, even if the stream
			                    		// ends early.
			                    		OK = 1;
				                    } else  {
				                    	break ;
				                    }
				                }
	                        }
		                is.close();
		                fos.close();
						// On success the file name is recorded and a UI update is posted;
						// otherwise -1 stops getView from trying this row again.
						if (OK == 1){
							Photofile_list[Position] = photopath;
							cwjHandler.post(mUpdateResults);
						}
						else OKPhoto[Position]= - 1;	//不下载
					} catch (IOException e) {
						e.printStackTrace();
						OKPhoto[Position]= - 1;	//不下载
					}
					MyStaticVar.inputting_outputting = false;
					MyStaticVar.totalGif = 0;
			    } catch(Exception ex){
			    	ex.printStackTrace();
			       OKPhoto[Position]= - 1;	//不下载
			       MyStaticVar.inputting_outputting = false;
			       MyStaticVar.totalGif = 0;
				}		    

			    }
		  }       
		 
		}
	   /**
	    * Created when the adapter is constructed, so posted tasks run on that thread's Looper.
	    */
	   final Handler cwjHandler = new Handler();

	   /* 更新UI的任务 */
	   final Runnable mUpdateResults = new Runnable() {
	       public void run() {
	           updateUI();
	       }
	   };
	
	   /**
	    * Decodes each recorded file from PHOTO_SDCARDPATH, rounds it, and stores it in icons with
	    * state 1.
	    */
	   private void updateUI() {
		   for ( int ii = 0; ii < IV.length; ii ++){
			   // Scans every position, so one post also takes in any other finished downloads that
			   // are not yet marked 1 or -1 (shown where the view still shows that position).
			   if (Photofile_list[ii] != null && OKPhoto[ii] != 1  &&  OKPhoto[ii] != -1){
				try {
					Bitmap icon = BitmapFactory.decodeFile(MyStaticVar.PHOTO_SDCARDPATH + Photofile_list[ii]);
					icon = fm.getRoundedCornerBitmap(icon, 9);// 圆角处理
					// The view may have been recycled for another row, so it is set only if its
					// tag still equals this position; the bitmap is stored anyway for the next
					// bind.
					if (IV[ii].getTag().equals(ii)) IV[ii].setImageBitmap(icon);
					OKPhoto[ii] = 1;
					icons[ii] = icon;
				} catch(Exception ex) {
					// On failure the state is left unchanged, so the next posted update tries this
					// file again, and the toast shows the list size and file name.
					Toast.makeText(MyStaticAddhahaFriend.addhahafriendActivity, "网友:" + AddhahafriendActivity.friendUserList.size() + "  下载图片不成功的网友账号：" +Photofile_list[ii], Toast.LENGTH_LONG).show();
					}
			   }
		   }

	   }

}
