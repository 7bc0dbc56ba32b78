/*
 * Shows and records date arrangements for one guest in a one-to-one matchmaking service, using
 * HTTP GET requests to PHP scripts on MyStaticVar.IP. The "show" intent extra picks the mode. An
 * empty value gives an editable view with a comment box, an outcome spinner and record navigation
 * buttons; any other value gives a read-only list that is loaded once in onCreate. Each button
 * handler sets httpurl and starts a matchTask, which fetches the reply off the main thread, splits
 * it on "<>" and posts message codes to handler1, and handler1 updates the static views.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Views and state are held in static fields so that the static handler1 can reach them, and
 * instance gives that handler a Context for its toasts.
 */
@SuppressLint("NewApi") public class MatchMakerDatingActivity extends Activity {
	
	/**
	 * Serial of the record last loaded from the _get script (field 0 of its reply); it is sent
	 * back as S when saving and stays empty until a record has loaded.
	 */
	private String sno="";
	/**
	 * Stays 0 until the spinner's first onItemSelected callback and is 1 afterwards;
	 * ResultSelectedListener relies on this.
	 */
	private int Runresult=0;
    private String httpurl;
    /**
     * Index of the record asked for from the _get script; -1 means none has been requested yet.
     */
    private int idx=-1;
    /**
     * Highest record index, taken from field 3 of a _get reply; -1 until such a reply arrives.
     */
    private int maxidx=-1;
    /**
     * Id of the logged-in user, read from MyStaticSession in onCreate.
     */
    private static String id="";
    private static String user_id="";
    private static String user_name="";
    private static String user_nickname="";
    /**
     * Mode from the intent. "" means editable, "1" and "2" mean read-only, and "2" also labels the
     * other party as matchmaker instead of guest.
     */
    private static String show="";
    private static EditText etComment;
    private static RelativeLayout rl1;
    private static RelativeLayout rl2;
    private static RelativeLayout rl3;
    private static RelativeLayout rl4;
    private static RelativeLayout rl5;
    private static RelativeLayout stars;
    private static TextView TVdating;
    private static TextView TVcontract0;
    private static TextView TVcontract1;
    private Button btn1;
    private static Button btnFirst;
    private static Button btnPrev;
    private static Button btnNext;
    private static Button btnLast;
    private static Button btnReturn;
	private static ImageButton muenbutton;
	private static ProgressDialog pd;
	private static Spinner spResult;
    private static Toast Mytoast;
    private static String datingText;
    private static String orgresult;
    private ArrayAdapter<String> adapter1;
    
    private static MatchMakerDatingActivity instance = null;
    
    private RelativeLayout ln1;
    private RelativeLayout ln2;
    private RelativeLayout ln3;
    private RelativeLayout ln4;

    /**
     * Outcome labels for the spinner. The selected label is sent verbatim as R, and server text is
     * matched back against these labels, so they must stay identical to what the scripts store.
     */
    private static final String[ ] result ={"约会时间未到","双方都满意","男方满意","女方满意","双方都一般","男方不满意","女方不满意","男方爽约","女方爽约","双方都爽约"};
    
