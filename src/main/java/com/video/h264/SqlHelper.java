/*
 * Stores device connection records in one SQLite table; the constructor opens or creates both the
 * database file under FileValues.PROJECT_PATH and the table. Writes build ContentValues through
 * two MakeContentValues overloads: one fills thirteen columns, the other six for insert2 and
 * update2. Lookups read every row and compare by column position, 0 for deviceName and 12 for uid,
 * so they depend on the column order of the create statement. iterate hands each row to a
 * callback; close releases the database, and finalize calls it too.
 */
package com.video.h264;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import base.file.FileValues;

import java.util.ArrayList;

/*
 * 连接数据库记录设备连接参数
 */
public class SqlHelper {
	/**
	 * Receives the shared cursor positioned on the current row; the cursor is closed after the
	 * last row, so the callback must copy what it needs and must not move it.
	 */
	public interface IterateCallBack {
		public void onIterate(Cursor cursor);
	}

	public static final String GOOUID = "uid";// uid
	public static final String SERVERINDEX = "serverIndex";// PUSH服务器编号
	public static final String DEVICEID = "deviceInfo";// 设备号
	public static final String RECORD_NAME = "deviceName";// 设备名称
	public static final String IPADDRESS = "deviceIP";// ip地址
	public static final String PORT = "devicePort";// 端口
	public static final String USERNAME = "userName";// 用户名
	public static final String PASSWORD = "passWord";// 密码
	public static final String TOTAL_COUNT = "chanTotal";// 通道总数
	public static final String ALARM_OPEN = "alarmOpen";// 报警是否打开
	public static final String ALARM_COUNT = "alarmCount";// 报警数量
	public static final String AUTOID = "autoid";
	public static final String VERIFICATION = "veri";
	public static final String VERSION = "version";
	private static final String tableName = "EyeDevice";
	private SQLiteDatabase db;

	public SqlHelper(Context context) {
		db = SQLiteDatabase.openOrCreateDatabase(FileValues.PROJECT_PATH
				+ "/sydefen_database20130814.db", null);
		// "if not exists" leaves an existing table untouched, so a column added here does not
		// reach a database file that already holds the table.
		String sql = "create table if not exists " + tableName + "("
				+ RECORD_NAME + " nvarchar(20) primary key" + "," + IPADDRESS
				+ " nvarchar(20)" + "," + PORT + " integer" + "," + USERNAME
				+ " nvarchar(20)" + "," + PASSWORD + " nvarchar(20)" + ","
				+ TOTAL_COUNT + " integer" + "," + ALARM_OPEN + " integer"
				+ "," + ALARM_COUNT + " integer" + "," + DEVICEID
				+ " nvarchar(20)" + "," + VERIFICATION + " integer" + ","
				+ VERSION + " integer" + "," + AUTOID + " nvarchar(20)" + ","
				+ GOOUID + " nvarchar(20)" + "," + SERVERINDEX + " integer"
				+ ")";
		db.execSQL(sql);
	}

	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	private ContentValues MakeContentValues(String recordname, String username,
			String passwrold, String ipadress, int port, int total_count,
			int alarm_open, int alarm_count, String deviceId, int verification,
			int version, String gooUID, int serverIndex) {
		// Fills every column except autoid, which no method here writes.
		ContentValues cv = new ContentValues();

		cv.put(RECORD_NAME, recordname);
		cv.put(USERNAME, username);
		cv.put(PASSWORD, passwrold);
		cv.put(IPADDRESS, ipadress);
		cv.put(PORT, port);
		cv.put(TOTAL_COUNT, total_count);
		cv.put(ALARM_OPEN, alarm_open);
		cv.put(ALARM_COUNT, alarm_count);
		cv.put(DEVICEID, deviceId);
		cv.put(VERIFICATION, verification);
		cv.put(VERSION, version);
		cv.put(GOOUID, gooUID);
		cv.put(SERVERINDEX, serverIndex);
		return cv;
	}

	public void insert(String recordname, String username, String passwrold,
			String ipadress, int port, int total_count, int alarm_open,
			int alarm_count, String deviceId, int verification, int version,
			String gooUID, int serverIndex) {
		ContentValues cv = MakeContentValues(recordname, username, passwrold,
				ipadress, port, total_count, alarm_open, alarm_count, deviceId,
				verification, version, gooUID, serverIndex);
		// deviceName is the primary key; SQLiteDatabase.insert reports a duplicate by returning -1
		// rather than throwing, and that result is dropped here.
		db.insert(tableName, null, cv);
	}

