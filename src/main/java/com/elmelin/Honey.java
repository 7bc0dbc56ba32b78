/*
 * A splash screen that picks a random background, adds a home-screen shortcut once, installs a
 * crash handler and checks connectivity, exiting through a dialog when there is none. With a
 * network it starts VersionTask and LoadWebfileThread together. The task writes the static flag,
 * which the thread polls before fetching three server text files that fill MyStaticVar with server
 * addresses and ports. Every outcome goes to the static handler: code 1 starts startsession, which
 * opens LoginActivity, and all other codes show a dialog that exits. The thread reads longitute,
 * latitute and myOperator, which onCreate sets after starting it.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Honey extends Activity {
	
	/**
	 * The running activity, kept static so the static handler, the crash handler and startsession
	 * can show dialogs and toasts and start LoginActivity on it.
	 */
	static Honey haChat;
	private static String err="";
    /**
     * Network code set by net_test: 1 wifi, 2 mobile, 3 connected but neither, 4 none. It stays 4
     * until onCreate runs the test.
     */
    private static int net_type = 4;
    /**
     * Whole-degree parts read from longlat.txt; both stay 0 when the file is absent, and the
     * loader treats 0,0 like the first route.
     */
    private static int longitute=0;
    private static int latitute=0;
    private RelativeLayout startLayout;
    private TextView startText, startText2;
    /**
     * Path suffix of the first advertisements request, whose reply names the path of the third
     * request.
     */
    private String strstr1 = "B7AE5B0D790891D510BA79BE1/AJKLLB7AE5B0D790891D510BA79BE1";
    private static int flag=-1;//版本检测结果：-1 未完成或出错，0 服务器未返回200，1 成功
    /**
     * Built in onCreate before VersionTask runs; the task acts on an update only when this URL
     * contains "_ver".
     */
    private static String httpurl;
    boolean isFirstLoc = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.honey);
         
        startLayout = (RelativeLayout)findViewById(R.id.start);
        startText = (TextView) findViewById(R.id.tv_start);
        startText2 = (TextView) findViewById(R.id.tv_start2);
        // i is 1 to 10: 4 and 8 give romance1; 2, 5, 6 and 10 give romance2; 3 and 9 give romance3
        // with white text; 1 and 7 keep the layout's own background.
        int i = (int) (Math.random()*10+1);
        if (i%4 == 0) {
        	startLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.romance1));
        }else if (i%2 == 0 || i%5 == 0) {
        	startLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.romance2));
        }else if (i%3 == 0) {
        	startLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.romance3));
        	startText.setTextColor(Color.WHITE);
        	startText2.setTextColor(Color.WHITE);
        }
        // Set before the shortcut check, because the crash handler and the static handler both use
        // haChat.
        haChat = this;
        if (!hasShortcut(haChat)) {
            createShortCut(haChat, R.drawable.ic_launcher, R.string.app_name);
        }

		// On any uncaught exception the handler saves the device string and stack trace to err.txt
		// and shows a toast from a new looper thread. It then sleeps 5 s so the toast can be seen
		// before killing the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, final Throwable ex) {
				//处理异常
				err = "手机："+ Build.BRAND+" "+ Build.MODEL+" "+ Build.VERSION.RELEASE+" "+getErrorInfo(ex);
				writefile();
				new Thread() {
					@Override
					 public void run() {
						Looper.prepare();
						String file1 = MyStaticVar.PHOTO_SDCARDPATH+"*.*";
						File fl = new File(file1);
						fl.delete();
						Toast toast = Toast.makeText(haChat, "异常关闭, 即将退出\r\n", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
			            toast.show();
			            Looper.loop();
			        }
				}.start();
				//退出程序
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			}
		});//UncaughtExceptionHandler()
		// Code 4 shows a dialog that cannot be cancelled and exits on its button, so nothing below
		// runs without a network.
		net_type = net_test();
		if (net_type==4) {//没联网
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("开启网络连接").setCancelable(false)
				.setMessage("哈亲需要使用网络资源，请手动开启wifi或运营商的数据连接！在中国移动收费wifi覆盖区域，还需要设置二级登录密码。")
				.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					System.exit(0);
				}
			}).show();
		}else {
			MyStaticVar.net_type=net_type;
			httpurl = "http://www.honeyapp.example/js/ha_ver2.php?No="+MyStaticVar.betaNo+"&Nm="+MyStaticVar.busName;
			// Both start at once; the loader does not read flag until the task has had up to 10–12
			// seconds to set it.
			VersionTask task = new VersionTask(); //线程版本检测
			task.execute();
			LoadWebfileThread ld = new LoadWebfileThread();
			ld.start();
			readlonglat();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			MyStaticVar.screenHeightpx = dm.heightPixels; //PX英文单词Pixel的首字母, PX是像素.
			MyStaticVar.screenWidthpx =  dm.widthPixels;
			MyStaticVar.screendensity =  dm.density;
			// dip = px / density, truncated; for example 1080 px at density 3.0 gives 360 dip.
			MyStaticVar.screenWidthdip = (int) (MyStaticVar.screenWidthpx/dm.density);
			MyStaticVar.screenHeightdip = (int) (MyStaticVar.screenHeightpx/dm.density);
			if (!MyStaticVar.isExistSDcard()) {
				Toast.makeText(this, "SD卡不存在，请插入SD卡", Toast.LENGTH_SHORT).show();
			}else {//存在
				MyStaticVar.SDcardSize(this);
			}
			MyStaticVar.SDKint = Build.VERSION.SDK_INT;
			getPhoneID();
		}//else
		// Runs even without a network, appending a trail entry such as "Honey_14-05-09_" to
		// MyOperation.
		SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss",Locale.CHINESE);
		Date d = new Date();
		MyStaticVar.MyOperation += "Honey_"+DFormat.format(d)+"_";
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// getRepeatCount() is never negative, so every Back press clears pending handler messages,
    	// so no queued dialog or session start fires, and then ends the process.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() >= 0)) {
            handler.removeCallbacksAndMessages(null);
    		haChat.finish();
			System.exit(0);
			return true;
		}
		return false;
    }
    
    /**
     * Trace: an active connection with wifi CONNECTED returns 1; otherwise a connected mobile
     * network returns 2, else 3; no active or connected network returns 4.
     */
    public int net_test() {
    	 ConnectivityManager  connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	 NetworkInfo  mNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	 if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
    		 // get wifi status 
    		 NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
    		 NetworkInfo.State wifiState = wifiInfo.getState(); 
    		 if (wifiState == NetworkInfo.State.CONNECTED) {
    			 return 1; //wifi
    		 } else {// get mobile status 
    			 NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
    			 if (mobileInfo.isConnected()) {
    				 return 2; //mobile 2G/3G
    				}
    			 return 3; //mobile failed
    			} 
		}		 
		return 4; //未联网
	}
	
	/**
	 * Uses the telephony device ID, falling back to ANDROID_ID when it is null. It strips a
	 * leading "+86", keeps at most the first 15 characters and trims, so a 20-character ID becomes
	 * its first 15.
	 */
	private void getPhoneID() {
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	    String phoneID = tm.getDeviceId();
	    if (phoneID==null) {
	    	phoneID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    }
	    if (phoneID.startsWith("+86")) {
	    	phoneID = phoneID.substring(3);
	    }
	    MyStaticVar.phoneID = phoneID.substring(0,Math.min(phoneID.length(),15)).trim();
	    
	    // Maps the SIM operator code to one of three labels, or "others" for null or unknown
	    // codes; the loader compares these labels to order the server pairs.
	    String operator = tm.getSimOperator();
		if (operator!=null){
			if(operator.equals("46000")||operator.equals("46002")||operator.equals("46007")){
			//中国移动
				MyStaticVar.myOperator="中国移动";
			}else if(operator.equals("46001")){
			//中国联通
				MyStaticVar.myOperator="中国联通";
			}else if(operator.equals("46003")){
			//中国电信
				MyStaticVar.myOperator="中国电信";
			}else{
				MyStaticVar.myOperator="others";
			}
		}else{
			MyStaticVar.myOperator="others";
		}
	}
    
	/**
	 * Reads up to 256 bytes expecting "longitude latitude" as decimals and keeps each integer part
	 * before the dot; "116.40 39.91" gives 116 and 39.
	 */
	private void readlonglat() {
		File filename = new File(MyStaticVar.PHOTO_SDCARDPATH+"longlat.txt");
    	if (filename.exists()) {
    		try {
				FileInputStream in = new FileInputStream(filename);
				byte[] buf= new byte[256];
			    try {
			    	int numRead = in.read(buf, 0, buf.length);
			    	String s = new String(buf, 0, numRead);
			    	String[] longlat = s.split(" ");
			    	longitute = Integer.parseInt(longlat[0].substring(0, longlat[0].indexOf(".")));
			    	latitute = Integer.parseInt(longlat[1].substring(0, longlat[1].indexOf(".")));
				} catch (IOException e) {
					e.printStackTrace();
				}
			    try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    	}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	handler.removeCallbacksAndMessages(null);
    }
    
	private void createShortCut(Activity act, int iconResId, int appnameResId) {
	    // Launcher install broadcast with duplicate set to false; its shortcut opens this same
	    // activity class.
	    Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	    // 不允许重复创建
	    shortcutintent.putExtra("duplicate", false);
	    // 需要现实的名称
	    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getString(appnameResId));
	    // 快捷图片
	    Parcelable icon = Intent.ShortcutIconResource.fromContext(act.getApplicationContext(), iconResId);
	    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
	    // 点击快捷图片，运行的程序主入口
	    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(act.getApplicationContext(), act.getClass()));
	    // 发送广播
	    act.sendBroadcast(shortcutintent);
	}//createShortCut
	
	@SuppressLint({ "DefaultLocale", "SdCardPath" })
	private boolean hasShortcut(Context cx) {
	    boolean result = false;
	    // 当前应用名称
	    String title = "哈亲";
	    final String Authority = getAuthority(cx, "com.android.launcher.permission.READ_SETTINGS");
	    final String uriStr = "content://" + Authority + "/favorites?notify=true";
	    final Uri CONTENT_URI = Uri.parse(uriStr);
	    final Cursor c = cx.getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{ title }, null);
	    if (c != null && c.getCount() > 0) { result = true;
	    } else if (Build.VERSION.RELEASE.equals("2.3.5")) {
	    	File fl = new File("/data/data/com.Honey/databases/database");
	    	if (fl.exists()) result = true;
	   	}
	    return result;
	}
	
	/**
	 * Scans every installed package's providers and returns the authority of the first one whose
	 * read or write permission equals the given one; null when none matches.
	 */
	private String getAuthority(Context context, String permission) {
	    final List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
	    if (packs != null) {
	        for (PackageInfo pack : packs) {
	            final ProviderInfo[] providers = pack.providers;
	            if (providers != null) {
	                for (ProviderInfo provider : providers) {
	                    if (permission.equals(provider.readPermission))
	                        return provider.authority;
	                    if (permission.equals(provider.writePermission))
	                        return provider.authority;
	                }
	            }
	        }
	    }
	    return null;
	}

	/**
	 * Renders the full stack trace into a string for the crash report.
	 */
	private String getErrorInfo(Throwable throwable) {
	    Writer writer = new StringWriter();
	    PrintWriter pw = new PrintWriter(writer);
	    throwable.printStackTrace(pw);
	    pw.close();
	    return writer.toString();
	}
	
	/**
	 * Creates SDCARDPATH if needed and replaces err.txt with the bytes of err in the platform
	 * default charset; write failures are only printed.
	 */
	private void writefile() {
	    File filedir = new File(MyStaticVar.SDCARDPATH);
		if (!filedir.exists()) filedir.mkdirs();
		File file1 = new File(filedir+"/err.txt");
		if (file1.exists()) file1.delete();
		try {
			FileOutputStream fos = new FileOutputStream(file1);
			byte[] buf = err.getBytes();
			fos.write(buf, 0, buf.length);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Message codes: 1 starts the session; 0, 2 and 4 show the wifi dialog; 3 and 5 show the
     * mobile-data dialog; 6 shows the server-busy dialog. Each dialog shows its code in the title
     * and exits on its button.
     */
    static Handler handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        super.handleMessage(msg);
        if (msg.what == 1) {
			haChat.new startsession().start();
		}
        if (msg.what == 0 ||msg.what==2 || msg.what==4 ) {
          new AlertDialog.Builder(haChat).setTitle("wifi网络连接温馨提示"+msg.what).setCancelable(false).setMessage("这里有Wifi，但是可能是Wifi的二级登录密码不对或未设定，或wifi信号较弱，或由于服务器有点忙，无法及时连接到哈亲服务器，请检查后重试或靠近无线路由器后再试！").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              System.exit(0);
            }
          }).show();
        }
        if (msg.what==3 || msg.what==5){
          new AlertDialog.Builder(haChat).setTitle("运营商的数据连接温馨提示"+msg.what).setCancelable(false).setMessage("运营商的数据网络信号不强，暂时无法及时连接到哈亲服务器，请检查后重试或换个地方再试！").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              System.exit(0);
            }
          }).show();
        }
        if (msg.what==6){
            new AlertDialog.Builder(haChat).setTitle("wifi网络连接温馨提示"+msg.what).setCancelable(false).setMessage("由于服务器有点忙，无法及时连接到哈亲服务器，请检查后重试或换个地方再试！").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  System.exit(0);
                }
              }).show();
          }
      }
    };
    

    
    /**
     * GETs httpurl. A 200 reply sets flag to 1 and splits the body on spaces, a non-200 reply sets
     * 0, and any exception sets -1. The first token is an update path unless it is "f".
     */
    class VersionTask extends AsyncTask<Object,Integer,Void> {
        
        protected void onPreExecute(){
        }
        
        @Override
        protected Void doInBackground(Object... params) {
			HttpGet httpRequest = null;
			httpRequest = new HttpGet(httpurl);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					String[] sbf1 = strResult.split(" ");
					flag=1;
					// The update path is considered only on wifi.
					if (httpurl.indexOf("_ver")>-1 && !sbf1[0].equals("f")&& net_type==1) {//版本升级相关值的操作
						File fl = new File(MyStaticVar.SDCARDPATH+"/Honey.apk");
						Calendar cal = Calendar.getInstance();
						long time = fl.lastModified();
						cal.setTimeInMillis(time);
						Date date1 = new Date(System.currentTimeMillis());
						//检查安装文件最后修改日期是否在这个月
						if(!fl.exists() || (fl.exists() && Math.abs(cal.getTime().getMonth() - date1.getMonth()) > 0)) {
							// ij is 0 to 9, and 0, 3, 6 and 9 pass, so the update path is recorded
							// on 4 runs in 10.
							int ij = (int) (Math.random()*10);
							if (ij%3 == 0) {
								MyStaticVar.appPath = sbf1[0];
								// The file name keeps its leading slash: "a/b.apk" gives "/b.apk".
								MyStaticVar.appFilename = MyStaticVar.appPath.substring(MyStaticVar.appPath.lastIndexOf("/"));
							}
						}
					}
				} else flag=0; 
            } catch (ClientProtocolException e) { flag=-1;
            } catch (ParseException e) { flag=-1;
            } catch (IOException e) { flag=-1;
            } catch (Exception e) { flag=-1;
            }
			return null;
		}
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
        
        @Override
        protected void onPostExecute(Void result) {
        }
    }
    
    class LoadWebfileThread extends Thread {
		public LoadWebfileThread() {
		}
		
		public void run() {
			Looper.prepare();
			// Poll limit in seconds: 10 on wifi, 11 otherwise, plus 1 below Ice Cream Sandwich, so
			// mobile on an older device waits up to 12 s.
			int ii = 0;
			int mi = 10;
			if (net_type>1) mi = 11;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) mi=mi+1;
			while (flag==-1 && ii < mi) {
				wait_miliseconds(1000);
				ii++;
			}
			// On timeout, toggles marker files: if "1" is absent it creates it and deletes "2",
			// else it deletes "1" and creates "2", so repeated timeouts alternate between the two.
			// It then sends 2 on wifi or 3 otherwise.
			if (flag==-1) {
				File fl = new File(MyStaticVar.SDCARDPATH +"/1");
				if (!fl.exists()) {
					try {
						fl.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					fl = new File(MyStaticVar.SDCARDPATH +"/2");
					if (fl.exists()) fl.delete();
				} else {
					fl.delete();
					fl = new File(MyStaticVar.SDCARDPATH +"/2");
					try {
						fl.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				//服务器忙，网络超时
				if (net_type==1) handler.sendEmptyMessage(2);
				else handler.sendEmptyMessage(3);
			}
			if (flag==0) handler.sendEmptyMessage(6);//服务器有点忙
			// Three fetches run in order. Each takes a single read of up to 2048 bytes, so a
			// longer body is cut off.
			if (flag==1) {
				
				InputStream in = null;
				HttpURLConnection conn = null;
				String strstr2 ="";
				try {
					byte[] buf= new byte[2048];
					// Fills strstr2 with the trimmed reply, which becomes the path of the third
					// fetch. On failure it sends 4 or 5 but still goes on to the next fetches.
					URL url = new URL(("http://www.honeyapp.example/advertisements/"+strstr1));
					conn = (HttpURLConnection) url.openConnection();
				    in = conn.getInputStream();
				    conn.connect();
				    if (conn.getResponseCode() >= 400) {
						Log.i("timeout", "连接超时");
					} else if (in != null) {
			    		int numRead = in.read(buf);
				    	if (numRead < 0) throw new IOException("空文件");
				    	strstr2 = new String(buf, 0, numRead);
				    	strstr2 = strstr2.trim();
				    }
				    
				    conn.disconnect();
				    in.close();
				} catch (IOException e) {
					e.printStackTrace();
					if (net_type==1) handler.sendEmptyMessage(4);
					else handler.sendEmptyMessage(5);
				}
				
				try {
					byte[] buf= new byte[2048];
					URL url = new URL(("http://www.honeyapp.example/advertisements/B7AE5B0D790891D510BA79BE1/emotions"));
					conn = (HttpURLConnection) url.openConnection();
				    in = conn.getInputStream();
				    conn.connect();
				    if (conn.getResponseCode() >= 400) {
						Log.i("timeout", "连接超时");
					} else if (in != null) {
			    		int numRead = in.read(buf);
				    	if (numRead < 0) throw new IOException("空文件");
				    	String s = new String(buf, 0, numRead);
				    	// Expects at least four space-separated tokens, stored as emo1 to emo4.
				    	String[] Emo = s.split(" ");
				    	MyStaticVar.emo1 = Emo[0];
				    	MyStaticVar.emo2 = Emo[1];
				    	MyStaticVar.emo3 = Emo[2];
				    	MyStaticVar.emo4 = Emo[3];
				    }
				    conn.disconnect();
				    in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				try {
					byte[] buf= new byte[2048];
					URL url = new URL(("http://www.honeyapp.example/advertisements/"+strstr2));
					conn = (HttpURLConnection) url.openConnection();
				    in = conn.getInputStream();
				    conn.connect();
				    if (conn.getResponseCode() >= 400) {
						Log.i("timeout", "连接超时");
					} else if (in != null) {
			    		int numRead = in.read(buf);
				    	if (numRead < 0) throw new IOException("空文件");
				    	String s = new String(buf, 0, numRead);
				    	// Expects tokens in pairs: 0/1 is the test address and port, and 2/3 and
				    	// 4/5 are two live pairs, one primary and one secondary.
				    	String[] IPs = s.split(" ");
				    	if (MyStaticVar.isTest==1) {
				    		MyStaticVar.IP = IPs[0];
				    		MyStaticVar.PORT = Integer.parseInt(IPs[1]);
						} else {
							if (net_type==1) {
								// On wifi, an integer latitude of 20 to 33 or an unknown position
								// (0,0) makes 2/3 primary; a latitude of 39 makes 4/5 primary.
								if((latitute>19&&latitute<34)||(longitute==0&&latitute==0) ) {
									MyStaticVar.IP = IPs[2];
							    	MyStaticVar.PORT = Integer.parseInt(IPs[3]);
							    	MyStaticVar.IP2 = IPs[4];
							    	MyStaticVar.PORT2 = Integer.parseInt(IPs[5]);
								}else {
									MyStaticVar.IP = IPs[4];
							    	MyStaticVar.PORT = Integer.parseInt(IPs[5]);
									MyStaticVar.IP2 = IPs[2];
									MyStaticVar.PORT2 = Integer.parseInt(IPs[3]);						    	
								}
							}else {//移动联通
								// Compares by reference; this matches because getPhoneID assigns
								// these same string literals, which Java interns. The first label
								// and unknown operators make 2/3 primary, and the other two labels
								// make 4/5 primary.
								if (MyStaticVar.myOperator=="中国电信") {	
									MyStaticVar.IP = IPs[2];
							    	MyStaticVar.PORT = Integer.parseInt(IPs[3]);
							    	MyStaticVar.IP2 = IPs[4];
							    	MyStaticVar.PORT2 = Integer.parseInt(IPs[5]);
								}
								else if (MyStaticVar.myOperator=="中国移动") {
									MyStaticVar.IP = IPs[4];
									MyStaticVar.PORT = Integer.parseInt(IPs[5]);
									MyStaticVar.IP2 = IPs[2];
									MyStaticVar.PORT2 = Integer.parseInt(IPs[3]);
								}
								else if (MyStaticVar.myOperator=="中国联通") {
									MyStaticVar.IP = IPs[4];
									MyStaticVar.PORT = Integer.parseInt(IPs[5]);
									MyStaticVar.IP2 = IPs[2];
									MyStaticVar.PORT2 = Integer.parseInt(IPs[3]);							
								} else {
									MyStaticVar.IP = IPs[2];
									MyStaticVar.PORT = Integer.parseInt(IPs[3]);
								    MyStaticVar.IP2 = IPs[4];
						    		MyStaticVar.PORT2 = Integer.parseInt(IPs[5]);
								}
							}
						}
				    	// Sent only after the third reply is parsed, so the session starts only
				    	// when server addresses are set.
				    	handler.sendEmptyMessage(1);
				    }
				    conn.disconnect();
				    in.close();
				} catch (IOException e) {
					e.printStackTrace();
					if (net_type==1) handler.sendEmptyMessage(4);
					else handler.sendEmptyMessage(5);
				}
			}
		}
    }
    
    class startsession extends Thread {
		public startsession() {
		}

		public void run() {
			// Clears pending messages before leaving, so no dialog appears over LoginActivity.
			handler.removeCallbacksAndMessages(null);
			Intent intent = new Intent(haChat, LoginActivity.class);
			haChat.startActivity(intent);
			haChat.finish();
			finish();
		}
    }

    // 忙等待指定的毫秒数
    private void wait_miliseconds(int millis) {
		// Spins on the clock instead of sleeping, toggling kk, and keeps the loader thread busy
		// for millis milliseconds.
		long time1 = System.currentTimeMillis();
		long kk = 1;
		while(System.currentTimeMillis()-time1<=millis) {
			if(kk==1)kk=0;else kk=1;
		}
	}
    
}
