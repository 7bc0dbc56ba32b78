/*
 * Handles callbacks from the mm.purchasesdk purchase flow for MemberActivity and reports outcomes
 * as messages on iapHandler. On a successful bill it builds a registration request, runs
 * upgradeTask in the background, busy-waits two seconds, then picks a text by the shared success
 * flag. While the task runs, the static handler stops GIF animations by setting
 * MyStaticVar.inputting_outputting and totalGif, which GifZoomActivity.showGif reads, and restores
 * them when the task ends. Each finish callback ends by dismissing MemberActivity's progress
 * dialog.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class IAPListener implements OnPurchaseListener {
	private IAPHandler iapHandler;	
	/**
	 * A no-argument Handler binds to the Looper of the thread that first loads this class. Message
	 * 3 makes running frame loops exit and blocks new ones by reaching the totalGif cap; message 4
	 * clears both so later showGif calls animate again.
	 */
	private static Handler handler = new Handler() { //后台登记期间停止gif动画，结束后恢复
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
			        MyStaticVar.inputting_outputting=true;  
			        MyStaticVar.totalGif=71;
					break;

				case 4: 
						MyStaticVar.inputting_outputting=false;
						MyStaticVar.totalGif=0;
					break;
					

			}
		
		}
	};
	public IAPListener(Context context,IAPHandler iapHandler){
		super();
		// The cast throws ClassCastException unless the context passed is a MemberActivity.
		this.context =(MemberActivity) context;
		this.iapHandler=iapHandler;
	}
	private final String TAG = "IAPListener";
	private MemberActivity context;	
	/**
	 * Field initializers run before the constructor body even though they appear after it, so they
	 * never overwrite what the constructor sets.
	 */
	private String httpurl="";
	private boolean success=false;
	
	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		Message message = iapHandler.obtainMessage(10001);
		//状态码为102 或 104时 订购成功
		if (code == 102 || code == 104) {
			 httpurl= "http://"+MyStaticVar.IP+"/js/ha_upgrd.php?U="+MyStaticSession.myUser.getId()+
			            "&G="+MemberActivity.G+"&P=1";	
			 // success is reset before each task so a true left from an earlier purchase cannot
			 // select the upgrade text.
			 success=false;
			 upgradeTask task1;
			 task1 = new upgradeTask();
		      // From Honeycomb on, execute runs tasks one at a time on a shared serial executor,
		      // so the thread pool is named to let this request start without queuing behind other
		      // tasks.
		      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)    task1.execute();
	            else   task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	          
			  // The callback's thread stays busy for about 2000 ms; success is read right after,
			  // so a request that has not finished by then leaves the fallback text.
			  wait_miliseconds(2000);
	          if (success)
	                message.obj="恭喜您，会员等级升级成功 ！ "+MemberActivity.G+"级，你可获得提成  0."+MemberActivity.G+"元。";	          
			 else message.obj="恭喜您，会员费在服务器后台登记啦。";
			 
		      message.sendToTarget();
		      // 可以在data中获得以下数据
			if (null != arg1) {
				// Each optional field in the SDK's map is appended only when present and not blank
				// after trimming.
				String leftday = (String) arg1.get("LeftDay");
				if ((null != leftday) && 0 != leftday.trim().length()) {
					result += ("," + "剩余时间 ： " + leftday);
				}

				String orderID = (String) arg1.get("OrderId");
				if ((null != orderID) && 0 != orderID.trim().length()) {
					result += ("," + "OrderID ： " + orderID);
				}

				String paycode = (String) arg1.get("Paycode");
				if ((null != paycode) && 0 != paycode.trim().length()) {
					result += (",Paycode:" + paycode);
				}

				String tradeID = (String) arg1.get("TradeID");
				if ((null != tradeID) && 0 != tradeID.trim().length()) {
					result += (",tradeID:" + tradeID);
				}

				String ordertype = (String) arg1.get("OrderType");
				if ((null != tradeID) && 0 != tradeID.trim().length()) {
					result += (",ORDERTYPE:" + ordertype);
				}
			}
		} else {
			// Any other code is turned into a reason text by the SDK and sent under the same
			// message id.
			String reason = Purchase.getReason(code);
			message.obj="订购失败原因："+ reason;	
			 message.sendToTarget();
		}
		context.dismissProgressDialog();
		}
    
	
		/**
		 * Loops reading the clock until more than sec milliseconds have passed, keeping the thread
		 * busy instead of sleeping.
		 */
		private void wait_miliseconds(int sec){	      
		        long time1=System.currentTimeMillis();
		  	    long kk = 1;
		  	
		  	  while ((System.currentTimeMillis() - time1) <= sec)    // 等待xx毫秒
		         {
		             if (kk == 1) {
		             	kk = 0;
		               }        
		             else kk = 1;		         	
		         }
		}
	class upgradeTask extends AsyncTask<Object, Integer, Void> {
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before the request starts, pausing animations for
			// its whole duration.
			handler.sendEmptyMessage(3);
		} 
		
		@Override
	   	protected Void doInBackground(Object... arg0) {
			HttpGet httpRequest = new HttpGet(httpurl);
			try {
				HttpClient httpclient = new DefaultHttpClient();
		          // 取得HttpResponse
				HttpResponse httpResponse = httpclient.execute(httpRequest);
		         // 若状态码为200 ok
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出响应字符串
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					// success becomes true only for HTTP 200, a URL containing "upgrd" and a body
					// that is exactly "s"; any network or parse error is caught and leaves it
					// false.
					if (httpurl.indexOf("upgrd")>-1) 	
  						 if (strResult.equals("s")) {
						    success=true;			     
						    }
				}								
			} catch (ClientProtocolException e) {
			}   catch (ParseException e) {			
			   }   catch (IOException e) {
			    }	
						
		    return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Void result) {	
			try {
				// onPostExecute runs whether or not the request succeeded, so animations always
				// resume once the task ends.
				handler.sendEmptyMessage(4);
				
			} catch (Exception e) {

			}

		}
	
 }

	@Override
	public void onInitFinish(int code) {
		// The reason text for the init code travels as the message object under id 10000, separate
		// from the 10001 id used for billing.
		Message message = iapHandler.obtainMessage(10000);	
		String result = "" + Purchase.getReason(code);
		 message.obj=result;
		 message.sendToTarget();

	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		String result = "查询成功,该商品已购买";

		// Only code 101 counts as already purchased, and arg1 is read only in that case.
		if (code != 101) {
			String reason = Purchase.getReason(code);
			result = "查询结果：" + reason;
		} else {
			// 可以在data中获得以下数据
			String leftday = (String) arg1.get("LeftDay");
			if ((null != leftday) && 0 != leftday.trim().length()) {
				result += ("," + "剩余时间 ： " + leftday);
			}

			String orderID = (String) arg1.get("OrderId");
			if ((null != orderID) && 0 != orderID.trim().length()) {
				result += ("," + "OrderID ： " + orderID);
			}

			String paycode = (String) arg1.get("Paycode");
			if ((null != paycode) && 0 != paycode.trim().length()) {
				result += ("," + "Paycode:" + paycode);
			}
		}
		
		context.dismissProgressDialog();
	}

	@Override
	public void onUnsubscribeFinish(int code) {		
		context.dismissProgressDialog();
	}
}