	public void update(String whereClause, String recordname,
			String username, String passwrold, String ipadress, int port,
			int total_count, int alarm_open, int alarm_count, String deviceId,
			int verification, int version, String gooUID, int serverIndex) {
		ContentValues cv = MakeContentValues(recordname, username,
				passwrold, ipadress, port, total_count, alarm_open,
				alarm_count, deviceId, verification, version, gooUID,
				serverIndex);
		// whereClause is raw SQL with no bind arguments, and a null clause updates every row. The
		// name is written too, so this can rename a row.
		db.update(tableName, cv, whereClause, null);
	}

	public void update2(String whereClause, String recordname,
			String username, String passwrold, String ipadress, int port,
			int total_count) {
		ContentValues cv = MakeContentValues(recordname, username,
				passwrold, ipadress, port, total_count);
		// Only the six given columns change; the rest keep their stored values.
		db.update(tableName, cv, whereClause, null);
	}

	private ContentValues MakeContentValues(String recordname, String username,
			String passwrold, String ipadress, int port, int total_count) {
		ContentValues cv = new ContentValues();

		cv.put(RECORD_NAME, recordname);
		cv.put(USERNAME, username);
		cv.put(PASSWORD, passwrold);
		cv.put(IPADDRESS, ipadress);
		cv.put(PORT, port);
		cv.put(TOTAL_COUNT, total_count);
		return cv;
	}

	public void insert2(String recordname, String username, String passwrold,
			String ipadress, int port, int total_count) {
		ContentValues cv = MakeContentValues(recordname, username, passwrold,
				ipadress, port, total_count);
		// The eight columns not given, uid included, are left null, which is why the uid lookups
		// skip null values.
		db.insert(tableName, null, cv);
	}

	public void delete(String whereClause) {
		// A null clause deletes every row.
		db.delete(tableName, whereClause, null);
	}

	/**
	 * Scans all rows comparing column 0, which is deviceName, the first column in the create
	 * statement.
	 */
	public boolean query(String str) {
		Cursor cs = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cs.moveToFirst()) {
			do {
				if ((cs.getString(0)).equals(str)) {
					cs.close();
					return true;
				}
			} while (cs.moveToNext());
		}
		cs.close();
		return false;
	}

	public boolean queryByUID(String uid) {
		Cursor cs = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cs.moveToFirst()) {
			do {
				// 通过insert2添加的记录没有uid
				String rowUid = cs.getString(12);
				if (rowUid != null && rowUid.equals(uid)) {
					cs.close();
					return true;
				}
			} while (cs.moveToNext());
		}
		cs.close();
		return false;
	}

	public String queryRecordNameByUID(String uid) {
		Cursor cs = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cs.moveToFirst()) {
			do {
				// 通过insert2添加的记录没有uid
				String rowUid = cs.getString(12);
				if (rowUid != null && rowUid.equals(uid)) {
					String name = cs.getString(0);
					cs.close();
					return name;
				}
			} while (cs.moveToNext());
		}
		cs.close();
		return null;
	}

	/**
	 * Returns the matching row's position in query order, with no ORDER BY applied. A miss also
	 * returns 0: for rows A, B, C, "C" gives 2, while both "A" and "X" give 0.
	 */
	public int queryIndex(String str) {
		int index = 0;
		Cursor cs = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cs.moveToFirst()) {
			do {
				if ((cs.getString(0)).equals(str)) {
					cs.close();
					return index;
				}
				index++;
			} while (cs.moveToNext());
		}
		cs.close();
		return 0;
	}

	/**
	 * str is a raw where clause; the caller must close the returned cursor.
	 */
	public Cursor getCurosr(String str) {
		return db.query(tableName, null, str, null, null, null, null, null);
	}

	/**
	 * Returns null, not an empty array, when the table has no rows; otherwise it returns the names
	 * in query order.
	 */
	public String[] getList() {
		int count = 0;
		Cursor cs = db.query(tableName, null, null, null, null, null, null,
				null);
		if (cs.moveToFirst()) {
			ArrayList<String> list = new ArrayList<String>();
			do {
				list.add(cs.getString(0));
				count++;
			} while (cs.moveToNext());
			if (count == 0) {
				return null;
			}
			String[] array = new String[count];
			for (int i = 0; i < count; i++) {
				array[i] = list.get(i);
			}
			cs.close();
			return array;
		}
		cs.close();
		return null;
	}

	public void close() {
		// The isOpen check lets close run twice, once directly and again from finalize.
		if (db.isOpen()) {
			db.close();
		}
	}

	public void iterate(IterateCallBack callBack) {
		// A null callback skips the query entirely.
		if (callBack != null) {
			Cursor cs = db.query(tableName, null, null, null, null, null, null,
					null);
			if (cs.moveToFirst()) {
				do {
					callBack.onIterate(cs);
				} while (cs.moveToNext());
			}
			cs.close();
		}
	}
}
