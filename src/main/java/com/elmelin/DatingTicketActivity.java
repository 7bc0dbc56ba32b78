/*
 * Shows one dating party's details on a ticket screen and lets a long press open the party page or
 * start the ticket flow. On start it either parses the cached record in MyStaticVar.DatingParty or
 * fetches it with EditdataTask, whose result comes back through cwjHandler to updateUI and then
 * findView. The logo and the payment .apk are fetched by DownloadThread, which reads netUrl and
 * upload_file and reports through the static handler. That handler and several views are static,
 * so they always refer to the most recently created instance.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class DatingTicketActivity extends Activity {
  
    // Current user's id, copied from the session in onCreate and sent as the U parameter of the
    // party query.
    private static String id;
    
    // Set in onCreate so the static handler and the toasts have a Context; it points at the last
    // instance created.
    private static DatingTicketActivity instance = null;
    
    private RelativeLayout rlay;

    private LinearLayout LL1;

    // Progress dialog created only in the fetch branch of onCreate; most handler messages dismiss
    // it.
    private static ProgressDialog pd;
    
    private static ImageView logoImg;
    
    private static File fl;
    // Shared by findView, onContextItemSelected, DownloadThread and the handler: the last path
    // assigned is the one the thread writes and the handler decodes.
    private static String upload_file = "";
    private static String orgLogo;
    // Party fields split out of the record; yes holds the have-ticket or no-ticket label shown in
    // the text and tested before the payment download.
    private String orgCity,orgDj,orgPj,orgSl,matchId,yes;
    
    private TextView  tv_cont;
    private String orgdatingpartyname= "";
    private String orgdatingpartydate= "";
    private String orgdatingpartytime= "";
    
    // Query URL read by EditdataTask; its path fragment decides how the response is handled.
    private String httpurl;
    /*************
     * 初始化
     ************/
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.datingticket);
        instance = this;
        id=MyStaticSession.myUser.getId();
        iniView();
        LL1.setOnCreateContextMenuListener(new PartyLongpress());
        // A non-empty cached record is parsed at once; otherwise all fields are reset so the menu
        // handlers never read null before the fetch finishes.
        if(!MyStaticVar.DatingParty.equals(""))findView();
        else{
	        orgdatingpartyname= "";
	        orgdatingpartydate= "";
	        orgdatingpartytime= "";
	        orgCity= "";
			orgDj="";
	        orgPj="";
	        orgSl="";
	        orgLogo= "";
	        matchId="";
	        yes="没有";
        	httpurl="http://"+MyStaticVar.IP+"/js/ha_sel_newdatingparty.php?U="+id+"&J=5";
            EditdataTask task1 = new EditdataTask();
            // Lexicographic string comparison: for example "2.3.6" sorts before "3.0.0" and uses
            // execute(), while "4.4" uses the thread pool explicitly.
            if(Build.VERSION.RELEASE.compareTo("3.0.0")<0)task1.execute();
            else task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The dialog is created after the task starts, but updateUI is posted to the main
            // thread and runs only after onCreate returns, so pd is set by then.
            pd=new ProgressDialog(this);    
    		pd.setMessage("请稍候...");
    		pd.show();
        }
    }

    private void iniView() {
    	rlay = (RelativeLayout) this.findViewById(R.id.rLay1);
        ViewGroup.LayoutParams lp = rlay.getLayoutParams();
        lp.width = MyStaticVar.screenWidthpx;
        // Fills the screen in pixels, minus 24 px of height.
        lp.height = MyStaticVar.screenHeightpx - 24;
        rlay.setLayoutParams(lp);
        LL1 = (LinearLayout) this.findViewById(R.id.llt_01);
 
        logoImg=(ImageView)this.findViewById(R.id.datinglogo);
        tv_cont=(TextView) this.findViewById(R.id.datingcont);
    }

    private void findView() {
    	// Expects at least twenty "<>"-separated fields: indexes 0 to 8 give name, date, time,
    	// city, grade, price, count, logo file and match id, and index 19 equal to "1" means a
    	// ticket is held. A shorter record throws ArrayIndexOutOfBoundsException.
    	String []sbf1 = MyStaticVar.DatingParty.split("<>");
        orgdatingpartyname= sbf1[0];
        orgdatingpartydate= sbf1[1];
        orgdatingpartytime= sbf1[2];
        orgCity= sbf1[3];
		orgDj=sbf1[4];
        orgPj=sbf1[5];
        orgSl=sbf1[6];
        orgLogo= sbf1[7];
        matchId=sbf1[8];
        if(sbf1[19].equals("1"))yes="有";
        else yes="没有";
        upload_file = MyStaticVar.PHOTO_SDCARDPATH + orgLogo;
        fl = new File(upload_file); // 原图
        // A logo name that resolves outside the photo folder leaves the image unchanged. A missing
        // file is downloaded and decoded later by handler message 1. An existing file is decoded
        // here.
        if (!isInPhotoFolder(orgLogo)){
        }
        else if (!fl.exists()){
        	netUrl = "http://"+MyStaticVar.IP+"/js/message_picture/photo/"+orgLogo;
    		MyStaticSession.myPhoto++;
    		new DownloadThread().start();
        }
        else{
        	BitmapFactory.Options opts = new BitmapFactory.Options();
        	opts.inSampleSize = 3;
        	fl = new File(upload_file); // 原图
            // Downsampling by file size: 250 KB is under 300 but not under 100, so the factor is
            // 2; anything from 300 KB up keeps 3, and anything under 100 KB uses 1.
            if(fl.length()/1024<300)opts.inSampleSize = 2;// 图片较大
            if(fl.length()/1024<100)opts.inSampleSize = 1;// 图片较小
            Bitmap bm = BitmapFactory.decodeFile(upload_file, opts);
            logoImg.setImageBitmap(bm);
        }
        tv_cont.setText(orgCity+orgdatingpartyname + "\n日期："+orgdatingpartydate+"\n时间："+orgdatingpartytime+
        		"\n档次："+orgDj+"\n票价："+orgPj+"元\n参加人数："+orgSl+"人"+"\n持有门票："+yes);
        Toast.makeText(instance, "长按‘相亲大会简介’可以购买门票或查看相亲大会详细资料", Toast.LENGTH_LONG).show();
        Toast.makeText(instance, "长按‘相亲大会简介’可以购买门票或查看相亲大会详细资料", Toast.LENGTH_LONG).show();
    }

    // Returns true only when the canonical path of the photo folder plus name starts with the
    // canonical folder path plus a separator. For example, "../a.jpg" resolves to the folder's
    // parent and fails the test. The child "x" is appended only so that getParentFile yields the
    // folder itself. Any IOException gives false.
    private static boolean isInPhotoFolder(String name) {
        try {
            File baseDir = new File(MyStaticVar.PHOTO_SDCARDPATH + "x").getAbsoluteFile().getParentFile();
            String base = baseDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) base = base + File.separator;
            String target = new File(MyStaticVar.PHOTO_SDCARDPATH + name).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // Item ids come from PartyLongpress. Item 0 opens the party page only when orgLogo is
    // non-empty, and it is empty in the no-data branch of onCreate. Item 1 starts the background
    // .apk download only when busName is "MM" and no ticket is held; in every other case it shows
    // the already-bought toast. The call always falls through to the superclass result.
    public boolean onContextItemSelected(MenuItem item) {
        if (0 == item.getItemId()) {// 查看相亲大会
            if(!orgLogo.equals("")){
   	 		 Intent intent = new Intent(this, DatingPartyActivity.class);
             intent.putExtra("user", matchId);
             intent.putExtra("show", "1");
             startActivity(intent);
            }
        } else if (1 == item.getItemId()){ // 购买相亲大会门票
            // 后台下载honeyAB.apk 网银版
	        if(MyStaticVar.busName.equals("MM") && yes.equals("没有")){
	        		Toast.makeText(instance, "您现在使用的是移动版，只能完成30元以下的微支付，正在为您在后台下载网银版honeyAB.apk，存放在honey目录下！", Toast.LENGTH_LONG).show(); 
	        		Toast.makeText(instance, "您现在使用的是移动版，只能完成30元以下的微支付，正在为您在后台下载网银版honeyAB.apk，存放在honey目录下！", Toast.LENGTH_LONG).show();
					netUrl = "http://"+MyStaticVar.IP+"/download/honeyAB.apk";
					upload_file = MyStaticVar.SDCARDPATH+"/honeyAB.apk";
					new DownloadThread().start();
	        	}
	        else Toast.makeText(this, "您已经买好本次相亲大会门票，谢谢您！", Toast.LENGTH_SHORT).show();            
        }
        return super.onContextItemSelected(item);
    }
    
    // Registered on LL1 in onCreate; the ids 0 and 1 must match those tested in
    // onContextItemSelected.
    class PartyLongpress implements View.OnCreateContextMenuListener {
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(0, 0, 0, "查看相亲大会详情");
            menu.add(0, 1, 0, "购买相亲大会门票");
        }
    }

    // Runs on the main thread after the fetch stores its response; an empty response shows a
    // no-party notice instead of parsing.
    private void updateUI(){
    	pd.dismiss();
        if(MyStaticVar.DatingParty.equals(""))Toast.makeText(instance, "你所在城市暂时没有组织相亲大会的计划，请稍后再试试。", Toast.LENGTH_LONG).show();
        else findView();
    }

    private String netUrl;
    // Created during construction on the main thread, so runnables that EditdataTask posts to it
    // run on the UI thread.
    final Handler cwjHandler = new Handler();
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateUI();
        }
    };
    
    // Message codes: 1 decodes the downloaded logo from upload_file into logoImg, 2 reports that
    // the .apk download finished, 3, 4 and 5 report the ticket registration result, 6 only closes
    // the dialog, 7 marks a transfer as running, and 8 ends it.
    @SuppressLint("HandlerLeak")
	public static Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what==1){//显示 
                pd.dismiss();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 3;// 返回的图片降低1/3
                fl = new File(upload_file); // 原图
                if(fl.length()/1024<300)opts.inSampleSize = 2;// 图片较大
                if(fl.length()/1024<100)opts.inSampleSize = 1;// 图片较小
                Bitmap bm = BitmapFactory.decodeFile(upload_file, opts);
                logoImg.setImageBitmap(bm);
            }
            else if(msg.what==2){//显示 
                pd.dismiss();
                Toast.makeText( instance, "网银版honeyAB.apk已经下载完毕，存放在honey目录下，由于程序包的签名不同，请卸载现有哈亲相亲app，再安装网银版完成30元以上的支付！", Toast.LENGTH_LONG).show(); 
                Toast.makeText( instance, "网银版honeyAB.apk已经下载完毕，存放在honey目录下，由于程序包的签名不同，请卸载现有哈亲相亲app，再安装网银版完成30元以上的支付！", Toast.LENGTH_LONG).show();                 
            }
            else if(msg.what==3){// 购买门票成功
                pd.dismiss();
                Toast.makeText( instance, "相亲大会门票支付在服务器登记成功！", Toast.LENGTH_LONG).show(); 
            }
            else if(msg.what==4){// 门票已经登记过
                pd.dismiss();
                Toast.makeText( instance, "相亲大会门票支付在服务器已经登记过！", Toast.LENGTH_LONG).show(); 
            }
            else if(msg.what==5){// 门票登记未成功
                pd.dismiss();
                Toast.makeText( instance, "相亲大会门票支付在服务器登记未成功！", Toast.LENGTH_LONG).show(); 
            }
            else if(msg.what==6){// 关闭进度框
                pd.dismiss();
            }
            else if(msg.what==7){// 数据传输开始
                // Sent from onPreExecute; it sets the shared transfer flag and the totalGif count,
                // and message 8 clears both.
                MyStaticVar.inputting_outputting = true;
                MyStaticVar.totalGif=71;
            }
            else if(msg.what==8){// 数据传输结束
                pd.dismiss();
                MyStaticVar.inputting_outputting = false;
                MyStaticVar.totalGif=0;
            }
        }
    };
    
    /************** 是否返回 *****************/
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getRepeatCount() is never negative, so every back key press clears the transfer flag and
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() >=0) {// 是否退出
        	MyStaticVar.inputting_outputting = false;
            // The handler is static, so this drops queued messages from every sender, including a
            // pending download result.
            handler.removeCallbacksAndMessages(null);
            this.finish();
            return true;
        }
        return false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    // Only one DownloadThread passes the gate at a time. The download_webfile flag is polled every
    // 10 ms, cleared while working and set back to true at the end, whether the download succeeds
    // or fails.
    class DownloadThread extends Thread{
        public void run() {
        	while(!MyStaticVar.download_webfile){MyStaticVar.wait_miliseconds(10);}
            if(MyStaticVar.download_webfile){
                MyStaticVar.download_webfile=false;
                    
                File filename= new File(upload_file); 	
                // Downloads when the target file is missing or when the session photo counter is
                // 2; otherwise it reports the existing file straight away.
                if(!filename.exists() || MyStaticSession.myPhoto==2){
                	HttpURLConnection conn = null;
                	FileOutputStream fos = null;
                	try {
                		URL url = new URL(netUrl);
                		conn = (HttpURLConnection)url.openConnection();
                		InputStream in =  conn.getInputStream(); 

                		fos = new FileOutputStream(filename);
                		byte[] buf = new byte[256*1024];
                		conn.connect();
                		int count=0;
                		// Writes the body only for status codes below 400, in chunks of up to 256
                		// KB, until read returns 0 or -1.
                		if(conn.getResponseCode()<400)
                			while(count<=100 && in!=null){	
                					int numRead = in.read(buf);
                					if (numRead <= 0)	break;
                					else fos.write(buf, 0, numRead);
                			}
                		conn.disconnect();
                		fos.close();
                		in.close();
                		// The target name decides the message: a path containing ".apk" sends 2,
                		// and anything else sends 1 to decode the logo.
                		if(upload_file.indexOf(".apk")>-1)handler.sendEmptyMessage(2);
				    	else handler.sendEmptyMessage(1);
                		}
                	catch (IOException e) {
                		e.printStackTrace();
                		// 下载中断：关闭连接，删掉写了一半的文件，下次重新下载
                		if(conn!=null)conn.disconnect();
                		// On failure no message is sent and the partial file is deleted, so the
                		// next attempt finds it missing and downloads again.
                		if(fos!=null){try{fos.close();}catch(IOException e1){} filename.delete();}
                		}
                		
                }
                else{
				    if(upload_file.indexOf(".apk")>-1)handler.sendEmptyMessage(2);
				    else handler.sendEmptyMessage(1);
				}
                MyStaticVar.download_webfile=true;
            }//结束if
        }//结束run
    }//结束线程
	
	// Sends 7 before the request and 8 afterwards, so the dialog closes even when the request
	// fails. All exceptions are swallowed, which leaves the cached record unchanged.
	class EditdataTask extends AsyncTask<Object, Integer, Void> {
		@Override
		protected void onPreExecute() {
            handler.sendEmptyMessage(7);	
		}
		
		@Override
		protected Void doInBackground(Object... arg0) {
			String strResult="";
			HttpGet httpRequest = new HttpGet(httpurl);   
			try {    
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
			    // Only a 200 response is used. The party query stores the raw body and posts
			    // updateUI. The ticket query maps a first field of "s" to message 3, "y" to 4 and
			    // anything else to 5.
			    if(httpResponse.getStatusLine().getStatusCode() == 200){ 
			    	strResult = EntityUtils.toString(httpResponse.getEntity());    
			    	String []sbf1 = strResult.split("<>");
				    if(httpurl.indexOf("_sel_newdatingparty")>-1){
				        MyStaticVar.DatingParty=strResult;
	       			    cwjHandler.post(mUpdateResults); 
				    }
				    else if(httpurl.indexOf("_datingpartyticket")>-1){
			    	   	if(sbf1[0].equals("s")){handler.sendEmptyMessage(3);}
			    	   	else if(sbf1[0].equals("y")){handler.sendEmptyMessage(4);}
			    	   	else handler.sendEmptyMessage(5);
			    	}
			    } 
			} catch (ClientProtocolException e) {    
			} catch (ParseException e) { 
			} catch (IOException e) {    
			}
			return null;
		}  
	
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
	
		@Override
		protected void onPostExecute(Void result) { 
	        handler.sendEmptyMessage(8);	
		}
	}
}
