/*
 * Runs the first registration step, which collects a nickname, a birthday and a sex, then hands
 * them to RegistActivity. The birthday field takes no typing: a click or focus opens dialog 1, and
 * its date listener fills the birthday text, the zodiac sign and the animal year in one step. Next
 * validates the inputs with check() and starts RegistActivity under request code 10.
 * onActivityResult then passes that child's outcome back as this activity's result and finishes.
 * The statement link opens a popup that initDocuPopup builds again on every tap.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class RegistNewActivity extends Activity {

	private CheckBox cbStatement;
	private EditText birthday_V; 
	private LinearLayout dataLayout;
	private ImageView ivSex;//性别切换
	private TextView star_tv,tvStatement;//显示星座,点击显示详情按钮
	private Button btnPrev, btnNext;//上一步、下一步按钮
	/**
	 * Set only in onDateSet, together with the birthday text, so a non-empty birthday also means
	 * star and pet have been filled.
	 */
	private String  star = "";//星座
	private String  pet = "";//属相
	private ViewFlipper mViewFlipper;//dou滚
	private PopupWindow data_popup ;//dou滚
	private static EditText etNickname ;
	private LinearLayout  llt1;
	private FindImage findImage = new FindImage();
	/**
	 * Read from the launching intent. When it is empty, onActivityResult and onKeyDown set a
	 * result for the caller; otherwise the result code 0 and back-key paths finish without one.
	 */
	private String match = "";
	/**
	 * Holds either "1" or "2"; the ivSex click handler flips it, and it is sent as the "sex"
	 * extra.
	 */
	private String sex = "1";

	/**
	 * Assigned in onCreate and used by the listeners as the Intent context and as the target of
	 * finish().
	 */
	static RegistNewActivity instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.registnew);
		match = getIntent().getStringExtra("match");//配对信号
		findView();
		instance = this;


		// 下一步
		btnNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (check()) {
					String nickname = etNickname.getText().toString();
    				String birth = birthday_V.getText().toString();
    				
    				Intent intent = new Intent(instance, RegistActivity.class);  
    				intent.putExtra("match", "");
    				intent.putExtra("nick", nickname);
    				intent.putExtra("birth", birth);
    				intent.putExtra("sex", sex);
    				intent.putExtra("star", star);
    				intent.putExtra("pet", pet);
    				startActivityForResult(intent, 10);
				} 
			}
		});
		// 上一步
		btnPrev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				Intent intent = getIntent();
				// Unlike the back key, this always returns result 1, whatever match holds.
				setResult(1, intent);
				instance.finish();
			}
		});
		birthday_V.setOnClickListener(new BtnOnClickListener(1));//点击弹出日期选择
		// With TYPE_NULL no soft keyboard appears, so the date dialog is the only way to fill the
		// field.
		birthday_V.setInputType(InputType.TYPE_NULL); 
		birthday_V.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					showDialog(1);
				}
				
			}
		});
		
		//进入身明声明界面
		tvStatement.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {  
				initDocuPopup();
				data_popup.showAtLocation((View) findViewById(R.id.llt_1), Gravity.CENTER_HORIZONTAL, 0 ,34);
				mViewFlipper.startFlipping();//dou滚
			}
		});
		
		ivSex.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				// From "1" the image steps b, c, d and sex becomes "2"; from "2" it steps c, b, a
				// back to "1". Each step is preceded by a spin of just over 40 ms in the click
				// handler.
				if(sex.equals("1")){
					wait_miliseconds(40);
					ivSex.setImageResource(R.drawable.b);
					wait_miliseconds(40);
					ivSex.setImageResource(R.drawable.c);
					wait_miliseconds(40);
					ivSex.setImageResource(R.drawable.d);
					sex = "2";
				}else{
					wait_miliseconds(40);
					ivSex.setImageResource(R.drawable.c);
					wait_miliseconds(40);
					ivSex.setImageResource(R.drawable.b);
					wait_miliseconds(40);
					ivSex.setImageResource(R.drawable.a);
					sex = "1";
				}
			}
		});
	}
	/**
	 * Spins without yielding until more than millis milliseconds have passed since the call.
	 */
	private void wait_miliseconds(int millis){//毫秒
		long time1 = System.currentTimeMillis();
		long kk=1;
		// The loop ends only once the elapsed wall-clock time is greater than millis, so an
		// argument of 40 waits at least 41 clock milliseconds.
		while(System.currentTimeMillis() - time1 <=millis){

			if(kk == 1){
				kk = 0;
			}else{
				kk = 1;
			}
		}
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 10, which the Next button starts, is handled. Any result code finishes this
		// activity, but only 0 (with match empty) and 1 set a result first.
		if(requestCode == 10){ 
			if(resultCode==0){
				if(match.equals("")){
					Intent intent = getIntent();
					// Passes on the "account" extra that the child activity returned.
					intent.putExtra("account", data.getStringExtra("account"));
					setResult(0, intent);
				}
			}else if(resultCode==1){
				Intent intent = getIntent();
				setResult(1, intent);
			}
			finish();
		}
	}
	
	/*dou滚*/
	@SuppressWarnings("deprecation")
	private void initDocuPopup(){
		mViewFlipper = new ViewFlipper(this);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.menu_out));

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View v = inflater.inflate(R.layout.docu, null);
		dataLayout = (LinearLayout)v.findViewById(R.id.showDocu);
		
		// The ratio compares the screen area with 480x728. For example, 480x800 gives about 1.1
		// and keeps size 14, while 960x1456 gives 4 and selects 17.
		double n = MyStaticVar.screenWidthpx * MyStaticVar.screenHeightpx / 480/728;//根据屏幕大小对字体进行调整
    	int bodySize = 14;
    	int titleSize = 19;
    	if( n >= 2){
    		bodySize = 17;
    	}else if(n>1.5){
    		bodySize = 15;
    	}
    	
		TextView t0 = (TextView)v.findViewById(R.id.dc0);
		TextView t1 = (TextView)v.findViewById(R.id.dc1); 
		TextView t2 = (TextView)v.findViewById(R.id.dc2);  
		TextView t3 = (TextView)v.findViewById(R.id.dc3);  
		TextView t4 = (TextView)v.findViewById(R.id.dc4); 
		TextView t5 = (TextView)v.findViewById(R.id.dc5); 
		TextView t6 = (TextView)v.findViewById(R.id.dc6);
		TextView t7 = (TextView)v.findViewById(R.id.dc7); 
		TextView t8 = (TextView)v.findViewById(R.id.dc8); 
		TextView t9 = (TextView)v.findViewById(R.id.dc9); 
		
		t0.setTextSize(titleSize);
		t1.setTextSize(bodySize);
		t2.setTextSize(bodySize);
		t3.setTextSize(bodySize);
		t4.setTextSize(bodySize);
		t5.setTextSize(bodySize);
		t6.setTextSize(bodySize);
		t7.setTextSize(bodySize);
		t8.setTextSize(bodySize);
		t9.setTextSize(bodySize);
		
		
		// t0 holds the title, t1 and t7–t9 are blank, and t2–t6 carry the five numbered
		// paragraphs.
		String b = "哈亲声明";
		t0.setText(b); 
		
		b = "";
		t1.setText(b); 
		b = "  1、哈亲婚恋是一个专门致力于婚恋相亲交友的全球性平台，是全中国唯一自助相亲全免费的专业婚恋平台，促成幸福美满的姻缘是我们的宗旨和不懈的追求；";
		t2.setText(b); 
		
		b = "  2、由于哈亲婚恋平台奉行开放渐进式发展用户的经营模式，所以用户提供的资料在初期可能不尽齐全，我们会根据用户资料审核的结果和用户的聊天记录给出‘安全感’指标供您参考，安全感指标从0-100变动，安全感100分并不意味您可以100%信赖此用户，您还得通过聊天和约会判断该用户的人品和诚意；";
		t3.setText(b); 
		
		b = "  3、如果您想提高交友的安全感，那么我们可以为您提供红娘服务；";
		t4.setText(b); 
		
		b = "  4、您应该知晓：哈亲平台不承担您在交友过程中可能被骗的法律责任，我们欢迎您举报任何用户的不良行为，以便我们不断提升服务质量；";
		t5.setText(b); 
		
		b = "  5、祝您早日找到理想的恋人和美满的爱情。";
		t6.setText(b); 
		
		b = "";
		t7.setText(b); 
		t8.setText(b);  
		t9.setText(b);  
		
		// A tap anywhere inside the statement content closes the popup.
		dataLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				data_popup.dismiss();
			}
		});
    	mViewFlipper.addView(v); 
    	// The flipper holds a single child view, and a flip is scheduled every 70000 ms.
    	mViewFlipper.setFlipInterval(70000);
    	// The popup is just under the screen width; a 480 px screen gives 470.
    	int popupWidth = (int)(MyStaticVar.screenWidthpx/1.02);
    	data_popup = new PopupWindow(mViewFlipper, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    	data_popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.docback));//加背景色
    	data_popup.setFocusable(true);//要为popWindow设置一个背景才有效
    	data_popup.update();//状态会被保存，使用前要调用update更新
	
	}
	
	
