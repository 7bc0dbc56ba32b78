/*
 * Lets the user pick a paid membership tier and place an order for it through the Purchase billing
 * object, after showing the tier descriptions sized to the screen. onCreate reads the "startGD"
 * extra, lays out the views, then sets app info and initialises billing with an IAPListener built
 * around an IAPHandler on this activity, and shows a progress dialog. The pay button starts hidden
 * and appears only when show_pay is called. Clicking it maps the checked radio button to a pay
 * code and to the static grade G, then calls purchase.order with the same listener.
 */
package com.elmelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mm.purchasesdk.Purchase;

public class MemberActivity extends Activity
{

	/**
	 * APPKEY and APPID go to purchase.setAppInfo in onCreate before purchase.init; a failure in
	 * setAppInfo is only printed, and init is still attempted.
	 */
	private final static String APPKEY = "YOUR_APP_KEY";
	//应用商店的计费点代码
	private final static String LEASE_PAYCODE1 = "YOUR_PAYCODE_1";
	private final static String LEASE_PAYCODE2 = "YOUR_PAYCODE_2";
	private final static String LEASE_PAYCODE3 = "YOUR_PAYCODE_3";
	private final static String LEASE_PAYCODE4 = "YOUR_PAYCODE_4";
	public final static String APPID = "YOUR_APP_ID";
	/**
	 * Static, so the Purchase object stays reachable from other classes; onCreate reassigns it
	 * from Purchase.getInstance() each time the activity is created.
	 */
	public static Purchase purchase;
	private final static int PRODUCT_NUM = 1; // 购买的商品数量
	private IAPListener mListener;
	private String mPaycode = LEASE_PAYCODE1;
	private Button Ipay;
	private RadioButton r1,r2,r3,r4;
	private RelativeLayout rlay;
	private TextView nr1,nr2,nr3,nr4,nr5,nr6,nr7,nr8;
	/**
	 * Grade code for the chosen tier, "2" to "5" for r1 to r4. Only the pay click handler writes
	 * it, so the last chosen value stays until the next order, across activity instances.
	 */
	public static String G="2";
	private String start = "1";
	private int mProductNum = PRODUCT_NUM;
    private ProgressDialog mProgressDialog;
    private Context context;
    boolean imageChanged;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member);
        
        // findView reads start to decide which tiers to hide, so this must run before findView;
        // the "1" default is always replaced here.
        start=getIntent().getStringExtra("startGD");
		
    	context = this;
    	SimpleDateFormat DFormat=new SimpleDateFormat("HH-mm-ss",Locale.CHINESE);
		Date d=new Date();
		// Appends a "Member_HH-mm-ss_" entry to the shared MyStaticVar.MyOperation trail, for
		// example "Member_14-05-09_".
		MyStaticVar.MyOperation+="Member_"+DFormat.format(d)+"_";
        findView();
        IAPHandler mHandler = new IAPHandler(this);
        // The same listener goes to both purchase.init and purchase.order, so billing results from
        // either call reach this activity through the handler.
        mListener = new IAPListener(this, mHandler);
        // 初始化对象
        purchase = Purchase.getInstance();
        try {
                purchase.setAppInfo(APPID, APPKEY);
        } catch (Exception e1) {
                e1.printStackTrace();
        }
        // 初始化计费
        try {
                purchase.init(context, mListener);
        } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips the progress dialog and the pay click handler, so the pay
                // button, which findView hides, never gets a click handler.
                return;
        }
        
        // Shown while billing initialises; nothing in this class dismisses it, so
        // dismissProgressDialog must be called from outside.
        showProgressDialog();

        Ipay.setOnClickListener(new android.view.View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				// The checks run in order without else, so if more than one button were checked
				// the last one wins. With none checked, G and mPaycode keep their previous values
				// (initially "2" and LEASE_PAYCODE1).
				if (r1.isChecked())
				{
					G="2";
					mPaycode = LEASE_PAYCODE1;
				}
				if (r2.isChecked())
				{
					G="3";
					mPaycode = LEASE_PAYCODE2;
				}
				if (r3.isChecked())
				{
					G="4";
					mPaycode = LEASE_PAYCODE3;
				}
				if (r4.isChecked())
				{
					G="5";
					mPaycode = LEASE_PAYCODE4;
				}
				try {
					// Orders mProductNum items, which is always 1, of the selected pay code; an
					// exception is only printed, and the order's outcome arrives through
					// mListener.
					purchase.order(context, mPaycode, mProductNum, mListener);
	        	} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
    }

	private void findView()
	{
		rlay = (RelativeLayout)findViewById(R.id.showMember);
		ViewGroup.LayoutParams lp=rlay.getLayoutParams();
		lp.width = MyStaticVar.screenWidthpx;
		// The content area fills the screen width and the screen height minus 24 pixels.
		lp.height = MyStaticVar.screenHeightpx-24;
		rlay.setLayoutParams(lp);
		
		nr1 = (TextView)findViewById(R.id.nr1);
		nr2 = (TextView)findViewById(R.id.nr2);
		nr3 = (TextView)findViewById(R.id.nr3);
		nr4 = (TextView)findViewById(R.id.nr4);
		nr5 = (TextView)findViewById(R.id.nr5);
		nr6 = (TextView)findViewById(R.id.nr6);
		nr7 = (TextView)findViewById(R.id.nr7);
		nr8 = (TextView)findViewById(R.id.nr8);
		
		// The text size follows screen area relative to 480x728: a 480x728 screen gives n = 1 and
		// size 12, and 960x1456 gives n = 4 and size 15. Sizes 13 apply only when n is above 1.5
		// and below 2.
		double n = MyStaticVar.screenWidthpx*MyStaticVar.screenHeightpx/480/728;
		int m = 12;
		if(n>=2)
		{
			m=15;
		}else if (n>1.5)
		{
			m=13;
		}else;
		nr1.setTextSize(m);
		nr2.setTextSize(m);
		nr3.setTextSize(m);
		nr4.setTextSize(m);
		nr5.setTextSize(m);
		nr6.setTextSize(m);
		nr7.setTextSize(m);
		nr8.setTextSize(m);
		
		nr1.setText("    1、免费用户：每次有5个相亲推荐，可拥有63位好友及100个表情，开户奖金1元，只要你一开户就将个人真实资料补齐，就可享受每月免费收发200条信息的额外待遇;");
		nr2.setText("    2、普通会员：月租费5元，可每月收发500条信息，每次有10个相亲推荐，可拥有100位好友及110个表情，提拔0.2元;");
		nr3.setText("    3、中级会员：月租费15元，可每月收发900条信息，每次有50个相亲推荐，可拥有150位好友及120个表情，提拔0.3元;");
		nr4.setText("    4、高级会员：月租费25元，可每月收发1200条信息，每次有100个相亲推荐，可拥有200位好友及140个表情，提拔0.4元;");
		nr5.setText("    5、钻石会员：月租费30元，可每月收发3000条信息，每次有300个相亲推荐，可拥有500位好友及150个表情，且排在求爱求婚相亲的前列，并可提拔0.5元;");
		nr6.setText("    奖励1：您若提出一条合理化意见或建议发送给哈亲团队，且被采纳，即可晋级并获得1元提成;");
		nr7.setText("    奖励2：任何付费会员若介绍一位新用户注册(以'我的主页'显示的账号绑定的手机或平板机身号为准)，且被核实，即可获得1元奖励。");
		nr8.setText("    备注：奖金+提成满10元可提款，月结月清，不封顶。");
		
		Ipay=(Button)findViewById(R.id.pay);
		// Stays hidden until show_pay is called, so no order can be placed before that.
		Ipay.setVisibility(View.GONE);
		r1 = (RadioButton)findViewById(R.id.normal);
		r2 = (RadioButton)findViewById(R.id.middle);
		r3 = (RadioButton)findViewById(R.id.vip);
		r4 = (RadioButton)findViewById(R.id.diamond);
		
		r1.setTextSize(m);
		r2.setTextSize(m);
		r3.setTextSize(m);
		r4.setTextSize(m);
		
		// A start grade hides the cheaper tiers and preselects the next one. "2" hides r1 and
		// checks r2, "3" hides r1 and r2 and checks r3, and "4" hides all but r4. Any other value
		// leaves every tier visible and none checked by this code.
		if(start.equals("2"))
		{
			r1.setVisibility(View.INVISIBLE);
			r2.setChecked(true);
		}else if(start.equals("3"))
		{
			r1.setVisibility(View.INVISIBLE);
			r2.setVisibility(View.INVISIBLE);
			r3.setChecked(true);
		}else if(start.equals("4"))
		{
			r1.setVisibility(View.INVISIBLE);
			r2.setVisibility(View.INVISIBLE);
			r3.setVisibility(View.INVISIBLE);
			r4.setChecked(true);
		}else;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The repeat count of a key event is never negative, so every back press finishes the
		// activity. Other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() >= 0)
		{
			finish();
			return true;
		}
		else 
		return false;
	}
	
    private void showProgressDialog() {
        // The dialog is created once and reused, and it is shown only if it is not already
        // showing.
        if (null == mProgressDialog) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage("请稍候.....");
        }

        if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
        }
    }

	public void dismissProgressDialog() {
        if ((null != mProgressDialog) && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
        }
	} 
	
	public void finish_pay()
	{
		finish();
	}
	
	public void show_pay() {
		// This is the only place the pay button becomes visible.
		Ipay.setVisibility(View.VISIBLE);
    }
	
    @Override
    protected void onResume()
    {
            super.onResume();
    }

    @Override
    protected void onRestart()
    {
            super.onRestart();
    }

    @Override
    protected void onPause()
    {
            super.onPause();
    }

    @Override
    protected void onStop()
    {
            super.onStop();
    }

    @Override
    protected void onDestroy()
    {
            super.onDestroy();
    }

	
}
