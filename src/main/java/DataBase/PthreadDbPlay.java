/*
 * Replays a recorded table on a background thread. initdbplay must be called before start: it
 * opens the cursor, stores the last row's _id in ProgressCount and rewinds to before the first
 * row. run then copies each row into the public dda every 300 ms for other code to poll, and
 * clears sensorStauts once the rows run out. Pause, resume and close work through the volatile
 * flags and this object's monitor.
 */
package DataBase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoren.k1.drone.Drone;

public class PthreadDbPlay extends Thread {
	private volatile boolean isPause=false;
	private volatile boolean isClose=false;
	private volatile boolean isInterrupt=false;
	public boolean sensorStauts = false;
	
	private Context context;
	private Drone drone;
	/**
	 * Shared between initdbplay and run; run closes it after the last row.
	 */
	private Cursor c;
	public DbData dda=new DbData();
	private SQLiteDatabase db;
	private DBHelper helper;
	/**
	 * This is the highest _id, which equals the row count only when ids have no gaps.
	 */
	public int ProgressCount;
	
	public PthreadDbPlay(Context context) {
		this.helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}
	//暂停线程
	public synchronized void onThreadPause() {
		isPause=true;
	}
	public synchronized void onThreadResume() {
		isPause=false;
		notify();
	}
	public synchronized void closeThread() {
		try {
			notify();
			setClose(true);
			this.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public boolean isClose() {
		return isClose;
	}
	public boolean isPause() {
		return isPause;
	}
	//设置线程close状态
	public void setClose(boolean isClose) {
		this.isClose=isClose;
	}
	//中断线程
	public void setInterrupt(boolean isInterrupt) {
		// Setting isClose as well lets the outer loop in run exit, not only the row loop.
		this.isInterrupt = isInterrupt;
		this.isClose = isInterrupt;
	}
	//线程等待
	private void onThreadWait() {
		try {
			synchronized(this){
				this.wait();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	//线程初始化
	public void initdbplay(String tableName)
	{
		sensorStauts = true;
		String str =String.format("SELECT * FROM %s;", tableName);  
		c = db.rawQuery(str, null);  
		if(c.moveToLast())
		{
			ProgressCount =c.getInt(c.getColumnIndex("_id"));
		}
		// moveToLast left the cursor on the final row; without rewinding, the first moveToNext in
		// run would return false and nothing would replay.
		c.moveToPosition(-1);
	}
	@SuppressLint("NewApi")
	@Override
	public void run() {
		super.run();
		while(true)
		{
			if(isClose == false && !isInterrupted())
			{
				// The pause flag is only checked here, so a pause requested mid-replay takes
				// effect after the row loop ends.
				if(isPause==true)
				{	
					onThreadWait();
				}else
				{
					while(c.moveToNext() && isInterrupt == false && isClose == false)
					{   
						dda._id=c.getInt(c.getColumnIndex("_id"));
						dda.GPSx=c.getDouble(c.getColumnIndex("GPSx"));
						dda.GPSy=c.getDouble(c.getColumnIndex("GPSy"));
						dda.GPSz=c.getDouble(c.getColumnIndex("GPSz"));
						dda.pitch=c.getDouble(c.getColumnIndex("picth"));
						dda.roll=c.getDouble(c.getColumnIndex("roll"));
						dda.yaw=c.getDouble(c.getColumnIndex("yaw"));
						dda.altitude=c.getDouble(c.getColumnIndex("altitude"));
						dda.battery=c.getDouble(c.getColumnIndex("battery"));
						dda.SatCount=c.getInt(c.getColumnIndex("SatCount"));
						dda.speed=c.getDouble(c.getColumnIndex("speed"));
						dda.mode=c.getString(c.getColumnIndex("mode"));
						dda.time=c.getInt(c.getColumnIndex("time"));
						try {
							// closeThread interrupts this sleep; the exception is only printed,
							// and the loop condition on isClose ends the replay.
							sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					c.close();
					sensorStauts = false;
				}
			}
			else
			{
				break;
			}	
		}
	}
	//SELECT count(*) from sqlite_master
	public int selectCount( ) {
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
	public int select_DbNameId(String DbTableName) {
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
}
