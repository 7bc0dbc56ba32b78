/*
 * Drives the matchmaker screen: a menu that toggles open and closed, a contract text area, and one
 * action button whose meaning depends on the static sele code. Menu handlers fill the contract
 * text and set sele. The button builds a server URL from sele and the user id and runs matchTask,
 * which fetches it off the main thread and posts numbered messages to the static handler. The
 * handler dismisses the shared progress dialog and rewrites the contract area or shows a toast,
 * using static fields (left, quantity, sele) that the task or menus wrote first. Results from the
 * friend-search screen become a User2 that is pushed into the friend lists, and a skin broadcast
 * restyles the title bar.
 */
package com.elmelin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import entity.User2;

import java.io.IOException;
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
 * Views, user data and the progress dialog are held in static fields so the static handler can
 * reach them. onCreate must run before any message arrives, because it assigns instance and the
 * views the handler touches.
 */
@SuppressLint("NewApi")
public class MatchMakerActivity extends Activity {

    /**
     * Action of the skin-change broadcast this screen listens for; the receiver registered in
     * onCreate reads the extra data_matchmaker.
     */
    private static final String action_home_matchmaker = "com.elmelin.action_home_matchmaker";
    /**
     * Action of the broadcast sent when the friend-search screen returns result code 1, 2 or 3,
     * carrying the extra data_myfriendlist.
     */
    private static final String action_matchmaker_myfriendlist = "com.elmelin.action_matchmaker_myfriendlist";
    private RelativeLayout rlTop;
    private TextView tv2;
    /**
     * Container that the handler hides after a successful join or purchase; hideLayout makes it
     * visible again.
     */
    private static RelativeLayout rl1;
    /**
     * Contract title; hideLayout decides whether btn1 is visible by checking whether this text is
     * empty.
     */
    private static TextView TVcontract0;
    private static TextView TVcontract1;
    private Button btn1;
    /**
     * URL for the next matchTask. It must be assigned before the task runs, and its path decides
     * how doInBackground reads the reply.
     */
    private String httpurl;
    /**
     * User id copied from MyStaticSession.myUser in onCreate and sent as the U parameter of every
     * request.
     */
    private static String id = "";
    /**
     * Days left on the contract as returned by the server; matchTask writes it just before sending
     * message 9.
     */
    private static String left = "";
    /**
     * User type copied in onCreate; menu5 to menu9 let only the values "3" and "4" through.
     */
    private static String ut = "";
    /**
     * Rebuilt on every successful friend-search result and added to the friend lists.
     */
    private User2 newUser2;
    /**
     * Selects what btn1 does: 0 is the company join and 1 the individual join (both call
     * ha_matchmaker.php); 2 is the company purchase and 3 the individual purchase (both call
     * ha_guestbuy.php). It also picks the fee text in messages 0 and 8.
     */
    private static int sele = 0;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Progress dialog shared by all requests; each click creates a new one, and the handler
     * dismisses whichever is current.
     */
    private static ProgressDialog pd;
    /**
     * Most recently created activity, used as the Context for dialogs and toasts raised from
     * static code.
     */
    private static MatchMakerActivity instance = null;
    /**
     * Count of exchanged profiles, parsed from the server reply before message 6 is sent.
     */
    private static int quantity = 0;

    /**
     * Runs on the main thread and maps message codes to UI changes: 0 and 1 are join success and
     * failure; 2 and 3 mark request start and end; 4, 5 and 6 are exchange failure, nothing to
     * exchange and success; 7 and 8 are purchase failure and success; 9 means the contract is
     * still valid.
     */
    private static Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 加盟响应
            if (msg.what == 0) {
                // Message 0 is sent only after a join request answered s, so a btn1 click has
                // already created pd.
                pd.dismiss();
                Toast.makeText(instance, "谢谢您加盟哈•亲红娘行列！请在3日内支付加盟费。", 1)
                        .show();

                // sele 0 is the company join and any other value here is the individual join (sele
                // 1). The two fee lines differ tenfold, matching the yearly fees in the contracts
                // shown by menu3 and menu4.
                if (sele == 0) {
                    TVcontract0.setText("请通过网银付哈•亲公司红娘加盟费5万元");
                } else {
                    TVcontract0.setText("请通过网银付哈•亲个人红娘加盟费5仟元");
                }

                TVcontract1.setText("户名：示范科技企业\n"
                        + "开户行：中国农业银行深圳市龙华支行营业部\n"
                        + "账号：00000000000000000\n\n"
                        + "(转账时，请在用途栏注明：您的本手机相亲\n                软件的登陆'账号')");
                // Hides rl1 once the payment text is written; only hideLayout makes it visible
                // again.
                rl1.setVisibility(View.GONE);
            }

            // 加盟失败响应
            else if (msg.what == 1) {
                pd.dismiss();
                Toast.makeText(instance, "抱歉，加盟哈•亲红娘行列不成功！", 1).show();
            }

            // 通讯开始
            else if (msg.what == 2) {
                // Message 2 is posted from onPreExecute, so these shared flags are raised before
                // the request starts; message 3 clears them.
                MyStaticVar.inputting_outputting = true;
                MyStaticVar.totalGif = 71;
            }

