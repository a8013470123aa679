/*
 * Opens the SQLite file flylog.db and, when the file is first created, builds the single List
 * table that indexes the recorded flights.
 */
package DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The flight log database. List indexes the flight tables DbStore creates; DbPlay reads its
 * columns by position, so the order is _id, tablename, begintime, info.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "flylog.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps SQLite from giving out an _id again after its row is deleted.
		db.execSQL("CREATE TABLE List(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "tablename text,begintime text,info text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
