/*
 * Binds a list of User2 records to recycled list rows, filling text lines and picking each row's
 * picture. Per-position arrays share state with a background download thread: OKPhoto holds each
 * slot's picture status (0 not shown, 1 downloaded, 2 local thumbnail, 3 asset image, -1 failed),
 * icons caches the bitmaps and IV keeps the target views. getView either decodes a picture at once
 * or starts a LoadWebPicThread. That thread saves the thumbnail to storage, records its file name
 * and posts mUpdateResults, so updateUI applies it on the handler's thread. Static MyStaticVar
 * flags are set before each download and reset after it.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelin.FindImage;
import com.elmelin.MyFriendListActivity;
import com.elmelin.MyStaticVar;
import com.elmelin.R;

import entity.User2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FriendAdapter extends BaseAdapter {  
	private LayoutInflater mInflater;  
    private Bitmap  icon;  
    /**
     * These four arrays are sized once, at construction, from the activity's list size plus 24,
     * and are indexed by row position, so every position passed to getView must stay below that
     * length.
     */
    private ImageView[] IV=new ImageView[MyFriendListActivity.myfriend_list.size()+24];
    private String[] Photofile_list=new String[MyFriendListActivity.myfriend_list.size()+24];
    private int[] OKPhoto=new int[MyFriendListActivity.myfriend_list.size()+24];
    private Bitmap[] icons=new Bitmap[MyFriendListActivity.myfriend_list.size()+24];
    private File MyThumbfile;
    private long time,ctm;
    private String photopath,photopath1,MyThumbphotofile;
    private String name,line1,match,pet,star,ageText,leer;
    private String eye,lovesaying;
    private int age,beauty;
	private Context context;
	private List<User2> users;
	private String bloodType,sex,maritalStatus,city,province,country,place;
	private int jj;
	private ViewGroup.LayoutParams params;
	private int safe=0;
	private String safetyText,height;
	private FindImage fm=new FindImage();
    public FriendAdapter(Context context,List<User2> users){  
        this.mInflater = LayoutInflater.from(context);
        this.context=context;
        this.users=users;
    }  
  
    public int getCount() {   
        return users.size();   
    }
    
    public Object getItem(int position) {  
        return users.get(position);   
    }  
  
    public long getItemId(int position) {   
        return position;   
    }  
    
  //更新图片的UI 
    private void updateUI(){  
  		// Visits every slot, and only slots that have a saved file name and a status other than 1
  		// or -1 are decoded. Each is drawn with 9-pixel rounded corners, then marked 1 and cached,
  		// so it is not decoded again. A decode failure is swallowed and leaves the slot unchanged.
  		for (int ii=0;ii<IV.length;ii++){
  			if ((Photofile_list[ii]!=null)&&(OKPhoto[ii]!=1)&&(OKPhoto[ii]!=-1)) {
  			  try{ 
  				Bitmap icon = BitmapFactory.decodeFile(MyStaticVar.PHOTO_SDCARDPATH+Photofile_list[ii]);
  				icon=fm.getRoundedCornerBitmap(icon, 9);
  				// The view may have been recycled for another row since the download began, so the
  				// bitmap is set only if its tag still equals this slot's position.
  				if (IV[ii].getTag().equals(ii)) IV[ii].setImageBitmap(icon);
  				OKPhoto[ii]=1;
  				icons[ii]=icon;
  			  }catch(Exception e){		
  			  }		
  			}	
  		}	
      }  
    
    /**
     * A handler built with no Looper argument is bound to the thread that constructs the adapter,
     * which is where mUpdateResults, and so updateUI, will run.
     */
    final Handler cwjHandler = new Handler();		//把下载结果交给主线程处理	    
    final Runnable mUpdateResults = new Runnable() {//更新下载的图片		
        public void run() {		
        	updateUI();	
        }	
    };
    
    //下面的LoadWebPic的内部类
    private class LoadWebPic	{	
    	private int Position;	
    	private String url;	
    	private String photopath;	
    	private int OK=0;
    	
    	public void setUrl(String url) {	
    		this.url = url;	
    	}
    	
    	//设置ImageView信息	
    	public void setImageView(ImageView iv,int pos,String photoPath) {	
    		this.Position = pos;
    		this.photopath=photoPath;
    		IV[Position]=iv;	
    	}
    	
    	public class LoadWebPicThread extends Thread	{
    	public void run() {	
           // Prepares a Looper for this worker thread; the download runs straight through and
           // never starts the loop.
           Looper.prepare();
           String savefile=MyStaticVar.PHOTO_SDCARDPATH+photopath;				  //缩略图文件路径
           File filename=new File(savefile);
           URL myFileUrl =null;  
           
           //打开URL链接
			try {		
				myFileUrl = new URL(url);	
				 } catch (Exception e) {	
				 e.printStackTrace();
				 // A status of -1 stops getView from starting a download for this slot again.
				 OKPhoto[Position]=-1;
				 return;	
				 }	
			
      try{		
       HttpURLConnection conn;
		  try {
			conn = (HttpURLConnection) myFileUrl.openConnection();
			  
			    conn.setDoInput(true); 
				conn.connect();  
				InputStream is = conn.getInputStream();
				FileOutputStream fos=new FileOutputStream(filename);
				byte[] buf=new byte[4096*64];
				int numRead=0,count=0;
				// If the response code is 400 or above, nothing is read, OK stays 0 and the slot
				// becomes -1.
				int code=conn.getResponseCode();
				if (code < 400) {
				// count is never changed, so the loop ends only when read returns zero or -1. Any
				// written chunk sets OK.
				while ((count<=100)&&(is!= null)){				
					  numRead=is.read(buf);
					  if (numRead <= 0) break;
					  fos.write(buf,0,numRead);
					  OK=1;
				}}
				is.close();
				fos.close();
				
				if (OK==1) {
				// Setting the file name only after both streams close ensures updateUI never
				// decodes a partly written file.
				Photofile_list[Position]=photopath;
			    cwjHandler.post(mUpdateResults);	//调用更新图片
				}else OKPhoto[Position]=-1;
				//重置下载状态
				MyStaticVar.inputting_outputting=false;
				MyStaticVar.totalGif=0;
			
		} catch (IOException e) {
			e.printStackTrace();
			OKPhoto[Position]=-1;
			MyStaticVar.inputting_outputting=false;
			MyStaticVar.totalGif=0;
		    }
         }catch (Exception e) {	
		    e.printStackTrace();
		    OKPhoto[Position]=-1;
		    }	
    	}
    	}
}	                                                                  
   
    private class ViewHolder{
    	ImageView icon,safepg;
    	TextView text,f_sex,f_email,f_safe,f_eye,f_lovesaying;
    }
    public View getView(int position, View convertView, ViewGroup parent) {   
    ViewHolder holder=null;
    
         // A new row inflates the layout once and caches its child views in a ViewHolder; a
         // recycled row reuses the holder from its tag.
         if (convertView ==null) {   
            convertView=mInflater.inflate(R.layout.firend_list_item2, null); 
            holder=new ViewHolder();  
            holder.icon=(ImageView)convertView.findViewById(R.id.f_icon);
            holder.text=(TextView)convertView.findViewById(R.id.f_name);  
            holder.f_sex=(TextView)convertView.findViewById(R.id.f_sex);
            holder.f_email=(TextView)convertView.findViewById(R.id.f_email);
            holder.f_safe=(TextView)convertView.findViewById(R.id.f_safe);
            holder.safepg=(ImageView)convertView.findViewById(R.id.f_progress);
            holder.f_eye=(TextView)convertView.findViewById(R.id.f_eye);
            holder.f_lovesaying=(TextView)convertView.findViewById(R.id.f_lovesaying);
            convertView.setTag(holder);
         }else{
            holder=(ViewHolder)convertView.getTag();  
         } 
  //选择显示的图片
    //创建缩略图文件路径
    int po=position;
	 photopath=users.get(position).getUserphotopath();
	 // All dots are stripped for the local name. For example "a.jpg" gives the local file
	 // "thumbajpg", while the URL keeps "thumba.jpg".
	 photopath1=photopath.replace(".", "");
     MyThumbphotofile=MyStaticVar.PHOTO_SDCARDPATH+"thumb"+photopath1;  
     MyThumbfile=new File(MyThumbphotofile);
	 beauty=users.get(position).getbeauty();
	 // This tag is the position that updateUI compares before setting a downloaded bitmap.
	 holder.icon.setTag(position);
 	 if (users.get(position).getIcon()==40) {//图片是默认gif文件的
  	  try{   	   
         icon = BitmapFactory.decodeStream(context.getResources().getAssets().open(users.get(position).getIconPath()));  
         holder.icon.setImageBitmap(icon); 	
    	 jj=0;
         // Showing the animated default icon resets the status of the first myfriend_list.size()
         // slots to 0, so those rows decode or fetch their pictures again when next bound.
         while ( jj<MyFriendListActivity.myfriend_list.size()){
        		 OKPhoto[jj]=0;
        		 jj++;
        	 }}catch (IOException e) {  
 	                   e.printStackTrace();
     	 }
  	  Animation animation = AnimationUtils.loadAnimation(context, R.anim.messagebox);
      //启动动画
      holder.icon.startAnimation(animation);
	}else { //图片不是默认图片gif文件
		if ((users.get(position).getIcon()==41)||(po==position)) holder.icon.clearAnimation();//是默认gif文件,停止动画
		// A status of 1 or more means a bitmap is cached for this position; otherwise the reused
		// view is cleared so it does not show another row's picture.
		if (OKPhoto[position]>=1) {//图片是已经下载的大图或者小图
			holder.icon.setImageBitmap(icons[position]);
		}else holder.icon.setImageDrawable(null);
		// For users scoring below 10, the asset named by getIconPath is shown, with "img/0.png" as
		// fallback, and the slot is marked 3.
		if ((beauty<10)&&(OKPhoto[position]==0)){//魅力值小于10时加载资源中的图片
			try{
		         icon = BitmapFactory.decodeStream(context.getResources().getAssets().open(users.get(position).getIconPath()));
		         icon=fm.getRoundedCornerBitmap(icon, 9);
		         holder.icon.setImageBitmap(icon);
			   }catch (IOException e) {	                   
				   try {
					icon = BitmapFactory.decodeStream(context.getResources().getAssets().open("img/0.png"));
				    icon=fm.getRoundedCornerBitmap(icon, 9);
				    holder.icon.setImageBitmap(icon);
				   } catch (IOException e1) {				
				e1.printStackTrace();
				  }
			    }
			OKPhoto[position]=3;
			icons[position]=icon;
			}else {
			time=MyThumbfile.lastModified();
			ctm=System.currentTimeMillis();
			// A download starts for users scoring over 50 when the slot has not failed, touch1 is
			// false, and the thumbnail is missing or older than 20 days. That limit is
			// 24*60*60*1000*20 = 1,728,000,000 ms, which still fits in an int.
			if ((OKPhoto[position]!=-1)&&(beauty>50)&&(MyFriendListActivity.touch1==false)&&((!MyThumbfile.exists())||//如果本地缩略图不存在且当前用户魅力值大于50
					(MyThumbfile.exists())&&((ctm-time)>24*60*60*1000*20))){//存在但是存入已经20天
			  icon=null;
			  // These static flags are reset by the thread when it finishes or hits an
			  // IOException, or here if starting it throws.
			  MyStaticVar.inputting_outputting=true;
			  MyStaticVar.totalGif=71;
			  try {
					LoadWebPic lp=new LoadWebPic();
					lp.setUrl("http://"+MyStaticVar.IP+"/js/message_picture/photo/thm/thumb"+photopath);	
				     lp.setImageView(holder.icon,position,"thumb"+photopath1); 
				     lp.new LoadWebPicThread().start();
				} catch (Exception e) {
                   MyStaticVar.inputting_outputting=false;
				   MyStaticVar.totalGif=0;
				    }
			  }else if ((beauty>50)&&(MyThumbfile.exists())&&(OKPhoto[position]==0)){//缩略图存在且当前用户魅力值大于50，但是还未在当前页面上显示出图片
						try{  	
	      		         icon = BitmapFactory.decodeFile(MyThumbphotofile);
	      		         icon=fm.getRoundedCornerBitmap(icon, 9);
	      		         holder.icon.setImageBitmap(icon);
	      			     }catch(Exception e){
	      					  }
						OKPhoto[position]=2;
						icons[position]=icon;
				}
			}
	  	}
 	//显示文本
    //显示名字
   if ((users.get(position).getName()==null)||(users.get(position).getName().equals("")))
    name=users.get(position).getNickname();    
   else 
	name=users.get(position).getName();  	 
   bloodType=users.get(position).getBloodtype();
   sex=users.get(position).getSex();
   maritalStatus=users.get(position).getMarritalstatus();
   age=users.get(position).getage();
   ageText="";
   // Ages of 4 or less are left out of the text.
   if (age>4) ageText=age+"岁";
   pet=users.get(position).getpet();
   star=users.get(position).getstar();
   // getpet and getstar must not be null. An empty pet replaces both with a single space, so the
   // star sign is dropped too.
   if (!pet.equals("")) {
   	    pet=" 属"+pet;
   	    star=" "+star;
   	}else {
   	   pet=" ";
   	   star=" ";
   	}
 //显示地域
   country=users.get(position).getlivingCountry();
   province=users.get(position).getlivingProvince();
   city=users.get(position).getlivingCity();
   place="(地域未知)";
   // City "未知" keeps "(地域未知)", as does all three parts empty. For the listed cities the city is
   // left out; otherwise all three are joined, e.g. "中国", "广东", "深圳" gives "(中国广东深圳)".
   if (!city.equals("未知")) {
	if ((!country.equals(""))||(!province.equals(""))||(!city.equals("")))
	{
		if((city.equals("北京"))||(city.equals("上海"))||(city.equals("天津"))||(city.equals("重庆"))||(city.equals("香港"))||(city.equals("澳门"))||(city.equals("新加坡"))) {
			place="("+country+province+")";
		}else { 
			place="("+country+province+city+")";		   
	    }
		}
   }
    name=name+place;
    holder.text.setText(name);
    
    //等级、活跃度和匹配指数
    line1="("+users.get(position).getGrade()+"级 A"+users.get(position).getactivity()+")";
    match="";
    // The match index is shown only when it is above 1.
    if (users.get(position).getmatchindex()>1) {
    	match=" 哈亲匹配指数:"+users.get(position).getmatchindex();
    }
    holder.f_email.setText(line1+match);
    
    //填充身高体重
    height="\n"+users.get(position).getheight()+"cm";
    // A height of 0 leaves only the line break, so weight and the later items still start a new
    // line.
    if (users.get(position).getheight()==0) height="\n";
    line1=sex+" "+bloodType+"("+maritalStatus+")"+ageText+users.get(position).getBirthDay()+height;
	if (users.get(position).getweight()>0) line1=line1+" "+users.get(position).getweight()+"kg";
    line1=line1+pet+star;
    //填充地域等信息
    if (users.get(position).getlovetimes()>-1) line1=line1+" 恋爱数:"+users.get(position).getlovetimes();
 	if (users.get(position).getoverseasStudy().equals("有")) line1=line1+" 留学:"+users.get(position).getoverseasStudy();
 	match="";
 	// A score above 60 adds a badge chosen by sex. For example, a male with 75 shows "♂ 帅75分 ".
 	if (beauty>60){
	 	if (sex.equals("男")) match="♂ 帅";
	 	else match="♀ 美";
	 	match=match+beauty+"分 ";
 	}
 	// getsafety must hold an integer string, or parseInt throws. The same number is used as the
 	// bar's width in pixels.
 	safe=Integer.parseInt(users.get(position).getsafety());
 	safetyText="安全感:"+safe;
 	 params=holder.safepg.getLayoutParams();	  
 	 params.width=safe;
 	 holder.safepg.setLayoutParams(params);
 	 country=users.get(position).getborncountry();
  	 province=users.get(position).getbornProvince();
  	 city=users.get(position).getbornCity();
    // Birthplace follows the same rules as the living place above, inside brackets with a "出生:"
    // prefix.
    place=" [出生:地域未知]";
    if (!city.equals("未知")) {
 	if ((!country.equals(""))||(!province.equals(""))||(!city.equals("")))
 	{
 		if((city.equals("北京"))||(city.equals("上海"))||(city.equals("天津"))||(city.equals("重庆"))||(city.equals("香港"))||(city.equals("澳门"))||(city.equals("新加坡"))) {
 			place=" [出生:"+country+province+"]";
 		}else { 
 			place=" [出生:"+country+province+city+"]";		   
 	    }
 		}
    }
    eye="有眼缘"+MyFriendListActivity.eyeall.get(users.get(position).getId())+",";
    leer="送秋波"+MyFriendListActivity.leerall.get(users.get(position).getId());
    holder.f_sex.setText(line1+place);
    holder.f_safe.setText(match+safetyText);
    
    holder.f_eye.setText(eye+leer);
    
    lovesaying=users.get(position).getlovesaying();
    // An empty saying is still set, which clears any text left in a recycled row.
    if (!lovesaying.equals("")) lovesaying="爱情格言:"+lovesaying;
    holder.f_lovesaying.setText(lovesaying);

    return convertView;   
   }  
}