/**************************************************************日期********************************************************/
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Only id 1 builds a dialog. For any other id the method returns null.
        Calendar calendar=Calendar.getInstance();
        switch (id) {
        case 1:
        	/**日期控件**/
        	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) { 
					// DatePicker months start at 0, so the +1 gives getAstro a month from 1 to 12.
					star = findImage.getAstro(month+1, dayOfMonth);
					pet = findImage.getPet(year);
					
					// The date is zero-padded to yyyy-MM-dd. Year 1995, month index 2 and day 7
					// become "1995-03-07"; month < 9 is the test for a shown month below 10.
					String s = year + "-";
					if (month < 9) {
						s += "0";
					}
					s += (month + 1) + "-";
					if (dayOfMonth < 10) {
						s += "0";
					}
					s += dayOfMonth;
					birthday_V.setText(s);
					star_tv.setText("属"+pet+"  " + star);
				} 
        	};
        	// The dialog opens twenty years before the current year, on month index 1 (February)
        	// and day 14.
        	int n = calendar.get(Calendar.YEAR)-20;
        	
            dialog = new DatePickerDialog(
                this,
                dateListener,
                n,1,14 ); 
            dialog.setTitle("请选择你的出生日期");
            break;
        default:
            break;
        }
		return dialog;
    }
	/**
	 * 注册信息合法性检查
	 * 
	 */
	public boolean check() { 
		boolean ok = false;
		String unickname = etNickname.getText().toString(); 
		String birthday1 = birthday_V.getText().toString();
		// Accepts 1 to 15 characters, each an ASCII letter, a digit or a CJK ideograph in
		// U+4E00–U+9FA5. Spaces and punctuation fail the match.
		Pattern p2 = Pattern.compile("[A-Za-z\\d\\u4E00-\\u9FA5]{1,15}"); 
		Matcher m2 = p2.matcher(unickname);

		// The checks run in order, and only the first failure shows its toast before false is
		// returned.
		if (!m2.matches()) {
			Toast.makeText(this, "昵称应为1-15个字符之间！", Toast.LENGTH_LONG).show();
		} else if (birthday1.equals("")) {
			Toast.makeText(this, "用户生日不能为空！", Toast.LENGTH_LONG).show();
		} else if (!cbStatement.isChecked()) {
			Toast.makeText(this, "请阅读并勾选‘哈亲声明’后，才能按'下一步'",Toast.LENGTH_LONG).show();
		}else{
			ok = true;
		}
		return ok;
	}

