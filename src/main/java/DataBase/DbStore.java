/*
 * Writes a new flight recording. create_num makes a table named after the current second and
 * registers it in List with its start time, which also starts the duration timer. insert_num then
 * appends samples to that table, and insertListEnd stores the elapsed time in the List row.
 * create_num must run before the other two, since they use DbTableName.
 */
package DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DbStore {
	private SQLiteDatabase db;
	private DBHelper helper;
    private int iCount = 0;
	private String DbTableName;
	private long timeConut;
	private Boolean StoreStaut;
	public DbStore(Context context)
	{
		this.helper = new DBHelper(context);  
	    db = helper.getWritableDatabase();
	}
	private String achiveTableName(){
		SimpleDateFormat  formatter  =   new SimpleDateFormat ("yyyy_MM_dd_HH_mm_ss"); 
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间      
		// The "n" prefix is needed because an unquoted SQL identifier cannot begin with a digit.
		return "n"+formatter.format(curDate);
	}
	//create table
	public void create_num()
	{			
		DbTableName =achiveTableName();		
		// With "if not exists", a second call within the same second reuses the existing table,
		// yet insertListBegin still adds another List row for it.
		String str =String.format(
			"CREATE TABLE if not exists %s("
		    +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		    +"GPSx double,"
		    +"GPSy double,"
		    +"GPSz double,"
		    +"picth double,"
		    +"roll double,"
		    +"yaw double,"
		    +"mode string,"
		    +"SatCount int,"
		    +"battery double,"
		    +"altitude double,"
		    +"speed double,"
		    +"time long);",
			DbTableName);
		db.execSQL(str);
		insertListBegin();
	}
	//insert data
	public void insert_num(double GPSx,double GPSy,double GPSz,double picth,
			               double roll,double yaw,String mode,int SatCount,
			               double battery,double altitude,double speed,long time)
	{ 
		ContentValues cvn = new ContentValues();
		cvn.put("GPSx", GPSx);
		cvn.put("GPSy", GPSy);
		cvn.put("GPSz", GPSz);
		cvn.put("picth", picth);
		cvn.put("roll", roll);
		cvn.put("yaw", yaw);
		cvn.put("mode",mode);
		cvn.put("SatCount",SatCount);
		cvn.put("battery", battery);
		cvn.put("altitude", altitude);
		cvn.put("speed", speed);
		cvn.put("time", time);
		db.insert(DbTableName, null, cvn); 
   
	}
	//insert Listtable begin
	public void insertListBegin()
	{ 
		ContentValues cv = new ContentValues();
		cv.put("tablename", DbTableName);
		cv.put("begintime", achivelocalTime());
		// Zero stays in info until insertListEnd overwrites it with the duration.
		cv.put("info", 0);
		db.insert("List", null, cv);  
		timeConut=System.currentTimeMillis();
	}
	//insert Listtable end
	public void insertListEnd(){ 
		ContentValues cv = new ContentValues();
		cv.put("info",RetrunTime());     
		db.update("List", cv, "tablename=?", new String[]{DbTableName});
	}
	//get local time
	public String achivelocalTime(){
		SimpleDateFormat  formatter  =   new SimpleDateFormat ("HH:mm:ss");       
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间      
		return formatter.format(curDate);
	}
	//end time
	public String RetrunTime(){
		// For example, 125000 ms gives 125 s, shown as 2 minutes and 5 seconds; if insertListBegin
		// never ran, timeConut is zero and this measures from the epoch.
		long time= (System.currentTimeMillis()-timeConut);
		return String.format("%d分%d秒",time/1000/60,time/1000%60);
	}
}