            // 通讯完成
            else if (msg.what == 3) {
                // Sent from onPostExecute after every request, whatever the reply. The dialog is
                // therefore dismissed even when doInBackground posted no outcome, for example on a
                // non-200 status, a caught exception or an unrecognised purchase reply.
                pd.dismiss();
                MyStaticVar.inputting_outputting = false;
                MyStaticVar.totalGif = 0;
            }

            else if (msg.what == 4) {
                // Messages 4, 5 and 6 answer the exchange request when its reply token is f, 0 or
                // a count, respectively.
                pd.dismiss();
                Toast.makeText(instance, "抱歉，嘉宾资料交换申请不成功！", 1).show();
            }

            else if (msg.what == 5) {
                pd.dismiss();
                Toast.makeText(instance, "您暂无嘉宾资料可交换！", 1).show();
            }

            else if (msg.what == 6) {
                pd.dismiss();
                // quantity was set by matchTask just before this message was sent; a reply of 3
                // shows three exchanged profiles.
                Toast.makeText(instance, "恭喜您，" + quantity
                        + "位嘉宾资料交换申请成功！同时加为好友。", 1).show();
            }

            // 嘉宾资料购买失败响应
            else if (msg.what == 7) {
                // Messages 7 and 8 answer the purchase request when its reply token is f or s,
                // respectively.
                pd.dismiss();
                Toast.makeText(instance, "抱歉，嘉宾资料购买申请不成功！", 1).show();
            }

            // 嘉宾资料购买成功响应
            else if (msg.what == 8) {
                pd.dismiss();
                Toast.makeText(instance, "恭喜您，嘉宾资料购买申请成功！请在3日内支付嘉宾资料费。", 1).show();

                // sele 2 is the company purchase, and sele 3 falls to the else branch. This
                // matches the 5000 and 500 prices offered by companyBuyGuest and
                // individualBuyGuest.
                if (sele == 2) {
                    TVcontract0.setText("请通过网银支付哈•亲嘉宾资料费5000元");
                } else {
                    TVcontract0.setText("请通过网银支付哈•亲嘉宾资料费500元");
                }

                TVcontract1.setText("户名：示范科技企业\n"
                        + "开户行：中国农业银行深圳市龙华支行营业部\n"
                        + "账号：00000000000000000\n\n"
                        + "(转账时，请在用途栏注明：您的本手机相亲\n                软件的登陆'账号')");
                rl1.setVisibility(View.GONE);
            }

            // 剩余______天
            else if (msg.what == 9) {
                pd.dismiss();
                rl1.setVisibility(View.GONE);
                // The join endpoint's first token, when it is neither s nor f, is shown as is as
                // the remaining days; a reply of 120 shows 120.
                TVcontract0.setText("您的红娘加盟合同还在有效期内，还剩下 " + left
                        + "天，谢谢您！");

                // Clears the body so that only the validity notice remains.
                TVcontract1.setText("");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.matchmaker);
        // All views are looked up before any listener is attached, because every listener below
        // dereferences them.
        muenbutton = (ImageButton) findViewById(R.id.addfriend3);
        TVcontract0 = (TextView) findViewById(R.id.contracttitle);
        TVcontract1 = (TextView) findViewById(R.id.contractcont);
        tv2 = (TextView) findViewById(R.id.hatitle3);
        rlTop = (RelativeLayout) findViewById(R.id.matchtop);