/************************************************************对象***********************************************************/
	
	private class BtnOnClickListener implements android.view.View.OnClickListener {

		/**
		 * The constructor overwrites this default; the only caller passes 1, the date dialog id.
		 */
		private int dialogId = 1;// 定义对话框ID

		public BtnOnClickListener(int dialogId) {
			this.dialogId = dialogId;
		}

		public void onClick(View v) {
			showDialog(dialogId);// 显示对话框
		}
	}//PRIVATE CLASS

	private void findView() {

		llt1 = (LinearLayout)findViewById(R.id.llt_1);
		// This uses the same area ratio as initDocuPopup. At 2 or more the layout is pushed down
		// by 20% of the screen height, so a height of 1456 gives 291 px. Above 1.5 the push is
		// 17%, and otherwise the layout file's params stay.
		double n = MyStaticVar.screenWidthpx * MyStaticVar.screenHeightpx / 480/728;
    	if( n >= 2){
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		int h = (int) (MyStaticVar.screenHeightpx*0.2);
    		lp.setMargins(0,h, 0, 0);
    		
    		llt1.setLayoutParams(lp);
    	}else if(n > 1.5){
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		int h = (int) (MyStaticVar.screenHeightpx*0.17);
    		lp.setMargins(0,h, 0, 0); 
    		llt1.setLayoutParams(lp);
    	}
    
		etNickname = (EditText) findViewById(R.id.etNickname);
		birthday_V = (EditText) findViewById(R.id.yhsr);
		btnPrev = (Button) findViewById(R.id.btnPrev);
		btnNext = (Button) findViewById(R.id.btnNext);
		ivSex = (ImageView) findViewById(R.id.sex);
		star_tv = (TextView) findViewById(R.id.star);
		
		cbStatement = (CheckBox) findViewById(R.id.llt_51);
		tvStatement = (TextView) findViewById(R.id.llt_52);
		// setFlags replaces the text paint's whole flag set, leaving only the underline flag.
		tvStatement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下滑线
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// A back press sets result 1 only when match is empty, then finishes and consumes the key.
		// Every other key returns false unhandled.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() >= 0)) {// 返回键
			if(match.equals("")){
				Intent intent = getIntent();
				setResult(1, intent);
			}
			finish();
			ret = true;
		}

		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
	}

}
