/*
 * Works on a shared SQLite handle from MyStaticVar.openDatabase(), covering the same three account
 * tables as Database plus a message history table and a friend profile table. createMsgHistory()
 * must run before any friend or history access: it drops an outdated friend table, then creates
 * the history table, the friend table and the unique index on userid. insertfriendinfo writes
 * friend rows whole. They are read back all at once or by userid, and each cursor projects the
 * same 51 columns in table order.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elmelin.MyStaticSession;
import com.elmelin.MyStaticVar;

public class MyDatabase {
	private static final String PASSWORD_TABLE = "remember_password";
	private static final String ACCOUNT_TABLE = "remember_account";
	private static final String AUTO_LOGIN_TABLE = "auto_login";
	
	/**
	 * Record_SNO uses autoincrement, so history rows get increasing keys that SQLite does not
	 * reuse after deletes.
	 */
	private static final String CREATE_MSG_HISTORY_TABLE = "create table if not exists hahayaya_msgHistory" +
			"(Record_SNO INTEGER PRIMARY KEY autoincrement,"+
			"From_UserID text,"+
			"To_UserID text,"+
			"Message_Text Varchar2,"+
			"Message_topic1 Varchar2,"+
			"Message_topic2 Varchar2,"+
			"Message_topic3 Varchar2,"+
			"Message_picture1 Varchar2,"+
			"Message_picture2 Varchar2,"+
			"Message_picture3 Varchar2,"+
			"Message_Music Varchar2,"+
			"Message_Video Varchar2,"+
			"Message_Time Varchar2,"+
			"Audio_Dura Varchar2)";
	
	private static final String FRIEND_TABLE = "userfriendinfo";
	/**
	 * Declares _id plus 51 profile columns, 52 in total. The trailing counts mark every tenth
	 * column including _id, and createMsgHistory depends on the total of 52.
	 */
	private static final String CREATE_FRIEND_TABLE = "create table if not exists userfriendinfo"
			+ "(_id integer primary key autoincrement,"
			+ "userid text,"
			+ "username text,"
			+ "usernickname text,"
			+ "usergender text,"
			+ "userbloodtype text,"
			+ "usericon text,"
			+ "birthday text,"
			+ "marrital text,"
			+ "photopath text,"//10
			+ "grade text,"
			+ "pykey text,"
			+ "height text,"
			+ "weight text,"
			+ "country text,"
			+ "province text,"
			+ "city text,"
			+ "mz text,"
			+ "lacs text,"
			+ "hobby text,"//20
			+ "lovesaying text,"
			+ "degree text,"
			+ "workindustry text,"
			+ "workpost text,"
			+ "salary text,"
			+ "voice text,"
			+ "jzg1 text,"
			+ "jzg2 text,"
			+ "jzg3 text,"
			+ "jzg4 text,"//30
			+ "jtbj text,"
			+ "bnrr text,"
			+ "beauty text,"
			+ "matchindex text,"
			+ "phone text,"
			+ "ID text,"
			+ "Zdyd text,"
			+ "Zdqd text,"
			+ "Liketype text,"
			+ "Yfyc text,"//40
			+ "Ydl text,"
			+ "Csgj text,"
			+ "Cssf text,"
			+ "Cscs text,"
			+ "Lxjl text,"
			+ "Ysxg text,"
			+ "Zjxy text,"
			+ "Xyjghz text,"
			+ "Ljhqqd text,"
			+ "Marrycond text,"//50
			+ "Activity text,"
			+ "Safety text)";
	
	/**
	 * Built once when the class initialises, so the index name carries whichever user id
	 * MyStaticSession.myUser held at that moment. Because the index is unique, it rejects a second
	 * row with the same userid.
	 */
	private static final String frnd_index = "CREATE UNIQUE INDEX if not exists frnd_idx"
			+MyStaticSession.myUser.getId()+ " ON userfriendinfo(userid ASC)";
	
	/**
	 * Static, so all instances share one handle, and each new instance replaces it with whatever
	 * openDatabase() returns.
	 */
	private static SQLiteDatabase mDb;

	public MyDatabase(Context ctx) {
		mDb = MyStaticVar.openDatabase();
	}
	
	public void createMsgHistory() {
        // A friend info table with fewer than the current 52 columns is an older layout; recreate it
        int column_count = getColumnCount(mDb,FRIEND_TABLE);
        // A missing table reports 0, so it is never dropped, only created below. A table reporting
        // 40 columns is dropped with all its rows and then recreated with 52. The drop has to come
        // before the create, because create table if not exists would keep the older layout.
        if(column_count > 0 &&  column_count < 52)
            mDb.execSQL("DROP TABLE IF EXISTS " + FRIEND_TABLE);

		mDb.execSQL(CREATE_MSG_HISTORY_TABLE);
		mDb.execSQL(CREATE_FRIEND_TABLE);
        // Runs after the friend table exists, since the index is defined on its userid column.
        mDb.execSQL(frnd_index);
	}

    protected int getColumnCount(SQLiteDatabase db, String tableName) {
        Cursor c = null;
        int  count = 0;
        try {
            //此条语句为固定方式，不可修改
            c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (null == c) {
                return count;
            }

            int nameColumn = c.getColumnIndex("name");
            if (-1 != nameColumn) {
                count = c.getCount();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return and
            // the exception path.
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

	public long insertAccount(String account, String password) {
		ContentValues initialvalues = new ContentValues();
		initialvalues.put("account", account);
		initialvalues.put("password", password);
		return mDb.insert(PASSWORD_TABLE, null, initialvalues);
	}

	/**
	 * Returns true only if a row was deleted, and false for an empty table.
	 */
	public boolean deleteAllAccount() {
		return mDb.delete(PASSWORD_TABLE, null, null) > 0;
	}

	public Cursor getAllAccount() {
		return mDb.query(PASSWORD_TABLE, new String[] {
				"_id", "account", "password" },
				null, null, null, null, null,
				null);
	}

	public long insert_Accounts(String account, String password) {
		ContentValues initialvalues = new ContentValues();
		initialvalues.put("account", account);
		initialvalues.put("password", password);
		return mDb.insert(ACCOUNT_TABLE, null, initialvalues);
	}

	public Cursor getAll_Accounts() {
		return mDb.query(ACCOUNT_TABLE, new String[] {
				"_id", "account", "password" },
				null, null, null, null, null,
				null);
	}

	public long insertAuto_Account(String account, String password) {
		ContentValues initialvalues = new ContentValues();
		initialvalues.put("account", account);
		initialvalues.put("password", password);
		return mDb.insert(AUTO_LOGIN_TABLE, null, initialvalues);
	}

	public boolean deleteAuto_Account() {
		return mDb.delete(AUTO_LOGIN_TABLE, null, null) > 0;
	}

	public Cursor getAuto_Account() {
		return mDb.query(AUTO_LOGIN_TABLE, new String[] {
				"_id", "account", "password" },
				null, null, null, null, null,
				null);
	}
	
	/**
	 * Leaves out _id and returns all rows in no set order; column index i in the cursor matches
	 * the i-th name listed here.
	 */
	public Cursor getfriendlist() {
		return mDb.query(FRIEND_TABLE, new String[] {
		"userid","username","usernickname","usergender","userbloodtype","usericon","birthday",
		"marrital","photopath","grade","pykey","height","weight","country","province","city","mz","lacs",
		"hobby","lovesaying","degree","workindustry","workpost","salary","voice","jzg1","jzg2","jzg3",
		"jzg4","jtbj","bnrr","beauty","matchindex","phone","ID","Zdyd","Zdqd","Liketype","Yfyc","Ydl",
		"Csgj","Cssf","Cscs","Lxjl","Ysxg","Zjxy","Xyjghz","Ljhqqd","Marrycond","Activity","Safety"},
		null, null, null, null, null,null);
	}
	
	/**
	 * Matches at most one row because of the unique index on userid. String.valueOf turns a null
	 * argument into the text null, which is then compared as a literal value.
	 */
	public Cursor getfriendinfo(String userid)
	{
		return mDb.query(FRIEND_TABLE, new String[] {
						"userid","username","usernickname","usergender","userbloodtype","usericon","birthday",
						"marrital","photopath","grade","pykey","height","weight","country","province","city","mz","lacs",
						"hobby","lovesaying","degree","workindustry","workpost","salary","voice","jzg1","jzg2","jzg3",
						"jzg4","jtbj","bnrr","beauty","matchindex","phone","ID","Zdyd","Zdqd","Liketype","Yfyc","Ydl",
						"Csgj","Cssf","Cscs","Lxjl","Ysxg","Zjxy","Xyjghz","Ljhqqd","Marrycond","Activity","Safety"},
								"userid=?", new String[] { String.valueOf(userid) }, null, null, null,null);
	}

	/**
	 * Each argument goes into the column of the same name. Because of the unique index, a second
	 * call with an existing userid fails; insert then returns -1, and this method discards that
	 * result.
	 */
	public void insertfriendinfo(	String userid,String username,String usernickname,String usergender,
			String userbloodtype,String usericon,String birthday,	String marrital	,String photopath,
			String grade,String pykey,String height,String weight,String country,String province	,String city,
			String mz,	String lacs,String hobby,String lovesaying,	String degree,String workindustry,String workpost,
			String salary,String voice,String jzg1,String jzg2,String jzg3,String jzg4,String jtbj,String bnrr,
			String beauty,String matchindex,String phone,String ID,String Zdyd,	String Zdqd,	String Liketype,
			String Yfyc,String Ydl,String Csgj,String Cssf,	String Cscs,String Lxjl,String Ysxg,String Zjxy,
			String Xyjghz,String Ljhqqd,String Marrycond,String Activity,String Safety) {
		
		ContentValues initialvalues = new ContentValues();
		initialvalues.put("userid", userid);
		initialvalues.put("username", username);
		initialvalues.put("usernickname", usernickname);
		initialvalues.put("usergender", usergender);
		initialvalues.put("userbloodtype", userbloodtype);
		initialvalues.put("usericon", usericon);
		initialvalues.put("birthday", birthday);
		initialvalues.put("marrital", marrital);
		initialvalues.put("photopath", photopath);	//10

		initialvalues.put("grade", grade);
		initialvalues.put("pykey", pykey);
		initialvalues.put("height", height);
		initialvalues.put("weight", weight);
		initialvalues.put("country", country);
		initialvalues.put("province", province);
		initialvalues.put("city", city);
		initialvalues.put("mz", mz);
		initialvalues.put("lacs", lacs);
		initialvalues.put("hobby", hobby);//20
		
		initialvalues.put("lovesaying", lovesaying);
		initialvalues.put("degree", degree);
		initialvalues.put("workindustry", workindustry);
		initialvalues.put("workpost", workpost);
		initialvalues.put("salary", salary);
		initialvalues.put("voice", voice);
		initialvalues.put("jzg1", jzg1);
		initialvalues.put("jzg2", jzg2);
		initialvalues.put("jzg3", jzg3);
		initialvalues.put("jzg4", jzg4);//30
		
		initialvalues.put("jtbj", jtbj);
		initialvalues.put("bnrr", bnrr);
		initialvalues.put("beauty", beauty);
		initialvalues.put("matchindex", matchindex);
		initialvalues.put("phone", phone);
		initialvalues.put("ID", ID);
		initialvalues.put("Zdyd", Zdyd);
		initialvalues.put("Zdqd", Zdqd);
		initialvalues.put("Liketype", Liketype);
		initialvalues.put("Yfyc", Yfyc);//40
		
		initialvalues.put("Ydl", Ydl);
		initialvalues.put("Csgj", Csgj);
		initialvalues.put("Cssf", Cssf);
		initialvalues.put("Cscs", Cscs);
		initialvalues.put("Lxjl", Lxjl);
		initialvalues.put("Ysxg", Ysxg);
		initialvalues.put("Zjxy", Zjxy);
		initialvalues.put("Xyjghz", Xyjghz);
		initialvalues.put("Ljhqqd", Ljhqqd);
		initialvalues.put("Marrycond", Marrycond);//50
		
		initialvalues.put("Activity", Activity);
		initialvalues.put("Safety", Safety);
		mDb.insert(FRIEND_TABLE, null, initialvalues);
	}

	/**
	 * Empties the friend table but keeps its layout and index; returns false when the table
	 * already held no rows.
	 */
	public boolean deleteAlluserinfo() {
		return mDb.delete(FRIEND_TABLE, null, null) > 0;
	}

    /**
     * Removes the row for one userid and returns true only if such a row existed.
     */
    public boolean deleteOneuserinfo(String id) {
        String[] args = {id};
        return mDb.delete(FRIEND_TABLE,  "userid=?", args) > 0;
    }
}