        // Picks the title bar style from the global skin flags. The broadcast receiver repeats
        // this same branch, so the two must be kept in step.
        if (MyStaticVar.simple || MyStaticVar.young) {
            rlTop.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.line));
            tv2.setTextColor(Color.rgb(0x04, 0x9E, 0xC4));
        } else {
            rlTop.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.friendact_top_bg));
            tv2.setTextColor(Color.rgb(0x23, 0x3B, 0x88));
        }
        rl1 = (RelativeLayout) findViewById(R.id.llt_37);
        // One button serves four different requests; what it sends depends only on sele at click
        // time, not on its label.
        btn1 = (Button) findViewById(R.id.btnagreetojoin); // 加盟/购买嘉宾资料 按钮
        menu3 = (TextView) findViewById(R.id.menu3);
        menu4 = (TextView) findViewById(R.id.menu4);
        menu5 = (TextView) findViewById(R.id.menu5);
        menu6 = (TextView) findViewById(R.id.menu6);
        menu7 = (TextView) findViewById(R.id.menu7);
        menu8 = (TextView) findViewById(R.id.menu8);
        menu9 = (TextView) findViewById(R.id.menu9);
        ln1 = (RelativeLayout) findViewById(R.id.ln1);
        ln2 = (RelativeLayout) findViewById(R.id.ln2);
        ln3 = (RelativeLayout) findViewById(R.id.ln3);
        ln4 = (RelativeLayout) findViewById(R.id.ln4);
        net1 = (RelativeLayout) findViewById(R.id.net1);
        net2 = (RelativeLayout) findViewById(R.id.net2);

        // 获取用户ID、用户类型
        id = MyStaticSession.myUser.getId();
        // id and ut are read once here, so a later change to the session user is not seen until
        // the activity is created again.
        ut = MyStaticSession.myUser.getusertype();
        // Set before any listener can fire, because dialogs, toasts and the handler use it as
        // their Context.
        instance = this;

        // 记录操作
        SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss",
                Locale.CHINESE);
        Date d = new Date();
        // Appends a marker to the global operation log string; a visit at 14:05:09 appends
        // MatchMaker_14-05-09_.
        MyStaticVar.MyOperation = String.valueOf(MyStaticVar.MyOperation).concat("MatchMaker_"
                + DFormat.format(d) + "_");

        // The menu button switches between the menu (showLayout) and the contract view
        // (hideLayout), treating ln1's visibility as the state of the whole menu.
        muenbutton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ln1.getVisibility() == View.GONE) {
                    showLayout();
                } else {
                    hideLayout();
                }
            }
        });

        // 加盟/购买嘉宾资料
        btn1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requests are sent only while MyStaticVar.net_type is below 4; otherwise the
                // click does nothing. The same check guards net1, net2, menu6, menu7 and menu9.
                if (MyStaticVar.net_type < 4) {

                    // 公司加盟/个人加盟
                    if (sele == 0 || sele == 1) {
                        pd = new ProgressDialog(instance);
                        pd.setMessage("请稍候...");
                        pd.show();

                        // User 42 choosing the individual join (sele 1) gets
                        // ha_matchmaker.php?U=42&S=1 on the host in MyStaticVar.IP.
                        httpurl = "http://" + MyStaticVar.IP
                                + "/js/ha_matchmaker.php?U=" + id + "&S="
                                + sele;
                        matchTask task = new matchTask();
                        // Compares the release string with "3.0.0" as text. Below it the task runs
                        // with execute(); otherwise it runs on the thread-pool executor, so it can
                        // run alongside other tasks.
                        if (Build.VERSION.RELEASE.compareTo("3.0.0") < 0) {
                            task.execute();
                        } else {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }

                    // 公司购买/个人购买
                    else if (sele == 2 || sele == 3) {
                        // The purchase branch uses the same task class; doInBackground recognises
                        // the reply by the _guestbuy in the URL.
                        pd = new ProgressDialog(MatchMakerActivity.this);
                        pd.setMessage("正在为您申请购买嘉宾资料，请稍等...");
                        pd.show();

                        // sele here is 2 or 3 and is sent as S, so the server receives either the
                        // company or the individual purchase.
                        httpurl = "http://" + MyStaticVar.IP
                                + "/js/ha_guestbuy.php?U=" + id + "&S="
                                + sele;
                        matchTask task = new matchTask();
                        if (Build.VERSION.RELEASE.compareTo("3.0.0") < 0) {
                            task.execute();
                        } else {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        });

        // 增加新好友
        net1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyStaticVar.net_type < 4) {
                    Intent intent = new Intent(MatchMakerActivity.this,
                            AddhahafriendActivity.class);
                    intent.putExtra("search", "103");
                    // Opens the search screen with search code 103 and request code 10;
                    // onActivityResult handles what comes back.
                    startActivityForResult(intent, 10);
                }
            }
        });

        // 打开约会门票
        net2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyStaticVar.net_type < 4) {
                    Intent intent = new Intent(MatchMakerActivity.this,
                            DatingTicketActivity.class);
                    // Opens the ticket screen without waiting for a result.
                    startActivity(intent);
                }
            }
        });

        // 哈•亲_个人红娘加盟合同
        menu4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // hideLayout runs before the new title is set, so it sizes the button from the
                // previous title; the setVisibility call below shows the button anyway.
                hideLayout();
                TVcontract0.setText("个人红娘加盟哈•亲\n移动互联网相亲平台的合作协议");

                TVcontract1
                        .setText("甲方：加盟个人红娘\n"
                                + "乙方：示范科技企业\n"
                                + "            联系电话：0000-00000000\n\n"
                                + "    甲乙双方经过友好协商，就甲方加盟乙方作为加盟个人红娘达成以下合同条款：\n"
                                + "    1、乙方拥有“哈亲相亲”（简称：哈•亲）安卓手机相亲软件及示范社交网站（含：相亲功能）www.dating-site.example的100%的版权。\n"
                                + "    2、甲方为了扩大红娘服务的深度和广度，经过慎重考虑，决定加盟乙方的行列，成为乙方的加盟个人红娘，充分利用乙方的以上两个软件平台拓展红娘服务。\n"
                                + "    3、甲乙双方商定：甲方每年付给乙方红娘加盟费：人民币伍仟元整（￥5000元），付款方式为一次性，自乙方收到甲方的加盟费之日起，本协议开始生效，收到加盟费后，乙方给甲方出具正规发票。乙方开户行：中国农业银行深圳市龙华支行营业部，账号：00000000000000000\n"
                                + "    4、加盟红娘享有利用哈•亲手机软件和示范社交网站开展红娘业务的权利，但是乙方软件同时开放沟通的嘉宾数量有所限制，最多500人。\n"
                                + "    5、甲方现有的嘉宾资料可以在乙方的软件平台上注册，甲方的嘉宾资料可与乙方的嘉宾资料一对一交换使用。甲方负责原有嘉宾资料的注册、更新和维护，乙方在资料交换时负责审核。一对一交换后，所交换的嘉宾资料的产权全部属于乙方，甲方拥有所交换的嘉宾资料的使用权，包括：通过乙方软件或手机的沟通权和开展红娘业务的权利，但是这些权利不具有排他性。\n"
                                + "    6、甲方可以购买乙方平台的相亲嘉宾的沟通权和红娘服务权，但这些权利不具有排他性。具体价格为：每个2元，一次性最少付500元购买250个，乙方承诺在收到款项之日起半年内提供甲方所需的嘉宾资料。如半年期满未能提供完所需嘉宾资料，则10日内退还剩余款项。\n"
                                + "    7、甲方不得将乙方提供的嘉宾资料出售或泄露给他人或用作本合同约定的相亲以外的用途，否则甲方应承担全部法律责任。\n"
                                + "    8、甲方可以通过乙方的软件平台和平台所提供的资料为用户提供一对一的红娘服务，具体收费为：2400元/三个月，由客户直接汇到乙方的银行账户，甲乙双方按7:3比例分成，甲方得7成、乙方得3成，等服务期满后10日内，乙方将甲方的红娘服务提成转入甲方的账户，甲方须给乙方出具正规发票。甲方不得擅自收取红娘服务费，若有违反，乙方可以终止合作，剩余加盟费不予退还。\n"
                                + "    9、甲方在正式加盟后半个月内，须接受乙方至少一小时的免费培训，具体方式不限，可以面对面或通过电话完成。\n"
                                + "    10、甲方在为用户提供一对一红娘服务时，不得承诺100%成功，但是一定要尽全力为用户提供专业优质的服务，让用户满意是我们永远的追求。如甲方的红娘服务得到用户的网上或手机评价的差评率达到40%，则乙方可以暂停甲方的红娘服务至少一个月，在这一个月内，甲方须接受乙方的两次收费业务培训，具体价格为：每小时200元，培训合格后，甲方才可以重新开展红娘业务。\n"
                                + "    11、甲方如需组织现场相亲大会，乙方应给予协助与支持，门票收费应通过乙方的手机软件哈•亲完成，甲乙双方按7:3比例分成，甲方得7成、乙方得3成。场地和一切其他组织成本也同样由甲乙双方按7:3比例分担。用户凭哈•亲手机软件的电子回单进场。活动结束10日内，乙方将甲方的门票收入提成转入甲方的账户，甲方须给乙方出具正规发票。甲方不得擅自收门票费，若有违反，乙方可终止合作，剩余加盟费不予退还。\n"
                                + "    12、甲方正式加盟后，即享有乙方的免费技术支持服务，并赠送20个优质男女嘉宾的沟通权。\n"
                                + "    13、如乙方因某种原因终止了软件相亲平台的红娘服务，甲方可要求乙方按时间比例退还剩余的加盟费。\n"
                                + "    14、未尽事项，双方友好协商解决，若协商不成，可向乙方所在地的人民法院起诉。\n");

                btn1.setVisibility(View.VISIBLE);

                btn1.setText("个人加盟");
                // sele 1 makes the next btn1 click send S=1 to ha_matchmaker.php, and message 0
                // show the individual fee.
                sele = 1;
            }
        });

        // 哈•亲_公司红娘加盟合同
        menu3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLayout();
                TVcontract0.setText("公司红娘加盟哈•亲\n移动互联网相亲平台的合作协议");

                TVcontract1
                        .setText("甲方：加盟公司红娘\n"
                                + "乙方：示范科技企业\n"
                                + "            联系电话：0000-00000000\n\n"
                                + "    甲乙双方经过友好协商，就甲方加盟乙方作为加盟公司红娘达成以下合同条款：\n"
                                + "    1、乙方拥有“哈亲相亲”（简称：哈•亲）安卓手机相亲软件及示范社交网站（含：相亲功能）www.dating-site.example的100%的版权。\n"
                                + "    2、甲方为了扩大红娘服务的深度和广度，经过慎重考虑，决定加盟乙方的行列，成为乙方的加盟公司红娘，充分利用乙方的以上两个软件平台拓展红娘服务。\n"
                                + "    3、甲乙双方商定：甲方每年付给乙方红娘加盟费：人民币伍万元整（￥50000元），付款方式为一次性，自乙方收到甲方的加盟费之日起，本协议开始生效，收到加盟费后，乙方给甲方出具正规发票。乙方开户行：中国农业银行深圳市龙华支行营业部，账号：00000000000000000\n"
                                + "    4、加盟红娘享有利用哈•亲手机软件和示范社交网站开展红娘业务的权利，但是乙方软件同时开放沟通的嘉宾数量有所限制，最多5000人。\n"
                                + "    5、甲方现有的嘉宾资料可以在乙方的软件平台上注册，甲方的嘉宾资料可与乙方的嘉宾资料一对一交换使用。甲方负责原有嘉宾资料的注册、更新和维护，乙方在资料交换时负责审核。一对一交换后，所交换的嘉宾资料的产权全部属于乙方，甲方拥有所交换的嘉宾资料的使用权，包括：通过乙方软件或手机的沟通权和开展红娘业务的权利，但是这些权利不具有排他性。\n"
                                + "    6、甲方可以购买乙方平台的相亲嘉宾的沟通权和红娘服务权，但这些权利不具有排他性。具体价格为：每个2元，一次性最少付5000元购买2500个，乙方承诺在收到款项之日起半年内提供甲方所需的嘉宾资料。如半年期满未能提供完所需嘉宾资料，则10日内退还剩余款项。\n"
                                + "    7、甲方不得将乙方提供的嘉宾资料出售或泄露给他人或用作本合同约定的相亲以外的用途，否则甲方应承担全部法律责任。\n"
                                + "    8、甲方可以通过乙方的软件平台和平台所提供的资料为用户提供一对一的红娘服务，具体收费为：2400元/三个月，由客户直接汇到乙方的银行账户，甲乙双方按7:3比例分成，甲方得7成、乙方得3成，等服务期满后10日内，乙方将甲方的红娘服务提成转入甲方的账户，甲方须给乙方出具正规发票。甲方不得擅自收取红娘服务费，若有违反，乙方可以终止合作，剩余加盟费不予退还。\n"
                                + "    9、甲方在正式加盟后半个月内，须接受乙方至少一小时的免费培训，具体方式不限，可以面对面或通过电话完成。\n"
                                + "    10、甲方在为用户提供一对一红娘服务时，不得承诺100%成功，但是一定要尽全力为用户提供专业优质的服务，让用户满意是我们永远的追求。如甲方的红娘服务得到用户的网上或手机评价的差评率达到40%，则乙方可以暂停甲方的红娘服务至少一个月，在这一个月内，甲方须接受乙方的两次收费业务培训，具体价格为：每小时200元，培训合格后，甲方才可以重新开展红娘业务。\n"
                                + "    11、甲方如需组织现场相亲大会，乙方应给予协助与支持，门票收费应通过乙方的手机软件哈•亲完成，甲乙双方按7:3比例分成，甲方得7成、乙方得3成。场地和一切其他组织成本也同样由甲乙双方按7:3比例分担。用户凭哈•亲手机软件的电子回单进场。活动结束10日内，乙方将甲方的门票收入提成转入甲方的账户，甲方须给乙方出具正规发票。甲方不得擅自收门票费，若有违反，乙方可终止合作，剩余加盟费不予退还。\n"
                                + "    12、甲方正式加盟后，即享有乙方的免费技术支持服务，并赠送20个优质男女嘉宾的沟通权。\n"
                                + "    13、如乙方因某种原因终止了软件相亲平台的红娘服务，甲方可要求乙方按时间比例退还剩余的加盟费。\n"
                                + "    14、未尽事项，双方友好协商解决，若协商不成，可向乙方所在地的人民法院起诉。\n");
                // sele 0 makes the next btn1 click send S=0 to ha_matchmaker.php, and message 0
                // show the company fee.
                sele = 0;
                btn1.setVisibility(View.VISIBLE);

                btn1.setText("公司加盟");
            }
        });

        // 注册嘉宾资料
        menu5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only user types 3 and 4 may manage guest profiles; the same check guards menu6
                // to menu9, and every other type gets the toast instead.
                if (!ut.equals("3") && !ut.equals("4")) {
                    Toast.makeText(instance,
                                    "很抱歉，您不是红娘，或者还没有支付加盟费，不能管理嘉宾资料！",
                                    Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(MatchMakerActivity.this, RegistActivity.class);
                    // Passes this user's id to the registration screen under the extra match.
                    intent.putExtra("match", id);
                    startActivity(intent);
                }
            }
        });

        // 搜索添加嘉宾
        menu6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ut.equals("3") && !ut.equals("4")) {
                    Toast.makeText(instance,
                                    "很抱歉，您不是红娘，或者还没有支付加盟费，不能管理嘉宾资料！",
                                    Toast.LENGTH_LONG).show();
                } else {
                    if (MyStaticVar.net_type < 4) {
                        Intent intent = new Intent(MatchMakerActivity.this,
                                AddhahafriendActivity.class);
                        // Uses search code 102, unlike the 103 used by net1, and waits for no
                        // result.
                        intent.putExtra("search", "102");
                        startActivity(intent);
                    }
                }
            }
        });

        // 嘉宾资料交换
        menu7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ut.equals("3") && !ut.equals("4")) {
                    Toast.makeText(instance,
                                    "很抱歉，您不是红娘，或者还没有支付加盟费，不能管理嘉宾资料！",
                                    Toast.LENGTH_LONG).show();
                } else {
                    // Checks the locally held guest list before calling the server. The server may
                    // still reply 0, which produces message 5.
                    if (MyFriendListActivity.matchguestList.size() == 0) {
                        Toast.makeText(instance, "您暂无嘉宾资料可交换！",
                                Toast.LENGTH_LONG).show();
                    } else {
                        if (MyStaticVar.net_type < 4) {
                            pd = new ProgressDialog(MatchMakerActivity.this);
                            pd.setMessage("正在为您申请交换嘉宾资料，请稍等...");
                            pd.show();

                            // The exchange request carries only the user id, with no S parameter.
                            httpurl = "http://" + MyStaticVar.IP
                                    + "/js/ha_guestexchange.php?U=" + id;
                            matchTask task = new matchTask();
                            if (Build.VERSION.RELEASE.compareTo("3.0.0") < 0) {
                                task.execute();
                            } else {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            }
        });

        // 向哈•亲公司购买嘉宾资料
        menu8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ut.equals("3") && !ut.equals("4")) {
                    Toast.makeText(instance,
                                    "很抱歉，您不是红娘，或者还没有支付加盟费，不能管理嘉宾资料！",
                                    Toast.LENGTH_LONG).show();
                } else {
                    // The button text changes now, but sele and the button's visibility change
                    // only when the dialog's button is pressed.
                    btn1.setText("同意购买");
                    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                    builder.setTitle("加盟红娘购买嘉宾资料温馨提示");
                    // The dialog cannot be cancelled, and exactly one button is added because ut
                    // is either "3" or "4" here. That button is therefore the only way to close
                    // it.
                    builder.setCancelable(false);
                    builder.setMessage("欢迎加盟哈亲红娘购买嘉宾资料，每个2元。");
                    if (ut.equals("3")) {
                        builder.setPositiveButton("公司同意购买",
                                instance.new companyBuyGuest());
                    }
                    if (ut.equals("4")) {
                        builder.setNegativeButton("个人同意购买",
                                instance.new individualBuyGuest());
                    }
                    builder.create().show();
                }
            }
        });

        // 开展线下相亲活动
        menu9.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ut.equals("3") && !ut.equals("4")) {
                    Toast.makeText(instance,
                            "很抱歉，您不是红娘，或者还没有支付加盟费，不能组织相亲大会！",
                            Toast.LENGTH_LONG).show();
                } else {
                    if (MyStaticVar.net_type < 4) {
                        Intent intent = new Intent(MatchMakerActivity.this,
                                DatingPartyActivity.class);
                        // Uses the session user's id read afresh rather than the cached id, and
                        // passes show as "0".
                        intent.putExtra("user", MyStaticSession.myUser.getId());
                        intent.putExtra("show", "0");
                        startActivity(intent);
                    }
                }
            }
        });

        // 接收新的皮肤消息
        broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Only the value newStyle triggers a restyle. getExtras() is dereferenced
                // directly, so a sender must attach the data_matchmaker extra.
                String style = intent.getExtras().getString("data_matchmaker");
                if (style.equals("newStyle")) {
                    if (MyStaticVar.simple || MyStaticVar.young) {
                        rlTop.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.line));
                        tv2.setTextColor(Color.rgb(0x04, 0x9E, 0xC4));
                    } else {
                        rlTop.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.friendact_top_bg));
                        tv2.setTextColor(Color.rgb(0x23, 0x3B, 0x88));
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(action_home_matchmaker);

        // Registered for the activity's lifetime and unregistered in onDestroy.
        this.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * 显示菜单，隐藏合同和按钮，并清空合同内容
     */
    private void showLayout() {
        // Clearing both texts at the end means the contract area is empty the next time hideLayout
        // shows it.
        ln1.setVisibility(View.VISIBLE);
        ln2.setVisibility(View.VISIBLE);
        ln3.setVisibility(View.VISIBLE);
        ln4.setVisibility(View.VISIBLE);
        rl1.setVisibility(View.GONE);
        btn1.setVisibility(View.GONE);
        TVcontract0.setText("");
        TVcontract1.setText("");
    }

    /**
     * 隐藏菜单，显示合同；合同标题不为空时显示按钮
     */
    private void hideLayout() {
        ln1.setVisibility(View.GONE);
        ln2.setVisibility(View.GONE);
        ln3.setVisibility(View.GONE);
        ln4.setVisibility(View.GONE);
        rl1.setVisibility(View.VISIBLE);
        if (TVcontract0.getText().equals("")) {
            btn1.setVisibility(View.GONE);
        } else {
            btn1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One request per instance: each click builds a new task, because an AsyncTask can execute
     * only once. The task reads httpurl when doInBackground runs.
     */
    class matchTask extends AsyncTask<Object, Integer, Void> {

        @Override
        protected void onPreExecute() {
            // Goes through the handler instead of setting the flags directly; message 2 raises the
            // shared I/O flags on the main thread.
            handler.sendEmptyMessage(2);
        }

        @Override
        protected Void doInBackground(Object... params) {

            HttpGet httpRequest = new HttpGet(httpurl);
            HttpResponse httpResponse;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                httpResponse = httpclient.execute(httpRequest);
                // Only status 200 is parsed. Any other status posts no outcome, leaving message 3
                // from onPostExecute to close the dialog.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String strResult = EntityUtils.toString(httpResponse
                            .getEntity());
                    // Only the first space-separated token is examined; a reply of "s ok" yields
                    // s.
                    String[] sbf1 = strResult.split(" ");

                    // 申请加盟响应
                    if (httpurl.indexOf("_match") > -1) {
                        // The join URL (ha_matchmaker.php) is recognised by the substring _match.
                        // s means joined, f means failed, and anything else is the days still left
                        // on an existing contract.
                        if (sbf1[0].equals("s")) {

                            // 加盟成功响应
                            handler.sendEmptyMessage(0);
                        } else if (sbf1[0].equals("f")) {

                            // 加盟失败响应
                            handler.sendEmptyMessage(1);
                        } else {

                            // 剩余多少天
                            left = sbf1[0];
                            // left is written on the worker thread before the message is sent, so
                            // the handler sees the new value when it runs.
                            handler.sendEmptyMessage(9);
                        }
                    }

                    // 嘉宾资料交换响应
                    else if (httpurl.indexOf("_guestexchange") > -1) {
                        // f means the exchange failed, 0 means there is nothing to exchange, and
                        // any other token is parsed as an integer count.
                        if (sbf1[0].equals("f")) {
                            // 申请 抱歉响应
                            handler.sendEmptyMessage(4);
                        } else if (sbf1[0].equals("0")) {
                            // 无嘉宾资料可交换
                            handler.sendEmptyMessage(5);
                        } else {
                            // A reply of 12 sets quantity to 12, and the toast for message 6
                            // reports 12 exchanged profiles.
                            quantity = Integer.parseInt(sbf1[0]);
                            handler.sendEmptyMessage(6);
                        }
                    }

                    // 嘉宾资料购买申请响应
                    else if (httpurl.indexOf("_guestbuy") > -1) {
                        // Only s and f are handled; any other token sends no outcome message.
                        if (sbf1[0].equals("f")) {
                            // 抱歉响应
                            handler.sendEmptyMessage(7);
                        } else if (sbf1[0].equals("s")) {
                            // 申请购买嘉宾资料 成功响应
                            handler.sendEmptyMessage(8);
                        }
                    }
                }
            } catch (ClientProtocolException e) {
            } catch (ParseException
                    | IOException e) {
            }
            // A caught exception posts no outcome message; the dialog is still closed by message
            // 3.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground returns, so message 3 is queued after
            // any outcome message the task sent and is handled after it.
            handler.sendEmptyMessage(3);
        }
    }

    // 公司同意购买嘉宾资料
    class companyBuyGuest implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            hideLayout();

            // The offer pairs 5000 with 2500 profiles, which is 2 each, the price in the dialog
            // message.
            TVcontract0.setText("公司加盟红娘购买哈•亲\n嘉宾资料的申请");

            TVcontract1.setText("您愿意支付5000元购买2500个嘉宾资料吗？仅限嘉宾沟通权和红娘代理权，但不具有排他性。");

            btn1.setText("公司购买");
            // sele 2 sends the next btn1 click to ha_guestbuy.php with S=2, and makes message 8
            // show the company fee.
            sele = 2;
            rl1.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);

            // Drops every queued message on the shared handler, including any not yet handled from
            // an earlier request.
            handler.removeCallbacksAndMessages(null);

        }

    }

    // 个人同意购买嘉宾资料
    class individualBuyGuest implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            hideLayout();

            TVcontract0.setText("个人加盟红娘购买哈•亲\n嘉宾资料的申请");

            // The offer pairs 500 with 250 profiles, again 2 each.
            TVcontract1.setText("您愿意支付500元购买250个嘉宾资料吗？仅限嘉宾沟通权和红娘代理权，但不具有排他性。");

            btn1.setText("个人购买");
            // sele 3 sends S=3 to ha_guestbuy.php, and message 8 falls to the individual fee.
            sele = 3;
            rl1.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);

            handler.removeCallbacksAndMessages(null);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 comes only from the net1 click.
        if (requestCode == 10) {
            // Result 0 carries a full profile in the extras. height, weight, lacs, salary, beauty
            // and matchindex go through Integer.parseInt, so they must be present as numeric
            // strings.
            if (resultCode == 0) {
                newUser2 = new User2();
                newUser2.setIconPath(data.getStringExtra("iconpath"));
                newUser2.setId(data.getStringExtra("id"));
                newUser2.setName(data.getStringExtra("name"));
                newUser2.setNickname(data.getStringExtra("nickname"));
                newUser2.setSex(data.getStringExtra("sex"));
                newUser2.setBloodtype(data.getStringExtra("bloodtype"));
                newUser2.setBirthDay(data.getStringExtra("birthday"));
                newUser2.setMarritalstatus(data.getStringExtra("marrital"));
                newUser2.setUserphotopath(data.getStringExtra("photopath"));
                newUser2.setGrade(data.getStringExtra("grade"));
                newUser2.setPykey(data.getStringExtra("pykey"));
                newUser2.setOn(data.getStringExtra("on"));
                newUser2.setheight(Integer
                        .parseInt(data.getStringExtra("height")));
                newUser2.setweight(Integer
                        .parseInt(data.getStringExtra("weight")));
                newUser2.setlivingCountry(data.getStringExtra("country"));
                newUser2.setlivingProvince(data.getStringExtra("province"));
                newUser2.setlivingCity(data.getStringExtra("city"));
                newUser2.setmz(data.getStringExtra("mz"));
                newUser2.setlovetimes(Integer.parseInt(data.getStringExtra("lacs")));
                newUser2.sethobby(data.getStringExtra("hobby"));
                newUser2.setlovesaying(data.getStringExtra("lovesaying"));
                newUser2.setdegree(data.getStringExtra("degree"));
                newUser2.setworkindustry(data.getStringExtra("workindustry"));
                newUser2.setworkpost(data.getStringExtra("workpost"));
                newUser2.setsalary(Integer.parseInt(data.getStringExtra("salary")));
                newUser2.setvoice(data.getStringExtra("voice"));
                newUser2.setjzg1(data.getStringExtra("jzg1"));
                newUser2.setjzg2(data.getStringExtra("jzg2"));
                newUser2.setjzg3(data.getStringExtra("jzg3"));
                newUser2.setjzg4(data.getStringExtra("jzg4"));
                newUser2.setjtbj(data.getStringExtra("jtbj"));
                newUser2.setbnrr(data.getStringExtra("bnrr"));
                newUser2.setbeauty(Integer.parseInt(data.getStringExtra("beauty")));
                newUser2.setmatchindex(Integer.parseInt(data.getStringExtra("matchindex")));
                newUser2.setphone(data.getStringExtra("phone"));
                newUser2.setID(data.getStringExtra("ID"));
                newUser2.setmaxadv(data.getStringExtra("Zdyd"));
                newUser2.setmaxdisadv(data.getStringExtra("Zdqd"));
                newUser2.setliketype(data.getStringExtra("Liketype"));
                newUser2.setcarhouse(data.getStringExtra("Yfyc"));
                newUser2.setydl(data.getStringExtra("Ydl"));
                newUser2.setborncountry(data.getStringExtra("Csgj"));
                newUser2.setbornProvince(data.getStringExtra("Cssf"));
                newUser2.setbornCity(data.getStringExtra("Cscs"));
                newUser2.setoverseasStudy(data.getStringExtra("Lxjl"));
                newUser2.setysxg(data.getStringExtra("Ysxg"));
                newUser2.setzjxy(data.getStringExtra("Zjxy"));
                newUser2.setxyjghz(data.getStringExtra("Xyjghz"));
                newUser2.setljhqqd(data.getStringExtra("Ljhqqd"));
                newUser2.setmarrycond(data.getStringExtra("Marrycond"));
                newUser2.setactivity(data.getStringExtra("Activity"));
                newUser2.setsafety(data.getStringExtra("Safety"));

                // The new User2 goes into both static lists of MyFriendListActivity;
                // insertfindinfo then receives the raw string extras in its own parameter order.
                MyFriendListActivity.myfriend_list.add(newUser2);
                MyFriendListActivity.newList.add(newUser2);

                MyStaticMyFriendList.myFriendListActivity.insertfindinfo(
                        data.getStringExtra("id"),
                        data.getStringExtra("name"),
                        data.getStringExtra("nickname"),
                        data.getStringExtra("sex"),
                        data.getStringExtra("bloodtype"),
                        data.getStringExtra("iconpath"),
                        data.getStringExtra("birthday"),
                        data.getStringExtra("marrital"),
                        data.getStringExtra("photopath"),
                        data.getStringExtra("grade"),
                        data.getStringExtra("pykey"),
                        data.getStringExtra("height"),
                        data.getStringExtra("weight"),
                        data.getStringExtra("country"),
                        data.getStringExtra("province"),
                        data.getStringExtra("city"),
                        data.getStringExtra("mz"),
                        data.getStringExtra("lacs"),
                        data.getStringExtra("hobby"),
                        data.getStringExtra("lovesaying"),
                        data.getStringExtra("degree"),
                        data.getStringExtra("workindustry"),
                        data.getStringExtra("workpost"),
                        data.getStringExtra("salary"),
                        data.getStringExtra("voice"),
                        data.getStringExtra("jzg1"),
                        data.getStringExtra("jzg2"),
                        data.getStringExtra("jzg3"),
                        data.getStringExtra("jzg4"),
                        data.getStringExtra("jtbj"),
                        data.getStringExtra("bnrr"),
                        data.getStringExtra("beauty"),
                        data.getStringExtra("matchindex"),
                        data.getStringExtra("phone"),
                        data.getStringExtra("ID"), 
                        data.getStringExtra("Zdyd"),
                        data.getStringExtra("Zdqd"),
                        data.getStringExtra("Liketype"),
                        data.getStringExtra("Yfyc"),
                        data.getStringExtra("Ydl"),
                        data.getStringExtra("Csgj"),
                        data.getStringExtra("Cssf"),
                        data.getStringExtra("Cscs"),
                        data.getStringExtra("Lxjl"),
                        data.getStringExtra("Ysxg"),
                        data.getStringExtra("Zjxy"),
                        data.getStringExtra("Xyjghz"),
                        data.getStringExtra("Ljhqqd"),
                        data.getStringExtra("Marrycond"),
                        data.getStringExtra("Activity"),
                        data.getStringExtra("Safety")
                        );

                // Switches the host's tabs to the first tab once the friend has been added.
                HostActivity.mTabHost.setCurrentTab(0);
            } else if (resultCode == 1) {
                // Result codes 1 to 3 only forward newfriend1, newfriend2 or newfriend3 to
                // receivers of action_matchmaker_myfriendlist.
                Intent intent = new Intent(action_matchmaker_myfriendlist);
                intent.putExtra("data_myfriendlist", "newfriend1");
                sendBroadcast(intent);
            } else if (resultCode == 2) {
                Intent intent = new Intent(action_matchmaker_myfriendlist);
                intent.putExtra("data_myfriendlist", "newfriend2");
                sendBroadcast(intent);
            } else if (resultCode == 3) {
                Intent intent = new Intent(action_matchmaker_myfriendlist);
                intent.putExtra("data_myfriendlist", "newfriend3");
                sendBroadcast(intent);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Consumes the back key and clears queued handler messages instead of letting the activity
        // finish. Other keys return false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() >= 0)) {
            handler.removeCallbacksAndMessages(null);
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        this.unregisterReceiver(this.broadcastReceiver);
        // The handler is static and outlives the activity, so pending messages are dropped here.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Menu toggle button; being static, it refers to the view of the most recently created
     * activity.
     */
    private static ImageButton muenbutton;
    private TextView menu3;
    private TextView menu4;
    private TextView menu5;
    private TextView menu6;
    private TextView menu7;
    private TextView menu8;
    private TextView menu9;
    /**
     * Menu rows; the toggle treats ln1's visibility as the state of all four.
     */
    private RelativeLayout ln1;
    private RelativeLayout ln2;
    private RelativeLayout ln3;
    private RelativeLayout ln4;
    private RelativeLayout net1; // 增加新好友
    private RelativeLayout net2; // 约会门票

}
