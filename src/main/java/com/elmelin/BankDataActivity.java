/*
 * Lets the logged-in user edit their display name, bank name, bank account and the paymem flag,
 * prefilled from MyStaticSession.myUser and sized for larger screens. Saving first runs check(),
 * which writes accepted values into the session user, then builds a request URL and broadcasts it
 * inside the app. The outcome comes back as another broadcast, which the receiver turns into
 * message 0 or 1 for a static handler. Because that handler is static, it reaches the screen and
 * its progress dialog through the static instance and pd fields, and it clears the
 * inputting_outputting flag that saving set.
 */
package com.elmelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankDataActivity extends Activity {
  private static final String action = "com.elmelin.action";
  private static final String action_editbankdata = "com.elmelin.action_editbankdata";

  private static ProgressDialog pd;
  private static BankDataActivity instance = null;

  private String id;
  private EditText userid;

  private EditText etName; // 1. 昵称
  private EditText etBname; // 2. 银行名称
  private EditText etBacc;// 3. 银行账号
  private CheckBox paymem;
  private Button btnReg; // 保存
  private String bankurl;

  private BroadcastReceiver broadcastReceiver;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bankdata);
    findView();

    // The static handler reaches the live screen only through this field and pd.
    instance = this;

    btnReg.setOnClickListener(new saveOCL());

    broadcastReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        // A reply extra of "s" counts as success and posts 0; any other value posts 1.
        if (intent.getExtras().getString("data_editbankdata")
            .equals("s")) {
          handler.sendEmptyMessage(0);
        } else {
          handler.sendEmptyMessage(1);
        }
      }
    };
    IntentFilter filter = new IntentFilter();
    filter.addAction(action_editbankdata);
    this.registerReceiver(broadcastReceiver, filter);
  }

  private void findView() {
    // 处理平板适配方案
    double n = (MyStaticVar.screenWidthpx * MyStaticVar.screenHeightpx / 480)
        / 728;
    int textSize = 15; // 字体大小,默认当中间手机字体
    int width = (int) (200 * MyStaticVar.screendensity); // 基准尺寸EditText控件宽度
    if (n >= 2) {
      textSize = 18;
      width = (int) (340.0 * MyStaticVar.screendensity);
    } else if (n > 1.5) {
      textSize = 16;
      width = (int) (260.0 * MyStaticVar.screendensity);
    }

    // 用户ID
    userid = (EditText) findViewById(R.id.myid);
    LayoutParams lp1 = userid.getLayoutParams(); // 取控件当前的布局参数
    lp1.width = width;
    userid.setLayoutParams(lp1); // 设置控件的布局参数
    userid.setText(MyStaticSession.myUser.getId());
    // A null key listener makes the id field read-only; save later reads the id back from it.
    userid.setKeyListener(null);
    userid.setTextColor(Color.GRAY);

    // 1. 昵称
    etName = (EditText) findViewById(R.id.myname);
    // 2. 银行名称
    etBname = (EditText) findViewById(R.id.bankname1);
    // 3. 银行账号
    etBacc = (EditText) findViewById(R.id.bankacc1);
    // 4. 付款人提示
    paymem = (CheckBox) findViewById(R.id.paymem1);

    LayoutParams lp2 = etName.getLayoutParams(); // 取控件当前的布局参数
    lp2.width = width;
    etName.setLayoutParams(lp2); // 设置控件的布局参数

    LayoutParams lp3 = etBname.getLayoutParams(); // 取控件当前的布局参数
    lp3.width = width;
    etBname.setLayoutParams(lp3); // 设置控件的布局参数
    etBname.setTextSize(textSize);

    LayoutParams lp4 = etBacc.getLayoutParams(); // 取控件当前的布局参数
    lp4.width = width;
    etBacc.setLayoutParams(lp4); // 设置控件的布局参数

    TextView tip = (TextView) this.findViewById(R.id.banktip1);
    tip.setTextSize(textSize);

    // 初始化
    etName.setText(MyStaticSession.myUser.getName());
    etBname.setText(MyStaticSession.myUser.getbankName());
    etBacc.setText(MyStaticSession.myUser.getbankAccount());
    paymem.setChecked(MyStaticSession.myUser.getpaymem() != 0);

    btnReg = (Button) findViewById(R.id.btnReg);
    btnReg.setText("保存");
  }

  /**
   * Checks name, bank name and account in that order and toasts only the first failure; the
   * session user is updated only when all three pass, so a rejected form leaves it untouched. Name
   * allows 1–15 Latin letters, digits or CJK ideographs (U+4E00–U+9FA5), bank name the same set up
   * to 75, and account 1–25 letters, digits or whitespace.
   */
  private boolean check() {
    boolean ok = false;

    String name = etName.getText().toString();
    String Bname = etBname.getText().toString();
    String Bacc = etBacc.getText().toString();

    Pattern p1 = Pattern.compile("[A-Za-z\\d\\u4E00-\\u9FA5]{1,15}");
    Matcher m1 = p1.matcher(name);

    if (!m1.matches()) {
      Toast.makeText(this, "姓名应为1-15个字符之间！", Toast.LENGTH_LONG).show();
    } else {
      Pattern p2 = Pattern.compile("[A-Za-z\\d\\u4E00-\\u9FA5]{1,75}");
      Matcher m2 = p2.matcher(Bname);

      if (!m2.matches()) {
        Toast.makeText(this, "开户银行应为1-75个字符之间！", Toast.LENGTH_LONG)
            .show();
      } else {
        Pattern p3 = Pattern.compile("[A-Za-z0-9\\s]{1,25}");
        Matcher m3 = p3.matcher(Bacc);

        if (!m3.matches()) {
          Toast.makeText(this, "银行账号应由1-25个英文字母(非空格)和数字组成！",
              Toast.LENGTH_LONG).show();
        } else {
          MyStaticSession.myUser.setName(name);
          MyStaticSession.myUser.setbankName(Bname);
          MyStaticSession.myUser.setbankAccount(Bacc);

          if (paymem.isChecked()) {
            MyStaticSession.myUser.setpaymem(1);
          } else {
            MyStaticSession.myUser.setpaymem(0);
          }

          ok = true;
        }
      }
    }

    return ok;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;

    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() >= 0) {
      // Drops any queued reply so the static handler does not act on this screen after it closes.
      handler.removeCallbacksAndMessages(null);
      this.finish();

      handled = true;
    }

    return handled;
  }

  class saveOCL implements OnClickListener {
    public void onClick(View v) {
      if (check()) {
        id = userid.getText().toString();

        pd = new ProgressDialog(BankDataActivity.this);
        pd.setMessage("请稍候...");
        pd.show();

        MyStaticVar.inputting_outputting = true;

        // Read from the session flag that check() has just written.
        String m1 = "1";
        if (MyStaticSession.myUser.getpaymem() == 0) {
          m1 = "0";
        }

        // Joins id, name, bank name, account and flag with "!Q", then turns runs of one to three
        // spaces into a single comma: an account of "6222 0202  1234" is sent as "6222,0202,1234".
        String newdata = (id + "!Q" + etName.getText().toString().trim()
            + "!Q" + etBname.getText().toString().trim()
            + "!Q" + etBacc.getText().toString().trim() + "!Q"
            + m1).replace("\\.", "D!d").replaceAll("<>", "[]")
            .replace("   ", ",").replace("  ", ",").replace(" ", ",");

        bankurl = "http://" + MyStaticVar.IP + "/js/ha_bedit.php?bank=" + newdata;

        sendHttpurl();
      }
    }
  }

  private void sendHttpurl() {
    // Hands the URL to any in-app receiver for this action; the reply comes back through the
    // action_editbankdata receiver registered in onCreate.
    Intent intent = new Intent(action); // 以这个为ACTION创建Intent对象
    intent.setPackage(getPackageName()); // 只在本应用内投递
    intent.putExtra("data", bankurl); // 将一个key-value保存到Intent的extra属性中
    sendBroadcast(intent); // 发送广播
  }

  private static Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      // Whatever the outcome, the busy flag set on save is cleared and totalGif is reset.
      MyStaticVar.inputting_outputting = false;
      MyStaticVar.totalGif = 0;

      // 0 dismisses the dialog and closes the screen; 1 dismisses it but keeps the form open, so
      // the user can edit and save again.
      if (msg.what == 0) {
        pd.dismiss();
        Toast.makeText(instance, "恭喜您，你的银行资料更新成功！", Toast.LENGTH_LONG)
            .show();
        instance.finish();
      } else if (msg.what == 1) {
        pd.dismiss();

        Toast.makeText(instance, "你的银行资料更新不成功！", Toast.LENGTH_LONG).show();
      }
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Unregistering balances the registerReceiver call in onCreate; clearing the handler stops a
    // late reply from reaching the destroyed instance.
    handler.removeCallbacksAndMessages(null);
    this.unregisterReceiver(broadcastReceiver);
  }

}
