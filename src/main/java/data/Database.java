/*
 * Wraps a local SQLite file holding three tables with the same account and password layout, each
 * reached through its own insert, query, delete or update methods. Callers construct with a
 * Context, call open() to build the helper and keep a writable handle in mDb, run the table
 * methods, then call close(). Every table method reads mDb, so calling one before open() throws a
 * NullPointerException.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database {
	
	private static final String DATABASE_NAME = "database";
	private static final String PASSWORD_TABLE = "remember_password";
	private static final String ACCOUNT_TABLE = "remember_account";
	private static final String AUTO_LOGIN_TABLE = "auto_login";
	/**
	 * The helper compares this with the version stored in the file; a higher value triggers
	 * onUpgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String CREATE_PASSWORD_TABLE = "create table if not exists  remember_password"
			+ "(_id integer primary key autoincrement,"
			+ "account text,"
			+ "password text)";
	
	private static final String CREATE_ACCOUNT_TABLE = "create table if not exists  remember_account"
		+ "(_id integer primary key autoincrement,"
		+ "account text,"
		+ "password text)";
	
	private static final String CREATE_AUTO_LOGIN_TABLE = "create table if not exists  auto_login"
		+ "(_id integer primary key autoincrement,"
		+ "account text,"
		+ "password text)";

	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	private final Context mCtx;

	/**
	 * Creates all three tables on the first open of the file. On a version increase it reruns the
	 * same statements, which keep existing tables and rows because each one uses if not exists.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_PASSWORD_TABLE);
			db.execSQL(CREATE_ACCOUNT_TABLE);
			db.execSQL(CREATE_AUTO_LOGIN_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	public Database(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Returns this so construction and opening can be chained; getWritableDatabase may throw if
	 * the file cannot be opened for writing.
	 */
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
		return mDb.insert(PASSWORD_TABLE, null, initialvalues);
	}

	/**
	 * Returns true only when at least one row was removed, so an already empty table gives false.
	 */
	public boolean deleteAllAccount() {
		return mDb.delete(PASSWORD_TABLE, null, null) > 0;
	}
	
	/**
	 * Sets password to an empty string on matching rows of both remember_password and
	 * remember_account. The returned count comes from remember_account, and the first table's
	 * count is only printed.
	 */
	public int deletepassByID(String userid) {
		ContentValues initialvalues = new ContentValues();
		initialvalues.put("password", "");
		int updated = mDb.update(PASSWORD_TABLE, initialvalues,
				"account = ?", new String[] { String.valueOf(userid) });
		System.out.println("deletepassByID.mDb.update()****************"+updated);
		return mDb.update(ACCOUNT_TABLE, initialvalues,
				"account = ?", new String[] { String.valueOf(userid) });
		
	}
	

	public Cursor getAllAccount() {
		return mDb.query(PASSWORD_TABLE, new String[] { "_id",
				"account", "password" }, null, null, null, null, null,null);
	}

		/**
		 * Returns the new row id, or -1 when the insert fails.
		 */
		public long insert_Accounts(String account, String password) {
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("account", account);
			initialvalues.put("password", password);
			return mDb.insert(ACCOUNT_TABLE, null, initialvalues);
		}
		
		/**
		 * Changes only the password of rows whose account equals the argument and returns how many
		 * rows changed, 0 when none match.
		 */
		public long update_Accounts(String account, String password) {
			ContentValues initialvalues = new ContentValues();
			initialvalues.put("password", password);
			return mDb.update(ACCOUNT_TABLE, initialvalues,
					"account = ?", new String[] { String.valueOf(account) });
		}
		
		

		/**
		 * Filters on the account column, so the argument is compared with account values.
		 */
		public Cursor getAccountByID(String id) {
			return mDb.query(ACCOUNT_TABLE, new String[] { "_id",
					"account", "password" }, "account=?", new String[] { String.valueOf(id) }, null, null, null, null);
		}

		public Cursor getAll_Accounts() {
			return mDb.query(ACCOUNT_TABLE, new String[] { "_id",
					"account", "password" }, null, null, null, null, null,null);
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
			return mDb.query(AUTO_LOGIN_TABLE, new String[] { "_id",
					"account", "password" }, null, null, null, null, null,null);
		}
}
