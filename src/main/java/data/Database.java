package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database {
	
	private static final String DATABASE_NAME = "database";
	private static final String DATABASE_TABLE = "remember_password";
	private static final String DATABASE_TABLE1 = "remember_account";
	private static final String DATABASE_TABLE2 = "auto_login";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_CREATE = "create table if not exists  remember_password"
			+ "(_id integer primary key autoincrement,"
			+ "account text,"
			+ "password text)";
	
	private static final String DATABASE_CREATE1 = "create table if not exists  remember_account"
		+ "(_id integer primary key autoincrement,"
		+ "account text,"
		+ "password text)";
	
	private static final String DATABASE_CREATE2 = "create table if not exists  auto_login"
		+ "(_id integer primary key autoincrement,"
		+ "account text,"
		+ "password text)";

	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE1);
			db.execSQL(DATABASE_CREATE2);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	public Database(Context ctx) {
		this.mCtx = ctx;
	}

	public Database open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public long insertAccount(String account, String password) {
		ContentValues initialvalues = new ContentValues();
		initialvalues.put("account", account);
		initialvalues.put("password", password);
		return mDb.insert(DATABASE_TABLE, null, initialvalues);
	}

	public boolean deleteAllAccount() {
		return mDb.delete(DATABASE_TABLE, null, null) > 0;
	}
	
	public int deletepassByID(String userid) {
		ContentValues initialvalues = new ContentValues();
		initialvalues.put("password", "");
		int tt = mDb.update(DATABASE_TABLE, initialvalues,
				"account = ?", new String[] { String.valueOf(userid) });
		System.out.println("deletepassByID.mDb.update()****************"+tt);
		return mDb.update(DATABASE_TABLE1, initialvalues,
				"account = ?", new String[] { String.valueOf(userid) });
		
	}
	

	public Cursor getAllAccount() {
		return mDb.query(DATABASE_TABLE, new String[] { "_id",
				"account", "password" }, null, null, null, null, null,null);
	}

		public long insert_Accounts(String account, String password) {
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("account", account);
			initialvalues.put("password", password);
			return mDb.insert(DATABASE_TABLE1, null, initialvalues);
		}
		
		public long update_Accounts(String account, String password) {
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("password", password);
			return mDb.update(DATABASE_TABLE1, initialvalues,
					"account = ?", new String[] { String.valueOf(account) });
		}
		
		

		public Cursor getAccountByID(String id) {
			return mDb.query(DATABASE_TABLE1, new String[] { "_id",
					"account", "password" }, "account=?", new String[] { String.valueOf(id) }, null, null, null, null);
		}

		public Cursor getAll_Accounts() {
			return mDb.query(DATABASE_TABLE1, new String[] { "_id",
					"account", "password" }, null, null, null, null, null,null);
		}

		public long insertAuto_Account(String account, String password) {
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("account", account);
			initialvalues.put("password", password);
			return mDb.insert(DATABASE_TABLE2, null, initialvalues);
		}

		public boolean deleteAuto_Account() {
			return mDb.delete(DATABASE_TABLE2, null, null) > 0;
		}

		public Cursor getAuto_Account() {
			return mDb.query(DATABASE_TABLE2, new String[] { "_id",
					"account", "password" }, null, null, null, null, null,null);
		}
}
