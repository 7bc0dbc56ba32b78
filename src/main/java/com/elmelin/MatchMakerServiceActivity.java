/*
 * Shows a one-to-one matchmaking service contract, asks the server whether the current user
 * already has one with the given match, and submits a signing request when the agree button is
 * pressed. onCreate builds the query URL and starts matchTask. The task runs a blocking HTTP GET
 * off the main thread, reads the first space-separated token of the reply and reports the result
 * as a message code to a static Handler, which updates the views and progress dialog. Views,
 * dialog and instance live in static fields so that this static Handler can reach them.
 * DownloadThread is a separate worker that fetches netUrl into upload_file, coordinated through
 * the shared MyStaticVar.download_webfile flag.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 一对一红娘服务的签约界面：查询签约状态，显示合同并提交签约。
 */
@SuppressLint("NewApi")
public class MatchMakerServiceActivity extends Activity {
	private static String id =""; 
	private static String match_id =""; 
	/**
	 * Set in onCreate and used as the Toast context by the static handler.
	 */
	private static MatchMakerServiceActivity instance = null;	
	/**
	 * Shared with matchTask, which reads it when doInBackground runs, so whichever URL was
	 * assigned last decides both the request and how the reply is parsed.
	 */
	private String httpurl;
	private static ProgressDialog pd;
	private RelativeLayout ln1;
	private RelativeLayout ln2;
	private RelativeLayout ln3;
	private RelativeLayout ln4;
	private static TextView TVcontract0;
	private static TextView TVcontract1;
	private static RelativeLayout rl1;
	private static Button btn1;
	private static ImageButton muenbutton;
	/**
	 * Days remaining as sent by the server. It is written on the background thread before message
	 * 7 is sent and read by the handler when message 7 is handled.
	 */
	private static String left =""; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matchmaker);
		TVcontract0= findViewById(R.id.contracttitle);
		TVcontract1= findViewById(R.id.contractcont);
		rl1= findViewById(R.id.llt_37);
		btn1= findViewById(R.id.btnagreetojoin);
		id = MyStaticSession.myUser.getId();
		match_id = this.getIntent().getStringExtra("match_id");//传递过来的用户
		instance = this;
		TVcontract0.setText("哈•亲一对一红娘服务的合作协议");
		TVcontract1.setText("甲方：用户\n乙方：示例科技集团\n            联系电话：000-00000000\n\n"
		+"    甲乙双方经过友好协商，就甲方购买乙方的一对一红娘服务达成以下合同条款：\n"
		+"    1、乙方拥有“哈亲相亲”（简称：哈•亲）安卓手机相亲软件及示例社交网站（含：相亲功能）www.social.example的100%的版权。\n"
		+"    2、甲方为了尽快找到自己的理想伴侣，经过慎重考虑，决定购买乙方的加盟红娘的一对一红娘服务，成为乙方的相亲客户。\n"
		+"    3、甲乙双方商定：一对一红娘服务的服务期限是三个月，甲方付给乙方一对一红娘服务费：人民币贰仟肆佰元整（￥2400元），付款方式为一次性，自乙方收到甲方的服务费之日起，本协议开始生效，甲方应通过网银完成支付。\n"
		+"    4、乙方承诺会安排甲方所指定的红娘，在三个月内为甲方筛选50名符合甲方征婚条件的异性嘉宾供甲方挑选，并在这50名候选人中，安排10人同甲方见面约会。\n"
		+"    5、乙方的红娘将尽最大能力提供让甲方满意的红娘服务，为甲方牵线搭桥，但是由于受到甲方条件的制约，不作100%成功的承诺。\n"
		+"    6、三个月期满后，甲方若需要继续服务，则重新签约缴费。\n"
		+"    7、通过乙方的手机app的电子签约具有法律效力。\n"
		+"    8、未尽事宜，双方通过友好协商解决，若协商不成，可以通过乙方所在地的人民法院起诉。\n"
		);	
		btn1.setText("同意签约");
		rl1.setVisibility(View.VISIBLE);
		muenbutton= findViewById(R.id.addfriend3);
		muenbutton.setVisibility(View.GONE);
		ln1= findViewById(R.id.ln1);
		ln2= findViewById(R.id.ln2);
		ln3= findViewById(R.id.ln3);
		ln4= findViewById(R.id.ln4);	

		// Appends a timestamped tag to the shared operation log; at 14:05:09 it adds
		// "MatchMakerService_14-05-09_".
		SimpleDateFormat DFormat =new SimpleDateFormat("HH-mm-ss",Locale.CHINESE);
		Date now = new Date() ;	
		MyStaticVar.MyOperation +="MatchMakerService_"+DFormat.format(now)+"_";
		pd = new ProgressDialog(instance);
		pd.setMessage("请稍候...");
		pd.show();	
		// Marks shared I/O as active until message 3 clears it after the task ends.
		MyStaticVar.inputting_outputting = true;	
		//url链接+用户id,这里，即是自己的id。
        httpurl="http://"+MyStaticVar.IP+"/js/ha_matchmakerservicequery.php?U="+id+"&M="+match_id;
        matchTask task0 =new matchTask();
        // Below that version string the task uses plain execute(); otherwise it is sent to the
        // thread pool executor so it runs in parallel with other tasks.
        if(Build.VERSION.RELEASE.compareTo("3.0.0")<0) {
            task0.execute();        	
        }
        else{
        	task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
        }        

        btn1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Hides rl1 and opens a new dialog before the request; message 0, 1 or 3 dismisses
				// the dialog again.
				rl1.setVisibility(View.GONE);
				pd = new ProgressDialog(instance);
				pd.setMessage("请稍候...");
				pd.show();
				// The signing request is sent only when busName is "MM". Otherwise the dialog
				// stays open, because no task runs to dismiss it.
				if(MyStaticVar.busName.equals("MM")) {
					MyStaticVar.inputting_outputting = true;	
					//url链接+用户id,这里，即是自己的id。+对方的id
					httpurl="http://"+MyStaticVar.IP+"/js/ha_matchmakerservice.php?U="+id+"&M="+match_id;
							  	        
									  	        matchTask task0 =new matchTask();
									  	        if(Build.VERSION.RELEASE.compareTo("3.0.0")<0) {
									  	            task0.execute();        	
									  	        }
									  	        else{
									  	        	task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
									  	        }
				}
			}
		});
        // The button stays hidden until message 8 reports that no contract exists, or until
        // hideLayout finds a contract title.
        btn1.setVisibility(View.GONE);
		// Toggles between the two layouts based on ln1's visibility at this moment.
		if(ln1.getVisibility() ==View.GONE) {
			showLayout();
		}
		else{
			hideLayout();
		}		
	}
	
	private void hideLayout() {
		ln1.setVisibility(View.GONE);
		ln2.setVisibility(View.GONE);
		ln3.setVisibility(View.GONE);
		ln4.setVisibility(View.GONE);
		rl1.setVisibility(View.VISIBLE);
		// Shows the button only while a contract title is set; showLayout clears that title, so
		// after it the button stays hidden.
		if(!TVcontract0.getText().equals("")) {
			btn1.setVisibility(View.VISIBLE);					
		}
		else{
			btn1.setVisibility(View.GONE);			
		}		
	}
	
	private void showLayout() {
		ln1.setVisibility(View.VISIBLE);
		ln2.setVisibility(View.VISIBLE);
		ln3.setVisibility(View.VISIBLE);
		ln4.setVisibility(View.VISIBLE);
		rl1.setVisibility(View.GONE);		
		btn1.setVisibility(View.GONE);	
		// Clearing the title makes the next hideLayout hide btn1.
		TVcontract0.setText("");
		TVcontract1.setText("");			
	}

	
	class matchTask extends AsyncTask<Object,Integer,Void>{

		@Override
		protected Void doInBackground(Object... params) {
            HttpGet httpRequest = new HttpGet(httpurl);   
            try   {
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse httpResponse = httpclient.execute(httpRequest); 
                // Non-200 replies and exceptions send no result message, but onPostExecute still
                // sends 3, which closes the dialog.
                if(httpResponse.getStatusLine().getStatusCode() == 200)
                {
                    //返回字串
        			String str = EntityUtils.toString(httpResponse.getEntity()); 
        			// Only the first space-separated token decides the outcome.
        			String [] ss = str.split(" ");
        			// The query URL is checked first because "_matchmakerservice" is also a
        			// substring of "ha_matchmakerservicequery.php"; reversing the checks would
        			// treat query replies as signing replies.
        			if(httpurl.indexOf("_matchmakerservicequery")>-1) {
        				if(ss[0].equals("f")) {//没签过约
        					//控制按钮view
        					handler.sendEmptyMessage(8);
        				}
        				else{//已经签约过
        					// Any token other than "f" is taken as the number of days left, e.g.
        					// "45 ..." shows "还剩下 45天".
        					left = ss[0];
        					handler.sendEmptyMessage(7);
        				}
        			}
        			else if(httpurl.indexOf("_matchmakerservice")>-1) {
        				// Only "s" or "f" produce a message. Any other token leaves the result to
        				// message 3 alone.
        				if(ss[0].equals("s")) {//签约成功
        					handler.sendEmptyMessage(0);
        				}
        				else if(ss[0].equals("f")){//没法签约
        					handler.sendEmptyMessage(1);
        				}
        			}        			
                }                    
            } catch (ClientProtocolException e) {
            } catch (ParseException | IOException e) {
            }   
            return null;
		}

		@Override
        protected void onPreExecute() {            
			// Both this message and the result messages go to the same handler queue. A result
			// sent from doInBackground is queued before onPostExecute sends 3, so the handler sees
			// the result first.
			handler.sendEmptyMessage(2);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        	
        }

        @Override
        protected void onPostExecute(Void result) {
			handler.sendEmptyMessage(3);
        }		
		
	}	
	

	  /**
	   * Message codes: 0 signed, 1 signing refused, 2 task started, 3 task finished, 4 apk ready,
	   * 7 contract still valid, 8 no contract yet.
	   */
	  private static Handler handler=new Handler() 
	  {
	      public void handleMessage(Message msg)
	      {
	         super.handleMessage(msg);
	         if(msg.what ==0) {//签约成功
	        	 pd.dismiss();
				 String bankInfo="户名：示例科技集团\n银行：中国农业银行示例支行营业部\n"
						 +"账号：00000000000000000\n\n(转账时，请在用途栏注明：您的相亲账号)";

				   // After a successful signing the contract text is replaced by the payment
				   // instructions.
				   TVcontract0.setText("请通过网银支付哈亲一对一红娘\n"
				  		   +"服务费2400元\n"
						   +bankInfo
						   );
				   TVcontract1.setText("谢谢您签约哈•亲一对一红娘服务！请在3日内支付红娘服务费。");
				   rl1.setVisibility(View.GONE);
	         }
	         else if(msg.what ==1) {//签约不成功
	        	 pd.dismiss();
	        	 Toast.makeText(MatchMakerServiceActivity.instance, "抱歉，申请哈•亲红娘服务不成功！", Toast.LENGTH_LONG).show();
	         }
	         else if(msg.what ==2) {
	        	 // Sets the shared I/O flags while a request is running; message 3 resets both.
	        	 MyStaticVar.inputting_outputting = true;	
	        	 MyStaticVar.totalGif = 71;
	         }
	         else if(msg.what ==3) {
	        	 pd.dismiss();
	        	 MyStaticVar.inputting_outputting = false;
	        	 MyStaticVar.totalGif = 0;
	         }
	         else if(msg.what ==4) {
	        	 pd.dismiss();
	         	Toast.makeText(MatchMakerServiceActivity.instance, "网银版honeyAB.apk已经下载完毕，存放在honey目录下，由于程序包的签名不同，请卸载现有哈亲相亲app，再安装网银版完成30元以上的支付！", Toast.LENGTH_LONG).show();
	         	Toast.makeText(MatchMakerServiceActivity.instance, "网银版honeyAB.apk已经下载完毕，存放在honey目录下，由于程序包的签名不同，请卸载现有哈亲相亲app，再安装网银版完成30元以上的支付！", Toast.LENGTH_LONG).show();
	         }
	         else if(msg.what ==7) {//签约过,且在三个月期限内
	        	 pd.dismiss();
	        	 rl1.setVisibility(View.GONE);
	        	TVcontract1.setText("您的一对一红娘服务合同还在有效期内,还剩下 "+left+"天。");
	         }
	         else if(msg.what ==8) {//没签过 
	        	 pd.dismiss();
	        	 rl1.setVisibility(View.VISIBLE);
	        	 btn1.setVisibility(View.VISIBLE);
	         }
	      }
	  };		
	  
		class DownloadThread extends Thread {
		    public void run() {
		    	File filename = null;	
		    	// Polls every 10 ms until no other user holds the download flag, then claims it by
		    	// setting it to false.
		    	while(!MyStaticVar.download_webfile) {
		    		MyStaticVar.wait_miliseconds(10);
		    	}
		        if(MyStaticVar.download_webfile ) {
				        	MyStaticVar.download_webfile = false;
				            // An existing file is not downloaded again, but an .apk name still
				            // triggers message 4.
				            filename = new File(upload_file);
					        if(!filename.exists()) {
					    	try {
								URL url = new URL(netUrl);
								HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					    	    InputStream in = conn.getInputStream();
					    	    FileOutputStream fos = new FileOutputStream(filename);
					    	    // Copies the stream in reads of up to 256 KB until read returns
					    	    // zero or less.
					    	    byte[] buf = new byte[256*1024];
					    	    int numRead = 0;
					    	    conn.connect();
					    	    int count = 0;
					    	    if(conn.getResponseCode() >= 400){
					    	    }
					    	    else{
					    	       while(count <=100 && in !=null) {
					    	          numRead = in.read(buf);
					    	          if(numRead <= 0) {
					    	              break;
					    	          }
					    	          fos.write(buf, 0, numRead);
					    	       }                   
					    	    }

					    	    conn.disconnect();
					    	    fos.close();
					    	    in.close();
					    	    // Only file names containing ".apk" notify the handler.
					    	    if(upload_file.indexOf(".apk")>-1){
					    	    	handler.sendEmptyMessage( 4); 
					    	    }
					    	    
							} catch (IOException e) {
								e.printStackTrace();
							}           		
					     }
					     else{
					    	 if(upload_file.indexOf(".apk")>-1){
					    		 handler.sendEmptyMessage( 4);   
					    	 }
					     }
					     // Set after the try/catch, so the flag is released whether or not the
					     // download threw.
					     MyStaticVar.download_webfile = true;
		        }       
		    }
		  }
		  
		  private static String upload_file;
		  private static String netUrl;
		  
		 
		 
}
