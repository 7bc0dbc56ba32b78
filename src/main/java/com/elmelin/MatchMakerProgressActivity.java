/*
 * Fetches and shows the one-to-one matchmaking service progress and review list between the
 * signed-in user and another user. onCreate reads both users from the session and intent, picks
 * the query order by user type, shows a wait dialog and starts matchTask. The task downloads the
 * reply off the UI thread, formats it into the static str1 and posts numeric codes to the static
 * handler. The handler fills the TextViews, closes the dialog and toggles the MyStaticVar busy
 * flags, so onCreate must set every static field before the task runs.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class MatchMakerProgressActivity extends Activity {

	private static String id="";
	private static String user_id="";
	private static String user_name="";
	private static String user_nickname="";
	private String httpurl;
	private static TextView TVcontract0,com_2;
	private static ProgressDialog pd=null;	
	private static MatchMakerProgressActivity instance=null;
	private static String str1="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matchmakerquery);
		TVcontract0 = (TextView) findViewById(R.id.contracttitle);
		com_2 = (TextView) findViewById(R.id.comment);
		Intent intent = getIntent();  
	    id = MyStaticSession.myUser.getId();	    	    
	    user_id = intent.getStringExtra("user_id");
	    user_name = intent.getStringExtra("user_name");
	    user_nickname = intent.getStringExtra("user_nickname");
	    instance = this; 	    
	    TVcontract0.setText("哈•亲一对一红娘服务进展和点评列表");
	    pd = new ProgressDialog(instance);
		pd.setMessage("请稍候...");
		pd.show();

	    // User types "3" and "4" put the session user in M and the other user in U; every other
	    // type swaps them, so both sides query the same pair.
	    if ( MyStaticSession.myUser.getusertype().equals("3")|| MyStaticSession.myUser.getusertype().equals("4") ) {
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_matchservicecommquery.php?M="+id+"&U="+user_id;
	    } else {
	    	httpurl="http://"+MyStaticVar.IP+"/js/ha_matchservicecommquery.php?M="+user_id+"&U="+id;
	    }

	    matchTask task1 = new matchTask();
	    // The release string is compared as text: below "3.0.0" uses plain execute, otherwise the
	    // task runs on the thread pool executor.
	    if( android.os.Build.VERSION.RELEASE.compareTo("3.0.0") < 0 ) {
	    	task1.execute();
	    } else {
	    	task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    }
	}


	class matchTask extends AsyncTask<Object, Integer, Void>{
		@Override
		protected void onPreExecute(){
			// Code 2 only raises the busy flags and leaves the wait dialog showing.
			handler.sendEmptyMessage(2);
		}
		@Override
		protected Void doInBackground(Object...  params){
			HttpGet httpRequest = new HttpGet(httpurl);    			
			try { 	
				HttpClient queryClient = new DefaultHttpClient();					
				HttpResponse httpResponse =queryClient.execute(httpRequest); 
			        		
			    if(httpResponse.getStatusLine().getStatusCode()==200){ 		        		
		        	String strResult = EntityUtils.toString(httpResponse.getEntity());  
		        	// Fields are split on "<>", and a first field of "f" sends code 1 instead of a
		        	// list.
		        	String[] sbf1 = strResult.split("<>");
		        	if (httpurl.indexOf("_matchservicecommquery") >-1) {
		        		if (!sbf1[0].equals("f")) {
		        			int s;
		        			int h=0;//是否有合同数
		        			double ss=0;
		        			str1="";
		        			// records come in groups of three: date/name, score (6 marks the contract row), comment/remaining days
		        			for(int k = 0 ; k+2<sbf1.length;k+=3){        		        				
			        			// For example, the fields "d", "4" and "good" append "d ★★★★", a
			        			// newline, "good" and a newline, and add 4 to ss.
			        			s = Integer.parseInt(sbf1[k+1]);
			        			if (s != 6) {
			        				str1 += sbf1[k+0]+" ";
			        				ss += s;
			        				for(int j=0; j<s; j++) {
			        					str1 += "★";
			        				}
			        				str1 = str1+"\n"+sbf1[k+2]+"\n";
			        			}else{
			        				str1 += "合同起始日："+sbf1[k+0];
			        				// A non-negative third field is printed as the days left, and
			        				// a negative one as expired.
			        				if (Integer.parseInt(sbf1[k+2])>=0) {
			        					str1 += "\n合同期限：三个月，还剩下："+sbf1[k+2]+"天\n\n";
			        				}else{
			        					str1 += "\n合同期限：三个月，已经过期！\n\n";
			        				}
			        				h = 1;
			        			}
		        			}
		        			if (MyStaticSession.myUser.getusertype().equals("3") || MyStaticSession.myUser.getusertype().equals("4")) {
		        				// The review count is the field count minus the contract row's
		        				// three fields, divided by three: with 9 fields, one contract row
		        				// and ss of 7, that is 7/2, rounded to 4 stars.
		        				str1 ="客户："+user_name+"("+user_nickname+") "+" 平均点评："+Math.round(ss/((sbf1.length-h*3)/3))+"星\n\n"+str1;
		        			}else{
		        				str1 ="红娘："+user_name+"("+user_nickname+") "+" 我的点评："+Math.round(ss/((sbf1.length-h*3)/3))+"星\n\n"+str1;
		        			}        				        			
		        			handler.sendEmptyMessage(0);
		        			return null;
		        		}else{
		        			handler.sendEmptyMessage(1);
		        			return null;
		        		}
		        	}
			    }
			} catch (ClientProtocolException e) {
			} catch (ParseException e) {
			} catch (NumberFormatException e) {
			} catch (IOException e) {
			}       	
			return null;       	
		}

		@Override
		protected void onProgressUpdate(Integer... values) {	    	

		}

		@Override
		protected void onPostExecute(Void result) {
			// Sent after every outcome, so the busy flags are always cleared.
			handler.sendEmptyMessage(3);
		}
	}
	
    private static Handler handler = new Handler() {             
	        public void handleMessage(Message msg) {   
	             super.handleMessage(msg);   
	             // Every code except 2 closes the dialog, so a result code and the later code 3
	             // both dismiss it.
	             if (msg.what!=2) pd.dismiss();
	             if (msg.what==0) {
	            	 com_2.setText(str1);
	             }else if (msg.what==1) {
	            	 TVcontract0.setText("抱歉，查询红娘服务进展和点评不成功或暂时没有内容！请重试。");
	             }else if (msg.what==2) {
	            	 MyStaticVar.inputting_outputting=true;MyStaticVar.totalGif=71;
	             }else if (msg.what==3) {
	            	 MyStaticVar.inputting_outputting=false;MyStaticVar.totalGif=0;
	             }
        }   
   }; 
}
