/*
 * Shows a dialog that cannot be cancelled when the connection drops or the account is logged in
 * elsewhere, including the error text passed in the "errinfo" extra. The back key is swallowed, so
 * the user must choose a button. "Log in again" only closes this screen. "Exit" sets
 * MyStaticVar.My_back, closes the SendMessageActivity popup if it is showing, finishes, and
 * injects a back key press through a shell command.
 */
package com.elmelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.IOException;

public class ExitActivity extends Activity {
	
    /**
     * Null when the extra is absent, which string concatenation shows as "null".
     */
    private String err = "";
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_dialog);
        err = getIntent().getStringExtra("errinfo");
        tips();
    }
    
    private void tips(){
        AlertDialog.Builder build=new AlertDialog.Builder(this).setTitle("通讯信号故障或重复登录提示");
		build.setCancelable(false)
	      .setMessage("哎呀！你目前所在位置的通信信号中断，或此账号在别处登陆啦，请选择。(err:"+err+")")  
	      .setPositiveButton("重新登录",new DialogInterface.OnClickListener(){ 
	    	 public void onClick(DialogInterface dialog,int which){ 
		      		ExitActivity.this.finish();
	          } 
	      })
 	        .setNegativeButton("确认退出",new DialogInterface.OnClickListener(){ 
 		          public void onClick(DialogInterface dialog,int which){ 
 		        	  MyStaticVar.My_back=true;
 		        	  if(SendMessageActivity.menupopup!=null && SendMessageActivity.menupopup.isShowing())
 		        		  SendMessageActivity.menupopup.dismiss();
		      		  ExitActivity.this.finish();
					  Runtime runtime = Runtime.getRuntime(); 
					  try { 
						  // Key code 4 is the Android back key; an IOException from exec is only
						  // printed.
						  runtime.exec("input keyevent 4"); 
						  } 
					  catch (IOException e) { 
					  e.printStackTrace(); 
					  } 
 		          } 
 		      }).show(); // 创建出一个AlertDialog并显示
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 是否退出
            return true;
        }
        return false;
    }
}
