/*
 * Shows a full-screen popup with a user's name, id and password, and maps an email address to a
 * webmail login address. The constructor inflates the userinfo layout, fills its text fields and
 * shows the window at once. The layout's close button dismisses the window and then sends a Back
 * key event, while closePop only dismisses it. getemli is static and does not touch the popup.
 */
package popupwindow;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmelin.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoPopwindow implements View.OnClickListener {

	PopupWindow popupwindow; 
	TextView copies;
	/**
	 * Owning group; its findViewById must find btnNext when the constructor runs.
	 */
	public PopActivityGroup context;
	public UserInfoPopwindow(final PopActivityGroup context,String name,String pass,String id,String emil) {
      this.context = context; 
		if (popupwindow == null) {
			LayoutInflater lay=LayoutInflater.from(context); 
			View view=lay.inflate(R.layout.userinfo, null);		 
			TextView nameTextView=(TextView)view.findViewById(R.id.popname);
			TextView idTextView=(TextView)view.findViewById(R.id.popid);
			TextView passTextView=(TextView)view.findViewById(R.id.poppassword);
			Button closepopButton=(Button)view.findViewById(R.id.cloespopbutton);
			closepopButton.setOnClickListener(new closepopOCL());
			nameTextView.setText(name);
			passTextView.setText(pass);
			idTextView.setText(id);
			popupwindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// The btnNext view supplies only the window token; the gravity and zero offsets center
			// the popup horizontally.
			popupwindow.showAtLocation((View) context.findViewById(R.id.btnNext), Gravity.CENTER_HORIZONTAL, 0, 0);
			popupwindow.setFocusable(true);
			popupwindow.showAsDropDown(view, 0, 0);
			// Applies the focusable flag that was set after the window was already shown.
			popupwindow.update();
		}
	}
	
	class closepopOCL implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			if (popupwindow != null) {
				popupwindow.dismiss();	
				// simulate a Back key press
				Runtime r = Runtime.getRuntime();  
                try {  
                    r.exec("input keyevent " + KeyEvent.KEYCODE_BACK);  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }	
			}
			
		}
	}
	
   public void closePop()
   {
	   if(popupwindow!=null)
	   {
		   popupwindow.dismiss();
	   }
   }
	@Override
	public void onClick(View v) {

		} 

	@SuppressLint("DefaultLocale")
	public static String getemli(String email)
	{
		String emli="";
		// last "@...." segment of the address: the mail provider's name
		Pattern p=Pattern.compile("([@].{0,}?[.])");
		Matcher m=p.matcher(email);
		String ht="";
		while(m.find())
		{
			ht=m.group();
		}
		// Every match is at least two characters long, so this returns empty only when nothing
		// matched.
		if(ht.length()<2)
		{
			return emli;
		}
		String a=ht.substring(1, ht.length()-1);
		a=a.toLowerCase();
		if(a.equals("163"))
		{
			emli="http://email.163.com/";
		}
		else if(a.equals("sina"))
		{
			emli="http://mail.sina.com.cn/";
		}
		else if(a.equals("126"))
		{
			emli="http://126.com/";
		}
		else if(a.equals("qq"))
		{
			emli="http://mail.qq.com/cgi-bin/loginpage";
		}
		else if(a.equals("hotmail"))
		{
			emli="http://mail.live.com/";
		}
		else if(a.equals("yahoo"))
		{
			emli="http://mail.cn.yahoo.com/";
		}
		else if(a.equals("sohu"))
		{
			emli="http://mail.sohu.com/";
		}
		else if(a.equals("139"))
		{
			emli="http://mail.10086.cn/";
		}
		else if(a.equals("tom"))
		{
			emli="http://mail.tom.com/";
		}
		return emli;
	}
}
