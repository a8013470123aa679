/*
 * Reads recorded flight data back from the tables DbStore writes. The List table indexes each
 * recording table: selectListTab and selectListdate load its rows into the shared dlist, and
 * selectListSize reports that list's size. select_Dbdata and select_DbNameId read the table named
 * by DbTableName, which must be set first. The reading methods return the shared dda or dlist
 * instance, so each call overwrites what an earlier caller still holds.
 */
package DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DbPlay {
	private SQLiteDatabase db;
	private DBHelper helper;
	public DbData dda=new DbData();
	public String DbTableName =null;
	public List<DbList> dlist=new ArrayList<>();
	
	public DbPlay(Context context) {
		this.helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	//select data
	public DbData select_Dbdata(int Sleepms) {
		// Every row is copied into dda in turn, so only the last row's _id, position and attitude
		// survive; the column is spelled "picth" to match the schema DbStore creates.
		String str =String.format("SELECT * FROM %s;", DbTableName);  
		Cursor c = db.rawQuery(str, null);  
		while(c.moveToNext())
		{   
			dda._id=c.getInt(c.getColumnIndex("_id"));
			dda.GPSx=c.getDouble(c.getColumnIndex("GPSx"));
			dda.GPSy=c.getDouble(c.getColumnIndex("GPSy"));
			dda.GPSz=c.getDouble(c.getColumnIndex("GPSz"));
			dda.pitch=c.getDouble(c.getColumnIndex("picth"));
			dda.roll=c.getDouble(c.getColumnIndex("roll"));
			dda.yaw=c.getDouble(c.getColumnIndex("yaw"));
			
		}
		c.close();
		return dda;
	}
	public List<DbList> selectListTab() { 
		dlist.clear();
		Cursor c = db.rawQuery("SELECT * FROM List;", null);  
		while(c.moveToNext())
		{   
			DbList dlt=new DbList();
			dlt._id=c.getInt(0);
			dlt.tablename=c.getString(1);
			dlt.begintime=c.getString(2);
			dlt.info=c.getString(3);
			dlist.add(dlt);
		}
		c.close();
		return dlist;
	}
	public int selectListSize( ) {   
		return dlist.size();
	}
	//select data date
	public List<DbList> selectListdate(String date) { 
		dlist.clear();
		String str= dateUtil(date);
		// The trailing % makes LIKE match every table whose name starts with that day, since
		// recording names continue with hour, minute and second.
		Cursor c = db.rawQuery("SELECT * FROM List WHERE tablename like ?;", new String[]{str+"%"});  
		while(c.moveToNext())
		{   
			DbList dlt=new DbList();
			dlt._id=c.getInt(0);
			dlt.tablename=c.getString(1);
			dlt.begintime=c.getString(2);
			dlt.info=c.getString(3);
			dlist.add(dlt);
		}
		c.close();
		return dlist;
	}
	//"yyyy.MM.dd" -> table name prefix "nyyyy_MM_dd_"
	public static String dateUtil(String date){   
        // Input with fewer than two dots gives fewer than three parts, and the indexing below
        // throws ArrayIndexOutOfBoundsException.
        String[] dates=date.split("\\.");   
        String y="n"+dates[0]+"_";   
        String m=dates[1]+"_";   
        String d=dates[2]+"_";   
        String result = y+m+d;  
        System.out.println(y+m+d);  
        return result;   
       
    } 
	//SELECT count(*) from sqlite_master
	public int selectCount( ) {
		// sqlite_master lists every schema object, including List and any indexes, so this is not
		// the number of recordings.
		String str="select count(*) from sqlite_master;";
		Cursor c = db.rawQuery(str, null);  
		int count = 0;
		while(c.moveToNext())
		{
			count=c.getInt(0);
		}   
		c.close();
		return count;
	}
	//select count
	public int select_DbNameId() {
		String str =String.format("SELECT count(*) FROM %s;", DbTableName);  
		Cursor c = db.rawQuery(str, null);  
		int count = 0;
		while(c.moveToNext())
		{
			count=c.getInt(0);
		}   
		c.close();
		return count;
	}
	//delect tables
	public void delectTables(String TableName) {
		// If DROP fails, execSQL throws before the List row is deleted, so the index entry
		// remains.
		String str1 =String.format("DROP TABLE %s;", TableName);  
		db.execSQL(str1);
		db.execSQL("DELETE FROM List WHERE tablename = ?;", new Object[]{TableName});
		Log.e("DbPlay", "delectTables()"+TableName);
	}
}