    /**
     * Spinner position matching orgresult, re-applied by ResultSelectedListener on its first
     * callback.
     */
    private static int spinner_pos_result=0;
    /**
     * Message codes: 0/1 save succeeded/failed, 2 query failed or empty, 3 show the query text, 4
     * no record, 5 show the loaded record, 6/7 last/first record toasts, 8/9 task
     * started/finished.
     */
    private static Handler handler1=new Handler(){
    	@Override public void handleMessage(Message msg){
    		super.handleMessage(msg);
    		// Codes 0 to 5 first hide the comment box and rl4; only code 5 shows them again, and
    		// codes 6 to 9 leave the layout alone.
    		if(msg.what<6){
    			etComment.setVisibility(View.GONE);
    			rl4.setVisibility(View.GONE);
    		}
    		// Code 8 comes from onPreExecute, so skipping it keeps the dialog that a click just
    		// opened on screen until a result code or the closing 9 arrives.
    		if(msg.what!=8) pd.dismiss();
            if(msg.what==0){
            	TVcontract0.setText("谢谢您！嘉宾约会安排保存成功");
            	TVcontract1.setText("");
            }else if(msg.what==1){
            	TVcontract0.setText("抱歉，嘉宾约会安排保存不成功！请重试。");
            	TVcontract1.setText("");
            }else if(msg.what==2){
            	TVcontract0.setText("抱歉，嘉宾约会安排查询不成功,或者暂无内容！请重试。");
            	TVcontract1.setText("");
            }else if(msg.what==3){
    			// datingText was assembled by the query branch of matchTask before code 3 was
    			// posted.
    			TVdating.setText(datingText);
    		}else if(msg.what==4){

    		}else if(msg.what==5){
    			rl1.setVisibility(View.VISIBLE);
    			etComment.setVisibility(View.VISIBLE);
                etComment.setText(datingText);   
                rl4.setVisibility(View.VISIBLE);
    			btnFirst.setVisibility(View.VISIBLE);
    			btnPrev.setVisibility(View.VISIBLE);
    			// Maps the outcome text from the server back to a spinner index; unmatched or
    			// empty text gives 0.
    			spinner_pos_result=get_spinner_pos(result,orgresult);
    			spResult.setSelection(spinner_pos_result, true);
    			
    		}else if(msg.what==6){
    			Mytoast=Toast.makeText(instance, "已经到约会记录的最后一条。" , Toast.LENGTH_LONG );
    			
    			// Gravity.BOTTOM with a y offset of 195 lifts the toast 195 pixels above the
    			// bottom edge.
    			Mytoast.setGravity(Gravity.BOTTOM,0, 195);
    			Mytoast.show();
    		}else if(msg.what==7){
    			Mytoast=Toast.makeText(instance, "已经到约会记录的第一条。" , Toast.LENGTH_LONG );
    			
    			Mytoast.setGravity(Gravity.BOTTOM,0, 195);
    			Mytoast.show();
    		}else if(msg.what==8){
    			// Raised while a request is running and reset by code 9 from onPostExecute.
    			MyStaticVar.inputting_outputting=true;
    			MyStaticVar.totalGif=71;
    		}else if(msg.what==9){
    			MyStaticVar.inputting_outputting=false;
    			MyStaticVar.totalGif=0;
    		}
            
    	}
    };

    
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing it when the keyboard opens over the comment box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.matchmaker);
		

		TVcontract0=(TextView)findViewById(R.id.contracttitle);
		TVcontract1=(TextView)findViewById(R.id.contractcont);
		rl1=(RelativeLayout)findViewById(R.id.llt_37);
		rl2=(RelativeLayout)findViewById(R.id.matchbott);
		rl3=(RelativeLayout)findViewById(R.id.matchbott2);
		rl4=(RelativeLayout)findViewById(R.id.matchbott3);
		rl5=(RelativeLayout)findViewById(R.id.matchbott4);
		stars=(RelativeLayout)findViewById(R.id.stars);
		btn1=(Button)findViewById(R.id.btnagreetojoin);
		etComment=(EditText)findViewById(R.id.comment);
		etComment.setHint("请输入该嘉宾的详细约会安排，如:时间、地点、约见对象等");
		
		// Needs a logged-in user in MyStaticSession before this screen starts.
		id=MyStaticSession.myUser.getId();
		
		Intent intent=getIntent();
		user_id=intent.getStringExtra("user_id");
		user_name=intent.getStringExtra("user_name");
		user_nickname=intent.getStringExtra("user_nickname");
		// show must be present in the intent, because equals is called on it below.
		show=intent.getStringExtra("show");
		
		// Must be set before any click or task runs, since dialogs, toasts and closeSoftkey use
		// it.
		instance=this;
    	
		// hideLayout touches rl1 and btn1, so it has to run after those views are looked up.
		hideLayout();
		TVcontract0.setText("哈•亲一对一红娘服务的嘉宾约会安排");  
    	
		if(show.equals("2")){
			TVcontract1.setText("\n红娘："+user_name+"("+user_nickname+")\n");
		}else{
			TVcontract1.setText("\n嘉宾："+user_name+"("+user_nickname+")\n");
		}

    	stars.setVisibility(View.GONE);

    	btn1.setText("保存");
    	
    	if(show.equals("2")||show.equals("1")){
    		rl1.setVisibility(View.GONE);
    	}else{
    		rl1.setVisibility(View.VISIBLE);
    	}
    	
    	rl2.setVisibility(View.VISIBLE);
    	muenbutton=(ImageButton)findViewById(R.id.addfriend3);
    	muenbutton.setVisibility(View.GONE);
    	
    	
    	// Editable mode: only here are the spinner, navigation buttons and click handlers set up.
    	if(show.equals("")){
    		spResult=(Spinner)findViewById(R.id.resultSpinner);
        	orgresult="";
        	// orgresult is empty here, so the spinner starts at position 0.
        	spinner_pos_result=get_spinner_pos(result,orgresult);
        	
        	adapter1=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,result);
        	adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	spResult.setAdapter(adapter1);  
        	spResult.setOnItemSelectedListener(new ResultSelectedListener());  
    		
    		rl5.setVisibility(View.VISIBLE);
    		

    		btnFirst=(Button)findViewById(R.id.first);
    		btnPrev=(Button)findViewById(R.id.prev);
    		btnNext=(Button)findViewById(R.id.next);
    		btnLast=(Button)findViewById(R.id.last);
    		btnReturn=(Button)findViewById(R.id.retn);


    		// First and Prev stay hidden until code 5 reports that a record has loaded.
    		btnFirst.setVisibility(View.GONE);
    		btnPrev.setVisibility(View.GONE);
    		
        	// Save: hides navigation, shows Return, and sends the comment and outcome for this
        	// guest.
        	btn1.setOnClickListener(new View.OnClickListener() {
          		  public void onClick(View v) {
          			closeSoftkey(instance,etComment);

      				pd = new ProgressDialog(instance);  
  					pd.setMessage("请稍候...");
  					pd.show();  	
  					btnFirst.setVisibility(View.GONE);
  		    		btnPrev.setVisibility(View.GONE);
  		    		btnNext.setVisibility(View.GONE);
  		    		btnLast.setVisibility(View.GONE);
  		    		rl1.setVisibility(View.GONE);
          			btnReturn.setVisibility(View.VISIBLE);
          			
          			// rl4 is visible only after a record has loaded. Otherwise orgresult keeps its
          			// earlier value, "" at first, so R is sent empty.
          			if(rl4.getVisibility()==View.VISIBLE){
          				orgresult=spResult.getSelectedItem().toString();
          			}

          			//C:注释，R:结果
          			String comment;
          			try{
          				// The comment is URL-encoded so that spaces, line breaks and Chinese text
          				// survive in the query string; the catch keeps the raw text.
          				comment=URLEncoder.encode(etComment.getText().toString(),"UTF-8");
          			}catch(UnsupportedEncodingException e){
          				comment=etComment.getText().toString();
          			}
          			// U is the guest, M the current user, C the comment, R the outcome label and S
          			// the loaded record's serial.
          			httpurl="http://"+MyStaticVar.IP+"/js/ha_matchservicedating.php?U="+user_id+"&M="+id+"&C="+comment+"&R="+orgresult+"&S="+sno;
          			matchTask getnews = new matchTask();    
        	  		// Older releases use execute(); the others run on THREAD_POOL_EXECUTOR.
        	  		if(android.os.Build.VERSION.RELEASE.compareTo("3.0.0")<0){
        	  			getnews.execute();
        	  		} else {
        	  			getnews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	  		}

        		  }
          		});     
        	btnFirst.setOnClickListener(new View.OnClickListener() {
        		  public void onClick(View v) {
        			  closeSoftkey(instance,etComment);
        			  
					  pd = new ProgressDialog(instance);  
	 				  pd.setMessage("请稍候...");
	 				  pd.show();  	
					    
				    TVcontract0.setText("哈•亲一对一红娘服务的嘉宾约会安排");  

					if(show.equals("2")){
						TVcontract1.setText("\n红娘："+user_name+"("+user_nickname+")\n");
					}else{
						TVcontract1.setText("\n嘉宾："+user_name+"("+user_nickname+")\n");
					}

        			  // Index 0 asks the _get script for the first record.
        			  idx=0;

	    			  httpurl="http://"+MyStaticVar.IP+"/js/ha_matchservicedating_get.php?U="+user_id+"&M="+id+"&I="+idx;
	    	  		  matchTask getnews = new matchTask();    
	    	  		  if(android.os.Build.VERSION.RELEASE.compareTo("3.0.0")<0){
	    	  			getnews.execute();
	    	  		  } else {
	    	  			getnews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	  		  }
        			  
        		  }
        		});   
        	btnPrev.setOnClickListener(new View.OnClickListener() {
        		  public void onClick(View v) {
        			  closeSoftkey(instance,etComment);
					  pd = new ProgressDialog(instance);  
	 				  pd.setMessage("请稍候...");
	 				  pd.show();  	
					    
				    TVcontract0.setText("哈•亲一对一红娘服务的嘉宾约会安排");  

					if(show.equals("2")){
						TVcontract1.setText("\n红娘："+user_name+"("+user_nickname+")\n");
					}else{
						TVcontract1.setText("\n嘉宾："+user_name+"("+user_nickname+")\n");
					}
        			  
        			  // Stepping back from 0 clamps at 0 and posts code 7 for the first-record
        			  // toast; the fetch of record 0 still runs.
        			  idx--;
        			  if(idx<0){
        				  idx=0;
        				  handler1.sendEmptyMessage(7);
        			  }
	    			  
	    			httpurl="http://"+MyStaticVar.IP+"/js/ha_matchservicedating_get.php?U="+user_id+"&M="+id+"&I="+idx;
	    	  		  matchTask getnews = new matchTask();    
	    	  		  if(android.os.Build.VERSION.RELEASE.compareTo("3.0.0")<0){
	    	  			getnews.execute();
	    	  		  } else {
	    	  			getnews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	  		  }
					  
        		  }				  
        		});  
        	btnNext.setOnClickListener(new View.OnClickListener() {
        		  public void onClick(View v) {
        			  closeSoftkey(instance,etComment);
					  pd = new ProgressDialog(instance);  
	 				  pd.setMessage("请稍候...");
	 				  pd.show();  	
					    
				    TVcontract0.setText("哈•亲一对一红娘服务的嘉宾约会安排");  

					if(show.equals("2")){
						TVcontract1.setText("\n红娘："+user_name+"("+user_nickname+")\n");
					}else{
						TVcontract1.setText("\n嘉宾："+user_name+"("+user_nickname+")\n");
					}
        			  
        			  idx++;
        			  // Clamped only when maxidx is positive; while it is -1 or 0, the raw
        			  // incremented index is sent.
        			  if(maxidx>0&&idx>maxidx){
        				  idx=maxidx;
        			  }
        			  

   					  httpurl="http://"+MyStaticVar.IP+"/js/ha_matchservicedating_get.php?U="+user_id+"&M="+id+"&I="+idx;
   	    	  		  matchTask getnews = new matchTask();    
   	    	  		  if(android.os.Build.VERSION.RELEASE.compareTo("3.0.0")<0){
   	    	  			getnews.execute();
   	    	  		  } else {
   	    	  			getnews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   	    	  		  }
        			  
        		  }
        		});     
        	
        	btnLast.setOnClickListener(new View.OnClickListener() {
        		  public void onClick(View v) {
        			  closeSoftkey(instance,etComment);
					  pd = new ProgressDialog(instance);  
	 				  pd.setMessage("请稍候...");
	 				  pd.show();  	
					    
				    TVcontract0.setText("哈•亲一对一红娘服务的嘉宾约会安排");  

					if(show.equals("2")){
						TVcontract1.setText("\n红娘："+user_name+"("+user_nickname+")\n");
					}else{
						TVcontract1.setText("\n嘉宾："+user_name+"("+user_nickname+")\n");
					}
        			  
        			  // Asks for index 10000. When the reply carries a positive maxidx, the task
        			  // overwrites idx with it.
        			  idx=10000;

   					  httpurl="http://"+MyStaticVar.IP+"/js/ha_matchservicedating_get.php?U="+user_id+"&M="+id+"&I="+idx;
   	    	  		  matchTask getnews = new matchTask();    
   	    	  		  if(android.os.Build.VERSION.RELEASE.compareTo("3.0.0")<0){
   	    	  			getnews.execute();
   	    	  		  } else {
   	    	  			getnews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   	    	  		  }
        			  
        		  }
        		});     
        	
        	// Return: brings back navigation and rl1, then reloads the record at idx.
        	btnReturn.setOnClickListener(new View.OnClickListener() {
        		  public void onClick(View v) {
        			  btnFirst.setVisibility(View.VISIBLE);
        			  btnPrev.setVisibility(View.VISIBLE);
        			  btnNext.setVisibility(View.VISIBLE);
        			  btnLast.setVisibility(View.VISIBLE);
        			  btnReturn.setVisibility(View.GONE);
        			  rl1.setVisibility(View.VISIBLE);
        			  pd = new ProgressDialog(instance);  
   				      pd.setMessage("请稍候...");
   				      pd.show();  	
   				      
   				      // If nothing was loaded before, starts from the first record.
   				      if(idx==-1){
   				    	  idx=0;
   				      }
   				  
   				    TVcontract0.setText("哈•亲一对一红娘服务的嘉宾约会安排");  

   					if(show.equals("2")){
   						TVcontract1.setText("\n红娘："+user_name+"("+user_nickname+")\n");
   					}else{
   						TVcontract1.setText("\n嘉宾："+user_name+"("+user_nickname+")\n");
   					}


					  httpurl="http://"+MyStaticVar.IP+"/js/ha_matchservicedating_get.php?U="+user_id+"&M="+id+"&I="+idx;
	    	  		  matchTask getnews = new matchTask();    
	    	  		  if(android.os.Build.VERSION.RELEASE.compareTo("3.0.0")<0){
	    	  			getnews.execute();
	    	  		  } else {
	    	  			getnews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	  		  }
				  
        		  }
        		});   
    	}else{
    		
    		// Read-only mode: one query at start-up fills TVdating through codes 2 or 3.
    		rl3.setVisibility(View.VISIBLE);
        	rl2.setVisibility(View.GONE);
        	etComment.setVisibility(View.GONE);
        	TVdating=(TextView)findViewById(R.id.dating);
        	
			pd = new ProgressDialog(instance);  
				       pd.setMessage("请稍候...");
				       pd.show();  
        	
        	// With "1", the guest is U and the current user is M. Otherwise the two ids swap
        	// places, so the query is made from the other side.
        	if(show.equals("1")){
    			httpurl="http://"+MyStaticVar.IP+"/js/ha_matchservicedatingquery.php?U="+user_id+"&M="+id+"&J=1";
    		}else{
    			httpurl="http://"+MyStaticVar.IP+"/js/ha_matchservicedatingquery.php?M="+user_id+"&U="+id+"&J=1";
    		}
    		
    		
    		matchTask getnews = new matchTask();    
	  		if(android.os.Build.VERSION.RELEASE.compareTo("3.0.0")<0){
	  			getnews.execute();
	  		} else {
	  			getnews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	  		}

    	}
    	
	}
	
	/**
	 * Hides ln1 to ln4 of the shared matchmaker layout and shows the record area and save button.
	 */
	private void hideLayout(){
		ln1=(RelativeLayout) findViewById(R.id.ln1);
		ln2=(RelativeLayout) findViewById(R.id.ln2);
		ln3=(RelativeLayout) findViewById(R.id.ln3);
		ln4=(RelativeLayout) findViewById(R.id.ln4);
		
		ln1.setVisibility(View.GONE);
		ln2.setVisibility(View.GONE);
		ln3.setVisibility(View.GONE);
		ln4.setVisibility(View.GONE);

    	rl1.setVisibility(View.VISIBLE);
    	btn1.setVisibility(View.VISIBLE);
	}
	
	// 返回 selected 在 items 中的位置，找不到时返回 0
    private static int get_spinner_pos(final String[] items, String selected ){
    	// The first match wins. For example, "男方满意" gives 2, and null or unknown text gives 0.
    	int spinnerPos=0;
    	for(int i=0;i<items.length;i++){
    		if(items[i].equals(selected)){
    			spinnerPos=i;
    			break;
    		}        		
    	}
    	return spinnerPos;
    } 
    
    /**
     * Hides the keyboard using the window token of v; called before every request.
     */
    private void closeSoftkey(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    
    /**
     * The spinner reports a selection when it is first laid out, which would replace the loaded
     * position. The first callback puts spinner_pos_result back, and later user picks stand and
     * are read at save time.
     */
    class ResultSelectedListener implements AdapterView.OnItemSelectedListener {
    	// 首次回调时恢复为已保存的结果位置
    	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
    		if(Runresult==0){
    			parent.setSelection(spinner_pos_result);
    		}
    		Runresult=1;
       	}
       	public void onNothingSelected(AdapterView<?> arg0) {
       	}
     }
	
	
	/**
	 * One instance per request; it reads the shared httpurl, sno, idx and maxidx, writes them
	 * back, and reports to handler1.
	 */
	class matchTask extends AsyncTask<Object, Integer, Void> {
		  protected void onPreExecute() {
		    // Sets the busy flags through the handler without dismissing pd.
		    handler1.sendEmptyMessage(8);
		  }
		  // 后台操作，不可修改UI对象
		  protected Void doInBackground(Object... params) {
   			
		    // httpurl is read when the background work starts, so it holds the value set by the
		    // most recent click.
		    HttpGet httpRequest = new HttpGet(httpurl); 
   			 // Network and parse failures are caught and posting stops. No result code is sent,
   			 // but onPostExecute still sends 9, which dismisses pd.
   			 try{
   	            //取得HttpClient 
   	            HttpClient httpclient=new DefaultHttpClient(); 
   	            //请求HttpClient，取得HttpResponse 
   	            HttpResponse httpResponse=httpclient.execute(httpRequest); 
   	            
   	            //请求成功 
   	            if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){ 
   	            //取得返回的字符串 
   	            	String strResult=EntityUtils.toString(httpResponse.getEntity()); 
   	            	// Only HTTP 200 replies are parsed; other statuses post no result code.
   	            	Log.i("progress"," 200 嘉宾约会资料："+strResult);
   	            	// Replies are fields joined by "<>"; a first field of "f" means failure for
   	            	// all three scripts.
   	            	String[] sbf1=strResult.split("<>");
	  				// "_matchservicedating" is a substring of both other script names, so the
	  				// query and _get tests must come before the save test.
	  				if(httpurl.indexOf("_matchservicedatingquery")>-1){
		  				if(sbf1[0].equals("f")){
		  					handler1.sendEmptyMessage(2);
		  				}else{
		  					datingText="";
		  					// Fields are read in threes, because k+=2 plus k++ moves 3 each pass.
		  					// For example, "a<>b<>c<>d<>e<>f" gives "a\nb  (c)\n\nd\ne  (f)\n\n".
		  					for(int k=0;k<sbf1.length;k+=2){
		  						datingText+=sbf1[k];
		  						datingText+="\n"+sbf1[k+1]+"  ("+sbf1[k+2]+")"+"\n\n";
		  						k++;
							}
		  					handler1.sendEmptyMessage(3);
		  				}
	  				}
	  				else if(httpurl.indexOf("_matchservicedating_get")>-1){
		  				if(sbf1[0].equals("f")){
		  					handler1.sendEmptyMessage(4);
		  				}else{
		  					// Fields are serial, arrangement text, outcome label and highest
		  					// index. For example, "12<>text<>双方都满意<>3" sets sno "12", maxidx 3 and
		  					// idx 3, shows the last-record toast, and then code 5 selects spinner
		  					// position 1.
		  					sno=sbf1[0];
		  					datingText=sbf1[1];
		  					orgresult=sbf1[2];
		  					maxidx=Integer.parseInt(sbf1[3]);
		  					// Any reply with a positive maxidx moves idx to it and posts code 6,
		  					// whichever button started the request.
		  					if(maxidx>0){	
		  						idx=maxidx;
		  						handler1.sendEmptyMessage(6);
		  					}
							handler1.sendEmptyMessage(5);
		  				}
	  				}else if(httpurl.indexOf("_matchservicedating")>-1){
	  					if(sbf1[0].equals("f")){
	  						handler1.sendEmptyMessage(1);
	  					}else{
	  						handler1.sendEmptyMessage(0);
	  					}
	  				}
   	            } 
   	        } 
   	         catch(ClientProtocolException e){ 
   	        	 
   	         } 
   	         catch(ParseException e){ 
   	        	 
   	         } 
   	         catch(IOException e){ 
   	        	 
   	         } 
			 
		    // Results travel only through the shared fields and handler messages, so nothing is
		    // returned.
		    return null;
		  }
		  // 可以操作UI对象
		  protected void onProgressUpdate(Integer... values){
		  }
		  // 可以操作UI对象
		  protected void onPostExecute(Void result) {
		    // Always posts 9, so the busy flags reset and pd is dismissed even when the request
		    // failed.
		    handler1.sendEmptyMessage(9);		    
		    
		  }
		}
}
