/*
 * Edits or shows a person's partner conditions: seven numbers typed as text and seven choices made
 * in spinners, kept together as one string of 14 parts joined by "!Q". onCreate picks where the
 * values come from. They come from the string passed in the Intent or, for the logged-in user when
 * no string is passed, from a request broadcast whose reply reaches the receiver registered for
 * action_marry. The org* fields hold the parsed parts, and findView copies them into the views and
 * into saved spinner positions. Saving runs check, rebuilds the string in the same part order,
 * stores it locally and broadcasts it. The same receiver then reports the result and closes the
 * screen. With show set to "1" the form is read-only, and a sideways fling opens ShowDataActivity.
 */
package com.elmelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MarryConditionActivity extends Activity implements
		GestureDetector.OnGestureListener {

	/**
	 * Action for outgoing requests; each one carries the full request URL in the "data" extra.
	 */
	private static final String action = "com.elmelin.action";
	/**
	 * Action the receiver listens for; the reply text arrives in the "data_marry" extra.
	 */
	private static final String action_marry = "com.elmelin.action_marry";

	/**
	 * Value of the "user" extra; when it is empty, onCreate uses the logged-in user's own id.
	 */
	private String userid = "";
	/**
	 * "1" turns on read-only view mode and fling navigation.
	 */
	private String show = "";
	/**
	 * Condition string passed in; it is parsed only when it has at least 14 parts.
	 */
	private String marryCond = "";
	/**
	 * The org* fields hold one part each, for indexes 0 to 13; onCreate clears all of them before
	 * any load, so these initial values are replaced before findView reads them.
	 */
	private String orgHidarling = "50";
	private String orgBeauty = "50";
	private String orgYhnl = "20";
	private String orgHeight = "160";
	private String orgWeight = "45";
	private String orgLacs = "1";
	private String orgGzyx = "0";

	private String orgCountry;
	private String orgProvince;
	private String orgCity;
	private String orgMz;
	private String orgYhxl;
	private String orgCarhouse;
	private String orgLxjl;
	/**
	 * Country position is the first index into province and city, so the three tables must keep
	 * the same row order; only index 0 has real provinces.
	 */
	private static final String[] country = { "中国", "美国", "英国", "日本", "德国",
			"法国", "澳大利亚", "意大利", "加拿大", "俄罗斯", "西班牙", "荷兰", "瑞典", "瑞士", "丹麦",
			"爱尔兰", "奥地利", "挪威", "卢森堡", "芬兰", "巴西", "南非", "印度", "韩国", "朝鲜",
			"泰国", "新加坡", "马来西亚", "其他", "不限" };

	/**
	 * One row of provinces per country index; province[c] fills the province spinner once country
	 * c is selected.
	 */
	private static final String[][] province = {
			{ "北京", "上海", "广东", "江苏", "山东", "浙江", "天津", "重庆", "四川",
					"安徽", "辽宁", "山西", "福建", "广西", "海南", "河南", "湖南", "陕西",
					"湖北", "江西", "河北", "吉林", "青海", "云南", "贵州", "甘肃", "宁夏",
					"新疆", "西藏", "内蒙古", "黑龙江", "香港", "澳门", "台湾" },
			{ "不限" }, { "不限" }, { "不限" }, { "不限" }, { "不限" }, { "不限" },
			{ "不限" }, { "不限" }, { "不限" }, { "不限" }, { "不限" }, { "不限" },
			{ "不限" }, { "不限" }, { "不限" }, { "不限" }, { "不限" }, { "不限" },
			{ "不限" }, { "不限" }, { "不限" }, { "不限" }, { "不限" }, { "不限" },
			{ "不限" }, { "不限" }, { "不限" }, { "不限" }, { "不限" } };

	/**
	 * Cities indexed as city[country][province]; each country row after the first holds a single
	 * one-entry province row.
	 */
	private static final String[][][] city = {
			{
					{ "北京" },
					{ "上海" },
					{ "广州", "深圳", "珠海", "东莞", "中山", "佛山", "汕头", "韶关", "江门",
							"湛江", "茂名", "肇庆", "惠州", "梅州", "汕尾", "河源", "阳江",
							"清远", "潮州", "揭阳", "云浮" },
					{ "南京", "苏州", "无锡", "徐州", "常州", "镇江", "扬州", "泰州", "南通",
							"连云港", "淮安", "盐城", "宿迁" },
					{ "济南", "青岛", "淄博", "枣庄", "东营", "烟台", "潍坊", "济宁", "泰安",
							"威海", "日照", "莱芜", "临沂", "德州", "聊城", "滨州", "菏泽" },
					{ "杭州", "宁波", "温州", "嘉兴", "湖州", "绍兴", "金华", "衢州", "舟山",
							"台州", "丽水" }, { "天津" }, { "重庆" },
					{ "成都", "自贡", "攀枝花", "泸州", "德阳", "绵阳", "广元", "遂宁", "内江",
							"乐山", "南充", "眉山", "宜宾", "广安", "达州", "雅安", "巴中",
							"资阳", "阿坝藏族羌族自治州", "甘孜藏族自治州", "凉山彝族自治州" },
					{ "合肥", "芜湖", "蚌埠", "淮南", "马鞍山", "淮北", "铜陵", "安庆",
							"黄山", "滁州", "阜阳", "宿州", "巢湖", "六安", "亳州", "池州",
							"宣城" },
					{ "沈阳", "大连", "鞍山", "抚顺", "本溪", "丹东", "锦州", "营口", "阜新",
							"辽阳", "盘锦", "铁岭", "朝阳", "葫芦岛" },
					{ "太原", "大同", "阳泉", "长治", "晋城", "朔州", "晋中", "运城", "忻州",
							"临汾", "吕梁" },
					{ "福州", "厦门", "莆田", "三明", "泉州", "漳州", "南平", "龙岩", "宁德" },
					{ "南宁", "柳州", "桂林", "梧州", "北海", "防城港", "钦州", "贵港", "玉林",
							"百色", "贺州", "河池", "来宾", "崇左" },
					{ "海口", "三亚", "五指山", "琼海", "儋州", "文昌", "万宁", "东方", "定安县",
							"屯昌县", "澄迈县", "临高县", "白沙黎族自治县", "昌江黎族自治县",
							"乐东黎族自治县", "陵水黎族自治县", "保亭黎族苗族自治县",
							"琼中黎族苗族自治县" },
					{ "郑州", "开封", "洛阳", "平顶山", "安阳", "鹤壁", "新乡", "焦作", "济源", "濮阳",
							"许昌", "漯河", "三门峡", "南阳", "商丘", "信阳", "周口", "驻马店" },
					{ "长沙", "株洲", "湘潭", "衡阳", "邵阳", "岳阳", "常德", "张家界", "益阳",
							"郴州", "永州", "怀化", "娄底", "湘西土家族苗族自治州" },
					{ "西安", "铜川", "宝鸡", "咸阳", "渭南", "延安", "汉中", "榆林", "安康",
							"商洛" },
					{ "武汉", "黄石", "十堰", "宜昌", "襄樊", "鄂州", "荆门", "孝感", "荆州",
							"黄冈", "咸宁", "随州", "恩施土家族苗族自治州", "仙桃", "潜江",
							"天门", "神农架林区" },
					{ "南昌", "景德镇", "萍乡", "九江", "新余", "鹰潭", "赣州", "吉安", "宜春",
							"抚州", "上饶" },
					{ "石家庄", "唐山", "秦皇岛", "邯郸", "邢台", "保定", "张家口", "承德",
							"沧州", "廊坊", "衡水" }, { "长春", "吉林", "四平", "辽源", "通化", "白山",
							"松原", "白城", "延边朝鲜族自治州" }, { "西宁", "海东地区", "海北藏族自治州",
							"黄南藏族自治州", "海南藏族自治州", "果洛藏族自治州", "玉树藏族自治州",
							"海西蒙古族藏族自治州" },
					{ "昆明", "曲靖", "玉溪", "保山", "昭通", "丽江", "思茅", "临沧",
							"楚雄彝族自治州", "红河哈尼族彝族自治州", "文山壮族苗族自治州", "西双版纳傣族自治州",
							"大理白族自治州", "德宏傣族景颇族自治州", "怒江傈僳族自治州", "迪庆藏族自治州" },
					{ "贵阳", "六盘水", "遵义", "安顺", "铜仁地区", "黔西南布依族苗族自治州",
							"毕节地区", "黔东南苗族侗族自治州", "黔南布依族苗族自治州" },
					{ "兰州", "嘉峪关", "金昌", "白银", "天水", "武威", "张掖", "平凉", "酒泉",
							"庆阳", "定西", "陇南", "临夏回族自治州", "甘南藏族自治州" },
					{ "银川", "石嘴山", "吴忠", "固原", "中卫" },
					{ "乌鲁木齐", "克拉玛依", "吐鲁番地区", "哈密地区", "昌吉回族自治州",
							"博尔塔拉蒙古自治州", "巴音郭楞蒙古自治州", "阿克苏地区", "克孜勒苏柯尔克孜自治州",
							"喀什地区", "和田地区", "伊犁哈萨克自治州", "塔城地区", "阿勒泰地区", "石河子",
							"阿拉尔", "图木舒克", "五家渠" },
					{ "拉萨", "昌都地区", "山南地区", "日喀则地区", "那曲地区", "阿里地区", "林芝地区" },
					{ "呼和浩特", "包头", "乌海", "赤峰", "通辽", "鄂尔多斯", "呼伦贝尔",
							"巴彦淖尔", "乌兰察布", "兴安盟", "锡林郭勒盟", "阿拉善盟" },
					{ "哈尔滨", "齐齐哈尔", "鸡西", "鹤岗", "双鸭山", "大庆", "伊春", "佳木斯",
							"七台河", "牡丹江", "黑河", "绥化", "大兴安岭地区" }, { "香港" }, { "澳门" },
					{ "台北市", "基隆市", "新北市", "桃园市", "新竹市", "苗栗市", "台中市",
							"彰化市", "南投市", "云林市", "嘉义市", "台南市", "高雄市", "屏东市",
							"台东市", "花莲市", "宜兰市" } }, { { "不限" } }, { { "不限" } },
			{ { "不限" } }, { { "不限" } }, { { "不限" } }, { { "不限" } }, { { "不限" } },
			{ { "不限" } }, { { "不限" } }, { { "不限" } }, { { "不限" } }, { { "不限" } },
			{ { "不限" } }, { { "不限" } }, { { "不限" } }, { { "不限" } }, { { "不限" } },
			{ { "不限" } }, { { "不限" } }, { { "不限" } }, { { "不限" } }, { { "不限" } },
			{ { "不限" } }, { { "不限" } }, { { "不限" } }, { { "不限" } }, { { "不限" } },
			{ { "不限" } }, { { "不限" } } };
	private static final String[] mz = { "汉族", "壮族", "满族", "回族", "苗族", "维吾尔族",
			"土家族", "彝族", "蒙古族", "藏族", "布依族", "侗族", "瑶族", "朝鲜族", "白族", "哈尼族",
			"哈萨克族", "黎族", "傣族", "畲族", "傈僳族", "仡佬族", "东乡族", "高山族", "拉祜族", "水族",
			"佤族", "纳西族", "羌族", "土族", "仫佬族", "锡伯族", "柯尔克孜族", "达斡尔族", "景颇族",
			"毛南族", "撒拉族", "布朗族", "塔吉克族", "阿昌族", "普米族", "鄂温克族", "怒族", "京族",
			"基诺族", "德昂族", "保安族", "俄罗斯族", "裕固族", "乌孜别克族", "门巴族", "鄂伦春族",
			"独龙族", "塔塔尔族", "赫哲族", "珞巴族", "其他", "不限" };

	/**
	 * Fixed choice lists for the other spinners; saved values are matched back to a position by
	 * exact text in get_spinner_pos.
	 */
	private static final String[] lxjl = { "无", "有", "不限" };
	private static final String[] degree = { "初中", "高中", "中专", "大专", "本科", "硕士",
			"博士", "不限" };
	private static final String[] yfyc = { "无车无房", "有房无车", "有车无房", "有房有车",
			"不限" };

	/**
	 * Reused for each adapter built here; a spinner keeps the adapter it was given, so reassigning
	 * this field leaves earlier spinners unchanged.
	 */
	private ArrayAdapter<String> adapter1;

	private Spinner spProvince;
	private Spinner spCity;
	private Spinner spMz;
	private Spinner spYhxl;
	private Spinner spCarhouse;
	private Spinner spLxjl;

	/**
	 * Each spinner_pos_* is the position that spinner's first selection callback restores, and the
	 * matching Run* flag records that this callback has happened; the flags go to 1 and are never
	 * reset in this class.
	 */
	private int spinner_pos_country = 0;
	private int RunCountry = 0;
	private int spinner_pos_province = 0;
	private int RunProvince = 0;
	private int spinner_pos_city = 0;
	private int RunCity = 0;
	private int spinner_pos_mz = 0;
	private int RunMz = 0;
	private int spinner_pos_Yhxl = 0;
	private int RunYhxl = 0;
	private int spinner_pos_Carhouse = 0;
	private int RunCarhouse = 0;
	private int spinner_pos_Lxjl = 0;
	private int RunLxjl = 0;

	/**
	 * Id whose conditions are loaded and saved; it is compared with the session user's id to
	 * decide where a saved string is stored.
	 */
	private String id;

	/**
	 * Progress dialog shown while a request is pending; the receiver and mUpdateResult2 dismiss
	 * it.
	 */
	private static ProgressDialog pd;
	private String httpurl;
	private Button btnReg;
	private EditText etHidarling;
	private EditText etBeauty;
	private EditText etYhnl;
	private EditText etHeight;
	private EditText etWeight;
	private EditText etLacs;
	private EditText etGzyx;
	private Spinner spCountry;

	/**
	 * Set by the receiver and read by mUpdateResult2: 0 saved, 1 failed, 2 not set yet.
	 */
	private int msgwhat = 0;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Set in onCreate; serves as the Context for toasts and is finished from the Runnable.
	 */
	private static MarryConditionActivity instance = null;
	private RelativeLayout rlay;
	private GestureDetector detector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing it when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.editcondition);// 创建窗口
		Intent intent = getIntent();
		userid = intent.getStringExtra("user");
		marryCond = intent.getStringExtra("marrycond");
		show = intent.getStringExtra("show");
		instance = this;
		SimpleDateFormat DFormat = new SimpleDateFormat("HH-mm-ss", Locale.CHINESE);
		Date d = new Date();
		// Appends "MarryCondition_", the current time as HH-mm-ss and an underscore to the shared
		// MyOperation string, e.g. "MarryCondition_14-05-09_".
		MyStaticVar.MyOperation = MyStaticVar.MyOperation+"MarryCondition_"+DFormat.format(d)+"_";
		detector = new GestureDetector(this);
		// iniView assigns the view fields, so it has to run before findView and before the save
		// listener is attached below.
		iniView();
		if(userid.equals("")){
			id = MyStaticSession.myUser.getId();
		}else{
			id = userid;
		}
		// Clearing every part means a form that is not filled from a string shows empty fields and
		// spinners at position 0.
		orgHidarling = "";
		orgBeauty = "";
		orgYhnl = "";
		orgHeight = "";
		orgWeight = "";
		orgCountry = "";
		orgProvince = "";
		orgCity = "";
		orgMz = "";
		orgLacs = "";
		orgYhxl = "";
		orgGzyx = "";
		orgCarhouse = "";
		orgLxjl = "";
		// Only the logged-in user's own conditions, with none passed in, are fetched; the form is
		// filled later, when the reply reaches the receiver.
		if(marryCond.equals("") && id.equals(MyStaticSession.myUser.getId())){
			httpurl = "http://"+MyStaticVar.IP+"/js/ha_selmarrycond.php?U="+id;
			Intent request = new Intent(action);
			request.setPackage(getPackageName());
			request.putExtra("data",httpurl);
			sendBroadcast(request);
			// The dialog stays up until a reply arrives.
			pd = new ProgressDialog(this);
	        pd.setMessage("请稍候...");
	        pd.show();
		}else if(marryCond.split("!Q", -1).length >= 14){
			// 条件各项以 "!Q" 分隔
			String[] sbf1 = marryCond.split("!Q", -1);   
			// The limit of -1 keeps trailing empty parts, so "a!Qb!Q" splits into three parts and
			// a condition with empty last fields still counts 14; any parts after index 13 are
			// ignored.
			orgHidarling = sbf1[0];
			orgBeauty = sbf1[1];
			orgYhnl = sbf1[2];
			orgHeight = sbf1[3];
			orgWeight = sbf1[4];
			orgCountry = sbf1[5];
			orgProvince = sbf1[6];
			orgCity = sbf1[7];
			orgMz = sbf1[8];
			orgLacs = sbf1[9];
			orgYhxl = sbf1[10];
			orgGzyx = sbf1[11];
			orgCarhouse = sbf1[12];
			orgLxjl = sbf1[13];
			findView();
		}else{
			// Too few parts: the form shows the cleared, empty values.
			findView(); 
		}
		btnReg.setOnClickListener(new registOCL());
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The same receiver handles both the load reply and the save reply. A reply with
				// 14 "!Q" parts is a full condition string. Anything shorter is a
				// status code: "k" or "m" means not set yet (msgwhat 2), "s" means saved (0), and
				// anything else means failure (1).
				String reply = intent.getExtras().getString("data_marry");
				// Any reply ends the pending request, so the dialog closes before the reply is
				// inspected.
				pd.dismiss();
				String[] sbf1 = reply.split("!Q", -1);
				if (reply.equals("net_err")) {
					Toast.makeText(instance, "抱歉，网络信号中断，稍后再试！", Toast.LENGTH_SHORT).show();
					// A failed load still needs the form; a failed save keeps what was typed.
					if (spCountry.getAdapter() == null) findView();
				}else if (sbf1.length >= 14) {
					// A full reply becomes the session user's stored condition before the form is
					// filled from its parts.
					MyStaticSession.myUser.setmarrycond(reply);
					orgHidarling = sbf1[0];
					orgBeauty = sbf1[1];
					orgYhnl = sbf1[2];
					orgHeight = sbf1[3];
					orgWeight = sbf1[4];
					orgCountry = sbf1[5];
					orgProvince = sbf1[6];
					orgCity = sbf1[7];
					orgMz = sbf1[8];
					orgLacs = sbf1[9];
					orgYhxl = sbf1[10];
					orgGzyx = sbf1[11];
					orgCarhouse = sbf1[12];
					orgLxjl = sbf1[13];
					findView();
				} else {
					if (reply.equals("k") || reply.equals("m")) {
						findView();
						msgwhat = 2;
					} else if (reply.equals("s")) {
						msgwhat = 0;
					} else {
						msgwhat = 1;
					}
					// Runs directly on the receiver's thread rather than being posted; it
					// dismisses the dialog again and acts on msgwhat.
					mUpdateResult2.run();
				}
			}
		};
		// A receiver registered this way has onReceive called on the main thread, so the view
		// updates in it run there.
		IntentFilter filter = new IntentFilter();
		filter.addAction(action_marry);
		registerReceiver(broadcastReceiver, filter);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, so a fling that starts over a
		// child view such as an EditText still reaches onFling.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent evt) {
		return detector.onTouchEvent(evt);
	}
	public boolean onDown(MotionEvent e) {
		
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A fling counts when the down and up points are more than 100 px apart horizontally in
		// either direction, e.g. x going from 300 to 150 gives 150; it acts only in view mode.
		if (((e1.getX() - e2.getX()) > 100 || (e1.getX() - e2.getX()) < -100)
				&& show.equals("1")) {
		Intent intent = new Intent(MarryConditionActivity.this, ShowDataActivity.class);
		// The shared friend object is passed as the "user" extra.
		intent.putExtra("user", MyStaticVar.myFriend);
		this.startActivity(intent);
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {


	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * Checks the seven typed numbers in order and stops at the first value out of range, with a
	 * toast. Text that does not parse is replaced by that field's lower bound, both in the
	 * variable and in the EditText, so an empty field passes as its minimum. Returns true only
	 * when every value is in range and they are not all at their minimum.
	 */
	public boolean check() {
		boolean isokay = false;
		int uHidarling;
		try {
			uHidarling = Integer.parseInt(etHidarling.getText().toString());
		} catch (NumberFormatException e) {
			uHidarling = 50;
			etHidarling.setText("50");
		}
		// Inclusive range of 50 to 100; e.g. "45" fails here, and the later fields are not
		// checked.
		if (uHidarling < 50 || uHidarling > 100) {
			Toast.makeText(MarryConditionActivity.this, "为了您的幸福，哈亲匹配指数必须在50-100之间！",
					Toast.LENGTH_LONG).show();
			return isokay;
		}

		// 获得美丽帅气
		int beauty;
		try {
			beauty = Integer.parseInt(etBeauty.getText().toString());
		} catch (NumberFormatException e) {
			beauty = 30;
			etBeauty.setText("30");
		}
		if (beauty < 30 || beauty > 100) {
			Toast.makeText(MarryConditionActivity.this, "美丽帅气指数必须在30-100之间！",
					Toast.LENGTH_LONG).show();
			return isokay;
		}

		// 获得征婚年龄
		int age;
		try {
			age = Integer.parseInt(etYhnl.getText().toString());
		} catch (NumberFormatException e) {
			age = 17;
			etYhnl.setText("17");
		}
		if (age < 17 || age > 90) {
			Toast.makeText(MarryConditionActivity.this, "征婚年龄必须在17-90岁之间！",
					Toast.LENGTH_LONG).show();
			return isokay;
		}

		int height;
		try {
			height = Integer.parseInt(etHeight.getText().toString());
		} catch (NumberFormatException e) {
			height = 140;
			etHeight.setText("140");
		}
		if (height < 140 || height > 240) {
			Toast.makeText(MarryConditionActivity.this, "身高必须在140cm-240cm之间！",
					Toast.LENGTH_LONG).show();
			return isokay;
		}

		int weight;
		try {
			weight = Integer.parseInt(etWeight.getText().toString());
		} catch (NumberFormatException e) {
			weight = 35;
			etWeight.setText("35");
		}
		if (weight < 35 || weight > 200) {
			Toast.makeText(MarryConditionActivity.this, "体重必须在35kg-200kg之间！",
					Toast.LENGTH_LONG).show();
			return isokay;
		}

		int lacs;
		try {
			lacs = Integer.parseInt(etLacs.getText().toString());
		} catch (NumberFormatException e) {
			lacs = 0;
			etLacs.setText("0");
		}
		if (lacs < 0 || lacs > 100) {
			Toast.makeText(MarryConditionActivity.this, "恋爱次数必须在0-100之间！",
					Toast.LENGTH_LONG).show();
			return isokay;
		}

		int income;
		try {
			income = Integer.parseInt(etGzyx.getText().toString());
		} catch (NumberFormatException e) {
			income = 0;
			etGzyx.setText("0");
		}
		// The upper bound of 120000 is shown to the user as 12万.
		if (income < 0 || income > 120000) {
			Toast.makeText(MarryConditionActivity.this, "月收入必须在0-12万元之间！",
					Toast.LENGTH_LONG).show();
			return isokay;
		}

		isokay = true;

		// All seven values at their lower bounds, which is what an untouched empty form becomes
		// after the parse fallbacks, counts as the unchanged default and is refused.
		if (uHidarling == 50 && beauty == 30 && height == 140 && weight == 35
				&& age == 17 && lacs == 0 && income == 0) {
			isokay = false;
			Toast.makeText(MarryConditionActivity.this, "已经默认征婚条件，请修改！",
					Toast.LENGTH_LONG).show();
		}
		return isokay;

	}

	/**
	 * Binds every view field and, in view mode, blocks editing; it must run before findView.
	 */
	private void iniView() {
		rlay = (RelativeLayout) findViewById(R.id.rLay1);
		ViewGroup.LayoutParams lp = rlay.getLayoutParams();
		// The root layout takes the screen size kept in MyStaticVar, with 24 px taken off the
		// height.
		lp.width = MyStaticVar.screenWidthpx;
		lp.height = MyStaticVar.screenHeightpx-24;
		rlay.setLayoutParams(lp);
		etHidarling = (EditText) findViewById(R.id.etHidarling);
		etBeauty = (EditText) findViewById(R.id.etBeauty);
		etYhnl = (EditText) findViewById(R.id.yhnl);
		btnReg = (Button) findViewById(R.id.btnReg);
		btnReg.setText("保存");
		etHeight = (EditText) findViewById(R.id.yhsgSpinner);
		etWeight = (EditText) findViewById(R.id.yhtzSpinner);
		spCountry = (Spinner) findViewById(R.id.jzgjSpinner);
		spProvince = (Spinner) findViewById(R.id.jzsfSpinner);
		spCity = (Spinner) findViewById(R.id.jzcsSpinner);
		spMz = (Spinner) findViewById(R.id.yhmzspinner);
		etLacs = (EditText) findViewById(R.id.lacsSpinner);
		spYhxl = (Spinner) findViewById(R.id.yhxlSpinner);
		etGzyx = (EditText) findViewById(R.id.gzyxSpinner);
		spCarhouse = (Spinner) findViewById(R.id.carhouseSpinner);
		spLxjl = (Spinner) findViewById(R.id.lxjlSpinner);
		// View mode hides the save button, makes the text fields unfocusable and makes the
		// spinners unclickable.
		if(show.equals("1")){
			btnReg.setVisibility(View.GONE);
			etHidarling.setFocusable(false);
			etBeauty.setFocusable(false);
			etYhnl.setFocusable(false);
			etHeight.setFocusable(false);
			etWeight.setFocusable(false);
			spCountry.setClickable(false);
			spProvince.setClickable(false);
			spCity.setClickable(false);
			spMz.setClickable(false);
			etLacs.setFocusable(false);
			spYhxl.setClickable(false);
			etGzyx.setFocusable(false);
			spCarhouse.setClickable(false);
			spLxjl.setClickable(false);
		}
	}

	/**
	 * Save handler: when check passes, it shows the dialog, builds the condition string and
	 * broadcasts a save request; the receiver in onCreate handles the reply.
	 */
	class registOCL implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (check()) {
				pd = new ProgressDialog(MarryConditionActivity.this);
		        pd.setMessage("请稍候...");
		        pd.show();
				// Parts are joined in the order onCreate and the receiver read them back, indexes
				// 0 to 13; each spinner part is the text of its selected item, e.g. part 5 is the
				// country name.
				String newdata =etHidarling.getText().toString()+ "!Q";
				newdata = newdata+etBeauty.getText().toString()+ "!Q"+etYhnl.getText().toString()+ "!Q";
				String mHeight = etHeight.getText().toString();
				String mWeight = etWeight.getText().toString();
				String mCountry = spCountry.getSelectedItem().toString();
				String mProvince = spProvince.getSelectedItem().toString();
				String mCity = spCity.getSelectedItem().toString();
				String mMz = spMz.getSelectedItem().toString();
				String mLacs = etLacs.getText().toString();
				String mYhxl = spYhxl.getSelectedItem().toString();
				String mGzyx = etGzyx.getText().toString();
				String mCarhouse = spCarhouse.getSelectedItem().toString();
				String mLxjl = spLxjl.getSelectedItem().toString();
				newdata = newdata + mHeight + "!Q" + mWeight + "!Q" + mCountry
						+ "!Q" + mProvince + "!Q" + mCity + "!Q" + mMz + "!Q" +mLacs
						+ "!Q" + mYhxl + "!Q" + mGzyx + "!Q" + mCarhouse + "!Q" + mLxjl;
				// The new string is stored before the server answers; the logged-in user's copy
				// goes on the session user, and any other id's copy goes on myFriend.
				if (id.equals(MyStaticSession.myUser.getId())){
					MyStaticSession.myUser.setmarrycond(newdata);
				}else{
					MyStaticVar.myFriend.setmarrycond(newdata);
				}
				
				// The whole string travels as the MyData query parameter, next to the id in U.
				httpurl = "http://"+MyStaticVar.IP+"/js/ha_marrycond.php?U="+id+"&MyData="+newdata;
				Intent intent = new Intent(action);
				intent.setPackage(getPackageName());
				intent.putExtra("data",httpurl);
				sendBroadcast(intent);	
			}
		}
	}

	/**
	 * On its first callback this re-selects the country position found by findView. Each callback
	 * stores the position and gives the province spinner that country's list, which drives the
	 * province listener.
	 */
	class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (RunCountry == 0) {
				// Selecting the saved position fires a second callback with that position: for a
				// saved 3 and an initial 0, the first call loads province[0] and the second loads
				// province[3].
				parent.setSelection(spinner_pos_country);
			}
			RunCountry = 1;
			spinner_pos_country = position;
			adapter1 = new ArrayAdapter<String>(MarryConditionActivity.this,
					android.R.layout.simple_spinner_item, province[position]);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spProvince.setAdapter(adapter1);
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Same pattern for provinces; the city list is city[spinner_pos_country][position], so it
	 * relies on the country listener having stored the country position.
	 */
	class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (RunProvince == 0) {
				parent.setSelection(spinner_pos_province);
			}
			RunProvince = 1;
			spinner_pos_province = position;
			adapter1 = new ArrayAdapter<String>(MarryConditionActivity.this,
					android.R.layout.simple_spinner_item, city[spinner_pos_country][position]);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spCity.setAdapter(adapter1);
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * This listener and the ones after it only restore the saved position once; no other list
	 * depends on them.
	 */
	class CitySelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (RunCity == 0) {
				parent.setSelection(spinner_pos_city);
			}
			RunCity = 1;
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	class MzSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (RunMz == 0) {
				parent.setSelection(spinner_pos_mz);
			}
			RunMz = 1;
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	class DegreeSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (RunYhxl == 0) {
				parent.setSelection(spinner_pos_Yhxl);
			}
			RunYhxl = 1;
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	class CarhouseSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (RunCarhouse == 0) {
				parent.setSelection(spinner_pos_Carhouse);
			}
			RunCarhouse = 1;
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	class LxjlSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (RunLxjl == 0) {
				parent.setSelection(spinner_pos_Lxjl);
			}
			RunLxjl = 1;
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Linear search for the first item equal to value; returns 0 when nothing matches, so an
	 * unknown value selects the first choice. E.g. lxjl with "有" gives 1.
	 */
	private int get_spinner_pos(String[] items, String value) {
		int spinnerPos = 0;

		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(value)) {
				spinnerPos = i;
				break;
			}
		}
		return spinnerPos;
	}

	/**
	 * Copies the org* parts into the views. Text fields are set directly. Each spinner first gets
	 * its saved position, then its adapter and listener, and the listener restores that position
	 * on its first callback. Province and city get no adapter here; the country and province
	 * listeners supply them.
	 */
	private void findView() {
		etHidarling.setText(orgHidarling);
		etBeauty.setText(orgBeauty);
		etYhnl.setText(orgYhnl);
		etHeight.setText(orgHeight);
		etWeight.setText(orgWeight);
		etLacs.setText(orgLacs);
		etGzyx.setText(orgGzyx);
		
		spinner_pos_country = get_spinner_pos(country,orgCountry);
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, country);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     spCountry.setAdapter(adapter1);
	     spCountry.setOnItemSelectedListener(new CountrySelectedListener());
	     
		// The province is looked up in the found country's row, and the city in
		// city[country][province]; a name missing from that row falls back to position 0.
		spinner_pos_province = get_spinner_pos(province[spinner_pos_country],orgProvince);
		spProvince.setOnItemSelectedListener(new ProvinceSelectedListener());
			
		spinner_pos_city = get_spinner_pos(city[spinner_pos_country][spinner_pos_province],orgCity);
		spCity.setOnItemSelectedListener(new CitySelectedListener());
		
		spinner_pos_mz = get_spinner_pos(mz,orgMz);
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mz);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     spMz.setAdapter(adapter1);
	     spMz.setOnItemSelectedListener(new MzSelectedListener());
		
		spinner_pos_Yhxl = get_spinner_pos(degree,orgYhxl);
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, degree);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     spYhxl.setAdapter(adapter1);
	     spYhxl.setOnItemSelectedListener(new DegreeSelectedListener());
		
		spinner_pos_Carhouse = get_spinner_pos(yfyc,orgCarhouse);
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, yfyc);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     spCarhouse.setAdapter(adapter1);
	     spCarhouse.setOnItemSelectedListener(new CarhouseSelectedListener());
		
		spinner_pos_Lxjl = get_spinner_pos(lxjl,orgLxjl);
		adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lxjl);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     spLxjl.setAdapter(adapter1);
	     spLxjl.setOnItemSelectedListener(new LxjlSelectedListener());
	}

	private void updateUI() {
		pd.dismiss();
		findView();
	}

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	/**
	 * Handles a reply that is not a full condition. Saved (0) returns result code 1 and closes,
	 * failure (1) returns 0 and closes, and not set (2) only shows a toast and leaves the empty
	 * form open.
	 */
	final Runnable mUpdateResult2 = new Runnable() {
		public void run() {
			pd.dismiss();
			if (msgwhat == 0) {
				Toast.makeText(instance, "恭喜您，个人征婚条件更新成功！", Toast.LENGTH_LONG)
						.show();
				Intent intent = getIntent();
				MarryConditionActivity.this.setResult(1, intent);
				instance.finish();
			} else if (msgwhat == 1) {
				Intent intent = getIntent();
				MarryConditionActivity.this.setResult(0, intent);
				Toast.makeText(instance, "个人征婚条件更新不成功！", Toast.LENGTH_LONG)
						.show();
				instance.finish();
			} else if (msgwhat == 2) {
				Toast.makeText(instance, "征婚条件还未设定！", Toast.LENGTH_LONG).show();
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count is never negative, so every back press finishes with result code 1 after
		// clearing inputting_outputting.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 0) {
			MyStaticVar.inputting_outputting = false;
			Intent intent = getIntent();
			this.setResult(1, intent);
			finish();
			return true;
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		{
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(broadcastReceiver);
		}
	}
}
